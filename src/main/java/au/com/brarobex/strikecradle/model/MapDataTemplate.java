/*
 * Simple XML mapping for a MapData element: a DataSet of rows plus a DataColumns string, both
 * optional.
 */
package au.com.brarobex.strikecradle.model;

import org.simpleframework.xml.Element;

public class MapDataTemplate {
	@Element(required = false)
	private DataSetTemplate DataSet;

	/**
	 * Kept as one raw string; nothing here splits it into column names.
	 */
	@Element(required = false)
	private String DataColumns;

	public DataSetTemplate getDataSet() {
		return DataSet;
	}

	public void setDataSet(final DataSetTemplate dataSet) {
		this.DataSet = dataSet;
	}

	public String getDataColumns() {
		return DataColumns;
	}

	public void setDataColumns(final String dataColumns) {
		this.DataColumns = dataColumns;
	}

}

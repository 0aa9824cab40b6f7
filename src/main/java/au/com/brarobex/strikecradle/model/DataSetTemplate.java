/*
 * Holds the rows of an XML data set, one string per inline P element.
 */
package au.com.brarobex.strikecradle.model;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class DataSetTemplate {

	/**
	 * With required false, a data set that has no P elements leaves this list null instead of
	 * failing.
	 */
	@ElementList(entry = "P", inline = true, required = false)
	private List<String> datarow;

	public List<String> getDatarow() {
		return datarow;
	}

	public void setDatarow(List<String> datarow) {
		this.datarow = datarow;
	}

}

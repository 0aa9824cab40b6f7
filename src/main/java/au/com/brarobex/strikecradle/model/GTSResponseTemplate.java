/*
 * Maps the root GTSResponse XML element with Simple XML, carrying an optional MapData section and
 * optional Comment text.
 */
package au.com.brarobex.strikecradle.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GTSResponse")
public class GTSResponseTemplate {
	/**
	 * No element name is given, so the field names MapData and Comment must match the XML tags
	 * exactly; absent elements leave them null.
	 */
	@Element(required = false)
	private MapDataTemplate MapData;
	@Element(required = false)
	private String Comment;

	public String getComment() {
		return Comment;
	}

	public void setComment(final String comment) {
		this.Comment = comment;
	}

	public MapDataTemplate getMapData() {
		return MapData;
	}

	public void setMapData(final MapDataTemplate mapData) {
		MapData = mapData;
	}

}

/*
 * Mutable entry made of a group name given at construction, a child name set later and a
 * changeable checked flag.
 */
package au.com.brarobex.strikecradle.model;

public class ExpandableItem {

	private String groupName;
	private String childName;
	private boolean checked;

	/**
	 * childName is not set here, so it reads null until setChildName runs.
	 */
	public ExpandableItem(final String name, final boolean checked) {
		this.groupName = name;
		this.checked = checked;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setChildName(final String child) {
		this.childName = child;
	}

	public String getChildName() {
		return childName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(final boolean checked) {
		this.checked = checked;
	}
}

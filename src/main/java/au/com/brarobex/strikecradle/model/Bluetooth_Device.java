package au.com.brarobex.strikecradle.model;

/**
 * One paired Bluetooth device in the lists, and whether it is the selected one.
 */
public class Bluetooth_Device {
	private String name, address;
	private boolean checked;

	public Bluetooth_Device(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}

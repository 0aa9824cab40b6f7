package au.com.brarobex.strikecradle.model;

/**
 * One row of the vehicle lists: the vehicle and whether it is the selected one.
 */
public class Vehicle_List_Bean {
	private String number_plate, make, model;
	private boolean checked;

	public Vehicle_List_Bean(String number_plate, String make, String model) {
		this.number_plate = number_plate;
		this.make = make;
		this.model = model;
	}

	public String getNumber_plate() {
		return number_plate;
	}

	public String getMake() {
		return make;
	}

	public String getModel() {
		return model;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}

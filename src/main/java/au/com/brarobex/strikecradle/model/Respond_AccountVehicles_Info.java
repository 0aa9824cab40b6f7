/*
 * Mutable holder for one vehicle on an account, with a getter and setter for each field. It stores
 * identifiers, make, model and year, plate, payment state, expiry and the last known driver's
 * first and last names.
 */
package au.com.brarobex.strikecradle.model;

public class Respond_AccountVehicles_Info {
	/**
	 * Every value, including year and expiry_date, is kept as a string exactly as given, with no
	 * parsing or validation; unset strings read null.
	 */
	private String bluetooth_id, year, model, expiry_date, make, numberplate,
			last_known_driver_first_name, last_known_driver_last_name;
	/**
	 * False until setPaid(true) is called.
	 */
	private boolean paid;

	public String getBluetooth_id() {
		return bluetooth_id;
	}

	public void setBluetooth_id(String bluetooth_id) {
		this.bluetooth_id = bluetooth_id;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public String getExpiry_date() {
		return expiry_date;
	}

	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getNumberplate() {
		return numberplate;
	}

	public void setNumberplate(String numberplate) {
		this.numberplate = numberplate;
	}

	public String getLast_known_driver_first_name() {
		return last_known_driver_first_name;
	}

	/**
	 * The driver's first and last names are stored separately and can be set independently of each
	 * other.
	 */
	public void setLast_known_driver_first_name(
			String last_known_driver_first_name) {
		this.last_known_driver_first_name = last_known_driver_first_name;
	}

	public String getLast_known_driver_last_name() {
		return last_known_driver_last_name;
	}

	public void setLast_known_driver_last_name(
			String last_known_driver_last_name) {
		this.last_known_driver_last_name = last_known_driver_last_name;
	}

}

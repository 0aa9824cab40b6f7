package au.com.brarobex.strikecradle.model;

/**
 * Account details: the owner's names and the vehicles on the account. vehicles stays null when
 * the reply has no such list.
 */
public class Responds_Account_Info {
	private String first_name, last_name;
	private Respond_AccountVehicles_Info[] vehicles;

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public Respond_AccountVehicles_Info[] getVehicles() {
		return vehicles;
	}

}

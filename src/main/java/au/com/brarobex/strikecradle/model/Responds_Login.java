/*
 * Result of a login request: whether the account exists as active or inactive, password match,
 * vehicle count, slot availability and whether credit details are present. Unlike the
 * check-account result, it has no error strings and no slot expiry.
 */
package au.com.brarobex.strikecradle.model;

public class Responds_Login {
	/**
	 * Flags default to false until set.
	 */
	private boolean exists_active, exists_inactive, password_match,
			slot_available, credit_details;
	/**
	 * Zero until setVehicle_count is called; any int is stored as given.
	 */
	private int vehicle_count;

	/**
	 * Prints the six fields, with vehicle_count placed after password_match rather than in
	 * declaration order.
	 */
	@Override
	public String toString() {
		return "Responds_CheckAccount [exists_active=" + exists_active
				+ ", exists_inactive=" + exists_inactive + ", password_match="
				+ password_match + ", vehicle_count=" + vehicle_count
				+ ", slot_available=" + slot_available + ", credit_details="
				+ credit_details + "]";
	}

	public boolean isSlot_available() {
		return slot_available;
	}

	public void setSlot_available(boolean slot_available) {
		this.slot_available = slot_available;
	}

	public int getVehicle_count() {
		return vehicle_count;
	}

	public void setVehicle_count(int vehicle_count) {
		this.vehicle_count = vehicle_count;
	}

	public boolean isCredit_details() {
		return credit_details;
	}

	public void setCredit_details(boolean credit_details) {
		this.credit_details = credit_details;
	}

	public boolean isExists_inactive() {
		return exists_inactive;
	}

	public void setExists_inactive(boolean exists_inactive) {
		this.exists_inactive = exists_inactive;
	}

	public boolean isExists_active() {
		return exists_active;
	}

	public void setExists_active(boolean exists_active) {
		this.exists_active = exists_active;
	}

	public boolean isPassword_match() {
		return password_match;
	}

	public void setPassword_match(boolean password_match) {
		this.password_match = password_match;
	}

}

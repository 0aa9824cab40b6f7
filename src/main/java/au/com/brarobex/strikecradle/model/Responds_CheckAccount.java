/*
 * Result of checking an account. It reports whether the account exists as active or inactive and
 * whether the password matched. It also holds the vehicle count, slot availability and expiry,
 * whether credit details exist, and error text and reference. Only plain getters and setters, plus
 * a toString that lists every field.
 */
package au.com.brarobex.strikecradle.model;

public class Responds_CheckAccount {

	/**
	 * All five flags start false, so an instance whose setters were never called reports false for
	 * each.
	 */
	private boolean exists_active, exists_inactive, password_match,
			slot_available, credit_details;
	/**
	 * Starts at zero; the setter stores any int, negatives included, with no range check.
	 */
	private int vehicle_count;
	/**
	 * slot_expiry is held as raw text, not a parsed date.
	 */
	private String error_text, error_reference, slot_expiry;

	/**
	 * Output order differs from declaration order: vehicle_count follows password_match, and
	 * slot_expiry follows slot_available.
	 */
	@Override
	public String toString() {
		return "Responds_CheckAccount [exists_active=" + exists_active
				+ ", exists_inactive=" + exists_inactive + ", password_match="
				+ password_match + ", vehicle_count=" + vehicle_count
				+ ", slot_available=" + slot_available + ", slot_expiry="
				+ slot_expiry + ", credit_details=" + credit_details
				+ ", error_text=" + error_text + ", error_reference="
				+ error_reference + "]";
	}

	public boolean isExists_active() {
		return exists_active;
	}

	public void setExists_active(boolean exists_active) {
		this.exists_active = exists_active;
	}

	public boolean isExists_inactive() {
		return exists_inactive;
	}

	public void setExists_inactive(boolean exists_inactive) {
		this.exists_inactive = exists_inactive;
	}

	public boolean isPassword_match() {
		return password_match;
	}

	public void setPassword_match(boolean password_match) {
		this.password_match = password_match;
	}

	public int getVehicle_count() {
		return vehicle_count;
	}

	public void setVehicle_count(int vehicle_count) {
		this.vehicle_count = vehicle_count;
	}

	public boolean isSlot_available() {
		return slot_available;
	}

	public void setSlot_available(boolean slot_available) {
		this.slot_available = slot_available;
	}

	public String getSlot_expiry() {
		return slot_expiry;
	}

	public void setSlot_expiry(String slot_expiry) {
		this.slot_expiry = slot_expiry;
	}

	public boolean isCredit_details() {
		return credit_details;
	}

	public void setCredit_details(boolean credit_details) {
		this.credit_details = credit_details;
	}

	public String getError_text() {
		return error_text;
	}

	public void setError_text(String error_text) {
		this.error_text = error_text;
	}

	public String getError_reference() {
		return error_reference;
	}

	public void setError_reference(String error_reference) {
		this.error_reference = error_reference;
	}

}

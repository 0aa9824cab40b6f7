/*
 * Result of deleting a vehicle: a success flag, a flag telling whether the account was removed as
 * well, and optional warning and error strings.
 */
package au.com.brarobex.strikecradle.model;

public class Responds_DeleteVehicle {

	/**
	 * Both flags default to false. success is written through setSucces, matching the name used by
	 * the create result.
	 */
	private boolean success, account_removed;
	/**
	 * The reference field and its accessors use the name error_refence, and toString prints that
	 * same label.
	 */
	private String warning_code, warning_text, error_text, error_refence;

	@Override
	public String toString() {
		return "Responds_DeleteVehicle [success=" + success
				+ ", account_removed=" + account_removed + ", warning_code="
				+ warning_code + ", warning_text=" + warning_text
				+ ", error_text=" + error_text + ", error_refence="
				+ error_refence + "]";
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSucces(boolean success) {
		this.success = success;
	}

	public boolean isAccount_removed() {
		return account_removed;
	}

	public void setAccount_removed(boolean account_removed) {
		this.account_removed = account_removed;
	}

	public String getWarning_code() {
		return warning_code;
	}

	public void setWarning_code(String warning_code) {
		this.warning_code = warning_code;
	}

	public String getWarning_text() {
		return warning_text;
	}

	public void setWarning_text(String warning_text) {
		this.warning_text = warning_text;
	}

	public String getError_text() {
		return error_text;
	}

	public void setError_text(String error_text) {
		this.error_text = error_text;
	}

	public String getError_refence() {
		return error_refence;
	}

	public void setError_refence(String error_refence) {
		this.error_refence = error_refence;
	}

}

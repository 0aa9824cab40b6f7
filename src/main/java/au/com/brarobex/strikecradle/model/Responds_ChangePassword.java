/*
 * Result of a password change request: two outcome flags plus optional warning and error details.
 * toString lists every field.
 */
package au.com.brarobex.strikecradle.model;

public class Responds_ChangePassword {

	/**
	 * Both flags default to false, so a response whose setters never ran reads as not changed.
	 */
	private boolean password_changed, already_changed;
	/**
	 * Each of these stays null unless its setter is called.
	 */
	private String warning_code, warning_text, error_text, error_reference;

	public boolean isPassword_changed() {
		return password_changed;
	}

	public void setPassword_changed(boolean password_changed) {
		this.password_changed = password_changed;
	}

	public boolean isAlready_changed() {
		return already_changed;
	}

	public void setAlready_changed(boolean already_changed) {
		this.already_changed = already_changed;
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

	public String getError_reference() {
		return error_reference;
	}

	public void setError_reference(String error_reference) {
		this.error_reference = error_reference;
	}

	/**
	 * Prints the six fields in declaration order inside brackets, e.g. password_changed=true,
	 * already_changed=false, and shows null for unset strings.
	 */
	@Override
	public String toString() {
		return "Responds_ChangePassword [password_changed=" + password_changed
				+ ", already_changed=" + already_changed + ", warning_code="
				+ warning_code + ", warning_text=" + warning_text
				+ ", error_text=" + error_text + ", error_reference="
				+ error_reference + "]";
	}

}

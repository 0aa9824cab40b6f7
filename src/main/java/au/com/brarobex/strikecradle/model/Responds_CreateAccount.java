/*
 * Result of an account creation request: a success flag plus optional warning and error strings,
 * with a toString listing all five values.
 */
package au.com.brarobex.strikecradle.model;

public class Responds_CreateAccount {

	/**
	 * Defaults to false. The setter that writes it is named setSucces, so callers and any
	 * name-based mapping must use that spelling.
	 */
	private boolean success;
	private String warning_code, warning_text, error_text, error_reference;

	/**
	 * Prints null for any string that was never set.
	 */
	@Override
	public String toString() {
		return "Responds_CreateAccount [success=" + success + ", warning_code="
				+ warning_code + ", warning_text=" + warning_text
				+ ", error_text=" + error_text + ", error_reference="
				+ error_reference + "]";
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSucces(boolean success) {
		this.success = success;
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

}

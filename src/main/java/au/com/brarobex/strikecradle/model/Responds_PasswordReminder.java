/*
 * Result of a password reminder request: whether a reminder was sent, plus optional warning and
 * error strings.
 */
package au.com.brarobex.strikecradle.model;

public class Responds_PasswordReminder {

	/**
	 * False until setReminder_sent(true) is called, so a result whose setters never ran reads as
	 * not sent.
	 */
	private boolean reminder_sent;
	private String warning_code, warning_text, error_text, error_reference;

	/**
	 * Prints all five fields and shows null for strings that were never set.
	 */
	@Override
	public String toString() {
		return "Responds_PasswordReminder [reminder_sent=" + reminder_sent
				+ ", warning_code=" + warning_code + ", warning_text="
				+ warning_text + ", error_text=" + error_text
				+ ", error_reference=" + error_reference + "]";
	}

	public boolean isReminder_sent() {
		return reminder_sent;
	}

	public void setReminder_sent(boolean reminder_sent) {
		this.reminder_sent = reminder_sent;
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

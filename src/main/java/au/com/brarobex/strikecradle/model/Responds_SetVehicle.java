/*
 * Result of setting a vehicle on an account. It holds success, whether the vehicle record was
 * created or already existed, whether it is paid and its expiry date, plus optional warning and
 * error strings.
 */
package au.com.brarobex.strikecradle.model;

public class Responds_SetVehicle {

	/**
	 * All four flags default to false. Nothing here keeps created and existed exclusive, so both
	 * may be true or both false.
	 */
	private boolean success, created, existed, paid;
	/**
	 * expiry_date is raw text, not a parsed date; every string reads null until set.
	 */
	private String expiry_date, warning_code, warning_text, error_text, error_reference;

	/**
	 * Prints all nine fields in declaration order, e.g. success=true,created=false, existed=true,
	 * with no space after the first comma.
	 */
	@Override
	public String toString() {
		return "Responds_SetVehicle [success=" + success + ",created=" + created + ", existed=" + existed + ", paid="
				+ paid + ", expiry_date=" + expiry_date + ", warning_code=" + warning_code + ", warning_text="
				+ warning_text + ", error_text=" + error_text + ", error_reference=" + error_reference + "]";
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isCreated() {
		return created;
	}

	public void setCreated(boolean created) {
		this.created = created;
	}

	public boolean isExisted() {
		return existed;
	}

	public void setExisted(boolean existed) {
		this.existed = existed;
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

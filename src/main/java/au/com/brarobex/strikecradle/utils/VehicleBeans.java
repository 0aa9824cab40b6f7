/*
 * Holds one vehicle record as strings: year, make, model and number plate, card details, driver
 * names, a paid flag and an expiry date. Each field has a plain getter and setter pair with no
 * checks or conversion, so the object only carries whatever values callers put in.
 */
package au.com.brarobex.strikecradle.utils;

public class VehicleBeans {
	/**
	 * Every field starts as null and stays null until its setter runs; nothing here parses or
	 * checks a format.
	 */
	private String strYear;
	private String strModel;
	private String strMake;
	private String strNumberPlate;
	/**
	 * The four card fields are kept as separate strings, each read and written only through its
	 * own getter and setter.
	 */
	private String strCCType;
	private String strCCNumber;
	private String strCCExpiry;
	private String strCCName;
	private String strDriverFname;
	private String strDriverLname;
	/**
	 * strPaid is a String rather than a boolean, so its meaning depends entirely on the value
	 * callers store.
	 */
	private String strPaid;
	
	/**
	 * strExpiryDate is distinct from strCCExpiry; setting one never changes the other.
	 */
	private String strExpiryDate;

	public String getStrYear() {
		return strYear;
	}

	public void setStrYear(String strYear) {
		this.strYear = strYear;
	}

	public String getStrModel() {
		return strModel;
	}

	public void setStrModel(String strModel) {
		this.strModel = strModel;
	}

	public String getStrPaid() {
		return strPaid;
	}

	public void setStrPaid(String strPaid) {
		this.strPaid = strPaid;
	}

	public String getStrExpiryDate() {
		return strExpiryDate;
	}

	public void setStrExpiryDate(String strExpiryDate) {
		this.strExpiryDate = strExpiryDate;
	}

	public String getStrMake() {
		return strMake;
	}

	public void setStrMake(String strMake) {
		this.strMake = strMake;
	}

	public String getStrNumberPlate() {
		return strNumberPlate;
	}

	public void setStrNumberPlate(String strNumberPlate) {
		this.strNumberPlate = strNumberPlate;
	}

	public String getStrCCType() {
		return strCCType;
	}

	public void setStrCCType(String strCCType) {
		this.strCCType = strCCType;
	}

	public String getStrCCNumber() {
		return strCCNumber;
	}

	public void setStrCCNumber(String strCCNumber) {
		this.strCCNumber = strCCNumber;
	}

	public String getStrCCExpiry() {
		return strCCExpiry;
	}

	public void setStrCCExpiry(String strCCExpiry) {
		this.strCCExpiry = strCCExpiry;
	}

	public String getStrCCName() {
		return strCCName;
	}

	public void setStrCCName(String strCCName) {
		this.strCCName = strCCName;
	}

	public String getStrDriverFname() {
		return strDriverFname;
	}

	public void setStrDriverFname(String strDriverFname) {
		this.strDriverFname = strDriverFname;
	}

	public String getStrDriverLname() {
		return strDriverLname;
	}

	public void setStrDriverLname(String strDriverLname) {
		this.strDriverLname = strDriverLname;
	}	
}

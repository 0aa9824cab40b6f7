/*
 * Holds four strings for one user, an access token, first name, last name and email, each written
 * through its own setter and null until that setter is called.
 */
package au.com.brarobex.strikecradle.facebook;

/**
 * The Facebook user's details that FacebookHelper hands to a UserinfoCallback
 */
public class UserInfoTemplate {
	private String userAccessToen, userFirstName, userLastName, userEmail;

	public void setUserAccessToen(String userAccessToen) {
		this.userAccessToen = userAccessToen;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
}

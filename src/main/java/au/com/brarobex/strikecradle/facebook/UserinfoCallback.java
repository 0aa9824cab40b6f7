package au.com.brarobex.strikecradle.facebook;

public interface UserinfoCallback {
	/** userInfo is null when the user could not be read */
	public void success(UserInfoTemplate userInfo);
}

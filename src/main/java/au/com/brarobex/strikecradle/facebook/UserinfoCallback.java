package au.com.brarobex.strikecradle.facebook;

public interface UserinfoCallback {
	public void success(UserInfoTemplate userInfo);
}

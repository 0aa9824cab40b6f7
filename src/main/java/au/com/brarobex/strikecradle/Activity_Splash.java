package au.com.brarobex.strikecradle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Opened by Activity_Main when it was not started by an NFC tag. It shows nothing: without a
 * stored account email it opens the login, otherwise the tabs, and then finishes.
 */
public class Activity_Splash extends Activity {

	private SharedPreferences mSharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The same check Activity_Main makes before starting the NFC service.
		if (mSharedPrefs.getString(getResources().getString(R.string.prefs_email), "").equals(""))
		{
			Intent loginIntent = new Intent(this, Activity_Login.class);
			startActivity(loginIntent);
		}
		else
		{
			Intent tabIntent = new Intent(this, Activity_TabHost.class);
			startActivity(tabIntent);
		}

		finish();
	}
}

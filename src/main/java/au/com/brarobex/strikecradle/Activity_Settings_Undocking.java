/*
 * Loads the undocking preferences from XML under the app-name title; back also starts the tab host
 * screen and finishes this one.
 */
package au.com.brarobex.strikecradle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the undocking preferences.
 */
public class Activity_Settings_Undocking extends Activity_BaseSettings {

	public static final String TAG = "Activity_Settings";

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent back = new Intent(this,Activity_TabHost.class);
		startActivity(back);
		finish();
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The title is set before the base class creates the screen.
		setTitle(getResources().getString(R.string.app_name));

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_undocking);
	}
}

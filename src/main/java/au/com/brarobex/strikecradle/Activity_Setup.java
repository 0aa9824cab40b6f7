/*
 * Shows the setup screen as an untitled list, filled by SetupAdapter, on a dark background with no
 * dividers. Pressing back first stores "home" as the account-check preference and then asks
 * through Validations.backalert whether to exit. Activity_TabHost reads that preference to choose
 * its opening tab.
 */
package au.com.brarobex.strikecradle;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;

import au.com.brarobex.strikecradle.adapter.SetupAdapter;
import au.com.brarobex.strikecradle.utils.Validations;

public class Activity_Setup extends ListActivity {

	@Override
	public void onBackPressed() {
		setPreferences();
		Validations.backalert(this,"Strike Alpha Cradle","Are you sure you want to exit?");
	}
	private void setPreferences() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor editor = settings.edit();
		editor.putString(getString(R.string.prefs_account_check), "home");
		Log.d("account check in setup","hi!!!! i m here");
		editor.commit();

	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before the content view exists, and setListAdapter below
		// creates the list view. Calling it afterwards makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d("in list activity@@@@@@@","@@@@@hcgcjh@@@@@");
		setListAdapter(new SetupAdapter(this,
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)
				));
		getListView().setBackgroundResource(R.drawable.background_dark);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
	}
}

/*
 * Builds a dialog-style list of launcher activities and returns the tapped row's package name to
 * the caller as the result. Labels and package names are kept in two parallel lists filled in the
 * same order, so one row position indexes both; position 0 holds a placeholder so the caller can
 * choose no application.
 */
package au.com.brarobex.strikecradle;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable applications and returns the package of the chosen one to the caller.
 */
public class Activity_Settings_ApplicationList extends ListActivity {

	/**
	 * Placeholder at index 0 of both lists; choosing it returns this string itself as the package.
	 */
	public static final String EMPTY = "- empty -";

	private ArrayList<String> nameArray = new ArrayList<String>();
	private ArrayList<String> pkgArray = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate for the dialog style to apply to the
		// window.
		initTheme();

		super.onCreate(savedInstanceState);


		Intent lIntent; 
		lIntent = new Intent(Intent.ACTION_MAIN,null);
		lIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager lPkgManager =getPackageManager();

		nameArray.add(EMPTY);
		pkgArray.add(EMPTY);

		List<ResolveInfo> pkgAppsList = lPkgManager.queryIntentActivities(lIntent, 0);
		for (ResolveInfo resolveInfo : pkgAppsList) {
			nameArray.add(resolveInfo.loadLabel(lPkgManager).toString());
			pkgArray.add(resolveInfo.activityInfo.packageName);
		}

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameArray));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent i = getIntent();
		// The result travels back on the intent that started this screen, under the
		// "Activity_Settings" key.
		i.putExtra("Activity_Settings", pkgArray.get(position));
		setResult(RESULT_OK, i);
		finish();
	}

	private boolean initTheme() {
		final SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Light is the default when the preference has never been stored.
		boolean isLight = mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_theme), true);

		if ( isLight ) {
			setTheme(android.R.style.Theme_Holo_Light_Dialog);
		}else {
			setTheme(android.R.style.Theme_Holo_Dialog);
		}

		return isLight;
	}
}

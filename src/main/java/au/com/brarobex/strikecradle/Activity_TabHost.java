/*
 * Hosts four tabs (home, map, setup, help), each running its own activity, and marks the selected
 * tab by swapping background images. The opening tab comes from the account-check preference. The
 * value "account_check", which Activity_Vehicle stores, opens the setup tab. Any other value,
 * including the "home" that Activity_Setup stores or an empty one, opens home. updateTabs runs
 * once after the first tab is chosen and again on every tab change.
 */
package au.com.brarobex.strikecradle;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

public class Activity_TabHost extends TabActivity {
	private TabHost tabHost;

	/**
	 * Both drawable arrays are indexed by tab position. They must follow the order of the addTab
	 * calls below and hold at least as many entries as there are tabs, or updateTabs indexes past
	 * their end.
	 */
	private int[] mDefaultTabs = { R.drawable.home_default,
			R.drawable.map_default, R.drawable.setup_default, R.drawable.help_default, };

	private int[] mPressedTabs = { R.drawable.home_pressed,
			R.drawable.map_pressed, R.drawable.setup_pressed, R.drawable.help_pressed, };

	private String tabCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tabhost);

		tabHost = getTabHost();
		tabCheck = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_account_check),"");
		Intent intentHome = new Intent().setClass(this, Activity_Home.class);
		// Indicators have an empty label and no icon, so a tab's look comes only from the
		// background that updateTabs sets.
		TabHost.TabSpec tabSpecHome = tabHost
				.newTabSpec("Home").setIndicator("", null).setContent(intentHome);

		Intent intentMap = new Intent().setClass(this, Activity_Map.class);
		TabHost.TabSpec tabSpecMap = tabHost
				.newTabSpec("Buy Strike").setIndicator("", null)
				.setContent(intentMap);

		Intent intentSetup = new Intent().setClass(this, Activity_Setup.class);
		TabHost.TabSpec tabSpecSetup = tabHost.
				newTabSpec("Setup").setIndicator("", null).setContent(intentSetup);

		Intent intentHelp = new Intent().setClass(this, Activity_Help.class);
		TabHost.TabSpec tabSpecHelp = tabHost.
				newTabSpec("Help").setIndicator("", null).setContent(intentHelp);

		tabHost.addTab(tabSpecHome);
		tabHost.addTab(tabSpecMap);
		tabHost.addTab(tabSpecSetup);
		tabHost.addTab(tabSpecHelp);
		Log.d("helllooooo m here in tab host",PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_account_check),""));
		if (tabCheck.equals("account_check"))
		{
			// Index 2 is the setup tab, the third one added.
			tabHost.setCurrentTab(2);
		}
		else
		{
			tabHost.setCurrentTab(0);
		}

		updateTabs();

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				updateTabs();
			}
		});

	}

	private void updateTabs() {
		// First resets every tab to its default image, then marks only the current one as pressed.
		// This keeps exactly one pressed tab after each change.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(mDefaultTabs[i]);
		}
		tabHost.getTabWidget()
				.getChildAt(tabHost.getCurrentTab())
				.setBackgroundResource(
						mPressedTabs[tabHost.getCurrentTab()]);
	}

}

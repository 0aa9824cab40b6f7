/*
 * Robolectric tests of Activity_TabHost and the screens behind its tabs, run against the back-end
 * server from StandIns and the app's local database and preferences. setUp creates one account
 * with a single vehicle, HOME1, that carries a Bluetooth id, and signs in as that account. Tab
 * indicator backgrounds are read back as drawable resource ids through views that the
 * TabHostWithIndicators shadow adds. Home, Setup and Help are built on their own, since
 * Robolectric's TabHost starts no tab activities. The prefs_account_check preference links Setup,
 * Home and the tab the host starts on.
 */
package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import au.com.brarobex.strikecradle.utils.Application_Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The tab host and its tabs: Home, Setup, Help; and the product page. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest
{
	private static final String EMAIL = "home@example.com";
	private Context mApp;
	private SharedPreferences mPrefs;

	@Before
	public void setUp()
	{
		mApp = RuntimeEnvironment.getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
		StandIns.account(EMAIL, StandIns.PASSWORD);
		// Script 86 is called here without card fields; the vehicle's Bluetooth id is what Home
		// copies into the local table.
		StandIns.script(86, "{\"email\":\"" + EMAIL + "\",\"password\":\"" + StandIns.PASSWORD
				+ "\",\"numberplate\":\"HOME1\",\"make\":\"Toyota\",\"model\":\"Corolla\",\"year\":\"2012\""
				+ ",\"bluetooth_id\":\"00:11:22:33:44:55\"}");
		mPrefs.edit().putString(mApp.getString(R.string.prefs_email), EMAIL)
				.putString(mApp.getString(R.string.prefs_password), StandIns.PASSWORD).commit();
	}

	private int background(TabWidget widget, int index)
	{
		// Resource id the indicator's background drawable was created from, so pressed and default
		// images can be told apart.
		return shadowOf(widget.getChildAt(index).getBackground()).getCreatedFromResId();
	}

	private void assertTabs(TabWidget widget, int pressedIndex, int pressed)
	{
		// Default images in tab order: Home, Map, Setup, Help.
		int[] lDefaults = { R.drawable.home_default, R.drawable.map_default, R.drawable.setup_default,
				R.drawable.help_default };
		for (int i = 0; i < 4; i++)
			assertEquals("tab " + i, i == pressedIndex ? pressed : lDefaults[i], background(widget, i));
	}

	@Test
	public void tabHostMarksTheCurrentTab()
	{
		Activity_TabHost lHost = Robolectric.buildActivity(Activity_TabHost.class).setup().get();
		TabWidget lTabs = lHost.getTabHost().getTabWidget();
		assertEquals(4, lTabs.getChildCount());
		assertEquals(0, lHost.getTabHost().getCurrentTab());
		assertTabs(lTabs, 0, R.drawable.home_pressed);
		// a tab change, as a tap on an indicator makes it
		lHost.getTabHost().setCurrentTab(1);
		assertTabs(lTabs, 1, R.drawable.map_pressed);
		lHost.getTabHost().setCurrentTab(3);
		assertTabs(lTabs, 3, R.drawable.help_pressed);
	}

	@Test
	public void tabHostOpensOnSetupAfterAccountCheck()
	{
		// With the account-check marker set, the host starts on tab 2, Setup.
		mPrefs.edit().putString(mApp.getString(R.string.prefs_account_check), "account_check").commit();
		Activity_TabHost lHost = Robolectric.buildActivity(Activity_TabHost.class).setup().get();
		assertEquals(2, lHost.getTabHost().getCurrentTab());
		assertTabs(lHost.getTabHost().getTabWidget(), 2, R.drawable.setup_pressed);

		// leaving from Home, with Yes: the next start opens on Home (Robolectric's TabHost starts
		// no tab activities, so Home is made as the host would make it)
		Activity_Home lHome = Robolectric.buildActivity(Activity_Home.class).setup().get();
		lHome.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lHome.isFinishing());
		// A new host now opens on tab 0, so leaving Home replaced the marker.
		assertEquals(0, Robolectric.buildActivity(Activity_TabHost.class).setup().get().getTabHost().getCurrentTab());
	}

	private int vehicleRows()
	{
		// Opens the local database, counts the vehicle rows and closes it again; used as a polling
		// condition.
		Application_Database lDb = new Application_Database(mApp);
		lDb.open();
		Cursor lRows = lDb.getAllTitlesVehicleInfo();
		int lCount = lRows.getCount();
		lDb.close();
		return lCount;
	}

	@Test
	public void homeFillsTheVehicleTableAndDefaultPreferences()
	{
		Robolectric.buildActivity(Activity_Home.class).setup();
		// Home fills the empty table from the server in the background, so the test polls the row
		// count.
		StandIns.until(() -> vehicleRows() == 1);
		Application_Database lDb = new Application_Database(mApp);
		lDb.open();
		Cursor lCar = lDb.getCarModel("HOME1");
		assertTrue(lCar.moveToNext());
		assertEquals("2012", lCar.getString(lCar.getColumnIndex(Application_Database.KEY_YEAR)));
		assertEquals("Corolla", lCar.getString(lCar.getColumnIndex(Application_Database.KEY_MODEL)));
		assertEquals("Toyota", lCar.getString(lCar.getColumnIndex(Application_Database.KEY_MAKE)));
		// setUp never sets an expiry date, so the local value is compared with whatever the server
		// assigned.
		assertEquals(StandIns.server().vehicle(EMAIL, "HOME1").get("expiry_date").getAsString(),
				lCar.getString(lCar.getColumnIndex(Application_Database.KEY_EXPIRY_DATE)));
		Cursor lBt = lDb.getBlueToothID("HOME1");
		assertTrue(lBt.moveToNext());
		assertEquals(EMAIL, lBt.getString(lBt.getColumnIndex(Application_Database.KEY_EMAIL)));
		assertEquals("00:11:22:33:44:55", lBt.getString(lBt.getColumnIndex(Application_Database.KEY_BLUETOOTH_ID)));
		lDb.close();
		// Home also writes default preferences: both Bluetooth switches on, and silent mode
		// present with any value.
		assertTrue(mPrefs.getBoolean(mApp.getString(R.string.prefs_bluetooth), false));
		assertTrue(mPrefs.getBoolean(mApp.getString(R.string.prefs_bluetooth_detach), false));
		assertTrue(mPrefs.contains(mApp.getString(R.string.prefs_silent_mode)));
	}

	@Test
	public void homeAsksTheServerOnlyForAnEmptyTableOnline()
	{
		Application_Database lDb = new Application_Database(mApp);
		lDb.open();
		lDb.insertVehicleInfo("2012", "Corolla", "", "", "Toyota", "HOME1", "", "", "", "", "", "");
		lDb.close();
		// The table already holds a row, so Home sends no request and opens no progress dialog.
		Robolectric.buildActivity(Activity_Home.class).setup();
		assertNull("no request, no progress dialog", ShadowDialog.getLatestDialog());
		lDb.open();
		lDb.deleteVehicleInfo();
		lDb.close();
		// With an empty table but no network there is still no request, and the table stays empty.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Activity_Home.class).setup();
		assertNull("offline, no request", ShadowDialog.getLatestDialog());
		assertEquals(0, vehicleRows());
	}

	private static View row(ListActivity list, ListAdapter adapter, int position, View old)
	{
		// Passes old as the recycled view, the path a list takes when it rebinds a visible row.
		return adapter.getView(position, old, list.getListView());
	}

	@Test
	public void setupEntriesOpenTheirScreens()
	{
		// Expected screens in entry order.
		Class<?>[] lScreens = { Activity_Login.class, Activity_Settings_Docking.class,
				Activity_Settings_Undocking.class, Activity_Change_Password.class };
		for (int i = 0; i < lScreens.length; i++)
		{
			// A fresh Setup for each entry, since every entry click finishes the Setup before it.
			Activity_Setup lSetup = Robolectric.buildActivity(Activity_Setup.class).setup().get();
			assertEquals(4, lSetup.getListAdapter().getCount());
			row(lSetup, lSetup.getListAdapter(), i, null).findViewById(R.id.help_group).performClick();
			assertEquals(lScreens[i].getName(), shadowOf(lSetup).getNextStartedActivity().getComponent().getClassName());
			assertTrue(lSetup.isFinishing());
			// Only the first entry, the login, also sets the account-check marker that makes the
			// host reopen on Setup.
			if (i == 0)
				assertEquals("account_check", mPrefs.getString(mApp.getString(R.string.prefs_account_check), ""));
		}
		// Back from Setup writes "home" to the marker.
		Robolectric.buildActivity(Activity_Setup.class).setup().get().onBackPressed();
		assertEquals("home", mPrefs.getString(mApp.getString(R.string.prefs_account_check), ""));
	}

	@Test
	public void helpEntryExpandsAndCollapses()
	{
		Activity_Help lHelp = Robolectric.buildActivity(Activity_Help.class).setup().get();
		ListAdapter lAdapter = lHelp.getListAdapter();
		// Row 1 is the Account entry, collapsed at first.
		View lRow = row(lHelp, lAdapter, 1, null);
		assertEquals("Account", ((CheckedTextView) lRow.findViewById(R.id.help_group)).getText().toString());
		assertEquals(View.GONE, lRow.findViewById(R.id.help_child).getVisibility());
		lRow.findViewById(R.id.help_group).performClick();
		// Rebinding the same view shows the state the click left in the adapter.
		lRow = row(lHelp, lAdapter, 1, lRow);
		TextView lChild = (TextView) lRow.findViewById(R.id.help_child);
		assertEquals(View.VISIBLE, lChild.getVisibility());
		assertTrue(lChild.getText().toString().startsWith("To activate Strike Alpha"));
		assertTrue(((CheckedTextView) lRow.findViewById(R.id.help_group)).isChecked());
		// Expanding one entry leaves row 0 collapsed.
		assertEquals(View.GONE, row(lHelp, lAdapter, 0, null).findViewById(R.id.help_child).getVisibility());
		lRow.findViewById(R.id.help_group).performClick();
		// A second click on the same group collapses it again.
		assertEquals(View.GONE, row(lHelp, lAdapter, 1, lRow).findViewById(R.id.help_child).getVisibility());
	}

	@Test
	public void websiteLoadsTheProductPage()
	{
		Activity_Website lSite = Robolectric.buildActivity(Activity_Website.class).setup().get();
		WebView lWeb = (WebView) lSite.findViewById(R.id.webview_buy);
		assertEquals("http://www.vendor.example/products/car-cradles", shadowOf(lWeb).getLastLoadedUrl());
		// The page loads directly, with JavaScript turned on.
		assertTrue(lWeb.getSettings().getJavaScriptEnabled());
		// Reporting 100 percent progress hides the progress view.
		shadowOf(lWeb).getWebChromeClient().onProgressChanged(lWeb, 100);
		assertEquals(View.GONE, lSite.findViewById(R.id.progress).getVisibility());
	}
}

/*
 * Tests the docking settings preference screen under Robolectric: the vehicle, driver and interval
 * summaries, choosing a launch app, the finish-setup button with and without tracking, the
 * always-on tracking switch and its service, and the brightness dialog. setUp turns the GPS
 * provider on. vehicle inserts a vehicle row and writes vehicle_number and driver_selected as the
 * vehicle list leaves them. click and press idle the main looper after clicking, so posted dialog
 * and preference work has run before the test reads it. The switch checks read the activity's
 * static mAllwaysTracker and mTracker fields.
 */
package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import au.com.brarobex.strikecradle.utils.Application_Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The docking settings screen: vehicle, driver, interval, launch app, finish setup, always-on switch, brightness. */
@RunWith(RobolectricTestRunner.class)
public class DockingSettingsTest
{
	/**
	 * One expiry lies far in the future and one in the past, so the same vehicle reads as valid or
	 * expired.
	 */
	private static final String VALID = "2099-01-01T00:00:00.000Z", EXPIRED = "2001-01-01T00:00:00.000Z";

	private Application mApp;
	private SharedPreferences mPrefs;

	@Before
	public void setUp()
	{
		mApp = RuntimeEnvironment.getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** The vehicle and driver as the vehicle list leaves them: in the settings, and the vehicle in the database. */
	private void vehicle(String expiry)
	{
		Application_Database lDb = new Application_Database(mApp).open();
		// Only the plate and expiry matter to these tests; the plate matches vehicle_number below.
		lDb.insertVehicleInfo("2010", "Corolla", "true", expiry, "Toyota", "ABC123", "", "", "", "", "", "");
		lDb.close();
		mPrefs.edit().putString("vehicle_number", "ABC123").putString("driver_selected", "Dana Driver").commit();
	}

	private static Activity_Settings_Docking open()
	{
		return Robolectric.buildActivity(Activity_Settings_Docking.class).setup().get();
	}

	private static void click(PreferenceActivity a, String key)
	{
		a.findPreference(key).performClick(a.getPreferenceScreen());
		// Dialogs and summary updates are posted to the main looper, so it is idled before
		// anything is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String summary(PreferenceActivity a, String key)
	{
		return String.valueOf(a.findPreference(key).getSummary());
	}

	private static void press(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(Activity a)
	{
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * A depth-first search that checks the view itself before its children, returning the first
	 * match, or null when none matches.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type)
	{
		if (type.isInstance(v))
			return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			T lFound = find(((ViewGroup) v).getChildAt(i), type);
			if (lFound != null)
				return lFound;
		}
		return null;
	}

	@Test
	public void showsVehicleAndDriverAndStoresTheIntervalInMilliseconds()
	{
		vehicle(VALID);
		Activity_Settings_Docking a = open();
		assertEquals("Vehicle: ABC123", summary(a, "button_vehicle_manually"));
		assertEquals("Driver: Dana Driver", summary(a, "button_set_mobile_device_owner"));
		// With no stored interval the summary shows the 20-second default.
		assertEquals("20 seconds", summary(a, "button_location_update_time"));

		click(a, "button_location_update_time");
		Dialog lDialog = ShadowDialog.getLatestDialog();
		ListView lList = lDialog.findViewById(R.id.list_cc_type);
		// Row 1 is checked for the 20-second default.
		assertEquals(1, lList.getCheckedItemPosition());
		// Row 6 is the 90-second choice. Picking it closes the dialog and stores 90 × 1000 = 90000
		// milliseconds, as a string.
		lList.performItemClick(lList.getAdapter().getView(6, null, lList), 6, 6);
		assertFalse(lDialog.isShowing());
		assertEquals("90000", mPrefs.getString("location_update_time", null));
		assertEquals("90 seconds", summary(a, "button_location_update_time"));

		click(a, "button_location_update_time");
		// Reopened, the dialog checks the row for the stored value.
		assertEquals(6, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_cc_type)).getCheckedItemPosition());
	}

	@Test
	public void launchAppIsChosenFromTheLaunchableApps()
	{
		ApplicationInfo lApp = new ApplicationInfo();
		lApp.packageName = "com.example.maps";
		lApp.nonLocalizedLabel = "Road Maps";
		PackageInfo lPackage = new PackageInfo();
		lPackage.packageName = lApp.packageName;
		lPackage.applicationInfo = lApp;
		// A package alone is not enough; the launcher ResolveInfo below makes the app one that can
		// be launched, and it carries the label shown.
		shadowOf(mApp.getPackageManager()).installPackage(lPackage);
		ResolveInfo lLauncher = new ResolveInfo();
		lLauncher.nonLocalizedLabel = "Road Maps";
		lLauncher.activityInfo = new ActivityInfo();
		lLauncher.activityInfo.packageName = lApp.packageName;
		lLauncher.activityInfo.name = "com.example.maps.Main";
		lLauncher.activityInfo.applicationInfo = lApp;
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), lLauncher);

		Activity_Settings_Docking a = open();
		assertEquals("Application: - empty -", a.findPreference("activity_1").getTitle());
		click(a, "activity_1");
		Intent lRequest = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Activity_Settings_ApplicationList.class.getName(), lRequest.getComponent().getClassName());

		Activity_Settings_ApplicationList lList = Robolectric.buildActivity(Activity_Settings_ApplicationList.class, lRequest)
				.setup().get();
		// Row 0 is the empty choice, so the search for Road Maps starts at row 1.
		assertEquals("- empty -", lList.getListAdapter().getItem(0));
		int lRow = 1;
		while (!"Road Maps".equals(lList.getListAdapter().getItem(lRow)))
			lRow++;
		// A null view is enough for the click. The list finishes with RESULT_OK and the chosen
		// package in the Activity_Settings extra.
		lList.getListView().performItemClick(null, lRow, lRow);
		assertTrue(lList.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lList).getResultCode());
		assertEquals("com.example.maps", shadowOf(lList).getResultIntent().getStringExtra("Activity_Settings"));

		// The result is handed to the settings screen, which stores the package under activity_1
		// and shows the label in the title.
		shadowOf(a).receiveResult(lRequest, Activity.RESULT_OK, shadowOf(lList).getResultIntent());
		assertEquals("com.example.maps", mPrefs.getString("activity_1", null));
		assertEquals("Application: Road Maps", a.findPreference("activity_1").getTitle());
	}

	@Test
	public void launchAppListShowsAStyledLabel()
	{
		ResolveInfo lLauncher = new ResolveInfo();
		// A spanned label must still reach the list as the plain string Styled Maps; a position
		// above 0 places it after the empty choice.
		lLauncher.nonLocalizedLabel = new SpannedString("Styled Maps");
		lLauncher.activityInfo = new ActivityInfo();
		lLauncher.activityInfo.packageName = "com.example.styled";
		lLauncher.activityInfo.name = "com.example.styled.Main";
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), lLauncher);
		ListActivity lList = Robolectric.buildActivity(Activity_Settings_ApplicationList.class).setup().get();
		assertTrue(((ArrayAdapter<String>) lList.getListAdapter()).getPosition("Styled Maps") > 0);
	}

	@Test
	public void finishSetupLeavesAtOnceWhileTracking()
	{
		// With dock tracking on, finish setup skips the warning.
		mPrefs.edit().putBoolean("tracking_dock", true).commit();
		Activity_Settings_Docking a = open();
		a.findViewById(R.id.button).performClick();
		assertEquals("Setup Complete", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity_TabHost.class.getName(), started(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void finishSetupWithoutTrackingWarnsAndCanTurnDockTrackingOn()
	{
		mPrefs.edit().putString("email", StandIns.EMAIL).commit();
		Activity_Settings_Docking a = open();
		a.findViewById(R.id.button).performClick();
		assertEquals("Warning – Your vehicle will not be visible unless GPS Tracking is switched on.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With no vehicle, turning tracking on sends the user to the vehicle list with a toast,
		// and the screen stays open.
		press(AlertDialog.BUTTON_NEGATIVE);   // "Turn on GPS Tracking" with no vehicle yet
		assertEquals("Please Configure Your Vehicle  First!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity_Settings_VehicleList.class.getName(), started(a));
		assertFalse(a.isFinishing());

		a.findViewById(R.id.button).performClick();
		// Ignore completes setup as the tracking case does.
		press(AlertDialog.BUTTON_POSITIVE);   // "Ignore"
		assertEquals("Setup Complete", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity_TabHost.class.getName(), started(a));
		assertTrue(a.isFinishing());

		vehicle(VALID);
		Activity_Settings_Docking b = open();
		b.findViewById(R.id.button).performClick();
		// With a vehicle, the same button turns tracking_dock on and goes on to the tab screen.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(mPrefs.getBoolean("tracking_dock", false));
		assertEquals(Activity_TabHost.class.getName(), started(b));
	}

	@Test
	public void alwaysOnSwitchStartsAndStopsTheTrackingService()
	{
		vehicle(VALID);
		Activity_Settings_Docking a = open();
		// The first click starts the service with tracking_started, checks the switch and disables
		// the dock tracker.
		click(a, "tracking_allways_on_switch");
		Intent lStart = shadowOf(mApp).getNextStartedService();
		assertEquals(Service_Allways_On.class.getName(), lStart.getComponent().getClassName());
		assertTrue(lStart.getBooleanExtra("tracking_started", false));
		assertTrue(Activity_Settings_Docking.mAllwaysTracker.isChecked());
		assertFalse(Activity_Settings_Docking.mTracker.isEnabled());

		// The second click sends tracking_stopped and re-enables the dock tracker.
		click(a, "tracking_allways_on_switch");
		Intent lStop = shadowOf(mApp).getNextStartedService();
		assertEquals(Service_Allways_On.class.getName(), lStop.getComponent().getClassName());
		assertTrue(lStop.getBooleanExtra("tracking_stopped", false));
		assertFalse(Activity_Settings_Docking.mAllwaysTracker.isChecked());
		assertTrue(Activity_Settings_Docking.mTracker.isEnabled());
		assertEquals("Tracking Stopped", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alwaysOnSwitchRefusesMissingOrExpiredVehicleAndGpsOff()
	{
		Activity_Settings_Docking a = open();
		// With no vehicle the switch is refused with a toast.
		click(a, "tracking_allways_on_switch");
		assertEquals("Please Configure Your Vehicle and Driver First", ShadowToast.getTextOfLatestToast());

		vehicle(EXPIRED);
		a = open();
		click(a, "tracking_allways_on_switch");
		assertEquals("Tracking can not be Started as you have Selected an Expired Vehicle", ShadowToast.getTextOfLatestToast());

		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// On the same expired-vehicle screen, GPS off brings the GPS dialog instead of the expiry
		// toast, so the GPS check runs before the expiry check.
		click(a, "tracking_allways_on_switch");
		assertEquals("GPS is disabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		assertFalse(Activity_Settings_Docking.mAllwaysTracker.isChecked());
		// None of the three refusals started the service or checked the switch.
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	@Test
	public void openingOnAnExpiredVehicleStopsRunningAlwaysOnTracking()
	{
		vehicle(EXPIRED);
		ServiceController<Service_Allways_On> lService = Robolectric.buildService(Service_Allways_On.class,
				new Intent(mApp, Service_Allways_On.class).putExtra("tracking_started", true)).create().startCommand(0, 1);
		AlarmManager lAlarms = mApp.getSystemService(AlarmManager.class);
		assertNotNull(shadowOf(lAlarms).peekNextScheduledAlarm());
		open();
		assertEquals("Tracking can not be Enabled as your Selected Vehicle is Expired ", ShadowToast.getTextOfLatestToast());
		assertFalse(Activity_Settings_Docking.mAllwaysTracker.isChecked());
		// The screen's stop intent is not delivered on its own, so the test passes it to the
		// running service as start id 2.
		lService.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 2);
		assertNull(shadowOf(lAlarms).peekNextScheduledAlarm());
		assertFalse(mPrefs.getBoolean("alwaysOnRunning", true));
	}

	@Test
	public void brightnessDialogSeekBarStoresTheLevel()
	{
		Activity_Settings_Docking a = open();
		click(a, "brightness_level");
		View lDialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		SeekBar lBar = find(lDialog, SeekBar.class);
		// Automatic brightness is on by default, so the bar is disabled until the switch is turned
		// off.
		assertFalse(lBar.isEnabled());   // automatic brightness by default
		find(lDialog, Switch.class).setChecked(false);
		assertTrue(lBar.isEnabled());
		assertFalse(mPrefs.getBoolean("brightness_auto", true));
		lBar.setProgress(120);
		// The progress is stored as an int under brightness_level as soon as it changes.
		assertEquals(120, mPrefs.getInt("brightness_level", -1));
	}
}

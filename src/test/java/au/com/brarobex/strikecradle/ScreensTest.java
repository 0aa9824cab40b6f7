/*
 * Robolectric tests of the vehicle-choice list, the always-on vehicle list and the two
 * tracking-account screens. Each runs against the back-end server started by StandIns and the
 * app's default shared preferences. setUp creates an account with V1 (Toyota Corolla) and V2
 * (Mazda 3), signs the device in as that account and leaves card charges paid until tearDown.
 * Activity_Settings_VehicleList takes its mode from the "VIA" extra: "vehicle" shows the list for
 * picking a plate, "mobile" shows the driver-name fields for the plate already chosen. Results are
 * read back from preferences, toasts, activity results and the vehicle records the server holds.
 */
package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import au.com.brarobex.strikecradle.utils.Application_Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The vehicle / driver choice, the always-on vehicle list and the tracking account screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	private static final String EMAIL = "screens@example.com";
	private Context mApp;
	private SharedPreferences mPrefs;

	@Before
	public void setUp()
	{
		mApp = RuntimeEnvironment.getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
		// StandIns.vehicle turns card charges on and off around each vehicle, so the flag is
		// switched on again below for the tests themselves.
		StandIns.account(EMAIL, StandIns.PASSWORD);
		StandIns.vehicle(EMAIL, "V1", "Toyota", "Corolla");
		StandIns.vehicle(EMAIL, "V2", "Mazda", "3");
		StandInServer.setCardChargesPaid(true);
		// Stores this email and the shared password as the signed-in account.
		StandIns.signIn(EMAIL);
	}

	@After
	public void tearDown()
	{
		StandInServer.setCardChargesPaid(false);
	}

	private String pref(int key)
	{
		// Empty string when the key was never written.
		return mPrefs.getString(mApp.getString(key), "");
	}

	private static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String driver(String plate)
	{
		// The driver the server last recorded for the plate, first and last names joined by one
		// space, e.g. "Sam Lee".
		return StandIns.server().vehicle(EMAIL, plate).get("last_known_driver_first_name").getAsString() + " "
				+ StandIns.server().vehicle(EMAIL, plate).get("last_known_driver_last_name").getAsString();
	}

	private static String rowText(ListActivity a, int position)
	{
		// Builds a fresh row with no recycled view, so its text reflects the adapter's current
		// state.
		return ((CheckedTextView) a.getListAdapter().getView(position, null, a.getListView())).getText().toString();
	}

	private static boolean rowChecked(ListActivity a, int position)
	{
		// Builds the same fresh row as rowText; its check mark shows which plate the adapter
		// treats as chosen.
		return ((CheckedTextView) a.getListAdapter().getView(position, null, a.getListView())).isChecked();
	}

	private static void clickRow(ListActivity a, int position)
	{
		ListView lList = a.getListView();
		// Passes a newly built row and id 0 to the list's item-click listener, as a tap on that
		// row would.
		lList.performItemClick(lList.getAdapter().getView(position, null, lList), position, 0);
	}

	@Test
	public void vehicleListChoosesTheVehicle()
	{
		// Preselects V2, which should show as the checked row once the list loads.
		mPrefs.edit().putString(mApp.getString(R.string.prefs_vehicle_number), "V2").commit();
		// VIA "vehicle" opens the list in plain choosing mode, with the driver fields hidden.
		Activity_Settings_VehicleList lList = Robolectric.buildActivity(Activity_Settings_VehicleList.class,
				new Intent(mApp, Activity_Settings_VehicleList.class).putExtra("VIA", "vehicle")).setup().get();
		// The adapter is set only when the vehicle request returns, so the test polls for it.
		StandIns.until(() -> lList.getListAdapter() != null);
		assertEquals(View.GONE, lList.findViewById(R.id.ed_vehicle_list_driver_fname).getVisibility());
		assertEquals(2, lList.getListAdapter().getCount());
		// Rows read make, model, then plate; V1 is at position 0 and V2 at 1.
		assertEquals("Toyota Corolla V1", rowText(lList, 0));
		assertEquals("Mazda 3 V2", rowText(lList, 1));
		assertFalse(rowChecked(lList, 0));
		assertTrue(rowChecked(lList, 1));
		// A click stores the plate at once and moves the check mark to that row.
		clickRow(lList, 0);
		assertEquals("V1", pref(R.string.prefs_vehicle_number));
		assertTrue(rowChecked(lList, 0));
		assertFalse(rowChecked(lList, 1));
	}

	@Test
	public void vehicleListSetsTheDriver()
	{
		// The docking screen is opened first so the test can later see it closed and started
		// again.
		Activity_Settings_Docking lDocking = Robolectric.buildActivity(Activity_Settings_Docking.class).setup().get();
		// Gives the local database a V1 row with model Corolla; below, the server's model for V1
		// must still be Corolla after the driver update.
		Application_Database lDb = new Application_Database(mApp).open();
		lDb.insertVehicleInfo("2012", "Corolla", "", "", "Toyota", "V1", "", "", "", "", "", "");
		lDb.close();
		// The stored first name "Old" prefills the first-name field checked below.
		mPrefs.edit().putString(mApp.getString(R.string.prefs_vehicle_number), "V1")
				.putString(mApp.getString(R.string.prefs_driver_selected_fname), "Old")
				.putString(mApp.getString(R.string.prefs_driver_selected_lname), "Name").commit();
		// VIA "mobile" hides the list and shows only the driver fields.
		Activity_Settings_VehicleList lList = Robolectric.buildActivity(Activity_Settings_VehicleList.class,
				new Intent(mApp, Activity_Settings_VehicleList.class).putExtra("VIA", "mobile")).setup().get();
		assertEquals("Old", ((EditText) lList.findViewById(R.id.ed_vehicle_list_driver_fname)).getText().toString());
		assertEquals(View.GONE, lList.getListView().getVisibility());
		type(lList, R.id.ed_vehicle_list_driver_fname, "Sam");
		type(lList, R.id.ed_vehicle_list_driver_lname, "Lee");
		// OK sends the driver to the server; the screen finishes once the reply reports success.
		lList.findViewById(R.id.img_vehicle_list_ok).performClick();
		StandIns.until(() -> lList.isFinishing());
		assertEquals("Sam Lee", driver("V1"));
		assertEquals("Corolla", StandIns.server().vehicle(EMAIL, "V1").get("model").getAsString());
		// The joined name is also kept under the combined driver preference.
		assertEquals("Sam Lee", pref(R.string.prefs_driver_selected));
		assertTrue(lDocking.isFinishing());
		// The docking screen closed above is started afresh as the next activity.
		assertEquals(Activity_Settings_Docking.class.getName(), shadowOf(lList).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void driverNeedsNamesVehicleConnectionAndTheServer()
	{
		Robolectric.buildActivity(Activity_Settings_Docking.class).setup();
		Activity_Settings_VehicleList lList = Robolectric.buildActivity(Activity_Settings_VehicleList.class,
				new Intent(mApp, Activity_Settings_VehicleList.class).putExtra("VIA", "mobile")).setup().get();
		// The checks run in a fixed order, and the first one that fails shows a toast: first name,
		// last name, chosen vehicle, network, then the server reply.
		View lOk = lList.findViewById(R.id.img_vehicle_list_ok);
		type(lList, R.id.ed_vehicle_list_driver_lname, "Lee");
		lOk.performClick();
		assertEquals("please enter first name of driver", ShadowToast.getTextOfLatestToast());
		type(lList, R.id.ed_vehicle_list_driver_fname, "Sam");
		// First name filled and last name cleared, so the second check is reached.
		type(lList, R.id.ed_vehicle_list_driver_lname, "");
		lOk.performClick();
		assertEquals("please enter last name of driver", ShadowToast.getTextOfLatestToast());
		type(lList, R.id.ed_vehicle_list_driver_lname, "Lee");
		lOk.performClick();
		// No prefs_vehicle_number is stored yet in this test, so the vehicle check fails.
		assertEquals("please select vehicle first", ShadowToast.getTextOfLatestToast());
		mPrefs.edit().putString(mApp.getString(R.string.prefs_vehicle_number), "V1").commit();
		ConnectivityManager lConnectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo lOnline = lConnectivity.getActiveNetworkInfo();
		// A null active network makes the device look offline; the original network info is saved
		// first and restored right after.
		shadowOf(lConnectivity).setActiveNetworkInfo(null);
		lOk.performClick();
		assertEquals("Internet not availaible", ShadowToast.getTextOfLatestToast());
		shadowOf(lConnectivity).setActiveNetworkInfo(lOnline);
		// A wrong stored password lets the request reach the server, which refuses it.
		mPrefs.edit().putString(mApp.getString(R.string.prefs_password), "wrong").commit();
		lOk.performClick();
		StandIns.until(() -> "Unable to set Driver.Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		// A refused driver update leaves the screen open.
		assertFalse(lList.isFinishing());
	}

	@Test
	public void unreachableServerListsNoVehiclesAndSetsNoDriver() throws Exception
	{
		Robolectric.buildActivity(Activity_Settings_Docking.class).setup();
		// The always-on list's vehicle request fails, so no adapter is ever set.
		Activity_VehicleList_AlwaysOn lAlwaysOn = StandIns.unreachable(() -> Robolectric.buildActivity(Activity_VehicleList_AlwaysOn.class).setup().get());
		assertNull(lAlwaysOn.getListAdapter());
		mPrefs.edit().putString(mApp.getString(R.string.prefs_vehicle_number), "V1").commit();
		Activity_Settings_VehicleList lList = Robolectric.buildActivity(Activity_Settings_VehicleList.class,
				new Intent(mApp, Activity_Settings_VehicleList.class).putExtra("VIA", "mobile")).setup().get();
		type(lList, R.id.ed_vehicle_list_driver_fname, "Sam");
		type(lList, R.id.ed_vehicle_list_driver_lname, "Lee");
		// Only the OK click runs with the server unreachable; unreachable waits for any progress
		// dialog to close before the toast is checked.
		StandIns.unreachable(() -> lList.findViewById(R.id.img_vehicle_list_ok).performClick());
		assertEquals("Unable to set Driver.Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(lList.isFinishing());
	}

	@Test
	public void alwaysOnListReturnsOkAfterTheDriverIsSet()
	{
		// Local records for V2: a Bluetooth row under this email and a stored driver name.
		Application_Database lDb = new Application_Database(mApp).open();
		lDb.insertVehicleBluetoothInfo(EMAIL, "V2", "", "", "");
		lDb.updateDriverName("V2", "Kim", "Park");
		lDb.close();
		Activity_VehicleList_AlwaysOn lList = Robolectric.buildActivity(Activity_VehicleList_AlwaysOn.class).setup().get();
		StandIns.until(() -> lList.getListAdapter() != null);
		assertEquals("Mazda 3 V2", rowText(lList, 1));
		// Picking V2 stores the plate and fills the name fields from the locally stored driver
		// name.
		clickRow(lList, 1);
		assertEquals("V2", pref(R.string.prefs_vehicle_number));
		assertEquals("Kim", ((EditText) lList.findViewById(R.id.ed_vehicle_list_driver_fname)).getText().toString());
		assertEquals("Park", ((EditText) lList.findViewById(R.id.ed_vehicle_list_driver_lname)).getText().toString());
		lList.findViewById(R.id.img_vehicle_list_ok).performClick();
		StandIns.until(() -> lList.isFinishing());
		// The always-on list answers its caller with RESULT_OK once the server has accepted the
		// driver.
		assertEquals(Activity.RESULT_OK, shadowOf(lList).getResultCode());
		assertEquals("Kim Park", driver("V2"));
		assertEquals("Kim Park", pref(R.string.prefs_driver_selected));

		// A new instance for each exit path, since the first one has finished.
		Activity_VehicleList_AlwaysOn lCancel = Robolectric.buildActivity(Activity_VehicleList_AlwaysOn.class).setup().get();
		lCancel.findViewById(R.id.img_vehicle_list_cancel).performClick();
		// Cancel and back press both answer RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lCancel).getResultCode());
		assertTrue(lCancel.isFinishing());
		Activity_VehicleList_AlwaysOn lBack = Robolectric.buildActivity(Activity_VehicleList_AlwaysOn.class).setup().get();
		lBack.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lBack).getResultCode());
	}

	@Test
	public void alwaysOnListShowsTheDriverFieldsOnceAVehicleIsPicked()
	{
		Activity_VehicleList_AlwaysOn lList = Robolectric.buildActivity(Activity_VehicleList_AlwaysOn.class).setup().get();
		StandIns.until(() -> lList.getListAdapter() != null);
		// Before any vehicle is picked, the OK button stays hidden.
		assertEquals(View.GONE, lList.findViewById(R.id.img_vehicle_list_ok).getVisibility());
		// Picking the first row brings up both name fields and OK.
		clickRow(lList, 0);
		assertEquals(View.VISIBLE, lList.findViewById(R.id.ed_vehicle_list_driver_fname).getVisibility());
		assertEquals(View.VISIBLE, lList.findViewById(R.id.ed_vehicle_list_driver_lname).getVisibility());
		assertEquals(View.VISIBLE, lList.findViewById(R.id.img_vehicle_list_ok).getVisibility());
	}

	@Test
	public void trackerRegistersTheVehicleOrAsksForTheCharge()
	{
		// A fresh account with no vehicles; the first name and the plate the tracker registers
		// come from preferences.
		StandIns.account("tracker@example.com", StandIns.PASSWORD);
		StandIns.signIn("tracker@example.com");
		mPrefs.edit().putString(mApp.getString(R.string.prefs_firstname), "Dana")
				.putString(mApp.getString(R.string.prefs_vehicle_plate), "TRK1").commit();
		Robolectric.buildActivity(Activity_Tracker.class).setup();
		// Activity_Tracker registers the plate on start; the toast marks success.
		StandIns.until(() -> "Vehicle created succesfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("TRK1", StandIns.server().vehicle("tracker@example.com", "TRK1").get("numberplate").getAsString());

		// Switches to setUp's account, which already has two vehicles, so adding one more leads to
		// the charge dialog.
		StandIns.signIn(EMAIL);
		// Clears earlier dialogs so the wait ends only on one the second tracker opens.
		ShadowDialog.reset();
		Robolectric.buildActivity(Activity_Tracker.class).setup();
		StandIns.until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Each additional vehicle is charged $12 p.a.  Please confirm by ticking the box that you agree to your card being charged",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void trackerCreatesTheAccountForANewEmail()
	{
		// No account exists for this email, so the tracker registers one and then finishes.
		StandIns.signIn("new-tracker@example.com");
		Activity_Tracker lTracker = Robolectric.buildActivity(Activity_Tracker.class).setup().get();
		StandIns.until(() -> "Succesfully registered!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StandIns.server().accountActive("new-tracker@example.com"));
		assertTrue(lTracker.isFinishing());
	}

	@Test
	public void trackerRegisterCreatesTheAccount()
	{
		// The names come from preferences and the email from the signed-in account; the password
		// field starts empty even though a password is stored.
		mPrefs.edit().putString(mApp.getString(R.string.prefs_firstname), "Robin")
				.putString(mApp.getString(R.string.prefs_lastname), "Reg").commit();
		StandIns.signIn("register@example.com");
		Activity_TrackerRegister lRegister = Robolectric.buildActivity(Activity_TrackerRegister.class).setup().get();
		assertEquals("Robin", ((EditText) lRegister.findViewById(R.id.register_tracking_firstname)).getText().toString());
		assertEquals("Reg", ((EditText) lRegister.findViewById(R.id.register_tracking_lastname)).getText().toString());
		assertEquals("register@example.com", ((EditText) lRegister.findViewById(R.id.register_tracking_email)).getText().toString());
		assertEquals("", ((EditText) lRegister.findViewById(R.id.register_tracking_password)).getText().toString());
		lRegister.findViewById(R.id.register_account).performClick();
		// With the password empty, the click is refused on the device with "Invalid data".
		assertEquals("Invalid data", ShadowToast.getTextOfLatestToast());
		type(lRegister, R.id.register_tracking_password, "track1");
		lRegister.findViewById(R.id.register_account).performClick();
		StandIns.until(() -> lRegister.isFinishing());
		assertEquals("Succesfully registered!", ShadowToast.getTextOfLatestToast());
		assertTrue(StandIns.server().accountActive("register@example.com"));
		// The typed password replaces the stored one.
		assertEquals("track1", pref(R.string.prefs_password));
	}

	@Test
	public void trackerRegisterShowsTheServerWarning()
	{
		// The email field keeps the signed-in address from setUp, whose account already exists, so
		// the server refuses the registration.
		Activity_TrackerRegister lRegister = Robolectric.buildActivity(Activity_TrackerRegister.class).setup().get();
		type(lRegister, R.id.register_tracking_firstname, "Dana");
		type(lRegister, R.id.register_tracking_lastname, "Driver");
		type(lRegister, R.id.register_tracking_password, "track1");
		lRegister.findViewById(R.id.register_account).performClick();
		StandIns.until(() -> "Email already exists".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(lRegister.isFinishing());
	}
}

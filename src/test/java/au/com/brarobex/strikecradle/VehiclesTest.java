/*
 * Robolectric tests of the vehicle screens Activity_Vehicle, Activity_VehicleDetails and
 * Activity_Edit_Vehicle, run against accounts and vehicles created on the StandIns server. They
 * check server state, the local vehicle table in Application_Database, toasts, dialogs and the
 * next activity started. setUp signs in a fresh account for each test. The helpers wait for
 * dialogs through StandIns.until, read list rows through the adapter, and open the edit screen
 * with the extras the list row would pass. Offline cases clear the active network so the list is
 * built from the cached table.
 */
package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.brarobex.strikecradle.model.Responds_SetVehicle;
import au.com.brarobex.strikecradle.utils.Application_Database;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The vehicle list, adding a vehicle, editing and renewing one. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest
{
	/**
	 * The account signed in for the current test.
	 */
	String email;

	/** A fresh account on the stand-in, signed in on the device. */
	static String signIn()
	{
		// nanoTime makes each address distinct, so every test gets an account with no vehicles
		// left from an earlier one.
		String lEmail = "v" + System.nanoTime() + "@example.com";
		StandIns.account(lEmail, StandIns.PASSWORD);
		StandIns.signIn(lEmail);
		return lEmail;
	}

	/**
	 * Returns the class name of the next started activity, or null, and takes that entry off the
	 * queue, so two calls in a row do not see the same activity.
	 */
	static String next(Activity a)
	{
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Waits for a dialog with exactly this message; String.valueOf turns a missing message into
	 * "null", which never matches a real message.
	 */
	static AlertDialog dialog(String message)
	{
		StandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Builds the row with no view to recycle and returns its top text and number; callers join
	 * them, for example "Falcon CAR1".
	 */
	static String[] row(ListView list, int position)
	{
		View v = list.getAdapter().getView(position, null, list);
		return new String[] { ((TextView) v.findViewById(R.id.listTopText)).getText().toString(),
				((TextView) v.findViewById(R.id.listTopTextNumber)).getText().toString() };
	}

	/**
	 * Leaves the database open for the returned cursor; columns are read by index: 0 year, 1
	 * model, 4 make, 5 plate, and 10 and 11 the driver's names.
	 */
	static Cursor localVehicles()
	{
		Application_Database db = new Application_Database(RuntimeEnvironment.getApplication());
		db.open();
		return db.getAllTitlesVehicleInfo();
	}

	@Before
	public void setUp()
	{
		email = signIn();
	}

	@Test
	public void listsOnlineCachesAndListsOfflineFromTheCache()
	{
		StandIns.vehicle(email, "CAR1", "Ford", "Falcon");
		ListView online = Robolectric.buildActivity(Activity_Vehicle.class).setup().get()
				.findViewById(R.id.listView_vehicle);
		// The list loads asynchronously, so the adapter is only read once it has been set.
		StandIns.until(() -> online.getAdapter() != null);
		assertEquals("Falcon CAR1", String.join(" ", row(online, 0)));
		Cursor c = localVehicles();
		c.moveToFirst();
		// The year 2012 is not passed to StandIns.vehicle; it comes back from the server and must
		// have been cached with the other fields.
		assertEquals("CAR1 Falcon Ford 2012", c.getString(5) + " " + c.getString(1) + " " + c.getString(4) + " " + c.getString(0));

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Offline, the list is filled from the cache straight away, so no wait is needed.
		ListView offline = Robolectric.buildActivity(Activity_Vehicle.class).setup().get()
				.findViewById(R.id.listView_vehicle);
		assertEquals(1, offline.getAdapter().getCount());
		assertEquals("Falcon CAR1", String.join(" ", row(offline, 0)));
		offline.getAdapter().getView(0, null, offline).findViewById(R.id.btn_del).performClick();
		dialog("Are you sure you want to delete the vehicle??").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting while offline shows this toast and leaves the cached row in place.
		assertEquals("No Internet Connectivity", ShadowToast.getTextOfLatestToast());
		assertEquals(1, localVehicles().getCount());
	}

	@Test
	public void cachedRowsKeepTheirDriversAndListWhenTheConnectionReturns()
	{
		Application_Database db = new Application_Database(RuntimeEnvironment.getApplication()).open();
		// Rows are inserted directly so the cache holds one vehicle with driver names and an
		// expiry, and one with both blank.
		db.insertVehicleInfo("2012", "Falcon", "", "2030-01-31T12:00:00.000Z", "Ford", "CAR1", "", "", "", "", "Kim", "Park");
		db.insertVehicleInfo("2015", "Astra", "", "", "Holden", "NEW1", "", "", "", "", "", "");
		db.insertVehicleBluetoothInfo(email, "CAR1", "", "Kim", "Park");
		Cursor c = db.getAllTitlesVehicleInfo();
		c.moveToFirst();
		assertEquals("Kim Park", c.getString(10) + " " + c.getString(11));
		c = db.getDriverDetails("CAR1");
		c.moveToFirst();
		// getDriverDetails returns the names from the Bluetooth table, in columns 4 and 5.
		assertEquals("Kim Park", c.getString(4) + " " + c.getString(5));
		db.close();

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after the offline part.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView list = Robolectric.buildActivity(Activity_Vehicle.class).setup().get().findViewById(R.id.listView_vehicle);
		View first = list.getAdapter().getView(0, null, list);
		// Reuses the first row's view for the second row; the second row's blank expiry must
		// replace the text left from CAR1.
		TextView expiry = list.getAdapter().getView(1, first, list).findViewById(R.id.listBottomText);
		assertEquals("", expiry.getText().toString());
		shadowOf(cm).setActiveNetworkInfo(online);
		assertEquals("Falcon CAR1", String.join(" ", row(list, 0)));
	}

	@Test
	public void deletesAVehicleAndTheLastOneDeletesTheAccount()
	{
		StandIns.vehicle(email, "CAR1", "Ford", "Falcon");
		StandIns.vehicle(email, "CAR2", "Ford", "Focus");
		Activity_Vehicle a = Robolectric.buildActivity(Activity_Vehicle.class).setup().get();
		ListView list = a.findViewById(R.id.listView_vehicle);
		StandIns.until(() -> list.getAdapter() != null);
		// The adapter is replaced after a delete, so a different adapter object shows the list has
		// reloaded.
		Object first = list.getAdapter();
		// Only the first row shows the renew control.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.listBottom_RenewNow).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.listBottom_RenewNow).getVisibility());
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_del).performClick();
		dialog("Are you sure you want to delete the vehicle??").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIns.until(() -> list.getAdapter() != first);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Focus CAR2", String.join(" ", row(list, 0)));
		assertNull(StandIns.server().vehicle(email, "CAR1"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_del).performClick();
		dialog("Are you sure you want to delete the vehicle??").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting the last vehicle deletes the account: it must be inactive on the server, the
		// local table empty, and the login screen next.
		dialog("Your account has been deleted.Please create a new account to proceed further")
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StandIns.server().accountActive(email));
		assertEquals(0, localVehicles().getCount());
		assertEquals(Activity_Login.class.getName(), next(a));
	}

	/**
	 * Fills the form and presses add; the caller handles whatever dialog, toast or screen follows.
	 */
	static Activity_VehicleDetails details(String plate)
	{
		Activity_VehicleDetails a = Robolectric.buildActivity(Activity_VehicleDetails.class).setup().get();
		((EditText) a.findViewById(R.id.ed_vehicle_year)).setText("2015");
		((EditText) a.findViewById(R.id.ed_vehicle_make)).setText("Holden");
		((EditText) a.findViewById(R.id.ed_vehicle_model)).setText("Astra");
		((EditText) a.findViewById(R.id.ed_number_plate)).setText(plate);
		a.findViewById(R.id.img_add_vehicle).performClick();
		return a;
	}

	@Test
	public void addsAVehicleOnTheFreeTrial()
	{
		// A first vehicle on a new account gets the free-trial dialog, and confirming it stores
		// the vehicle on the server and in the cache, then returns to the list.
		Activity_VehicleDetails a = details("NEW1");
		dialog("Each new account receives a free 30 day trial,so your credit card will not be charged.")
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Astra", StandIns.server().vehicle(email, "NEW1").get("model").getAsString());
		Cursor c = localVehicles();
		c.moveToFirst();
		assertEquals("NEW1 Astra Holden 2015", c.getString(5) + " " + c.getString(1) + " " + c.getString(4) + " " + c.getString(0));
		assertEquals(Activity_Vehicle.class.getName(), next(a));
	}

	@Test
	public void aVehicleTheServerDidNotSetGetsNoSuccessDialog()
	{
		Activity_VehicleDetails a = Robolectric.buildActivity(Activity_VehicleDetails.class).setup().get();
		// Calls onVehicleSet directly with a response to a request with an empty plate, so no
		// network call from the screen is involved.
		a.onVehicleSet(new Gson().fromJson(StandIns.script(86, "{\"email\":\"" + email + "\",\"password\":\""
				+ StandIns.PASSWORD + "\",\"numberplate\":\"\"}"), Responds_SetVehicle.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Unable to add vehicle.Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void addingWithoutAFreeSlotAsksForACardAndThePlateIsChecked()
	{
		StandIns.vehicle(email, "CAR1", "Ford", "Falcon");
		// With one vehicle already on the account, adding another leads to the card screen; the
		// space in "NEW 1" is rejected first and no screen is started.
		Activity_VehicleDetails a = details("NEW 1");
		assertEquals("You cannot enter special character and space in number plate", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
		((EditText) a.findViewById(R.id.ed_number_plate)).setText("NEW1");
		a.findViewById(R.id.img_add_vehicle).performClick();
		StandIns.until(() -> a.isFinishing());
		assertEquals(Activity_Credit.class.getName(), next(a));
		// The vehicle is not created until a card is given.
		assertNull(StandIns.server().vehicle(email, "NEW1"));
	}

	/** The edit screen of vehicle CAR1, opened as the list's row does. */
	static ActivityController<Activity_Edit_Vehicle> edit(String email)
	{
		// Creates CAR1 on the server first, so the edit and renew calls have a vehicle to change.
		StandIns.vehicle(email, "CAR1", "Ford", "Falcon");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_Edit_Vehicle.class)
				.putExtra("str_year", "2012").putExtra("str_make", "Ford").putExtra("str_model", "Falcon")
				.putExtra("str_number", "CAR1").putExtra("str_expires", "2030-01-31T12:00:00.000Z");
		return Robolectric.buildActivity(Activity_Edit_Vehicle.class, i).setup();
	}

	@Test
	public void editsAVehicle()
	{
		Activity_Edit_Vehicle a = edit(email).get();
		// The ISO expiry extra is shown as day, short month and year.
		assertEquals("31 Jan,2030", ((EditText) a.findViewById(R.id.ed_expires)).getText().toString());
		((EditText) a.findViewById(R.id.ed_vehicle_model)).setText("Fairmont");
		a.findViewById(R.id.img_edit_vehicle).performClick();
		StandIns.until(() -> a.isFinishing());
		assertEquals("Vehicle edited successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Fairmont", StandIns.server().vehicle(email, "CAR1").get("model").getAsString());
		Cursor c = localVehicles();
		c.moveToFirst();
		// The edit is written to both the server and the cache.
		assertEquals("CAR1 Fairmont", c.getString(5) + " " + c.getString(1));
		assertEquals(Activity_Vehicle.class.getName(), next(a));
	}

	@Test
	public void renewingUnpaidAsksForACardOrReportsTheFailedCharge()
	{
		Activity_Edit_Vehicle a = edit(email).get();
		String before = StandIns.server().vehicle(email, "CAR1").get("expiry_date").getAsString();
		a.findViewById(R.id.img_renew).performClick();
		dialog("Are you sure you wish to renew this vehicle subscription?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIns.until(() -> a.isFinishing());
		// With no card details stored, renewing asks for a card and opens Activity_Credit.
		assertEquals("Please enter credit card details", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity_Credit.class.getName(), next(a));

		Context c = RuntimeEnvironment.getApplication();
		// With card details stored, renewing reaches the server, whose failure leaves the screen
		// open and the expiry unchanged.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString(c.getString(R.string.prefs_cc_number), "4111111111111111")
				.putString(c.getString(R.string.prefs_cc_date), "12/30").putString(c.getString(R.string.prefs_cc_name), "Dana").commit();
		Activity_Edit_Vehicle b = edit(email).get();
		b.findViewById(R.id.img_renew).performClick();
		dialog("Are you sure you wish to renew this vehicle subscription?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIns.until(() -> "Server error. Unable to renew vehicle".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(b.isFinishing());
		assertEquals(before, StandIns.server().vehicle(email, "CAR1").get("expiry_date").getAsString());
	}
}

/*
 * Tests the Bluetooth device lists under Robolectric: choosing a paired device for a vehicle and
 * carrying it back to the vehicle edit screen, registering a device in preferences, and keeping
 * Bluetooth on while the user pairs. setUp gives the shadow adapter two bonded devices, PHONE then
 * KIT, added in that order so the lists show PHONE first. labels waits for a list adapter and
 * joins each row's text with semicolons. choose clicks a row, and checked reads that row's
 * Bluetooth_Device flag.
 */
package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import au.com.brarobex.strikecradle.model.Bluetooth_Device;
import au.com.brarobex.strikecradle.utils.Application_Database;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Linking a paired Bluetooth device to a vehicle, and registering one. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothListTest
{
	static final String KIT = "00:11:22:33:44:01", PHONE = "00:11:22:33:44:02";

	@Before
	public void setUp()
	{
		BluetoothAdapter lAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> lBonded = new LinkedHashSet<BluetoothDevice>();
		for (String lAddress : new String[] { PHONE, KIT })
		{
			BluetoothDevice d = lAdapter.getRemoteDevice(lAddress);
			// PHONE gets an empty name, so its row shows its address instead, which is why the
			// labels read the PHONE address and then Car kit.
			shadowOf(d).setName(KIT.equals(lAddress) ? "Car kit" : "");
			lBonded.add(d);
		}
		shadowOf(lAdapter).setBondedDevices(lBonded);
	}

	/** The listed devices' labels, once the screen has waited for Bluetooth to come on. */
	private static String labels(ListActivity a)
	{
		StandIns.until(() -> a.getListAdapter() != null);
		ListView l = a.getListView();
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++)
		{
			s += ((TextView) l.getAdapter().getView(i, null, l)).getText() + ";";
		}
		return s;
	}

	private static void choose(ListActivity a, int position)
	{
		ListView l = a.getListView();
		l.performItemClick(l.getAdapter().getView(position, null, l), position, 0);
	}

	private static boolean checked(ListActivity a, int position)
	{
		return ((Bluetooth_Device) a.getListAdapter().getItem(position)).isChecked();
	}

	@Test
	public void linksTheChosenDeviceToTheVehicleAndTheEditScreenSendsIt()
	{
		String email = VehiclesTest.signIn();
		StandIns.vehicle(email, "CAR1", "Ford", "Falcon");
		// The scripted reply ties CAR1 to PHONE, which is why row 0 starts checked in the list.
		StandIns.script(86, "{\"email\":\"" + email + "\",\"password\":\"" + StandIns.PASSWORD
				+ "\",\"numberplate\":\"CAR1\",\"bluetooth_id\":\"" + PHONE + "\"}");
		Activity_Vehicle vehicles = Robolectric.buildActivity(Activity_Vehicle.class).setup().get();
		ListView rows = vehicles.findViewById(R.id.listView_vehicle);
		StandIns.until(() -> rows.getAdapter() != null);
		// The first vehicle row's button opens the edit screen, whose started intent builds it.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.listBtn).performClick();
		ActivityController<Activity_Edit_Vehicle> edit = Robolectric.buildActivity(Activity_Edit_Vehicle.class,
				shadowOf(vehicles).getNextStartedActivity()).setup();
		edit.get().findViewById(R.id.img_configure_bl).performClick();
		Intent lOpen = shadowOf(edit.get()).getNextStartedActivity();
		ListActivity list = Robolectric.buildActivity(Activity_Settings_BluetoothList.class, lOpen).setup().get();
		assertEquals(PHONE + ";Car kit;", labels(list));
		assertTrue(checked(list, 0));
		// Choosing another row moves the check, so only one device is marked at a time.
		choose(list, 1);
		assertTrue(checked(list, 1));
		assertFalse(checked(list, 0));
		Application_Database db = new Application_Database(RuntimeEnvironment.getApplication());
		db.open();
		// The choice is written into the vehicle's database row, in column 3, before the list
		// closes.
		Cursor c = db.checkNumberPlate("CAR1");
		c.moveToFirst();
		assertEquals(KIT, c.getString(3));

		// Back starts the edit screen again rather than simply finishing.
		list.onBackPressed();
		Intent lBack = shadowOf(list).getNextStartedActivity();
		assertEquals(Activity_Edit_Vehicle.class.getName(), lBack.getComponent().getClassName());
		// The manifest gives Activity_Edit_Vehicle launchMode singleTask: Android brings the running
		// edit screen forward, clears the list above it and hands it this intent through
		// onNewIntent. Robolectric models no launch modes, so the test hands it over the same way.
		edit.newIntent(lBack);
		// After the new intent the edit screen sends on its own and finishes. The success toast
		// and the server's record, now carrying KIT, show what was sent.
		StandIns.until(() -> edit.get().isFinishing());
		assertEquals("Vehicle edited successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(KIT, StandIns.server().vehicle(email, "CAR1").get("bluetooth_id").getAsString());
	}

	@Test
	public void registersTheChosenDeviceAndShowsItCheckedWhenReopened()
	{
		ListActivity a = Robolectric.buildActivity(Activity_RegisterBluetooth.class).setup().get();
		assertEquals(PHONE + ";Car kit;", labels(a));
		choose(a, 1);
		assertTrue(checked(a, 1));
		assertFalse(checked(a, 0));
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
		assertEquals(KIT, p.getString(a.getString(R.string.prefs_register_bluetooth_device), ""));
		// The registered address is stored under both preference keys.
		assertEquals(KIT, p.getString(a.getString(R.string.prefs_bluetooth_id), ""));

		ListActivity again = Robolectric.buildActivity(Activity_RegisterBluetooth.class).setup().get();
		labels(again);
		// A new screen reads the stored address back and checks the matching row.
		assertTrue(checked(again, 1));
	}

	@Test
	public void bluetoothStaysOnWhileTheUserPairsAndTheListIsReadAgainOnReturn()
	{
		BluetoothAdapter lAdapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth starts off, so the screen has to turn it on before it can list devices.
		lAdapter.disable();
		ActivityController<Activity_RegisterBluetooth> c = Robolectric.buildActivity(Activity_RegisterBluetooth.class).setup();
		assertEquals(PHONE + ";Car kit;", labels(c.get()));
		c.get().findViewById(R.id.bluetoothButton).performClick();
		// Tapping the button and leaving the screen, as when the user goes to pair, keeps the
		// adapter on.
		c.pause().stop();
		assertTrue(lAdapter.isEnabled());

		Set<BluetoothDevice> lBonded = new LinkedHashSet<BluetoothDevice>(lAdapter.getBondedDevices());
		lBonded.add(lAdapter.getRemoteDevice("00:11:22:33:44:03"));
		shadowOf(lAdapter).setBondedDevices(lBonded);
		c.restart().resume();
		// A third bond added while away shows up once the screen restarts, so the list is read
		// again on return.
		StandIns.until(() -> c.get().getListAdapter().getCount() == 3);
		c.get().finish();
		c.pause().stop();
		// Once the screen is finished, stopping it turns the adapter off again, back to the state
		// it had at the start.
		assertFalse(lAdapter.isEnabled());
	}
}

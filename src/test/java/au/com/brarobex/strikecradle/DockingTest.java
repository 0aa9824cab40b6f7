package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.BluetoothStateReciever;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import standin.StandInServer.Report;

/** Docking: the NFC tag and the car's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class DockingTest
{
	/**
	 * The account registered in setUp and written by signIn; server lookups of vehicles and
	 * reports are keyed by it.
	 */
	private static final String EMAIL = "dock@example.com";
	/**
	 * The Bluetooth address linked to plate BT1 in linkedCarDocksTracksAndUndocks; the unlinked
	 * case connects a different address.
	 */
	private static final String CAR = "00:11:22:33:44:55";

	private Application mApp;
	private SharedPreferences mPrefs;
	/**
	 * Read by the INfcTag proxy on each call, so a test can set it false after docking to make the
	 * tag vanish without rebuilding the Tag.
	 */
	private boolean mTagPresent = true;

	@Before
	public void setUp()
	{
		StandIns.account(EMAIL, StandIns.PASSWORD);
		mApp = RuntimeEnvironment.getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
		// A connected Wi-Fi network puts the code under test on its online path;
		// unlinkedDeviceDoesNothingAndOfflineUndockQueuesTheStop replaces it with null.
		shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Preferences are stored under names held in string resources, so every key is resolved
	 * through the context rather than written as a literal.
	 */
	private String key(int id)
	{
		return mApp.getString(id);
	}

	private void signIn(String plate)
	{
		// commit rather than apply, so the values are written before the activity or service built
		// next reads them.
		mPrefs.edit().putString(key(R.string.prefs_email), EMAIL).putString(key(R.string.prefs_password), StandIns.PASSWORD)
				.putString(key(R.string.prefs_vehicle_number), plate).putString(key(R.string.prefs_driver_selected_fname), "Sam")
				.putString(key(R.string.prefs_driver_selected_lname), "Lee").commit();
	}

	/** An NDEF tag whose NFC service answers connect() as the platform does: an error once the tag has gone. */
	private Intent tagIntent()
	{
		// The extras Ndef reads for its tag: a 137-byte maximum, read-write state and Type 2;
		// without this bundle the tag could not be used as NDEF.
		Bundle lNdef = new Bundle();
		lNdef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
		lNdef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		lNdef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		// Only connect, isPresent and isTagUpToDate depend on state; any other call gets 0, false
		// or null by return type so it cannot throw.
		INfcTag lService = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class },
				(proxy, method, args) -> {
					switch (method.getName())
					{
						// A nonzero result here is what makes the platform's connect throw
						// IOException once mTagPresent is false.
						case "connect": return mTagPresent ? 0 : -5; // ErrorCodes.ERROR_CONNECT
						case "isPresent": return mTagPresent;
						case "isTagUpToDate": return true;
						default: return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
					}
				});
		// The technology and extras arrays are parallel, so index 0 pairs NDEF with lNdef, and
		// lService becomes the tag's NFC service.
		Tag lTag = new Tag(new byte[] { 4, 3, 2, 1 }, new int[] { TagTechnology.NDEF }, new Bundle[] { lNdef }, 1, 0L, lService);
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, lTag);
	}

	@Test
	public void tagWhileSignedOutOpensTheLogin()
	{
		// No sign-in preferences exist here, so the tag must send the user to Activity_Login with
		// VIA true and start no dock service.
		Activity_Main lMain = Robolectric.buildActivity(Activity_Main.class, tagIntent()).setup().get();
		Intent lNext = shadowOf(lMain).getNextStartedActivity();
		assertEquals(Activity_Login.class.getName(), lNext.getComponent().getClassName());
		assertTrue(lNext.getBooleanExtra("VIA", false));
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	/** Robolectric's tag technologies always connect; this one asks the tag's NFC service as the platform does. */
	@Implements(className = "android.nfc.tech.BasicTagTechnology")
	public static class PlatformTag
	{
		/**
		 * Robolectric injects the shadowed instance; each method passes it to the reflector so the
		 * real platform body runs and asks the tag's service.
		 */
		@RealObject
		private Object mReal;

		@Implementation
		protected boolean isConnected()
		{
			return reflector(Real.class, mReal).isConnected();
		}

		@Implementation
		protected void connect() throws IOException
		{
			reflector(Real.class, mReal).connect();
		}

		@Implementation
		protected void close() throws IOException
		{
			reflector(Real.class, mReal).close();
		}

		@ForType(className = "android.nfc.tech.BasicTagTechnology")
		interface Real
		{
			@Direct
			boolean isConnected();

			@Direct
			void connect() throws IOException;

			@Direct
			void close() throws IOException;
		}
	}

	@Test
	public void tagDocksAndItsLeavingUndocks() throws Exception
	{
		signIn("");
		ContentResolver lResolver = mApp.getContentResolver();
		// Starting state that undock must restore: manual brightness 50 and the ringer on vibrate.
		Settings.System.putInt(lResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(lResolver, Settings.System.SCREEN_BRIGHTNESS, 50);
		AudioManager lAudio = mApp.getSystemService(AudioManager.class);
		lAudio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		ComponentName lNavigator = new ComponentName("com.example.navigator", "com.example.navigator.Main");
		// The navigator gets a launcher activity so the service's start of the prefs_activity_1
		// package resolves to lNavigator.
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(lNavigator);
		IntentFilter lLauncher = new IntentFilter(Intent.ACTION_MAIN);
		lLauncher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(lNavigator, lLauncher);
		// Dock preferences: silent ringer, Bluetooth on, manual brightness 200 and the navigator
		// as launch app.
		mPrefs.edit().putBoolean(key(R.string.prefs_silent_mode), true).putBoolean(key(R.string.prefs_bluetooth), true)
				.putBoolean(key(R.string.prefs_brightness_auto), false).putInt(key(R.string.prefs_brightness_level), 200)
				.putString(key(R.string.prefs_activity_1), "com.example.navigator")
				.putBoolean(key(R.string.prefs_brightness_detach), true).commit();

		// Robolectric only records the startService from Activity_Main, so the service is built
		// from that intent and started by hand.
		Robolectric.buildActivity(Activity_Main.class, tagIntent()).setup();
		Intent lStart = shadowOf(mApp).getNextStartedService();
		assertEquals(Service_NFC.class.getName(), lStart.getComponent().getClassName());
		ServiceController<Service_NFC> lNfc = Robolectric.buildService(Service_NFC.class, lStart).create().startCommand(0, 1);
		assertEquals(AudioManager.RINGER_MODE_SILENT, lAudio.getRingerMode());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(200, Settings.System.getInt(lResolver, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(lNavigator, shadowOf(mApp).getNextStartedActivity().getComponent());

		// Five seconds with the tag still present: the service must keep running and keep the
		// ringer silent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(shadowOf(lNfc.get()).isStoppedBySelf());
		assertEquals(AudioManager.RINGER_MODE_SILENT, lAudio.getRingerMode());

		// With connect now failing, another five seconds must see the service stop itself and
		// restore vibrate, Bluetooth off and brightness 50.
		mTagPresent = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shadowOf(lNfc.get()).isStoppedBySelf());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, lAudio.getRingerMode());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(50, Settings.System.getInt(lResolver, Settings.System.SCREEN_BRIGHTNESS));
		lNfc.destroy();
	}

	@Test
	public void linkedCarDocksTracksAndUndocks()
	{
		// The server answer is scripted for this account and plate BT1 before the car connects.
		StandIns.script(86, "{\"email\":\"" + EMAIL + "\",\"password\":\"" + StandIns.PASSWORD + "\",\"numberplate\":\"BT1\"}");
		signIn("BT1");
		// Tracking on dock every 60000 ms; the alarm check below expects that value verbatim as
		// the repeat interval.
		mPrefs.edit().putBoolean(key(R.string.prefs_tracking_dock), true).putString(key(R.string.prefs_location_update_time), "60000").commit();
		Application_Database lDatabase = new Application_Database(mApp).open();
		// A vehicle row for BT1 with model Corolla and a Bluetooth row linking EMAIL, BT1 and CAR,
		// which is what lets the connecting device be recognised.
		lDatabase.insertVehicleInfo("2010", "Corolla", "true", "", "Toyota", "BT1", "", "", "", "", "", "");
		lDatabase.insertVehicleBluetoothInfo(EMAIL, "BT1", CAR, "", "");
		lDatabase.close();
		TrackingTest.readyForFixes(mApp);
		BluetoothDevice lCar = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CAR);

		// ACL_CONNECTED for the linked address must start Service_Bluetooth; as in the tag case,
		// the service is built and started by hand.
		new BluetoothStateReciever().onReceive(mApp, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, lCar));
		Intent lStart = shadowOf(mApp).getNextStartedService();
		assertEquals(Service_Bluetooth.class.getName(), lStart.getComponent().getClassName());
		ServiceController<Service_Bluetooth> lService = Robolectric.buildService(Service_Bluetooth.class, lStart).create().startCommand(0, 1);
		// The vehicle update reaches the server asynchronously, so the test polls until the
		// driver's first name from signIn is recorded.
		StandIns.until(() -> "Sam".equals(StandIns.server().vehicle(EMAIL, "BT1").get("last_known_driver_first_name").getAsString()));
		assertEquals("Corolla", StandIns.server().vehicle(EMAIL, "BT1").get("model").getAsString());
		// Tracking runs on a repeating elapsed-realtime wakeup alarm at the configured 60000 ms.
		ShadowAlarmManager.ScheduledAlarm lAlarm = shadowOf(mApp.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertEquals(60000, lAlarm.interval);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, lAlarm.type);

		// the first report while docked carries the start code
		ActivityManager.RunningServiceInfo lRunning = new ActivityManager.RunningServiceInfo();
		// setServices makes ActivityManager list Service_Bluetooth as running while the fixes
		// below are delivered.
		lRunning.service = new ComponentName(mApp, Service_Bluetooth.class);
		shadowOf(mApp.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(lRunning));
		TrackingTest.fix(mApp, -33.8688, 151.2093);
		StandIns.until(() -> StandIns.server().reports(EMAIL, "BT1").size() == 1);
		Report lFirst = StandIns.server().reports(EMAIL, "BT1").get(0);
		assertEquals("0xF401", lFirst.code);
		assertEquals(-33.8688, lFirst.latitude, 1e-4);
		assertEquals(151.2093, lFirst.longitude, 1e-4);
		// A second fix 0.01 degrees further south must produce a second report whose code is
		// 0xF020, not the first report's code.
		TrackingTest.fix(mApp, -33.8788, 151.2093);
		StandIns.until(() -> StandIns.server().reports(EMAIL, "BT1").size() == 2);
		assertEquals("0xF020", StandIns.server().reports(EMAIL, "BT1").get(1).code);

		// The disconnect arrives as a second start command on the same instance; it must send a
		// third report, 0xF403, cancel the alarm and stop the service.
		new BluetoothStateReciever().onReceive(mApp, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, lCar));
		lService.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 2);
		StandIns.until(() -> StandIns.server().reports(EMAIL, "BT1").size() == 3);
		assertEquals("0xF403", StandIns.server().reports(EMAIL, "BT1").get(2).code);
		assertNull(shadowOf(mApp.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
		assertTrue(shadowOf(lService.get()).isStoppedBySelf());
	}

	@Test
	public void unlinkedDeviceDoesNothingAndOfflineUndockQueuesTheStop()
	{
		signIn("BT2");
		// No vehicle is linked to this address, so the receiver must start no service.
		BluetoothDevice lOther = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
		new BluetoothStateReciever().onReceive(mApp, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, lOther));
		assertNull(shadowOf(mApp).getNextStartedService());

		// Going offline means the undock stop cannot be sent and has to be queued instead.
		shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		String lStop = "http://127.0.0.1:1/gprmc/Data?acct=x&dev=BT2&code=0xF403&gprmc=$GPRMC"; // as LocationReceiver stores it
		mPrefs.edit().putString("stopUrl", lStop).commit();
		// A disconnect start must stop the service and move the stored stop URL into the location
		// queue unchanged, in column 1 of the first row.
		ServiceController<Service_Bluetooth> lService = Robolectric.buildService(Service_Bluetooth.class,
				new Intent(mApp, Service_Bluetooth.class).putExtra(Service_Bluetooth.BLUETOOTH_DISCONNECTED, true)).create().startCommand(0, 1);
		assertTrue(shadowOf(lService.get()).isStoppedBySelf());
		Application_Database lDatabase = new Application_Database(mApp).open();
		Cursor lQueued = lDatabase.getAllTitlesLocationInfo();
		assertTrue(lQueued.moveToNext());
		assertEquals(lStop, lQueued.getString(1));
		lQueued.close();
		lDatabase.close();
	}

	/** Brightness 50 in manual mode, ringer on vibrate, and a launch app that is no longer installed. */
	private void docked()
	{
		Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 50);
		mApp.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// The launch app package has no activity registered with the package manager.
		mPrefs.edit().putBoolean(key(R.string.prefs_silent_mode), true).putString(key(R.string.prefs_activity_1), "com.example.gone").commit();
	}

	@Test
	public void nfcServiceUndockFromTheCarStopsTrackingAndTheNotificationAndHoldsOneWakeLock()
	{
		signIn("");
		docked();
		mPrefs.edit().putBoolean(key(R.string.prefs_tracking_dock), true).commit();
		// Service_NFC started for a Bluetooth connect rather than a tag; with tracking on it
		// schedules an alarm and takes a wake lock.
		ServiceController<Service_NFC> lNfc = Robolectric.buildService(Service_NFC.class,
				new Intent(mApp, Service_NFC.class).putExtra(Service_NFC.BLUETOOTH_CONNECTED, true)).create().startCommand(0, 1);
		PowerManager.WakeLock lFirst = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(shadowOf(mApp.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
		// A second start from settings must release the first wake lock, so repeated starts hold
		// only one.
		lNfc.withIntent(new Intent(mApp, Service_NFC.class).putExtra(Service_NFC.FROM_SETTINGS, true)).startCommand(0, 2);
		assertFalse(lFirst.isHeld());

		// The disconnect must stop the service and cancel tracking, and after destroy no
		// notification may remain.
		lNfc.withIntent(new Intent(mApp, Service_NFC.class).putExtra(Service_NFC.BLUETOOTH_DISCONNECTED, true)).startCommand(0, 3);
		assertTrue(shadowOf(lNfc.get()).isStoppedBySelf());
		assertNull(shadowOf(mApp.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
		lNfc.destroy();
		assertEquals(0, shadowOf(mApp.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void bluetoothServiceTagUndockRestoresTheRingerAndQueuesAnUnsentStop()
	{
		signIn("");
		docked();
		String lStop = "http://127.0.0.1:1/gprmc/Data?acct=x&dev=NFC&code=0xF403&gprmc=$GPRMC";
		mPrefs.edit().putString("stopUrl", lStop).commit();
		// Service_Bluetooth started with the tag as a Tag extra; it must silence the ringer at
		// once.
		ServiceController<Service_Bluetooth> lService = Robolectric.buildService(Service_Bluetooth.class, new Intent(mApp, Service_Bluetooth.class)
				.putExtra(Service_Bluetooth.NFC_TAG, tagIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag.class))).create().startCommand(0, 1);
		PowerManager.WakeLock lFirst = ShadowPowerManager.getLatestWakeLock();
		assertEquals(AudioManager.RINGER_MODE_SILENT, mApp.getSystemService(AudioManager.class).getRingerMode());
		// As in the NFC service, a settings restart must release the first wake lock.
		lService.withIntent(new Intent(mApp, Service_Bluetooth.class).putExtra(Service_Bluetooth.FROM_SETTINGS, true)).startCommand(0, 2);
		assertFalse(lFirst.isHeld());

		// Removing the tag must stop the service and restore vibrate; the test then polls until
		// the queue holds the stored stop URL unchanged.
		mTagPresent = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shadowOf(lService.get()).isStoppedBySelf());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, mApp.getSystemService(AudioManager.class).getRingerMode());
		Application_Database lDatabase = new Application_Database(mApp).open();
		StandIns.until(() -> lDatabase.getAllTitlesLocationInfo().getCount() > 0);
		Cursor lQueued = lDatabase.getAllTitlesLocationInfo();
		assertTrue(lQueued.moveToNext());
		assertEquals(lStop, lQueued.getString(1));
		lQueued.close();
		lDatabase.close();
		lService.destroy();
	}
}

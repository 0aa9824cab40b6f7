/*
 * Robolectric tests that start and stop Service_Allways_On through intent extras, feed it GPS
 * fixes, and check three things: the reports the StandIns server records, the rows queued in
 * Application_Database while offline or when sending fails, and the restarts issued by
 * BootStartUpReciever and AirPlaneModeReciever. Each fix travels the platform's path: the
 * scheduled alarm's intent reaches LocationPoller, which starts LocationPollerService, whose
 * broadcast is handed to LocationReceiver. setUp leaves each test online with GPS enabled, and
 * with an email and a 30000 ms update time in the default preferences. The static helpers take the
 * Application instead of reading this test's fields.
 */
package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import au.com.brarobex.strikecradle.gpstracker.LocationPoller;
import au.com.brarobex.strikecradle.gpstracker.LocationPollerService;
import au.com.brarobex.strikecradle.gpstracker.LocationReceiver;
import au.com.brarobex.strikecradle.utils.AirPlaneModeReciever;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.BootStartUpReciever;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer.Report;

/** Always-on tracking, the location reports, and its restarts after boot and airplane mode. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest
{
	/**
	 * Account email written to the preferences in setUp and used as the key when reading reports
	 * back from the server.
	 */
	private static final String EMAIL = "track@example.com";

	private Application mApp;
	private SharedPreferences mPrefs;
	/**
	 * Shadow of the alarm manager; its next scheduled alarm is the poll alarm the service set, and
	 * it is null once tracking stops.
	 */
	private ShadowAlarmManager mAlarms;

	@Before
	public void setUp()
	{
		StandIns.server();
		mApp = RuntimeEnvironment.getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
		mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));
		online(true);
		readyForFixes(mApp);
		// The update time is stored as a string; alwaysOnReportsMovesAndStops checks that the poll
		// alarm's interval is this same 30000.
		mPrefs.edit().putString(mApp.getString(R.string.prefs_email), EMAIL).putString(mApp.getString(R.string.prefs_location_update_time), "30000").commit();
	}

	/**
	 * A null active network means no connection, which is the state in which reports wait in the
	 * database instead of being sent.
	 */
	private void online(boolean on)
	{
		shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Creates the service and runs one start command with startId 1; callers keep the controller
	 * so a later stop intent reaches the same instance with startId 2.
	 */
	private ServiceController<Service_Allways_On> alwaysOn(String extra)
	{
		return Robolectric.buildService(Service_Allways_On.class, new Intent(mApp, Service_Allways_On.class).putExtra(extra, true))
				.create().startCommand(0, 1);
	}

	private List<Report> reports(String plate)
	{
		return StandIns.server().reports(EMAIL, plate);
	}

	/**
	 * Turns the GPS on. Robolectric makes each manifest receiver once, before a test has set the
	 * stand-in's address that LocationReceiver reads when it is made; the platform makes one for
	 * each broadcast, as fix does, so Robolectric's is taken away.
	 */
	static void readyForFixes(Application app)
	{
		// Iterates over a copy, since unregisterReceiver changes the list being read.
		for (ShadowApplication.Wrapper lWrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers()))
			if (lWrapper.getBroadcastReceiver() instanceof LocationReceiver)
				app.unregisterReceiver(lWrapper.getBroadcastReceiver());
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Fires the poll alarm as the platform would: LocationPoller starts LocationPollerService. */
	static void poll(Application app)
	{
		// Requires a running service: with no alarm scheduled this is null and the next line
		// throws.
		ShadowAlarmManager.ScheduledAlarm lAlarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		// The alarm's saved intent goes to a new LocationPoller; the service it starts is then
		// taken off the started-service queue and run, so that queue entry is used up here.
		new LocationPoller().onReceive(app, shadowOf(lAlarm.operation).getSavedIntent());
		Robolectric.buildService(LocationPollerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Hands LocationPollerService's answer to LocationReceiver. */
	static void answer(Application app)
	{
		// Runs pending main-looper work first so the service's answer has been broadcast before
		// the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> lSent = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast is handed on, so the answer must be the last intent sent.
		new LocationReceiver().onReceive(app, lSent.get(lSent.size() - 1));
	}

	/** A poll answered by a GPS fix. */
	static void fix(Application app, double latitude, double longitude)
	{
		// Polling comes before simulateLocation so the service is already waiting for a fix when
		// it arrives.
		poll(app);
		Location lFix = new Location(LocationManager.GPS_PROVIDER);
		lFix.setLatitude(latitude);
		lFix.setLongitude(longitude);
		// Stamped with the current time; reportsCarryUtcFixTimeWholeDegreesAndAnyPlate sets a
		// fixed time instead and checks it is reported unchanged.
		lFix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(lFix);
		answer(app);
	}

	private void fix(double latitude, double longitude)
	{
		fix(mApp, latitude, longitude);
	}

	/**
	 * Counts the rows in the location table, that is, the reports still waiting; it opens and
	 * closes the database on each call so it can be repeated inside StandIns.until.
	 */
	private int queued()
	{
		Application_Database lDatabase = new Application_Database(mApp).open();
		Cursor lCursor = lDatabase.getAllTitlesLocationInfo();
		int lCount = lCursor.getCount();
		lCursor.close();
		lDatabase.close();
		return lCount;
	}

	@Test
	public void alwaysOnReportsMovesAndStops()
	{
		mPrefs.edit().putString(mApp.getString(R.string.prefs_vehicle_number), "AO1").commit();
		ServiceController<Service_Allways_On> lService = alwaysOn(Service_Allways_On.TRACKING_MANUAL_ON);
		// Starting tracking must post an ongoing notification under this id.
		Notification lNotification = shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(41);
		assertNotNull(lNotification);
		assertTrue((lNotification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		ShadowAlarmManager.ScheduledAlarm lAlarm = mAlarms.peekNextScheduledAlarm();
		assertEquals(30000, lAlarm.interval);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, lAlarm.type);
		// This flag is what BootStartUpReciever reads in bootRestartsOnlyRunningTracking to decide
		// whether to restart tracking.
		assertTrue(mPrefs.getBoolean("alwaysOnRunning", false));

		// The first fix after starting is always reported.
		fix(-33.8688, 151.2093);
		StandIns.until(() -> reports("AO1").size() == 1);
		Report lFirst = reports("AO1").get(0);
		assertEquals("0xF020", lFirst.code);
		assertEquals(-33.8688, lFirst.latitude, 1e-4);
		assertEquals(151.2093, lFirst.longitude, 1e-4);
		// A latitude change of 0.0004 degrees from the reported point.
		fix(-33.8692, 151.2093); // 45 m on: not sent
		// A latitude change of 0.01 degrees from the first reported point, so this one is reported
		// as the second report.
		fix(-33.8788, 151.2093); // 1.1 km on
		StandIns.until(() -> reports("AO1").size() == 2);
		assertEquals(-33.8788, reports("AO1").get(1).latitude, 1e-4);
		poll(mApp); // no fix within the 2 minutes: the last known location is sent
		// Advancing two minutes with no fix simulated lets the poll time out, so the answer
		// carries the last position, -33.8788.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		answer(mApp);
		StandIns.until(() -> reports("AO1").size() == 3);
		assertEquals(-33.8788, reports("AO1").get(2).latitude, 1e-4);

		// The stop goes through the same controller; it must cancel the alarm, clear the flag,
		// stop the service and send a final report with the last position.
		lService.withIntent(new Intent(mApp, Service_Allways_On.class).putExtra(Service_Allways_On.TRACKING_MANUAL_OFF, true)).startCommand(0, 2);
		assertNull(mAlarms.peekNextScheduledAlarm());
		assertFalse(mPrefs.getBoolean("alwaysOnRunning", true));
		assertTrue(shadowOf(lService.get()).isStoppedBySelf());
		StandIns.until(() -> reports("AO1").size() == 4);
		assertEquals(-33.8788, reports("AO1").get(3).latitude, 1e-4);
	}

	@Test
	public void offlineReportsWaitForTheConnection()
	{
		mPrefs.edit().putString(mApp.getString(R.string.prefs_vehicle_number), "AO2").commit();
		// Going offline before the start means every report from here on is queued rather than
		// sent.
		online(false);
		ServiceController<Service_Allways_On> lService = alwaysOn(Service_Allways_On.TRACKING_MANUAL_ON);
		fix(52.25, 13.75);
		assertEquals(1, queued());
		lService.withIntent(new Intent(mApp, Service_Allways_On.class).putExtra(Service_Allways_On.TRACKING_MANUAL_OFF, true)).startCommand(0, 2);
		// Stopping adds one row to the queue, giving two.
		assertEquals(2, queued()); // the stop report
		assertFalse(mPrefs.getBoolean("alwaysOnRunning", true));

		online(true);
		// Restarting online and reporting a new fix sends the two queued reports as well, three in
		// all, and empties the queue.
		alwaysOn(Service_Allways_On.TRACKING_MANUAL_ON);
		fix(52.5, 13.5);
		StandIns.until(() -> reports("AO2").size() == 3);
		assertEquals(0, queued());
		// The first report is the queued fix 52.25, 13.75: 52.25 degrees becomes 52 degrees 15.0
		// minutes, "5215.0", and 13.75 becomes 13 degrees 45.0 minutes padded to three degree
		// digits, "01345.0".
		assertTrue(reports("AO2").get(0).sentence.contains(",A,5215.0,N,01345.0,E,")); // ddmm.m and dddmm.m
		// Index 2 is the new fix, so the stored reports reach the server before it.
		assertEquals(52.5, reports("AO2").get(2).latitude, 1e-4);
	}

	@Test
	public void reportsCarryUtcFixTimeWholeDegreesAndAnyPlate()
	{
		mPrefs.edit().putString(mApp.getString(R.string.prefs_vehicle_number), "AB 12").commit();
		alwaysOn(Service_Allways_On.TRACKING_MANUAL_ON);
		TimeZone lZone = TimeZone.getDefault();
		Locale lLocale = Locale.getDefault();
		try
		{
			// A non-UTC zone and a locale that writes a decimal comma check that the report's time
			// and coordinates do not depend on device defaults.
			TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
			Locale.setDefault(Locale.GERMANY);
			poll(mApp);
			Location lFix = new Location(LocationManager.GPS_PROVIDER);
			lFix.setLatitude(-33.5);
			lFix.setLongitude(151.0);
			lFix.setTime(1772403330000L); // 1 March 2026 22:15:30 UTC
			shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(lFix);
			answer(mApp);
		}
		finally
		{
			// The defaults are restored in finally so later tests see the original zone and locale
			// even if a step throws.
			TimeZone.setDefault(lZone);
			Locale.setDefault(lLocale);
		}
		StandIns.until(() -> reports("AB 12").size() == 1);
		assertEquals(1772403330000L, reports("AB 12").get(0).time);
		// -33.5 gives 33 degrees 30.0 minutes south and 151.0 gives 151 degrees 0.0 minutes east,
		// written with a dot despite the German default.
		assertTrue(reports("AB 12").get(0).sentence.contains(",A,3330.0,S,15100.0,E,"));
	}

	@Test
	public void reportsTheServerDidNotTakeStayStored() throws Exception
	{
		mPrefs.edit().putString(mApp.getString(R.string.prefs_vehicle_number), "AO3").commit();
		ServiceController<Service_Allways_On> lService = alwaysOn(Service_Allways_On.TRACKING_MANUAL_ON);
		// Inside StandIns.unreachable no report reaches the server, so each one stays in the queue
		// and the count only grows.
		StandIns.unreachable(() -> {
			fix(52.25, 13.75);
			StandIns.until(() -> queued() == 1);
			fix(52.5, 13.5); // the stored report is sent again, and fails again
			StandIns.until(() -> queued() == 2);
			lService.withIntent(new Intent(mApp, Service_Allways_On.class).putExtra(Service_Allways_On.TRACKING_MANUAL_OFF, true)).startCommand(0, 2);
			StandIns.until(() -> queued() == 3); // the stop report
			return null;
		});
	}

	@Test
	public void bootRestartsOnlyRunningTracking()
	{
		// With alwaysOnRunning unset, boot starts no service.
		new BootStartUpReciever().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(mApp).getNextStartedService());

		mPrefs.edit().putBoolean("alwaysOnRunning", true).commit();
		new BootStartUpReciever().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent lStart = shadowOf(mApp).getNextStartedService();
		assertEquals(Service_Allways_On.class.getName(), lStart.getComponent().getClassName());
		assertTrue(lStart.getBooleanExtra(Service_Allways_On.TRACKING_MANUAL_ON, false));
		assertEquals("Tracking Restarted", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Writes the global setting first, then delivers the broadcast; it returns the intent the
	 * receiver started, or null, and takes it off the queue.
	 */
	private Intent airplane(boolean on)
	{
		Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
		new AirPlaneModeReciever().onReceive(mApp, new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
		return shadowOf(mApp).getNextStartedService();
	}

	@Test
	public void airplaneModeStopsAndRestartsTracking()
	{
		// Lists Service_Allways_On as running so the receiver treats tracking as on when airplane
		// mode turns on.
		ActivityManager.RunningServiceInfo lRunning = new ActivityManager.RunningServiceInfo();
		lRunning.service = new ComponentName(mApp, Service_Allways_On.class);
		shadowOf(mApp.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(lRunning));
		assertTrue(airplane(true).getBooleanExtra(Service_Allways_On.TRACKING_MANUAL_OFF, false));
		assertTrue(airplane(false).getBooleanExtra(Service_Allways_On.TRACKING_MANUAL_ON, false));
		// A second airplane-off broadcast starts nothing, so one airplane-on is followed by at
		// most one restart.
		assertNull(airplane(false)); // restarted once only

		// with the docking preferences on screen, its switch follows and the service too
		Robolectric.buildActivity(Activity_Settings_Docking.class).setup();
		assertTrue(airplane(true).getBooleanExtra(Service_Allways_On.TRACKING_MANUAL_OFF, false));
		assertFalse(Activity_Settings_Docking.mAllwaysTracker.isChecked());
		assertTrue(airplane(false).getBooleanExtra(Service_Allways_On.TRACKING_MANUAL_ON, false));
		assertTrue(Activity_Settings_Docking.mAllwaysTracker.isChecked());

		// with dock tracking on, it is not restarted
		mPrefs.edit().putBoolean(mApp.getString(R.string.prefs_tracking_dock), true).commit();
		assertTrue(airplane(true).getBooleanExtra(Service_Allways_On.TRACKING_MANUAL_OFF, false));
		assertNull(airplane(false));
	}
}

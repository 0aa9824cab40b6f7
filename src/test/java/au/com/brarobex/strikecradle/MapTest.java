/*
 * Drives Activity_Map through Robolectric against the back-end server that StandIns starts. setUp
 * gives one account four vehicles and signs the device in. Each test posts GPRMC position reports
 * over HTTP, then reads the markers, camera, info bubble and refresh back from the GoogleMap the
 * activity holds. Card charges are switched on before each test and off afterwards, because the
 * server is a static one that StandIns keeps for every test.
 */
package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import au.com.brarobex.strikecradle.model.Responds_Account_Info;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.brarobex.strikecradle.utils.XmlParsingSimpleFramework;

import standin.StandInServer;

/** The Map tab: one marker per vehicle from the tracking service, coloured by speed, its bubble and refresh. */
@RunWith(RobolectricTestRunner.class)
public class MapTest
{
	private static final String EMAIL = "map@example.com";
	/**
	 * Order matters: index i pairs with the i-th expected hue and, in the first test, with a
	 * latitude of 33 degrees 50+i minutes south.
	 */
	private static final String[] PLATES = { "RED1", "YEL1", "GRN1", "BLU1" };

	@Before
	public void setUp()
	{
		StandInServer.setCardChargesPaid(true);
		StandIns.account(EMAIL, StandIns.PASSWORD);
		// Each vehicle goes to script 86 with charge_approved set, while the card-charge flag set
		// above stays on for all four.
		for (String lPlate : PLATES)
			StandIns.script(86, "{\"email\":\"" + EMAIL + "\",\"password\":\"" + StandIns.PASSWORD + "\",\"numberplate\":\""
					+ lPlate + "\",\"make\":\"Toyota\",\"model\":\"Corolla\",\"first_name\":\"Dana\",\"last_name\":\"Driver\""
					+ ",\"cc_number\":\"4111111111111111\",\"cc_expiry\":\"12/30\",\"cc_name\":\"Dana\",\"charge_approved\":true}");
		Context lApp = RuntimeEnvironment.getApplication();
		// Stores the credentials under the app's own preference keys, so the map screen opens as
		// this account.
		PreferenceManager.getDefaultSharedPreferences(lApp).edit().putString(lApp.getString(R.string.prefs_email), EMAIL)
				.putString(lApp.getString(R.string.prefs_password), StandIns.PASSWORD).commit();
	}

	@After
	public void tearDown()
	{
		// Resets the static flag on the shared server so later tests start with charges unpaid.
		StandInServer.setCardChargesPaid(false);
	}

	/** One GPRMC report as LocationReceiver sends it: ddmm.mmmm positions, speed in knots. */
	private static void report(String plate, String time, String latitude, String knots)
	{
		try
		{
			// Only time, latitude and speed vary. The hemisphere is fixed at S, the longitude at
			// 151 degrees 12 minutes E (151.2), the course at 90.0, and the date field is fixed
			// too. Example: time 143000 and latitude 3352.0000 report 14:30:00 at 33 deg 52 min S.
			HttpURLConnection lConnection = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.server().port()
					+ "/gprmc/Data?acct=" + EMAIL + "&dev=" + plate + "&gprmc=$GPRMC," + time + ",A," + latitude
					+ ",S,15112.0000,E," + knots + ",90.0,150124,,,").openConnection();
			try (InputStream lIn = lConnection.getInputStream())
			{
				// Drains the body before the status check; the reply content itself is never
				// examined.
				lIn.readAllBytes();
			}
			assertEquals(200, lConnection.getResponseCode());
		}
		catch (IOException e)
		{
			// Wrapped unchecked so the test methods need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Finds a marker by its title, which holds the plate; fails the test with AssertionError when
	 * no marker has that title.
	 */
	private static Marker marker(GoogleMap map, String plate)
	{
		for (Marker lMarker : map.getMarkers())
			if (lMarker.getTitle().equals(plate))
				return lMarker;
		throw new AssertionError("no marker " + plate);
	}

	/**
	 * Reads a TextView's current text from the bubble dialog; the cast fails if the id names
	 * another view type.
	 */
	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void marksEachVehicleBySpeedShowsItsBubbleAndRefreshes()
	{
		// 0 km/h, 40.0 km/h, 110.0 km/h and 110.2 km/h: the bands end at 0, 40, 110 inclusive
		report("RED1", "103000", "3350.0000", "0");
		// At 1.852 km/h per knot, 21.5983 knots is about 39.999 km/h (shown 40.0), 59.3952 knots
		// about 109.9999 (110.0) and 59.5 knots about 110.19 (110.2), so the four plates sit on
		// either side of each band edge.
		report("YEL1", "103000", "3351.0000", "21.5983");
		// GRN1 alone is reported at 14:30, so the bubble time checked below can only come from its
		// own report.
		report("GRN1", "143000", "3352.0000", "59.3952");
		report("BLU1", "103000", "3353.0000", "59.5");
		// setup() runs the full create/start/resume lifecycle, which starts the requests that
		// place the markers.
		Activity_Map lMap = Robolectric.buildActivity(Activity_Map.class).setup().get();
		GoogleMap lGoogle = lMap.map;
		// Markers arrive from background tasks, so the test polls until all four are on the map
		// before reading them.
		StandIns.until(() -> lGoogle.getMarkers().size() == 4);
		float[] lHues = { BitmapDescriptorFactory.HUE_RED, BitmapDescriptorFactory.HUE_YELLOW,
				BitmapDescriptorFactory.HUE_GREEN, BitmapDescriptorFactory.HUE_BLUE };
		for (int i = 0; i < 4; i++)
		{
			Marker lMarker = marker(lGoogle, PLATES[i]);
			assertEquals(PLATES[i], lHues[i], lMarker.getIcon().getHue(), 0);
			// A ddmm.mmmm latitude in the south becomes negative degrees: for i=1, 3351.0000 gives
			// -(33 + 51/60) = -33.85.
			assertEquals(-(33 + (50 + i) / 60.0), lMarker.getPosition().latitude, 1e-4);
			assertEquals(151.2, lMarker.getPosition().longitude, 1e-4);
		}
		// Only the latest camera update is checked: it is centred on BLU1's latitude, 33 deg 53
		// min S, at zoom 9.
		CameraUpdate lCamera = lGoogle.getCameraUpdates().get(lGoogle.getCameraUpdates().size() - 1);
		assertEquals(-(33 + 53 / 60.0), lCamera.getTarget().latitude, 1e-4);
		assertEquals(9, lCamera.getZoom(), 0);

		// Opening GRN1's info window shows the bubble as a dialog, taken as the latest one
		// Robolectric recorded.
		marker(lGoogle, "GRN1").showInfoWindow();
		Dialog lBubble = ShadowDialog.getLatestDialog();
		assertTrue(lBubble.isShowing());
		assertEquals("Dana Driver", text(lBubble, R.id.TxtDriver));
		assertEquals("Toyota Corolla", text(lBubble, R.id.TxtVehicle));
		assertEquals("110.0 km/h", text(lBubble, R.id.TxtSpeed));
		// The hhmmss field 143000 comes out in 12-hour form as 02:30 PM, followed by the report's
		// date in year/month/day order.
		assertEquals("02:30 PM : 2024/01/15", text(lBubble, R.id.TxtTime));

		// RED1 moves to 33 deg 40 min S at 70 knots, about 129.6 km/h, above every band edge, so a
		// blue marker is expected.
		report("RED1", "113000", "3340.0000", "70");
		lMap.findViewById(R.id.map_refresh).performClick();
		StandIns.until(() -> lGoogle.getMarkers().size() == 4);
		Marker lMoved = marker(lGoogle, "RED1");
		// marker() returns the first marker titled RED1, which must now carry the new colour and
		// position.
		assertEquals(BitmapDescriptorFactory.HUE_BLUE, lMoved.getIcon().getHue(), 0);
		assertEquals(-(33 + 40 / 60.0), lMoved.getPosition().latitude, 1e-4);
	}

	@Test
	public void refreshBeforeTheFirstReplyStillShowsTheMarkers()
	{
		// All four vehicles sit at one point at 0 km/h; only the marker count matters here.
		for (String lPlate : PLATES)
			report(lPlate, "103000", "3350.0000", "0");
		// create() runs onCreate alone, so the screen has not gone through start and resume before
		// the refresh click.
		Activity_Map lMap = Robolectric.buildActivity(Activity_Map.class).create().get();
		lMap.findViewById(R.id.map_refresh).performClick();
		// The account-info reply is fetched straight from script 91 and parsed with Gson into
		// Responds_Account_Info. It is handed to the callback only after the click, so the refresh
		// comes before any reply.
		lMap.onGetAccountInfo(new Gson().fromJson(StandIns.script(91, "{\"email\":\"" + EMAIL + "\",\"password\":\""
				+ StandIns.PASSWORD + "\"}"), Responds_Account_Info.class));
		assertEquals(4, lMap.map.getMarkers().size());
	}

	@Test
	public void accountWithoutVehiclesShowsNoMarkers()
	{
		Context lApp = RuntimeEnvironment.getApplication();
		// A fresh account with no vehicles. Only the email preference changes, because setUp
		// already stored the same shared password.
		StandIns.account("empty@example.com", StandIns.PASSWORD);
		PreferenceManager.getDefaultSharedPreferences(lApp).edit()
				.putString(lApp.getString(R.string.prefs_email), "empty@example.com").commit();
		Activity_Map lMap = Robolectric.buildActivity(Activity_Map.class).setup().get();
		// The toast shows that the vehicle lookup has finished.
		StandIns.until(() -> "Vehicle not found".equals(ShadowToast.getTextOfLatestToast()));
		List<Marker> lMarkers = lMap.map.getMarkers();
		assertEquals(0, lMarkers.size());
	}

	@Test
	public void unreachableTrackingServerGivesNoPosition() throws Exception
	{
		// The task is built while the server setting points to a closed port, so its request
		// fails.
		XmlParsingSimpleFramework lTask = StandIns.unreachable(() -> new XmlParsingSimpleFramework(EMAIL, StandIns.PASSWORD, "RED1"));
		// execute().get() blocks until the task finishes; after the failed fetch the result holds
		// no "lat" value.
		assertNull(lTask.execute().get().getString("lat"));
	}
}

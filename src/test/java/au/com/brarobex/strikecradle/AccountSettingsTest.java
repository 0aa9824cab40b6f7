/*
 * Drives Activity_Settings_Account under Robolectric against the server that StandIns provides,
 * and checks how FacebookHelper treats sessions. setUp gives every test the same start: it calls
 * StandIns.server(), clears the Facebook SDK's static active session and gives the package a
 * signing certificate. Each test writes the default preferences before it acts, and the screen's
 * replies arrive in the background. The tests therefore wait for a visible result with
 * StandIns.until. Where a change is only posted to the main thread, they drain the main looper
 * with idle before asserting.
 */
package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import au.com.brarobex.strikecradle.facebook.FacebookHelper;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account settings screen (look-up lists, remove vehicle, profile upload, Facebook) and FacebookHelper. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest
{
	/**
	 * The same address serves as the server account and the stored email, so the remove request
	 * names an account the server knows.
	 */
	private static final String OWNER = "remover@example.com";

	/**
	 * The application's default preferences, the same store the screen reads and writes.
	 */
	private SharedPreferences mPrefs;

	@Before
	public void setUp()
	{
		// Called only for its effect before any activity is built; the returned server is not kept
		// here.
		StandIns.server();
		Session.setActiveSession(null);   // the SDK keeps its active session in a static
		mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A failed sign-in logs the app's signing certificates, which Robolectric's package has none of.
		Application lApp = RuntimeEnvironment.getApplication();
		shadowOf(lApp.getPackageManager()).getInternalMutablePackageInfo(lApp.getPackageName()).signatures =
				new Signature[] { new Signature("00") };
	}

	/**
	 * Runs every task queued on the paused main looper, so UI changes posted by the screen or the
	 * SDK are applied before the next assertion.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the preference's list dialog and taps the row for the value, so the preference handles
	 * the change as it would a user's tap.
	 */
	private static void choose(Activity_Settings_Account a, ListPreference p, String value)
	{
		p.performClick(a.getPreferenceScreen());
		AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
		// The row is the value's index among the entry values, so the value must be one of them.
		lDialog.getListView().performItemClick(null, p.findIndexOfValue(value), 0);
		// ListPreference then closes the dialog from a runnable posted to its window, which stays queued here.
		lDialog.dismiss();
		idle();
	}

	@Test
	public void vehicleListsComeFromTheLookUpAndTheProfileIsPostedOnStop()
	{
		// The plate stored here is the one the posted profile must carry, which is how the wait
		// below tells this profile from any earlier one.
		mPrefs.edit().putString("email", "dana@example.com").putString("vehicle_plate", "PLT1990").commit();
		ActivityController<Activity_Settings_Account> c = Robolectric.buildActivity(Activity_Settings_Account.class).setup();
		Activity_Settings_Account a = c.get();
		ListPreference lYear = (ListPreference) a.findPreference("vehicle_year");
		ListPreference lMake = (ListPreference) a.findPreference("vehicle_make");
		ListPreference lModel = (ListPreference) a.findPreference("vehicle_model");

		choose(a, lYear, "1990");
		// Until a make is chosen for the new year, the model list stays off.
		assertFalse(lModel.isEnabled());
		// The make list is reloaded in the background, so the test waits for it to be enabled
		// rather than asserting at once.
		StandIns.until(lMake::isEnabled);
		assertEquals(Arrays.asList("Toyota", "Holden", "Ford", "Mazda", "Land Rover", "Volkswagen"),
				Arrays.asList(lMake.getEntryValues()));   // Subaru made nothing in 1990

		choose(a, lMake, "Land Rover");
		assertEquals("Land Rover", lMake.getSummary());
		StandIns.until(lModel::isEnabled);
		assertEquals(Arrays.asList("Defender", "Discovery", "Range Rover"), Arrays.asList(lModel.getEntryValues()));
		choose(a, lModel, "Range Rover");

		// Stopping the screen is what posts the profile; the wait matches on the plate as well,
		// because lastProfile may still hold a different one.
		c.pause().stop();
		StandIns.until(() -> StandIns.server().lastProfile() != null
				&& "PLT1990".equals(StandIns.server().lastProfile().get("android_vplate").getAsString()));
		JsonObject lProfile = StandIns.server().lastProfile();
		assertEquals("dana@example.com", lProfile.get("android_email").getAsString());
		assertEquals("1990", lProfile.get("android_vyear").getAsString());
		assertEquals("Land Rover", lProfile.get("android_vmake").getAsString());
		assertEquals("Range Rover", lProfile.get("android_vmodel").getAsString());
	}

	@Test
	public void removeVehicleRemovesThePlateOrShowsTheServersWarning()
	{
		// Sets up the owner's account and its RMV123 vehicle on the server before the screen
		// opens.
		StandIns.account(OWNER, StandIns.PASSWORD);
		StandIns.script(86, "{\"email\":\"" + OWNER + "\",\"password\":\"" + StandIns.PASSWORD + "\",\"numberplate\":\"RMV123\"}");
		mPrefs.edit().putString("email", OWNER).putString("password", StandIns.PASSWORD).putString("vehicle_plate", "NOPE1").commit();
		Activity_Settings_Account a = Robolectric.buildActivity(Activity_Settings_Account.class).setup().get();

		a.findPreference("vehile_remove").performClick(a.getPreferenceScreen());
		// The first try uses NOPE1, which is not on the account, so the server's warning is the
		// expected toast.
		StandIns.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("No such vehicle on this account", ShadowToast.getTextOfLatestToast());

		mPrefs.edit().putString("vehicle_plate", "RMV123").commit();
		a.findPreference("vehile_remove").performClick(a.getPreferenceScreen());
		// Waiting for more than one toast keeps the first toast from satisfying this wait.
		StandIns.until(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("Vehicle succesfully removed", ShadowToast.getTextOfLatestToast());
		assertNull(StandIns.server().vehicle(OWNER, "RMV123"));
	}

	@Test
	public void removeVehicleWithTheServerUnreachableKeepsThePlate() throws Exception
	{
		mPrefs.edit().putString("email", OWNER).putString("password", StandIns.PASSWORD).putString("vehicle_plate", "KEEP1").commit();
		Activity_Settings_Account a = Robolectric.buildActivity(Activity_Settings_Account.class).setup().get();
		// The click runs while the server cannot be reached; the block returns null only because
		// it has to return a value.
		StandIns.unreachable(() -> {
			a.findPreference("vehile_remove").performClick(a.getPreferenceScreen());
			return null;
		});
		// A failed remove leaves the screen open and the stored plate as it was.
		assertFalse(a.isFinishing());
		assertEquals("KEEP1", mPrefs.getString("vehicle_plate", ""));
	}

	@Test
	public void useFacebookStartsTheLoginAndAFailedSignInUnlocksTheProfile()
	{
		// Set before setup, so the screen opens with the profile fields locked.
		mPrefs.edit().putBoolean("login_facebook", true).commit();
		Activity_Settings_Account a = Robolectric.buildActivity(Activity_Settings_Account.class).setup().get();
		assertTrue(a.findViewById(R.id.authButton) instanceof LoginButton);
		assertNotNull(Session.getActiveSession());   // made by its UiLifecycleHelper
		assertFalse(a.findPreference("firstname").isEnabled());   // a stored Facebook login locks the profile
		assertFalse(a.findPreference("email").isEnabled());

		SwitchPreference lFacebook = (SwitchPreference) a.findPreference("use_facebook");
		lFacebook.performClick(a.getPreferenceScreen());
		// The switch posts the start of the login, so the looper is drained before the started
		// activity is read.
		idle();
		assertTrue(lFacebook.isChecked());
		Intent lLogin = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), lLogin.getComponent().getClassName());

		// The login comes back without a result, as when it fails: the session closes with an error.
		shadowOf(a).receiveResult(lLogin, Activity.RESULT_CANCELED, null);
		// The cancelled result turns the switch back off, unlocks the three profile fields and
		// shows the failure toast.
		idle();
		assertFalse(lFacebook.isChecked());
		assertTrue(a.findPreference("firstname").isEnabled());
		assertTrue(a.findPreference("lastname").isEnabled());
		assertTrue(a.findPreference("email").isEnabled());
		assertEquals("Could not sign in with Facebook, try again later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resumingAgainAddsNoMoreSessionCallbacks()
	{
		ActivityController<Activity_Settings_Account> c = Robolectric.buildActivity(Activity_Settings_Account.class).setup();
		// Reads the session's private callbacks list itself, not a copy, so its size after the
		// extra cycles shows any callbacks added.
		List<?> lCallbacks = ReflectionHelpers.getField(Session.getActiveSession(), "callbacks");
		int lCount = lCallbacks.size();
		// Two further pause and resume cycles must leave the count as the first resume left it.
		c.pause().resume().pause().resume();
		assertEquals(lCount, lCallbacks.size());
	}

	@Test
	public void facebookHelperIgnoresASessionNotOpenAndOpensANewOneAskingForEmail()
	{
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookHelper lHelper = new FacebookHelper(a);
		Session lNotOpen = new Session(a);
		// A session that was never opened must not reach the callback (fail), start any activity
		// or become the active session.
		lHelper.getUserData(lNotOpen, info -> fail());
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(Session.getActiveSession());

		// The new session becomes the active one in OPENING state, and the login it starts asks
		// only for the email permission.
		lHelper.createNewSessionWithPermissions();
		Session lSession = Session.getActiveSession();
		assertSame(SessionState.OPENING, lSession.getState());
		Intent lLogin = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), lLogin.getComponent().getClassName());
		// Reflection reads the permissions field of the login request that the intent carries.
		List<String> lPermissions = ReflectionHelpers.getField(lLogin.getSerializableExtra("request"), "permissions");
		assertEquals(Arrays.asList("email"), lPermissions);
	}
}

package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import au.com.brarobex.strikecradle.adapter.SetupAdapter;
import au.com.brarobex.strikecradle.utils.Application_Database;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	private Context mContext;
	private SharedPreferences mPrefs;

	@Before
	public void setUp()
	{
		StandIns.account(StandIns.EMAIL, StandIns.PASSWORD);
		mContext = RuntimeEnvironment.getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/** Types the credentials, taps log in and answers the toast that follows. */
	private static String login(Activity_Login login, String email, String password)
	{
		((EditText) login.findViewById(R.id.edEmail)).setText(email);
		((EditText) login.findViewById(R.id.edPassword)).setText(password);
		// The count taken before clicking lets the wait tell a new toast from earlier ones, since
		// one activity is logged into several times.
		int lShown = ShadowToast.shownToastCount();
		login.findViewById(R.id.imgLogin).performClick();
		// Polls because the result toast can arrive asynchronously.
		StandIns.until(() -> ShadowToast.shownToastCount() > lShown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String next(Activity_Login login)
	{
		return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void logsInOnlineToTheTabs()
	{
		ActivityManager.RunningServiceInfo lRunning = new ActivityManager.RunningServiceInfo();
		lRunning.service = new ComponentName(mContext, Service_Bluetooth.class);
		shadowOf((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(lRunning));
		Activity_Login lLogin = Robolectric.buildActivity(Activity_Login.class).setup().get();
		// the screen notes which cradle service runs
		assertTrue(mPrefs.getBoolean(mContext.getString(R.string.prefs_normal_service), false));
		// The default is true, so this passes only if the screen wrote false.
		assertFalse(mPrefs.getBoolean(mContext.getString(R.string.prefs_alwaysOn), true));
		assertEquals("User logged in successfully", login(lLogin, StandIns.EMAIL, StandIns.PASSWORD));
		// Navigation follows the success toast, so the test waits for finishing; the password must
		// then be saved in preferences.
		StandIns.until(() -> lLogin.isFinishing());
		assertEquals(Activity_TabHost.class.getName(), next(lLogin));
		assertEquals(StandIns.PASSWORD, mPrefs.getString(mContext.getString(R.string.prefs_password), ""));
	}

	@Test
	public void logsInOfflineAgainstTheStoredAccount()
	{
		// the account table as Activity_New_User and Activity_Edit_Account fill it
		Application_Database lDatabase = new Application_Database(mContext).open();
		// With no network only this row is known: a wrong password gets the generic invalid
		// message and the stored one logs in.
		lDatabase.insertAccountInfo("offline@example.com", "Dana", "Driver", "stored1");
		lDatabase.close();
		shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity_Login lLogin = Robolectric.buildActivity(Activity_Login.class).setup().get();
		assertEquals("Please enter valid Email and Password", login(lLogin, "offline@example.com", "wrong12"));
		assertEquals("User logged in successfully", login(lLogin, "offline@example.com", "stored1"));
		assertEquals(Activity_TabHost.class.getName(), next(lLogin));
	}

	@Test
	public void fieldChecksStopTheLogin()
	{
		Activity_Login lLogin = Robolectric.buildActivity(Activity_Login.class).setup().get();
		// Checks in order: a single space counts as no email, an empty password, a three-character
		// password below the minimum, and an email without an at sign; none may start an activity.
		assertEquals("Please enter email", login(lLogin, " ", StandIns.PASSWORD));
		assertEquals("Please enter password", login(lLogin, StandIns.EMAIL, ""));
		assertEquals("Password must be atleast 6-20 characters", login(lLogin, StandIns.EMAIL, "abc"));
		assertEquals("Please enter valid email", login(lLogin, "driver.example.com", StandIns.PASSWORD));
		assertNull(shadowOf(lLogin).getNextStartedActivity());
	}

	@Test
	public void refusedLoginsSayWhy()
	{
		// This account gets scripted server answers and must be refused as not active; an unknown
		// email and a wrong password both get the not-exist message.
		StandIns.account("gone@example.com", "secret2");
		StandIns.script(86, "{\"email\":\"gone@example.com\",\"password\":\"secret2\",\"numberplate\":\"GONE1\"}");
		StandIns.script(85, "{\"email\":\"gone@example.com\",\"password\":\"secret2\",\"numberplate\":\"GONE1\"}");
		Activity_Login lLogin = Robolectric.buildActivity(Activity_Login.class).setup().get();
		assertEquals(mContext.getString(R.string.toast_acc_not_active), login(lLogin, "gone@example.com", "secret2"));
		assertEquals(mContext.getString(R.string.toast_acc_not_exist), login(lLogin, "nobody@example.com", "secret2"));
		assertEquals(mContext.getString(R.string.toast_acc_not_exist), login(lLogin, StandIns.EMAIL, "wrong12"));
		// A refused login leaves the password field empty.
		assertEquals("", ((EditText) lLogin.findViewById(R.id.edPassword)).getText().toString());
		assertNull(shadowOf(lLogin).getNextStartedActivity());
	}

	@Test
	public void setupAccountLogsInAgainToTheAccount()
	{
		// Saved credentials make the first setup row's help_group open Activity_Login and set
		// prefs_account_check to account_check.
		mPrefs.edit().putString(mContext.getString(R.string.prefs_email), StandIns.EMAIL)
				.putString(mContext.getString(R.string.prefs_password), StandIns.PASSWORD).commit();
		Activity_Setup lSetup = Robolectric.buildActivity(Activity_Setup.class).setup().get();
		((SetupAdapter) lSetup.getListAdapter()).getView(0, null, lSetup.getListView())
				.findViewById(R.id.help_group).performClick();
		Intent lIntent = shadowOf(lSetup).getNextStartedActivity();
		assertEquals(Activity_Login.class.getName(), lIntent.getComponent().getClassName());
		assertEquals("account_check", mPrefs.getString(mContext.getString(R.string.prefs_account_check), ""));

		// Opened from setup, the login prefills the saved email, hides new-user, refuses another
		// email, rejects a wrong password with its own message and on success goes to
		// Activity_Edit_Account rather than the tabs.
		Activity_Login lLogin = Robolectric.buildActivity(Activity_Login.class, lIntent).setup().get();
		assertEquals(StandIns.EMAIL, ((EditText) lLogin.findViewById(R.id.edEmail)).getText().toString());
		assertEquals(View.GONE, lLogin.findViewById(R.id.imgNewUser).getVisibility());
		assertEquals("You cannot log in with another user", login(lLogin, "other@example.com", StandIns.PASSWORD));
		assertEquals("Incorrect password,please try again", login(lLogin, StandIns.EMAIL, "wrong12"));
		assertEquals("User logged in successfully", login(lLogin, StandIns.EMAIL, StandIns.PASSWORD));
		assertEquals(Activity_Edit_Account.class.getName(), next(lLogin));
	}
}

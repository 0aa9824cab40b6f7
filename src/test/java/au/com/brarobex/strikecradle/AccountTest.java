package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import au.com.brarobex.strikecradle.adapter.SetupAdapter;
import au.com.brarobex.strikecradle.utils.Application_Database;

/** Create account, forgot password, change password and view account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	private Context mContext;
	private SharedPreferences mPrefs;

	@Before
	public void setUp()
	{
		StandIns.server();
		mContext = RuntimeEnvironment.getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/** Logged in as the login screen leaves it. */
	private void loggedIn(String email, String password)
	{
		StandIns.account(email, password);
		// The keys come from string resources, so the values land where the screens read them, and
		// commit writes them at once, so a screen built straight after sees them.
		mPrefs.edit().putString(mContext.getString(R.string.prefs_email), email)
				.putString(mContext.getString(R.string.prefs_password), password).commit();
	}

	private static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id)
	{
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and answers the toast that follows, once any task has answered. */
	private static String tap(Activity activity, int id)
	{
		// The count is taken before the click, so only a toast raised by this tap ends the wait;
		// matching on text alone would accept an earlier toast with the same words.
		int lShown = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		StandIns.until(() -> ShadowToast.shownToastCount() > lShown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String next(Activity activity)
	{
		// Throws NullPointerException when the screen started nothing, so it is called only where
		// a next screen is expected.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String createAccount(Activity_New_User user, String first, String email)
	{
		type(user, R.id.ed_account_first_name, first);
		type(user, R.id.ed_account_last_name, "Driver");
		type(user, R.id.ed_account_email, email);
		type(user, R.id.ed_account_password, "secret3");
		// Last name and password are fixed, so a test varies only first name and email; the result
		// is the toast from the add tap.
		return tap(user, R.id.img_account_add);
	}

	/** The screen a tap on the login screen opens. */
	private static <T extends Activity> T fromLogin(Class<T> screen, int id)
	{
		// A fresh login screen each call. The started intent is checked by class name and then
		// builds the screen, so that screen receives whatever extras the login screen sent.
		Activity_Login lLogin = Robolectric.buildActivity(Activity_Login.class).setup().get();
		lLogin.findViewById(id).performClick();
		Intent lIntent = shadowOf(lLogin).getNextStartedActivity();
		assertEquals(screen.getName(), lIntent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, lIntent).setup().get();
	}

	@Test
	public void createsAnAccountAndStoresIt()
	{
		Activity_New_User lUser = fromLogin(Activity_New_User.class, R.id.imgNewUser);
		assertEquals("Account created successfully", createAccount(lUser, "Dana", "new@example.com"));
		assertEquals(Activity_VehicleDetails.class.getName(), next(lUser));
		assertTrue(StandIns.server().accountActive("new@example.com"));
		// The newest stored account row is read: column 0 holds the email, 1 the first name and 3
		// the password.
		Cursor lCursor = new Application_Database(mContext).open().getAllTitlesAccountInfo();
		assertTrue(lCursor.moveToLast());
		assertEquals("new@example.com", lCursor.getString(0));
		assertEquals("Dana", lCursor.getString(1));
		assertEquals("secret3", lCursor.getString(3));
	}

	@Test
	public void createAccountWarnsOfTakenAddresses()
	{
		StandIns.account("taken@example.com", "secret2");
		StandIns.account("closed@example.com", "secret2");
		StandIns.script(86, "{\"email\":\"closed@example.com\",\"password\":\"secret2\",\"numberplate\":\"SHUT1\"}");
		StandIns.script(85, "{\"email\":\"closed@example.com\",\"password\":\"secret2\",\"numberplate\":\"SHUT1\"}");
		Activity_New_User lUser = Robolectric.buildActivity(Activity_New_User.class).setup().get();
		// An empty first name is refused before any address check, so the fresh address is never
		// tried.
		assertEquals("Please enter first name", createAccount(lUser, "", "fresh@example.com"));
		assertEquals("Email already exist", createAccount(lUser, "Dana", "taken@example.com"));
		// This address differs from the stored one only in case and still counts as taken.
		assertEquals("Email already exist", createAccount(lUser, "Dana", "Taken@example.com"));
		assertEquals("The email address matches a deactivated account", createAccount(lUser, "Dana", "closed@example.com"));
		// None of the four refusals opened another screen.
		assertNull(shadowOf(lUser).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSendsAReminder()
	{
		StandIns.account("forgot@example.com", "secret2");
		Activity_Forgot_Password lForgot = fromLogin(Activity_Forgot_Password.class, R.id.imgForgotPass);
		assertEquals("Please enter email", tap(lForgot, R.id.img_forgot_submit));
		type(lForgot, R.id.ed_forgot_pass, "unknown@example.com");
		assertEquals("Email does not exist", tap(lForgot, R.id.img_forgot_submit));
		// A refused address empties the field, so the next address is typed into a blank field.
		assertEquals("", text(lForgot, R.id.ed_forgot_pass));
		type(lForgot, R.id.ed_forgot_pass, "forgot@example.com");
		// A known address raises the success string and returns to the login screen.
		assertEquals(mContext.getString(R.string.toast_forgot_pass_success), tap(lForgot, R.id.img_forgot_submit));
		assertEquals(Activity_Login.class.getName(), next(lForgot));
	}

	/** Setup > Change password, with the fields filled in. */
	private Activity_Change_Password changePassword(String email, String old, String changed, String confirm)
	{
		// Position 3 of the setup list is the change-password row, and its help_group view takes
		// the click; the intent that click starts builds the change screen.
		Activity_Setup lSetup = Robolectric.buildActivity(Activity_Setup.class).setup().get();
		((SetupAdapter) lSetup.getListAdapter()).getView(3, null, lSetup.getListView())
				.findViewById(R.id.help_group).performClick();
		Activity_Change_Password lChange = Robolectric.buildActivity(Activity_Change_Password.class,
				shadowOf(lSetup).getNextStartedActivity()).setup().get();
		type(lChange, R.id.ed_change_email, email);
		type(lChange, R.id.ed_old_pass, old);
		type(lChange, R.id.ed_new_pass, changed);
		type(lChange, R.id.ed_confirm_pass, confirm);
		return lChange;
	}

	@Test
	public void changesThePassword()
	{
		loggedIn("change@example.com", "secret2");
		Activity_Change_Password lChange = changePassword("change@example.com", "secret2", "secret9", "secret9");
		// The change screen reuses the forgot-password success string as its own success toast.
		assertEquals(mContext.getString(R.string.toast_forgot_pass_success), tap(lChange, R.id.img_changepass_submit));
		assertEquals(Activity_TabHost.class.getName(), next(lChange));
		assertEquals("secret9", mPrefs.getString(mContext.getString(R.string.prefs_password), ""));
		// A scripted request with the new password reports a match, so the server side holds
		// secret9 as well as preferences.
		assertTrue(StandIns.script(87, "{\"email\":\"change@example.com\",\"password\":\"secret9\"}")
				.contains("\"password_match\":true"));
	}

	@Test
	public void changePasswordChecksTheFields()
	{
		loggedIn("keep@example.com", "secret2");
		Activity_Change_Password lChange = changePassword("", "secret2", "secret9", "secret9");
		// The checks run in order: email first, then the old password, then the new and confirm
		// pair.
		assertEquals("Please enter email", tap(lChange, R.id.img_changepass_submit));
		type(lChange, R.id.ed_change_email, "keep@example.com");
		type(lChange, R.id.ed_old_pass, "wrong12");
		assertEquals("Invalid old password", tap(lChange, R.id.img_changepass_submit));
		type(lChange, R.id.ed_old_pass, "secret2");
		type(lChange, R.id.ed_confirm_pass, "secret8");
		// Each refusal leaves the stored password at secret2 and opens no screen.
		assertEquals("New password & confirm password doesn't match", tap(lChange, R.id.img_changepass_submit));
		assertNull(shadowOf(lChange).getNextStartedActivity());
		assertEquals("secret2", mPrefs.getString(mContext.getString(R.string.prefs_password), ""));
	}

	@Test
	public void aRefusedOrFailedPasswordChangeKeepsTheStoredPassword() throws Exception
	{
		loggedIn("refused@example.com", "secret2");
		Activity_Change_Password lChange = changePassword("other@example.com", "secret2", "secret9", "secret9");
		tap(lChange, R.id.img_changepass_submit);   // no such account on the server
		assertEquals("secret2", mPrefs.getString(mContext.getString(R.string.prefs_password), ""));
		Activity_Change_Password lFailed = changePassword("refused@example.com", "secret2", "secret9", "secret9");
		assertEquals("Server Error", StandIns.unreachable(() -> tap(lFailed, R.id.img_changepass_submit)));
		assertNull(shadowOf(lFailed).getNextStartedActivity());
		assertEquals("secret2", mPrefs.getString(mContext.getString(R.string.prefs_password), ""));
	}

	@Test
	public void showsTheAccountOnlineThenOfflineFromTheStore()
	{
		loggedIn("view@example.com", "secret2");
		// The scripted reply supplies the names the online screen shows.
		StandIns.script(92, "{\"email\":\"view@example.com\",\"password\":\"secret2\",\"first_name\":\"Robin\",\"last_name\":\"Roads\"}");
		Activity_Edit_Account lOnline = Robolectric.buildActivity(Activity_Edit_Account.class).setup().get();
		// Waits for the online load to fill the first name before reading the other fields.
		StandIns.until(() -> text(lOnline, R.id.ed_account_first_name).length() > 0);
		assertEquals("Roads", text(lOnline, R.id.ed_account_last_name));
		assertEquals("view@example.com", text(lOnline, R.id.ed_account_email));

		// With no active network the next screen reads offline. Every value it shows, the password
		// included, has to come from the store, which the online load filled.
		shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity_Edit_Account lOffline = Robolectric.buildActivity(Activity_Edit_Account.class).setup().get();
		assertEquals("Robin", text(lOffline, R.id.ed_account_first_name));
		assertEquals("Roads", text(lOffline, R.id.ed_account_last_name));
		assertEquals("view@example.com", text(lOffline, R.id.ed_account_email));
		assertEquals("secret2", text(lOffline, R.id.ed_account_password));
	}

	@Test
	public void unreachableServerLeavesForgotPasswordAndEditAccountOpen() throws Exception
	{
		loggedIn("away@example.com", "secret2");
		Activity_Edit_Account lEdit = Robolectric.buildActivity(Activity_Edit_Account.class).setup().get();
		StandIns.until(() -> text(lEdit, R.id.ed_account_first_name).length() > 0);
		type(lEdit, R.id.ed_account_password, "secret2");
		// The save tap runs with the server unreachable; the edit screen must stay open rather
		// than finish.
		StandIns.unreachable(() -> lEdit.findViewById(R.id.img_account_edit).performClick());
		assertFalse(lEdit.isFinishing());

		Activity_Forgot_Password lForgot = Robolectric.buildActivity(Activity_Forgot_Password.class).setup().get();
		type(lForgot, R.id.ed_forgot_pass, "away@example.com");
		StandIns.unreachable(() -> lForgot.findViewById(R.id.img_forgot_submit).performClick());
		assertFalse(lForgot.isFinishing());
		// The typed address survives the failed submit, unlike the cleared field after an unknown
		// address.
		assertEquals("away@example.com", text(lForgot, R.id.ed_forgot_pass));
	}
}

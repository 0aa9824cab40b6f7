/*
 * Tests Activity_Settings_Undocking and the PIN dialog it shows when the lock is on. Without a PIN
 * no dialog opens. A wrong PIN, or the negative button, closes the screen, and the right PIN with
 * the positive button keeps it. The neutral button mails the PIN through GreenMail from
 * StandIns.mail().
 */
package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The undocking screen, and the PIN lock that every settings screen shares (Activity_BaseSettings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private static void lock()
	{
		// Writes the lock under raw keys rather than string resources: the switch, the PIN and the
		// address the PIN is mailed to.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("security_enable", true).putString("pin", "4321")
				.putString("pin_email", "owner@example.com").commit();
	}

	/** Opens the undocking screen, answers its PIN dialog with the PIN and presses the button. */
	private static Activity_Settings_Undocking answer(String pin, int button)
	{
		Activity_Settings_Undocking a = Robolectric.buildActivity(Activity_Settings_Undocking.class).setup().get();
		AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter Pin", shadowOf(lDialog).getTitle().toString());
		((EditText) lDialog.findViewById(R.id.pin)).setText(pin);
		lDialog.getButton(button).performClick();
		// Idles the main looper so work posted by the button, such as finishing or the toast, has
		// run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void undockingOpensWithItsPreferences()
	{
		Activity_Settings_Undocking a = Robolectric.buildActivity(Activity_Settings_Undocking.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());   // no PIN set
		assertNotNull(a.findPreference("bluetooth_detach"));
		assertNotNull(a.findPreference("silent_mode_detach"));
		assertNotNull(a.findPreference("brightness_detach"));
		a.onBackPressed();
		// Back from undocking starts the tab host.
		assertEquals(Activity_TabHost.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPinClosesTheScreenAndTheRightOneLetsItStay()
	{
		lock();
		assertTrue(answer("1111", AlertDialog.BUTTON_POSITIVE).isFinishing());
		// The right PIN with the negative button still closes the screen.
		assertTrue(answer("4321", AlertDialog.BUTTON_NEGATIVE).isFinishing());
		Activity_Settings_Undocking a = answer("4321", AlertDialog.BUTTON_POSITIVE);
		assertFalse(a.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void retrievePinMailsItToThePinAddress() throws Exception
	{
		lock();
		GreenMail lMail = StandIns.mail();
		// Drops mail left by earlier tests, so message 0 is the one sent here.
		lMail.purgeEmailFromAllMailboxes();
		// The neutral button needs no PIN typed; it mails the PIN and closes the screen.
		assertTrue(answer("", AlertDialog.BUTTON_NEUTRAL).isFinishing());
		assertEquals("An email with your PIN code has been send to owner@example.com", ShadowToast.getTextOfLatestToast());
		// The mail goes out off the main thread, so the test polls until it arrives.
		StandIns.until(() -> lMail.getReceivedMessages().length > 0);
		MimeMessage lMessage = lMail.getReceivedMessages()[0];
		assertEquals("owner@example.com", lMessage.getAllRecipients()[0].toString());
		assertEquals("StrikeCradle: PIN Retrieval", lMessage.getSubject());
		assertEquals("Your pincode is: 4321", GreenMailUtil.getBody(lMessage).trim());
	}
}

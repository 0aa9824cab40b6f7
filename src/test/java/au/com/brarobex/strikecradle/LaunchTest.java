/*
 * The launch chain is checked in both signed-out and signed-in states: Activity_Main goes to
 * Activity_Splash, which opens Activity_Login without a stored email and Activity_TabHost with
 * one. next sets up an activity and returns the class of the first activity it starts. Each target
 * is then set up as well, so its own creation must run without throwing.
 */
package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	private String next(Class<? extends android.app.Activity> from)
	{
		android.app.Activity a = Robolectric.buildActivity(from).setup().get();
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent().getClassName();
	}

	@Test
	public void signedOutLandsOnLogin()
	{
		assertEquals(Activity_Splash.class.getName(), next(Activity_Main.class));
		assertEquals(Activity_Login.class.getName(), next(Activity_Splash.class));
		Robolectric.buildActivity(Activity_Login.class).setup();
	}

	@Test
	public void signedInLandsOnTabs()
	{
		// Only the email preference is written, so its presence alone decides where the splash
		// goes.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RuntimeEnvironment.getApplication().getString(R.string.prefs_email), "a@b.com").commit();
		assertEquals(Activity_TabHost.class.getName(), next(Activity_Splash.class));
		Robolectric.buildActivity(Activity_TabHost.class).setup();
	}
}

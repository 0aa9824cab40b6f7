package au.com.brarobex.strikecradle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches Activity_Main as the launcher does, with the stand-ins from stubs/
 * up, follows the screens it opens, and prints the one it lands on with what that screen shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		StandIns.server();
		Activity lScreen = Robolectric.buildActivity(Activity_Main.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent lNext;
		while (lScreen.isFinishing() && (lNext = shadowOf(lScreen).getNextStartedActivity()) != null)
		{
			lScreen = Robolectric.buildActivity(Class.forName(lNext.getComponent().getClassName()).asSubclass(Activity.class), lNext)
					.setup().get();
		}
		System.out.println("Landed on " + lScreen.getClass().getSimpleName() + ", showing:");
		print(lScreen.getWindow().getDecorView());
	}

	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			TextView lText = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + " \"" + lText.getText()
					+ (lText.getText().length() == 0 && lText.getHint() != null ? "\" (hint: " + lText.getHint() + ")" : "\""));
		}
		else if (view.getContentDescription() != null)
		{
			System.out.println("  " + view.getClass().getSimpleName() + " [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

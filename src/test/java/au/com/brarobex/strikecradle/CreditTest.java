package au.com.brarobex.strikecradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The card screen, reached when adding a vehicle finds no free slot. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest
{
	String email;
	Activity_Credit credit;

	@Before
	public void setUp()
	{
		email = VehiclesTest.signIn();
		StandIns.vehicle(email, "CAR1", "Ford", "Falcon");
		Context c = RuntimeEnvironment.getApplication();
		// as Activity_New_User and Activity_VehicleDetails leave them for a new account's second vehicle
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString(c.getString(R.string.prefs_vehicle_count), "empty")
				.putBoolean(c.getString(R.string.prefs_vehicle_renew_check), false)
				.putString(c.getString(R.string.prefs_vehicle_plate), "NEW1").putString(c.getString(R.string.prefs_vehicle_model), "Astra")
				.putString(c.getString(R.string.prefs_vehicle_make), "Holden").putString(c.getString(R.string.prefs_vehicle_year), "2015")
				.commit();
		credit = Robolectric.buildActivity(Activity_Credit.class).setup().get();
	}

	@After
	public void tearDown()
	{
		StandInServer.setCardChargesPaid(false);
	}

	private void submit(String number)
	{
		((EditText) credit.findViewById(R.id.ed_cc_no)).setText(number);
		((EditText) credit.findViewById(R.id.ed_cc_name)).setText("Dana Driver");
		((EditText) credit.findViewById(R.id.ed_cc_expiry_mm)).setText("12");
		((EditText) credit.findViewById(R.id.ed_cc_expiry_yy)).setText("30");
		((TextView) credit.findViewById(R.id.ed_cc_type)).setText("Visa");
		credit.findViewById(R.id.img_credit_submit).performClick();
	}

	private void confirm()
	{
		// OK sits in the latest dialog, the confirmation opened by a submit that passed the field
		// checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.img_credit_ok).performClick();
	}

	@Test
	public void aPaidChargeAddsTheVehicleAndGoesToTheDockingSettings()
	{
		StandInServer.setCardChargesPaid(true);
		submit("4111111111111111");
		confirm();
		StandIns.until(() -> credit.isFinishing());
		assertNotNull(StandIns.server().vehicle(email, "NEW1"));
		assertEquals(Activity_Settings_Docking.class.getName(), VehiclesTest.next(credit));
	}

	@Test
	public void checksTheFieldsAndReportsAFailedCharge()
	{
		// Fifteen digits fail the length check before any dialog opens.
		submit("411111111111111");
		assertEquals("Minimum length of CC No. should be of 16 digits", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		submit("4111111111111111");
		confirm();
		StandIns.until(() -> "Credit card charge failed.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(StandIns.server().vehicle(email, "NEW1"));
		assertNull(VehiclesTest.next(credit));
	}
}

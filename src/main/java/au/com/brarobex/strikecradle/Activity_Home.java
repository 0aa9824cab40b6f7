package au.com.brarobex.strikecradle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_Account_Info;
import au.com.brarobex.strikecradle.model.Responds_ChangePassword;
import au.com.brarobex.strikecradle.model.Responds_CheckAccount;
import au.com.brarobex.strikecradle.model.Responds_CreateAccount;
import au.com.brarobex.strikecradle.model.Responds_DeleteVehicle;
import au.com.brarobex.strikecradle.model.Responds_EditAccount;
import au.com.brarobex.strikecradle.model.Responds_Login;
import au.com.brarobex.strikecradle.model.Responds_PasswordReminder;
import au.com.brarobex.strikecradle.model.Responds_SetVehicle;
import au.com.brarobex.strikecradle.netsuite.NetSuite_Account_Info;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.Validations;

/**
 * Home screen that fills the local vehicle table from the server when the table is empty.
 */
public class Activity_Home extends Activity implements INetSuite {

	ImageView img_tracking;
	String tracking_key = "trackingOn";
	boolean trackingOn;
	private SharedPreferences mSharedPrefs;

	@Override
	public void onBackPressed() {
		setPreferences();
		Validations.backalert(Activity_Home.this, "Strike Alpha Cradle",
				"Are you sure to exit?");
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		Log.d("FirstLogin", "FirstLogin");
		// Set default values on SharedPreferences
		PreferenceManager.setDefaultValues(Activity_Home.this, R.xml.preferences_undocking, true);
		PreferenceManager.setDefaultValues(Activity_Home.this, R.xml.preferences_docking, true);

		Application_Database database = new Application_Database(Activity_Home.this);
		database.open();
		Cursor c = database.getAllTitlesVehicleInfo();
		// Account info is fetched only when the local vehicle table is empty and a connection
		// exists. It uses the stored email and password, or "" if either is missing.
		if (c.getCount() == 0) {
			// check availability of connection
			if (Validations.checkWIFI(Activity_Home.this)) {
				// Execute account_info service
				new NetSuite_Account_Info(Activity_Home.this,
						Activity_Home.this,
						PreferenceManager.getDefaultSharedPreferences(
								Activity_Home.this).getString(
										getString(R.string.prefs_email), ""),
						PreferenceManager.getDefaultSharedPreferences(
								Activity_Home.this).getString(
										getString(R.string.prefs_password), ""))
										.execute();
			}
		}
		c.close();
		database.close();
	}

	private void setPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getString(R.string.prefs_account_check), "home");
		editor.commit();
	}

	/**
	 * Inserts one vehicle row and one Bluetooth row per vehicle, keyed by plate and the stored
	 * email. Nothing checks for existing rows, which is why this runs only after an empty-table
	 * check.
	 */
	private void setVehicleDatabase(Responds_Account_Info response) {
		Application_Database database = new Application_Database(
				Activity_Home.this);
		database.open();
		for (int i = 0; i < response.getVehicles().length; i++) {
			database.insertVehicleInfo(
					response.getVehicles()[i].getYear(),
					response.getVehicles()[i].getModel(),
					"",
					response.getVehicles()[i].getExpiry_date(),
					response.getVehicles()[i].getMake(),
					response.getVehicles()[i].getNumberplate(), 
					"",
					"","","","","");
			database.insertVehicleBluetoothInfo(
					PreferenceManager.getDefaultSharedPreferences(
							Activity_Home.this).getString(
									getString(R.string.prefs_email), ""),
									response.getVehicles()[i].getNumberplate(),
									response.getVehicles()[i].getBluetooth_id(),"","");

			}
		database.close();	
	}

	@Override
	public void onCheckAccount(Responds_CheckAccount result) {

	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {

	}

	@Override
	public void onVehicleSet(Responds_SetVehicle result) {

	}

	@Override
	public void onVehicleDelete(Responds_DeleteVehicle result) {

	}

	@Override
	public void onChangedPassword(Responds_ChangePassword result) {

	}

	@Override
	public void onPasswordReminder(Responds_PasswordReminder result) {

	}

	@Override
	public void onLogin(Responds_Login result) {

	}

	@Override
	public void onGetAccountInfo(Responds_Account_Info result) {
		// Any exception while filling the database, including a null result or vehicle list, is
		// printed and then ignored.
		try {
			setVehicleDatabase(result);
		}
		catch (Exception e) {
			System.out.println("Activity_Home error is" + e);
			e.printStackTrace();
		}
	}

	@Override
	public void onAccountEdited(Responds_EditAccount result) {

	}

}

/*
 * Shows the signed-in user's account details read-only and lets them move on to the vehicle screen
 * or back to the tab host. On create, if Validations.checkWIFI reports no connection, the fields
 * are filled from rows in the local Application_Database. Otherwise email and password come from
 * the default shared preferences and NetSuite_Account_Info is started; its reply arrives through
 * the INetSuite callback onGetAccountInfo, which shows the names and caches the account locally
 * via setUserDatabase. checkAccount validates the fields and sends NetSuite_EditAccount, and
 * onAccountEdited then saves the str_* values captured by checkAccount, so that order of calls
 * matters.
 */
package au.com.brarobex.strikecradle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import au.com.brarobex.strikecradle.netsuite.NetSuite_EditAccount;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.ServiceTools;
import au.com.brarobex.strikecradle.utils.Validations;

/**
 * The activity is both the click listener for its views and the INetSuite listener, which is why
 * it passes itself twice to the NetSuite tasks.
 */
public class Activity_Edit_Account extends Activity implements View.OnClickListener, INetSuite {
	ImageView img_edit_account, img_vehicles, back, img_add,
			img_vehicle_arrow, img_fb_toggle;
	EditText ed_fname, ed_lname, ed_email, ed_password;
	RelativeLayout relative;
	TextView tv_fname, tv_lname, tv_email, tv_password, tv_facebook;
	/**
	 * These two fields are used only by the offline branch of onCreate; setUserDatabase declares
	 * its own locals with the same names.
	 */
	Cursor cursor;
	Application_Database database;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent back = new Intent(Activity_Edit_Account.this,
				Activity_TabHost.class);
		startActivity(back);
		finish();
	}

	/**
	 * checkAccount fills these from the fields, and setPreferences reads them later, after the
	 * server's reply reaches onAccountEdited.
	 */
	String str_email, str_fname, str_lname, str_password, str_driver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account);
		setUpLayout();
		if (Validations.checkWIFI(Activity_Edit_Account.this) == false) {
			// Offline: show the account info cached in the local database
			database = new Application_Database(Activity_Edit_Account.this);
			database.open();
			cursor = database.getAllTitlesAccountInfo();
			// Each row overwrites the fields, so with several rows the last one read stays on
			// screen; columns are read as 0 email, 1 first name, 2 last name, 3 password.
			while (cursor.moveToNext()) {
				ed_fname.setText(cursor.getString(1));
				ed_lname.setText(cursor.getString(2));
				ed_email.setText(cursor.getString(0));
				ed_password.setText(cursor.getString(3));
			}
			cursor.close();
			database.close();
		} else {
			// Both preference reads default to an empty string, and the same two values are sent
			// to the account-info request; the name fields stay empty until onGetAccountInfo fills
			// them.
			ed_email.setText(PreferenceManager.getDefaultSharedPreferences(
					Activity_Edit_Account.this).getString(
					getString(R.string.prefs_email), ""));
			ed_password.setText(PreferenceManager.getDefaultSharedPreferences(
					Activity_Edit_Account.this).getString(
					getString(R.string.prefs_password), ""));
			new NetSuite_Account_Info(Activity_Edit_Account.this,
					Activity_Edit_Account.this, PreferenceManager
							.getDefaultSharedPreferences(
									Activity_Edit_Account.this).getString(
									getString(R.string.prefs_email), ""),
					PreferenceManager.getDefaultSharedPreferences(
							Activity_Edit_Account.this).getString(
							getString(R.string.prefs_password), "")).execute();
		}
		img_edit_account.setOnClickListener(this);
		img_vehicles.setOnClickListener(this);
		relative.setOnClickListener(this);
		back.setOnClickListener(this);

		// Only the add and edit images are hidden; the edit image keeps the listener set above.
		img_add.setVisibility(View.GONE);
		img_edit_account.setVisibility(View.GONE);

	}

	private void setUpLayout() {
		ed_fname = (EditText) findViewById(R.id.ed_account_first_name);
		ed_lname = (EditText) findViewById(R.id.ed_account_last_name);
		ed_email = (EditText) findViewById(R.id.ed_account_email);
		ed_password = (EditText) findViewById(R.id.ed_account_password);
		relative = (RelativeLayout) findViewById(R.id.rl_main);

		img_edit_account = (ImageView) findViewById(R.id.img_account_edit);
		img_vehicle_arrow = (ImageView) findViewById(R.id.img_account_vehicles_arrow);
		img_vehicles = (ImageView) findViewById(R.id.img_account_vehicles);
		img_add = (ImageView) findViewById(R.id.img_account_add);
		back = (ImageView) findViewById(R.id.back);

		tv_fname = (TextView) findViewById(R.id.tv_account_first_name);
		tv_lname = (TextView) findViewById(R.id.tv_account_last_name);
		tv_email = (TextView) findViewById(R.id.tv_account_email);
		tv_password = (TextView) findViewById(R.id.tv_account_password);

		// Only the four labels get this font; the edit fields keep the default typeface.
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/MagistralC-Bold.otf");

		tv_fname.setTypeface(font);
		tv_lname.setTypeface(font);
		tv_email.setTypeface(font);
		tv_password.setTypeface(font);

		// Disabling all four fields keeps the screen read-only whichever branch filled it.
		ed_email.setEnabled(false);
		ed_password.setEnabled(false);
		ed_fname.setEnabled(false);
		ed_lname.setEnabled(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_main:
			// Tapping the background hides the keyboard; the first-name field only supplies the
			// window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed_fname.getWindowToken(), 0);
			break;
		case R.id.img_account_edit:
			checkAccount();
			break;
		case R.id.img_account_vehicles:

			// Opening vehicles is refused while either background service is running, and this
			// screen stays open.
			if (ServiceTools.isServiceRunning(Activity_Edit_Account.this,
					Service_Bluetooth.class.getName()) ||
					ServiceTools.isServiceRunning(Activity_Edit_Account.this,
					Service_Allways_On.class.getName())) {
				Toast.makeText(Activity_Edit_Account.this,
						"Please Stop Strike Cradle Service First",
						Toast.LENGTH_SHORT).show();
			} else {

				Intent vehicle = new Intent(Activity_Edit_Account.this,
						Activity_Vehicle.class);
				startActivity(vehicle);
				finish();
			}
			break;

		case R.id.back:
			Intent back = new Intent(Activity_Edit_Account.this,
					Activity_TabHost.class);
			startActivity(back);
			finish();
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported: emptiness in field
	 * order, then name lengths, password length, email format, and connectivity last. For example,
	 * first name "A" with an empty password shows the empty-password message, because every
	 * emptiness check comes before the length checks.
	 */
	private void checkAccount() {
		str_fname = ed_fname.getText().toString();
		str_lname = ed_lname.getText().toString();
		str_email = ed_email.getText().toString();
		str_password = ed_password.getText().toString();

		if (Validations.isEmpty(str_fname)) {
			Toast.makeText(Activity_Edit_Account.this,
					"Please enter first name", Toast.LENGTH_SHORT)
					.show();
			ed_fname.requestFocus();
		} else if (Validations.isEmpty(str_lname)) {
			Toast.makeText(Activity_Edit_Account.this,
					"Please enter last name", Toast.LENGTH_SHORT)
					.show();
			ed_lname.requestFocus();
		} else if (Validations.isEmpty(str_email)) {
			Toast.makeText(Activity_Edit_Account.this, "Please enter email",
					Toast.LENGTH_SHORT).show();
			ed_email.requestFocus();

		} else if (Validations.isEmpty(str_password)) {
			Toast.makeText(Activity_Edit_Account.this,
					"Please enter password", Toast.LENGTH_SHORT)
					.show();
			ed_password.requestFocus();
		} else if (Validations.isNameLengthValid(str_fname) == false) {
			Toast.makeText(
					Activity_Edit_Account.this,
					"First name should be of atleast 2 characters",
					Toast.LENGTH_SHORT).show();
			ed_fname.requestFocus();
			// After a format or length failure the offending field gets focus and is cleared;
			// emptiness failures only move focus.
			ed_fname.setText("");
		} else if (Validations.isNameLengthValid(str_lname) == false) {
			Toast.makeText(
					Activity_Edit_Account.this,
					"Last name should be of atleast 2 characters",
					Toast.LENGTH_SHORT).show();
			ed_lname.requestFocus();
			ed_lname.setText("");
		} else if (Validations.isLenthValid(str_password) == false) {
			Toast.makeText(Activity_Edit_Account.this,
					"Password must be atleast 6-20 characters",
					Toast.LENGTH_SHORT).show();
			ed_password.requestFocus();
			ed_password.setText("");
		}

		else if (Validations.isEmailValid(str_email) == false) {
			Toast.makeText(Activity_Edit_Account.this,
					"Please enter valid email", Toast.LENGTH_SHORT)
					.show();
			ed_email.requestFocus();
			ed_email.setText("");
		} else if (Validations.checkWIFI(Activity_Edit_Account.this)) {
			new NetSuite_EditAccount(Activity_Edit_Account.this,
					Activity_Edit_Account.this, str_email, str_fname,
					str_lname, str_password).execute();
		} else {
			Toast.makeText(this, "No Internet Connectivity", Toast.LENGTH_SHORT)
					.show();
		}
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
		// A null result, null names or a null vehicle array all end in this catch, which logs and
		// leaves the fields as they were.
		try {
			ed_fname.setText(result.getFirst_name());
			ed_lname.setText(result.getLast_name());

			// The names from the server are passed on so the offline branch of onCreate can show
			// them later.
			setUserDatabase(result.getFirst_name(), result.getLast_name());

			if (result.getVehicles().length > 0) {

				@SuppressWarnings("unused")
				String make = result.getVehicles()[0].getMake();
				@SuppressWarnings("unused")
				String model = result.getVehicles()[0].getModel();
				@SuppressWarnings("unused")
				String expire_date = result.getVehicles()[0].getExpiry_date();
				@SuppressWarnings("unused")
				String number_plate = result.getVehicles()[0].getNumberplate();

			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			System.out.println("Activity_Edit_Account error is " + e);
			Log.d("in catch",""+e.getMessage());
		}
	}

	// Stores the account in the local database unless the saved email is already there
	public void setUserDatabase(String strFName, String strLName) {
		// The database is opened and closed within this call and does not touch the activity's
		// fields.
		Application_Database database = new Application_Database(
				Activity_Edit_Account.this);
		database.open();
		Cursor cursor = database.getAllTitlesAccountInfo();
		boolean dbCheck = false;
		// Every row is compared on column 0 with the saved email, with no early exit. If a row
		// already holds that email, nothing is inserted and that row's names are not updated with
		// the server's values.
		while (cursor.moveToNext()) {
			if (cursor.getString(0).equals(
					PreferenceManager.getDefaultSharedPreferences(
							Activity_Edit_Account.this).getString(
							getString(R.string.prefs_email), ""))) {
				dbCheck = true;
			}
		}
		if (dbCheck == false) {
			// The new row pairs the email and password from preferences, each defaulting to an
			// empty string, with the names just received.
			database.insertAccountInfo(PreferenceManager
					.getDefaultSharedPreferences(Activity_Edit_Account.this)
					.getString(getString(R.string.prefs_email), ""), strFName,
					strLName, PreferenceManager.getDefaultSharedPreferences(
							Activity_Edit_Account.this).getString(
							getString(R.string.prefs_password), ""));
		}
		cursor.close();
		database.close();

	}

	@Override
	public void onAccountEdited(Responds_EditAccount result) {

		// A null or unsuccessful result changes no preferences and shows no message.
		if (result != null && result.isSuccess()) {
			setPreferences();
			Toast.makeText(Activity_Edit_Account.this, getString(R.string.toast_edit_acc_success),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setPreferences() {
		// The values written are those captured when checkAccount ran, not what the fields hold
		// now.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(Activity_Edit_Account.this);
		SharedPreferences.Editor edit = prefs.edit();

		edit.putString(getString(R.string.prefs_email), str_email);
		edit.putString(getString(R.string.prefs_password), str_password);
		edit.putString(getString(R.string.prefs_firstname), str_fname);
		edit.putString(getString(R.string.prefs_lastname), str_lname);
		edit.putString(getString(R.string.prefs_driver), str_driver);
		// commit writes the preferences synchronously before the success toast appears.
		edit.commit();
	}
}

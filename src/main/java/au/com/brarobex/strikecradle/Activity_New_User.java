/*
 * Sign-up screen that collects first name, last name, email and password, checks them locally, and
 * sends them with NetSuite_CreateAccount; the reply arrives in onAccountCreated. On success it
 * stores the credentials and names in default shared preferences and blanks any saved card
 * details. It then inserts an account row built from those preferences and moves on to
 * Activity_VehicleDetails. setPreferences has to run before the insert, because the insert reads
 * its values back from preferences. Both the system back button and the on-screen back arrow
 * return to Activity_Login and finish this screen.
 */
package au.com.brarobex.strikecradle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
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

import au.com.brarobex.strikecradle.facebook.FacebookHelper;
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
import au.com.brarobex.strikecradle.netsuite.NetSuite_CreateAccount;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.Validations;

public class Activity_New_User extends Activity implements View.OnClickListener, INetSuite {

	ImageView img_add_account, img_vehicle_arrow, img_vehicles, img_edit, back, img_fb_toggle;
	EditText ed_fname, ed_lname, ed_email, ed_password;
	TextView tv_fname, tv_lname, tv_email, tv_password, tv_facebook;
	RelativeLayout relative;
	/**
	 * Captured from the text fields on each submit and reused by setPreferences, so they always
	 * hold the values from the last submit.
	 */
	String str_fname, str_lname, str_email, str_password ,str_driver;
	private static boolean toggle_check = false;
	FacebookHelper mFacebookHelper;
	ProgressDialog faceBookdialog;
	/**
	 * Opened and closed inside onAccountCreated; it is not kept open between calls.
	 */
	Application_Database database;
	@Override
	public void onBackPressed() {
		// Starts the login screen and finishes this one instead of relying on the back stack.
		Intent back = new Intent(Activity_New_User.this, Activity_Login.class);
		startActivity(back);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account);
		
		
		setUpLayout();
	}

	private void setUpLayout() {
		ed_fname = (EditText) findViewById(R.id.ed_account_first_name);
		ed_lname = (EditText) findViewById(R.id.ed_account_last_name);
		ed_email = (EditText) findViewById(R.id.ed_account_email);
		ed_password = (EditText) findViewById(R.id.ed_account_password);
		img_add_account = (ImageView) findViewById(R.id.img_account_add);
		img_edit = (ImageView) findViewById(R.id.img_account_edit);
		img_vehicle_arrow = (ImageView) findViewById(R.id.img_account_vehicles_arrow);
		img_vehicles = (ImageView) findViewById(R.id.img_account_vehicles);
		back = (ImageView) findViewById(R.id.back);
		relative = (RelativeLayout) findViewById(R.id.rl_main);
		tv_fname = (TextView) findViewById(R.id.tv_account_first_name);
		tv_lname = (TextView) findViewById(R.id.tv_account_last_name);
		tv_email = (TextView) findViewById(R.id.tv_account_email);
		tv_password = (TextView) findViewById(R.id.tv_account_password);
		// Loads the bundled font from assets and applies it to the four field labels.
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/MagistralC-Bold.otf");
		tv_fname.setTypeface(font);
		tv_lname.setTypeface(font);
		tv_email.setTypeface(font);
		tv_password.setTypeface(font);
		// The activity_account layout's vehicle and edit controls are hidden, because this screen
		// only creates an account.
		img_vehicle_arrow.setVisibility(View.GONE);
		img_vehicles.setVisibility(View.GONE);
		
		img_edit.setVisibility(View.GONE);
		// Tapping the background hides the keyboard; the add image submits the form.
		relative.setOnClickListener(this);
		img_add_account.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_main:
			// Any view in the window supplies a valid token, so ed_fname's token closes the
			// keyboard whichever field has focus.
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ed_fname.getWindowToken(), 0);
			break;
		case R.id.back:
			Intent back = new Intent(Activity_New_User.this, Activity_Login.class);
			startActivity(back);
			finish();
			break;
		case R.id.img_account_add:
			createAccount();
			break;

		default:
			break;
		}
	}

	private void createAccount() {
		str_fname = ed_fname.getText().toString();
		str_lname = ed_lname.getText().toString();
		str_email = ed_email.getText().toString();
		str_password = ed_password.getText().toString();
		// Checks run in a fixed order and stop at the first failure: all four fields must be
		// non-empty, then name lengths, password length and email format are checked. A failing
		// length or format check also clears the field.
		if (Validations.isEmpty(str_fname)) {
			Toast.makeText(Activity_New_User.this,
					"Please enter first name", Toast.LENGTH_SHORT)
					.show();
			ed_fname.requestFocus();
		} else if (Validations.isEmpty(str_lname)) {
			Toast.makeText(Activity_New_User.this,
					"Please enter last name", Toast.LENGTH_SHORT)
					.show();
			ed_lname.requestFocus();
		} else if (Validations.isEmpty(str_email)) {
			Toast.makeText(Activity_New_User.this,
					"Please enter email", Toast.LENGTH_SHORT)
					.show();
			ed_email.requestFocus();
		} else if (Validations.isEmpty(str_password)) {
			Toast.makeText(Activity_New_User.this,
					"Please enter password", Toast.LENGTH_SHORT)
					.show();
			ed_password.requestFocus();
		}
			else if(!Validations.isNameLengthValid(str_fname)){
			Toast.makeText(Activity_New_User.this,
					"First name should be of atleast 2 characters", Toast.LENGTH_SHORT)
					.show();
			ed_fname.requestFocus();
			ed_fname.setText("");
		}else if(!Validations.isNameLengthValid(str_lname)){
			Toast.makeText(Activity_New_User.this,
					"Last name should be of atleast 2 characters", Toast.LENGTH_SHORT)
					.show();
			ed_lname.requestFocus();
			ed_lname.setText("");
		}else if(!Validations.isLenthValid(str_password)){
			Toast.makeText(Activity_New_User.this,
					"Password must be atleast 6-20 characters", Toast.LENGTH_SHORT)
					.show();
			ed_password.requestFocus();
			ed_password.setText("");
		}else if(!Validations.isEmailValid(str_email)){
			Toast.makeText(Activity_New_User.this,
					"Please enter valid email", Toast.LENGTH_SHORT)
					.show();
			ed_email.requestFocus();
			ed_email.setText("");
		} else {
			// Without connectivity nothing is sent and only a toast is shown.
			if (Validations.checkWIFI(Activity_New_User.this)) {
				// Runs asynchronously; its outcome arrives in onAccountCreated.
				new NetSuite_CreateAccount(this, this, str_email, str_fname,
						str_lname, str_password).execute();
			} else {
				Toast.makeText(Activity_New_User.this,
						"No Internet Connectivity", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	

	

	@Override
	public void onCheckAccount(Responds_CheckAccount result) {

	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {
		// SQL, null and other exceptions are only printed, so the user sees no message when one
		// occurs.
		try{
			if (result!=null) {
				if(result.isSuccess())
				{
						Toast.makeText(this, getString(R.string.toast_new_account_success), Toast.LENGTH_SHORT).show();
						// Preferences are written first because the insert below reads email,
						// names and password back from them.
						setPreferences();
						resetCreditCardDetails();
						
						
						database = new Application_Database(this);
						database.open();
						long rowId=database.insertAccountInfo(PreferenceManager
								.getDefaultSharedPreferences(this).getString(
										getString(R.string.prefs_email), ""), PreferenceManager
								.getDefaultSharedPreferences(this).getString(
										getString(R.string.prefs_firstname), "")
								, PreferenceManager
								.getDefaultSharedPreferences(this).getString(
										getString(R.string.prefs_lastname), ""), PreferenceManager
								.getDefaultSharedPreferences(this).getString(
										getString(R.string.prefs_password), ""));
						Log.d("!!!!!!!!","@@@@@@@@@@@"+rowId);
						database.close();
					 
						
						// finish() keeps the sign-up form from reappearing when the user presses
						// back on the vehicle screen.
						Intent intent = new Intent(Activity_New_User.this,
								Activity_VehicleDetails.class);
						startActivity(intent);
						finish();
				}else if(result.getWarning_code() != null){
					if(result.getWarning_code().equals("CA01")){
						Toast.makeText(this, "Email already exist" , Toast.LENGTH_SHORT).show();
					}else if(result.getWarning_code().equals("CA02")){
						Toast.makeText(this, "Email already exist" , Toast.LENGTH_SHORT).show();
					}else if(result.getWarning_code().equals("CA03")){
						Toast.makeText(this, "The email address matches a deactivated account" , Toast.LENGTH_SHORT).show();
					}
				}else if(result.getWarning_code() == null){
					Toast.makeText(this, "Server Error" , Toast.LENGTH_SHORT).show();
				}
				
		
			} else {
				Toast.makeText(this, "Server Error" , Toast.LENGTH_SHORT).show();
			}
			
		
		}
			catch (SQLException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
		    e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
}
	
	
	
	


	/**
	 * Blanks the four stored card fields, so card details saved earlier in preferences do not
	 * carry over to the new account.
	 */
	private void resetCreditCardDetails() {
		  Log.d("credit_card", "reset details");
	      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	              SharedPreferences.Editor editor = preferences.edit();

	              editor.putString(getString(R.string.prefs_cc_number), "");
	              editor.putString(getString(R.string.prefs_cc_name), "");
	              editor.putString(getString(R.string.prefs_cc_date), "");
	              editor.putString(getString(R.string.prefs_ccv), "");
	              editor.commit();
        
    }

	/**
	 * The remaining callbacks are empty, because this screen sends only the create-account
	 * request.
	 */
	@Override
	public void onAccountEdited(Responds_EditAccount result) {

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

	}

	private void setPreferences() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Activity_New_User.this);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(getString(R.string.prefs_email), str_email);
		editor.putString(getString(R.string.prefs_password), str_password);
		editor.putString(getString(R.string.prefs_firstname), str_fname);
		editor.putString(getString(R.string.prefs_lastname), str_lname);
		// A new account starts with the literal "empty" as its vehicle count.
		editor.putString(getString(R.string.prefs_vehicle_count), "empty");

		// commit writes synchronously, so the values are stored before the database insert reads
		// them.
		editor.commit();
	}

	

}

/*
 * Collects a payment card's number, holder name, expiry and card type, validates them, saves them
 * to the default SharedPreferences and then asks the user to confirm. Confirming copies those
 * saved values, together with stored vehicle, email and Bluetooth preferences, into the local
 * Application_Database and starts a NetSuite_SetVehicle task. Its outcome arrives in onVehicleSet,
 * which opens the next screen. credit() must run before the confirm button exists, because it both
 * writes the preferences the confirm handler reads and builds the alert dialog that onVehicleSet
 * dismisses. When a card number is already stored, the form opens prefilled with that number
 * masked.
 */
package au.com.brarobex.strikecradle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import au.com.brarobex.strikecradle.netsuite.NetSuite_SetVehicle;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.Validations;

import java.util.ArrayList;

/**
 * Serves as the click listener for its own views and dialogs, and as the item listener for the
 * card-type list; of the INetSuite callbacks, only onVehicleSet has a body.
 */
public class Activity_Credit extends Activity implements View.OnClickListener,
		INetSuite, AdapterView.OnItemClickListener {

	EditText ed_cc_no, ed_cc_name, ed_cc_expiry_mm, ed_cc_expiry_yy;
	TextView ed_cc_type, txt_ccNumber, txt_ccName, txt_ccExpiry, txt_ccV;
	/**
	 * str_ccv is filled from ed_cc_type, so it holds the chosen card-type text, and it is saved
	 * under the prefs_ccv key.
	 */
	String str_cc_no, str_cc_name, str_cc_expiry, str_ccv,
			str_cc_expiry_mm, str_cc_expiry_yy, clickedItem, strPrefCCNumber;
	ImageView submit, ok, cancel;
	Dialog alert, listDialog;
	ListView type_list;
	ArrayList<String> ccTypeList;
	RelativeLayout relative;
	Cursor cursor;
	Application_Database database;
	ArrayAdapter<String> typeAdapter;
	int id;
	/**
	 * True when a non-empty card number was stored at setup; credit() uses it to decide whether a
	 * masked number stands for the stored one.
	 */
	boolean ccPrefsCheck;
	
	/**
	 * After the default back handling, Activity_VehicleDetails is started and this activity is
	 * finished, so back always leads to that screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(this, Activity_VehicleDetails.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_credit);

		setupLayout();
	}

	private void setupLayout() {

		txt_ccNumber = (TextView) findViewById(R.id.tv_cc_no);
		txt_ccName = (TextView) findViewById(R.id.tv_cc_name);
		txt_ccExpiry = (TextView) findViewById(R.id.tv_cc_expiry);
		txt_ccV = (TextView) findViewById(R.id.tv_ccv);

		ed_cc_no = (EditText) findViewById(R.id.ed_cc_no);
		ed_cc_name = (EditText) findViewById(R.id.ed_cc_name);
		ed_cc_expiry_mm = (EditText) findViewById(R.id.ed_cc_expiry_mm);
		ed_cc_expiry_yy = (EditText) findViewById(R.id.ed_cc_expiry_yy);
		ed_cc_type = (TextView) findViewById(R.id.ed_cc_type);
		submit = (ImageView) findViewById(R.id.img_credit_submit);
		relative = (RelativeLayout) findViewById(R.id.rl_main);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/MagistralC-Bold.otf");

		txt_ccNumber.setTypeface(font);
		txt_ccName.setTypeface(font);
		txt_ccExpiry.setTypeface(font);
		txt_ccV.setTypeface(font);

		// The order of this list matters: the type dialog in onClick pre-checks rows 0, 1 and 2 by
		// matching these same three strings.
		ccTypeList = new ArrayList<String>();
		ccTypeList.add("American Express");
		ccTypeList.add("Visa");
		ccTypeList.add("Master Card");

		ed_cc_type.setOnClickListener(this);
		submit.setOnClickListener(this);
		relative.setOnClickListener(this);

		// Prefills the form only when a card number is stored; an empty or missing value leaves
		// the fields blank.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getString(
				getString(R.string.prefs_cc_number), "").equals("")) {
			ccPrefsCheck = true;
			getCCPreference();
		} else
			ccPrefsCheck = false;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main:
			// Tapping the background hides the soft keyboard, using the token of the activity
			// window that holds ed_cc_no.
			InputMethodManager inManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inManager.hideSoftInputFromWindow(ed_cc_no.getWindowToken(), 0);
			break;
		case R.id.ed_cc_type:
			// A new dialog and adapter are built on each tap, and the row matching the current
			// type text is checked. Text that matches none of the three strings leaves every row
			// unchecked.
			listDialog = new Dialog(this);
			listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			listDialog.setContentView(R.layout.dialog_type_list);
			typeAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_checked, ccTypeList);
			type_list = (ListView) listDialog.findViewById(R.id.list_cc_type);
			listDialog.show();
			type_list.setAdapter(typeAdapter);
			type_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (ed_cc_type.getText().toString().equals("American Express"))
				type_list.setItemChecked(0, true);
			else if (ed_cc_type.getText().toString().equals("Visa"))
				type_list.setItemChecked(1, true);
			else if (ed_cc_type.getText().toString().equals("Master Card"))
				type_list.setItemChecked(2, true);
			type_list.setOnItemClickListener(this);
			break;
		case R.id.img_credit_submit:
			credit();
			break;
		// The OK button of the confirmation dialog built in credit(); every card value here is
		// read back from the preferences that setPreferences just committed.
		case R.id.img_credit_ok:
			if (Validations.checkWIFI(this)) {
				// The database is opened, written twice and closed within this handler, so it is
				// not held open between taps.
				database = new Application_Database(this);
				database.open();
				database.insertVehicleInfo(PreferenceManager
						.getDefaultSharedPreferences(this).getString(
								getString(R.string.prefs_vehicle_year), ""),
						PreferenceManager.getDefaultSharedPreferences(this)
								.getString(getString(R.string.prefs_vehicle_model), ""),
						"",
						"",
						PreferenceManager.getDefaultSharedPreferences(this)
								.getString(getString(R.string.prefs_vehicle_make), ""),
						PreferenceManager.getDefaultSharedPreferences(this)
								.getString(getString(R.string.prefs_vehicle_plate),
										""),
										PreferenceManager.getDefaultSharedPreferences(this)
										.getString(getString(R.string.prefs_ccv),
												""),
										PreferenceManager.getDefaultSharedPreferences(this)
										.getString(getString(R.string.prefs_cc_number),
												""),
												PreferenceManager.getDefaultSharedPreferences(this)
												.getString(getString(R.string.prefs_cc_date),
														""),
														PreferenceManager.getDefaultSharedPreferences(this)
														.getString(getString(R.string.prefs_cc_name),
																""),
																"", "");
				// Stores a Bluetooth record keyed by the saved email and plate; the device value
				// comes from prefs_bluetooth_device, which this activity never writes.
				database.insertVehicleBluetoothInfo(
						PreferenceManager
								.getDefaultSharedPreferences(this)
								.getString(
										getString(R.string.prefs_email), ""),
						PreferenceManager.getDefaultSharedPreferences(this)
								.getString(
										getString(R.string.prefs_vehicle_plate),
										""), PreferenceManager
								.getDefaultSharedPreferences(this).getString(
										getString(R.string.prefs_bluetooth_device),
										""), "", "");
				database.close();
				// A missing renew flag defaults to true, and that flag becomes the task's third
				// argument. This activity implements INetSuite and is handed to the task.
				if (PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(getString(R.string.prefs_vehicle_renew_check), true))
					new NetSuite_SetVehicle(Activity_Credit.this, true, true).execute();
				else
					new NetSuite_SetVehicle(Activity_Credit.this, true, false).execute();
			} else {
				// Without connectivity nothing is written to the database and no request starts,
				// but the card preferences saved in credit() remain.
				Toast.makeText(this, "No internet connectivity",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_credit_cancel:
			// Cancel only closes the dialog; the preferences committed before it was shown stay
			// stored.
			alert.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the form, checks it and, only when every check passes, saves it and opens the
	 * confirmation dialog.
	 */
	private void credit() {

		// A number containing "*" is the masked prefill. When a stored number exists, the stored
		// full value replaces it. For example, stored "1234567812345678" shows as
		// "************5678", and submitting it unchanged sends "1234567812345678".
		if (!ed_cc_no.getText().toString().contains("*")) {
			str_cc_no = ed_cc_no.getText().toString();
		} else {
			if (ccPrefsCheck)
				str_cc_no = strPrefCCNumber;
			else
				str_cc_no = ed_cc_no.getText().toString();
		}
		str_cc_name = ed_cc_name.getText().toString();
		str_cc_expiry_mm = ed_cc_expiry_mm.getText().toString();
		str_cc_expiry_yy = ed_cc_expiry_yy.getText().toString();
		str_ccv = ed_cc_type.getText().toString();
		// The expiry is saved as "mm/yy", for example "07" and "25" give "07/25". getCCPreference
		// relies on this layout when it splits the date at indexes 0–2 and 3–5.
		str_cc_expiry = str_cc_expiry_mm + "/" + str_cc_expiry_yy;

		// checking for empty fields
		if (Validations.isEmpty(str_cc_no)) {
			Toast.makeText(this, "Please enter CC number", Toast.LENGTH_SHORT)
					.show();
			ed_cc_no.requestFocus();
		} else if (Validations.isEmpty(str_cc_name)) {
			Toast.makeText(this, "Please enter CC name", Toast.LENGTH_SHORT)
					.show();
			ed_cc_name.requestFocus();
		} else if (Validations.isEmpty(str_cc_expiry_mm)) {
			Toast.makeText(this, "Please enter Expiry mm", Toast.LENGTH_SHORT)
					.show();
			ed_cc_expiry_mm.requestFocus();
		} else if (Validations.isEmpty(str_cc_expiry_yy)) {
			Toast.makeText(this, "Please enter Expiry yy", Toast.LENGTH_SHORT)
					.show();
			ed_cc_expiry_yy.requestFocus();
		} else if (Validations.isEmpty(str_ccv)) {
			Toast.makeText(this, "Please enter CC type", Toast.LENGTH_SHORT)
					.show();
			ed_cc_type.requestFocus();
		}
		// checking for valid fields' length
		else if (!Validations.isCCNumberLengthValid(str_cc_no)) {
			Toast.makeText(this, "Minimum length of CC No. should be of 16 digits",
					Toast.LENGTH_SHORT).show();
			ed_cc_no.requestFocus();
		} else if (!Validations.isNameLengthValid(str_cc_expiry_mm)) {
			Toast.makeText(this, "mm should be of 2 digits",
					Toast.LENGTH_SHORT).show();
			ed_cc_expiry_mm.requestFocus();
		} else if (!Validations.isNameLengthValid(str_cc_expiry_yy)) {
			Toast.makeText(this, "yy should be of 2 digits",
					Toast.LENGTH_SHORT).show();
			ed_cc_expiry_yy.requestFocus();
		} else {

			// Preferences are committed before the dialog appears, so the OK handler reads the
			// values that were just validated.
			setPreferences();
			alert = new Dialog(this);
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alert.setContentView(R.layout.dialog_alert);
			// Both buttons live inside the dialog's layout, so they are found through the dialog.
			// Their clicks route back to onClick by view id.
			ok = (ImageView) alert.findViewById(R.id.img_credit_ok);
			cancel = (ImageView) alert.findViewById(R.id.img_credit_cancel);
			alert.show();
			cancel.setOnClickListener(this);
			ok.setOnClickListener(this);
		}
	}

	@Override
	public void onLogin(Responds_Login result) {

	}

	@Override
	public void onGetAccountInfo(Responds_Account_Info result) {

	}

	@Override
	public void onCheckAccount(Responds_CheckAccount result) {

	}

	@Override
	public void onPasswordReminder(Responds_PasswordReminder result) {

	}

	@Override
	public void onChangedPassword(Responds_ChangePassword result) {

	}

	@Override
	public void onAccountEdited(Responds_EditAccount result) {

	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {

	}

	@Override
	public void onVehicleSet(Responds_SetVehicle result) {
		// The confirmation dialog built in credit() is closed first, whatever the result.
		alert.dismiss();
		try {
			if (result.isSuccess()) {
				// The string "empty" in prefs_vehicle_count sends the user to
				// Activity_Settings_Docking, and any other value goes to Activity_Vehicle. Either
				// way the count is then marked "filled".
				if (PreferenceManager.getDefaultSharedPreferences(this)
						.getString(getString(R.string.prefs_vehicle_count), "")
						.equals("empty")) {
					Intent i = new Intent(this, Activity_Settings_Docking.class);
					startActivity(i);
					finish();
				} else {
					Intent i = new Intent(this, Activity_Vehicle.class);
					startActivity(i);
					finish();
				}
				// finish() does not stop this method, so the count is still written after the next
				// screen starts.
				setVehicleCountPreferences();
			} else {
				// Only warning code SV05 produces a message; any other failure leaves the user on
				// this screen with no feedback.
				if (result.getWarning_code().equals("SV05")) {
					Toast.makeText(this, "Credit card charge failed.",
							Toast.LENGTH_SHORT).show();
				}
			}
		}catch(NullPointerException e){
			Toast.makeText(this,
					"Invalid Credit card number", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void setVehicleCountPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getString(R.string.prefs_vehicle_count), "filled");
		// commit() writes synchronously, so the new value is stored before this method returns.
		editor.commit();
	}

	@Override
	public void onVehicleDelete(Responds_DeleteVehicle result) {

	}

	/**
	 * Saves the four validated card values under their preference keys; a later submission
	 * overwrites them.
	 */
	private void setPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(getString(R.string.prefs_cc_number), str_cc_no);
		editor.putString(getString(R.string.prefs_cc_name), str_cc_name);
		editor.putString(getString(R.string.prefs_cc_date), str_cc_expiry);
		editor.putString(getString(R.string.prefs_ccv), str_ccv);
		editor.commit();

	}

	/**
	 * Keeps the full stored number in strPrefCCNumber for credit() and shows only its last four
	 * characters. It needs a stored number of at least four characters and a date of at least
	 * five, such as "07/25"; shorter values make substring throw StringIndexOutOfBoundsException.
	 */
	public void getCCPreference() {
		strPrefCCNumber = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getString(R.string.prefs_cc_number), "");
		String strCCNumber = strPrefCCNumber.substring(
				strPrefCCNumber.length() - 4, strPrefCCNumber.length());

		// only the last four digits of the stored number are shown
		ed_cc_no.setText("************" + strCCNumber);

		String ccDate = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getString(R.string.prefs_cc_date), "");
		ed_cc_expiry_mm.setText(ccDate.substring(0, 2));
		// Index 2 holds the "/" written by credit(), so the year is taken from indexes 3 to 5.
		ed_cc_expiry_yy.setText(ccDate.substring(3, 5));
		ed_cc_name.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getString(R.string.prefs_cc_name), ""));
		ed_cc_type.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getString(R.string.prefs_ccv), ""));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
		clickedItem = parent.getItemAtPosition(position).toString();

		(((CheckedTextView) v)).setChecked(!(((CheckedTextView) v))
				.isChecked());
		listDialog.dismiss();
		ed_cc_type.setText(clickedItem);
	}

}

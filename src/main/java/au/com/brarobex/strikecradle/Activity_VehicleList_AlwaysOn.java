/*
 * Lets the user pick one of the account's vehicles and name its driver, then returns RESULT_OK or
 * RESULT_CANCELED to the calling activity. onCreate requests account info with the stored email
 * and password. onGetAccountInfo turns the reply into Vehicle_List_Bean rows and pre-checks the
 * one whose plate matches the saved vehicle number. Tapping a row saves its plate, fills the name
 * fields from the local database and reveals them. OK then sends the driver request, and a
 * successful onVehicleSet reply stores the driver name and finishes. The saved plate preference
 * links these steps.
 */
package au.com.brarobex.strikecradle;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import au.com.brarobex.strikecradle.adapter.VehicleNumberListAdapter;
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
import au.com.brarobex.strikecradle.model.Vehicle_List_Bean;
import au.com.brarobex.strikecradle.netsuite.NetSuite_Account_Info;
import au.com.brarobex.strikecradle.netsuite.NetSuite_SetDriver;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.Validations;

import java.util.ArrayList;

public class Activity_VehicleList_AlwaysOn extends ListActivity implements INetSuite,
		View.OnClickListener {
	private TextView mTextView;
	/**
	 * Hidden until a row is tapped; on success the two name fields' contents become the stored
	 * driver name.
	 */
	private TextView mTxtDriverDetails;
	private ImageView mImgOk;
	private ImageView mImgCancel;
	private EditText mEditTxt_FirstName;
	private EditText mEditTxt_LastName;

	private ProgressBar mLoadingBar;
	/**
	 * Backs the list adapter; onListItemClick changes the checked flags in place and then notifies
	 * the adapter.
	 */
	private ArrayList<Vehicle_List_Bean> mVehicleList;
	private SharedPreferences mSharedPrefs;
	LinearLayout linear;

	@Override
	public void onBackPressed() {
		// Back behaves like Cancel: RESULT_CANCELED with an empty Message extra.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("Message", "");
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mVehicleList = new ArrayList<Vehicle_List_Bean>();

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vehicle_list_manually);
		setupUI();
		// Without Wi-Fi no request is made, so the list is never filled and only the toast
		// appears.
		if (Validations.checkWIFI(this)) {
			new NetSuite_Account_Info(this, this, PreferenceManager
					.getDefaultSharedPreferences(this).getString(
							getString(R.string.prefs_email), ""),
					PreferenceManager.getDefaultSharedPreferences(this)
							.getString(getString(R.string.prefs_password), ""))
					.execute();
		} else {
			Toast.makeText(this, "No Internet Connectivity", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Enforces single selection. Every item is cleared first, so the toggle below always ends with
	 * the tapped item checked. Its plate is saved before the driver lookup, and the driver name
	 * fields with OK and Cancel are shown.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditTxt_FirstName.getWindowToken(), 0);
		for (Vehicle_List_Bean d : mVehicleList)
			d.setChecked(false);
		mSharedPrefs
				.edit()
				.putString(
						getResources().getString(
								R.string.prefs_vehicle_number),
						mVehicleList.get(position).getNumber_plate()).commit();

		mVehicleList.get(position).setChecked(
				!mVehicleList.get(position).isChecked());
		((BaseAdapter) l.getAdapter()).notifyDataSetChanged();

		// Fills the name fields from the local database for this plate, or clears them when none
		// is stored, before the fields are revealed.
		getDriverDetails(mVehicleList.get(position).getNumber_plate());
		mTxtDriverDetails.setVisibility(View.VISIBLE);
		mEditTxt_FirstName.setVisibility(View.VISIBLE);
		mEditTxt_LastName.setVisibility(View.VISIBLE);
		mImgOk.setVisibility(View.VISIBLE);
		mImgCancel.setVisibility(View.VISIBLE);

	}

	/**
	 * Reads driver rows for the plate, with columns 4 and 5 as the first and last names shown.
	 * With several rows the last one wins, and with none both fields are cleared. A caught
	 * Exception is only printed, and the database is closed after the try in either case.
	 */
	private void getDriverDetails(String numberPlate) {
		Log.d("TESTTING_VEHICLE", numberPlate + "");
		Application_Database application_Database = new Application_Database(
				this);
		application_Database.open();
		try {
			Cursor cursor = application_Database.getDriverDetails(numberPlate);
			while (cursor.moveToNext()) {
				Log.d("TESTTING_VEHICLE",
						cursor.getString(0) + " " + cursor.getString(1) + " "
								+ cursor.getString(2) + " "
								+ cursor.getString(3) + " "
								+ cursor.getString(4) + " "
								+ cursor.getString(5));
				mEditTxt_FirstName.setText(cursor.getString(4));
				mEditTxt_LastName.setText(cursor.getString(5));

			}
			if (cursor.getCount() == 0) {
				mEditTxt_FirstName.setText("");
				mEditTxt_LastName.setText("");
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}
		application_Database.close();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Installs VehicleNumberListAdapter over mVehicleList, the same list that onListItemClick
	 * later mutates, so notifying the adapter redraws the checks.
	 */
	private void updateUI() {
		getListView().setVisibility(View.VISIBLE);
		ArrayAdapter<Vehicle_List_Bean> adapter = new ArrayAdapter<Vehicle_List_Bean>(
				this, android.R.id.text1, mVehicleList);
		VehicleNumberListAdapter vehiclenumberlistadapter = new VehicleNumberListAdapter(
				this, mVehicleList);
		Log.d("VEHICLELIST", "VEHICLE PLATE ARRAY DATA " + mVehicleList);
		setListAdapter(vehiclenumberlistadapter);
	}

	/**
	 * The driver name fields, their heading and the OK and Cancel buttons all start hidden, until a
	 * vehicle is picked.
	 */
	public void setupUI() {

		mTextView = (TextView) findViewById(R.id.vehicleText);
		mTxtDriverDetails = (TextView) findViewById(R.id.txt_vehicle_list_driver_details);
		mImgOk = (ImageView) findViewById(R.id.img_vehicle_list_ok);
		mImgCancel = (ImageView) findViewById(R.id.img_vehicle_list_cancel);
		mEditTxt_FirstName = (EditText) findViewById(R.id.ed_vehicle_list_driver_fname);
		mEditTxt_LastName = (EditText) findViewById(R.id.ed_vehicle_list_driver_lname);

		linear = (LinearLayout) findViewById(R.id.ll_main);
		mTextView.setText("Please select your car");
		mTxtDriverDetails.setText("Please enter driver details");
		mImgOk.setOnClickListener(this);
		mImgCancel.setOnClickListener(this);
		linear.setOnClickListener(this);
		mTxtDriverDetails.setVisibility(View.GONE);
		mEditTxt_FirstName.setVisibility(View.GONE);
		mEditTxt_LastName.setVisibility(View.GONE);
		mImgOk.setVisibility(View.GONE);
		mImgCancel.setVisibility(View.GONE);
	}

	@Override
	public void onCheckAccount(Responds_CheckAccount result) {
	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {
	}

	@Override
	public void onAccountEdited(Responds_EditAccount result) {
	}

	/**
	 * A null or unsuccessful reply keeps the screen open with the name fields intact, so OK can be
	 * tapped again. Success saves the driver name and returns RESULT_OK.
	 */
	@Override
	public void onVehicleSet(Responds_SetVehicle result) {
		if (result == null || !result.isSuccess()) {
			Toast.makeText(this, "Unable to set Driver.Please try again.",
					Toast.LENGTH_SHORT).show();

		} else {
			// The name is stored as "First Last" once the server has set the driver.
			mSharedPrefs
					.edit()
					.putString(
							getResources().getString(
									R.string.prefs_driver_selected),
							mEditTxt_FirstName.getText().toString()
									+ " "
									+ mEditTxt_LastName.getText()
											.toString()).commit();

			Intent returnIntent = new Intent();
			returnIntent.putExtra("Message", "");
			setResult(RESULT_OK, returnIntent);
			finish();
		}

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

	/**
	 * Appends one bean per vehicle with its plate, make and model, without clearing mVehicleList
	 * first. The bean whose plate equals the saved vehicle number is checked. With a saved "ABC1"
	 * and plates "XYZ2" and "ABC1", only the second is checked. A null reply or an empty array
	 * leaves the list unshown, and only a missing resource is caught.
	 */
	@Override
	public void onGetAccountInfo(Responds_Account_Info result) {
		try {
			if (result != null && result.getVehicles().length > 0) {
				for (int i = 0; i < result.getVehicles().length; i++) {
					Vehicle_List_Bean vehicle_List_Bean = new Vehicle_List_Bean(
							result.getVehicles()[i].getNumberplate(), result
									.getVehicles()[i].getMake(), result
									.getVehicles()[i].getModel());
					if (vehicle_List_Bean
							.getNumber_plate()
							.equals(mSharedPrefs
									.getString(
											getResources()
													.getString(
															R.string.prefs_vehicle_number),
											""))) {
						vehicle_List_Bean.setChecked(true);
					}
					mVehicleList.add(vehicle_List_Bean);
					Log.d("VEHICLELIST", "VEHICLE PLATE "
							+ result.getVehicles()[i].getNumberplate());
				}
				updateUI();
			}
		} catch (Resources.NotFoundException nfe) {
			System.out.println("Activity_VehicleList_AlwaysOn error is " + nfe);
			nfe.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the background container dismisses the keyboard.
		case R.id.ll_main: {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditTxt_FirstName.getWindowToken(), 0);
			break;
		}

		case R.id.img_vehicle_list_cancel: {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("Message", "");
			setResult(RESULT_CANCELED, returnIntent);
			finish();
			break;
		}

		case R.id.img_vehicle_list_ok: {
			// All three must be present: first name, last name and a saved plate. Otherwise the
			// else-if chain reports only the first missing item, in that order.
			if (mEditTxt_FirstName.getText().length() > 0
					&& mEditTxt_LastName.getText().length() > 0
					&& mSharedPrefs.getString(
							getResources().getString(
									R.string.prefs_vehicle_number), "").length() > 0) {
				if (Validations.checkWIFI(this)) {
					// Names are sent untrimmed, so a name made only of spaces passes the length
					// check above.
					new NetSuite_SetDriver(this, false, false,
							mEditTxt_FirstName.getText().toString(),
							mEditTxt_LastName.getText().toString()).execute();
				} else {
					Toast.makeText(this, "Internet not availaible",
							Toast.LENGTH_LONG).show();
				}
			} else if (mEditTxt_FirstName.getText().length() == 0) {
				Toast.makeText(this, "please enter first name of driver",
						Toast.LENGTH_SHORT).show();
			} else if (mEditTxt_LastName.getText().length() == 0) {
				Toast.makeText(this, "please enter last name of driver",
						Toast.LENGTH_SHORT).show();
			} else if (mSharedPrefs.getString(
					getResources().getString(R.string.prefs_vehicle_number), "")
					.length() == 0) {
				Toast.makeText(this, "please select vehicle first",
						Toast.LENGTH_SHORT).show();
			}
		}
			break;
		}
	}
}

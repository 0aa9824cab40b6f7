/*
 * Runs in two modes chosen by the "VIA" extra. "mobile" hides the vehicle list and shows driver
 * name fields, prefilled from preferences. "vehicle" hides the name fields and fetches the
 * account's vehicles from the server to list and store locally. Tapping a vehicle saves its plate
 * to preferences; OK sends the driver name through NetSuite_SetDriver, and on success onVehicleSet
 * saves it and returns. Back, cancel and success each finish the docking screen reached through a
 * static reference and start a new one.
 */
package au.com.brarobex.strikecradle;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

public class Activity_Settings_VehicleList extends ListActivity implements INetSuite, View.OnClickListener{



	/**
	 * Filled only by onGetAccountInfo, which appends without clearing.
	 */
	private ArrayList<Vehicle_List_Bean> mVehicleList = new ArrayList<Vehicle_List_Bean>();

	private SharedPreferences mSharedPrefs;

	private ProgressBar mLoadingBar;
	private TextView  mTextView,mTxtDriverDetails;
	private ImageView mImgOk,mImgCancel;
	private EditText mEditTxt_FirstName, mEditTxt_LastName;
	private boolean isBluetoothEnabled;
	private ListView mlistview;
	/**
	 * The docking screen instance published by Activity_Settings_Docking.staticActivityObj,
	 * captured in onCreate.
	 */
	Activity_Settings_Docking staticActObj;

	LinearLayout linear;

	@Override
	public void onBackPressed() {

		// Closes the existing docking screen before starting a fresh one, so only one stays on the
		// stack.
		staticActObj.finish();

		Intent intent = new Intent(Activity_Settings_VehicleList.this,Activity_Settings_Docking.class);
		startActivity(intent);
		finish();

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vehicle_list_manually);
		// Must follow setContentView because it looks up views in that layout.
		setupUI();

		staticActObj = Activity_Settings_Docking.staticActivityObj;

		// With any other "VIA" value every view stays shown and nothing is fetched.
		if(getIntent().getExtras()!=null){
			if(getIntent().getStringExtra("VIA").equals("mobile")){
				// Prefills only when a first name was stored; the last name is copied with it even
				// if empty.
				if(!mSharedPrefs.getString(getResources().getString(R.string.prefs_driver_selected_fname), "").equals("")){
					mEditTxt_FirstName.setText(mSharedPrefs.getString(getResources().getString(R.string.prefs_driver_selected_fname), ""));
					mEditTxt_LastName.setText(mSharedPrefs.getString(getResources().getString(R.string.prefs_driver_selected_lname), ""));
				}
				
				mTextView.setVisibility(View.GONE);
				mlistview.setVisibility(View.GONE);

			}else if(getIntent().getStringExtra("VIA").equals("vehicle")){
				
				
				mTxtDriverDetails.setVisibility(View.GONE);
				mEditTxt_FirstName.setVisibility(View.GONE);
				mEditTxt_LastName.setVisibility(View.GONE);
				mImgOk.setVisibility(View.GONE);
				mImgCancel.setVisibility(View.GONE);
				
				// Uses the stored email and password; the reply arrives in onGetAccountInfo.
				if (Validations.checkWIFI(this)){
					new NetSuite_Account_Info(Activity_Settings_VehicleList.this,Activity_Settings_VehicleList.this,
							PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_email), ""),
							PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_password), ""))
							.execute();

				}
				else
				{
					Toast.makeText(Activity_Settings_VehicleList.this, "No Internet Connectivity", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}




	/**
	 * Stores the selected vehicle number in the preferences and marks the vehicle as checked.
	 */

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard so it doesn't cover the list after a tap.
		imm.hideSoftInputFromWindow(mEditTxt_FirstName.getWindowToken(), 0);

		for (Vehicle_List_Bean d : mVehicleList) {
			d.setChecked(false);
		}

		// The tapped plate is saved before the toggle, so it stays saved even when the tap
		// unchecks it.
		mSharedPrefs.edit().putString(getResources().getString(R.string.prefs_vehicle_number),
				mVehicleList.get(position).getNumber_plate()).commit();



		// Every row was cleared above, so this checks the tapped row if it was unchecked; tapping
		// the checked row leaves none checked.
		mVehicleList.get(position).setChecked(!mVehicleList.get(position).isChecked());
		((BaseAdapter)l.getAdapter()).notifyDataSetChanged();

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	private void updateUI() {
		getListView().setVisibility(View.VISIBLE);

		ArrayAdapter arraayadapter = new ArrayAdapter(Activity_Settings_VehicleList.this, android.R.id.text1, mVehicleList);

		VehicleNumberListAdapter adapter = new VehicleNumberListAdapter(this, mVehicleList);
		Log.d("VEHICLELIST","VEHICLE PLATE ARRAY DATA "+mVehicleList);
		setListAdapter(adapter);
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

	@Override
	public void onVehicleSet(Responds_SetVehicle result) {

		// A null or failed reply keeps the screen open with the typed names intact.
		if (result == null || !result.isSuccess()) {
			Toast.makeText(this,"Unable to set Driver.Please try again.", Toast.LENGTH_SHORT).show();

		}else{

			// The driver name is saved only once the server has accepted it.
			mSharedPrefs.edit().putString(getResources().getString(R.string.prefs_driver_selected),mEditTxt_FirstName.getText().toString()+" "+mEditTxt_LastName.getText().toString()).commit();	
			// First and last names are also kept apart; onCreate uses them to prefill the next
			// "mobile" visit.
			mSharedPrefs.edit().putString(getResources().getString(R.string.prefs_driver_selected_fname),mEditTxt_FirstName.getText().toString()).commit();	
			mSharedPrefs.edit().putString(getResources().getString(R.string.prefs_driver_selected_lname),mEditTxt_LastName.getText().toString()).commit();	

			staticActObj.finish();
			Intent intent = new Intent(Activity_Settings_VehicleList.this,Activity_Settings_Docking.class);
			startActivity(intent);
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

	@Override
	public void onGetAccountInfo(Responds_Account_Info result) {

		try{

			// With zero vehicles or no reply nothing is written to the database and updateUI is not called.
			if (result != null && result.getVehicles().length > 0) {
				// Each vehicle is written to the database before the list is built.
				setVehicleDatabase(result);
				for(int i=0;i<result.getVehicles().length;i++){

					Vehicle_List_Bean vehicle_List_Bean = new Vehicle_List_Bean(result.getVehicles()[i].getNumberplate(), result.getVehicles()[i].getMake(), result.getVehicles()[i].getModel());
					
					// The row matching the saved plate starts checked, e.g. a saved "ABC123"
					// checks the vehicle with that plate.
					if (vehicle_List_Bean.getNumber_plate().equals(mSharedPrefs.getString(getResources().getString(R.string.prefs_vehicle_number),"")))
					{
						vehicle_List_Bean.setChecked(true);	
					}
					
					mVehicleList.add(vehicle_List_Bean);

					Log.d("VEHICLELIST","VEHICLE PLATE "+result.getVehicles()[i].getNumberplate());
				}

				// Builds a new adapter over the whole list.
				updateUI();

			}

		} catch (Resources.NotFoundException e) {
			System.out.println("Activity_Settings_VehicleList error "+e);

			e.printStackTrace();
		}


	}

	/**
	 * For each vehicle, inserts one vehicle-info row and then a Bluetooth row keyed by the account
	 * email, plate and the server's Bluetooth id. Blank strings fill the fields the reply does not
	 * provide, and the database is opened once for the whole loop.
	 */
	private void setVehicleDatabase(Responds_Account_Info result) {

		Application_Database database = new Application_Database(this);
		database.open();


		for(int i=0;i<result.getVehicles().length;i++){

			Log.d("in for88","@@"+result.getVehicles()[i].getModel());
			database.insertVehicleInfo(result.getVehicles()[i].getYear(),
					result.getVehicles()[i].getModel(),
					"",
					result.getVehicles()[i].getExpiry_date(),
					result.getVehicles()[i].getMake(),
					result.getVehicles()[i].getNumberplate(),
					"",
					"",
					"",
					"",
					result.getVehicles()[i].getLast_known_driver_first_name(),
					result.getVehicles()[i].getLast_known_driver_last_name());

			database.insertVehicleBluetoothInfo(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_email), ""), result.getVehicles()[i].getNumberplate(), result.getVehicles()[i].getBluetooth_id(), "", "");


		}


		database.close();

	}

	public void setupUI(){

		mTextView = (TextView) findViewById(R.id.vehicleText);
		mTxtDriverDetails = (TextView) findViewById(R.id.txt_vehicle_list_driver_details);
		mImgOk = (ImageView) findViewById(R.id.img_vehicle_list_ok);
		mImgCancel = (ImageView) findViewById(R.id.img_vehicle_list_cancel);
		mEditTxt_FirstName = (EditText) findViewById(R.id.ed_vehicle_list_driver_fname);
		mEditTxt_LastName = (EditText) findViewById(R.id.ed_vehicle_list_driver_lname);
		mlistview = (ListView) findViewById(android.R.id.list);
		linear = (LinearLayout) findViewById(R.id.ll_main);

		// The outer layout also gets this listener so a tap outside the fields can hide the
		// keyboard.
		mImgOk.setOnClickListener(this);
		linear.setOnClickListener(this);
		mImgCancel.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_vehicle_list_ok:

			// OK needs a first name, a last name and a saved plate; otherwise a toast names the
			// first missing one, checked in that order. In "mobile" mode the list is hidden, so
			// the plate must already be in preferences.
			if (mEditTxt_FirstName.getText().length() > 0 && mEditTxt_LastName.getText().length() > 0 && mSharedPrefs.getString(getResources().getString(R.string.prefs_vehicle_number),"").length() > 0) {

				if (Validations.checkWIFI(this)){
					// onVehicleSet reads the names from the fields again, so any edits made while
					// the request runs are what gets saved.
					new NetSuite_SetDriver(Activity_Settings_VehicleList.this, false,false, mEditTxt_FirstName.getText().toString(), mEditTxt_LastName.getText().toString()).execute();	

				} else {
					Toast.makeText(this,"Internet not availaible",Toast.LENGTH_LONG).show();
				}

			} else {


				if (mEditTxt_FirstName.getText().length() == 0) {
					Toast.makeText(this,"please enter first name of driver", Toast.LENGTH_SHORT).show();
				} else if (mEditTxt_LastName.getText().length() == 0) {
					Toast.makeText(this,"please enter last name of driver", Toast.LENGTH_SHORT).show();

				} else if (mSharedPrefs.getString(getResources().getString(R.string.prefs_vehicle_number),"").length() == 0) {
					Toast.makeText(this,"please select vehicle first", Toast.LENGTH_SHORT).show();

				}

			}

			break;


		case R.id.img_vehicle_list_cancel:

			// Cancel leaves the same way as back, without saving.
			staticActObj.finish();
			Intent intent = new Intent(Activity_Settings_VehicleList.this,Activity_Settings_Docking.class);
			startActivity(intent);
			finish();


			break;
		case R.id.ll_main: 

			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Tapping outside the fields only hides the keyboard.
			imm.hideSoftInputFromWindow(mEditTxt_FirstName.getWindowToken(), 0);

			break;

		default:
			break;
		}
	}


}

/*
 * Collects a new vehicle's year, make, model and plate, checks them, and registers the vehicle
 * with the server before saving it locally. addVehicle validates the fields, writes them to shared
 * preferences and, when Wi-Fi is available, logs in with the stored email and password. onLogin
 * then sends the set-vehicle request when a slot is free, or moves to the credit screen when none
 * is. onVehicleSet confirms with a dialog whose OK inserts the row into Application_Database and
 * returns to the vehicle list. The str_ fields carry the typed values from addVehicle to that
 * later insert, across both asynchronous replies.
 */
package au.com.brarobex.strikecradle;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import au.com.brarobex.strikecradle.netsuite.NetSuite_Login;
import au.com.brarobex.strikecradle.netsuite.NetSuite_SetVehicle;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.ServiceTools;
import au.com.brarobex.strikecradle.utils.Validations;

public class Activity_VehicleDetails extends Activity implements View.OnClickListener, INetSuite{
	
	EditText vehicle_year;
	EditText vehicle_make;
	EditText vehicle_model;
	EditText number_plate;
	EditText expires;
	
	TextView txt_vehicle_year;
	TextView txt_vehicle_make;
	TextView txt_vehicle_model;
	TextView txt_number_plate;
	TextView txt_expires;
	
	ImageView add_vehicle;
	ImageView edit_vehicle;
	ImageView renew;
	ImageView back;
	ImageView bluetooth;
	
	RelativeLayout rlConfigureBluetooth;
	LinearLayout rlExpires;
	
	/**
	 * Created anew in the dialog's OK handler each time a vehicle is confirmed, and opened and
	 * closed around the single insert.
	 */
	Application_Database database;
	
	/**
	 * Filled by addVehicle and read again in the onVehicleSet dialog after two network round
	 * trips. They therefore hold the values as they were when Add was tapped, even if the fields
	 * are edited meanwhile.
	 */
	String str_vehicle_year;
	String str_vehicle_make;
	String str_vehicle_model;
	String str_number_plate;
	String str_expires;
	String str_driver_fname;
	String str_driver_lname;
	String str_bluetooth;
	
	Context context;
	LinearLayout linear;
	
	@Override
	public void onBackPressed() {
		// Besides the default finish, this starts Activity_Vehicle, so Back leads to the vehicle
		// list just as the back image does in onClick.
		super.onBackPressed();
		Intent back = new Intent(this,Activity_Vehicle.class);
		startActivity(back);
		finish();		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vehicle_details);
        setUpLayout();      	
    }    
    private void setUpLayout() {
    	vehicle_year = (EditText)findViewById(R.id.ed_vehicle_year);
    	vehicle_make = (EditText)findViewById(R.id.ed_vehicle_make);
    	vehicle_model = (EditText)findViewById(R.id.ed_vehicle_model);
    	number_plate = (EditText)findViewById(R.id.ed_number_plate);
    	expires = (EditText)findViewById(R.id.ed_expires);
    	
    	add_vehicle = (ImageView)findViewById(R.id.img_add_vehicle);
    	edit_vehicle = (ImageView)findViewById(R.id.img_edit_vehicle);
    	renew = (ImageView)findViewById(R.id.img_renew);
    	
    	bluetooth = (ImageView) findViewById(R.id.img_configure_bl);
    	
    	
    	back = (ImageView)findViewById(R.id.back);
    	txt_vehicle_year = (TextView)findViewById(R.id.tv_vehicle_year);
    	txt_vehicle_make = (TextView)findViewById(R.id.tv_vehicle_make);
    	txt_vehicle_model = (TextView)findViewById(R.id.tv_vehicle_model);
    	txt_number_plate = (TextView)findViewById(R.id.tv_number_plate);
    	txt_expires = (TextView)findViewById(R.id.tv_expires);
    	
    	rlConfigureBluetooth = (RelativeLayout) findViewById(R.id.rl_configure_bl);
    	rlExpires = (LinearLayout) findViewById(R.id.rl_expires);
    	
    	linear = (LinearLayout) findViewById(R.id.linear);
    	// Loads the bundled font asset and applies it only to the five labels; the input fields
    	// keep their default typeface.
    	Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MagistralC-Bold.otf");
    	txt_vehicle_year.setTypeface(font);
    	txt_vehicle_make.setTypeface(font);
    	txt_vehicle_model.setTypeface(font);
    	txt_number_plate.setTypeface(font);
    	txt_expires.setTypeface(font);
    	
    	add_vehicle.setOnClickListener(this);
    	edit_vehicle.setOnClickListener(this);
    	
    	linear.setOnClickListener(this);
    	back.setOnClickListener(this);
    	rlConfigureBluetooth.setOnClickListener(this);
    	
    	// Edit, renew and the expiry row start hidden, so the screen opens ready for adding a
    	// vehicle.
    	edit_vehicle.setVisibility(View.GONE);
    	renew.setVisibility(View.GONE);
    	rlExpires.setVisibility(View.GONE);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
	// Tapping the background container hides the keyboard; the window token of any view in the
	// window works, and vehicle_year's is used.
	case R.id.linear:
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(
	      Context.INPUT_METHOD_SERVICE);
	      imm.hideSoftInputFromWindow(vehicle_year.getWindowToken(), 0); 
		break;
	}
	
	
	case R.id.back:
	{
		Intent back = new Intent(this,Activity_Vehicle.class);
		startActivity(back);
		finish();
		break;
	}

	case R.id.img_add_vehicle:
	{
		addVehicle();
		break;
	}
	case R.id.rl_configure_bl:{
		
		//Bluetooth can only be configured while no cradle service is running
		if(!ServiceTools.isServiceRunning(this, Service_Bluetooth.class.getName())
					&& !ServiceTools.isServiceRunning(this, Service_Allways_On.class.getName()) ){
		
		// Stores in the shared ApplicationGlobalClass.BTwasEnabled flag whether the adapter was
		// already on before the device list opens.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter.isEnabled()) {
		    Log.d("BTwasEnabled"," vd"+ApplicationGlobalClass.BTwasEnabled);
			ApplicationGlobalClass.BTwasEnabled = true;
		    Log.d("BTwasEnabled"," vd"+ApplicationGlobalClass.BTwasEnabled);
		  }
		  else {
			ApplicationGlobalClass.BTwasEnabled = false;	  
			Log.d("BTwasEnabled"," vd"+ApplicationGlobalClass.BTwasEnabled);
			
		  }

		Intent intent = new Intent(this,Activity_Settings_BluetoothList.class);
		startActivity(intent);
		
		}else{
			
			Toast.makeText(this, "Please Stop Strike Cradle Service First", Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	}
	}
	/**
	 * Checks run in a fixed order, and only the first failure is reported: empty year, make, model
	 * and plate, then year length, plate length, plate characters and plate spaces. For example,
	 * an empty year with everything else filled stops at the first toast and moves focus to the
	 * year field. A plate that fails Validations' length check gets a message naming a
	 * 10-character limit.
	 */
	private void addVehicle() 
	{
		str_vehicle_year = vehicle_year.getText().toString();
		str_vehicle_make = vehicle_make.getText().toString();
		str_vehicle_model = vehicle_model.getText().toString();
		str_number_plate = number_plate.getText().toString();
		if(Validations.isEmpty(str_vehicle_year))
		{
			Toast.makeText(this, "Please enter vehicle year", Toast.LENGTH_SHORT).show();
			vehicle_year.requestFocus();
		}
		else if(Validations.isEmpty(str_vehicle_make))
		{
			Toast.makeText(this, "Please enter vehicle make", Toast.LENGTH_SHORT).show();
			vehicle_make.requestFocus();			
		}
		else if(Validations.isEmpty(str_vehicle_model))
		{
			Toast.makeText(this, "Please enter vehicle model", Toast.LENGTH_SHORT).show();
			vehicle_model.requestFocus();			
		}
		else if(Validations.isEmpty(str_number_plate))
		{
			Toast.makeText(this, "Please enter number plate", Toast.LENGTH_SHORT).show();
			number_plate.requestFocus();			
		}
		else if(!Validations.isVehicleYearLengthValid(str_vehicle_year))
		{
			Toast.makeText(this, "Please enter valid year", Toast.LENGTH_SHORT).show();
			vehicle_year.requestFocus();			
		}
		else if(!Validations.isVehicleFieldsLengthValid(str_number_plate))
		{
			Toast.makeText(this, "Number Plate length cannot exceed 10 characters", Toast.LENGTH_SHORT).show();
			number_plate.requestFocus();			
		}
		else if(!str_number_plate.matches("[a-zA-Z0-9.? ]*"))
		{
			Toast.makeText(this, "You cannot enter special character and space in number plate", Toast.LENGTH_SHORT).show();			
		}
		else if(str_number_plate.contains(" "))
		{
			Toast.makeText(this, "You cannot enter special character and space in number plate", Toast.LENGTH_SHORT).show();
		}
		else
		{			
		// Preferences are written before the Wi-Fi check, so the typed values persist even when
		// there is no connection and no request is sent.
		setPreferences();		
		//A new vehicle is being added, so this is not a renewal
        PreferenceManager.getDefaultSharedPreferences(this) 
       		.edit() 
       		.putBoolean(getString(R.string.prefs_vehicle_renew_check), false) 
       		.commit(); 
        
		if(Validations.checkWIFI(Activity_VehicleDetails.this))
		{
			setPreferences();
			// The login reply arrives in onLogin, which continues the add flow. Credentials are
			// read from preferences and default to empty strings.
			new NetSuite_Login(this,this,PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_email), ""),
					PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_password), "")).execute();			
		}		
		else
		{
			Toast.makeText(Activity_VehicleDetails.this, "No Internet Connectivity",Toast.LENGTH_SHORT).show();
		}
		}
	}
	@Override
	public void onCheckAccount(Responds_CheckAccount result) 
	{
		
	}
	@Override
	public void onAccountCreated(Responds_CreateAccount result) 
	{
		
	}
	/**
	 * The dialog text depends on vehicle_count, which onLogin stored from the login reply. A count
	 * of 0 gives the trial message, and any other value gives the credit message. The dialog
	 * cannot be cancelled, so the local insert below happens only through OK. When the server did
	 * not set the vehicle, only a toast is shown and the screen stays open.
	 */
	@Override
	public void onVehicleSet(Responds_SetVehicle result) 
	{
			if(result == null || !result.isSuccess())
			{
				Toast.makeText(this, "Unable to add vehicle.Please try again.", Toast.LENGTH_SHORT).show();
				return;
			}
		    AlertDialog.Builder build = new AlertDialog.Builder(this);
			if(ApplicationGlobalClass.vehicle_count==0)
			{
				build.setMessage("Each new account receives a free 30 day trial,so your credit card will not be charged.");				
			}
			else
			{
				build.setMessage("Your card has not been charged as you had credit available from a deleted vehicle.");
			}
			build.setCancelable(false);
			build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					// Passes year and model first, make fifth and plate sixth, with empty strings
					// for the other eight arguments.
					database = new Application_Database(Activity_VehicleDetails.this);
					database.open();
					database.insertVehicleInfo(str_vehicle_year, str_vehicle_model, "", "", str_vehicle_make, str_number_plate, "", "", "", "", "", "");	
					Log.d("!!!!!!!!", "@@@@@@@@@@@" +str_vehicle_model);
					database.close();				
					Intent intent = new Intent(Activity_VehicleDetails.this, Activity_Vehicle.class);
					startActivity(intent);
					finish();
					dialog.dismiss();
				}
			});
			AlertDialog dialog = build.create();
			dialog.show();		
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
	public void onLogin(Responds_Login result) 
	{		
		// Saved globally before branching, because onVehicleSet reads it to choose the dialog
		// message.
		ApplicationGlobalClass.vehicle_count = result.getVehicle_count();	
		// A free slot leads to the set-vehicle request. No slot opens Activity_Credit and closes
		// this screen, so the vehicle is not sent and not inserted locally.
		if(result.isSlot_available() == true)
		{
		if(Validations.checkWIFI(this))
		{
			new NetSuite_SetVehicle(this,false,false).execute();
		}
		else
		{
			Toast.makeText(this, "No Internet Connectivity",Toast.LENGTH_SHORT).show();
		}
		}
		
		else if(result.isSlot_available()== false)
		{
			Intent intent = new Intent(this,Activity_Credit.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void onGetAccountInfo(Responds_Account_Info result) {
		
	}
	@Override
	public void onAccountEdited(Responds_EditAccount result) {
		
	}
	/**
	 * Commits year, make, model and plate synchronously under keys taken from string resources;
	 * expiry and driver names are not stored.
	 */
	private void setPreferences()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getString(R.string.prefs_vehicle_year), str_vehicle_year);
		editor.putString(getString(R.string.prefs_vehicle_make), str_vehicle_make);
		editor.putString(getString(R.string.prefs_vehicle_model), str_vehicle_model);
		editor.putString(getString(R.string.prefs_vehicle_plate), str_number_plate);		
		editor.commit();		
	}
}

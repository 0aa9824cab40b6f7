package au.com.brarobex.strikecradle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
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
import au.com.brarobex.strikecradle.utils.ServiceTools;
import au.com.brarobex.strikecradle.utils.Validations;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for editing an existing vehicle's year, make and model, and for renewing its
 * subscription. Plate and expiry are shown read-only. It implements INetSuite so the set-vehicle
 * task can report back through onVehicleSet.
 */
public class Activity_Edit_Vehicle extends Activity implements View.OnClickListener,INetSuite{

	String str_vehicle_year,str_vehicle_make,str_vehicle_model,str_number_plate,str_expires,str_bluetooth;
	EditText vehicle_year,vehicle_make,vehicle_model,number_plate,expires;
	ImageView add_vehicle,edit_vehicle,renew,bluetooth,back;
	TextView txt_vehicle_year,txt_vehicle_make,txt_vehicle_model,txt_number_plate,txt_expires;
	LinearLayout linear;
	String yearStr,makeStr,modelStr,numberStr,strExpiresInfo,formattedDate;
	private String offset;
	Date date;
	private SharedPreferences mSharedPrefs;
	/**
	 * Set to true only by the renew dialog's OK button and to false only by the edit button.
	 * onVehicleSet reads it to choose between the renewal and edit outcomes. A resubmit from
	 * onNewIntent keeps whatever value it last held.
	 */
	boolean renewCheck;
	Context context;
	String dFnameStr,dLnameStr;
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		setContentView(R.layout.activity_vehicle_details);
		setUpLayout();
		
		
		
	}
	
	@Override
	public void onBackPressed() {
		// Back always reopens the vehicle list and then ends this screen.
		super.onBackPressed();
		Intent back=new Intent(Activity_Edit_Vehicle.this,Activity_Vehicle.class);
		startActivity(back);
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// A redelivered intent must carry extras. When "id_change" is true, the vehicle is
		// resubmitted with the values currently in the fields.
		Log.d("bluetooth_back","onNewIntent "+intent.getExtras().getBoolean("id_change"));
		if(intent.getExtras().getBoolean("id_change")){
			Log.d("bluetooth_back","would run edit vehicle service");
			editVehicle();
		}
	}

	

	private void setUpLayout() {

		// The launching intent must supply these extras. str_expires is consumed by
		// formatExpiryDate.
		yearStr=getIntent().getExtras().getString("str_year");
		makeStr=getIntent().getExtras().getString("str_make");
		modelStr=getIntent().getExtras().getString("str_model");
		numberStr=getIntent().getExtras().getString("str_number");
		strExpiresInfo=getIntent().getExtras().getString("str_expires");

		vehicle_year=(EditText) findViewById(R.id.ed_vehicle_year);
		vehicle_make=(EditText) findViewById(R.id.ed_vehicle_make);
		vehicle_model=(EditText) findViewById(R.id.ed_vehicle_model);
		number_plate=(EditText) findViewById(R.id.ed_number_plate);
		expires=(EditText) findViewById(R.id.ed_expires);
		add_vehicle=(ImageView) findViewById(R.id.img_add_vehicle);
		edit_vehicle=(ImageView) findViewById(R.id.img_edit_vehicle);
		renew=(ImageView) findViewById(R.id.img_renew);
		bluetooth=(ImageView) findViewById(R.id.img_configure_bl);
		back=(ImageView) findViewById(R.id.back);
		txt_vehicle_year=(TextView) findViewById(R.id.tv_vehicle_year);
		txt_vehicle_make=(TextView) findViewById(R.id.tv_vehicle_make);
		txt_vehicle_model=(TextView) findViewById(R.id.tv_vehicle_model);
		txt_number_plate=(TextView) findViewById(R.id.tv_number_plate);
		txt_expires=(TextView) findViewById(R.id.tv_expires);
		linear=(LinearLayout) findViewById(R.id.linear);

		// Set font on textview
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MagistralC-Bold.otf");
		txt_vehicle_year.setTypeface(font);
		txt_vehicle_make.setTypeface(font);
		txt_vehicle_model.setTypeface(font);
		txt_number_plate.setTypeface(font);
		txt_expires.setTypeface(font);

		// onClick method
		edit_vehicle.setOnClickListener(this);
		back.setOnClickListener(this);
		linear.setOnClickListener(this);
		renew.setOnClickListener(this);
		bluetooth.setOnClickListener(this);
		
		// The details layout includes an add button, which this screen hides.
		add_vehicle.setVisibility(View.GONE);

		Log.d("in edit vehicle class",""+yearStr +"   "+makeStr);

		// This must run before the expiry field is filled below, because it sets formattedDate.
		formatExpiryDate();

		// set vehicle data on edittext
		vehicle_year.setText(yearStr);
		vehicle_make.setText(makeStr);
		vehicle_model.setText(modelStr);
		number_plate.setText(numberStr);
		expires.setText(formattedDate);

		// disable edittext
		number_plate.setEnabled(false);
		expires.setEnabled(false);
		
		mSharedPrefs=PreferenceManager.getDefaultSharedPreferences(this);
		
		


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent back=new Intent(Activity_Edit_Vehicle.this,Activity_Vehicle.class);
			startActivity(back);
			finish();
			break;

		case R.id.linear:
			// Tapping the background hides the keyboard. The year field only supplies the window
			// token.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(vehicle_year.getWindowToken(), 0);
			break;

		case R.id.img_edit_vehicle:
			renewCheck=false;
			editVehicle();
			break;

		case R.id.img_renew:
			// Renewal asks for confirmation first, and only when a connection exists. The dialog's
			// OK then runs editVehicle with renewCheck set to true.
			if(Validations.checkWIFI(Activity_Edit_Vehicle.this)){
				showConfirmationAlert();
			}else{
				//No Internet Connectivity
				Toast.makeText(Activity_Edit_Vehicle.this,"No Internet Connectivity",Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.img_configure_bl:
			// Bluetooth setup is refused while either background service is running.
			if(!(ServiceTools.isServiceRunning(Activity_Edit_Vehicle.this,Service_Bluetooth.class.getName())) &&
					!(ServiceTools.isServiceRunning(Activity_Edit_Vehicle.this,Service_Allways_On.class.getName()))){
				BluetoothAdapter mBluetoothAdapter;
				// Records whether Bluetooth was already on before the device list screen opens.
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if(mBluetoothAdapter.isEnabled()){
					Log.d("BTwasEnabled"," vd"+ApplicationGlobalClass.BTwasEnabled);
					ApplicationGlobalClass.BTwasEnabled=true;
					Log.d("BTwasEnabled"," vd"+ApplicationGlobalClass.BTwasEnabled);
				}
				else{
					ApplicationGlobalClass.BTwasEnabled=false;
					Log.d("BTwasEnabled"," vd"+ApplicationGlobalClass.BTwasEnabled);
				}
				
				Intent intent=new Intent(Activity_Edit_Vehicle.this,Activity_Settings_BluetoothList.class);
				intent.putExtra("numberStr", numberStr);
				intent.putExtra("via", "new");
				startActivity(intent);
			}
			else{
				Toast.makeText(this, "Please Stop Strike Cradle Service First", Toast.LENGTH_SHORT).show();
			}
			

			break;
		}

	}




	/**
	 * Checks year, make, model and plate in that order. The first empty field gets a toast and
	 * focus, and nothing is sent.
	 */
	private void editVehicle() {

		str_vehicle_year=vehicle_year.getText().toString();
		str_vehicle_make=vehicle_make.getText().toString();
		str_vehicle_model=vehicle_model.getText().toString();
		str_number_plate=number_plate.getText().toString();

		if(Validations.isEmpty(str_vehicle_year)){
			Toast.makeText(Activity_Edit_Vehicle.this, "Please enter vehicle year",Toast.LENGTH_SHORT).show();
			vehicle_year.requestFocus();
		}else if(Validations.isEmpty(str_vehicle_make)){
			Toast.makeText(Activity_Edit_Vehicle.this, "Please enter vehicle make",Toast.LENGTH_SHORT).show();
			vehicle_make.requestFocus();
		}else if(Validations.isEmpty(str_vehicle_model)){
			Toast.makeText(Activity_Edit_Vehicle.this, "Please enter vehicle model",Toast.LENGTH_SHORT).show();
			vehicle_model.requestFocus();
		}else if(Validations.isEmpty(str_number_plate)){
			Toast.makeText(Activity_Edit_Vehicle.this, "Please enter number plate",Toast.LENGTH_SHORT).show();
			number_plate.requestFocus();
		}else{
			if(Validations.checkWIFI(Activity_Edit_Vehicle.this)){
				// Store vehicle details in preferences
				setPreferences();
				// The stored renew flag and the task's third argument always match renewCheck.
				if(renewCheck){
					PreferenceManager.getDefaultSharedPreferences(Activity_Edit_Vehicle.this).edit().putBoolean(getString(R.string.prefs_vehicle_renew_check),true).commit();
					new NetSuite_SetVehicle(Activity_Edit_Vehicle.this,true,true).execute();
				}
				else{
					PreferenceManager.getDefaultSharedPreferences(Activity_Edit_Vehicle.this).edit().putBoolean(getString(R.string.prefs_vehicle_renew_check),false).commit();
					new NetSuite_SetVehicle(Activity_Edit_Vehicle.this,true,false).execute();
				}
			}else{
				// No Internet Connectivity
				Toast.makeText(Activity_Edit_Vehicle.this, "No Internet Connectivity",Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onCheckAccount(Responds_CheckAccount result) {

	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {

	}

	/**
	 * On success, only a plain edit updates the local database; a renewal just returns to the
	 * vehicle list. Warning SV04 sends the user to card entry. Any other failure stays on this
	 * screen with a toast. A NullPointerException from the result is reported as a card problem.
	 */
	@Override
	public void onVehicleSet(Responds_SetVehicle result) {

		
		try{
			if (result.isSuccess()) {
				if(renewCheck){
					//Vehicle renewed successfully
					Toast.makeText(Activity_Edit_Vehicle.this, "Vehicle renewed successfully", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Activity_Edit_Vehicle.this, Activity_Vehicle.class);
					startActivity(intent);
					finish();
				}
				else{
					// update vehicle info
					updateVehicleInfo();
					//Vehicle edited successfully
					Toast.makeText(Activity_Edit_Vehicle.this, "Vehicle edited successfully", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Activity_Edit_Vehicle.this, Activity_Vehicle.class);
					startActivity(intent);
					finish();
				}
			} else {
				if(result.getWarning_code().equals("SV04")){
					//credit card details
					Toast.makeText(Activity_Edit_Vehicle.this, "Please enter credit card details", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Activity_Edit_Vehicle.this, Activity_Credit.class);
					startActivity(intent);
					finish();
				}
				else{
					// server error
					Toast.makeText(Activity_Edit_Vehicle.this, "Server error. Unable to renew vehicle", Toast.LENGTH_SHORT).show();
				}
			} 
		}catch(NullPointerException e){
			Log.d("in catch","credit card details");
			Toast.makeText(Activity_Edit_Vehicle.this, "Invalid credit card details. Please try again", Toast.LENGTH_SHORT).show();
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

	}

	@Override
	public void onAccountEdited(Responds_EditAccount result) {

	}

	@SuppressLint("SimpleDateFormat")
	private void formatExpiryDate() {
		// Format date

		String format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

		// Output is two-digit day, short month name, a comma and then the four-digit year, with no
		// space after the comma.
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM,yyyy");

		offset = "GMT-04:00";

		String strdate = strExpiresInfo;

		SimpleDateFormat sdf = new SimpleDateFormat(format);

		try {
			// If parsing fails, formattedDate keeps its earlier value and the stack trace is
			// printed.
			date = sdf.parse(strdate);
			formattedDate = sdf1.format(date);
			Log.d("date",date+"  "+formattedDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * commit() writes synchronously, so these values are stored before the network task starts.
	 */
	private void setPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getString(R.string.prefs_vehicle_year), str_vehicle_year);
		editor.putString(getString(R.string.prefs_vehicle_make), str_vehicle_make);
		editor.putString(getString(R.string.prefs_vehicle_model), str_vehicle_model);
		editor.putString(getString(R.string.prefs_vehicle_plate), str_number_plate);
		editor.commit();
	}

	/**
	 * Scans every local row for a plate match in column 5. A match updates that row; otherwise a
	 * new row is inserted with the unused fields left as empty strings.
	 */
	public void updateVehicleInfo(){
		boolean dbInsertCheck=false;
		Application_Database db=new Application_Database(Activity_Edit_Vehicle.this);
		db.open();
		Cursor c=db.getAllTitlesVehicleInfo();
		while (c.moveToNext()){
			Log.d("autoConnect","inside update vehicle info"+str_number_plate);
			if(c.getString(5).equals(str_number_plate)){
				dbInsertCheck=true;
				Log.d("autoConnect","inside update vehicle info    exists"+str_number_plate);
			}
		}
		c.close();
		if(dbInsertCheck==true){
			db.updateVehicleInfo(str_number_plate,str_vehicle_year,str_vehicle_model,str_vehicle_make,"","");
		}else{
			db.insertVehicleInfo(str_vehicle_year, str_vehicle_model, "", "", str_vehicle_make, str_number_plate, "", "", "","","","");
		}
		db.close();
	}

	public void showConfirmationAlert() {

		AlertDialog.Builder dd = new AlertDialog.Builder(Activity_Edit_Vehicle.this);
		dd.setTitle("Strike Alpha Cradle");
		dd.setMessage("Are you sure you wish to renew this vehicle subscription?");
		// Only the two buttons can close this dialog.
		dd.setCancelable(false);

		dd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Switches to renew mode and resubmits the current field values.
				renewCheck=true;
				editVehicle();
			}
		});


		dd.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog d = dd.create();
		d.show();



	}
}

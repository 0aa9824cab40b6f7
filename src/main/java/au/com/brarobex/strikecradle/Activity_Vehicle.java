/*
 * Lists the user's vehicles. When Validations.checkWIFI returns false they come from the local
 * database; otherwise the server is asked for account info. A server reply with vehicles is shown
 * through VehicleAdpater and copied into the local vehicle table, but only when that table is
 * empty. The offline path therefore lists what an earlier online visit saved. Buttons lead to
 * docking settings, to adding a vehicle, or back to account editing. Going back also stores
 * "account_check" for the tab host. onVehicleDelete either reloads the list or, when the delete
 * flag is set, sends the user to login.
 */
package au.com.brarobex.strikecradle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import au.com.brarobex.strikecradle.adapter.VehicleAdpater;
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
import au.com.brarobex.strikecradle.utils.VehicleBeans;

import java.util.ArrayList;

public class Activity_Vehicle extends Activity implements OnClickListener,
		INetSuite {
	ImageView back, nextStep, add_vehicle;
	ListView vehicle_list;
	VehicleAdpater vehicleListAdapter; 
	
	static boolean databaseCheck;
	Cursor cursor;
	Application_Database database;
	ArrayList<VehicleBeans> vehicleBeansList;
	ArrayList<String> arraylist,modelArrayList,expiryArrayList;
	
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity, but the lines below still run. They start
		// account editing and store the account-check value.
		super.onBackPressed();
		Intent back = new Intent(this,Activity_Edit_Account.class);
		startActivity(back);
		this.setPreferences();
		this.finish();
	}

	/**
	 * Stores "account_check", the value Activity_TabHost compares against to open its setup tab at
	 * index 2.
	 */
	private void setPreferences() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor editor = settings.edit();
		editor.putString(getString(R.string.prefs_account_check), "account_check");
		editor.commit();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vehicle);

		vehicle_list = (ListView) findViewById(R.id.listView_vehicle);

		add_vehicle = (ImageView) findViewById(R.id.imgAdd);
		back = (ImageView) findViewById(R.id.back);
		nextStep = (ImageView) findViewById(R.id.btn_next_step);
		add_vehicle.setOnClickListener(this);
		back.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		// A false checkWIFI result is treated as offline, so vehicles are read from the database
		// instead of the server.
		if (Validations.checkWIFI(this) == false) {
			database = new Application_Database(this);
			database.open();
			cursor = database.getAllTitlesVehicleInfo();
			vehicleBeansList = new ArrayList<VehicleBeans>();
			// The column indexes match the argument positions passed to insertVehicleInfo in
			// setVehicleDatabase: 0 year, 1 model, 3 expiry, 4 make, 5 plate, 10 and 11 driver
			// first and last name.
			while (cursor.moveToNext()) {
				VehicleBeans vehicleBeans = new VehicleBeans();
				Log.d("OFFLINE",cursor.getString(1)+"   "+cursor.getString(11));
				vehicleBeans.setStrMake(cursor.getString(4));
				vehicleBeans.setStrModel(cursor.getString(1));
				vehicleBeans.setStrYear(cursor.getString(0));
				vehicleBeans.setStrExpiryDate(cursor.getString(3));
				vehicleBeans.setStrNumberPlate(cursor.getString(5));
				vehicleBeans.setStrDriverFname(cursor.getString(10));
				vehicleBeans.setStrDriverLname(cursor.getString(11));
				vehicleBeansList.add(vehicleBeans);

			}
			// Both are closed before the adapter is built, because the beans already hold copies
			// of the values.
			cursor.close();
			database.close();
			// With no rows, only a toast appears and the list is left without an adapter.
			if (vehicleBeansList.size() == 0) {
				Toast.makeText(this, "Vehicle not found",
						Toast.LENGTH_SHORT).show();
			} else {
				vehicle_list.setBackgroundResource(R.drawable.buttonsbg);
				// Offline the adapter gets the bean list and a null response. Online it gets the
				// response and a null list.
				vehicleListAdapter = new VehicleAdpater(Activity_Vehicle.this,
						null, vehicleBeansList);
				vehicle_list.setAdapter(vehicleListAdapter);
			}
		} else {
			// The reply arrives in onGetAccountInfo, with this activity as the listener.
			new NetSuite_Account_Info(
					this,
					this,
					PreferenceManager.getDefaultSharedPreferences(this)
							.getString(getString(R.string.prefs_email), ""),
					PreferenceManager.getDefaultSharedPreferences(this)
							.getString(getString(R.string.prefs_password), ""))
					.execute();

		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Each button starts the next screen and then finishes this one, so this screen does not
		// stay on the back stack.
		case R.id.btn_next_step:
			 intent = new Intent(this, Activity_Settings_Docking.class);
			startActivity(intent);
			finish();
			break;
			

		case R.id.imgAdd:
			intent = new Intent(this, Activity_VehicleDetails.class);
			startActivity(intent);
			finish();

			break;
			
		case R.id.back:
			Intent back = new Intent(this,Activity_Edit_Account.class);
			startActivity(back);
			this.setPreferences();
			this.finish();
			break;
			

		default:
			break;
		}
	}

	@Override
	public void onCheckAccount(Responds_CheckAccount result) {
		
		
	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {
		
	}

	@Override
	public void onLogin(Responds_Login result) {
		
	}


	@Override
	public void onChangedPassword(Responds_ChangePassword result) {
		
	}

	@Override
	public void onPasswordReminder(Responds_PasswordReminder result) {
		
		
	}
	
	@Override
	public void onVehicleSet(Responds_SetVehicle result) {
		// Any vehicle-set reply, successful or not, moves on to the credit screen.
		Intent intent = new Intent(this,Activity_Credit.class);
		startActivity(intent);
		finish();

	}

	@Override
	public void onVehicleDelete(Responds_DeleteVehicle result) {

		if (Validations.checkWIFI(this)) {
			String strDeleteCheak = PreferenceManager
					.getDefaultSharedPreferences(this).getString(
							getString(R.string.prefs_delete_check), "false");
			// The delete flag defaults to "false". In that case the list is refreshed from the
			// server, which leads back into onGetAccountInfo.
			if (strDeleteCheak.equals("false")) {
				new NetSuite_Account_Info(
						this,
						this,
						PreferenceManager.getDefaultSharedPreferences(this)
								.getString(getString(R.string.prefs_email), ""),
						PreferenceManager.getDefaultSharedPreferences(this)
								.getString(
										getString(R.string.prefs_password), ""))
						.execute();
			}
			else
			{
							
							AlertDialog.Builder build=new AlertDialog.Builder(this);
							build.setMessage("Your account has been deleted.Please create a new account to proceed further");
							// Not cancelable, so OK is the only way out, and it leads to the login
							// screen.
							build.setCancelable(false);
							build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								

								@Override
								public void onClick(DialogInterface dialog, int id) {
									Intent intent=new Intent(Activity_Vehicle.this,Activity_Login.class);
									startActivity(intent);
									finish();
									dialog.dismiss();
								}
							});
							AlertDialog dialog=build.create();
							dialog.show();
			}
		} else {
			Toast.makeText(this, "No Internet Connectivity", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onGetAccountInfo(Responds_Account_Info result) {
		
		// A null result or null vehicles array throws NullPointerException. The catch below
		// reports that as no vehicles found.
		try {
		if (result.getVehicles().length > 0) {
			setVehicleDatabase(result);
			vehicle_list.setBackgroundResource(R.drawable.buttonsbg);
			vehicleListAdapter = new VehicleAdpater(Activity_Vehicle.this,
					result, null);
			vehicle_list.setAdapter(vehicleListAdapter);
		} else {
			Toast.makeText(this, "Vehicle not found", Toast.LENGTH_SHORT).show();
		}
		}catch(NullPointerException e)
		{
			e.printStackTrace();
			Log.d("in catch",""+e.getMessage());
			Toast.makeText(this, "Vehicle not found", Toast.LENGTH_SHORT).show();
			
		}
	}

	@Override
	public void onAccountEdited(Responds_EditAccount result) {
		
	}

	private void setVehicleDatabase(Responds_Account_Info result) {
		Application_Database database = new Application_Database(this);
		database.open();
		Cursor cursor = database.getAllTitlesVehicleInfo();
		// Rows are written only when the table is empty. An existing table keeps its rows, even if
		// the server's list differs.
		if (cursor.getCount() == 0) {
			for (int i = 0; i < result.getVehicles().length; i++) {
				Log.d("in for88", "@@"+result.getVehicles()[i].getModel());
				database.insertVehicleInfo(result.getVehicles()[i].getYear(), 
						result.getVehicles()[i].getModel(), "",
						result.getVehicles()[i].getExpiry_date(), 
						result.getVehicles()[i].getMake(),
						result.getVehicles()[i].getNumberplate(), "", "", "",
						"",result.getVehicles()[i].getLast_known_driver_first_name(), 
						result.getVehicles()[i].getLast_known_driver_last_name());

				// Each vehicle also gets a Bluetooth row linking the stored email, its plate and
				// its Bluetooth id.
				database.insertVehicleBluetoothInfo(
						PreferenceManager.getDefaultSharedPreferences(this)
								.getString(getString(R.string.prefs_email), ""),
						result.getVehicles()[i].getNumberplate(),
						result.getVehicles()[i].getBluetooth_id(), "", "");
			}
	
		}
		// Closed after the loop, so the count check and all inserts use one open database.
		cursor.close();
		database.close();
	}

}

/*
 * Lets the user link one paired Bluetooth device to a vehicle's number plate and stores that link
 * in the local database. On creation it clears the selected-device preference, loads the plate's
 * stored address and turns Bluetooth on. A background task then waits for the adapter to report
 * enabled, and the list of bonded devices is built with the stored address checked. Tapping a
 * device toggles it: checking saves its address for the plate and unchecking saves an empty id,
 * updating the plate's row or inserting one. Two address fields record the start and latest choice
 * so the back handler can tell the vehicle editor whether the link changed.
 */
package au.com.brarobex.strikecradle;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.brarobex.strikecradle.adapter.BluetoothListAdapter;
import au.com.brarobex.strikecradle.model.Bluetooth_Device;
import au.com.brarobex.strikecradle.utils.Application_Database;

import java.util.ArrayList;
import java.util.Set;

public class Activity_Settings_BluetoothList extends ListActivity {

	/**
	 * Backs the list adapter and is indexed by list position on taps; updateUI clears and refills
	 * it.
	 */
	private ArrayList<Bluetooth_Device> mBluetoothDevices = new  ArrayList<Bluetooth_Device>();

	private SharedPreferences mSharedPrefs;

	private Button  mButton;
	private TextView  mTextView ,mTextViewNote,mTextViewSelect;
	private ProgressBar mLoadingBar;
	/**
	 * Whether Bluetooth was already on when the screen was created, read before
	 * toggleBluetooth(true).
	 */
	private boolean isBluetoothEnabled;
	private BluetoothListener mListener;
	private Intent intentNumberPlate;
	/**
	 * Number plate from the "numberStr" extra; when it is null, taps change only the checked state
	 * and the preference, never the database.
	 */
	private String numberStr = null;
	/**
	 * Address stored for the plate, set only by getBTAddress; it stays "" when no row is found and
	 * decides which row updateUI checks.
	 */
	private String strDeviceBTID  = "" ;
	/**
	 * Fixed once loading finishes, while the after field follows each tap (the address when
	 * checked, "" when unchecked); onBackPressed compares the two.
	 */
	private String strDeviceBTID_beforeUpdate  = "" ;
	private String strDeviceBTID_afterUpdate  = "" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);

		//clear any previously selected Bluetooth device
		mSharedPrefs.edit().putString(getResources().getString(R.string.prefs_bluetooth_device), "").commit();


		getListView().setLongClickable(true); 

		//setting false so that popup dialog cant be closed by touching outside of layout
		this.setFinishOnTouchOutside(false);
		getListView().setOnItemLongClickListener (new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return false;
			}
		});

		// getBTAddress runs synchronously here, so both before and after start equal to the stored
		// address.
		if(getIntent().getExtras()!=null){
			numberStr = getIntent().getExtras().getString("numberStr");
			getBTAddress(numberStr);
			strDeviceBTID_beforeUpdate  = strDeviceBTID;
			strDeviceBTID_afterUpdate 	= strDeviceBTID;

		}

		mLoadingBar = (ProgressBar) findViewById(R.id.bluetooth_loading);

		isBluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled(); 
		// enable() only starts switching the adapter on; the BluetoothListener task polls until it
		// reports enabled.
		toggleBluetooth(true);

		mButton = (Button) findViewById(R.id.bluetoothButton);
		// Opens the system Bluetooth settings for pairing; coming back goes through onRestart,
		// which lists the devices again.
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentBluetooth = new Intent();
				intentBluetooth.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intentBluetooth);
			}
		});

		mTextView = (TextView) findViewById(R.id.bluetoothText);
		mTextViewNote = (TextView) findViewById(R.id.bluetoothText_warning);
		mTextViewSelect = (TextView) findViewById(R.id.bluetoothText_select);

		mTextView.setText("Docking Preferences are activated when you car connects with this device.");
		mTextViewSelect.setText("Please select or de-select your car's Bluetooth connection:");
		mTextViewNote.setText("NOTE: If this vehicle is paired to a Bluetooth device on another handset, selecting new device will override previous settings.");


		// A new task is created here and in onRestart because an AsyncTask instance can be
		// executed only once.
		mListener = new BluetoothListener();
		if (!isBluetoothEnabled) {
			mListener.execute();
		} else {
			mListener.execute();
		}

	}

	@Override
	public void onBackPressed() {

		// Only "via" equal to "new" is acted on; any other non-null value makes back do nothing,
		// and null falls back to the default. Example: no stored address, then a device checked,
		// gives id_change true; checking then unchecking that device gives false.
		String via = getIntent().getStringExtra("via");

		if (via != null) {

			if (getIntent().getStringExtra("via").equals("new")) {
				Intent intent = new Intent(this,Activity_Edit_Vehicle.class);
				if(!strDeviceBTID_beforeUpdate.equals(strDeviceBTID_afterUpdate)){
					intent.putExtra("id_change", true);
				}else{
					intent.putExtra("id_change", false);
				}

				startActivity(intent);
				finish();
			}
		}else {
			super.onBackPressed();
		}

	}

	/**
	 * Stores the selected device in the preferences, toggles its checked state
	 * and saves the vehicle's Bluetooth id in the database.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)  {



		// Written before the checked test, so even a deselecting tap leaves the tapped address in
		// the preference.
		mSharedPrefs.edit().putString(getResources().getString(R.string.prefs_bluetooth_device),
				mBluetoothDevices.get(position).getAddress()).commit();


		// Tapping the checked row deselects it: every row is cleared and the plate's Bluetooth id
		// becomes "".
		if (mBluetoothDevices.get(position).isChecked() == true) {



			for (Bluetooth_Device d : mBluetoothDevices) {
				d.setChecked(false);
			}

			mBluetoothDevices.get(position).setChecked(false);
			((BaseAdapter)l.getAdapter()).notifyDataSetChanged();

			// insert info into Database
			if(numberStr!= null){

				try{

					Application_Database database = new Application_Database(getBaseContext());
					database.open();

					Cursor cursor = database.checkNumberPlate(numberStr);

					//if a row for this number plate exists update it, otherwise insert a new row
					if(cursor.getCount() > 0){

						// An existing row for the plate keeps its place and only its Bluetooth id
						// is blanked.
						database.UpdateBluetoothId("", numberStr);

					}else{



						// A new row is keyed by the account email from preferences ("" if unset)
						// and the plate, with an empty id.
						database.insertVehicleBluetoothInfo(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(getResources().getString(R.string.prefs_email), ""), numberStr, "", "", "");
					}
					cursor.close();
					database.close();

				}catch (SQLException e) {
					e.printStackTrace();
				}catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

			}

			// Records the deselection for the back handler.
			strDeviceBTID_afterUpdate = "";

		} else {


			// Single selection: every row is cleared before the tapped one is checked.
			for (Bluetooth_Device d : mBluetoothDevices) {
				d.setChecked(false);
			}


			mBluetoothDevices.get(position).setChecked(true);
			((BaseAdapter)l.getAdapter()).notifyDataSetChanged();


			// insert info into Database
			if(numberStr!= null){


				try{
					Application_Database database = new Application_Database(getBaseContext());
					database.open();

					Cursor cursor = database.checkNumberPlate(numberStr);

					//if a row for this number plate exists update it, otherwise insert a new row
					if(cursor.getCount() > 0){

						// Links the tapped device's address to the existing row for this plate.
						database.UpdateBluetoothId(mBluetoothDevices.get(position).getAddress(), numberStr);

					}else{

						database.insertVehicleBluetoothInfo(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(getResources().getString(R.string.prefs_email), ""), numberStr, mBluetoothDevices.get(position).getAddress(), "", "");
					}
					cursor.close();
					database.close();



				}catch (SQLException e) {
					e.printStackTrace();
				}catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

			}


			mBluetoothDevices.get(position).getName();

			// Records the new address so onBackPressed can report a change.
			strDeviceBTID_afterUpdate = mBluetoothDevices.get(position).getAddress();

		}
	}

	@Override
	protected void onStop() {
		// Bluetooth is switched off when the screen finishes (not while the user pairs in the
		// Bluetooth settings), and only when ApplicationGlobalClass.BTwasEnabled is false.
		if(ApplicationGlobalClass.BTwasEnabled)
		{
			Log.d("BTwasEnabled", " "+ApplicationGlobalClass.BTwasEnabled);
		}
		else
		{
			Log.d("BTwasEnabled", " "+ApplicationGlobalClass.BTwasEnabled);
			if (isFinishing())
				toggleBluetooth(false);
		}
		// Cancelling ends the polling loop through isCancelled, and a cancelled task skips
		// onPostExecute, so the list is not rebuilt.
		mListener.cancel(true);

		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Lists the paired devices again, as they may have changed in the Bluetooth settings
		toggleBluetooth(true);
		// Waits again for the adapter before relisting, since it may still be switching on.
		mListener = new BluetoothListener();
		mListener.execute();
	}


	private boolean toggleBluetooth(boolean toggle) {

		BluetoothAdapter lBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Returns whether the adapter accepted the request; the state change completes later.
		if(toggle) return lBluetoothAdapter.enable();
		return lBluetoothAdapter.disable();

	}

	/**
	 * Waits until Bluetooth is enabled, then fills the list of paired devices.
	 */
	private class BluetoothListener extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			BluetoothAdapter lBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// The adapter is polled once a second with no timeout, so the task keeps running for
			// as long as Bluetooth stays off and the screen has not stopped.
			while( ! lBluetoothAdapter.isEnabled() && !isCancelled() ) {
				try {
					// Polls once a second; an interrupt is only logged and the loop carries on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			Log.d("bt_list","inside post ex");
			// Runs on the UI thread once the adapter is enabled.
			updateUI();

		}


	}

	/**
	 * Hides the spinner, shows the button and list, and rebuilds the rows from bonded devices. The
	 * checked row is the one matching strDeviceBTID, which taps never change, so a rebuild after
	 * onRestart marks the address loaded at creation.
	 */
	private void updateUI() {

		mLoadingBar.setVisibility(View.GONE);
		Log.d("bt_list","inside updte ui");
		mButton.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.VISIBLE);

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		// Cleared first so repeated rebuilds don't duplicate rows.
		mBluetoothDevices.clear();
		for(BluetoothDevice bt : pairedDevices){

			Log.d("bt_list","inside bt "+ bt.getName() + " " +   bt.getAddress());

			Bluetooth_Device b = new Bluetooth_Device(bt.getName(), bt.getAddress());

			if (bt.getAddress().equals(strDeviceBTID) ){
				b.setChecked(true);
			}

			mBluetoothDevices.add(b);

		}

		BluetoothListAdapter adapter = new BluetoothListAdapter(this, mBluetoothDevices);
		setListAdapter(adapter);


	}

	/**
	 * Reads only the first matching row and takes the value in column index 3 as the address;
	 * without a row strDeviceBTID keeps its value.
	 */
	public void getBTAddress(String strNumberPlate) {

		Application_Database database = new Application_Database(this);
		database.open();
		Cursor cursor = database.getBlueToothID(strNumberPlate);

		if (cursor.moveToNext()) {

			strDeviceBTID = cursor.getString(3);

		}

		cursor.close();
		database.close();

	}

}

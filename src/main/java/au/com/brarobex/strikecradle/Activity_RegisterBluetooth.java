package au.com.brarobex.strikecradle;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.brarobex.strikecradle.adapter.BluetoothListAdapter;
import au.com.brarobex.strikecradle.model.Bluetooth_Device;

import java.util.ArrayList;
import java.util.Set;

/**
 * List screen for choosing one of the paired Bluetooth devices. Bluetooth is switched on while the
 * screen is open and restored to its earlier state when it finishes.
 */
public class Activity_RegisterBluetooth extends ListActivity {

	private SharedPreferences mSharedPrefs;
	
	private ArrayList<Bluetooth_Device> mBluetoothDevices = new ArrayList<>();
	private Button mButton;
	private TextView mTextView;
	private ProgressBar mLoadingBar;
	
	private boolean isBluetoothEnabled;
	private BluetoothListener mListener;
	
	private String numberStr;
	private Intent intentNumberPlate;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		
		mLoadingBar = (ProgressBar) findViewById(R.id.bluetooth_loading);
		
		// Read before toggleBluetooth(true) so that onStop can put back the state the user had
		// before this screen opened.
		isBluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
		toggleBluetooth(true);
		
		mButton = (Button) findViewById(R.id.bluetoothButton);
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentBluetooth = new Intent();
				intentBluetooth.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intentBluetooth);
			}
		});
	
		mTextView = (TextView) findViewById(R.id.bluetoothText);
		mTextView.setText("Docking Preferences are activated when your car connects with this device. \n \n Please select your car's Bluetooth connection:");
		
		// Waits until Bluetooth is on, then fills the list
		mListener = new BluetoothListener();
		mListener.execute();
	}
	@Override
	protected void onListItemClick (ListView l, View v, int position, long id)
	{
		// Clearing every row first means exactly one row ends up checked after a tap.
		for (Bluetooth_Device d : mBluetoothDevices)
		{
			d.setChecked(false);
		}
		mSharedPrefs.edit().putString(getResources().getString(R.string.prefs_register_bluetooth_device), mBluetoothDevices.get(position).getAddress()).commit();
		// The loop above cleared every row, so this always checks the tapped row.
		mBluetoothDevices.get(position).setChecked(!mBluetoothDevices.get(position).isChecked());
		((BaseAdapter)l.getAdapter()).notifyDataSetChanged();
		setBluetoothPreferences(position);
		
	}
	
	@Override
	protected void onStop() {
		// Restores the state saved in onCreate once the screen finishes, not while the user pairs
		// in the Bluetooth settings. If Bluetooth was already on, this just calls enable() again.
		if (isFinishing())
			toggleBluetooth(isBluetoothEnabled);
		mListener.cancel(true);

		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Lists the paired devices again, as they may have changed in the Bluetooth settings
		toggleBluetooth(true);
		mListener = new BluetoothListener();
		mListener.execute();
	}
	
	private boolean toggleBluetooth(boolean enabled) {
		BluetoothAdapter lBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable() and disable() only start the change. The new state may not show in isEnabled()
		// yet when this returns.
		return (enabled) ? lBluetoothAdapter.enable() : lBluetoothAdapter.disable();
	}
	
	/**
	 * Touches views, so it must run on the UI thread, which is why it is called from
	 * onPostExecute. clear() keeps repeated calls from duplicating rows.
	 */
	private void updateUI() {
		mLoadingBar.setVisibility(View.GONE);
		mButton.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.VISIBLE);
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		mBluetoothDevices.clear();
		// If there are paired devices
		for (BluetoothDevice bt : pairedDevices)
		{
			Bluetooth_Device b = new Bluetooth_Device(bt.getName(), bt.getAddress());
			// Only the device whose address matches the stored one starts checked.
			if (bt.getAddress().equals(mSharedPrefs.getString(getResources().getString(R.string.prefs_register_bluetooth_device), "")))
			{
				b.setChecked(true);		
			}
			mBluetoothDevices.add(b);
		}
		
		BluetoothListAdapter adapter = new BluetoothListAdapter(this, mBluetoothDevices);
		setListAdapter(adapter);
	}
	
	/**
	 * Polls isEnabled() once a second off the UI thread until the screen stops. If Bluetooth never
	 * comes on, the list never appears.
	 */
	private class BluetoothListener extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			BluetoothAdapter lBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			while(!lBluetoothAdapter.isEnabled() && !isCancelled()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			updateUI();
		}
		
	}
	
	private void setBluetoothPreferences(int position)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getString(R.string.prefs_bluetooth_id), mBluetoothDevices.get(position).getAddress());
		editor.commit();
	}
}

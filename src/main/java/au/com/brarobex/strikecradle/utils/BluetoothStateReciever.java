package au.com.brarobex.strikecradle.utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import au.com.brarobex.strikecradle.Service_Bluetooth;

/**
 * Starts Service_Bluetooth when a Bluetooth device linked to a vehicle (in
 * Activity_Settings_BluetoothList) connects or disconnects. Other devices are ignored.
 */
public class BluetoothStateReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		Log.d("SACbluetoothBroadcast", intent.getAction() + " " + device.getAddress());

		// The vehicle link stores the device address as the bluetooth id.
		Application_Database database = new Application_Database(context);
		database.open();
		Cursor cursor = database.checkBlueToothID(device.getAddress());
		boolean linked = cursor.getCount() > 0;
		cursor.close();
		database.close();

		if (linked)
		{
			Intent serviceIntent = new Intent(context, Service_Bluetooth.class);
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()))
			{
				serviceIntent.putExtra(Service_Bluetooth.BLUETOOTH_CONNECTED, true);
			}
			else
			{
				serviceIntent.putExtra(Service_Bluetooth.BLUETOOTH_DISCONNECTED, true);
			}
			context.startService(serviceIntent);
		}
	}
}

/*
 * Whenever this receiver gets a broadcast, it checks the alwaysOnRunning flag in the default
 * shared preferences and, only when it is true, starts Service_Allways_On with tracking_started
 * set to true and shows a toast.
 */
package au.com.brarobex.strikecradle.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import au.com.brarobex.strikecradle.Service_Allways_On;

public class BootStartUpReciever extends BroadcastReceiver {

/**
 * Reassigned on every onReceive call, so no state carries over from one broadcast to the next.
 */
private SharedPreferences mSharedPrefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SACbootBroadcast", "SAC reboot success");
		
		Log.d("SACbootBroadcast", "SAC reboot success");

        // The flag comes from the app's default preference store, so whatever code records
        // alwaysOnRunning must write it there. A missing key reads as false, so nothing is started
        // on a fresh install.
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        Log.d("SACbootBroadcast", "SAC reboot success earlier running status= "+mSharedPrefs.getBoolean("alwaysOnRunning", false));
        
        // restart tracking only if it was running before the reboot
        if( (mSharedPrefs.getBoolean("alwaysOnRunning", false))){
        	
        	// start the always-on service with tracking enabled
			Intent serviceIntent = new Intent(context, Service_Allways_On.class);
			serviceIntent.putExtra("tracking_started", true);
			context.startService(serviceIntent);
			
			// alert the user to the service starting
			Toast.makeText(context, "Tracking Restarted", 1000).show();
			
			
        }
		
		
	}

	
}

/*
 * Reacts to a broadcast by checking the airplane-mode setting: when it is on and
 * Service_Allways_On is running, it sends the service a tracking_stopped intent and records in
 * prefs_was_running_alwaysOn that tracking was running. When airplane mode is off and that flag is
 * set, it sends tracking_started unless prefs_tracking_dock is true, and clears the flag either
 * way. If the docking settings screen is flagged visible, its static switches on
 * Activity_Settings_Docking are updated to match. Only the first broadcast delivered to a given
 * receiver instance is acted on.
 */
package au.com.brarobex.strikecradle.utils;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import au.com.brarobex.strikecradle.Activity_Settings_Docking;
import au.com.brarobex.strikecradle.R;
import au.com.brarobex.strikecradle.Service_Allways_On;

public class AirPlaneModeReciever extends BroadcastReceiver {
	/**
	 * Counts onReceive calls on this instance; only the call where it is 0 does any work, and
	 * later ones are logged as fake fires.
	 */
	int call;

	private SharedPreferences mSharedPrefs;
	public AirPlaneModeReciever()
	{

	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d("SACbootBroadcast","AirPlaneModeReciever success");

		Log.d("SACbootBroadcast","AirPlaneModeReciever success");

		 this.mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(call==0)
		{
			boolean airPlaneModeOn=	isAirplaneModeOn(context);
			if(airPlaneModeOn)
			{
				Log.d("SACbootBroadcast","AirPlaneModeReciever ON!!!!!!! call== "+call);
				// Nothing is stopped or recorded when the service is not running.
				if(ServiceTools.isServiceRunning(context, Service_Allways_On.class.getName()))
				{				
					Log.d("TestingService44","TEstin3");
					// While the docking settings screen is visible, its static switches are
					// changed too, and the service is stopped. Those views must exist
					// whenever this preference is true.
					if(mSharedPrefs.getBoolean(context.getResources().getString(R.string.prefs_settings_docking_visible), false)==true)
					{				
						// Unchecking the always-on switch and enabling mTracker mirrors the
						// stopped state on screen.
						Activity_Settings_Docking.mAllwaysTracker.setChecked(false);
						context.startService(new Intent(context,Service_Allways_On.class).putExtra("tracking_stopped", true));
						Activity_Settings_Docking.mTracker.setEnabled(true);					
						// commit() writes synchronously, so the flag is stored before the Toast
						// and before any later broadcast reads it.
						mSharedPrefs.edit().putBoolean(context.getResources().getString(R.string.prefs_was_running_alwaysOn), true).commit();
					}
					else
					{
					Intent serviceIntent = new Intent(context,Service_Allways_On.class);
					serviceIntent.putExtra("tracking_stopped", true);
					mSharedPrefs.edit().putBoolean(context.getResources().getString(R.string.prefs_was_running_alwaysOn), true).commit();
					context.startService(serviceIntent);										
					}	
					Toast.makeText(context,"Tracking Stopped",Toast.LENGTH_SHORT).show();		
				}		
			}
			else
			{
				Log.d("SACbootBroadcast","AirPlaneModeReciever Offfff!!!!!!! call== "+call);
				// A restart happens only when the flag is true, which the airplane-on branch sets
				// when it stops the service.
				if(mSharedPrefs.getBoolean(context.getResources().getString(R.string.prefs_was_running_alwaysOn), false)==true)
				{
					// When prefs_tracking_dock is true, the service is left stopped and the else
					// branch just clears the flag.
					if(mSharedPrefs.getBoolean(context.getResources().getString(R.string.prefs_tracking_dock), false)==false)
					{
						if(mSharedPrefs.getBoolean(context.getResources().getString(R.string.prefs_settings_docking_visible), false)==true)
						{					
							Activity_Settings_Docking.mAllwaysTracker.setChecked(true);
							context.startService(new Intent(context,Service_Allways_On.class).putExtra("tracking_started", true));
							// The screen now shows always-on tracking as active: its switch
							// enabled and checked, mTracker disabled.
							Activity_Settings_Docking.mTracker.setEnabled(false);
							Activity_Settings_Docking.mAllwaysTracker.setEnabled(true);						
							mSharedPrefs.edit().putBoolean(context.getResources().getString(R.string.prefs_was_running_alwaysOn), false).commit();
						}
						else
						{						
						Intent serviceIntent = new Intent(context,Service_Allways_On.class);
						serviceIntent.putExtra("tracking_started", true);
						mSharedPrefs.edit().putBoolean(context.getResources().getString(R.string.prefs_was_running_alwaysOn), false).commit();
						context.startService(serviceIntent);	
						
						}
						Toast.makeText(context,"Tracking Restarted",Toast.LENGTH_SHORT).show();
					}
					else
					{
						mSharedPrefs.edit().putBoolean(context.getResources().getString(R.string.prefs_was_running_alwaysOn), false).commit();
					}																
			    }			     
			}
		}
		else
		{
			Log.d("SACbootBroadcast","AirPlaneModeReciever fake fire call== "+call);
		}
		// Incremented even on ignored calls, so the counter keeps growing for the life of this
		// instance.
		call++;
	}


    /**
     * Checks if device is in Airplane mode
     * @param context the context to use to see this change
     * @return true if device is in airplane mode, false otherwise
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(Context context)
    {
    	// if airplane mode is on
    	boolean airPlaneModeOn=false;
        // Below API 17 the setting is read from Settings.System; from API 17 it is read from
        // Settings.Global.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
        	// Any non-zero value means on; a missing setting defaults to 0 and reads as off.
        	if(Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) ==0)
        	{
        		airPlaneModeOn=false;
        	}
        	else
        	{
        		airPlaneModeOn=true;
        	}
        }
        else
        {
        	if(Settings.Global.getInt(context.getContentResolver(),Settings.Global.AIRPLANE_MODE_ON, 0) ==0)
        	{
        		airPlaneModeOn=false;
        	}
        	else
        	{
        		airPlaneModeOn=true;
        	}
        }
        return airPlaneModeOn;
    }
}

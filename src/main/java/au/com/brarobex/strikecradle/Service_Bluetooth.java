/*
 * Runs as a started Android service that reacts to a cradle being docked or undocked, signalled by
 * Bluetooth connect and disconnect intents or by an NFC tag passed in an intent. onStartCommand
 * routes each intent by the extra it carries. A Bluetooth connect takes a screen wake lock and may
 * start repeating GPS polling alarms, while an NFC tag or a settings update applies the docked
 * ringer, Bluetooth and brightness preferences and launches a chosen app. On undocking,
 * killService sends or stores a saved stop URL, cancels tracking, restores what was changed and
 * stops the service. Shared preferences hold both the user's choices and the original ringer mode
 * and brightness, which are written on activation and read back on undocking.
 */
package au.com.brarobex.strikecradle;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.AudioManager;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import au.com.brarobex.strikecradle.gpstracker.LocationPoller;
import au.com.brarobex.strikecradle.gpstracker.LocationReceiver;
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
import au.com.brarobex.strikecradle.netsuite.Netsuite_SetDriver_BT;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.Validations;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Service_Bluetooth extends Service implements INetSuite
{
    /**
     * Intent extra keys that onStartCommand checks in this order: Bluetooth connect, Bluetooth
     * disconnect, NFC tag, then settings update. Only the first one present is handled.
     */
    public static final String BLUETOOTH_CONNECTED = "bluetooth_connected";
    public static final String BLUETOOTH_DISCONNECTED = "bluetooth_disconnected";
    public static final String FROM_SETTINGS = "Service_FromSettings";
    public static final String TRACKING_MANUAL_ON = "tracking_started";
    public static final String TRACKING_MANUAL_OFF = "tracking_stopped";
    /**
     * Shared by showRecordingNotification and onDestroy, so the ongoing notification is posted and
     * cancelled under the same id.
     */
    private final int NOTIFICATION_ID = 40;
    private final String SERVICE_NAME = "Strike Alpha Tracking";
    public static final String TAG = "Service_NFC";
    public static final String NFC_TAG = "NFC_TAG";
    /**
     * True from onCreate until onDestroy. The NFC polling loop stops rescheduling itself once this
     * is false.
     */
    public static boolean NFC_SERVICE_RUNNING = false;
    private boolean isNFCActive;
    /**
     * Set by a Bluetooth connect and cleared by a disconnect. killService only tears down and
     * stops the service while this is false, so losing the NFC tag during a Bluetooth connection
     * leaves the service running.
     */
    private boolean isBluetoothActive;
    /** Set once activateNFCSettings has changed the ringer, Bluetooth and brightness **/
    private boolean isSettingsChanged;
    private KeyguardManager mKeyManager;
    /**
     * Screen wake lock taken on every activation and released in onDestroy. It is null until the
     * first activation.
     */
    private PowerManager.WakeLock mWakeLock;
    private SharedPreferences mSharedPrefs;
    private NotificationManager mNotificationManager;
    private boolean set_switch_docking_on = false;
    /**
     * Runs the NFC polling loop on the thread that created the service. killService clears all its
     * pending callbacks.
     */
    final Handler mHandler = new Handler();
    /**
     * Alarm broadcast created by toggleTrackingOnDock and cancelled by toggleTrackingOnUnDock.
     */
    private PendingIntent mPendingIntent = null;
     /**
      * Interval in milliseconds between location polling alarms, replaced in onCreate by the
      * stored preference.
      */
     private static  int PERIOD = 20000;
    /**
     * Sent as the User-Agent header on stop URL requests.
     */
    private static String sUserAgent = "aGTS2.0";
	/**
	 * Last response of an OpenGTS_UpdateTask, written from its background thread.
	 */
	HttpResponse response;
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string of milliseconds. For example, "20000" gives an
        // alarm every 20 seconds, and the default applies when the key is absent.
        PERIOD =Integer.parseInt(sharedPref.getString(getString(R.string.prefs_location_update_time),"20000"));
        NFC_SERVICE_RUNNING = true;
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mKeyManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
        	NFC_SERVICE_RUNNING = false;
        	mNotificationManager.cancel(NOTIFICATION_ID);
        	// The catch also absorbs the NullPointerException raised when no activation ever
        	// created mWakeLock.
        	if(mWakeLock.isHeld())
        	{
        		mWakeLock.release();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            if (intent.hasExtra(BLUETOOTH_CONNECTED))
            {
				// The driver is reported over the network only when checkWIFI passes. This service
				// is passed in and implements INetSuite, but its callbacks do nothing with the
				// replies.
				if(Validations.checkWIFI(this)){
				new Netsuite_SetDriver_BT(this, false, false, mSharedPrefs.getString(getResources().getString(R.string.prefs_driver_selected_fname), ""),
                    mSharedPrefs.getString(getResources().getString(R.string.prefs_driver_selected_lname), "")).execute();
				}
                this.isBluetoothActive = true;
                // The Bluetooth path only takes the wake lock and may start tracking. Ringer,
                // Bluetooth and brightness are not touched here.
                activateSettings(intent.getBooleanExtra(FROM_SETTINGS, false));
               Log.d("STRIKETRACKINGDEBUG", "Service_NFC inside onStartCommand bluetooth connected from msetting boolean=="+FROM_SETTINGS);
            }
            else if (intent.hasExtra(BLUETOOTH_DISCONNECTED))
            {
            	//re-enable the switch
            	try
            	{
            		// Static flag on the application class, set back to true on undocking so the
            		// switch it guards can be used again.
            		ApplicationGlobalClass.switchEnable=true;
                	}
            	catch(Exception e)
					{
            		e.printStackTrace();
					}
                this.isBluetoothActive = false;
                killService();
            }
            else if (intent.hasExtra(NFC_TAG))
            {

                // Polling is scheduled before the settings are applied, and the first tag check
                // runs five seconds later.
                startPolling(intent.getExtras().get(NFC_TAG));
                activateNFCSettings(intent.getBooleanExtra(FROM_SETTINGS, false));
            }
            else if (intent.hasExtra(FROM_SETTINGS))
            {
                // Unlike the other paths, this defaults to true. The originals saved by
                // toggleBrightness are therefore kept unless the intent explicitly carries false.
                boolean fromUpdate = intent.getBooleanExtra(Service_Bluetooth.FROM_SETTINGS, true);
                activateNFCSettings(fromUpdate);
            }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }

        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed until a new intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Called only from killService. The wake lock is not touched here and is left for onDestroy to
     * release.
     */
    private void deactiveSettings() throws Settings.SettingNotFoundException, Resources.NotFoundException{
    	setNormalServicePreference(false);//disable Boolean pref normal service
    	toggleTrackingOnUnDock();
    	// What activateNFCSettings changed is set as the undocking preferences say
    	if (isSettingsChanged) {
    		// Each detach preference defaults to false. That turns Bluetooth off, leaves
    		// brightness as docked and restores the saved ringer mode.
    		toggleBluetooth(this.mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_bluetooth_detach), false));
    		toggleBrightnessDetach(this.mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_brightness_detach), false));
    		toggleSilentMode(this.mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_silent_mode_detach), false));
    	}
    }
    
    private void activateSettings(boolean fromUpdate) throws Resources.NotFoundException, Settings.SettingNotFoundException
    {
    	 Log.d("SERVICENFC", "Service_NFC inside onActivate setting");
    	setNormalServicePreference(true);//enable Boolean pref normal service
        // The previous lock is released before the field is replaced, so repeated connect intents
        // do not leave an unreachable held lock.
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it
        // bright. The lock is acquired without a timeout, so it lasts until released.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "strikeCradleWake");
        mWakeLock.acquire();
        
        // Tracking on dock defaults to off when the user has not set it.
        toggleTrackingOnDock(this.mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_tracking_dock), false));
    	
    }
    
    private void activateNFCSettings(boolean fromUpdate) throws Resources.NotFoundException, Settings.SettingNotFoundException
    {
    	  Log.d("SERVICENFC", "Service_NFC inside onActivate setting");
    	setNormalServicePreference(true);//enable Boolean pref normal service

        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "strikeCradleWake");
        mWakeLock.acquire();

        // When unset, silent mode and automatic brightness default to on and Bluetooth defaults to
        // off.
        toggleSilentMode(this.mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_silent_mode), true));
        toggleBluetooth(this.mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_bluetooth), false));
        // With fromUpdate false, toggleBrightness first saves the current brightness level and
        // mode as the originals to restore on undock.
        toggleBrightness(this.mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_brightness_auto), true), fromUpdate);
        startActivities();
        // Set last, so toggleSilentMode above still saves the ringer mode on the first activation,
        // even if the phone is already silent.
        isSettingsChanged = true;
    }

    private void killService()
    {
    	Log.d("SERVICENFC", "inside bluetooth kill servive");
    	Log.d("SERVICE_BT_Kill", "inside bluetooth kill servive");
        // While Bluetooth is still connected, nothing is sent, restored or stopped. Only the
        // two-second pause and the logging below run.
        if (!this.isBluetoothActive)
        {
            try
            {
        	/*Send the stop url if one is stored, or save it for later*/
        		if(mSharedPrefs.getString("stopUrl", "").length()>2){
        			if(Validations.checkWIFI(ApplicationGlobalClass.context))
					{
        				new OpenGTS_UpdateTask().execute(new String[] {mSharedPrefs.getString("stopUrl", "") });
					}else{
						SaveLocationInfo(mSharedPrefs.getString("stopUrl", ""),ApplicationGlobalClass.context);
					}
                			
        		}
                // Runs whether or not a stop URL was present. An exception here skips the
                // remaining restores but not stopSelf.
                deactiveSettings();
            }
            catch (Settings.SettingNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
            // stopSelf leads to onDestroy, which clears NFC_SERVICE_RUNNING, cancels the
            // notification and releases the wake lock. Removing handler callbacks drops any poll
            // already queued.
            stopSelf();
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d("DEBUG_ALWAYS","always pref is "+		mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_alwaysOn), false));
       
    }

    private void startPolling(Object tag)
    {
        // The NFC_TAG extra must be an android.nfc.Tag; anything else makes this cast throw
        // ClassCastException, which onStartCommand does not catch.
        final Tag t = (Tag) tag;
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                Service_Bluetooth.this.isNFCActive = true;
                if (Service_Bluetooth.NFC_SERVICE_RUNNING) {
                    // While the keyguard restricts input, the tag is not checked but the loop
                    // keeps rescheduling.
                    if (!Service_Bluetooth.this.mKeyManager.inKeyguardRestrictedInputMode()) {
                        Ndef ndef = Ndef.get(t);
                        if (ndef != null) {
                            try {
                                // A connect that throws IOException means the tag can no longer be
                                // reached and is treated as undocking. A successful connect is
                                // closed straight away, so each poll is only a short presence
                                // test.
                                if (!ndef.isConnected()) {
                                    ndef.connect();
                                }
                            } 
                            catch (IOException e) {
                                Service_Bluetooth.this.isNFCActive = false;
                                // killService acts only when Bluetooth is not active. This run
                                // still reposts itself below, and the loop ends on the first run
                                // after onDestroy has cleared NFC_SERVICE_RUNNING.
                                Service_Bluetooth.this.killService();
                            }
                            
                            try {
                                ndef.close();
                            } 
                            catch (IOException e) {}
                        }
                    }				 
                    Service_Bluetooth.this.mHandler.postDelayed(this, 5000);
                }
            }
        }, 5000);
    }

    private void toggleTrackingOnDock(boolean pEnable){
        // Only the enabled branch starts anything. Disabling here does not cancel an existing
        // alarm; that is left to toggleTrackingOnUnDock.
        if (pEnable) {
        	set_switch_docking_on = true;
        	showRecordingNotification();
        	Log.d("STRIKETRACKINGDEBUG", "Service_NFC inside toggle tracking enabled");
        	//Trigger Repeat alrm manager
        	   mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
           Intent lIntent = new Intent(this, LocationPoller.class);
           
           lIntent.putExtra(LocationPoller.EXTRA_INTENT, new Intent(this,LocationReceiver.class));
           lIntent.putExtra(LocationPoller.EXTRA_PROVIDER, LocationManager.GPS_PROVIDER);
           // Request code 0 with an equal intent yields a matching PendingIntent each time, so
           // cancelling with the stored one stops the alarm.
           mPendingIntent = PendingIntent.getBroadcast(this, 0, lIntent, 0);
           // ELAPSED_REALTIME_WAKEUP wakes the device for each broadcast. The first one fires
           // immediately and then repeats every PERIOD ms, for example every 20 s with the
           // default. The extras name the GPS provider and LocationReceiver as the intent handed
           // to LocationPoller.
           mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), PERIOD, mPendingIntent);
        }else{
        	set_switch_docking_on = false;
        }
    }
    /**
     * Null until tracking has been started on a dock.
     */
    private AlarmManager mAlarmManager = null;
    private void toggleTrackingOnUnDock(){
        try {
        	//undocked way of kill service
        	Log.d("interfaceGPS","togle undock StopService");
        	 // If tracking never started, mAlarmManager is null and the resulting
        	 // NullPointerException is absorbed by the catch.
        	 mAlarmManager.cancel(mPendingIntent);
		} catch (Exception e) {e.printStackTrace();}
    }
    
    private void showRecordingNotification()
    {
    	Log.d("SERVICEALLWAYSON", "Service_AllwaysON inside showRecordingNotification");
        // FLAG_ONGOING_EVENT keeps the notification from being cleared by the user. Tapping it
        // opens the docking settings screen, and onDestroy removes it by NOTIFICATION_ID.
        Notification lNotification = new Notification(R.drawable.ic_actionbar, SERVICE_NAME, System.currentTimeMillis());
        Intent lIntent = new Intent(this, Activity_Settings_Docking.class);
        lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent lPendingIntent = PendingIntent.getActivity(this, 0, lIntent, 2);
        lNotification.flags = Notification.FLAG_ONGOING_EVENT;
        lNotification.setLatestEventInfo(this, SERVICE_NAME, "", lPendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, lNotification);
    }

    private void startActivities(){
        String packageName = this.mSharedPrefs.getString(getResources().getString(R.string.prefs_activity_1), "- empty -");
        // "- empty -" is the placeholder meaning no app was chosen to launch on dock.
        // An app that was uninstalled or has no launcher entry gives no launch intent.
        Intent lLaunch = getPackageManager().getLaunchIntentForPackage(packageName);
        if (!packageName.equals("- empty -") && lLaunch != null) {
            startActivity(lLaunch);
        }
    }

    private void toggleSilentMode(boolean pEnable){
    	Log.d("STRIKETRACKINGDEBUG", "Service_NFC toggleSilentMode"+pEnable);
        AudioManager lAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        	// Example: the ringer is normal at the first dock, so NORMAL is saved and the phone
        	// goes silent. A later settings update finds it silent with isSettingsChanged set and
        	// keeps NORMAL, so undocking restores normal. With no saved value, restoring falls
        	// back to normal.
        	if (pEnable){	
            //Save the original, unless it is the silent mode this service set
            if (!isSettingsChanged || lAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
            this.mSharedPrefs.edit().putInt(getResources().getString(R.string.prefs_silentmode_ori), lAudioManager.getRingerMode()).commit();
            //Set the service value
            lAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        	}else{
        	//Put back to original
            lAudioManager.setRingerMode(this.mSharedPrefs.getInt(getResources().getString(R.string.prefs_silentmode_ori), AudioManager.RINGER_MODE_NORMAL));
        }
    }

    /**
     * Returns whether the adapter accepted the request, but callers ignore the result.
     */
    private boolean toggleBluetooth(boolean pEnable){
    	Log.d("STRIKETRACKINGDEBUG", "Service_NFC toggle bluetooth"+pEnable);
        BluetoothAdapter lBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (pEnable){
            return lBluetoothAdapter.enable();
        }
        return lBluetoothAdapter.disable();
    }

    private void toggleBrightnessDetach(boolean automatic) throws Settings.SettingNotFoundException
    {
        // With automatic false nothing changes and the docked brightness stays. With true, the
        // saved level (175 if none) is written first, which forces manual mode. Automatic mode is
        // turned back on only if the saved original mode was automatic.
        if (automatic){
            setScreenBrightnessToLevel(this.mSharedPrefs.getInt(getResources().getString(R.string.prefs_brightness_ori_level), 175));
            setScreenBrightnessToAutomatic(this.mSharedPrefs.getInt(getResources().getString(R.string.prefs_brightness_ori_mode), Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }
    
    private void toggleBrightness(boolean automatic, boolean fromUpdate) throws Resources.NotFoundException, Settings.SettingNotFoundException
    {
        // Settings updates skip this step so the originals saved at docking are not replaced by
        // docked values. Settings.System.getInt without a default throws SettingNotFoundException
        // when the setting is absent.
        if (!fromUpdate) {
            this.mSharedPrefs.edit().putInt(getResources().getString(R.string.prefs_brightness_ori_level), Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)).commit();
            this.mSharedPrefs.edit().putInt(getResources().getString(R.string.prefs_brightness_ori_mode), Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)).commit();
        }
        setScreenBrightnessToAutomatic(automatic);
        if (!automatic) {
            // -1 marks that no level is stored. The current system level is then reapplied, which
            // still switches the mode to manual.
            int lLevel = mSharedPrefs.getInt(getResources().getString(R.string.prefs_brightness_level), -1);
            if (lLevel != -1) {
                setScreenBrightnessToLevel(lLevel);
            }else{
            	setScreenBrightnessToLevel(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            }
        }
    }
    
    
    private void setScreenBrightnessToLevel(int level)
    {
        // Brightness mode is forced to manual so the level written next takes effect. Levels
        // use the system 0–255 range.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
    }

    private void setScreenBrightnessToAutomatic(boolean pEnable) throws Settings.SettingNotFoundException{
        // Writes only when the current mode differs from the requested one; otherwise the setting
        // is left as is.
        int setting = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        if ((pEnable) && (setting == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }else if (!pEnable && setting == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }
    
    private void setNormalServicePreference(boolean pEnable)
    {
    	// commit writes synchronously. The value is true on activation and false on deactivation.
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor mEditor=sharedPref.edit();
		mEditor.putBoolean(getString(R.string.prefs_normal_service),pEnable);
		mEditor.commit();
    }
    
    //For saving the url
    private void SaveLocationInfo(String pUrl,Context pContext)
    {
    	// Ignition is cleared here and again in onPostExecute, so it ends false whether the stop
    	// URL was sent or stored.
    	mSharedPrefs.edit().putBoolean("ignition", false).commit();
   
      Application_Database applicationDatabase=new Application_Database(pContext);
        applicationDatabase.open();
        // The URL is stored with 0 as the second value, and the database is opened and closed
        // around each insert.
        applicationDatabase.insertLocationInfo(pUrl, 0);
        Log.d("STRIKETRACKINGDEBUGDB", "STOP url inserting is"+pUrl);
        applicationDatabase.close();    	
    }
    
    /*
 	 * EXECUTING THE REQUEST AND LOGGING THE RESPONSE
 	 */
 	private class OpenGTS_UpdateTask extends
 	AsyncTask<String, String, String> {//Params ,Progess,Response
 	@Override
 	protected String doInBackground(String... args) {
 	// Runs on a background thread and issues a plain GET to the stop URL passed as the first
 	// argument.
 	HttpClient lClient = new DefaultHttpClient();
 	HttpGet lGet = new HttpGet(args[0]);
 	lGet.setHeader("User-Agent", sUserAgent);
 	try {
 	
 		// Any IOException, such as lost connectivity, stores the URL through SaveLocationInfo
 		// instead of sending it.
 		response = lClient.execute(lGet);
 		Log.d("STRIKETRACKINGDEBUG", "LocationReceiver OpenGTS_UpdateTask response"+response.toString());
 	} catch (IOException e)
 	{		e.printStackTrace();
 		// Not sent: queued like an offline stop
 		SaveLocationInfo(args[0], ApplicationGlobalClass.context);	}
 		// Get the response
 		BasicResponseHandler lRequestHandler = new BasicResponseHandler();
 		// BasicResponseHandler throws HttpResponseException for status codes of 300 or more and
 		// otherwise returns the body. A body that is not JSON only logs a JSONException.
 		if (response != null) {
 			try {
 				String lResponse = lRequestHandler.handleResponse(response);
 				Log.d("responseGTS", lResponse);
 				JSONObject lReturnObject = new JSONObject(lResponse);
 				System.out.println(lReturnObject);
 			} catch (HttpResponseException e) {

 				e.printStackTrace();

 			} catch (IOException e) {
 				e.printStackTrace();
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
 		}
 		return null;
 	}

 		@Override
 		protected void onPostExecute(String args) {
 		super.onPostExecute(args);
 		// Runs on the main thread after the request, whatever its outcome.
 		mSharedPrefs.edit().putBoolean("ignition", false).commit();
 	

 		}
 	}	
    
	/**
	 * These INetSuite callbacks are all empty, so any replies delivered through them to this
	 * service are ignored.
	 */
	@Override
	public void onCheckAccount(Responds_CheckAccount pResponse) {}
	@Override
	public void onAccountCreated(Responds_CreateAccount pResponse) {}
	@Override
	public void onAccountEdited(Responds_EditAccount pResponse) {}
	@Override
	public void onVehicleSet(Responds_SetVehicle pResponse) {}
	@Override
	public void onVehicleDelete(Responds_DeleteVehicle pResponse) {}
	@Override
	public void onChangedPassword(Responds_ChangePassword pResponse) {}
	@Override
	public void onPasswordReminder(Responds_PasswordReminder pResponse) {}
	@Override
	public void onLogin(Responds_Login pResponse) {}
	@Override
	public void onGetAccountInfo(Responds_Account_Info pResponse) {}
}

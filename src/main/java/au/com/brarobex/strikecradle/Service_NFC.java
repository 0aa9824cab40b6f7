/*
 * Puts the phone into a docked state or takes it out again, driven by start intents that report a
 * Bluetooth link made or lost, an NFC tag seen, or a request from the settings screen. Activation
 * sets a preference flag and takes a screen wake lock. It then applies the user's ringer,
 * Bluetooth and brightness preferences, may schedule repeating GPS polling through AlarmManager,
 * and launches a chosen app. For a tag, a handler loop checks every 5 seconds that the tag can
 * still be connected. Losing the tag, or a Bluetooth disconnect, goes through killService, which
 * applies the detach preferences, cancels polling and stops the service. The ringer mode and
 * brightness in use at activation are saved to preferences so that deactivation can restore them.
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
import android.content.res.Resources.NotFoundException;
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
import android.provider.Settings.SettingNotFoundException;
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

public class Service_NFC extends Service implements INetSuite{
	public static final String TAG = "Service_NFC";
	private SharedPreferences mSharedPrefs;
	private NotificationManager mNotificationManager;
	private KeyguardManager mKeyManager;
	private boolean isBluetoothActive;
	/**
	 * Set to true by every polling tick and to false only when the tag fails to connect; while it
	 * is true, killService does nothing.
	 */
	private boolean isNFCActive;
	private PowerManager.WakeLock mWakeLock;
	public static final String FROM_SETTINGS = "Service_FromSettings";
	public static final String NFC_TAG = "NFC_TAG";
    public static final String BLUETOOTH_CONNECTED = "bluetooth_connected";
    public static final String BLUETOOTH_DISCONNECTED = "bluetooth_disconnected";
    public static final String TRACKING_MANUAL_ON = "tracking_started";
    public static final String TRACKING_MANUAL_OFF = "tracking_stopped";
	/**
	 * Static flag, true from onCreate until onDestroy; the NFC polling loop stops rescheduling
	 * itself once it reads false.
	 */
	public static boolean NFC_SERVICE_RUNNING = false;
	/**
	 * Repeat interval in milliseconds for the GPS alarm, replaced in onCreate by the stored
	 * preference (default "20000", i.e. 20 seconds).
	 */
	private static int PERIOD = 20000;//gps update time
	private final int NOTIFICATION_ID = 40;
	private final String SERVICE_NAME = "";
	/**
	 * Written by OpenGTS_UpdateTask on its background thread and read there straight after.
	 */
	HttpResponse response;
	
	

	/**
	 * Created on the thread that builds the service, so the polling Runnable runs on that thread;
	 * killService clears every task queued on it.
	 */
	final Handler mHandler = new Handler();
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// A stored value that is not a whole number makes parseInt throw here, before any other
		// field is set.
		PERIOD=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(Service_NFC.this).getString(getString(R.string.prefs_location_update_time), "20000"));

		Service_NFC.NFC_SERVICE_RUNNING = true;
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			Service_NFC.NFC_SERVICE_RUNNING = false;
			mNotificationManager.cancel(NOTIFICATION_ID);
			// If no activation ever ran, mWakeLock is still null, and the exception this raises is
			// caught below.
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Only the first matching extra is acted on, so an intent that carries several keys
			// follows the earliest branch.
			if (intent.hasExtra(BLUETOOTH_CONNECTED)) {
				// When the Wi-Fi check passes, the always-on tracking switch on the docking screen
				// is turned off and the selected driver's first and last names are sent through
				// Netsuite_SetDriver_BT.
				if(Validations.checkWIFI(
						
				this)){
                    try{
                	// The static switch may not exist if that screen was never built, so the
                	// failure is caught and logged rather than aborting the dock.
                	Activity_Settings_Docking.mAllwaysTracker.setEnabled(false);
                    }
                    catch(Exception e){
        				e.printStackTrace();
        			}
                new Netsuite_SetDriver_BT(this,false,false,mSharedPrefs.getString(getResources().getString(R.string.prefs_driver_selected_fname), ""), mSharedPrefs.getString(getResources().getString(R.string.prefs_driver_selected_lname), "")).execute();
				}
				isBluetoothActive = true;
                activateSettings(intent.getBooleanExtra(FROM_SETTINGS, false));
                Log.d("STRIKETRACKINGDEBUG", "Service_NFC inside onStartCommand bluetooth connected from msetting boolean=="+FROM_SETTINGS);
			} else if (intent.hasExtra(BLUETOOTH_DISCONNECTED)) {

	            try{
                	Activity_Settings_Docking.mAllwaysTracker.setEnabled(true);
                    }
                    catch(Exception e){
        				e.printStackTrace();
        			}
	            isBluetoothActive = false;
				killService();
            } else if (intent.hasExtra(NFC_TAG)) {
                startPolling(intent.getExtras().get(NFC_TAG));
                activateNFCSettings(intent.getBooleanExtra(FROM_SETTINGS, false));
            } else if (intent.hasExtra(FROM_SETTINGS)) {
                // This branch is reached only when FROM_SETTINGS is present, so the default of
                // true is never used.
                activateNFCSettings(intent.getBooleanExtra(FROM_SETTINGS, true));
            }
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it; it
		// runs again only on a new start command.
		return START_NOT_STICKY;
	}
	

	/**
	 * Clears the docked flag and cancels the tracking alarm, then applies the detach preferences.
	 * For Bluetooth, true enables the adapter and false disables it. For the ringer, false
	 * restores the saved mode. Brightness is restored only when its preference is true.
	 */
	private void deactiveSettings() throws SettingNotFoundException, NotFoundException {
		Log.d("SERVICENFC", "inside deactiveSettings 1");
		setNormalServicePreference(false);
		toggleTrackingOnUnDock();
		Log.d("SERVICENFC", "inside deactiveSettings 2");
		toggleBluetooth(mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_bluetooth_detach), false));
		toggleBrightnessDetach(mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_brightness_detach), false));
		toggleSilentMode(mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_silent_mode_detach), false));
		Log.d("SERVICENFC", "inside NFC deactiveSettings 3");
	}
    /**
     * Bluetooth-dock activation. A lock already held is released before the new one is taken, so
     * repeated start commands never stack wake locks. FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP
     * turns the screen on. When fromSettings is true, toggleBrightness does not re-record the
     * original brightness, which keeps the values saved at the earlier dock.
     */
    private void activateSettings(boolean fromSettings) throws NotFoundException, SettingNotFoundException {
		Log.d("SERVICENFC", "Service_NFC inside onActivate setting");
		setNormalServicePreference(true);
		if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
		mWakeLock =((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "strikeCradleWake");
		mWakeLock.acquire();
		showRecordingNotification();

		toggleSilentMode(mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_silent_mode), false));
		toggleBluetooth(mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_bluetooth), false));
		toggleBrightness(mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_brightness_auto), false),fromSettings);
		toggleTrackingOnDock(mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_tracking_dock), false));
		startActivities();
	}
	
	/**
	 * Same sequence as activateSettings, but without the ongoing notification or GPS tracking.
	 */
	private void activateNFCSettings(boolean fromSettings) throws NotFoundException, SettingNotFoundException {
			Log.d("SERVICENFC", "Service_NFC inside onActivate setting");
			setNormalServicePreference(true);
			if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
			mWakeLock =((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "strikeCradleWake");
			mWakeLock.acquire();
			toggleSilentMode(mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_silent_mode), false));
			toggleBluetooth(mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_bluetooth), false));
			toggleBrightness(mSharedPrefs.getBoolean(getResources().getString(R.string.prefs_brightness_auto), false),fromSettings);
			startActivities();
		}

	/**
	 * Start polling the NFC tag for the connection
	 * 
	 * @param object the NFC tag
	 */
	private void startPolling(Object object) {
		// The tag arrives as an untyped extra and is cast here. The first check runs 5000 ms after
		// this call, and each later one runs 5000 ms after the previous. While the keyguard is
		// locked, or when the tag has no NDEF support, no check is made but the loop keeps going.
		final Tag tag = (Tag) object;

		mHandler.postDelayed(new Runnable() {
			public void run() {
				isNFCActive = true;

				if (NFC_SERVICE_RUNNING) {

					if (!mKeyManager.inKeyguardRestrictedInputMode()) {
						Ndef ndef = Ndef.get(tag);

						if (ndef != null) {
							try {
								if (!ndef.isConnected()) {
									// Only a failed connect counts as the tag being gone; a
									// successful connect is closed again at once, and errors from
									// close are ignored.
									ndef.connect();
								}
							} catch (IOException e) {
								isNFCActive = false;
								killService();
							}
							try {
								ndef.close();
							} catch (IOException e) {
							}
						}
					}
					// Restart the task
					mHandler.postDelayed(this, 5000);
				}
			}
		}, 5000);
	}

    /**
     * Set by toggleTrackingOnDock and read by toggleTrackingOnUnDock; if tracking was never
     * started, both are null and cancel's failure is caught there.
     */
    private AlarmManager mAlarmManager=null;
    private PendingIntent mPendingIntent = null;
    
	/**
	 * Schedules a wake-up broadcast to LocationPoller, first at once and then every PERIOD
	 * milliseconds. The broadcast asks for the GPS provider and names LocationReceiver as the
	 * target. With request code 0 and flags 0, an equal intent gives back the same PendingIntent,
	 * so cancel matches it.
	 */
	private void toggleTrackingOnDock(boolean DockEnabled) {
		if (DockEnabled) {
			Log.d("STRIKETRACKINGDEBUG","Service_NFC inside toggle tracking enabled");
			mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent lIntent = new Intent(this, LocationPoller.class);
			lIntent.putExtra(LocationPoller.EXTRA_INTENT, new Intent(this, LocationReceiver.class));
			lIntent.putExtra(LocationPoller.EXTRA_PROVIDER, LocationManager.GPS_PROVIDER);
			mPendingIntent = PendingIntent.getBroadcast(this, 0, lIntent, 0);
			mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),PERIOD, mPendingIntent);
		}
	}

	private void toggleTrackingOnUnDock() {
		try {
			Log.d("interfaceGPS","togle undock StopService");
			mAlarmManager.cancel(mPendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Kill the service
	 */
	private void killService() {
		// Runs the undock sequence and stops the service only when isNFCActive is false. stopSelf
		// comes before removing the handler tasks, so no queued poll outlives the service.
		Log.d("SERVICENFC", "inside NFC kill servive");
		if (!isNFCActive) {
			try {
                deactiveSettings();
	
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			} catch (NotFoundException e) {
				e.printStackTrace();
			}

			stopSelf();
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
    /**
	 * Shows an ongoing notification that opens the docking settings.
	 */
	private void showRecordingNotification() {
		// The ongoing flag keeps the notification from being swiped away. Its id matches the
		// cancel in onDestroy. Tapping it opens the docking settings in a new task, which a
		// service context requires, and clears any screens above an existing copy.
		Log.d("SERVICEALLWAYSON", "Service_AllwaysON inside showRecordingNotification");
		Notification lNotification = new Notification(R.drawable.ic_actionbar, "",
				System.currentTimeMillis());
        
		Intent startIntent = new Intent(this, Activity_Settings_Docking.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent lContentIntent = PendingIntent.getActivity(this, 0,
				startIntent, 2);
		// Set the Notification info
		lNotification.flags = Notification.FLAG_ONGOING_EVENT;
		lNotification.setLatestEventInfo(this, SERVICE_NAME, "", lContentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, lNotification);
	}

	private void startActivities() {
		// The preference holds a package name, and "- empty -" is the value meaning no app was
		// chosen.
		String act1 = mSharedPrefs.getString(getResources().getString(R.string.prefs_activity_1), "- empty -");
		// An app that was uninstalled or has no launcher entry gives no launch intent.
		Intent lLaunch = getPackageManager().getLaunchIntentForPackage(act1);

		if (!act1.equals("- empty -") && lLaunch != null)

			startActivity(lLaunch);
	}
	
	/**
	 * Enabling saves the current ringer mode before silencing; disabling restores that saved mode,
	 * or normal mode if nothing was saved.
	 */
	private void toggleSilentMode(boolean enable) {
		Log.d("STRIKETRACKINGDEBUG", "Service_NFC toggleSilentMode"+enable);
		AudioManager am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		
		if (enable) {
			mSharedPrefs.edit().putInt(getResources().getString(R.string.prefs_silentmode_ori), am.getRingerMode()).commit();
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else {
			am.setRingerMode(mSharedPrefs.getInt(getResources().getString(R.string.prefs_silentmode_ori), AudioManager.RINGER_MODE_NORMAL));
		}
	}

	/**
	 * Returns whether the adapter accepted the change request; no caller here uses the result.
	 */
	private boolean toggleBluetooth(boolean enable) {
		Log.d("STRIKETRACKINGDEBUG", "Service_NFC toggle bluetooth"+enable);
		BluetoothAdapter lBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return (enable) ? lBluetoothAdapter.enable() : lBluetoothAdapter.disable();
	}
	
	/**
	 * Runs only when the detach preference asks for it; otherwise the brightness set while docked
	 * stays in place.
	 */
	private void toggleBrightnessDetach(boolean switchToAuto) throws SettingNotFoundException {
		if (switchToAuto) {
            // The level is restored first because setScreenBrightnessToLevel forces manual mode;
            // the saved mode is applied after it. If nothing was saved, the level is 175 and the
            // mode is automatic.
            setScreenBrightnessToLevel(mSharedPrefs.getInt(getResources().getString(R.string.prefs_brightness_ori_level), 175));
            setScreenBrightnessToAutomatic(mSharedPrefs.getInt(getResources().getString(R.string.prefs_brightness_ori_mode), Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? true : false);
		}
	}

	/**
	 * Unless fromSettings is true, the current level and mode are recorded before anything is
	 * changed, so the later undock can restore them. In manual mode, the stored level is used, or
	 * the current level if it is -1. For example, a stored 120 gives manual mode at level 120.
	 */
	private void toggleBrightness(boolean switchToAuto,boolean fromSettings) throws NotFoundException, SettingNotFoundException {
        if(!fromSettings) {
            mSharedPrefs.edit().putInt(getResources().getString(R.string.prefs_brightness_ori_level),Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)).commit();
            mSharedPrefs.edit().putInt(getResources().getString(R.string.prefs_brightness_ori_mode),Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)).commit();
        }
		setScreenBrightnessToAutomatic(switchToAuto);

		if (!switchToAuto) {
            int prefsBrightnessLevel = mSharedPrefs.getInt(getResources().getString(R.string.prefs_brightness_level), -1);
            if (prefsBrightnessLevel != -1)
                setScreenBrightnessToLevel(prefsBrightnessLevel);
            else
                setScreenBrightnessToLevel(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		}
	}

	/**
	 * The mode is forced to manual first, because the level setting takes effect only in manual
	 * mode; the value is written without any range check.
	 */
	private void setScreenBrightnessToLevel(int brightnessValue) {
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
	}

	/**
	 * Writes the mode only when it differs from the requested one, so a request that is already
	 * met makes no settings write.
	 */
	private void setScreenBrightnessToAutomatic(boolean switchToAuto) throws SettingNotFoundException {
		int currentMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);

		if (switchToAuto && currentMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else if (!switchToAuto && currentMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	}

	/**
	 * The flag is true while docked and false after undocking; commit writes it synchronously.
	 */
	private void setNormalServicePreference(boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(this.getString(R.string.prefs_normal_service), value);
		editor.commit();
	}
    /**
     * Opens the database, inserts the URL with a flag of 0, then closes it again.
     */
    private void SaveLocationInfo(String responseLocationUrl,Context lContext) {
		Application_Database db = new Application_Database(lContext);
		db.open();
		db.insertLocationInfo(responseLocationUrl, 0);
		Log.d("STRIKETRACKINGDEBUGDB","STOP url inserting is"+responseLocationUrl);
		  db.close();
	}

    

	/**
	 * Sends a GET to the URL in params[0] with a fixed User-Agent, then parses the body as JSON
	 * and prints it. Failures are only logged, and the task always returns null.
	 */
	private class OpenGTS_UpdateTask extends AsyncTask<String, String, String> {
		private static final String sUserAgent = "aGTS2.0";

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(params[0]);
			request.setHeader("User-Agent", sUserAgent);

			try {
				response = client.execute(request);
				Log.d("STRIKETRACKINGDEBUG","LocationReceiver OpenGTS_UpdateTask response"+response.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			BasicResponseHandler responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws HttpResponseException for a status of 300 or above, so
			// such a body is never parsed.
			if (response != null) {
				try {
					String lResponse = responseHandler.handleResponse(response);
					
					Log.d("responseGTS", lResponse);
					
					JSONObject lReturnObject = new JSONObject(lResponse);
					System.out.println(lReturnObject);
				} catch (HttpResponseException lHttpResponseException) {
					lHttpResponseException.printStackTrace();
				} catch (IOException lIOException) {
					lIOException.printStackTrace();
				} catch (JSONException lJSONException) {
					lJSONException.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Clears the "ignition" preference after every run, whether or not the request
			// succeeded.
			mSharedPrefs.edit().putBoolean("ignition", false).commit();
		}
	}
	/**
	 * The INetSuite callbacks from here to the end have empty bodies, so any response delivered to
	 * this service is ignored.
	 */
	@Override
	public void onCheckAccount(Responds_CheckAccount pResponse) {
		
	}
	@Override
	public void onAccountCreated(Responds_CreateAccount pResponse) {
		
	}
	@Override
	public void onAccountEdited(Responds_EditAccount pResponse) {
		
	}
	@Override
	public void onVehicleSet(Responds_SetVehicle pResponse) {
		
	}
	@Override
	public void onVehicleDelete(Responds_DeleteVehicle pResponse) {
		
	}
	@Override
	public void onChangedPassword(Responds_ChangePassword pResponse) {
		
	}
	@Override
	public void onPasswordReminder(Responds_PasswordReminder pResponse) {
		
	}
	@Override
	public void onLogin(Responds_Login pResponse) {
		
	}
	@Override
	public void onGetAccountInfo(Responds_Account_Info pResponse) {
		
	}
}

package au.com.brarobex.strikecradle;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import au.com.brarobex.strikecradle.gpstracker.LocationPoller;
import au.com.brarobex.strikecradle.gpstracker.LocationReceiver;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.Validations;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A started, unbound service for GPS tracking that does not depend on docking. Starting it with
 * the tracking_started extra begins tracking; starting it with tracking_stopped ends it and stops
 * the service.
 */
public class Service_Allways_On extends Service
{
    public static final String TRACKING_MANUAL_ON = "tracking_started";
    public static final String TRACKING_MANUAL_OFF = "tracking_stopped";
    private final int NOTIFICATION_ID = 41;
    private final String SERVICE_NAME = "Strike Alpha Tracking";
    private SharedPreferences mSharedPrefs;
    private NotificationManager mNotificationManager;
    private static int PERIOD = 20000;
    private static String sUserAgent = "aGTS2.0";

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Milliseconds as a decimal string, "20000" (20 s) when unset, as in Service_Bluetooth.
        PERIOD = Integer.parseInt(mSharedPrefs.getString(getString(R.string.prefs_location_update_time), "20000"));
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent.hasExtra(TRACKING_MANUAL_ON))
        {
            Log.d("SERVICEALLWAYSON", "Service_AllwaysON tracking started");
            showRecordingNotification();
            startTracking();
            setAlwaysOnRunning(true);
        }
        else if (intent.hasExtra(TRACKING_MANUAL_OFF))
        {
            Log.d("SERVICEALLWAYSON", "Service_AllwaysON tracking stopped");
            killService();
        }
        // Not recreated by the system: BootStartUpReciever and AirPlaneModeReciever start it
        // again from the stored alwaysOnRunning flag.
        return START_NOT_STICKY;
    }

    /**
     * The first poll fires immediately and then every PERIOD ms, waking the device.
     */
    private void startTracking()
    {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), PERIOD, getPollerIntent());
    }

    /**
     * Same intent and request code 0 as the dock services, so PendingIntent gives back the one
     * already registered and a new instance of this service can still cancel the alarm.
     */
    private PendingIntent getPollerIntent()
    {
        Intent lIntent = new Intent(this, LocationPoller.class);
        lIntent.putExtra(LocationPoller.EXTRA_INTENT, new Intent(this, LocationReceiver.class));
        lIntent.putExtra(LocationPoller.EXTRA_PROVIDER, LocationManager.GPS_PROVIDER);
        return PendingIntent.getBroadcast(this, 0, lIntent, 0);
    }

    /**
     * Cancels the polling, sends or queues the stop URL LocationReceiver stored, clears the
     * running flag and stops the service.
     */
    private void killService()
    {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(getPollerIntent());

        /*Send the stop url if one is stored, or save it for later*/
        if (mSharedPrefs.getString("stopUrlAlways", "").length() > 2)
        {
            if (Validations.checkWIFI(this))
            {
                new OpenGTS_UpdateTask().execute(new String[] { mSharedPrefs.getString("stopUrlAlways", "") });
            }
            else
            {
                SaveLocationInfo(mSharedPrefs.getString("stopUrlAlways", ""), this);
            }
        }
        setAlwaysOnRunning(false);
        stopSelf();
    }

    private void showRecordingNotification()
    {
        Notification lNotification = new Notification(R.drawable.ic_actionbar, SERVICE_NAME, System.currentTimeMillis());
        Intent lIntent = new Intent(this, Activity_Settings_Docking.class);
        lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent lPendingIntent = PendingIntent.getActivity(this, 0, lIntent, 2);
        // Ongoing, so it cannot be swiped away. It is cancelled in onDestroy.
        lNotification.flags = Notification.FLAG_ONGOING_EVENT;
        lNotification.setLatestEventInfo(this, SERVICE_NAME, "", lPendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, lNotification);
    }

    /**
     * Read by Activity_Settings_Docking for the switch state and by BootStartUpReciever to
     * restart tracking after a reboot.
     */
    private void setAlwaysOnRunning(boolean pRunning)
    {
        mSharedPrefs.edit().putBoolean("alwaysOnRunning", pRunning).commit();
    }

    //For saving the url
    private void SaveLocationInfo(String pUrl, Context pContext)
    {
        Application_Database applicationDatabase = new Application_Database(pContext);
        applicationDatabase.open();
        applicationDatabase.insertLocationInfo(pUrl, 0);
        Log.d("STRIKETRACKINGDEBUGDB", "STOP always url inserting is" + pUrl);
        applicationDatabase.close();
    }

    /*
     * EXECUTING THE REQUEST AND LOGGING THE RESPONSE
     */
    private class OpenGTS_UpdateTask extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... args)
        {
            HttpClient lClient = new DefaultHttpClient();
            HttpGet lGet = new HttpGet(args[0]);
            lGet.setHeader("User-Agent", sUserAgent);
            HttpResponse response = null;
            try
            {
                response = lClient.execute(lGet);
                Log.d("STRIKETRACKINGDEBUG", "Service_Allways_On OpenGTS_UpdateTask response" + response.toString());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Not sent: queued like an offline stop
                SaveLocationInfo(args[0], Service_Allways_On.this);
            }
            if (response != null)
            {
                try
                {
                    String lResponse = new BasicResponseHandler().handleResponse(response);
                    Log.d("responseGTS", lResponse);
                }
                catch (HttpResponseException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}

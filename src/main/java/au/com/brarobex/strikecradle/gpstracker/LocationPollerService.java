package au.com.brarobex.strikecradle.gpstracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

/**
 * Gets one location fix for each LocationPoller alarm and broadcasts it to the Intent given in
 * LocationPoller.EXTRA_INTENT. A partial wake lock is held from the alarm until that broadcast.
 */
public class LocationPollerService extends Service {
  private static final String LOCK_NAME = "au.com.brarobex.strikecradle.LocationPollerService";
  // Used when the alarm intent carries no LocationPoller.EXTRA_TIMEOUT (the services set none).
  private static final int DEFAULT_TIMEOUT = 120000;
  // Static so the receiver can take it before the service exists. It counts references: one
  // acquire per request, one release when that request's broadcast is sent.
  private static PowerManager.WakeLock sWakeLock = null;

  private LocationManager mLocationManager = null;
  private Handler mHandler = null;

  private static synchronized PowerManager.WakeLock getLock(Context context) {
    if (sWakeLock == null) {
      PowerManager lPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      sWakeLock = lPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
    }
    return sWakeLock;
  }

  /**
   * Called by LocationPoller.onReceive: keeps the CPU awake and hands the alarm's extras to the
   * service.
   */
  public static void requestLocation(Context context, Intent intent) {
    getLock(context.getApplicationContext()).acquire();
    Intent lIntent = new Intent(intent);
    lIntent.setClass(context, LocationPollerService.class);
    context.startService(lIntent);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    mHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, final int startId) {
    final String lProvider = intent.getStringExtra(LocationPoller.EXTRA_PROVIDER);
    final Intent lBroadcast = intent.getParcelableExtra(LocationPoller.EXTRA_INTENT);
    int lTimeout = intent.getIntExtra(LocationPoller.EXTRA_TIMEOUT, DEFAULT_TIMEOUT);

    if (!mLocationManager.isProviderEnabled(lProvider)) {
      Intent lResult = new Intent(lBroadcast);
      lResult.putExtra(LocationPoller.EXTRA_ERROR, "Location provider disabled");
      lResult.putExtra(LocationPoller.EXTRA_ERROR_PROVIDER_DISABLED, true);
      lResult.putExtra(LocationPoller.EXTRA_LASTKNOWN, mLocationManager.getLastKnownLocation(lProvider));
      finishRequest(lResult, startId);
      return START_NOT_STICKY;
    }

    final LocationListener lListener = new LocationListener() {
      public void onLocationChanged(Location location) {
        mHandler.removeCallbacksAndMessages(this);
        Intent lResult = new Intent(lBroadcast);
        lResult.putExtra(LocationPoller.EXTRA_LOCATION, location);
        finishRequest(lResult, startId);
      }

      public void onProviderDisabled(String provider) {}

      public void onProviderEnabled(String provider) {}

      public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    // The timeout is posted with the listener as its token, so a fix removes only this request's
    // timeout.
    Runnable lTimeoutTask = new Runnable() {
      public void run() {
        mLocationManager.removeUpdates(lListener);
        sendFailure(lBroadcast, lProvider, "Timeout!", startId);
      }
    };

    try {
      mLocationManager.requestSingleUpdate(lProvider, lListener, Looper.getMainLooper());
      mHandler.postAtTime(lTimeoutTask, lListener, SystemClock.uptimeMillis() + lTimeout);
    } catch (RuntimeException e) {
      e.printStackTrace();
      sendFailure(lBroadcast, lProvider, e.getMessage(), startId);
    }

    return START_NOT_STICKY;
  }

  private void sendFailure(Intent broadcast, String provider, String error, int startId) {
    Log.d("STRIKETRACKINGDEBUG", "LocationPollerService no fix: " + error);
    Intent lResult = new Intent(broadcast);
    lResult.putExtra(LocationPoller.EXTRA_ERROR, error);
    lResult.putExtra(LocationPoller.EXTRA_LASTKNOWN, mLocationManager.getLastKnownLocation(provider));
    finishRequest(lResult, startId);
  }

  /**
   * Sends the result, releases this request's hold on the wake lock, and stops the service once
   * the latest request is done.
   */
  private void finishRequest(Intent result, int startId) {
    sendBroadcast(result);
    PowerManager.WakeLock lLock = getLock(getApplicationContext());
    if (lLock.isHeld()) {
      lLock.release();
    }
    stopSelf(startId);
  }
}

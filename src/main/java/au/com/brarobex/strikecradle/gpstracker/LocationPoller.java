/*
 * Receives the polling broadcast and passes its intent, extras included, straight to
 * LocationPollerService.requestLocation. The EXTRA_ constants name intent extras; LocationReceiver
 * reads EXTRA_LOCATION and EXTRA_LASTKNOWN from them as Location objects.
 */
package au.com.brarobex.strikecradle.gpstracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationPoller extends BroadcastReceiver {
  public static final String EXTRA_INTENT = "au.com.brarobex.strikecradle.EXTRA_INTENT";
  public static final String EXTRA_TIMEOUT = "au.com.brarobex.strikecradle.EXTRA_TIMEOUT";
  public static final String EXTRA_PROVIDER = "au.com.brarobex.strikecradle.EXTRA_PROVIDER";
  public static final String EXTRA_LOCATION =
      "au.com.brarobex.strikecradle.EXTRA_LOCATION";
  public static final String EXTRA_ERROR = "au.com.brarobex.strikecradle.EXTRA_ERROR";
  public static final String EXTRA_ERROR_PROVIDER_DISABLED =
      "au.com.brarobex.strikecradle.EXTRA_ERROR_PROV_DISABLED";
  public static final String EXTRA_LASTKNOWN =
      "au.com.brarobex.strikecradle.EXTRA_LASTKNOWN";

  @Override
  public void onReceive(Context context, Intent intent) {

    LocationPollerService.requestLocation(context, intent);
  }
}

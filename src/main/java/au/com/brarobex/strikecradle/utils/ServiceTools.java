/*
 * Checks whether a service whose fully qualified class name equals classOfService is in
 * ActivityManager's list of running services.
 */
package au.com.brarobex.strikecradle.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceTools {

	
	public static boolean isServiceRunning(Context ctx, String classOfService) {
	    ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE sets no cap on the list size, and the loop returns on the first match.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (classOfService.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}

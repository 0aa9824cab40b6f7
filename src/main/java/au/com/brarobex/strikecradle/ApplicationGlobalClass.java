package au.com.brarobex.strikecradle;

import android.app.Application;
import android.content.Context;

/**
 * The application class: state shared by the screens, services and receivers
 */
public class ApplicationGlobalClass extends Application
{
	/** Whether Bluetooth was already on before the device list opened **/
	public static boolean BTwasEnabled;
	/** Vehicles on the account, from the last account check **/
	public static int vehicle_count;
	/** Last context set by a receiver or screen; the application until then **/
	public static Context context;
	public static boolean stopLoader;
	public static boolean switchEnable;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
	}
}

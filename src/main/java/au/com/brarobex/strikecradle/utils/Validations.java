package au.com.brarobex.strikecradle.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Patterns;

/**
 * Input checks of the forms, and the network, GPS and exit prompts shared by the screens.
 * The length checks answer true when the text is valid.
 */
public class Validations
{
	/** True when the text is empty or only blanks **/
	public static boolean isEmpty(String pText)
	{
		return pText.trim().length() == 0;
	}

	public static boolean isEmailValid(String pEmail)
	{
		return Patterns.EMAIL_ADDRESS.matcher(pEmail).matches();
	}

	/** Passwords: 6 to 20 characters **/
	public static boolean isLenthValid(String pPassword)
	{
		return pPassword.length() >= 6 && pPassword.length() <= 20;
	}

	/** Names: at least 2 characters **/
	public static boolean isNameLengthValid(String pName)
	{
		return pName.length() >= 2;
	}

	/** Credit card numbers: 16 digits **/
	public static boolean isCCNumberLengthValid(String pNumber)
	{
		return pNumber.length() == 16;
	}

	/** Vehicle year: 4 digits **/
	public static boolean isVehicleYearLengthValid(String pYear)
	{
		return pYear.length() == 4;
	}

	/** Vehicle fields such as the number plate: at most 10 characters **/
	public static boolean isVehicleFieldsLengthValid(String pField)
	{
		return pField.length() <= 10;
	}

	/** True when a network connection is up **/
	public static boolean checkWIFI(Context context)
	{
		ConnectivityManager lManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo lInfo = lManager.getActiveNetworkInfo();
		return lInfo != null && lInfo.isConnected();
	}

	/**
	 * True when the GPS provider is on. Otherwise offers the location settings in a dialog and
	 * answers false.
	 */
	public static boolean checkGPS(Context context, final Activity activity)
	{
		LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			return true;
		}
		new AlertDialog.Builder(activity)
				.setTitle("GPS is disabled")
				.setMessage("Tracking needs GPS. Do you want to turn it on in the location settings?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.show();
		return false;
	}

	/** Asks before leaving: Yes finishes the activity, No keeps it **/
	public static void backalert(final Activity activity, String title, String message)
	{
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						activity.finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.show();
	}
}

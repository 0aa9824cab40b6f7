/*
 * Registers the current driver and vehicle with a remote scriptlet, building most of the request
 * from local state instead of constructor arguments. onPreExecute shows a progress dialog and
 * looks up the car model in the local database on the UI thread. doInBackground then reads the
 * email, password and vehicle number from default shared preferences and adds the device IMEI, the
 * driver names and the renewal and approval flags. It posts the body and maps the reply onto
 * Responds_SetVehicle. The context doubles as the INetSuite listener whose onVehicleSet receives
 * the result, or null on failure.
 */
package au.com.brarobex.strikecradle.netsuite;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import au.com.brarobex.strikecradle.R;
import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_SetVehicle;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSuite_SetDriver extends
		AsyncTask<String, String, Responds_SetVehicle>
{

	private INetSuite mCallback;
	private Context mContext;
	String strDriverFName = "";
	String strDriverLName = "";
	/**
	 * Filled by getModelNumber before doInBackground reads it, and stays "" when the database has
	 * no matching row.
	 */
	String strCarModel = "";
	boolean approve, renew;
	ProgressDialog progress;

	public NetSuite_SetDriver(Context context, boolean approval,
			boolean renewal, String driverFName, String driverLName)
	{
		mContext = context;
		// The context must implement INetSuite, or this cast throws ClassCastException.
		mCallback = (INetSuite) context;
		approve = approval;
		renew = renewal;
		strDriverFName = driverFName;
		strDriverLName = driverLName;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progress = ProgressDialog.show(mContext, "Please wait", "Loading...");
		// Runs here because AsyncTask finishes onPreExecute on the UI thread before doInBackground
		// starts, so strCarModel is set before the body is built.
		getModelNumber();
	}

	private void getModelNumber()
	{
		Application_Database appDataBase = new Application_Database(mContext);
		appDataBase.open();
		// Keyed by the saved vehicle number, or by "" when none is saved. Only the first row is
		// read, and its second column (index 1) is taken as the model.
		Cursor values = appDataBase.getCarModel(PreferenceManager
				.getDefaultSharedPreferences(mContext).getString(
						mContext.getString(R.string.prefs_vehicle_number), ""));
		if (values.moveToNext())
		{
			strCarModel = values.getString(1);
		}
		// Both the cursor and the database are closed here, whether or not a row was found.
		values.close();
		appDataBase.close();
	}

	@Override
	protected Responds_SetVehicle doInBackground(String... params)
	{
		JSONObject lJsonObjSend = new JSONObject();
		String lUrl = "https://forms.netsuite.com/app/site/hosting/scriptlet.nl?script=86&deploy=1&compid=COMPANY_ID&h=SCRIPT_HASH";
		try
		{
			lJsonObjSend.put("email", PreferenceManager
					.getDefaultSharedPreferences(mContext).getString(
							mContext.getString(R.string.prefs_email), ""));

			lJsonObjSend
					.put("password",
							PreferenceManager
									.getDefaultSharedPreferences(mContext)
									.getString(
											mContext.getString(R.string.prefs_password),
											""));

			lJsonObjSend
					.put("numberplate", PreferenceManager
							.getDefaultSharedPreferences(mContext).getString(
									mContext.getString(R.string.prefs_vehicle_number),
									""));

			// getDeviceId needs the phone-state permission and throws SecurityException without
			// it.
			lJsonObjSend.put("imei", ((TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			lJsonObjSend.put("model", strCarModel);
			lJsonObjSend.put("first_name", strDriverFName);
			lJsonObjSend.put("last_name", strDriverLName);
			lJsonObjSend.put("attempt_renewal", renew);
			lJsonObjSend.put("charge_approved", approve);

			// log the request without the password
			JSONObject lLogObject = new JSONObject(lJsonObjSend.toString());
			lLogObject.remove("password");
			Log.d("Vehicle details json", lLogObject.toString());

			// The reply replaces the request object in lJsonObjSend, so from here on the variable
			// holds the server's answer or null.
			lJsonObjSend = Utils.getInstance().getJSONParser()
					.makeNetSuiteRequest(lUrl, lJsonObjSend);

			Gson lGson = new Gson();
			// String.valueOf prints "null" for a missing reply instead of throwing, which is why
			// this log can run before the null check.
			Log.d("Vehicle details result", String.valueOf(lJsonObjSend));

			if (lJsonObjSend != null)
			{
				return lGson.fromJson(lJsonObjSend.toString(),
						Responds_SetVehicle.class);
			}
			else
			{
				return null;
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(Responds_SetVehicle result)
	{
		mCallback.onVehicleSet(result);
		// Dismissed after onVehicleSet returns, so the listener runs while the dialog is still
		// shown.
		progress.dismiss();
	}
}

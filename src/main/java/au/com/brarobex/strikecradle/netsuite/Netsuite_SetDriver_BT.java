/*
 * Sends the driver's first and last name to the same NetSuite scriptlet, along with the account,
 * number plate, IMEI and the renewal and charge flags, and maps the JSON reply to a
 * Responds_SetVehicle. Before the request, onPreExecute looks up the vehicle's model in the local
 * database by the stored plate, so strCarModel is set on the UI thread before doInBackground reads
 * it. The reply, or null on failure, goes to the calling context's INetSuite.onVehicleSet; unlike
 * the vehicle task, no progress dialog is shown.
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

/*
 * Sends the driver's name and the stored vehicle's model to Netsuite
 */
public class Netsuite_SetDriver_BT extends AsyncTask<String, String, Responds_SetVehicle> {
	
	private INetSuite mCallback;
	private Context mContext;
	boolean approve,renew;
	String strDriverFName="";
	String strDriverLName="";
	/**
	 * Stays empty if the database has no row for the stored plate.
	 */
	String strCarModel="";
	ProgressDialog progress;
	
	public Netsuite_SetDriver_BT(Context context,boolean boolApprove,boolean boolRenew,String strDriverFName,String strDriverLName) {		
		
		this.mContext = context;
		this.mCallback = (INetSuite) context;	
		this.approve = boolApprove;
		this.renew=boolRenew;
		this.strDriverFName=strDriverFName;
		this.strDriverLName=strDriverLName;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
		// AsyncTask runs onPreExecute to completion before doInBackground, which is what makes
		// strCarModel ready for the request.
		getModelNumber();
	}

	@Override
	protected Responds_SetVehicle doInBackground(String... params) {
		
		JSONObject lJsonObjSend = new JSONObject();		
		String lUrl = "https://forms.netsuite.com/app/site/hosting/scriptlet.nl?script=86&deploy=1&compid=YOUR_COMPANY_ID&h=YOUR_FORM_HASH";	
		
		try {
			lJsonObjSend.put("email", PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_email), ""));
			lJsonObjSend.put("password", PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_password), ""));
			// Uses prefs_vehicle_number, the same key getModelNumber queries with, so the plate
			// and model refer to one record.
			lJsonObjSend.put("numberplate", PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_vehicle_number), ""));
			lJsonObjSend.put("imei", ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			lJsonObjSend.put("model", strCarModel);
			lJsonObjSend.put("first_name", strDriverFName);
			lJsonObjSend.put("last_name", strDriverLName);
			lJsonObjSend.put("attempt_renewal", renew);
			lJsonObjSend.put("charge_approved", approve);	
						
			// A null reply skips parsing and the method returns null.
			lJsonObjSend = Utils.getInstance().getJSONParser().makeNetSuiteRequest(lUrl, lJsonObjSend);
			Gson lGson = new Gson();						
			// convert JSON string to user object
			if (lJsonObjSend != null) {
				return lGson.fromJson(lJsonObjSend.toString(), Responds_SetVehicle.class);			
			}		
		} catch (JSONException e) {
			// json exception
			e.printStackTrace();
			Log.d("BT_CRASH_CHECK","JSONException error is "+e);
		} catch (ClientProtocolException e) {
			Log.d("BT_CRASH_CHECK","ClientProtocolException error is "+e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("BT_CRASH_CHECK","IOException error is "+e);
			e.printStackTrace();
		}				
		return null;
	}

	@Override
	protected void onPostExecute(Responds_SetVehicle result) {
		// The result may be null after any caught exception or an empty reply.
		this.mCallback.onVehicleSet(result);
	}
	
	// Reads the model of the stored vehicle from the local database
	private void getModelNumber() 
	{
		Application_Database databaseHelper=new Application_Database(mContext);
		databaseHelper.open();
		
		Cursor cursor = databaseHelper.getCarModel(PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_vehicle_number), ""));
		 // Only the first matching row is read, and its column index 1 is taken as the model.
		 if(cursor.moveToNext())
		 {
			 strCarModel =cursor.getString(1);
		 }
		  
		 Log.d("MODEL NUMBER",strCarModel+"@@"+PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_vehicle_number), ""));
		  
		// The cursor is closed before the database it came from.
		cursor.close();
		databaseHelper.close();
	}
	
}

/*
 * Builds a JSON request from stored preferences (account, vehicle, Bluetooth device and card
 * fields), the device IMEI and the two flags given to the constructor. It posts the request to a
 * NetSuite scriptlet URL off the UI thread and converts the JSON reply into a Responds_SetVehicle.
 * A modal progress dialog is shown in onPreExecute and dismissed in onPostExecute, after the
 * result is handed to the calling context through INetSuite.onVehicleSet. The context must
 * implement INetSuite, and the result is null whenever the request fails or returns nothing.
 */
package au.com.brarobex.strikecradle.netsuite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import au.com.brarobex.strikecradle.R;
import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_SetVehicle;
import au.com.brarobex.strikecradle.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Sends the stored vehicle, account and payment details to Netsuite
 */
public class NetSuite_SetVehicle extends AsyncTask<String, String, Responds_SetVehicle> {
	
	/**
	 * Same object as mContext, cast at construction; a context that does not implement INetSuite
	 * throws ClassCastException there.
	 */
	private INetSuite mCallback;
	private Context mContext;
	ProgressDialog progress;
	/**
	 * approve is sent as charge_approved and renew as attempt_renewal.
	 */
	boolean approve,renew;
	
	public NetSuite_SetVehicle(Context context,boolean boolApprove,boolean boolRenew) {		
		this.mContext = context;
		this.mCallback = (INetSuite) context;	
		this.approve = boolApprove;
		this.renew=boolRenew;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
		// Shown on the UI thread before doInBackground starts; onPostExecute dismisses it in every
		// outcome, including a null result.
		progress = ProgressDialog.show(mContext, "Please wait", "Loading...");

	}

	@Override
	protected Responds_SetVehicle doInBackground(String... params) {
		
		JSONObject lJsonObjSend = new JSONObject();		
		String lUrl = "https://forms.netsuite.com/app/site/hosting/scriptlet.nl?script=86&deploy=1&compid=YOUR_COMPANY_ID&h=YOUR_FORM_HASH";	

		try {
			// Each preference read defaults to an empty string, so a missing value is sent as ""
			// and the key is still present.
			lJsonObjSend.put("email", PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_email), ""));
			lJsonObjSend.put("password", PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_password), ""));
			lJsonObjSend.put("numberplate", PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_vehicle_plate), ""));			
			lJsonObjSend.put("make", PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_vehicle_make), ""));			
			lJsonObjSend.put("model", PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_vehicle_model), ""));			
			lJsonObjSend.put("year", PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_vehicle_year), ""));			
			lJsonObjSend.put("imei", ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			// Name fields are always blank from this task; the driver task fills them.
			lJsonObjSend.put("first_name", "");
			lJsonObjSend.put("last_name", "");
			lJsonObjSend.put("attempt_renewal", renew);
			lJsonObjSend.put("charge_approved", approve);		
			lJsonObjSend.put("bluetooth_id", PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_bluetooth_device), ""));		
			// NetSuite Payment details
			lJsonObjSend.put("cc_type",PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_ccv), ""));            
			lJsonObjSend.put("cc_number",PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_cc_number), ""));         
			lJsonObjSend.put("cc_expiry",PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_cc_date), ""));            
			lJsonObjSend.put("cc_name",PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.prefs_cc_name), "")); 
			// The request object is replaced by the parsed reply; a null reply skips parsing and
			// falls through to return null.
			lJsonObjSend = Utils.getInstance().getJSONParser().makeNetSuiteRequest(lUrl, lJsonObjSend);
			Gson lGson = new Gson();
			Log.d("Vehicle details result", String.valueOf(lJsonObjSend != null));			
			// convert JSON string to user object
			if (lJsonObjSend != null) {
				return lGson.fromJson(lJsonObjSend.toString(), Responds_SetVehicle.class);			
			}		
		} catch (JSONException e) {
			// json exception
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}				
		// Reached on any caught exception or a null reply.
		return null;
	}

	@Override
	protected void onPostExecute(Responds_SetVehicle result) {
				
		// The callback runs before the dialog is dismissed and must handle a null result.
		this.mCallback.onVehicleSet(result);
		progress.dismiss();
	}
	
	
	
}

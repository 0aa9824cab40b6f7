/*
 * Deletes one vehicle, identified by its number plate, from the account given by an email and
 * password. The context passed in serves twice. It hosts the progress dialog shown in
 * onPreExecute, and, cast to INetSuite, it is the listener whose onVehicleDelete receives the
 * parsed Responds_DeleteVehicle, or null on failure, in onPostExecute.
 */
package au.com.brarobex.strikecradle.netsuite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_DeleteVehicle;
import au.com.brarobex.strikecradle.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSuite_DeleteVehicle extends
		AsyncTask<String, String, Responds_DeleteVehicle>
{

	private INetSuite mCallback;
	private String mEmail;
	private String mPassword;
	private String numberPlateStr;
	ProgressDialog progress;

	private Context mContext;

	public NetSuite_DeleteVehicle(Context context, String email,
			String password, String numberPlate)
	{
		mContext = context;
		// The context must implement INetSuite, or this cast throws ClassCastException and the
		// task is never built.
		mCallback = (INetSuite) context;
		mEmail = email;
		mPassword = password;
		this.numberPlateStr = numberPlate;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progress = ProgressDialog.show(mContext, "Please wait",
				"Deleting vehicle..");
	}

	@Override
	protected Responds_DeleteVehicle doInBackground(String... params)
	{
		JSONObject lJsonObjSend = new JSONObject();
		String lUrl = "https://forms.netsuite.com/app/site/hosting/scriptlet.nl?script=85&deploy=1&compid=COMPANY_ID&h=SCRIPT_HASH";

		try
		{
			lJsonObjSend.put("email", mEmail);
			lJsonObjSend.put("password", mPassword);
			lJsonObjSend.put("numberplate", numberPlateStr);

			Gson lGson = new Gson();

			JSONObject lReturnObject = Utils.getInstance().getJSONParser()
					.makeNetSuiteRequest(lUrl, lJsonObjSend);
			if (lReturnObject == null)
			{
				return null;
			}
			Log.d("delete vehicle result", lReturnObject.toString());
			return lGson.fromJson(lReturnObject.toString(),
					Responds_DeleteVehicle.class);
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

		// Every caught exception is printed and falls through to here, so the listener gets null
		// for JSON, protocol and I/O errors alike.
		return null;

	}

	@Override
	protected void onPostExecute(Responds_DeleteVehicle result)
	{
		mCallback.onVehicleDelete(result);
		// Dismissed after the listener returns, so the dialog stays up while onVehicleDelete runs.
		progress.dismiss();
	}
}

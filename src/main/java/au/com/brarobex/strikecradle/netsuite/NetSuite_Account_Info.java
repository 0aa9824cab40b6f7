/*
 * Fetches the account details for an email and password pair off the UI thread and hands the
 * parsed reply to an INetSuite listener. onPreExecute puts up a blocking progress dialog.
 * doInBackground posts a JSON body to a fixed scriptlet URL through the shared JSON parser and
 * maps the reply with Gson onto Responds_Account_Info. onPostExecute clears the dialog and calls
 * onGetAccountInfo, and every failure ends as null, so the listener must accept a null result.
 */
package au.com.brarobex.strikecradle.netsuite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_Account_Info;
import au.com.brarobex.strikecradle.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSuite_Account_Info extends
		AsyncTask<String, String, Responds_Account_Info>
{

	private INetSuite mCallback;
	private String mEmail;
	private String mPassword;
	ProgressDialog progress;
	
	Context context;

	public NetSuite_Account_Info(Context context,INetSuite callback, String email,
			String password)
	{
		mCallback = callback;
		mEmail = email;
		mPassword = password;
		this.context=context;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progress = new ProgressDialog(context);
		// ProgressDialog.show builds and displays the dialog in one call, and the field keeps it
		// so onPostExecute can dismiss it on the UI thread.
		progress = ProgressDialog.show(context, "Please wait", "Loading...");
	}

	@Override
	protected Responds_Account_Info doInBackground(String... params)
	{
		JSONObject lJsonObjSend = new JSONObject();
		String lUrl = "https://forms.netsuite.com/app/site/hosting/scriptlet.nl?script=91&deploy=1&compid=COMPANY_ID&h=SCRIPT_HASH";
		try
		{
			lJsonObjSend.put("email", mEmail);
			lJsonObjSend.put("password", mPassword);
			Gson lGson = new Gson();

			JSONObject lReturnObject = Utils.getInstance().getJSONParser()
					.makeNetSuiteRequest(lUrl, lJsonObjSend);
			// A null reply from makeNetSuiteRequest is passed on as a null result rather than
			// given to Gson.
			if (lReturnObject == null)
			{
				return null;
			}
			return lGson.fromJson(lReturnObject.toString(),
					Responds_Account_Info.class);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			System.out.println("error is " + e);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			System.out.println("error is " + e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.out.println("error is " + e);
		}

		// Reached only after one of the catch clauses, so JSON, protocol and I/O errors all reach
		// the listener as null.
		return null;

	}

	@Override
	protected void onPostExecute(Responds_Account_Info result)
	{
		if(progress.isShowing())
		{
			progress.dismiss();
		}
		mCallback.onGetAccountInfo(result);
	}
}

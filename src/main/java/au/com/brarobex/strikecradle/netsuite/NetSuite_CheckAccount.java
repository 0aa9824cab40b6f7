/*
 * Checks an email and password against a remote scriptlet in the background. The parsed
 * Responds_CheckAccount, or null on any failure, goes to onCheckAccount of an INetSuite listener.
 * Unlike the other tasks in this package it shows no progress dialog, so the screen stays usable
 * while it runs.
 */
package au.com.brarobex.strikecradle.netsuite;

import android.content.Context;
import android.os.AsyncTask;

import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_CheckAccount;
import au.com.brarobex.strikecradle.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSuite_CheckAccount extends
		AsyncTask<String, String, Responds_CheckAccount>
{

	private INetSuite mCallback;
	private String mEmail;
	private String mPassword;

	Context context;

	public NetSuite_CheckAccount(Context context,
			INetSuite callback, String email, String password)
	{
		mCallback = callback;
		mEmail = email;
		mPassword = password;
		this.context=context;

	}


	@Override
	protected Responds_CheckAccount doInBackground(String... params)
	{
		JSONObject lJsonObjSend = new JSONObject();
		// This request goes to the na1 forms host, not the forms host used by the other tasks in
		// this package.
		String lUrl = "https://forms.na1.netsuite.com/app/site/hosting/scriptlet.nl?script=353&deploy=1&compid=COMPANY_ID&h=SCRIPT_HASH";
		try
		{
			lJsonObjSend.put("email", mEmail);
			lJsonObjSend.put("password", mPassword);

			Gson lGson = new Gson();

			JSONObject lReturnObject = Utils.getInstance().getJSONParser()
					.makeNetSuiteRequest(lUrl, lJsonObjSend);
			if (lReturnObject == null)
			{
				return null;
			}
			// Gson maps JSON fields by name onto Responds_CheckAccount, and fields missing from
			// the reply keep their default values.
			return lGson.fromJson(lReturnObject.toString(),
					Responds_CheckAccount.class);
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
	protected void onPostExecute(Responds_CheckAccount result)
	{
		mCallback.onCheckAccount(result);
	}
}

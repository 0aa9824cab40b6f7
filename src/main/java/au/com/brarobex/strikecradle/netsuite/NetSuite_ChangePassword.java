/*
 * Sends a password change for an account to a remote scriptlet on a background thread and reports
 * the parsed reply to an INetSuite listener. The email, old password and new password are fixed at
 * construction. doInBackground sends them as email, password_old and password_new, and Gson maps
 * the reply onto Responds_ChangePassword. onPostExecute calls onChangedPassword while the progress
 * dialog opened in onPreExecute is still on screen.
 */
package au.com.brarobex.strikecradle.netsuite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_ChangePassword;
import au.com.brarobex.strikecradle.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSuite_ChangePassword extends
		AsyncTask<String, String, Responds_ChangePassword>
{

	private INetSuite mCallback;
	private String mEmail;
	private String mPasswordOld;
	private String mPasswordNew;

	Context context;
	ProgressDialog progress;

	public NetSuite_ChangePassword(Context context,
			INetSuite callback, String email, String str_old, String str_new)
	{
		mCallback = callback;
		mEmail = email;
		mPasswordOld = str_old;
		mPasswordNew = str_new;
		this.context=context;

	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progress= ProgressDialog.show(context, "Please wait...", " Loading....");

	}

	@Override
	protected Responds_ChangePassword doInBackground(String... params)
	{
		JSONObject lJsonObjSend = new JSONObject();
		String lUrl = "https://forms.netsuite.com/app/site/hosting/scriptlet.nl?script=81&deploy=1&compid=COMPANY_ID&h=SCRIPT_HASH";
		try
		{
			lJsonObjSend.put("email", mEmail);
			lJsonObjSend.put("password_old", mPasswordOld);
			lJsonObjSend.put("password_new", mPasswordNew);

			Gson lGson = new Gson();

			JSONObject lReturnObject = Utils.getInstance().getJSONParser()
					.makeNetSuiteRequest(lUrl, lJsonObjSend);
			if (lReturnObject == null)
			{
				// A missing reply skips the debug log and parsing and reaches the listener as
				// null.
				return null;
			}
			Log.d("change password result",lReturnObject.toString());
			return lGson.fromJson(lReturnObject.toString(),
					Responds_ChangePassword.class);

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

		// Errors are only printed, so a null result stands for every failure, whether JSON,
		// protocol or I/O.
		return null;

	}

	@Override
	protected void onPostExecute(Responds_ChangePassword result)
	{
		// The listener runs before the dialog is dismissed, so it sees the dialog still showing.
		mCallback.onChangedPassword(result);
		progress.dismiss();

	}
}

/*
 * Asks a remote scriptlet to send a password reminder for an email address, in the background
 * behind a "Sending mail" progress dialog. Only the email goes into the JSON body. The reply is
 * mapped onto Responds_PasswordReminder with Gson and handed to onPasswordReminder of an INetSuite
 * listener. A null result stands for a missing reply or for any caught JSON, protocol or I/O
 * error.
 */
package au.com.brarobex.strikecradle.netsuite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_PasswordReminder;
import au.com.brarobex.strikecradle.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSuite_PasswordReminder extends
		AsyncTask<String, String, Responds_PasswordReminder>
{

	private INetSuite mCallback;
	private String mEmail;
	private String mPassword;
	Context context;
	ProgressDialog progress;

	public NetSuite_PasswordReminder(Context context, INetSuite callback, String email)
	{
		mCallback = callback;
		mEmail = email;
		this.context = context;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progress = ProgressDialog.show(context, "Please wait", "Sending mail");
	}

	@Override
	protected Responds_PasswordReminder doInBackground(String... params)
	{
		JSONObject lJsonObjSend = new JSONObject();
		String lUrl = "https://forms.netsuite.com/app/site/hosting/scriptlet.nl?script=82&deploy=1&compid=COMPANY_ID&h=SCRIPT_HASH";

		try
		{
			lJsonObjSend.put("email", mEmail);
			Gson lGson = new Gson();

			JSONObject lReturnObject = Utils.getInstance().getJSONParser()
					.makeNetSuiteRequest(lUrl, lJsonObjSend);

			if (lReturnObject == null)
			{
				// Returns before the debug log, so a missing reply is never logged or parsed.
				return null;
			}
			Log.d("Password Reminder", lReturnObject.toString());
			return lGson.fromJson(lReturnObject.toString(),
					Responds_PasswordReminder.class);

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

		// Reached only through a catch clause, after the stack trace has been printed.
		return null;

	}

	@Override
	protected void onPostExecute(Responds_PasswordReminder result)
	{
		mCallback.onPasswordReminder(result);
		// Dismissed after onPasswordReminder returns, so the dialog is still up while the listener
		// runs.
		progress.dismiss();
	}
}

/*
 * Logs in with an email and password through a remote scriptlet on a background thread.
 * onPreExecute clears the exceptionCheck flag and shows a progress dialog. doInBackground posts
 * the credentials, maps the reply onto Responds_Login with Gson, and sets the flag on any caught
 * error. onPostExecute closes the dialog, then either calls onLogin with the result or, when the
 * flag is set, shows a "Server Error" toast and leaves the listener uncalled.
 */
package au.com.brarobex.strikecradle.netsuite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_Login;
import au.com.brarobex.strikecradle.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSuite_Login extends AsyncTask<String, String, Responds_Login>
{

	private INetSuite mCallback;
	private String mEmail, mPassword;
	/**
	 * Written in doInBackground and read in onPostExecute, and AsyncTask makes the background
	 * write visible on the UI thread.
	 */
	boolean exceptionCheck;
	Context context;
	ProgressDialog progressDialog;

	public NetSuite_Login(Context context, INetSuite callback, String email,
			String password)
	{
		this.mCallback = callback;
		mEmail = email;
		this.context = context;
		Log.d("email$$$$$$$$$$", email);
		mPassword = password;

		Log.d("email$$$$$$$$$$", email);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Reset on each run, so a failure from an earlier execution cannot carry over.
		exceptionCheck = false;
		progressDialog = ProgressDialog.show(context, "Please wait...",
				" Loading....");
	}

	@Override
	protected Responds_Login doInBackground(String... args)
	{
		JSONObject json = new JSONObject();

		String lUrl = "https://forms.netsuite.com/app/site/hosting/scriptlet.nl?script=87&deploy=1&compid=COMPANY_ID&h=SCRIPT_HASH";
		try
		{
			json.put("email", mEmail);
			json.put("password", mPassword);
			Gson lGson = new Gson();

			JSONObject lReturnObject = Utils.getInstance().getJSONParser()
					.makeNetSuiteRequest(lUrl, json);
			// A null reply makes this toString throw NullPointerException, which is caught below,
			// so that case ends in the toast rather than in onLogin.
			Log.d("result_login", lReturnObject.toString());
			return lGson.fromJson(lReturnObject.toString(),
					Responds_Login.class);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			exceptionCheck = true;
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			exceptionCheck = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			exceptionCheck = true;
		}
		catch (NullPointerException e1)
		{
			exceptionCheck = true;
			Log.d("NullPointerException","@@@");
			progressDialog.dismiss();

		}

		return null;

	}

	@Override
	protected void onPostExecute(Responds_Login result)
	{
		progressDialog.dismiss();
		// The listener gets a result only when no exception was caught, so onLogin never sees the
		// null returned from the catch paths.
		if (exceptionCheck == false)
		{
			mCallback.onLogin(result);
		}
		else
		{
			Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Creates a new account from an email, first name, last name and password, running the request off
 * the UI thread behind a progress dialog. doInBackground builds the JSON body, logs a copy with
 * the password stripped, posts it through the shared JSON parser and maps the reply onto
 * Responds_CreateAccount with Gson. onPostExecute hands the result to onAccountCreated and then
 * closes the dialog. Network and JSON errors are printed and surface as a null result.
 */
package au.com.brarobex.strikecradle.netsuite;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_CreateAccount;
import au.com.brarobex.strikecradle.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSuite_CreateAccount extends
		AsyncTask<String, String, Responds_CreateAccount> {

	private INetSuite mCallback;
	private String mEmail;
	private String mFirstName;
	private String mLastName;
	private String mPassword;
	ProgressDialog progress;
	Context context;

	public NetSuite_CreateAccount(Context context, INetSuite callback,
			String email, String firstname, String lastname, String password) {
		mCallback = callback;
		mEmail = email;
		mFirstName = firstname;
		mLastName = lastname;
		mPassword = password;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress = ProgressDialog.show(context, "Please wait...",
				" Creating Account....");
	}

	@Override
	protected Responds_CreateAccount doInBackground(String... params) {
		JSONObject lJsonObjSend = new JSONObject();
		String lUrl = "https://forms.netsuite.com/app/site/hosting/scriptlet.nl?script=84&deploy=1&compid=COMPANY_ID&h=SCRIPT_HASH";
		try {
			lJsonObjSend.put("email", mEmail);
			lJsonObjSend.put("first_name", mFirstName);
			lJsonObjSend.put("last_name", mLastName);
			lJsonObjSend.put("password", mPassword);

			Gson lGson = new Gson();

			// log the request without the password
			JSONObject lLogObject = new JSONObject(lJsonObjSend.toString());
			// The copy is parsed from the body's text, so removing the password here leaves it in
			// lJsonObjSend, which still goes to the server.
			lLogObject.remove("password");
			Log.d("JsonRequest", lLogObject.toString());
			JSONObject lReturnObject = Utils.getInstance().getJSONParser()
					.makeNetSuiteRequest(lUrl, lJsonObjSend);
			if (lReturnObject == null)
			{
				// Returning here keeps the log below from calling toString on a null reply.
				return null;
			}
			Log.d("Result of create account", lReturnObject.toString());
			return lGson.fromJson(lReturnObject.toString(),
					Responds_CreateAccount.class);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	protected void onPostExecute(Responds_CreateAccount result) {
		try {
			mCallback.onAccountCreated(result);
			progress.dismiss();
		} catch (Exception e) {
			// Exceptions from the listener or from dismiss are printed and stop here, so they
			// never reach the UI thread. If the listener throws, dismiss is not reached.
			e.printStackTrace();
		}
	}
}

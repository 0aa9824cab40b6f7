package au.com.brarobex.strikecradle.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 
 * Task to send the profile information to the webserver 
 */
public class Task_UpdateServer extends Task_SuperTask
{
	/** JSON object that holds the profile information **/
	private JSONObject mProfile = null;
	
	/**
	 * Creates a task to send the account information to the webserver
	 * @param context The application context
	 */
	public Task_UpdateServer(final Context context, final JSONObject profile) 
	{
		mContext 	= context;
		mProfile	= profile;
		Log.d("TEST2", "TEST2");
	}
	
	@Override
	protected void doRequest()throws ClientProtocolException, IOException, UnknownHostException
	{
		// Create the params that will be used for the post
		List<NameValuePair> lParams = new ArrayList<NameValuePair>();
		lParams.add(new BasicNameValuePair("data", mProfile.toString()));
		mJsonParser.makeHttpSubmit("https://server.example/update_server.php", lParams);
		Log.d("TEST5", "TEST5");
	}
}

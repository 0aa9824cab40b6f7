package au.com.brarobex.strikecradle.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import au.com.brarobex.strikecradle.R;

/** 
 * Task to email the PIN to the address stored in the preferences 
 */
 
public class Task_GMail extends AsyncTask<String, String, String>
{
	/** String used in addressing **/
	private String mSubject   	= "StrikeCradle: PIN Retrieval";
	private String mBody      	= "";
	private String mSender    	= "";
	private String mRecipient	= "";
	
	/** Default application context like the activity **/
	private Context mContext;
	
	/**
	 * Creates a task to email the PIN to the email address stored in the preferences
	 * @param context The application context
	 * @param PINMessage The PIN to send
	 */
	public Task_GMail(Context context, final String PINMessage) 
	{
		mContext   = context;
		mBody      = "Your pincode is: " + PINMessage;
		mSender    = System.getProperty("strikecradle.mail.user");
		mRecipient = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getResources().getString(R.string.prefs_pin_email), "");
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		GMail_Sender lSender = new GMail_Sender(mContext);
		try 
		{
			if(mRecipient.length() > 0)
				lSender.sendMail(mSubject, mBody, mSender, mRecipient);
		} 
		catch (Exception e) 
		{
			Log.e("SendMail", e.getMessage(), e);
		}
		
		return null;
	}
}

package au.com.brarobex.strikecradle.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Super Task to download some information from using the URL
 * @requires JSON_Parser.java
 */
abstract public class Task_SuperTask extends AsyncTask<Void, Integer, Integer>
{
	/** Default values for responds **/
	public static final int FAIL 		= 0;
	public static final int SUCCES 		= 1;
	
	/** Default values used in responds **/
	private static final int SERVER_ERROR 	= 1;
	private static final int NETWORK_ERROR 	= 2;
	private static final int CANCELLED 		= 3;
	
	/** Default application context like the activity **/
	protected Context mContext = null;
	
	/** JSON parser used to carryout the actual requests **/
	protected JSON_Parser mJsonParser	= null;
	
	/** JSON object that holds the response information **/
	protected JSONObject mJson			= null;
	
	@Override
	protected Integer doInBackground(Void... params) 
	{
		mJsonParser = Utils.getInstance().getJSONParser();
		Log.d("TEST3", "TEST3");
		try
		{
			// Added the possibility to cancel this job
			if (isCancelled())
				publishProgress(CANCELLED);
			
			// Executes the specific job, according to the child worker class
			else
				doRequest();
		}
		catch (UnknownHostException e) 
		{
			publishProgress(NETWORK_ERROR);
		}
		catch (ClientProtocolException e) 
		{
			publishProgress(NETWORK_ERROR);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			publishProgress(SERVER_ERROR);
		}
		return null;
	}
	
	/**
	 * Shows the user a message for the error code reported by the background job
	 */
	@Override 
	protected void onProgressUpdate(Integer... errorCode)
	{ 
		Log.d("TEST4", "TEST4");
		if (!isCancelled()) 
		{
           // We have an shown error
	        switch (errorCode[0])
	        {
	        	case SERVER_ERROR : 	
	        		Toast.makeText(mContext, "Server error", Toast.LENGTH_LONG).show(); 
	        		break;
	           
	        	case NETWORK_ERROR : 	
	        		Toast.makeText(mContext, "Network connection error", Toast.LENGTH_LONG).show(); 
	        		break;
	        	
	        	case CANCELLED :
	        		Toast.makeText(mContext, "Cancelled by user", Toast.LENGTH_LONG).show();
	        		break;
	        		
	        	default:
	        		break;
	        }
        }
        else
        {
            Toast.makeText(mContext, "Cancelled by user", Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Method that represents a http request and the response of it
	 * @throws UnknownHostException when there is no network connection
	 * @throws ClientProtocolException when there is no web connection
	 */
	abstract protected void doRequest() throws UnknownHostException, ClientProtocolException, IOException, JSONException;
}

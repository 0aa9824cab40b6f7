/*
 * Turns each location broadcast into an HTTP GET carrying a $GPRMC sentence for a tracking server,
 * and queues URLs in Application_Database when there is no Wi-Fi or a send fails. onReceive first
 * resends queued URLs. It then sends the new fix only if it is the first, or if it lies more than
 * 130 m from the last position kept in SharedPreferences. sendLocation either sends directly,
 * flushes the queue with the new URL added, or just queues it. OpenGTS_UpdateTask makes the
 * network call off the main thread and requeues its URL on failure through the shared database
 * field.
 */
package au.com.brarobex.strikecradle.gpstracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import au.com.brarobex.strikecradle.ApplicationGlobalClass;
import au.com.brarobex.strikecradle.R;
import au.com.brarobex.strikecradle.Service_Bluetooth;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.ServiceTools;
import au.com.brarobex.strikecradle.utils.Validations;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class LocationReceiver extends BroadcastReceiver {

	/**
	 * Account and device query values, URI-encoded from preferences on every onReceive before any
	 * URL is built.
	 */
	private String mAccount = "";
	private String mNumberPlate = "";
	private SharedPreferences mSharedPrefs;
	private String mServer = System.getProperty("strikecradle.standin", "203.0.113.42:8080");
	private String mServletPath = "/gprmc";
	private static String sUserAgent = "aGTS2.0";
	/**
	 * Last Application_Database instance assigned; OpenGTS_UpdateTask.onPostExecute reopens
	 * whichever instance this holds to requeue a failed URL.
	 */
	private Application_Database database;
	Double fromLatitude;
	Double fromLongitude;

 

	@Override
	public void onReceive(Context context, Intent intent) {
		
		/************* Clearing offline coordinates from database**************/
		 clearDatabaseCoordinates(context);

		
		ApplicationGlobalClass.context=context;
		Log.d("STRIKETRACKINGDEBUG","INSIDE ON RECIEVE");
	    mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	    mAccount = Uri.encode(mSharedPrefs.getString(context.getResources().getString(R.string.prefs_email), ""));
	    mNumberPlate = Uri.encode(mSharedPrefs.getString(context.getResources().getString(R.string.prefs_vehicle_number), ""));
	    Location location = null;
	    Bundle b = intent.getExtras();
	    location = (Location) b.get(LocationPoller.EXTRA_LOCATION);
	    Log.d("STRIKETRACKINGDEBUG","location is"+location);
	    
	    if (location == null) {
	        // Attempt to use the last-known location if we failed to get
	        // a fix ... the last known location might be null, but then
	        // we have no choice but to wait for the device to provide
	        // us with an actual location.
	         location = (Location) b.get(LocationPoller.EXTRA_LASTKNOWN); 
	        // The fallback fix is sent here and its coordinates stored, so the check below
	        // compares it with itself. At about 0 m, or NaN when acos rounding overshoots 1, it is
	        // not sent twice. A null fallback is ignored by sendLocation.
	        sendLocation(location, context);
	        Log.d("STRIKETRACKINGDEBUG","location is null");
	        
	    }
	  
	    // Latitude is stored via String.valueOf(double), which always yields a decimal point (an
	    // equator fix is "0.0"), so "0" means no position has been recorded yet. Example: a move
	    // of 0.001° of latitude is about 111 m and is skipped; 0.0012° is about 133 m and is sent.
	    if(!mSharedPrefs.getString("Latitude", "0").equals("0")&&location!= null)
		{
	    	if((distanceMeters(Double.parseDouble(mSharedPrefs.getString("Latitude", "0")), Double.parseDouble(mSharedPrefs.getString("Longitude", "0")), location.getLatitude(), location.getLongitude())>130))
	    	{
	    		Log.d("Test 100 m distance", "100 m distance");
	    		sendLocation(location,context);
	    	}
	    }
		else if(mSharedPrefs.getString("Latitude", "0").equals("0") && location!= null)
		{
			Log.d("Test first distance", "Test m distance");
			
			sendLocation(location,context);
		}
		else
		{
			Log.d("Test22 first distance", "Test m distance");
		}

	}

	/**
	 * When Validations.checkWIFI reports a connection, starts one OpenGTS_UpdateTask per stored
	 * URL, then deletes every row. Failed URLs are not lost, because onPostExecute is queued on
	 * the main thread where this onReceive is still running, so requeueing happens after the
	 * delete.
	 */
	private void clearDatabaseCoordinates(Context context) {
		
		if(Validations.checkWIFI(context))
		{
			Log.d("STRIKETRACKINGDEBUG","internet is available");
			
		database = new Application_Database(context);
		database.open();

			Cursor c = database.getAllTitlesLocationInfo();
			
			if (c.getCount()==0) {
				Log.d("STRIKETRACKINGDEBUG","cursor is null and location is also null so would do nothing");
				c.close();
				database.close();

			} else {

				Log.d("STRIKETRACKINGDEBUG","cursor is NOT null so ,offline data IS available and location is null so would fetch data from DB");
				c.close();
				database = new Application_Database(context);
				database.open();

				Cursor c2 = database.getAllTitlesLocationInfo();
				Log.d("STRIKETRACKINGDEBUG","retrieving offline urls and would try hitting one by one");
				try {
					while(c2.moveToNext()) {
						
		                  // resend each stored url
						String url=c2.getString(1);
						Log.d("STRIKETRACKINGDEBUG","db URL== "+url);
						
						new OpenGTS_UpdateTask().execute(url);
		              }        
					c2.close();
					
					// each task stores its url again if the send fails
					Log.d("STRIKETRACKINGDEBUG","clearing previous offline data status= "+database.deleteLocationInfo());
					
					database.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
			
		}

	
	/**
	 * Does nothing for a null location. Otherwise records the fix as the last position. On Wi-Fi
	 * it sends the fix at once if the queue is empty, or queues it and flushes the whole queue;
	 * without Wi-Fi it only queues it. Each path calls getLocationURL exactly once, so its
	 * preference side effects happen once per fix.
	 */
	public void sendLocation(Location loc,Context context)
	{
		Log.d("STRIKETRACKINGDEBUG","INSIDE ON sending location");
		    if (loc != null) {
		    	
		    	// Stored before the send result is known, so the 130 m check in onReceive measures
		    	// from the last fix handed over, even if it is still queued.
		    	mSharedPrefs.edit().putString("Latitude", String.valueOf(loc.getLatitude())).commit();
		    	mSharedPrefs.edit().putString("Longitude", String.valueOf(loc.getLongitude())).commit();
		    	/********** Storing data in Database ***********/

		
		if(Validations.checkWIFI(context)){
			Log.d("STRIKETRACKINGDEBUG","internet is available");
			
		database = new Application_Database(context);
		database.open();

			Cursor c = database.getAllTitlesLocationInfo();
			
			if (c.getCount()==0) {
				Log.d("STRIKETRACKINGDEBUG","cursor is null so NO offline data available, would hit service");
				c.close();
				database.close();
				new OpenGTS_UpdateTask().execute(getLocationURL(loc,context));

			} else {

				Log.d("STRIKETRACKINGDEBUG","cursor is NOT null so ,offline data IS available, would save current location to database first");
				c.close();
				// The current URL joins the queue first, so the loop below sends it with the older
				// ones and the delete afterwards removes it too.
				SaveLocationInfo(loc, context);
				database = new Application_Database(context);
				database.open();

				Cursor c2 = database.getAllTitlesLocationInfo();
				Log.d("STRIKETRACKINGDEBUG","retrieving offline urls and would try hitting one by one");
				try {
					while(c2.moveToNext()) {
						
		                  // resend each stored url
						String url=c2.getString(1);
						Log.d("STRIKETRACKINGDEBUG","db URL== "+url);
						
						new OpenGTS_UpdateTask().execute(url);
		              }        
					c2.close();
					
					// each task stores its url again if the send fails
					Log.d("STRIKETRACKINGDEBUG","clearing previous offline data status= "+database.deleteLocationInfo());
					
					database.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
			
			else
			{
			Log.d("STRIKETRACKINGDEBUG","internet not available would save location url to db");
				
					SaveLocationInfo(loc, context);
			}

	    }
		
	}
	
	/**
	 * Builds the GET URL for one fix; as side effects it stores the stop URLs and may set the
	 * ignition preference. Latitude -33.8688 gives "-33" plus 0.8688 × 60 = 52.128, so "3352.128"
	 * with "S". Longitude 151.2093 gives about "15112.558" with "E".
	 */
	private String getLocationURL(Location loc, Context context) {
	   
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager)
			        context.getSystemService( Context.TELEPHONY_SERVICE );
		
		//degree conversion of latitude and longitude
		
		String strLatitude=Location.convert(loc.getLatitude(), Location.FORMAT_DEGREES);
		String strLongitude=Location.convert(loc.getLongitude(), Location.FORMAT_DEGREES);
		Log.d("GPS_GAURAV","strLongitude w/o conversion= "+strLongitude);
		Log.d("GPS_GAURAV","strLatitude w/o conversion= "+strLatitude);
		
		strLongitude=getLocationDegreeLongitude(strLongitude) + getLocationDegreeMinute(strLongitude);
		// The degree helpers keep any minus sign ahead of the zero padding, and the minute part
		// has none, so the sign tests below still see it; for example, latitude -5.25 becomes
		// "-05" + "15.0".
		strLatitude=getLocationDegreeLatitude(strLatitude) + getLocationDegreeMinute(strLatitude);
		
		Log.d("GPS_GAURAV","strLongitude w conversion= "+strLongitude);
		Log.d("GPS_GAURAV","strLatitude w conversion= "+strLatitude);
		
		String strLatitudeSign="";
		if(strLatitude.contains("-"))
		{
			strLatitudeSign="S";
			strLatitude=strLatitude.replace("-", "");
		}
		else
		{
			strLatitudeSign="N";
		}
		
		String strLongitudeSign="";
		if (strLongitude.contains("-"))
		{
			strLongitudeSign="W";
			strLongitude=strLongitude.replace("-", "");
		}
		else
		{
			strLongitudeSign="E";
		}
		
		// metres per second to knots
		int speedInNauticalUnit=(int) (loc.getSpeed() * 1.94384);
		
		// $GPRMC carries the fix's time and date in UTC
		SimpleDateFormat lTime=new SimpleDateFormat("HHmmss");
		SimpleDateFormat lDate=new SimpleDateFormat("ddMMyy");
		lTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		lDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		
	      // After $GPRMC come UTC time, status A, latitude and N/S, longitude and E/W, speed in
	      // whole knots (10 m/s gives 19), bearing, UTC date, then empty trailing fields.
	      String url = "http://" + mServer + mServletPath+"/Data?acct=" + mAccount + "&dev=" + mNumberPlate + "&gprmc=$GPRMC"
	            + "," + lTime.format(loc.getTime())
	            + ",A,"
	            + strLatitude
	            + "," + strLatitudeSign
	            + "," + strLongitude
	            + "," + strLongitudeSign
	            + "," + speedInNauticalUnit
	            + "," + loc.getBearing()
	            + "," + lDate.format(loc.getTime())
	            +",,,";
	      // Same sentence with code=0xF401 and speed fixed at 0.0; returned instead of url only in
	      // the ignition case below.
	      String urlStart = "http://" + mServer + mServletPath+"/Data?acct=" + mAccount + "&dev=" + mNumberPlate + "&code=0xF401&gprmc=$GPRMC"
		            + "," + lTime.format(loc.getTime())
		            + ",A,"
		            + strLatitude
		            + "," + strLatitudeSign
		            + "," + strLongitude
		            + "," + strLongitudeSign
		            + "," + 0.0
		            + "," + loc.getBearing()
		            + "," + lDate.format(loc.getTime())
		            +",,,";
	      
	      // Variant with code=0xF403 and zero speed, used here only to be kept in preferences
	      // under "stopUrl".
	      String urlStop = "http://" + mServer + mServletPath+"/Data?acct=" + mAccount + "&dev=" + mNumberPlate + "&code=0xF403&gprmc=$GPRMC"
		            + "," + lTime.format(loc.getTime())
		            + ",A,"
		            + strLatitude
		            + "," + strLatitudeSign
		            + "," + strLongitude
		            + "," + strLongitudeSign
		            + "," + 0.0
		            + "," + loc.getBearing()
		            + "," + lDate.format(loc.getTime())
		            +",,,";
	      // Same as url but with zero speed; kept under "stopUrlAlways".
	      String urlStopAlways = "http://" + mServer + mServletPath+"/Data?acct=" + mAccount + "&dev=" + mNumberPlate + "&gprmc=$GPRMC"
			            + "," + lTime.format(loc.getTime())
			            + ",A,"
			            + strLatitude
			            + "," + strLatitudeSign
			            + "," + strLongitude
			            + "," + strLongitudeSign
			            + "," + 0.0
			            + "," + loc.getBearing()
			            + "," + lDate.format(loc.getTime())
			            +",,,";
	      
	      mSharedPrefs.edit().putString("stopUrl", urlStop).commit();
	      mSharedPrefs.edit().putString("stopUrlAlways", urlStopAlways).commit();
	      
	      Log.d("STRIKETRACKINGDEBUG","LocationReceiver inside get url"+url);
	      Log.d("STRIKETRACKINGDEBUG2","long m"+ Location.convert(loc.getLongitude(), Location.FORMAT_MINUTES));
	      Log.d("STRIKETRACKINGDEBUG2","long d"+ Location.convert(loc.getLongitude(), Location.FORMAT_DEGREES));
	      Log.d("STRIKETRACKINGDEBUG2","long s"+ Location.convert(loc.getLongitude(), Location.FORMAT_SECONDS));
	      
	      Log.d("STRIKETRACKINGDEBUG2","lat m"+ Location.convert(loc.getLatitude(), Location.FORMAT_MINUTES));
	      Log.d("STRIKETRACKINGDEBUG2","lat d"+ Location.convert(loc.getLatitude(), Location.FORMAT_DEGREES));
	      Log.d("STRIKETRACKINGDEBUG2","lat s"+ Location.convert(loc.getLatitude(), Location.FORMAT_SECONDS));
	      
	      Log.d("ignition", " ddfdf"+mSharedPrefs.getBoolean("ignition", false));
		  // When Service_Bluetooth is running and the ignition flag is false, this fix yields
		  // urlStart and the flag becomes true. Later fixes then yield the plain url until the
		  // flag is set back to false.
		  if(ServiceTools.isServiceRunning(context, Service_Bluetooth.class.getName())&&mSharedPrefs.getBoolean("ignition", false)==false)
		{
			Log.d("ignition","nfc running");
			Log.d("ignition","ignition false");
			mSharedPrefs.edit().putBoolean("ignition", true).commit();
		  
		  return urlStart;
		}
		else
	    return url;
	}
	
	
	
	/**
	 * Queues one URL with 0 as the second insert argument; building it goes through
	 * getLocationURL, so the ignition flag and stop URLs change even though nothing is sent.
	 */
	private void SaveLocationInfo(Location loc,Context context)
	{
		 database = new Application_Database(context);
			database.open();
			database.insertLocationInfo(getLocationURL(loc,context),0);
			database.close();

	}

	  // great circle distance by the spherical law of cosines, returned in metres
	  public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
		  
		int RADIUS_EARTH_KM = 6371;
	        double lat1Rad = Math.toRadians(lat1);
	        double lat2Rad = Math.toRadians(lat2);
	        double deltaLonRad = Math.toRadians(lon2 - lon1);

	        // Identical points can push the acos argument slightly above 1 through rounding,
	        // giving NaN, which fails any > comparison the caller makes.
	        double distance = Math.acos(Math.sin(lat1Rad) * Math.sin(lat2Rad)
	                + Math.cos(lat1Rad) * Math.cos(lat2Rad) * Math.cos(deltaLonRad))
	                * RADIUS_EARTH_KM * 1000.0;
	        Log.d("TESTDIST",""+distance);

	        return distance; // in meters
	    }
	  
	
/**
 * Sends one URL per execute; its result is the URL itself when it must be requeued, and null
 * otherwise.
 */
private class  OpenGTS_UpdateTask extends AsyncTask<String, String, String>
{


	@Override
	protected String doInBackground(String... params) {
		HttpClient httpclient = new DefaultHttpClient();
	    HttpGet request = new HttpGet(params[0]);//url
	    request.setHeader("User-Agent", sUserAgent);
	    HttpResponse response = null;
	    try{
	    	 // A connection or I/O failure during the request returns the URL for requeueing.
	    	 response = httpclient.execute(request);
	    	 
	    	 Log.d("STRIKETRACKINGDEBUG","LocationReceiver OpenGTS_UpdateTask response"+response.toString());
	    	 
	    }
	    catch(IOException e){
	    	  e.printStackTrace();
	    	  return params[0];
	    }
	     
	    BasicResponseHandler responseHandler = new BasicResponseHandler();
	     String responseBody = null;
	    	 if(response!=null)
	    	 {
	    		
	    		 try{
	    			 // BasicResponseHandler throws HttpResponseException for a status of 300 or
	    			 // above, so such replies also requeue; any other exception while reading the
	    			 // body is logged and returns null.
	    			 responseBody = responseHandler.handleResponse(response);
	    			 Log.d("responseGTS", responseBody);
	    		 }catch(HttpResponseException e){
	    			 e.printStackTrace();
	    			 return params[0];
	    		 }catch(IOException e){
	    			 e.printStackTrace();
	    		 }
	    		 catch(Exception e)
	    		 {
	    			 e.printStackTrace();
	    		 }
	    		 
	    	 }
	    	 	
	    return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// not delivered: stored again, to be resent with a later fix
		if(result!=null)
		{
			// Reopens the instance the outer database field holds at this moment, which
			// sendLocation and clearDatabaseCoordinates also assign.
			database.open();
			database.insertLocationInfo(result,0);
			database.close();
		}
	}

}

	  
/**
 * Turns the fraction of a decimal-degree string into minutes: the text after the first '.' or ','
 * is read as 0.xxx and multiplied by 60, with a zero added when one digit precedes the point.
 * Example: "151.2093" gives about 12.558; "33.1" gives "06.0"; no fraction gives "00.0".
 */
public String getLocationDegreeMinute(String strCoordinate)
  {
	String strMin="";
	  StringTokenizer strTokens = new StringTokenizer(strCoordinate, ".,");
	  strTokens.nextToken();
	  strMin=strTokens.hasMoreTokens() ? strTokens.nextToken() : "0";
	  
		  strMin="0."+strMin;
	  
	  float floatMin=Float.parseFloat(strMin);
	  floatMin=floatMin * 60;
	  
	  strMin=String.valueOf(floatMin);
	  
	  if(strMin.indexOf(".")==1)
	  {
		  strMin="0"+strMin;
	  }
	  
	  Log.d("StringPanga", "@@@@final degree minute"+strMin+"@@@");

	  return strMin;

  }
  
  /**
   * Returns the whole-degree part with any minus sign kept in front and the digits padded to two
   * places: "-5.25" gives "-05", "33.8688" gives "33".
   */
  public String getLocationDegreeLatitude(String strLatDegree)
  {
	  String strLatDegreeFinal="";
	  StringTokenizer strTokens = new StringTokenizer(strLatDegree, ".,");
	  strLatDegreeFinal = strTokens.nextToken();
	  String strSign=strLatDegreeFinal.startsWith("-") ? "-" : "";
	  strLatDegreeFinal=strLatDegreeFinal.substring(strSign.length());
	  
	  
	  if(strLatDegreeFinal.length()==1)
		  strLatDegreeFinal="0"+strLatDegreeFinal;
	  strLatDegreeFinal=strSign+strLatDegreeFinal;
	  
	  Log.d("StringPanga", "@@@@final degree lat"+strLatDegreeFinal+"@@@");

	  return strLatDegreeFinal;

  }
  
  /**
   * Same for longitude but padded to three digits: "151.2" gives "151", "-73.9" gives "-073",
   * "8.5" gives "008".
   */
  public String getLocationDegreeLongitude(String strLongDegree)
  {
	  String strLongDegreeFinal="";
	  StringTokenizer strTokens = new StringTokenizer(strLongDegree, ".,");
	  strLongDegreeFinal = strTokens.nextToken();
	  String strSign=strLongDegreeFinal.startsWith("-") ? "-" : "";
	  strLongDegreeFinal=strLongDegreeFinal.substring(strSign.length());
	  
	  
	  if(strLongDegreeFinal.length()==2)
		  strLongDegreeFinal="0"+strLongDegreeFinal;
	  
	  else
		 if(strLongDegreeFinal.length()==1)
			 strLongDegreeFinal="00"+strLongDegreeFinal;
	  strLongDegreeFinal=strSign+strLongDegreeFinal;
	  
	  Log.d("StringPanga", "@@@@final degree long"+strLongDegreeFinal+"@@@");

	  return strLongDegreeFinal;

  }
 
}

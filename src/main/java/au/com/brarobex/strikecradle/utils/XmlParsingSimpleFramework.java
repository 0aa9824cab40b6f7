/*
 * Looks up the latest tracked position of one device on a GTS tracking service and returns it as a
 * Bundle. doInBackground opens an HTTP client, retrive posts a "mapdata" XML request built from
 * the account, password and number plate given to the constructor, and the client is shut down
 * once the reply text is held. The reply is read with Simple XML into GTSResponseTemplate, and
 * fixed fields of its first data row are copied into the Bundle. A failed request gives an empty
 * Bundle, and a failed parse gives one holding only the keys stored before the error.
 */
package au.com.brarobex.strikecradle.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import au.com.brarobex.strikecradle.model.GTSResponseTemplate;

import java.io.Reader;
import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlParsingSimpleFramework extends AsyncTask<Void, Void, Bundle> {
	/**
	 * Host and port come from the system property strikecradle.standin when it is set, otherwise
	 * from the default given here.
	 */
	private final String url1 = "http://" + System.getProperty("strikecradle.standin", "203.0.113.42:8080") + "/track/Service";
	/**
	 * Created anew in each doInBackground call; retrive depends on it being set first.
	 */
	private DefaultHttpClient client;
	String xmlData;
	String xmlPostData;
	EditText et;
	TextView txtView;
	/**
	 * Grows by one entry per exception caught in retrive.
	 */
	String errorLog = "";
	String accountId;
	String password;
	String numberPlate;
	
	public XmlParsingSimpleFramework(String accountId, String password, String numberPlate){
		this.accountId = accountId;
		this.password = password;
		this.numberPlate = numberPlate;
	}
	
	@Override
	protected Bundle doInBackground(Void... params) {
		client = new DefaultHttpClient();
		Bundle bundle = new Bundle();
		/*
		 * XML file is posted to the url which returns the response with fetched
		 * data in String format.
		 */
		xmlData = retrive(url1);
		// Shutting down here is safe for parsing because the whole reply is already held in
		// xmlData.
		client.getConnectionManager().shutdown();
		if (xmlData == null) {
			return bundle;
		}

		Serializer serializer = new Persister();
		Reader reader = new StringReader(xmlData);
		GTSResponseTemplate gtsResponseTemplate = new GTSResponseTemplate();
		try {
			/*
			 * The response is converted to a GTSResponseTemplate from which
			 * the data is fetched
			 */
			gtsResponseTemplate = serializer.read(GTSResponseTemplate.class, reader, false);

			// Only row 0 is read, matching the request's limit of the last one record.
			String s = gtsResponseTemplate.getMapData().getDataSet().getDatarow().get(0); // only latest data
			// Pipes become semicolons so a single split handles both separators, for example
			// "a|b;c" gives ["a", "b", "c"].
			s = s.replace("|", ";");
			System.out.println(s);
			String[] arr = s.split(";");
			
			for(int i = 0; i < arr.length; i++){
				System.out.println("arr[" + i + "] = " + arr[i].trim());
			}
			// Fixed indexes up to 14 need at least 15 fields; a shorter row throws
			// ArrayIndexOutOfBoundsException, caught below, leaving only the keys already put.
			bundle.putString("name", arr[1].trim());
			bundle.putString("date", arr[3].trim());
			bundle.putString("time", arr[4].trim());
			bundle.putString("lat", arr[8].trim());
			bundle.putString("long", arr[9].trim());
			bundle.putString("speed", arr[14].trim());

			return bundle;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bundle;
	}

	/**
	 * Get the fetched data from the URL in String format.
	 */

	private String retrive(String url) {
		String xmlData = null;

		// Escaped once and kept, so the masking in the log below matches the exact text in the
		// body.
		String escapedPassword = escapeXml(password);
		xmlPostData = "<GTSRequest command=\"mapdata\">\r\n"
				+ "<Authorization account=\""+ escapeXml(accountId) +"\" user=\"admin\" password=\"" + escapedPassword + "\"/>\r\n"
				+ "<MapData>\r\n"
				+ "<Device>" + escapeXml(numberPlate) + "</Device>\r\n"
				+ "<Limit type=\"last\">1</Limit>\r\n"
				+ "</MapData>\r\n"
				+ "<Limit type=\"last\">1</Limit>\r\n"
				+ "</GTSRequest>";

		// The password is masked before the request is logged
		Log.d("Request", xmlPostData.replace("password=\"" + escapedPassword + "\"", "password=\"***\"") + "$$$$");

		HttpPost postRequest = new HttpPost(url);
		HttpResponse getResponse;
		try {

			StringEntity se = new StringEntity(xmlPostData, HTTP.UTF_8);
			se.setContentType("text/xml");
			postRequest.setEntity(se);

			getResponse = client.execute(postRequest);

			final int statusCode = getResponse.getStatusLine().getStatusCode();

			// Any status other than 200, or a reply with no entity, leaves xmlData null, so
			// doInBackground returns an empty Bundle.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity getResponseEntity = getResponse.getEntity();
				if (getResponseEntity != null) {
					xmlData = EntityUtils.toString(getResponseEntity);
				}
			}

		} catch (Exception e) {
			// Each failure appends the exception, the marker "2", a newline and its message in
			// braces.
			errorLog += e + "2" + "\n" + "{" + e.getMessage() + "}";
		}

		return xmlData;

	}

	/**
	 * Escapes XML special characters; null stays null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first; if it went last, the "&lt;" produced for "<" would
		// become "&amp;lt;". For example, "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}

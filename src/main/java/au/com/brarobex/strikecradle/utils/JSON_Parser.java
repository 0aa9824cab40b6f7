package au.com.brarobex.strikecradle.utils;

import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out the http requests of the app and turns the replies into JSON objects.
 * With the system property "strikecradle.standin" set to "host:port", every request goes to
 * http://host:port with the same path and query instead.
 */
public class JSON_Parser
{
	private static final String TAG = "JSON_Parser";

	/**
	 * POSTs the JSON object to a NetSuite script and answers its reply as a JSON object, or null
	 * when the reply has no body
	 */
	public JSONObject makeNetSuiteRequest(String pUrl, JSONObject pJson) throws ClientProtocolException, IOException, JSONException
	{
		HttpPost lPost = new HttpPost(getUri(pUrl));
		lPost.setEntity(new StringEntity(pJson.toString(), ContentType.APPLICATION_JSON));

		HttpResponse lResponse = new DefaultHttpClient().execute(lPost);
		Log.d(TAG, "NetSuite reply " + lResponse.getStatusLine());
		HttpEntity lReply = lResponse.getEntity();
		if (lReply == null)
			return null;
		return new JSONObject(EntityUtils.toString(lReply, "UTF-8"));
	}

	/**
	 * POSTs the parameters as a url-encoded form; the reply is not used
	 */
	public void makeHttpSubmit(String pUrl, List<NameValuePair> pParams) throws ClientProtocolException, IOException
	{
		HttpPost lPost = new HttpPost(getUri(pUrl));
		lPost.setEntity(new UrlEncodedFormEntity(pParams, "UTF-8"));

		HttpResponse lResponse = new DefaultHttpClient().execute(lPost);
		Log.d(TAG, "Submit reply " + lResponse.getStatusLine());
		EntityUtils.consume(lResponse.getEntity());
	}

	/**
	 * GETs a JSONP reply such as ?({...}); and answers the object inside, or null when that is
	 * no JSON object
	 */
	public JSONObject makeVehileRequest(String pUrl) throws ClientProtocolException, IOException
	{
		HttpResponse lResponse = new DefaultHttpClient().execute(new HttpGet(getUri(pUrl)));
		String lBody = EntityUtils.toString(lResponse.getEntity(), "UTF-8");
		try
		{
			// The object sits between "callback(" and the last ")"
			return new JSONObject(lBody.substring(lBody.indexOf("(") + 1, lBody.lastIndexOf(")")));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Makes the request URI, with the stand-in's host and port when it is set. Characters that are
	 * not allowed in a URI, such as spaces, are quoted; "callback=?" stays as it is.
	 */
	private URI getUri(String pUrl) throws IOException
	{
		URL lUrl = new URL(pUrl);
		String lStandIn = System.getProperty("strikecradle.standin");
		try
		{
			if (lStandIn != null)
				return new URI("http", lStandIn, lUrl.getPath(), lUrl.getQuery(), null);
			return new URI(lUrl.getProtocol(), lUrl.getAuthority(), lUrl.getPath(), lUrl.getQuery(), lUrl.getRef());
		}
		catch (URISyntaxException e)
		{
			throw new IOException(e);
		}
	}
}

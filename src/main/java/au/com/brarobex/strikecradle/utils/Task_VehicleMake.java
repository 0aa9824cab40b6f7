/*
 * Requests the vehicle makes for one model year from the CarQuery API and hands the parsed answer
 * to the context that created the task. doRequest stores the raw JSON in the inherited mJson, and
 * onPostExecute turns it into a Respond_VehicleMake with Gson.
 */
package au.com.brarobex.strikecradle.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;

public class Task_VehicleMake extends Task_SuperTask {

	private VehicleMake_Callbacks mCallback;
	private String mYear;

	public interface VehicleMake_Callbacks{
		public void onVehicleMakeLoaded(Respond_VehicleMake vehicle);
	}

	public Task_VehicleMake(Context context, String year) {
		mContext = context;
		// The context must implement VehicleMake_Callbacks, or this cast throws ClassCastException
		// when the task is built.
		mCallback = (VehicleMake_Callbacks) context;
		mYear = year;
	}

	@Override
	protected void doRequest() throws UnknownHostException,
	ClientProtocolException, IOException {
		mJson =  mJsonParser.makeVehileRequest("http://www.carqueryapi.com/api/0.3/?callback=?&cmd=getMakes&year=" + mYear);

	}

	@Override
	protected void onPostExecute(Integer result) {
		// A null mJson means no callback fires at all, so callers get no failure signal.
		if (mJson != null) {
			mCallback.onVehicleMakeLoaded(new Gson().fromJson(mJson.toString(), Respond_VehicleMake.class));
		}
	}
}

/*
 * Requests the models of one vehicle make from the CarQuery API and passes the Gson-parsed
 * Respond_VehicleModel to the creating context. The make is normalised in the constructor before
 * doRequest puts it into the URL, and onPostExecute skips the callback when mJson is null.
 */
package au.com.brarobex.strikecradle.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;

public class Task_VehicleModel extends Task_SuperTask {

	private VehicleModel_Callbacks mCallback;
	private String mMake;

	public interface VehicleModel_Callbacks{
		public void onVehicleModelLoaded(Respond_VehicleModel vehicle);
	}

	public Task_VehicleModel(Context context,String make) {
		mContext = context;
		mCallback = (VehicleModel_Callbacks) context;
		// The make is lower-cased and its spaces become hyphens, so "Land Rover" is sent as
		// "land-rover"; a null make throws NullPointerException here.
		mMake = make.toLowerCase().replace(" ", "-");		
	}

	@Override
	protected void doRequest() throws UnknownHostException,
	ClientProtocolException, IOException {
		mJson =  mJsonParser.makeVehileRequest("http://www.carqueryapi.com/api/0.3/?callback=?&cmd=getModels&make=" + mMake);  

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mJson != null) {
			mCallback.onVehicleModelLoaded(new Gson().fromJson(mJson.toString(), Respond_VehicleModel.class));
		}
	}
}

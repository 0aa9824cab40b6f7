package au.com.brarobex.strikecradle.utils;

import com.google.gson.annotations.SerializedName;

/** 
 * Class that represent a single vehicle model in the respond
 */
public class Respond_VehicleModel_Object
{

	@SerializedName("model_make_id")
	public String model_make_id;
	
	@SerializedName("model_name")
	public String model_name;
	

}

package au.com.brarobex.strikecradle.utils;

import com.google.gson.annotations.SerializedName;

/** 
 * Class that represent a single vehicle make in the respond
 */
public class Respond_VehicleMake_Object
{

	@SerializedName("make_id")
	public String make_id;
	
	@SerializedName("make_display")
	public String make_display;
	
	@SerializedName("make_country")
	public String make_country;
	
	@SerializedName("make_is_common")
	public String make_is_common;

}

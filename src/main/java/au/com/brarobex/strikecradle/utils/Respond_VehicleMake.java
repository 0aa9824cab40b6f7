package au.com.brarobex.strikecradle.utils;

import com.google.gson.annotations.SerializedName;

/** 
 * Class that represent the respond of a chosen vehicle make 
 */
public class Respond_VehicleMake 
{
	/** Contains the vehicle information **/
	@SerializedName("Makes")
	public Respond_VehicleMake_Object[] makes;
}

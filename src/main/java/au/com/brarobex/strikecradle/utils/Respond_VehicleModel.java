package au.com.brarobex.strikecradle.utils;

import com.google.gson.annotations.SerializedName;

/** 
 * Class that represent the respond of a chosen vehicle model 
 */
public class Respond_VehicleModel 
{
	/** Contains the vehicle information **/
	@SerializedName("Models")
	public Respond_VehicleModel_Object[] models;
}

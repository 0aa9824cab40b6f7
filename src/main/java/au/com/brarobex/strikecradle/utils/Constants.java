/*
 * Holds the intent action strings and the notification id that service and notification code
 * share, so senders and receivers match on the same values.
 */
package au.com.brarobex.strikecradle.utils;

	public class Constants
	{
		/**
		 * Each action is prefixed with the app package so it cannot collide with actions defined
		 * by other apps.
		 */
		public interface ACTION 
		{
		    public static String MAIN_ACTION 			= "au.com.brarobex.strikecradle.action.main";
		    public static String INIT_ACTION 			= "au.com.brarobex.strikecradle.action.init";
		    public static String PREV_ACTION 			= "au.com.brarobex.strikecradle.action.prev";
		    public static String PLAY_ACTION 			= "au.com.brarobex.strikecradle.action.play";
		    public static String NEXT_ACTION 			= "au.com.brarobex.strikecradle.action.next";
		    public static String STARTFOREGROUND_ACTION = "au.com.brarobex.strikecradle.action.startforeground";
		    public static String STOPFOREGROUND_ACTION 	= "au.com.brarobex.strikecradle.action.stopforeground";
		    
		}		

		public interface NOTIFICATION_ID 
		{
		    /**
		     * Used as the id of the foreground service notification; Android requires a non-zero
		     * id for startForeground.
		     */
		    public static int FOREGROUND_SERVICE 		= 101;
		}
}

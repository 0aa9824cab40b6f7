package au.com.brarobex.strikecradle.utils;

/**
 * Holds the one JSON_Parser that the tasks share
 */
public class Utils
{
	private static Utils sInstance = null;

	private JSON_Parser mJsonParser = new JSON_Parser();

	private Utils()
	{
	}

	public static synchronized Utils getInstance()
	{
		if (sInstance == null)
			sInstance = new Utils();
		return sInstance;
	}

	public JSON_Parser getJSONParser()
	{
		return mJsonParser;
	}
}

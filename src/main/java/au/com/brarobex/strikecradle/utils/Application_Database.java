/*
 * Stores accounts, vehicles, location URLs and vehicle Bluetooth links in one local SQLite file
 * through a SQLiteOpenHelper that creates all four tables on first use. Callers construct it with
 * a Context, call open() before any insert, query, update or delete, and call close() when done,
 * because every data method goes through the db field that open() fills. Vehicle rows and
 * Bluetooth rows are linked only by the number plate text, and most lookups, updates and deletes
 * select rows by that plate. Query methods hand back live cursors that the caller must read and
 * close.
 */
package au.com.brarobex.strikecradle.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Application_Database {
	
	/**
	 * Column names are shared between tables: email appears in both the account and Bluetooth
	 * tables, and id appears in both the location and Bluetooth tables.
	 */
	public static final String KEY_TABLE_ACCOUNT_INFO	 				= "AccountInfo";
	public static final String KEY_EMAIL   								= "email";
	public static final String KEY_FNAME   								= "first_name";
	public static final String KEY_LNAME  								= "last_name";
	public static final String KEY_PASS   								= "password";
	
	public static final String KEY_TABLE_VEHICLE_INFO	 				= "VehicleInfo";
	public static final String KEY_YEAR   								= "year";
	public static final String KEY_MODEL   								= "model";
	public static final String KEY_PAID   								= "paid";
	public static final String KEY_EXPIRY_DATE   						= "expiry_date";
	public static final String KEY_MAKE   								= "make";
	public static final String KEY_NUMBER_PLATE   						= "numberplate";
	public static final String KEY_CCTYPE   							= "cc_type";
	public static final String KEY_CCNUMBER   							= "cc_number";
	public static final String KEY_CCEXPIRY   							= "cc_expiry";
	public static final String KEY_CCNAME   							= "cc_name";
	public static final String KEY_DRIVER_FNAME   						= "driverFName";
	public static final String KEY_DRIVER_LNAME   						= "driverLName";
	
	
	public static final String KEY_TABLE_LOCATION_INFO	 				= "LocationInfo";
	public static final String KEY_ID       							= "id";
	public static final String KEY_LOCATION_URL  						= "location_url";
	public static final String KEY_STATUS   							= "status";
	
	/**
	 * This literal is the stored table name, so changing it would leave rows already written on a
	 * device in a table that is no longer read.
	 */
	public static final String KEY_TABLE_VEHICLE_BLUETOOTH_INFO	 		= "VehiclBluetooth";
	public static final String KEY_BLUETOOTH_ID							= "bluetooth_id";
	public static final String KEY_DRIVER_NAME							= "driverName";
	
	private static final String TAG 									= "DBAdapter";
	
	private static final String DATABASE_NAME 							= "First_db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which drops every table and its
	 * data.
	 */
	private static final int DATABASE_VERSION 							= 1;
	
	/**
	 * Email is the primary key, so inserting an account with an email that already exists fails
	 * and insertAccountInfo returns -1.
	 */
	private static final String DATABASE_CREATE_ACCOUNTTABLE 			=
			"create table " + KEY_TABLE_ACCOUNT_INFO + " ("
			+ KEY_EMAIL + " text primary key ,"
			+ KEY_FNAME + " text not null,"
			+ KEY_LNAME + " text not null,"
			+ KEY_PASS + " text not null);";
	
	/**
	 * This table has no primary key or unique constraint, so the same plate can be stored more
	 * than once. Every update or delete by plate then hits all matching rows.
	 */
	private static final String DATABASE_CREATE_VEHICLETABLE 			=
			"create table " + KEY_TABLE_VEHICLE_INFO + " ( "
			+ KEY_YEAR + " text not null,"
			+ KEY_MODEL + " text not null,"
			+ KEY_PAID + " text not null," 
			+ KEY_EXPIRY_DATE + " text not null,"
			+ KEY_MAKE + " text not null,"
			+ KEY_NUMBER_PLATE + " text not null,"
			+ KEY_CCTYPE + " text not null,"
			+ KEY_CCNUMBER + " text not null,"
			+ KEY_CCEXPIRY + " text not null,"
			+ KEY_CCNAME + " text not null,"
			+ KEY_DRIVER_FNAME + " text not null,"
			+ KEY_DRIVER_LNAME + " text not null);";
	
	
	private static final String DATABASE_CREATE_LOCATIONTABLE 			=
			"create table " + KEY_TABLE_LOCATION_INFO + " ( "
			+ KEY_ID + " integer primary key autoincrement,"
			+ KEY_LOCATION_URL + " text not null,"
			+ KEY_STATUS + " integer not null);";
	
	/**
	 * Each link row gets its own autoincrement id, and nothing stops one plate or one Bluetooth id
	 * from appearing in several rows.
	 */
	private static final String DATABASE_CREATE_VEHICLE_BLUETOOTHTABLE 			=
			"create table " + KEY_TABLE_VEHICLE_BLUETOOTH_INFO + " ( "
			+ KEY_ID + " integer primary key autoincrement,"
			+ KEY_EMAIL + " text not null,"
			+ KEY_NUMBER_PLATE + " text not null,"
			+ KEY_BLUETOOTH_ID + " text not null," 
			+ KEY_DRIVER_FNAME + " text not null,"
			+ KEY_DRIVER_LNAME + " text not null);";
	
	
	private final Context context; 	
	private DatabaseHelper DBHelper;
	/**
	 * Null until open() runs, so calling any data method first throws a NullPointerException.
	 */
	private SQLiteDatabase db;

	public Application_Database(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * onCreate runs only when the database file does not exist yet; onUpgrade runs when the stored
	 * version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE_ACCOUNTTABLE);
			db.execSQL(DATABASE_CREATE_VEHICLETABLE);
			db.execSQL(DATABASE_CREATE_LOCATIONTABLE);
			db.execSQL(DATABASE_CREATE_VEHICLE_BLUETOOTHTABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + KEY_TABLE_ACCOUNT_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + KEY_TABLE_VEHICLE_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + KEY_TABLE_LOCATION_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + KEY_TABLE_VEHICLE_BLUETOOTH_INFO);
			// Recreates all four tables empty after the drops, giving the same schema as a fresh
			// install.
			onCreate(db);
		}
	}    
	
	//---opens the database---
	public Application_Database open() throws SQLException 
	{
		// getWritableDatabase creates or upgrades the file through the helper's callbacks if
		// needed, and can throw if the file cannot be opened.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---
	public void close() 
	{
		// Closes the database that open() returned; db still points to it, so open() must be
		// called again before more access.
		DBHelper.close();
	}
	
	//---insert a title into the account database---
	public long insertAccountInfo(String strEmail, String strFname, String strLname, String strPass) 
	{
		 ContentValues initialValues = new ContentValues();
         initialValues.put(KEY_EMAIL, strEmail);
         initialValues.put(KEY_FNAME, strFname);
         initialValues.put(KEY_LNAME, strLname);
         initialValues.put(KEY_PASS,  strPass);
         
		// SQLiteDatabase.insert returns the new row id, or -1 when a constraint fails, such as a
		// duplicate email or a null value in a not-null column.
		return db.insert(KEY_TABLE_ACCOUNT_INFO, null, initialValues);
	}
	
	//---insert a title into the vehicle database---
	public long insertVehicleInfo(String strYear, String strModel, String strPaid, String strExpiryDate, 
			String strMake, String strNumberPlate, String strCCType, String strCCNumber, String strCCExpiry,
			String strCCName, String strDriverFname, String strDriverLname) 
	{
		 // All twelve columns are declared not null, so passing null for any argument makes the
		 // insert fail and return -1.
		 ContentValues initialValues = new ContentValues();
         initialValues.put(KEY_YEAR, strYear);
         initialValues.put(KEY_MODEL, strModel);
         initialValues.put(KEY_PAID, strPaid);
         initialValues.put(KEY_EXPIRY_DATE,  strExpiryDate);
         initialValues.put(KEY_MAKE,  strMake);
         initialValues.put(KEY_NUMBER_PLATE,  strNumberPlate);
         initialValues.put(KEY_CCNAME,  strCCName);
         initialValues.put(KEY_CCNUMBER,  strCCNumber);
         initialValues.put(KEY_CCTYPE,  strCCType);
         initialValues.put(KEY_CCEXPIRY,  strCCExpiry);
         initialValues.put(KEY_DRIVER_FNAME, strDriverFname);
         initialValues.put(KEY_DRIVER_LNAME, strDriverLname);
         
		return db.insert(KEY_TABLE_VEHICLE_INFO, null, initialValues); 	
	}
	
	public long insertLocationInfo(String strLocationURL, int intStatus)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LOCATION_URL, strLocationURL);
		initialValues.put(KEY_STATUS, intStatus);
		 
		// The id column is assigned automatically, so only the URL and the status are supplied.
		return db.insert(KEY_TABLE_LOCATION_INFO, null, initialValues);
	}
	
	public Cursor getCarModel(String strNumberPlate) 
	{
		Log.d("DATABASEDELETEDVAL", strNumberPlate);
		// The plate is bound through the ? placeholder instead of being pasted into the SQL text.
		// The cursor holds every column of every vehicle row with that plate.
		Cursor cursor=db.rawQuery("Select * from " + KEY_TABLE_VEHICLE_INFO + " where " + KEY_NUMBER_PLATE + " = ?", new String[]{strNumberPlate});
		
		return cursor;
	}

	
	public long insertVehicleBluetoothInfo(String strEmail, String strNumberPlate, String strBluetooth,String strDriverFirstName, String strDriverLastName )
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_EMAIL, strEmail);
		initialValues.put(KEY_NUMBER_PLATE, strNumberPlate);
		initialValues.put(KEY_BLUETOOTH_ID, strBluetooth);
		initialValues.put(KEY_DRIVER_FNAME, strDriverFirstName);
		initialValues.put(KEY_DRIVER_LNAME, strDriverLastName);
		 
		Log.d("DBBLUETOOTH", "insert querry " + strEmail + " " + strNumberPlate + " " + strBluetooth +" " +strDriverFirstName+ " " + strDriverLastName);
		
		return db.insert(KEY_TABLE_VEHICLE_BLUETOOTH_INFO, null, initialValues);
	}
	
	public Cursor checkNumberPlate(String numberPlate) 
	{
		Log.d("DATABASEDELETEDVAL", numberPlate);
		// Runs the same query as getBlueToothID and getDriverDetails; a caller that only checks
		// for existence can test whether the cursor's count is above zero.
		Cursor cursor=db.rawQuery("Select * from " + KEY_TABLE_VEHICLE_BLUETOOTH_INFO + " where " + KEY_NUMBER_PLATE + " = ?", new String[]{numberPlate});
		
		return cursor;
	}
	
	public Cursor getBlueToothID(String strNumberPlate) 
	{
		Log.d("DATABASEDELETEDVAL", strNumberPlate);
		Cursor cursor=db.rawQuery("Select * from " + KEY_TABLE_VEHICLE_BLUETOOTH_INFO + " where " + KEY_NUMBER_PLATE + " = ?", new String[]{strNumberPlate});
		
		return cursor;
	}
	
	public Cursor checkBlueToothID(String bluetoothId) 
	{
		Log.d("DATABASEDELETEDVAL", bluetoothId);
		// Matches on the Bluetooth id column instead of the plate, giving every row linked to that
		// device.
		Cursor cursor=db.rawQuery("Select * from " + KEY_TABLE_VEHICLE_BLUETOOTH_INFO + " where " + KEY_BLUETOOTH_ID + " = ?", new String[]{bluetoothId});
		
		return cursor;
	}
	
	public Cursor getDriverDetails(String numberPlate) 
	{
		Log.d("DATABASEDELETEDVAL", numberPlate);
		
		Cursor cursor=db.rawQuery("Select * from " + KEY_TABLE_VEHICLE_BLUETOOTH_INFO + " where " + KEY_NUMBER_PLATE + " = ?", new String[]{numberPlate});
		
		return cursor;
	}	
	
	public Cursor getExpiryDate(String numberPlate) 
	{
		Log.d("DATABASE", numberPlate);
		// Returns whole vehicle rows, so the caller reads the expiry_date column from the cursor
		// itself.
		Cursor cursor=db.rawQuery("Select * from " + KEY_TABLE_VEHICLE_INFO + " where " + KEY_NUMBER_PLATE + " = ?", new String[]{numberPlate});
		return cursor;
	}
	
	//---retrieves all the account titles---
	public Cursor getAllTitlesAccountInfo() 
	{
		return db.rawQuery("select * from " + KEY_TABLE_ACCOUNT_INFO, null);
	}
	
	public boolean setExpiryDate(String strNumber, String strDate)
	{
		ContentValues args = new ContentValues();
	    args.put(KEY_EXPIRY_DATE, strDate);
	    Log.d("Database", strDate + "*****");
	    // update returns the number of rows changed, so the result is true when at least one row
	    // matched. For example, two rows with the plate are both changed and the result is true;
	    // an unknown plate gives false.
	    return db.update(KEY_TABLE_VEHICLE_INFO, args, KEY_NUMBER_PLATE+ "=?", new String[]{strNumber}) > 0;
	}
	public boolean updateDriverName(String strNumber, String strDriverFirstName, String strDriverLastName) 
	{
		ContentValues args = new ContentValues();
	    args.put(KEY_DRIVER_FNAME, strDriverFirstName);
	    args.put(KEY_DRIVER_LNAME, strDriverLastName);
	    Log.d("Database", strDriverFirstName + "*****" + strDriverLastName);
	    // Changes the driver names in the Bluetooth table only; the driver columns in the vehicle
	    // table keep their old values.
	    return db.update(KEY_TABLE_VEHICLE_BLUETOOTH_INFO, args, KEY_NUMBER_PLATE+ "=?", new String[]{strNumber}) > 0;
	}

	
	public boolean updateVehicleInfo(String strNumber, String strYear, String strModel, String strMake, String strDriverFname, String strDriverLname) 
	{
		 ContentValues initialValues = new ContentValues();
         initialValues.put(KEY_YEAR, strYear);
         initialValues.put(KEY_MODEL, strModel);
         initialValues.put(KEY_MAKE,  strMake);
         // Writes back the same plate the rows are selected by, so the plate never changes here.
         // The paid, expiry and card columns are left as they were.
         initialValues.put(KEY_NUMBER_PLATE,  strNumber);
         initialValues.put(KEY_DRIVER_FNAME, strDriverFname);
         initialValues.put(KEY_DRIVER_LNAME, strDriverLname);
         Log.d("Database", strNumber + "*****");
	     return db.update(KEY_TABLE_VEHICLE_INFO, initialValues, KEY_NUMBER_PLATE+ "=?", new String[]{strNumber}) > 0;
	}
	
	/**
	 * The argument order is (bluetoothId, numberPlate), the reverse of the other plate-keyed
	 * updates.
	 */
	public  boolean UpdateBluetoothId(String bluetoothId, String numberPlate)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_BLUETOOTH_ID, bluetoothId);
		Log.d("DBBLUETOOTH", "update querry " + bluetoothId + "*****" + numberPlate );
		return db.update(KEY_TABLE_VEHICLE_BLUETOOTH_INFO, args, KEY_NUMBER_PLATE+ "=?", new String[]{numberPlate}) > 0;
	}
	
	//---retrieves all the vehicle titles---
	public Cursor getAllTitlesVehicleInfo() 
	{
		// distinct merges only rows that are identical in every column, so two entries for one
		// plate with any differing field are both returned.
		return db.rawQuery("select distinct * from " + KEY_TABLE_VEHICLE_INFO, null);
	}
	
	public Cursor getAllTitlesVehicleBluetoothInfo() 
	{
		return db.rawQuery("select * from " + KEY_TABLE_VEHICLE_BLUETOOTH_INFO, null);
	}
	
	public Cursor getAllTitlesLocationInfo() 
	{
		return db.rawQuery("select * from " + KEY_TABLE_LOCATION_INFO, null);
	}
	public boolean deleteLocationInfo() 
	{

		// A null where clause deletes every row. The result is false when the table was already
		// empty, because no rows were removed.
		return db.delete(KEY_TABLE_LOCATION_INFO, null, null) > 0;
	}
	
	public boolean deleteVehicleBluetoothInfo() 
	{

		return db.delete(KEY_TABLE_VEHICLE_BLUETOOTH_INFO, null, null) > 0;
	}
	
	public boolean deleteVehicleBluetoothInfo(String strNumberPlate) 
	{

		// Removes only the Bluetooth rows with this plate; the no-argument overload above empties
		// the whole table.
		return db.delete(KEY_TABLE_VEHICLE_BLUETOOTH_INFO, KEY_NUMBER_PLATE+ "=?", new String[]{strNumberPlate}) > 0;
	}
	
	public boolean deleteVehicle(String strNumberPlate) {
		Log.d("DATABASEDELETEDVAL", strNumberPlate);
		return db.delete(KEY_TABLE_VEHICLE_INFO, KEY_NUMBER_PLATE+ "=?", new String[]{strNumberPlate}) > 0;
	}
	
	public boolean deleteVehicleInfo() 
	{

		return db.delete(KEY_TABLE_VEHICLE_INFO, null, null) > 0;
	}
	

	public boolean deleteAccountInfo() 
	{

		return db.delete(KEY_TABLE_ACCOUNT_INFO, null, null) > 0;
	}
}

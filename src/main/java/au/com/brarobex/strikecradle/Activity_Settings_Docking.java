/*
 * Builds a settings screen for docking-based tracking from default SharedPreferences: selected
 * vehicle, driver, location update interval and one chosen application. It also runs two tracking
 * switches that are kept from being enabled together. The always-on switch asks Service_Allways_On
 * to start or stop by sending startService intents with a boolean extra. The dock switch only
 * validates account, vehicle, driver and GPS before accepting a change. checkVehicleExpiry reads
 * the selected vehicle's expiry from Application_Database, parses it and compares it with the
 * current time; an expired result blocks the always-on switch. A visibility flag is stored as true
 * in onCreate and onResume and as false in onPause and onDestroy.
 */
package au.com.brarobex.strikecradle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.ServiceTools;
import au.com.brarobex.strikecradle.utils.Validations;

import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class Activity_Settings_Docking extends Activity_BaseSettings implements Preference.OnPreferenceClickListener {

	/**
	 * Also used as the extras key under which the application list returns a package name to
	 * onActivityResult.
	 */
	public final static String TAG = "Activity_Settings";
	/**
	 * Extra key carrying the application slot to the chooser and back; onActivityResult maps only
	 * slot 1 to a preference.
	 */
	public final static String PREF_ID = "pref_id";

	/**
	 * Only mApplication1 is looked up and shown in this class.
	 */
	private Preference mApplication1;
	private Preference mApplication2;
	private Preference mApplication3;

	private Preference mVehicleDriver;
	private Preference mDeviceOwner;
	private Preference mLocationUpdateInterval;

	private ImageView finishSetup;

	private SharedPreferences mSharedPrefs;

	private Dialog dialog_select_vehicle;
	private Dialog dialog_device_owner;
	private ArrayAdapter<String> typeAdapter;
	private String clickedItem;
	private ListView type_list;
	private ArrayList<String> locationUpdateTimeList;
	Dialog listDialog;

	String expiryDate;

	private Application_Database database;

	private String offset;

	private Date expiryDateFormatted;

	String formattedDate;

	static final int REQ_CODE = 1;
	/**
	 * Static fields, so every onCreate replaces them with the new instance's switches; mTracker is
	 * the dock switch and mAllwaysTracker the always-on switch.
	 */
	public static SwitchPreference mTracker, mAllwaysTracker;

	/**
	 * Key written by setPreferences: true when always-on tracking is turned on, false when it is
	 * turned off.
	 */
	String tracking_key = "trackingOn";

	/**
	 * Set to true in onCreate and otherwise only logged.
	 */
	boolean permission;

	/**
	 * Points at the most recently created instance of this activity.
	 */
	public static Activity_Settings_Docking staticActivityObj;

	/**
	 * Always goes to Activity_TabHost and finishes, instead of returning to whatever screen opened
	 * this one; the action bar home item also routes here.
	 */
	@Override
	public void onBackPressed() {

		Intent back = new Intent(Activity_Settings_Docking.this,
				Activity_TabHost.class);
		startActivity(back);
		finish();
		
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The visibility flag is stored before anything else, so it is already set while the rest
		// of onCreate runs.
		setActivityVisiblePreference(true);

		permission = true;
		Log.d("TestingService44", "onCreate");
		// mSharedPrefs must be set before checkVehicleExpiry and the summaries below, because all
		// of them read from it.
		mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(Activity_Settings_Docking.this);
		setTitle(getResources().getString(R.string.app_name));
		super.onCreate(savedInstanceState);

		staticActivityObj= this;
		
		ApplicationGlobalClass.context=Activity_Settings_Docking.this;				
		// Interval choices in seconds, in the order whose indices 0 to 7 dialogLocationUpdateTime
		// checks; each is stored times 1000, as milliseconds.
		locationUpdateTimeList = new ArrayList<String>();
		locationUpdateTimeList.add("10");
		locationUpdateTimeList.add("20");
		locationUpdateTimeList.add("30");
		locationUpdateTimeList.add("40");
		locationUpdateTimeList.add("50");
		locationUpdateTimeList.add("60");
		locationUpdateTimeList.add("90");
		locationUpdateTimeList.add("120");

		addPreferencesFromResource(R.xml.preferences_docking);

		// The finish_button layout provides the ImageView looked up below by R.id.button.
		setContentView(R.layout.finish_button);

		// The boolean result is dropped here, but the call fills the expiryDate,
		// expiryDateFormatted and formattedDate fields.
		checkVehicleExpiry();

		
		
		// Same key as mLocationUpdateInterval below, so the same listener is set on that
		// preference twice.
		Preference locationUpdateTimeButton = findPreference(getResources().getString(R.string.prefs_button_location_update_time));
		locationUpdateTimeButton.setOnPreferenceClickListener(this);		
		
		mAllwaysTracker = (SwitchPreference) findPreference(getResources()
				.getString(R.string.prefs_tracking_allways_on_switch));
		
		
		// The switch first mirrors whether Service_Allways_On is running.
		if(!ServiceTools.isServiceRunning(Activity_Settings_Docking.this,
				Service_Allways_On.class.getName()))
		{
			

			Log.d("TestingService00", "TEsting");
			mAllwaysTracker.setChecked(false);
		}
		else if(ServiceTools.isServiceRunning(Activity_Settings_Docking.this,
				Service_Allways_On.class.getName()))
		{
			Log.d("TestingService11", "TEsting");
		mAllwaysTracker.setChecked(true);
		}
		
		// A stored alwaysOnRunning of true then forces the switch on, even when the service check
		// found it stopped.
		if (mSharedPrefs.getBoolean("alwaysOnRunning", false))
			mAllwaysTracker.setChecked(true);
		mTracker = (SwitchPreference) findPreference(getResources().getString(
				R.string.prefs_tracking_dock));

		mVehicleDriver = findPreference(getResources().getString(
				R.string.prefs_button_vehicle_manually));

		mVehicleDriver.setOnPreferenceClickListener(this);

		// Shows "not defined" when no vehicle number is stored; onResume refreshes it the same
		// way.
		mVehicleDriver.setSummary("Vehicle: "
				+ mSharedPrefs.getString(
						getResources().getString(
								R.string.prefs_vehicle_number),
						"not defined"));

		mDeviceOwner = findPreference(getResources().getString(
				R.string.prefs_button_set_mobile_device_owner));
		mDeviceOwner.setOnPreferenceClickListener(this);

		mDeviceOwner.setSummary("Driver: "
				+ mSharedPrefs.getString(
						getResources().getString(
								R.string.prefs_driver_selected), "not defined"));

		mLocationUpdateInterval = findPreference(getResources()
				.getString(R.string.prefs_button_location_update_time));
		mLocationUpdateInterval.setOnPreferenceClickListener(this);

				// The stored interval is a millisecond string; the default "20000" shows as "20
				// seconds", and "90000" as "90 seconds".
				mLocationUpdateInterval
				.setSummary(String.valueOf(Integer
						.parseInt(PreferenceManager
								.getDefaultSharedPreferences(
										Activity_Settings_Docking.this)
								.getString(
										getString(R.string.prefs_location_update_time),
										"20000")) / 1000)
										+ " seconds");

		mApplication1 = findPreference(getResources().getString(
				R.string.prefs_activity_1));
		mApplication1.setOnPreferenceClickListener(this);

		

		// The stored value is a package name; the default "- empty -" is not found by
		// getApplicationName, so the title reads "Application: - empty -".
		mApplication1
		.setTitle("Application: "
				+ getApplicationName(mSharedPrefs.getString(
						getResources().getString(
								R.string.prefs_activity_1),
						"- empty -")));
		
				finishSetup = (ImageView) findViewById(R.id.button);

		// The image acts as the Finish button and runs the same checks as finishSetup.
		finishSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finishSetup();
			}
		});

		// setChecked calls no change listener, so this clears the switch and its stored value and
		// stops Service_Allways_On itself, as the listener does when the switch goes off.
		if (checkVehicleExpiry() && mAllwaysTracker.isChecked()) {
			Toast.makeText(
					Activity_Settings_Docking.this,
					"Tracking can not be Enabled as your Selected Vehicle is Expired ",
					Toast.LENGTH_LONG).show();
			mAllwaysTracker.setChecked(false);
			startService(new Intent(Activity_Settings_Docking.this,
					Service_Allways_On.class).putExtra("tracking_stopped", true));
		}
		// Returning true lets the switch keep the new value; returning false rejects the change
		// and leaves the switch as it was.
		mAllwaysTracker
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference arg0,
							Object arg1) {

						// Stays false on every rejecting path, including a failed GPS check and a
						// missing vehicle or driver.
						boolean result = false;

						// Turning the switch off skips the GPS check; turning it on needs
						// Validations.checkGPS to return true.
						if (mAllwaysTracker.isChecked()
								|| Validations.checkGPS(
										Activity_Settings_Docking.this,
										Activity_Settings_Docking.this)) {

							// A vehicle number and a driver must both be stored before the switch
							// may change either way.
							if ((mSharedPrefs.getString(
									getResources().getString(
											R.string.prefs_vehicle_number), "")
									.length() > 0)
									&& mSharedPrefs
											.getString(
													getResources()
															.getString(
																	R.string.prefs_driver_selected),
													"").length() > 0) {

								Log.d("TestingService44",
										"Inside Preference changed, Permission is "
												+ permission);
								// When the vehicle has expired, neither branch runs, so a change
								// is rejected both when turning on and when turning off.
								boolean expired = checkVehicleExpiry();

								if (!expired) {

									// arg1 is the requested new state of the switch.
									if ((Boolean) arg1) {
										Log.d("TestingService44", "TEsting2");
										// The stored always-on flag is written before the service
										// is contacted.
										setAlwaysOnPreference(true);

										// If the service is already running it is not started
										// again, but the flags, summary and dock switch below are
										// still updated.
										if (!ServiceTools.isServiceRunning(
												Activity_Settings_Docking.this,
												Service_Allways_On.class
														.getName())) {

											Intent serviceIntent = new Intent(
													Activity_Settings_Docking.this,
													Service_Allways_On.class);
											serviceIntent.putExtra("tracking_started",
													true);
											startService(serviceIntent);
											Toast.makeText(
													Activity_Settings_Docking.this,
													"tracking started", 1000)
													.show();

										}

										// Stores trackingOn as true, under tracking_key.
										setPreferences(true);
										mAllwaysTracker
												.setSummary("Always Tracking Enabled");
										// Disables the dock switch while always-on tracking is on,
										// so only one of them can be changed at a time.
										mTracker.setEnabled(false);
										result = true;

									} else {

										Log.d("TestingService44", "TEstin3");
										setAlwaysOnPreference(false);

										// Stopping is requested through startService with a
										// tracking_stopped extra and left to the service to
										// handle, rather than through stopService.
										Intent serviceIntent = new Intent(
												Activity_Settings_Docking.this,
												Service_Allways_On.class);
										serviceIntent.putExtra("tracking_stopped",
												true);
										startService(serviceIntent);
										setPreferences(false);
										mTracker.setEnabled(true);
										Toast.makeText(
												Activity_Settings_Docking.this,
												"Tracking Stopped",
												1000).show();

										mAllwaysTracker
										.setSummary("Always Tracking Disabled");
										result = true;

									}

								} else {

									// Nothing is changed and result stays false, so the switch
									// keeps its current state.
									Toast.makeText(
											Activity_Settings_Docking.this,
											"Tracking can not be Started as you have Selected an Expired Vehicle",
											Toast.LENGTH_LONG).show();

								}
							} else {

								Toast.makeText(
										Activity_Settings_Docking.this,
										"Please Configure Your Vehicle and Driver First",
										Toast.LENGTH_LONG).show();

							}

						}

						return result;

					}

				});

		// Starts no service; it only checks the stored setup and GPS, and toggles whether the
		// always-on switch is enabled.
		mTracker.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {

				boolean result = false;

				// As with the always-on switch, GPS is checked only when the switch is being
				// turned on.
				if (mTracker.isChecked()
						|| Validations.checkGPS(
								Activity_Settings_Docking.this,
								Activity_Settings_Docking.this)) {

					if ((Boolean) arg1) {
						// The always-on switch is disabled before the checks below and stays
						// disabled on the rejecting paths until onResume recomputes it.
						mAllwaysTracker.setEnabled(false);

						// Email, vehicle and driver all stored leads to acceptance. With an empty
						// email no branch here returns, so control reaches result = true below and
						// the switch turns on.
						if ((mSharedPrefs.getString(
								getResources().getString(R.string.prefs_email),
								"").length() > 0)
								&& (mSharedPrefs.getString(
										getResources().getString(
												R.string.prefs_vehicle_number),
										"").length() > 0)
								&& (mSharedPrefs.getString(
										getResources().getString(
												R.string.prefs_driver_selected),
										"").length() > 0)) {

							boolean expired = checkVehicleExpiry();

							if (expired) {

								Toast.makeText(
										Activity_Settings_Docking.this,
										"Selected Vehicle is Expired, for Tracking please Select a Valid Vehicle ",
										Toast.LENGTH_LONG).show();

							}

							// the switch is accepted even for an expired vehicle
							return true;

						} else if ((mSharedPrefs.getString(getResources()
								.getString(R.string.prefs_email), "").length() > 0)
								&& (mSharedPrefs.getString(
										getResources().getString(
												R.string.prefs_vehicle_number),
										"").length() == 0)) {

							// Email is set but no vehicle is stored: the user is sent to the
							// vehicle list and the change is rejected.
							Toast.makeText(Activity_Settings_Docking.this,
									"Please Configure Your Vehicle  First!",
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent(
									Activity_Settings_Docking.this,
									Activity_Settings_VehicleList.class);
							intent.putExtra("VIA", "vehicle");
							startActivity(intent);
							return result;

						} else if ((mSharedPrefs.getString(getResources()
								.getString(R.string.prefs_email), "").length() > 0)
								&& (mSharedPrefs.getString(
										getResources().getString(
												R.string.prefs_driver_selected),
										"").length() == 0)) {

							// Email and vehicle are set but no driver is stored: the same list
							// opens in driver mode, with VIA "mobile".
							Toast.makeText(Activity_Settings_Docking.this,
									"Please Set Your Device Owner First!",
									Toast.LENGTH_LONG).show();

							Intent intent = new Intent(
									Activity_Settings_Docking.this,
									Activity_Settings_VehicleList.class);
							intent.putExtra("VIA", "mobile");
							startActivity(intent);
							return result;

						}

					} else {

						// Turning dock tracking off is refused while Service_Bluetooth is running.
						if (ServiceTools.isServiceRunning(
								Activity_Settings_Docking.this,
								Service_Bluetooth.class.getName())) {

							Toast.makeText(Activity_Settings_Docking.this,
									"Please Stop Tracking First!",
									Toast.LENGTH_LONG).show();
							// The switch is set back on and the activity restarts, so the screen
							// is rebuilt from the stored state.
							mTracker.setChecked(true);
							reload();
							return result;
							
						}
						// Turning dock tracking off re-enables the always-on switch.
						mAllwaysTracker.setEnabled(true);
					}

					result = true;

				}

				return result;
			}
		});
	}

	/**
	 * Returns true only when a vehicle number is stored and its expiry time lies before now. With
	 * no stored vehicle, the database is never opened and the result is false. Only
	 * Resources.NotFoundException and SQLException are caught; any other exception reaches the
	 * caller.
	 */
	private boolean checkVehicleExpiry() {

		boolean expired = false;
		try {
			// A new database helper is created on each call and kept in the field.
			database = new Application_Database(Activity_Settings_Docking.this);

			String vechileNumber = mSharedPrefs.getString(getResources()
					.getString(R.string.prefs_vehicle_number), "");
			// An empty vehicle number skips the database lookup, so that case counts as not
			// expired.
			if (vechileNumber.length() != 0) {
				database.open();
				Cursor cursor = database.getExpiryDate(vechileNumber);

				// Each row overwrites expiryDate, so the last row wins. With no rows, the value
				// left by an earlier call is used.
				while (cursor.moveToNext()) {
					// Column index 3 of the cursor is read as the expiry string.
					int idx = 3;
					expiryDate = cursor.getString(idx).toString();
				}
				database.close();

				// The database is closed before parsing, so a parse problem never leaves it open.
				Date expiry = formatExpiryDate(expiryDate);

				boolean near = isExpiryNear(expiry);

				if (near)
					expired = true;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return expired;
	}

	/**
	 * Parses the ISO-style string into a Date and keeps it in expiryDateFormatted. The quoted 'Z'
	 * is matched as a literal character, so the time is read in the device's default time zone
	 * rather than as UTC. On a ParseException it returns whatever expiryDateFormatted already
	 * held.
	 */
	private Date formatExpiryDate(String expiryDate) {

		String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
		// The display form, day, short month and year, is stored in formattedDate and logged.
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM,yyyy");
		offset = "GMT+11:00";
		SimpleDateFormat sdf = new SimpleDateFormat(inputPattern);

		try {

			Date date = sdf.parse(expiryDate);
			expiryDateFormatted = date;
			formattedDate = outputFormat
					.format(expiryDateFormatted);
			Log.d("date", expiryDateFormatted + "  " + formattedDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return expiryDateFormatted;
	}

	// true once the current time is past the expiry date
	private boolean isExpiryNear(Date expiryDate) {

		boolean expired = false;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(expiryDate);
		Date today = new Date();

		if (today.after(calendar.getTime()))
			expired = true;

		return expired;
	}

	/**
	 * With either switch on, the user goes straight to the tab host. Otherwise a dialog warns that
	 * the vehicle stays hidden and offers two choices: ignore the warning and leave, or try to
	 * turn on dock tracking.
	 */
	public void finishSetup() {

		if (mAllwaysTracker.isChecked() || mTracker.isChecked()) {

			Toast.makeText(Activity_Settings_Docking.this, "Setup Complete",
					Toast.LENGTH_SHORT).show();

			Intent back = new Intent(Activity_Settings_Docking.this,
					Activity_TabHost.class);
			startActivity(back);
			finish();
		} else {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					Activity_Settings_Docking.this);
			alertDialog
					.setMessage("Warning – Your vehicle will not be visible unless GPS Tracking is switched on.");
			// Ignore leaves setup in the same way as when a switch is already on.
			alertDialog.setPositiveButton("Ignore",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Toast.makeText(Activity_Settings_Docking.this,
									"Setup Complete", Toast.LENGTH_SHORT).show();

							dialog.dismiss();
							Intent back = new Intent(
									Activity_Settings_Docking.this,
									Activity_TabHost.class);
							startActivity(back);
							finish();

						}
					});

			alertDialog.setNegativeButton("Turn on GPS Tracking",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Uses the same email, vehicle and driver routing as the dock switch
							// listener; an empty email, or a complete setup, falls through to the
							// GPS branch.
							if ((mSharedPrefs.getString(getResources()
									.getString(R.string.prefs_email), "")
									.length() > 0)
									&& (mSharedPrefs.getString(
											getResources().getString(
													R.string.prefs_vehicle_number),
											"").length() == 0)) {

								Toast.makeText(
										Activity_Settings_Docking.this,
										"Please Configure Your Vehicle  First!",
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent(
										Activity_Settings_Docking.this,
										Activity_Settings_VehicleList.class);
								intent.putExtra("VIA", "vehicle");
								startActivity(intent);

							} else if ((mSharedPrefs.getString(getResources()
									.getString(R.string.prefs_email), "")
									.length() > 0)
									&& (mSharedPrefs.getString(
											getResources().getString(
													R.string.prefs_driver_selected),
											"").length() == 0)) {

								Toast.makeText(
										Activity_Settings_Docking.this,
										"Please Set Your Device Owner First!",
										Toast.LENGTH_LONG).show();

								Intent intent = new Intent(
										Activity_Settings_Docking.this,
										Activity_Settings_VehicleList.class);
								intent.putExtra("VIA", "mobile");
								startActivity(intent);

							} else {

								// If GPS is not confirmed, the screen stays open and only the
								// dialog closes.
								if (Validations
										.checkGPS(
												Activity_Settings_Docking.this,
												Activity_Settings_Docking.this)) {
									// The expiry result is not used, so an expired vehicle still
									// gets dock tracking switched on here.
									checkVehicleExpiry();
									// Turns dock tracking on directly, without the validation in
									// the dock switch's listener.
									mTracker.setChecked(true);

									Toast.makeText(
											Activity_Settings_Docking.this,
											"Setup Complete", Toast.LENGTH_SHORT)
											.show();

									Intent back = new Intent(
											Activity_Settings_Docking.this,
											Activity_TabHost.class);
									startActivity(back);
									finish();
								}
							}

							dialog.dismiss();
						}
					});

			alertDialog.show();

		}

	}

	/**
	 * Recomputes which switches are enabled each time the screen returns. Later blocks override
	 * earlier ones: the mTracker.isChecked block sets the always-on switch's enabled state, and
	 * the mAllwaysTracker.isChecked block sets the dock switch's. The two service checks therefore
	 * do not decide the final enabled states.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the visibility flag again after onPause cleared it.
		setActivityVisiblePreference(true);
		Log.d("TestingService44", "onResume");
		
		if (ServiceTools.isServiceRunning(Activity_Settings_Docking.this,
				Service_Bluetooth.class.getName())) {
			System.out.println("resumed");
			mAllwaysTracker.setEnabled(false);
		} else {
			mAllwaysTracker.setEnabled(true);
		}

		if (ServiceTools.isServiceRunning(Activity_Settings_Docking.this,
				Service_Allways_On.class.getName())) {
			System.out.println("resumed");
			mTracker.setEnabled(false);
		} else {
			mTracker.setEnabled(true);
		}

		if (mTracker.isChecked()) {
			mAllwaysTracker.setEnabled(false);
		} else {
			mAllwaysTracker.setEnabled(true);
		}

		// Summaries are re-read on each resume, so values stored by other screens appear.
		mVehicleDriver.setSummary("Vehicle: "
				+ mSharedPrefs.getString(
						getResources().getString(
								R.string.prefs_vehicle_number), "not defined"));

		mDeviceOwner.setSummary("Driver: "
				+ mSharedPrefs.getString(
						getResources().getString(
								R.string.prefs_driver_selected), "not defined"));

		if (mAllwaysTracker.isChecked()) {
			Log.d("TestingService44", "mAllwaysTracker.isChecked()");
			mTracker.setEnabled(false);
		} else {
			Log.d("TestingService44", "not mAllwaysTracker.isChecked()");
			mTracker.setEnabled(true);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the visibility flag whenever the screen leaves the foreground; onDestroy clears
		// it again.
		setActivityVisiblePreference(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setActivityVisiblePreference(false);

	}

	/**
	 * Returns the installed application's label for a package name, or "- empty -" when lookup
	 * fails; NameNotFoundException is swallowed to reach that fallback.
	 */
	private String getApplicationName(String pkgName) {
		String lReturn = "- empty -";
		PackageManager pm = getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(pkgName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		lReturn = (String) (ai != null ? pm.getApplicationLabel(ai) : "- empty -");
		return lReturn;
	}

	/**
	 * Only the action bar home item is handled, routed to onBackPressed; other items return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean lreturn = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			lreturn = true;
			break;
		}
		return lreturn;
	}

	/**
	 * Dispatches on the clicked preference's key. The driver and vehicle buttons open
	 * Activity_Settings_VehicleList only when neither Service_Bluetooth nor Service_Allways_On is
	 * running, and show a toast otherwise. Only the vehicle, application and interval paths return
	 * true.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals(
				getResources().getString(
						R.string.prefs_button_set_mobile_device_owner))) {

			if (!ServiceTools.isServiceRunning(Activity_Settings_Docking.this,
					Service_Bluetooth.class.getName())
					&& !ServiceTools.isServiceRunning(
							Activity_Settings_Docking.this,
							Service_Allways_On.class.getName())) {

				Intent intent = new Intent(Activity_Settings_Docking.this,
						Activity_Settings_VehicleList.class);
				// VIA selects which list the shared list activity shows: "mobile" for the driver,
				// "vehicle" for the vehicle.
				intent.putExtra("VIA", "mobile");
				startActivity(intent);

			} else {

				Toast.makeText(Activity_Settings_Docking.this,
						"Please Stop Strike Cradle Service First",
						Toast.LENGTH_SHORT).show();

			}

		} else if (preference.getKey().equals(
				getResources().getString(
						R.string.prefs_button_vehicle_manually))) {

			if (!ServiceTools.isServiceRunning(Activity_Settings_Docking.this,
					Service_Bluetooth.class.getName())
					&& !ServiceTools.isServiceRunning(
							Activity_Settings_Docking.this,
							Service_Allways_On.class.getName())) {

				Intent intent = new Intent(Activity_Settings_Docking.this,
						Activity_Settings_VehicleList.class);
				intent.putExtra("VIA", "vehicle");
				startActivity(intent);
				return true;

			} else {

				Toast.makeText(Activity_Settings_Docking.this,
						"Please Stop Strike Cradle Service First",
						Toast.LENGTH_SHORT).show();

			}

		} else if (preference.getKey().equals(
				getResources().getString(R.string.prefs_activity_1))) {
			// Only application slot 1 exists, matching the single check in onActivityResult.
			startApplicationChoser(1);
			return true;
		} else if (preference.getKey().equals(
				getResources().getString(R.string.prefs_button_location_update_time))) {
			dialogLocationUpdateTime();
			return true;
		}

		return false;
	}

	/**
	 * Request code 10; onActivityResult does not check the request code, only the returned extras.
	 */
	private void startApplicationChoser(int prefId) {
		Intent lListIntent = new Intent(Activity_Settings_Docking.this,
				Activity_Settings_ApplicationList.class);
		lListIntent.putExtra(PREF_ID, prefId);
		startActivityForResult(lListIntent, 10);
	}

	/**
	 * Opens the same application list as startApplicationChoser, with the same request code.
	 */
	private void startVehicleChoser(int prefId) {
		Intent lListIntent = new Intent(Activity_Settings_Docking.this,
				Activity_Settings_ApplicationList.class);
		lListIntent.putExtra(PREF_ID, prefId);
		startActivityForResult(lListIntent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("RESULTACTIVITY", "@@@" + resultCode);
		// Acts only when the result extras contain the TAG key holding a package name; PREF_ID
		// picks the preference to update.
		if (data != null && data.getExtras().containsKey(
				Activity_Settings_Docking.TAG)) {
			Preference lPreference = null;
			if (data.getExtras().getInt(PREF_ID) == 1) {
				lPreference = mApplication1;
			}

			// Saves the package name under the preference's own key and then shows its label in
			// the title.
			mSharedPrefs.edit()
					.putString(lPreference.getKey(),
							data.getExtras().getString(TAG)).commit();
			lPreference.setTitle("Application: "
					+ getApplicationName(data.getExtras().getString(TAG)));
		}
	}

	/**
	 * Builds a new single-choice dialog on each call and pre-checks the row that matches the
	 * stored millisecond value, for example "40000" checks index 3. A stored value outside the
	 * list leaves no row checked.
	 */
	private void dialogLocationUpdateTime() {
		listDialog = new Dialog(this);
		listDialog.setContentView(R.layout.dialog_type_list);
		listDialog.setTitle("Location Update Interval (secs)");
		typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_checked,
				locationUpdateTimeList);
		type_list = (ListView) listDialog.findViewById(R.id.list_cc_type);
		listDialog.show();
		// The list belongs to the dialog's content view, so it can be filled after show.
		type_list.setAdapter(typeAdapter);
		type_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (PreferenceManager.getDefaultSharedPreferences(
				Activity_Settings_Docking.this).getString(
				getString(R.string.prefs_location_update_time), "20000")
				.equals("10000")) {
			type_list.setItemChecked(0, true);
		} else if (PreferenceManager.getDefaultSharedPreferences(
				Activity_Settings_Docking.this).getString(
				getString(R.string.prefs_location_update_time), "20000")
				.equals("20000")) {
			type_list.setItemChecked(1, true);
		} else if (PreferenceManager.getDefaultSharedPreferences(
				Activity_Settings_Docking.this).getString(
				getString(R.string.prefs_location_update_time), "20000")
				.equals("30000")) {
			type_list.setItemChecked(2, true);
		} else if (PreferenceManager.getDefaultSharedPreferences(
				Activity_Settings_Docking.this).getString(
				getString(R.string.prefs_location_update_time), "20000")
				.equals("40000")) {
			type_list.setItemChecked(3, true);
		} else if (PreferenceManager.getDefaultSharedPreferences(
				Activity_Settings_Docking.this).getString(
				getString(R.string.prefs_location_update_time), "20000")
				.equals("50000")) {
			type_list.setItemChecked(4, true);
		} else if (PreferenceManager.getDefaultSharedPreferences(
				Activity_Settings_Docking.this).getString(
				getString(R.string.prefs_location_update_time), "20000")
				.equals("60000")) {
			type_list.setItemChecked(5, true);
		} else if (PreferenceManager.getDefaultSharedPreferences(
				Activity_Settings_Docking.this).getString(
				getString(R.string.prefs_location_update_time), "20000")
				.equals("90000")) {
			type_list.setItemChecked(6, true);
		} else if (PreferenceManager.getDefaultSharedPreferences(
				Activity_Settings_Docking.this).getString(
				getString(R.string.prefs_location_update_time), "20000")
				.equals("120000")) {
			type_list.setItemChecked(7, true);
		}

		// list item click listener
		type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The clicked row's text is the interval in seconds, for example "30".
				clickedItem = arg0.getItemAtPosition(position).toString();

				CheckedTextView chk = (CheckedTextView) v;
				boolean currentCheck = chk.isChecked();
				chk.setChecked(!currentCheck);

				// The checkmark toggle is only visual, since the dialog closes at once and the
				// choice is saved next.
				listDialog.dismiss();
				// updating selected location update interval in preferences
				setLocationUpdateTimePreference(clickedItem);
			}
		});

	}

	/**
	 * Saves an interval given in seconds as a millisecond string and updates the summary from the
	 * stored value. For example, "30" is stored as "30000" and shown as "30 seconds". A
	 * non-numeric string would throw NumberFormatException from Integer.parseInt.
	 */
	private void setLocationUpdateTimePreference(String time) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Activity_Settings_Docking.this);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(getString(R.string.prefs_location_update_time),
				String.valueOf(Integer.parseInt(time) * 1000));
		// commit writes synchronously, so the summary below reads the new value.
		editor.commit();

		mLocationUpdateInterval
		.setSummary(String.valueOf(Integer
				.parseInt(PreferenceManager
						.getDefaultSharedPreferences(
								Activity_Settings_Docking.this)
						.getString(
								getString(R.string.prefs_location_update_time),
								"20000")) / 1000)
								+ " seconds");
	}

	/**
	 * Stores the always-on flag under prefs_alwaysOn; the always-on listener writes it before
	 * sending any start or stop intent.
	 */
	private void setAlwaysOnPreference(boolean value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Activity_Settings_Docking.this);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(getString(R.string.prefs_alwaysOn), value);
		editor.commit();
	}

	/**
	 * Stores whether this screen is currently shown, under prefs_settings_docking_visible.
	 */
	private void setActivityVisiblePreference(boolean value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Activity_Settings_Docking.this);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(getString(R.string.prefs_settings_docking_visible),
				value);
		editor.commit();
	}

	/**
	 * Stores trackingOn under tracking_key; the always-on listener sets it true on start and false
	 * on stop.
	 */
	private void setPreferences(boolean trackingOnStatus) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Activity_Settings_Docking.this);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(this.tracking_key, trackingOnStatus);
		editor.commit();

	}

	/**
	 * Only ever writes true to the change-check flag.
	 */
	private void setChangeCheckPreferences() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		// The key comes from string resources, while tracking_key above is a literal string.
		editor.putBoolean(
				getResources().getString(R.string.prefs_change_check), true);
		editor.commit();
	}

	// restarts this activity without transition animations
	public void reload() {
	    Intent intent = getIntent();
	    overridePendingTransition(0, 0);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    finish();
	    overridePendingTransition(0, 0);
	    startActivity(intent);
	}

}

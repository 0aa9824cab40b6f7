/*
 * Account settings screen that keeps the user's name, email and vehicle in default shared
 * preferences, shows them as preference summaries, and sends them to a server when the screen
 * stops after any change. The "Use Facebook" switch clicks the Facebook login button. Session
 * callbacks then store the login state under LOGIN_FACEBOOK, and while the session is open they
 * fill the name and email from the Facebook user and disable those fields. Vehicle choices
 * cascade: picking a year starts a task that loads makes, and picking a make starts one that loads
 * models; each callback refills and re-enables the next list. Removing the vehicle sends the
 * stored email, password and plate to a delete request, and its result returns through
 * onVehicleDelete.
 */
package au.com.brarobex.strikecradle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import au.com.brarobex.strikecradle.interfaces.INetSuite;
import au.com.brarobex.strikecradle.model.Responds_Account_Info;
import au.com.brarobex.strikecradle.model.Responds_ChangePassword;
import au.com.brarobex.strikecradle.model.Responds_CheckAccount;
import au.com.brarobex.strikecradle.model.Responds_CreateAccount;
import au.com.brarobex.strikecradle.model.Responds_DeleteVehicle;
import au.com.brarobex.strikecradle.model.Responds_EditAccount;
import au.com.brarobex.strikecradle.model.Responds_Login;
import au.com.brarobex.strikecradle.model.Responds_PasswordReminder;
import au.com.brarobex.strikecradle.model.Responds_SetVehicle;
import au.com.brarobex.strikecradle.netsuite.NetSuite_DeleteVehicle;
import au.com.brarobex.strikecradle.utils.Respond_VehicleMake;
import au.com.brarobex.strikecradle.utils.Respond_VehicleMake_Object;
import au.com.brarobex.strikecradle.utils.Respond_VehicleModel;
import au.com.brarobex.strikecradle.utils.Respond_VehicleModel_Object;
import au.com.brarobex.strikecradle.utils.Task_UpdateServer;
import au.com.brarobex.strikecradle.utils.Task_VehicleMake;
import au.com.brarobex.strikecradle.utils.Task_VehicleModel;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to all eight of its own account preferences, and is passed as the callback to the make
 * task, the model task and the vehicle delete request.
 */
public class Activity_Settings_Account extends Activity_BaseSettings 
	implements
	Preference.OnPreferenceChangeListener,
	Task_VehicleMake.VehicleMake_Callbacks,
	Task_VehicleModel.VehicleModel_Callbacks,
	INetSuite {
	 public static final String TAG = "Activity_Settings";
	 /**
	  * Preference key holding whether the Facebook session was last seen open; onCreate reads it
	  * to decide whether the name and email fields start disabled.
	  */
	 private final String LOGIN_FACEBOOK = "login_facebook";
	
	// APP Preferences
	private SharedPreferences mSharedPrefs;
	
	private LoginButton mLoginButton;
	/**
	 * Each lifecycle method below forwards its call to this helper, so the Facebook SDK sees
	 * create, resume, pause, destroy, saved state and activity results.
	 */
	private UiLifecycleHelper mUiHelper;
    
    // Account Preferences
    private SwitchPreference mFacebookPref;
    private EditTextPreference mFirstName;
    private EditTextPreference mLastName;
    private EditTextPreference mEmail;
    private ListPreference mVehicleMake;
	private ListPreference mVehicleModel;
	private ListPreference mVehicleYear;
	private EditTextPreference mNumberPlate;
    
	// Boolean Flags
	private boolean mIsDataChanged;
	/**
	 * Guards toggleFacebook so that a switch change clicks the login button only once;
	 * updateProfile clears it when a session state is applied.
	 */
	private boolean mFacebooking = false;

    // AsyncTasks
    private Task_VehicleMake mVehicleMakeTask;
    private Task_VehicleModel mVehicleModelTask;
    /** Fetches the Facebook user into the profile; added to the session on resume, removed on pause. */
    private Session.StatusCallback mUserCallback;
        
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
		setTitle(getResources().getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
        
		// Created with the saved state so the Facebook SDK can restore its session, and it must
		// exist before any of the lifecycle forwards below run.
		mUiHelper = new UiLifecycleHelper(this, mStatusCallback);
		mUiHelper.onCreate(savedInstanceState);
		mLoginButton = (LoginButton)findViewById(R.id.authButton);		
		// The email permission matters because the user callback in onResume reads the "email"
		// field from the returned user.
		mLoginButton.setReadPermissions(Arrays.asList("user_likes", "user_status", "email"));
		
		// Loads preferences from XML
        addPreferencesFromResource(R.xml.preferences_account);
        
        mFacebookPref = (SwitchPreference)findPreference(getResources().getString(R.string.prefs_use_facebook));
        mFirstName = (EditTextPreference)findPreference(getResources().getString(R.string.prefs_firstname));
        mLastName = (EditTextPreference)findPreference(getResources().getString(R.string.prefs_lastname));
        mEmail = (EditTextPreference)findPreference(getResources().getString(R.string.prefs_email));
        mVehicleMake = (ListPreference)findPreference(getResources().getString(R.string.prefs_vehicle_make));
        mVehicleModel = (ListPreference)findPreference(getResources().getString(R.string.prefs_vehicle_model));
        mVehicleYear = (ListPreference)findPreference(getResources().getString(R.string.prefs_vehicle_year));
        mNumberPlate = (EditTextPreference)findPreference(getResources().getString(R.string.prefs_vehicle_plate));

        // All eight preferences share one listener, and onPreferenceChange tells them apart by
        // key.
        mFacebookPref.setOnPreferenceChangeListener(this);
        mFirstName.setOnPreferenceChangeListener(this);
        mLastName.setOnPreferenceChangeListener(this);
        mEmail.setOnPreferenceChangeListener(this);
        mVehicleYear.setOnPreferenceChangeListener(this);
        mVehicleMake.setOnPreferenceChangeListener(this);
        mVehicleModel.setOnPreferenceChangeListener(this);
        mNumberPlate.setOnPreferenceChangeListener(this);
        
        Preference lRemoveVehile = findPreference(getResources().getString(R.string.prefs_vehile_remove));
        lRemoveVehile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Uses the stored email, password and number plate. The result arrives in onVehicleDelete.
				new NetSuite_DeleteVehicle(Activity_Settings_Account.this, PreferenceManager.getDefaultSharedPreferences(Activity_Settings_Account.this).getString(getString(R.string.prefs_email), ""), PreferenceManager.getDefaultSharedPreferences(Activity_Settings_Account.this).getString(getString(R.string.prefs_password), ""), mSharedPrefs.getString(mNumberPlate.getKey(), "")).execute();
				return true;
			}
		});
        // Initiates "Use Facebook" Preference
        updateProfile(mSharedPrefs.getBoolean(LOGIN_FACEBOOK, false));

        mNumberPlate.setSummary(mSharedPrefs.getString(mNumberPlate.getKey(), ""));
        
        // Offers model years from 2013 down to 1941, newest first: 73 entries, each used both as
        // the shown label and as the stored value.
        List<String> lYears = new ArrayList<String>();
        for (int i = 2013; i >= 1941; i--)
        {
        	lYears.add(i + "");
        }
	    
	    CharSequence[] lCharEntries = lYears.toArray(new CharSequence[lYears.size()]);  

        mVehicleYear.setEntries(lCharEntries);
        mVehicleYear.setEntryValues(lCharEntries);
        
        // Summaries are set only for non-empty stored values, so an unset field keeps whatever
        // summary the XML gives it.
        if (mSharedPrefs.getString(mVehicleYear.getKey(), "").length() > 0) {
        	mVehicleYear.setSummary(mSharedPrefs.getString(mVehicleYear.getKey(), ""));
        }
        if (mSharedPrefs.getString(mVehicleMake.getKey(), "").length() > 0) {
        	mVehicleMake.setSummary(mSharedPrefs.getString(mVehicleMake.getKey(), ""));
        }
        if (mSharedPrefs.getString(mVehicleModel.getKey(), "").length() > 0) {
        	mVehicleModel.setSummary(mSharedPrefs.getString(mVehicleModel.getKey(), ""));
        }
	}

	@Override
	public void onResume() {
		super.onResume();
	    // An open or closed session is replayed through onSessionStateChange so that
	    // LOGIN_FACEBOOK matches it; a session in neither state is left alone.
	    Session session = Session.getActiveSession();
	    if (session != null &&
	           (session.isOpened() || session.isClosed()) ) {
	        onSessionStateChange(session, session.getState(), null);
	     }
	    // A callback is added on every resume and removed in onPause. When the session is open, the
	    // user is fetched asynchronously and the name and email are written to both preferences and
	    // summaries. A missing "email" field throws JSONException after the names are already saved.
	    mUserCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user,
								Response response) {
							// A null user leaves the stored name and email as they were.
							if (user != null) {
									try {
										mFirstName.setSummary(user.getFirstName());
										mSharedPrefs.edit().putString(mFirstName.getKey(), user.getFirstName()).commit();
										mLastName.setSummary(user.getLastName());
										mSharedPrefs.edit().putString(mLastName.getKey(), user.getLastName()).commit();
										mEmail.setSummary(user.getInnerJSONObject().getString("email"));
										mSharedPrefs.edit().putString(mEmail.getKey(), user.getInnerJSONObject().getString("email")).commit();
									} catch (JSONException e) {
										e.printStackTrace();
									}
							}
						}
					});
					// Runs before the user request completes, so updateProfile first shows the old
					// stored values, and onCompleted replaces them later.
					mSharedPrefs.edit().putBoolean(LOGIN_FACEBOOK, true).commit();
					updateProfile(true);
				}
				else if (session.isClosed()) {
					// A closed session re-enables the name and email fields but keeps the values
					// that Facebook last wrote.
					mSharedPrefs.edit().putBoolean(LOGIN_FACEBOOK, false).commit();
					updateProfile(false);
				}		
		}};
	    session.addCallback(mUserCallback);
	    mUiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    mUiHelper.onActivityResult(requestCode, resultCode, data);
	    
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // Removes the callback added in onResume; without this, each resume would add one more
	    // callback to the same session.
	    Session.getActiveSession().removeCallback(mUserCallback);
	    mUiHelper.onPause();
	    updateDatabase();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    mUiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    mUiHelper.onSaveInstanceState(outState);
	}
	    
	/**
	 * With no error, only the login flag is stored here, and the fields are left to updateProfile.
	 * With an error, the switch is turned off, the fields are re-enabled, the user is told, and
	 * each signing certificate of this package is logged as a Base64 SHA digest.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    if (exception == null) {
	    	if (state.isOpened()) {
	    		mSharedPrefs.edit().putBoolean(LOGIN_FACEBOOK, true).commit();
	        }
	        else if (state.isClosed()) {
	            mSharedPrefs.edit().putBoolean(LOGIN_FACEBOOK, false).commit();
	        }
	    }
	    else if (exception != null) {
            try {
            	mFacebookPref.setChecked(false);
            	updateProfile(false);
            	Toast.makeText(this, "Could not sign in with Facebook, try again later.", Toast.LENGTH_LONG).show();
				Log.d(TAG, exception.getMessage());
                // If the package lookup or the SHA algorithm fails, the logging stops with nothing
                // further reported, but the toast has already been shown.
                PackageInfo info = getPackageManager().getPackageInfo(
                        "au.com.brarobex.strikecradle", 
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        Log.d(TAG, Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }	
	}
	}
	
	/**
	 * When Facebook is on, the name and email fields are disabled. Either way their summaries are
	 * reloaded from preferences, and the toggle guard is reset so that the switch can start
	 * another login or logout.
	 */
	private void updateProfile(boolean facebookEnabled) {
        mFirstName.setEnabled(!facebookEnabled);
        mLastName.setEnabled(!facebookEnabled);
        mEmail.setEnabled(!facebookEnabled);
        
        mFirstName.setSummary(mSharedPrefs.getString(mFirstName.getKey(), ""));
        mLastName.setSummary(mSharedPrefs.getString(mLastName.getKey(), ""));
        mEmail.setSummary(mSharedPrefs.getString(mEmail.getKey(), ""));
        mFacebooking = false;
	}
	    
	/**
	 * One click on the login button flips the session between logged in and logged out; the flag
	 * blocks further clicks until updateProfile runs.
	 */
	private void toggleFacebook() {
		if (!mFacebooking) {
			mLoginButton.performClick();
			mFacebooking = true;
		}
	}
	
	private void updateDatabase() {
	}

	// Read from Preference when Setting Changed
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean lSuccess = false;
        // Set on every call, even for keys no branch matches, so onStop will send the profile to
        // the server.
        mIsDataChanged = true;
		if (preference.getKey().equals(mFacebookPref.getKey())) {
			// Clicks the login button only when the new value differs from the stored one.
			// Example: stored false and new true make the second clause true, so a login starts;
			// stored true and new true do nothing.
			if ((mSharedPrefs.getBoolean(mFacebookPref.getKey(), false) && !(Boolean)newValue) ||
				(!mSharedPrefs.getBoolean(mFacebookPref.getKey(), false) && (Boolean)newValue) ) {
					toggleFacebook();
			}
			lSuccess = true;
		}
		else if (preference.getKey().equals(mFirstName.getKey())) {
			// Reads the text from the dialog's edit field, which holds what the user typed when
			// the dialog closed.
			mFirstName.setSummary(mFirstName.getEditText().getText().toString());
			lSuccess = true;
		}
		else if (preference.getKey().equals(mLastName.getKey())) {
			mLastName.setSummary(mLastName.getEditText().getText().toString());
			lSuccess = true;
		}
		else if (preference.getKey().equals(mEmail.getKey())) {
			mEmail.setSummary(mEmail.getEditText().getText().toString());
			lSuccess = true;
		}
		else if (preference.getKey().equals(mNumberPlate.getKey())) {
			mNumberPlate.setSummary(mNumberPlate.getEditText().getText().toString());
			lSuccess = true;

		}
		else if (preference.getKey().equals(mVehicleYear.getKey())) {
			// A new year invalidates make and model, so both summaries are cleared and both lists
			// disabled until onVehicleMakeLoaded answers. The stored make and model values are not
			// cleared here.
			mVehicleMake.setSummary("");
			mVehicleModel.setSummary("");
			mVehicleMake.setEnabled(false);
			mVehicleModel.setEnabled(false);
			mVehicleYear.setSummary(newValue.toString());
			mVehicleMakeTask = new Task_VehicleMake(this, newValue.toString());
			mVehicleMakeTask.execute();
			lSuccess = true;
		}
		else if (preference.getKey().equals(mVehicleMake.getKey())) {
			// newValue is the make's display name, because onVehicleMakeLoaded uses the names as
			// entry values; that name is what the model task receives.
			mVehicleMake.setSummary(newValue.toString());
			mVehicleModel.setSummary("");
			mVehicleModel.setEnabled(false);
			mVehicleModelTask = new Task_VehicleModel(this, newValue.toString());
			mVehicleModelTask.execute();
			lSuccess = true;
		}
		else if (preference.getKey().equals(mVehicleModel.getKey())) {
			mVehicleModel.setSummary(newValue.toString());
			lSuccess = true;
		}
		else if (preference.getKey().equals(mNumberPlate.getKey())) {
			mNumberPlate.setSummary(newValue.toString());
			lSuccess = true;
		}
        // Returning false, which happens only when no branch matched the key, keeps the preference
        // from storing the new value.
        return lSuccess;
    }
	
	@Override
	public void onVehicleMakeLoaded(Respond_VehicleMake respond_VehicleMake) {
		List<String> entries = new ArrayList<String>();
		List<String> entriesValues = new ArrayList<String>();
		// A null reply leaves the make list disabled, as the year change left it.
		if(respond_VehicleMake != null) {
			for(Respond_VehicleMake_Object make : respond_VehicleMake.makes) {
				entries.add(make.make_display.toString());
				entriesValues.add(make.make_id.toString());
			}
			
			// The display names are both the labels and the stored values, so the saved make is
			// its display name.
			mVehicleMake.setEntries(entries.toArray(new CharSequence[entries.size()]));
			mVehicleMake.setEntryValues(entries.toArray(new CharSequence[entries.size()]));
			
			mVehicleMake.setEnabled(true);
		}
	}

	@Override
	public void onVehicleModelLoaded(Respond_VehicleModel respond_VehicleModel) {
		List<String> entries = new ArrayList<String>();
		// A null reply leaves the model list disabled and the make choice in place.
		if(respond_VehicleModel != null) {
			for(Respond_VehicleModel_Object model : respond_VehicleModel.models) {
				entries.add(model.model_name.toString());
			}
			
			// Model names serve as both labels and stored values, so the saved model and the
			// summary set on change are the same text.
			CharSequence[] charEntries = entries.toArray(new CharSequence[entries.size()]);
			mVehicleModel.setEntries(charEntries);
			mVehicleModel.setEntryValues(charEntries);
			
			mVehicleModel.setEnabled(true);
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The flag is never reset, so once any preference has changed, this instance sends the
		// profile on every later stop.
		if(mIsDataChanged) {
			updateServer();
		}
	}
	
	private void updateServer() {
		// Builds the payload from stored preferences rather than from summaries, together with the
		// device's ANDROID_ID; any missing value is sent as an empty string.
		JSONObject data = new JSONObject();
		try {
			// The android_ keys form the field names the server task receives, one for each
			// profile and vehicle value.
			data.put("android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			data.put("android_firstname", mSharedPrefs.getString(getResources().getString(R.string.prefs_firstname), ""));
			data.put("android_lastname", mSharedPrefs.getString(getResources().getString(R.string.prefs_lastname), ""));
			data.put("android_email", mSharedPrefs.getString(getResources().getString(R.string.prefs_email), ""));
			data.put("android_vyear", mSharedPrefs.getString(getResources().getString(R.string.prefs_vehicle_year), ""));
			data.put("android_vmake", mSharedPrefs.getString(getResources().getString(R.string.prefs_vehicle_make), ""));
			data.put("android_vmodel", mSharedPrefs.getString(getResources().getString(R.string.prefs_vehicle_model), ""));
			data.put("android_vplate", mSharedPrefs.getString(getResources().getString(R.string.prefs_vehicle_plate), ""));
			new Task_UpdateServer(this, data).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCheckAccount(Responds_CheckAccount result) {
		
	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {
		
	}

	@Override
	public void onVehicleSet(Responds_SetVehicle result) {
		
	}

	@Override
	public void onVehicleDelete(Responds_DeleteVehicle result) {
		// On failure, the server's warning text is shown to the user; with no reply nothing is shown.
		if(result != null && result.isSuccess()) {
			Toast.makeText(Activity_Settings_Account.this, "Vehicle succesfully removed", Toast.LENGTH_LONG).show();
		} else if(result != null) {
			Toast.makeText(Activity_Settings_Account.this, result.getWarning_text(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onChangedPassword(Responds_ChangePassword result) {
		
	}

	@Override
	public void onPasswordReminder(Responds_PasswordReminder result) {
		
	}

	@Override
	public void onLogin(Responds_Login result) {
		
	}

	@Override
	public void onGetAccountInfo(Responds_Account_Info result) {
		
	}

	@Override
	public void onAccountEdited(Responds_EditAccount result) {
		
	}
	
	/**
	 * A field initialiser, so it already holds its value when onCreate builds the UI helper with
	 * it; every session change the helper reports goes to onSessionStateChange.
	 */
	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
		        Exception exception) {
		    onSessionStateChange(session, state, exception);
		}
	};

}

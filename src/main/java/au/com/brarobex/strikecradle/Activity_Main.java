/*
 * Acts as a relay that decides on each resume where an incoming launch goes and then closes
 * itself. A launch carrying an NFC tag is routed to the login screen when no email is stored.
 * Otherwise, when connected, it sends the selected driver's names through Netsuite_SetDriver_BT,
 * and starts Service_NFC with the tag either way. A launch without a tag opens the splash screen.
 */
package au.com.brarobex.strikecradle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.preference.PreferenceManager;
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
import au.com.brarobex.strikecradle.netsuite.Netsuite_SetDriver_BT;
import au.com.brarobex.strikecradle.utils.Validations;

/**
 * This activity enables launching of other activities in background without
 * showing the Activity on screen.
 */

public class Activity_Main extends Activity implements INetSuite{

	private SharedPreferences mSharedPrefs;
	
	@Override
	protected void onResume() {
		super.onResume();

		 // Preferences are fetched on each resume, so a login made since the last launch is seen.
		 mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		 
		 if (this.getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG ) != null) 
		 {
			 // An empty stored email is treated as nobody logged in, so the tag is dropped and the
			 // user is sent to sign in.
			 if (mSharedPrefs.getString(getResources().getString(R.string.prefs_email), "").equals(""))
			 {
				 Intent loginIntent = new Intent(this, Activity_Login.class);
				 // "VIA" is read by Activity_Login into its first_login field.
				 loginIntent.putExtra("VIA", true);
				 startActivity(loginIntent);
				 Toast.makeText(this, "Please login to start Strike Alpha Cradle service", Toast.LENGTH_LONG).show();
			
			 }
			 else 
			 {
				 Log.d("in main Activity33", "helllooooooooooo");
				 
				 	// The driver update needs a connection, but the NFC service below starts
				 	// whether or not it was sent.
				 	if(Validations.checkWIFI(this))
				 	{
				 		new Netsuite_SetDriver_BT(this, false, false, mSharedPrefs.getString(getResources().getString(R.string.prefs_driver_selected_fname),""),mSharedPrefs.getString(getResources().getString(R.string.prefs_driver_selected_lname), "")).execute();
				 	}
				 Intent nfcIntent = new Intent(this, Service_NFC.class);
				 // The tag is forwarded under "NFC_TAG"; the Parcelable cast selects the matching
				 // putExtra overload.
				 nfcIntent.putExtra("NFC_TAG", (Parcelable) getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG));
				 startService(nfcIntent);
			 }
		 }
		 else 
		 {
			 Intent splashIntent = new Intent(this, Activity_Splash.class);
			 startActivity(splashIntent);
		 }

		 // Reached on every branch, so this activity never stays on screen after routing.
		 finish();
		
				
	}
	/**
	 * The INetSuite callbacks have empty bodies here, so any response delivered to this activity
	 * is ignored.
	 */
	@Override
	public void onCheckAccount(Responds_CheckAccount result) {}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {}
	
	@Override
	public void onAccountEdited(Responds_EditAccount result) {}

	@Override
	public void onVehicleSet(Responds_SetVehicle result) {}

	@Override
	public void onVehicleDelete(Responds_DeleteVehicle result) {}

	@Override
	public void onChangedPassword(Responds_ChangePassword result) {}

	@Override
	public void onPasswordReminder(Responds_PasswordReminder result) {}

	@Override
	public void onLogin(Responds_Login result) {}
	@Override
	public void onGetAccountInfo(Responds_Account_Info result) {}

}

/*
 * Opens a small progress screen and asks the server whether the stored email and password belong
 * to an active account. The INetSuite callbacks then act on the reply. With no active account it
 * requests account creation. With an active account and no vehicles it requests a vehicle setup.
 * Otherwise it shows a notice about the yearly charge for an extra vehicle. The static IsActive
 * flag is true from onCreate until onDestroy.
 */
package au.com.brarobex.strikecradle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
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
import au.com.brarobex.strikecradle.netsuite.NetSuite_CheckAccount;
import au.com.brarobex.strikecradle.netsuite.NetSuite_CreateAccount;
import au.com.brarobex.strikecradle.netsuite.NetSuite_SetVehicle;

import com.actionbarsherlock.app.SherlockActivity;

public class Activity_Tracker extends SherlockActivity implements INetSuite {

	/**
	 * Static, so one value is shared by every instance. onCreate sets it and onDestroy clears it.
	 */
	protected static boolean IsActive = false;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("STRIKETRACKINGDEBUG", "inside activity tracker oncreate");
		IsActive = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracker_dialog);
		mProgressBar = (ProgressBar) findViewById(R.id.tracker_progress);
		// This activity is passed in as the INetSuite implementer, and onCheckAccount below
		// handles the reply.
		new NetSuite_CheckAccount(this, this,
				PreferenceManager.getDefaultSharedPreferences(this).getString(
				          getString(R.string.prefs_email), ""),
				PreferenceManager.getDefaultSharedPreferences(this).getString(
										getString(R.string.prefs_password), "testtest"))
				.execute();
		Log.d("STRIKETRACKINGDEBUG", "hiting NetSuite_CheckAccount service with password2131427426 and email 2131427422");
	}

	@Override
	protected void onDestroy() {
		IsActive = false;
		super.onDestroy();
	}

	@Override
	public void onCheckAccount(Responds_CheckAccount result) {
		Log.d("STRIKETRACKINGDEBUG", "inside oncheck account(Activity_Tracker)");
		// finish() only asks Android to close the screen. The branches below still run and may
		// start further requests with this activity as their listener.
		mProgressBar.setVisibility(View.INVISIBLE);
		finish();
		// isExists_active false means no active account exists for the stored email, so creation
		// is requested using values read from preferences.
		if (result.isExists_active() == false)
		{
			new NetSuite_CreateAccount(this, this,
					PreferenceManager.getDefaultSharedPreferences(this).getString(
						          getString(R.string.prefs_email), ""),
						 PreferenceManager.getDefaultSharedPreferences(this).getString(
								   getString(R.string.prefs_vehicle_number), ""),	          
					 PreferenceManager.getDefaultSharedPreferences(this).getString(
							   getString(R.string.prefs_email), ""),
					 PreferenceManager.getDefaultSharedPreferences(this).getString(
							   getString(R.string.prefs_password), "")).execute();
			mProgressBar.setVisibility(View.VISIBLE);
		
		}
		else
		{
			// Active account with zero vehicles: the vehicle request is sent directly, with no
			// charge notice.
			if (result.getVehicle_count() == 0)
			{
				new NetSuite_SetVehicle(this, true, true).execute();
				
			}
			else
			{
				// Both dialog buttons only dismiss the dialog. Neither one sends a request.
				String output = "Each additional vehicle is charged $12 p.a.  Please confirm by ticking the box that you agree to your card being charged";

				new AlertDialog.Builder(this)
				.setMessage(output)
				.setPositiveButton("I Agree",
				new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
				})
				.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				})
				.show();
				
				
			}
			
			
		}
	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {
		
		// On failure the toast shows the server's warning text instead.
		if (result.isSuccess())
		{
			Toast.makeText(this, "Succesfully registered!", Toast.LENGTH_LONG).show();	          
		}
		else
		{
			Toast.makeText(this, result.getWarning_text(), Toast.LENGTH_LONG).show();
		}
		// Runs for both outcomes, so the spinner is hidden and the screen closes either way.
		mProgressBar.setVisibility(View.INVISIBLE);
		finish();
	}

	@Override
	public void onVehicleSet(Responds_SetVehicle result) {
		// isCreated is checked before isExisted. When neither is set, the server's warning text is
		// shown.
		if (result.isCreated())
		{
			Toast.makeText(this, "Vehicle created succesfully", Toast.LENGTH_LONG).show();
			
		}
		else if (result.isExisted())
		{
			Toast.makeText(this, "Vehicle already exists", Toast.LENGTH_LONG).show();
			
		}
		else
			Toast.makeText(this, result.getWarning_text(), Toast.LENGTH_LONG).show();
		
	}

	/**
	 * This and the callbacks below exist only to satisfy INetSuite and do nothing here.
	 */
	@Override
	public void onLogin(Responds_Login result) {

	}

	@Override
	public void onChangedPassword(Responds_ChangePassword result) {

	}

	@Override
	public void onPasswordReminder(Responds_PasswordReminder result) {

	}

	@Override
	public void onVehicleDelete(Responds_DeleteVehicle result) {

	}

	@Override
	public void onGetAccountInfo(Responds_Account_Info result) {

	}

	@Override
	public void onAccountEdited(Responds_EditAccount result) {

	}

}

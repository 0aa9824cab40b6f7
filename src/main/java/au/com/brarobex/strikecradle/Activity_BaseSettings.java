/*
 * Gates a preference screen behind a PIN dialog and signals Service_Bluetooth when the screen
 * pauses. onCreate calls handleSecurity, which shows a dialog only when security is enabled and a
 * non-empty PIN is stored. A matching entry dismisses the dialog and leaves the settings open. A
 * wrong entry, cancel, or the retrieve button each finish the activity; retrieve first starts
 * Task_GMail with the stored PIN and shows a toast naming the stored email. onPause starts
 * Service_Bluetooth with "Service_FromSettings" set to true whenever NFC_SERVICE_RUNNING is set.
 */
package au.com.brarobex.strikecradle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import au.com.brarobex.strikecradle.utils.Task_GMail;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class Activity_BaseSettings extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleSecurity();
	}

	private void handleSecurity() {
		final SharedPreferences lSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Both conditions must hold; with security off, or on with an empty stored PIN, no dialog
		// appears and the settings open freely.
		if (lSharedPrefs.getBoolean(getResources().getString(R.string.prefs_security_enable), false)) {
			if (lSharedPrefs.getString(getResources().getString(R.string.prefs_pin), "").length() > 0) {
				String ok = getResources().getString(R.string.com_facebook_dialogloginactivity_ok_button);
				String cancel = getResources().getString(R.string.com_facebook_loginview_cancel_action);
				String retrieve = "Retrieve PIN";

				LayoutInflater factory = LayoutInflater.from(this);
				final View lDialogView = factory.inflate(R.layout.dialog_pin, null);
				final EditText lPin = (EditText) lDialogView.findViewById(R.id.pin);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final Context settings = this;
				// setCancelable(false) stops the back key from dismissing the dialog, so the user
				// must choose one of the three buttons.
				builder.setTitle("Enter Pin").setCancelable(false).setView(lDialogView)
						.setPositiveButton(ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Exact, case-sensitive string match; the outer check already
								// required a non-empty PIN, so the fallback default applies only
								// if the key disappears in between.
								if (lPin.getText().toString().equals(lSharedPrefs.getString(getResources().getString(R.string.prefs_pin), "strikecradle"))) {
									dialog.dismiss();
								}else{
									finish();
								}
							}
						}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNeutralButton(retrieve, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new Task_GMail(settings, lSharedPrefs.getString(getResources().getString(R.string.prefs_pin), "strikecradle")).execute();
								Toast.makeText(settings, "An email with your PIN code has been send to "+ lSharedPrefs.getString(getResources().getString(R.string.prefs_pin_email), ""), Toast.LENGTH_LONG).show();
								// The activity closes right after starting the task, so the user
								// must reopen the screen and enter the PIN.
								finish();
							}
						});
				builder.create().show();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if(Service_Bluetooth.NFC_SERVICE_RUNNING) {
			Intent bluetoothServiceIntent = new Intent(this, Service_Bluetooth.class);
			bluetoothServiceIntent.putExtra("Service_FromSettings", true);
			this.startService(bluetoothServiceIntent);	
		}
	}
}

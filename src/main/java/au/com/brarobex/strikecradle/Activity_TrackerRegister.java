/*
 * Shows a registration form prefilled with the stored first name, last name and email. On the
 * create button it sends an account-creation request, but only if all four fields are filled. The
 * reply arrives in onAccountCreated. On success the typed password is saved to preferences and the
 * screen closes. On failure the server's warning is shown and the form stays open for another try.
 * The other INetSuite callbacks are empty.
 */
package au.com.brarobex.strikecradle;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import au.com.brarobex.strikecradle.netsuite.NetSuite_CreateAccount;

import com.actionbarsherlock.app.SherlockActivity;

public class Activity_TrackerRegister extends SherlockActivity implements
		OnClickListener, INetSuite {

	private EditText mFirstName;
	private EditText mLastName;
	private EditText mEmail;
	private EditText mPassword;
	private Button mCreateButton;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracker_register);
		mFirstName = (EditText) findViewById(R.id.register_tracking_firstname);
		mLastName = (EditText) findViewById(R.id.register_tracking_lastname);
		mEmail = (EditText) findViewById(R.id.register_tracking_email);
		mPassword = (EditText) findViewById(R.id.register_tracking_password);
		// The password field is left blank. Only the three profile fields are read from
		// preferences.
		mFirstName.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getString(R.string.prefs_firstname), ""));
		mLastName.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getString(R.string.prefs_lastname), ""));
		mEmail.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getString(R.string.prefs_email), ""));

		mCreateButton = (Button) findViewById(R.id.register_account);
		mCreateButton.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.register_progress);
	}

	@Override
	public void onClick(View v) {
		// Only checks that each field has at least one character, so input made of a single space
		// passes.
		if (mFirstName.getText().length() > 0
				&& mLastName.getText().length() > 0
				&& mEmail.getText().length() > 0
				&& mPassword.getText().length() > 0) {
			// Argument order here is email, first name, last name, password.
			new NetSuite_CreateAccount(this, this, mEmail.getText().toString(),
					mFirstName.getText().toString(), mLastName.getText()
							.toString(), mPassword.getText().toString())
					.execute();
			// The spinner appears once the request is sent. onAccountCreated hides it whatever the
			// outcome.
			mProgressBar.setVisibility(View.VISIBLE);
		} else
			Toast.makeText(this, "Invalid data", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCheckAccount(Responds_CheckAccount result) {

	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {
		if (result.isSuccess()) {
			Toast.makeText(this, "Succesfully registered!", Toast.LENGTH_LONG)
					.show();
			// On success the new password is stored. Activity_Vehicle sends that preference with
			// its account-info request.
			PreferenceManager
					.getDefaultSharedPreferences(this)
					.edit()
					.putString(getString(R.string.prefs_password), mPassword.getText().toString()).commit();
			// Called after commit, so the password is already stored when the screen closes.
			finish();
		} else
			Toast.makeText(this, result.getWarning_text(), Toast.LENGTH_LONG)
					.show();
		// Reached on both outcomes. GONE also removes the bar from the layout.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onVehicleSet(Responds_SetVehicle result) {

	}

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

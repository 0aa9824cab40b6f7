/*
 * Lets the user change their account password. setUpLayout wires the submit, back and background
 * taps to onClick. Submit runs changePassword, which checks the four fields in a fixed order and
 * compares the old password with the copy in default preferences. If every check passes and
 * checkWIFI is true, it starts NetSuite_ChangePassword with this activity as its INetSuite.
 * onChangedPassword handles the reply: on success setPreferences stores the new password and the
 * user returns to Activity_TabHost. Every other INetSuite callback here is empty.
 */
package au.com.brarobex.strikecradle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import au.com.brarobex.strikecradle.netsuite.NetSuite_ChangePassword;
import au.com.brarobex.strikecradle.utils.Validations;

public class Activity_Change_Password extends Activity implements
		INetSuite, View.OnClickListener {

	TextView txt_old_pass, txt_new_pass, txt_confirm_pass, txt_email;
	EditText ed_old_pass, ed_new_pass, ed_confirm_pass, ed_email;
	RelativeLayout relative;
	/**
	 * Filled by changePassword on each submit; setPreferences later reads str_new, so it stores
	 * whatever the most recent submit read.
	 */
	String str_old, str_new, str_confirm, str_email;
	ImageView submit,back;
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Back navigation explicitly starts Activity_TabHost and finishes this screen, rather than
		// relying only on the back stack.
		Intent back =new Intent(Activity_Change_Password.this,Activity_TabHost.class);
		startActivity(back);
		finish();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the title-bar request takes no
		// effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pass);
		setUpLayout();

	}

	private void setUpLayout() {

		txt_old_pass = (TextView) findViewById(R.id.tv_old_pass);
		txt_new_pass = (TextView) findViewById(R.id.tv_new_pass);
		txt_confirm_pass = (TextView) findViewById(R.id.tv_confirm_pass);
		txt_email = (TextView) findViewById(R.id.tv_change_email);
		ed_old_pass = (EditText) findViewById(R.id.ed_old_pass);
		ed_new_pass = (EditText) findViewById(R.id.ed_new_pass);
		ed_confirm_pass = (EditText) findViewById(R.id.ed_confirm_pass);
		ed_email = (EditText) findViewById(R.id.ed_change_email);
		relative = (RelativeLayout) findViewById(R.id.rl_main);

		Typeface font;
		// The font is loaded from assets once and applied only to the four labels; the edit fields
		// keep their default typeface.
		font = Typeface.createFromAsset(this.getAssets(), "fonts/MagistralC-Bold.otf");
		txt_old_pass.setTypeface(font);
		txt_new_pass.setTypeface(font);
		txt_confirm_pass.setTypeface(font);
		txt_email.setTypeface(font);
		submit = (ImageView) findViewById(R.id.img_changepass_submit);
		back = (ImageView) findViewById(R.id.back);
		submit.setOnClickListener(this);
		// Taps on the root layout reach onClick so the soft keyboard can be hidden by touching
		// outside the fields.
		relative.setOnClickListener(this);
		back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// All views in a window share its token, so using ed_old_pass's token hides the
			// keyboard whichever field has focus.
			imm.hideSoftInputFromWindow(ed_old_pass.getWindowToken(), 0);
			break;
		case R.id.img_changepass_submit:
			changePassword();
			break;
		case R.id.back:
			Intent back = new Intent (Activity_Change_Password.this,Activity_TabHost.class);
			startActivity(back);  		
			finish();	
		default:
			break;
		}

	}

	private void changePassword() {

		str_old = ed_old_pass.getText().toString();
		str_new = ed_new_pass.getText().toString();
		str_confirm = ed_confirm_pass.getText().toString();
		str_email = ed_email.getText().toString();
		// Checks stop at the first failure: emptiness of email, old, new and confirm, then email
		// format, then length of each password, then the stored old password, then the new/confirm
		// match. Example: an empty email plus a too-short new password reports only the email.
		if (Validations.isEmpty(str_email)) {
			Toast.makeText(Activity_Change_Password.this,
					"Please enter email", Toast.LENGTH_SHORT).show();
			ed_email.requestFocus();
			return;
		} else if (Validations.isEmpty(str_old)) {
			Toast.makeText(Activity_Change_Password.this,
					"Please enter old password", Toast.LENGTH_SHORT).show();
			ed_old_pass.requestFocus();
			return;
		} else if (Validations.isEmpty(str_new)) {
			Toast.makeText(Activity_Change_Password.this,
					"Please enter new password", Toast.LENGTH_SHORT).show();
			ed_new_pass.requestFocus();
			return;
		} else if (Validations.isEmpty(str_confirm)) {
			Toast.makeText(Activity_Change_Password.this,
					"Please enter confirm password", Toast.LENGTH_SHORT).show();
			ed_confirm_pass.requestFocus();
			return;
		} else if (!Validations.isEmailValid(str_email)) {
			Toast.makeText(Activity_Change_Password.this,
					"Please enter valid email", Toast.LENGTH_SHORT).show();
			ed_email.requestFocus();
			return;
		}else if (!Validations.isLenthValid(str_old)) {
			Toast.makeText(Activity_Change_Password.this,
					"Password must be atleast 6-20 characters",
					Toast.LENGTH_SHORT).show();
			ed_old_pass.requestFocus();
			return;
		} else if (!Validations.isLenthValid(str_new)) {
			Toast.makeText(Activity_Change_Password.this,
					"Password must be atleast 6-20 characters",
					Toast.LENGTH_SHORT).show();
			ed_new_pass.requestFocus();
			return;
		} else if (!Validations.isLenthValid(str_confirm)) {
			Toast.makeText(Activity_Change_Password.this,
					"Password must be atleast 6-20 characters",
					Toast.LENGTH_SHORT).show();
			ed_confirm_pass.requestFocus();
			return;
		}  else if (!PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_password), "").equals(str_old)) {
			Toast.makeText(Activity_Change_Password.this,
					"Invalid old password", Toast.LENGTH_SHORT).show();
			ed_old_pass.requestFocus();
			return;
		}  else if (!str_new.equals(str_confirm)) {
			Toast.makeText(
					Activity_Change_Password.this,
					"New password & confirm password doesn't match",
					Toast.LENGTH_SHORT).show();
			// Only the confirm field is cleared on a mismatch; the new password stays for the user
			// to retype the confirmation.
			ed_confirm_pass.setText("");
			ed_confirm_pass.requestFocus();
			return;
		}

		else {
			if (Validations.checkWIFI(Activity_Change_Password.this)) {
				
				// The task receives this activity twice, once in each constructor slot; the
				// activity implements INetSuite.
				new NetSuite_ChangePassword(this, this,
						str_email, str_old,
						str_new).execute();
				
				
			} else {
				Toast.makeText(Activity_Change_Password.this,
						"No Internet Connectivity", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCheckAccount(Responds_CheckAccount result) {
	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {
	}

	@Override
	public void onChangedPassword(Responds_ChangePassword result) {
		// A null reply shows a server error and leaves the user on this screen to retry.
		if (result == null) {
			Toast.makeText(Activity_Change_Password.this,
					"Server Error", Toast.LENGTH_SHORT).show();
		} else if (result.isPassword_changed()) {
			// The new password is saved before leaving, so the next change is checked against it
			// at the stored-password step.
			setPreferences();
			Toast.makeText(Activity_Change_Password.this,
					getString(R.string.toast_forgot_pass_success),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Activity_Change_Password.this,
					Activity_TabHost.class);
			startActivity(intent);
			finish();
		}else if(!result.isPassword_changed()){
			Toast.makeText(Activity_Change_Password.this,
					"Old and new password are same",
					Toast.LENGTH_SHORT).show();
		}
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
	
	@Override
	public void onVehicleSet(Responds_SetVehicle result) {

	}

	@Override
	public void onVehicleDelete(Responds_DeleteVehicle result) {
	
	}
	/**
	 * commit writes synchronously and stores str_new as read by the submit that sent the request.
	 */
	private void setPreferences() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(getString(R.string.prefs_password), str_new);
		editor.commit();
	}
}

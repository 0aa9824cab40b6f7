package au.com.brarobex.strikecradle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import au.com.brarobex.strikecradle.netsuite.NetSuite_PasswordReminder;
import au.com.brarobex.strikecradle.utils.Validations;

/**
 * Screen that requests a password reminder for an email address. Of the INetSuite callbacks, only
 * onPasswordReminder does anything.
 */
public class Activity_Forgot_Password extends Activity implements INetSuite,View.OnClickListener{

	ImageView img_forgot_submit,back;
	EditText ed_forgot;
	String str_forgot;
	RelativeLayout relative;
	TextView email;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgot_password);

		// xml references
		ed_forgot = (EditText) findViewById(R.id.ed_forgot_pass);
		img_forgot_submit = (ImageView) findViewById(R.id.img_forgot_submit);
		back = (ImageView) findViewById(R.id.back);
		relative = (RelativeLayout) findViewById(R.id.rl_main);
		email = (TextView) findViewById(R.id.tv_forgot_email);

		// Set font on email textview	
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MagistralC-Bold.otf");
		email.setTypeface(font);

		// onClick method
		img_forgot_submit.setOnClickListener(this);
		relative.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back always returns to the login screen and ends this one.
		super.onBackPressed();
		Intent back=new Intent(Activity_Forgot_Password.this,Activity_Login.class);
		startActivity(back);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping outside the field hides the keyboard.
		case R.id.rl_main:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(ed_forgot.getWindowToken(), 0);
			break;
		case R.id.img_forgot_submit:
			forgotPassword();
			break;
		case R.id.back:
			Intent back=new Intent(Activity_Forgot_Password.this,Activity_Login.class);
			startActivity(back);
			finish();
			break;
		}		
	}

	// On forgot password button click 
	private void forgotPassword() {
		// Store edittext details into string
		str_forgot = ed_forgot.getText().toString();

		// Check validation
		if (Validations.isEmpty(str_forgot)) {
			// Please enter email
			Toast.makeText(Activity_Forgot_Password.this,"Please enter email",Toast.LENGTH_SHORT).show();
			ed_forgot.requestFocus();
		} else if (!Validations.isEmailValid(str_forgot)) {
			// Please enter valid email
			Toast.makeText(Activity_Forgot_Password.this,"Please enter valid email",Toast.LENGTH_SHORT).show();
			ed_forgot.requestFocus();
		} else {
			// Connectivity is checked only after both email checks pass. This activity is passed
			// twice to the reminder task, and the result arrives in onPasswordReminder.
			if(Validations.checkWIFI(Activity_Forgot_Password.this)){
				// Execute service for forgot password
				new NetSuite_PasswordReminder(Activity_Forgot_Password.this,Activity_Forgot_Password.this, str_forgot).execute();
			}else{
				// No Internet Connectivity
				Toast.makeText(Activity_Forgot_Password.this,"No Internet Connectivity",Toast.LENGTH_SHORT).show();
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
	public void onVehicleSet(Responds_SetVehicle result) {

	}

	@Override
	public void onVehicleDelete(Responds_DeleteVehicle result) {

	}

	@Override
	public void onChangedPassword(Responds_ChangePassword result) {

	}

	@Override
	public void onPasswordReminder(Responds_PasswordReminder result) {
		// On success, the user returns to login.
		if (result != null && result.isReminder_sent()) {
			//	Success
			Toast.makeText(Activity_Forgot_Password.this,
					getString(R.string.toast_forgot_pass_success),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Activity_Forgot_Password.this,
					Activity_Login.class);
			startActivity(intent);
			finish();

		} else {
			// The warning code must be non-null whenever no reminder was sent. Only PR01 gives
			// feedback and clears the field; other failures, and no reply, show nothing.
			if(result != null && result.getWarning_code().equals("PR01")){
				// Email does not exist.
				Toast.makeText(Activity_Forgot_Password.this, "Email does not exist",Toast.LENGTH_SHORT).show();
				ed_forgot.setText("");
			}
		}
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

}

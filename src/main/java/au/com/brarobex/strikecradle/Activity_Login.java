/*
 * Signs a user in, either by checking the typed email and password against the last locally stored
 * account when Validations.checkWIFI reports no connection, or by sending a NetSuite_Login request
 * whose answer comes back through the INetSuite onLogin callback. The default shared preferences
 * are the shared state: an account_check flag, the stored email and password, and two booleans
 * recording whether the background services are running. When the flag is "account_check", the
 * screen only re-confirms the stored user. It hides the sign-up and reminder links and rejects any
 * other email. Every successful path ends in checkServerResult, which picks the next screen from
 * that same flag and finishes this activity.
 */
package au.com.brarobex.strikecradle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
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
import au.com.brarobex.strikecradle.netsuite.NetSuite_Login;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.ServiceTools;
import au.com.brarobex.strikecradle.utils.Validations;

/**
 * Of the INetSuite callbacks only onLogin has a body, since login is the only request this screen
 * sends.
 */
public class Activity_Login extends Activity implements View.OnClickListener,INetSuite{

	EditText ed_email,ed_password;
	/**
	 * email and password are captured in login() and read again by onLogin and setPreferences, so
	 * a login response is handled with the values typed when the request was made.
	 */
	String email,password,confirmEmail,confirmPass;
	Context context;
	Application_Database database;
	Cursor cursor;
	/**
	 * Filled from the boolean "VIA" extra in onCreate; it stays false when the intent carries no
	 * extras.
	 */
	boolean first_login=false;
	ImageView login,forgotPass,newUser;
	TextView txt_email,txt_pass;
	private SharedPreferences mSharedPrefs;
	RelativeLayout relative;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		 // With the account_check flag set, Back opens the tab host instead of simply closing the
		 // screen.
		 if(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_account_check), "").equals("account_check"))
		 {
		 	Intent intent = new Intent(this, Activity_TabHost.class);
		 	startActivity(intent);
		 	finish();	
		 }
		 else
		 {
			 finish();
		 }		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		ed_email=(EditText)findViewById(R.id.edEmail);
		ed_password=(EditText)findViewById(R.id.edPassword);
		login=(ImageView)findViewById(R.id.imgLogin);
		newUser=(ImageView)findViewById(R.id.imgNewUser);
		forgotPass=(ImageView)findViewById(R.id.imgForgotPass);
		txt_email=(TextView)findViewById(R.id.txtEmail);
		txt_pass=(TextView)findViewById(R.id.txtPassword);
		 relative=(RelativeLayout)findViewById(R.id.rl_main);

		// getExtras() is null when the launching intent carries no extras, so the "VIA" read is
		// guarded.
		if(getIntent().getExtras()!=null)
		{
			first_login=getIntent().getExtras().getBoolean("VIA");
		}

		
		// Service state is written to preferences on every creation, so the flags match the
		// services running when the screen opens.
		checkPreviousServicesState();
		
		try 
		{
			// In confirmation mode the stored credentials are prefilled and the new-user and
			// forgot-password entries are hidden; any exception while reading is swallowed and the
			// buttons keep their layout defaults.
			if(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_account_check), "").equals("account_check"))
			{
				newUser.setVisibility(View.GONE);
				forgotPass.setVisibility(View.GONE);
			    ed_email.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_email), ""));
				ed_password.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_password), ""));
			}
			else
			{
				newUser.setVisibility(View.VISIBLE);
				forgotPass.setVisibility(View.VISIBLE);
			}
		} 
		catch (Exception e) 
		{}
		
		login.setOnClickListener(this);
		relative.setOnClickListener(this);
		newUser.setOnClickListener(this);
		forgotPass.setOnClickListener(this);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MagistralC-Bold.otf");  
		txt_email.setTypeface(font);
		txt_pass.setTypeface(font);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main:
			// Tapping the background hides the soft keyboard, using the email field's window
			// token.
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ed_email.getWindowToken(), 0);
			break;
		case R.id.imgNewUser:
			Intent account=new Intent(this, Activity_New_User.class);
			startActivity(account);
			// The login screen finishes when leaving for sign-up, so Back from there does not
			// return here.
			finish();
			break;
		case R.id.imgLogin:
			
			login();
			break;
		case R.id.imgForgotPass:
			Intent forgot=new Intent(this, Activity_Forgot_Password.class);
			startActivity(forgot);
			finish();
			break;
		default:
			break;
		}
		
	}
	private void login() {
		
		// Checks run in a fixed order: empty email, empty password, password length, email format.
		// The first failure shows a toast and stops, and the last two also clear the password
		// field.
		email=ed_email.getText().toString();
		password=ed_password.getText().toString();
		
		if(Validations.isEmpty(email))
		{
			Toast.makeText(this, "Please enter email", Toast.LENGTH_SHORT).show();
			ed_email.requestFocus();
			
		}
		else if(Validations.isEmpty(password))
		{
			Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show();
			ed_password.requestFocus();
			
		}
		else if(!Validations.isLenthValid(password))
		{
			Toast.makeText(this, "Password must be atleast 6-20 characters", Toast.LENGTH_SHORT).show();
			ed_password.requestFocus();
			ed_password.setText("");
			
		}
		else if(!Validations.isEmailValid(email))
		{
			Toast.makeText(this, "Please enter valid email", Toast.LENGTH_SHORT).show();
			ed_email.requestFocus();
			ed_password.setText("");
			
		}
		else if(!Validations.checkWIFI(this))
		{
			// Offline: check the credentials against the last locally stored account
			database=new Application_Database(this);
			database.open();
			cursor=database.getAllTitlesAccountInfo();
			
			// Every row is stepped through, but only the last row is compared, with column 0 as
			// email and column 3 as password; with three stored accounts only the third can sign
			// in offline.
			while (cursor.moveToNext()) 
			{
				if(cursor.isLast())
				{
					
					if((email.equals(cursor.getString(0))&
							(password.equals(cursor.getString(3)))))
					{
						checkServerResult();
					}
					else
					{
						Toast.makeText(this, "Please enter valid Email and Password", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
			// On an empty table the loop body never runs, so the rejection toast is shown here
			// instead.
			if(cursor.getCount()==0)
			{
				Toast.makeText(this, "Please enter valid Email and Password", Toast.LENGTH_SHORT).show();
			}
			cursor.close();
			database.close();
		}
		else
		{
			authenticateUser();
		}
	}
	@Override
	public void onCheckAccount(Responds_CheckAccount result) 
	{}
	@Override
	public void onAccountCreated(Responds_CreateAccount result) 
	{}
	@Override
	public void onVehicleSet(Responds_SetVehicle result) 
	{}
	@Override
	public void onVehicleDelete(Responds_DeleteVehicle result) 
	{}
	@Override
	public void onChangedPassword(Responds_ChangePassword result) 
	{}
	@Override
	public void onPasswordReminder(Responds_PasswordReminder result) 
	{}
	@Override
	public void onLogin(Responds_Login result) 
	{
		// A missing active account or a wrong password both give the not-exist toast. An inactive
		// flag on a matched account gives the not-active toast. Only an active account with a
		// matching password and no inactive flag succeeds.
		if(result.isExists_active())
		{
			 if(result.isPassword_match())
			 {
				 if(result.isExists_inactive())
				 { 
					 Toast.makeText(this, getString(R.string.toast_acc_not_active), Toast.LENGTH_SHORT).show();
					 ed_email.requestFocus();
					 ed_password.setText("");
				 }
				 else
				 {
					 if(result.isExists_active() & result.isPassword_match())
					 {
						 // A different email from the stored one wipes every default preference,
						 // including the account_check flag and service booleans, before the new
						 // credentials are saved.
						 if(!PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_email), "").equals(email))
						 {
							 clearPreferences();
						 }
						 Toast.makeText(this, "User logged in successfully", Toast.LENGTH_SHORT).show();
						 setPreferences();
						checkServerResult();
						
					 }
				 }	
			 }
			 else
			 {				
				 Toast.makeText(this, getString(R.string.toast_acc_not_exist), Toast.LENGTH_SHORT).show();
				 ed_password.requestFocus();
				 ed_password.setText("");
			 }			
		}	
		else
		{				
			 Toast.makeText(this, getString(R.string.toast_acc_not_exist), Toast.LENGTH_SHORT).show();
			 ed_email.requestFocus();
			 ed_password.setText("");
		}
	}
	@Override
	public void onGetAccountInfo(Responds_Account_Info result) 
	{}
	@Override
	public void onAccountEdited(Responds_EditAccount result) 
	{}

	private void authenticateUser() 
	{

		if(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_account_check), "").equals("account_check"))
		{
			confirmEmail=ed_email.getText().toString();
			confirmPass=ed_password.getText().toString();
			if((PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_email), "").equals(confirmEmail)) 
				&& 
				(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_password), "").equals(confirmPass)))
			{
				new NetSuite_Login(this,this,confirmEmail,confirmPass).execute();
			}
			else if(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_email), "").equals(confirmEmail)
					&&!(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_password), "").equals(confirmPass)))
			{
				Toast.makeText(this, "Incorrect password,please try again", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, "You cannot log in with another user", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// This activity is passed as both context and callback, so the server result arrives
			// in onLogin.
			new NetSuite_Login(this,this,email,password).execute();
		}
		
	}

	private void clearPreferences() 
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		// clear() removes every key in the default preferences file, not only the login entries;
		// commit() writes synchronously.
		editor.clear();
		editor.commit();
	}
	private void setPreferences() 
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		editor.putString(getString(R.string.prefs_email), email);
		editor.putString(getString(R.string.prefs_password), password);
		editor.commit();
	}
	private void checkServerResult() 
	{
		// "account_check" leads to the edit-account screen. "home" or any other value, including
		// an empty one, leads to the tab host. Each branch shows the same toast and finishes this
		// activity.
		if(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_account_check), "").equals("account_check"))
		{
			Toast.makeText(this, "User logged in successfully", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this,Activity_Edit_Account.class);
			startActivity(intent);
			finish();
		}
		else if(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.prefs_account_check), "").equals("home"))
		{
			Toast.makeText(this, "User logged in successfully", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this,Activity_TabHost.class);
			startActivity(intent);
			finish();
		}
		else
		{
			Toast.makeText(this, "User logged in successfully", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this,Activity_TabHost.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Each service is looked up by class name, and its running state is stored under its own
	 * preference key for other screens to read.
	 */
	private void checkPreviousServicesState() {
		
		//Check if normal service is Running or not
		if(ServiceTools.isServiceRunning(this, Service_Bluetooth.class.getName()))
		{
			setNormalServicePreference(true);
		}
		else
		{
			setNormalServicePreference(false);
		}
		if(ServiceTools.isServiceRunning(this, Service_Allways_On.class.getName()))
		{
			setAlwaysOnPreference(true);
		}
		else
		{
			setAlwaysOnPreference(false);
		}
		
	}	
	private void setNormalServicePreference(boolean value) 
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		editor.putBoolean(getString(R.string.prefs_normal_service), value);
		editor.commit();
	}
	private void setAlwaysOnPreference(boolean value) 
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		editor.putBoolean(getString(R.string.prefs_alwaysOn), value);
		editor.commit();
	}
	private void showLoginDialog() 
	{
		 // The dialog is cancelable, and its single OK button only dismisses it.
		 AlertDialog.Builder build = new AlertDialog.Builder(this);
		 build.setTitle("Strike Aplha Cradle");
		 build.setMessage("Please go to docking section first");
		 build.setCancelable(true);
		 build.setNegativeButton("OK", new DialogInterface.OnClickListener() 
		 {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				dialog.dismiss();
				
			}
		});
		 
		AlertDialog dialog=build.create();
		dialog.show();	
	}
}

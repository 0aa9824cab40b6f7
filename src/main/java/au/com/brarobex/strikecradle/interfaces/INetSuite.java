/*
 * Callback contract with one method per kind of account or vehicle result. Each method receives
 * the response model for one finished operation. The interface itself fixes no call order and no
 * calling thread.
 */
package au.com.brarobex.strikecradle.interfaces;

import au.com.brarobex.strikecradle.model.Responds_Account_Info;
import au.com.brarobex.strikecradle.model.Responds_ChangePassword;
import au.com.brarobex.strikecradle.model.Responds_CheckAccount;
import au.com.brarobex.strikecradle.model.Responds_CreateAccount;
import au.com.brarobex.strikecradle.model.Responds_DeleteVehicle;
import au.com.brarobex.strikecradle.model.Responds_EditAccount;
import au.com.brarobex.strikecradle.model.Responds_Login;
import au.com.brarobex.strikecradle.model.Responds_PasswordReminder;
import au.com.brarobex.strikecradle.model.Responds_SetVehicle;

public interface INetSuite {

	void onLogin(Responds_Login login);

	void onGetAccountInfo(Responds_Account_Info accountInfo);

	void onAccountEdited(Responds_EditAccount edit);

	/**
	 * Receives the delete result, which also says whether the account itself was removed.
	 */
	void onVehicleDelete(Responds_DeleteVehicle delete);

	void onAccountCreated(Responds_CreateAccount create);

	void onVehicleSet(Responds_SetVehicle vehicle);

	void onCheckAccount(Responds_CheckAccount account);

	void onPasswordReminder(Responds_PasswordReminder reminder);

	void onChangedPassword(Responds_ChangePassword change);

}

package au.com.brarobex.strikecradle;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import au.com.brarobex.strikecradle.adapter.HelpAdapter;
import au.com.brarobex.strikecradle.utils.Validations;

/**
 * Help list shown over a dark background without dividers. Back asks for confirmation before
 * exiting instead of leaving directly.
 */
public class Activity_Help extends ListActivity{


	@Override
	public void onBackPressed() {
		Validations.backalert(Activity_Help.this, "Strike Alpha Cradle", "Are you sure to exit?");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new HelpAdapter(this, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)));
		getListView().setBackgroundResource(R.drawable.background_dark);
		// The divider is removed and its height is set to zero.
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
	}
}

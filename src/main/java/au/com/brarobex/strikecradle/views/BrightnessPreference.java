/*
 * Provides a dialog preference with an "Automatic" switch above a brightness seek bar. When the
 * dialog view is built, it loads the saved level and auto flag from default shared preferences and
 * falls back to the system SCREEN_BRIGHTNESS when no level is stored. Each seek bar change updates
 * the label, persists through the Preference and also writes the prefs_brightness_level key, then
 * notifies change listeners. The switch writes prefs_brightness_auto and enables the seek bar only
 * while automatic mode is off. The code shown reads system brightness but writes only preferences.
 */
package au.com.brarobex.strikecradle.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import au.com.brarobex.strikecradle.R;

public class BrightnessPreference extends DialogPreference implements
SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Upper bound of the seek bar, replaced by android:max in the constructor.
	 */
	private int mMax = 255;
	private int mValue = 0;

	private SeekBar mSeekBar;
	private TextView mValueText;
	private RelativeLayout mRelativeLayout;
	private Switch mAutomiticSwitch;
	private boolean mAutoBrightnessMode;

	private Context mContext;

	/**
	 * Namespace used to read the standard android:max attribute from the XML attributes.
	 */
	private static final String androidns = "http://schemas.android.com/apk/res/android";

	public BrightnessPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// If the attribute is absent, the maximum stays at 255.
		mMax = attrs.getAttributeIntValue(androidns, "max", 255);
	}

	@Override 
	protected View onCreateDialogView() {
		// -1 marks "no level saved yet" and triggers the system fallback below.
		mValue = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getInt(mContext.getResources().getString(R.string.prefs_brightness_level), -1);

		mAutoBrightnessMode = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(mContext.getResources().getString(R.string.prefs_brightness_auto), true);

		try {
			// If the system setting is missing, the exception is printed and mValue stays -1; the
			// seek bar then clamps that to 0.
			if (mValue == -1) {
				mValue = Settings.System.getInt(mContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);

		LinearLayout mSeekBarView = new LinearLayout(mContext);
		mSeekBarView.setOrientation(LinearLayout.VERTICAL);

		mValueText = new TextView(mContext);
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		mValueText.setTextSize(15);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);


		mSeekBar = new SeekBar(mContext);
		mSeekBar.setOnSeekBarChangeListener(this);
		// The bar is disabled while automatic mode is on, so a manual level cannot be picked then.
		mSeekBar.setEnabled(!mAutoBrightnessMode);
		mSeekBar.setPadding(45, 0, 45, 0);

		mSeekBar.setMax(mMax);
		mSeekBar.setProgress(mValue);

		mRelativeLayout = new RelativeLayout(mContext);
		mRelativeLayout.setGravity(Gravity.RIGHT);
		mRelativeLayout.setPadding(45, 0, 45, 5);
		mRelativeLayout.addView(mValueText);

		// The value label sits above the seek bar inside the same vertical container.
		mSeekBarView.addView(mRelativeLayout, params);
		mSeekBarView
		.addView(mSeekBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mAutomiticSwitch = new Switch(mContext);
		mAutomiticSwitch.setText("Automatic");
		mAutomiticSwitch.setPadding(40, 45, 40, 65);
		mAutomiticSwitch.setChecked(mAutoBrightnessMode);
		mAutomiticSwitch.setOnCheckedChangeListener(this);

		layout.addView(mAutomiticSwitch);
		layout.addView(mSeekBarView);
		return layout;
	}

	@Override 
	protected void onBindDialogView(View v) {

		super.onBindDialogView(v);
		// Re-applies mMax and mValue on bind, so a setMax called before the dialog opens takes
		// effect.
		mSeekBar.setMax(mMax);
		mSeekBar.setProgress(mValue);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// fromTouch is ignored, so programmatic setProgress calls also save the value and notify
		// listeners.
		String t = String.valueOf(value);
		mValueText.setText(t);

		if (shouldPersist())
			persistInt(value);

		// commit writes synchronously, so the new level is stored before the listener is called.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
		.putInt(mContext.getResources().getString(R.string.prefs_brightness_level), value).commit();

		callChangeListener(Integer.valueOf(value));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {}

	public void setMax(int max) { mMax = max; }
	public int getMax() { return mMax; }

	/**
	 * Before the dialog view exists only mValue changes, and onCreateDialogView later overwrites
	 * it from preferences.
	 */
	public void setProgress(int progress) { 
		mValue = progress;
		if (mSeekBar != null)
			mSeekBar.setProgress(progress); 
	}
	public int getProgress() { return mValue; }

	@Override
	public void onCheckedChanged(CompoundButton v, boolean checked) {

		// Acts only when the switch disagrees with the stored flag: stored true and checked true
		// does nothing, while stored false and checked true disables the bar and saves true.
		if (!PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(mContext.getResources().getString(R.string.prefs_brightness_auto), true) 
				&& checked) {

			mSeekBar.setEnabled(false);
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
			.putBoolean(mContext.getResources().getString(R.string.prefs_brightness_auto), checked).commit();

		}
		else if(PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(mContext.getResources().getString(R.string.prefs_brightness_auto), true) 
				&& !checked) {
		
			// Turning automatic off re-enables manual adjustment and stores false.
			mSeekBar.setEnabled(true);
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
			.putBoolean(mContext.getResources().getString(R.string.prefs_brightness_auto), checked).commit();
		}
	}
}

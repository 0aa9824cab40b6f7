package au.com.brarobex.strikecradle;

import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost keeps its tabs in a list and gives the TabWidget no indicator views, which
 * Activity_TabHost colours; this one adds a plain indicator view for each tab as the platform does.
 */
@Implements(TabHost.class)
public class TabHostWithIndicators extends ShadowTabHost
{
	@RealObject
	private TabHost mHost;

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec)
	{
		mHost.getTabWidget().addView(new View(mHost.getContext()));
		super.addTab(spec);
	}
}

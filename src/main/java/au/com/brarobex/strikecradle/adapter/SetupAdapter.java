package au.com.brarobex.strikecradle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import au.com.brarobex.strikecradle.Activity_Change_Password;
import au.com.brarobex.strikecradle.Activity_Login;
import au.com.brarobex.strikecradle.Activity_Settings_Docking;
import au.com.brarobex.strikecradle.Activity_Settings_Undocking;
import au.com.brarobex.strikecradle.R;
import au.com.brarobex.strikecradle.model.ExpandableItem;

import java.util.ArrayList;

/**
 * ListAdapter for the Setup tab. Each entry opens a settings screen; those screens open
 * Activity_TabHost again when going back.
 */
public class SetupAdapter extends BaseAdapter {
    private Context mContext;
    public ArrayList<ExpandableItem> mItems;
    public LayoutInflater mInflater;

    /**
     * The order of the adds is the order the entries appear on screen, and onListItemClick
     * relies on it.
     */
    public SetupAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;

        mItems = new ArrayList<ExpandableItem>();
        mItems.add(new ExpandableItem("Account", false));
        mItems.add(new ExpandableItem("Docking preferences", false));
        mItems.add(new ExpandableItem("Undocking preferences", false));
        mItems.add(new ExpandableItem("Change password", false));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_helpitem, parent,
                    false);
            holder = new ViewHolder();
            holder.group = (CheckedTextView) convertView
                    .findViewById(R.id.help_group);
            Typeface mTypeface = Typeface.createFromAsset(
                    mContext.getAssets(), "fonts/MagistralC-Bold.otf");
            holder.group.setTypeface(mTypeface, Typeface.BOLD);
            holder.child = (TextView) convertView.findViewById(R.id.help_child);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.group.setBackgroundResource(R.drawable.blue_button);
        holder.group.setText(mItems.get(position).getGroupName());
        // Setup entries have no body text, so the child view is never shown.
        holder.group.setChecked(false);
        holder.child.setVisibility(View.GONE);

        // Replaced on each bind so a recycled row opens the screen of its new position.
        holder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListItemClick(position);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        CheckedTextView group;
        TextView child;
    }

    /**
     * Opens the screen for the tapped entry. The opened screens start Activity_TabHost on back,
     * so the current one is finished (finishing the tab content finishes its TabHost).
     */
    protected void onListItemClick(int position) {
        Intent intent = null;
        switch (position) {
        case 0:
            // Activity_Login then works as account check: it shows the stored account, logs in to
            // Activity_Edit_Account and goes back to the Setup tab.
            SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor mEditor = mSharedPrefs.edit();
            mEditor.putString(mContext.getString(R.string.prefs_account_check), "account_check");
            mEditor.commit();
            intent = new Intent(mContext, Activity_Login.class);
            break;
        case 1:
            intent = new Intent(mContext, Activity_Settings_Docking.class);
            break;
        case 2:
            intent = new Intent(mContext, Activity_Settings_Undocking.class);
            break;
        case 3:
            intent = new Intent(mContext, Activity_Change_Password.class);
            break;
        }
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

}

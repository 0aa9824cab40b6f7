/*
 * Shows four fixed help topics as a one-level accordion, where each row is a bold title button
 * above body text that appears only while that topic is checked. The constructor builds the topics
 * and their texts. getView binds the title, the expanded state and a click listener, and a click
 * flips the topic's checked flag and calls notifyDataSetChanged so the list redraws with the body
 * shown or hidden. The inflater, given to the constructor or set later through setInflater, must
 * be non-null before the first getView. Several topics can be open at once, because opening one
 * does not close the others.
 */
package au.com.brarobex.strikecradle.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import au.com.brarobex.strikecradle.R;
import au.com.brarobex.strikecradle.model.ExpandableHelpItem;

import java.util.ArrayList;

/**
 * ListAdapter for support help information
 */
public class HelpAdapter extends BaseAdapter {
    /**
     * Used only to reach the assets when loading the title font.
     */
    private Context mContext;
    /**
     * Public and mutable. Rows are bound by index into this list, so outside changes show once
     * notifyDataSetChanged is called.
     */
    public ArrayList<ExpandableHelpItem> mItems;
    public LayoutInflater mInflater;

    public HelpAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;

        // Every topic is created with false, so only the titles show on first display.
        ExpandableHelpItem groupOne = new ExpandableHelpItem("How this works",
                false);
        // Each part ends with \r\n and the next part starts with \n, which leaves a blank line
        // between paragraphs of the shown text.
        String childOne = "Strike Alpha helps you get the best from your mobile phone whilst in your vehicle.  Strike Alpha delivers 2 amazing features:\r\n\n1.\tAutomated Preferences \r\n2.\tGPS Tracking\r\n"
                + "\nWhen you place your NFC enabled phone in your Strike Alpha Cradle you can setup your phone to open your favourite App without having to touch your phone.  As an example, you could setup your phone to open your music player once placed in the cradle and then turn off your Bluetooth when it is taken out of the cradle at the end of the journey.\r\n"
                + "\nStrike Alpha Tracking is when your phone connects to your vehicle's Bluetooth, Strike Alpha will track your vehicle via GPS and you can login from any web browser to find your vehicle(s) location and journey history.  You can track 1 or a fleet of vehicles.   Replace your fleet GPS tracking with Strike Alpha to get the same reports at a fraction of the cost.\r\n";

        groupOne.setChildName(childOne);

        ExpandableHelpItem groupTwo = new ExpandableHelpItem("Account",
                false);
        String childTwo = "To activate Strike Alpha, create a user profile and add your vehicle details.  Strike Alpha automated preferences is free to use.  \r\n"
                + "\nStrike Alpha Tracking offers a FREE 30 day trial on your first vehicle and is thereafter $5 / month / vehicle subscription based service that is prepaid per vehicle annually.  \r\n"
                + "\nWhen creating your account, you will be asked to enter credit card details that are used to validate your account.  Please note you will not be charged until you choose to renew your vehicle subscription at the end of the 30 day trial.\r\n"
                + "\nTo configure your vehicle, be sure to fill in Year, Make, Model and License Plate for each vehicle.  Be sure to Configure Bluetooth which helps Strike Alpha know which vehicle to track.   The Bluetooth you select will be the Bluetooth device that is installed in the vehicle you are adding.\r\n"
                + "\n";
        groupTwo.setChildName(childTwo);

        ExpandableHelpItem groupThree = new ExpandableHelpItem(
                "Docking Preferences", false);
        String childThree = "These are the preferences for when your phone is placed in the cradle.  These will activate when your NFC enabled phone detects the cradle.  Your NFC must be enabled on your phone for the preferences to activate.\r\n"
                + "\nNote: Your screen must also be unlocked for the NFC to activate your preferences.\r\n"
                + "\nIf your phone is not NFC enabled you can only use the Strike Alpha Tracking feature.  Once your phone has connected to the vehicle's Bluetooth it will activate Strike Alpha Tracking.\r\n"
                + "\nSet Primary Vehicle - Please select the vehicle from your vehicle list that you primarily drive.  The primary vehicle is used for the GPS Tracking Always On Feature.  Strike Alpha allows you to use your phone as a personal tracker as well. See 'GPS Tracking-Track device always' below.\r\n"
                + "\nSet Device Owner - Enter the name of the person who uses this mobile phone.  Strike Alpha will use this information to identify the current driver of the vehicle.\r\n"
                + "\nGPS Tracking - Track device only when docked.   By switching this to ON, Strike Alpha will track whenever the phone is connected to a Bluetooth Device that you have specified in your Vehicle List.  \r\n"
                + "\nGPS Tracking - Track device always.  Use Strike Alpha as a personnel tracker.  Track your children or employees or in vehicles that do not have Bluetooth installed.  Strike Alpha will use your Primary Vehicle as the vehicle to be tracked.\r\n"
                + "\nSet Location Update Interval - Save battery by setting longer update intervals.  Default is 20 seconds.\r\n"
                + "\nApplication - Select up your favourite application to open when your phone is docked in your Strike Alpha Cradle.  \r\n"
                + "\nBluetooth - Turn Bluetooth On or Off when the phone is docked in your Strike Alpha Cradle.  For Tracking when Docked this must be set to on.\r\n"
                + "\nSilent Mode - Turn Silent Mode On or Off when the phone is docked in your Strike Alpha Cradle.\r\n"
                + "\nBrightness - Select your Screen brightness for when the phone is docked in your Strike Alpha Cradle\r\n"
                + "\n";
        groupThree.setChildName(childThree);

        ExpandableHelpItem groupFour = new ExpandableHelpItem(
                "Undocking Preferences", false);
        String childFour = "Bluetooth - Turn Bluetooth On or Off when the phone is undocked.  Set to ON to leave Bluetooth on when you undock the phone from the cradle.  Set to OFF to turn off your Bluetooth when you undock your cradle.\r\n"
                + "\nSilent Mode - Turn Silent Mode On or Off when the phone is undocked.\r\n"
                + "\nBrightness - Restore the Brightness to its original settings before you docked your phone\r\n"
                + "\n";
        groupFour.setChildName(childFour);

        // List order sets row order: positions 0 to 3 are the how-it-works, account, docking and
        // undocking topics.
        mItems = new ArrayList<ExpandableHelpItem>();
        mItems.add(groupOne);
        mItems.add(groupTwo);
        mItems.add(groupThree);
        mItems.add(groupFour);
    }

    /**
     * Affects only rows inflated after this call. Rows already created keep their views.
     */
    public void setInflater(LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        ExpandableHelpItem item = mItems.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation, view lookup and font loading happen only for a freshly inflated row. A
        // recycled row reuses the holder from its tag, so the bold font is applied once per row
        // view.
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
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }
        // Background, title and expanded state are reset on every bind, because a recycled view
        // may come from another topic in the opposite state.
        holder.group.setBackgroundResource(R.drawable.blue_button);
        holder.group.setText(mItems.get(position).getGroupName());

        // Example: after row 2 is tapped once, isChecked is true, so the docking text is set and
        // shown. A second tap makes it false, and the body is hidden with GONE so it takes no
        // space.
        if (mItems.get(position).isChecked()) {
            holder.group.setChecked(true);
            holder.child.setText(mItems.get(position).getChildName());
            holder.child.setVisibility(View.VISIBLE);
        } else {
            holder.group.setChecked(false);
            // The previous body text stays in the view while collapsed, and it is rewritten the
            // next time this row expands.
            holder.child.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind so it captures the current position, not the
        // position this recycled view was first built for.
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
     * Toggles only the tapped topic, then asks the list to rebind its rows so the change shows.
     * Subclasses may override this to react to taps.
     */
    protected void onListItemClick(int position) {
        mItems.get(position).setChecked(!mItems.get(position).isChecked());
        notifyDataSetChanged();
    }

}

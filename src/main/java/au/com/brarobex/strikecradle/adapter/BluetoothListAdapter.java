/*
 * Turns a list of Bluetooth_Device entries into single-choice checkable rows. Each recycled row
 * keeps a holder in its tag, and the row is labelled with the device name, or with its address
 * when the name is null or empty. The adapter keeps the caller's list reference, so edits to that
 * list appear after the list is told to refresh.
 */
package au.com.brarobex.strikecradle.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import au.com.brarobex.strikecradle.model.Bluetooth_Device;

import java.util.ArrayList;

/**
 * ListAdapter for Bluetooth Device List.
 */
public class BluetoothListAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it to reach the layout inflater.
     */
    private Context mContext;
    private ArrayList<Bluetooth_Device> mData;

    public BluetoothListAdapter(Context context,
            ArrayList<Bluetooth_Device> data) {
        super();
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View lRow = convertView;
        final ShowHolder holder;
        // A row is inflated only when there is no view to recycle. Its holder is stored as the tag
        // so later reuse skips findViewById.
        if (lRow == null) {
            lRow = ((Activity) mContext)
                    .getLayoutInflater()
                    .inflate(android.R.layout.simple_list_item_single_choice,
                            parent, false);

            holder = new ShowHolder();
            holder.txtName = (CheckedTextView) lRow
                    .findViewById(android.R.id.text1);
            lRow.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ShowHolder) lRow.getTag();
        }
        // The check state is set on every bind, because a recycled row may still show the previous
        // device's state.
        holder.txtName.setChecked(mData.get(position).isChecked());
        
        // Example: a device whose name is null or "" shows its address instead.
        if(null != mData.get(position).getName() && mData.get(position).getName().length() > 0){
            holder.txtName.setText(mData.get(position).getName());
        }else{
            holder.txtName.setText(mData.get(position).getAddress());
        }

        return lRow;
    }

    class ShowHolder {
        CheckedTextView txtName;
    }
}

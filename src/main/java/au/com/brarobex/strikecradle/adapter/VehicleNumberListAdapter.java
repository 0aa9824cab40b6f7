/*
 * Shows vehicles as single-choice checkable rows labelled with make, model and number plate,
 * reusing a holder stored in each row's tag. An entry whose plate is null or empty shows a prompt
 * to add vehicles from the account section instead of vehicle details. The caller's list reference
 * is kept, so changes to it show after a refresh.
 */
package au.com.brarobex.strikecradle.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import au.com.brarobex.strikecradle.model.Vehicle_List_Bean;

import java.util.ArrayList;

/**
 * List adapter for VehicleNumberList to show Number Plate of Vehicle
 */
public class VehicleNumberListAdapter extends BaseAdapter  {

    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    private Context mContext;
    private ArrayList<Vehicle_List_Bean> mData ;
    
    public VehicleNumberListAdapter(Context context, ArrayList<Vehicle_List_Bean> data) {
        super();
        mContext = context;
        mData=data;
          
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

        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View lRow = convertView;
      Log.d("VEHICLELIST", "adapter data "+mData.get(position).getNumber_plate());
      final ShowHolder holder;
      // Inflates and looks up the text view only when there is no recycled row. Otherwise the
      // holder comes back from the tag.
      if (lRow == null) {
          lRow = ((Activity) mContext).getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false);
          
          holder =  new ShowHolder();
          
          holder.txtName = (CheckedTextView) lRow.findViewById(android.R.id.text1);
          lRow.setTag(holder);
      }
      else {
          // Get the ViewHolder back to get fast access to the TextViews.
          holder = (ShowHolder) lRow.getTag();
      }
      // The check state is reset on each bind, because the row view may be recycled from another
      // vehicle.
      holder.txtName.setChecked(mData.get(position).isChecked() );
      Log.d("VEHICLELIST", "VEHICLE PLATE ARRAY DATA "+mData.get(position).getNumber_plate());
      // Example: make Aa, model Bb and plate C1 give "Aa Bb C1". A null make or model is printed
      // as the text null, since only the plate is checked.
      if(null != mData.get(position).getNumber_plate() && mData.get(position).getNumber_plate().length() > 0 )
        holder.txtName.setText(mData.get(position).getMake()+" "+mData.get(position).getModel()+" "+mData.get(position).getNumber_plate());
      else
          holder.txtName.setText("No vehicles are available, please add from account section");  
      return lRow;
    }
    
    class ShowHolder {
        CheckedTextView txtName;
    }
}

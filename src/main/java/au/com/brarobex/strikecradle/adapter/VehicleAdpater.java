/*
 * Lists vehicles with their model, number plate and formatted expiry date, taking rows from a
 * server account response when one is given and from a local list otherwise. Server rows within 30
 * days of expiry get an amber background and a blinking renew label, and each server expiry date
 * is written to the local database as the row is bound. Tapping a row sends that vehicle's details
 * to the edit screen and finishes the current activity. The delete icon asks for confirmation and,
 * when Validations.checkWIFI passes, sends a delete request, removes the vehicle and its Bluetooth
 * link locally, and resets the stored vehicle-number preference if it matches. Binding shares
 * state through fields: getView sets expiryDate, formatExpiryDate fills formattedDate and
 * expiryDateFormatted, and the click handlers fill year through expires before sendData reads
 * them.
 */
package au.com.brarobex.strikecradle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.brarobex.strikecradle.Activity_Edit_Vehicle;
import au.com.brarobex.strikecradle.R;
import au.com.brarobex.strikecradle.model.Responds_Account_Info;
import au.com.brarobex.strikecradle.netsuite.NetSuite_DeleteVehicle;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.Validations;
import au.com.brarobex.strikecradle.utils.VehicleBeans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Adapter class for vehicle screen
 */
@SuppressLint("SimpleDateFormat")
public class VehicleAdpater extends BaseAdapter {

    /**
     * Rows come either from the server response (vehicleDataObj) or from the local list
     * (vehicleArrayList), whichever the adapter was built with; a change of connectivity does not
     * switch between them.
     */
    Context context;
    LayoutInflater inflater;
    ArrayList<VehicleBeans> vehicleArrayList;
    Responds_Account_Info vehicleDataObj;
    /**
     * Filled by the row click handler just before sendData, which sends them as intent extras.
     */
    String year,make,model,number,expires;
    /**
     * Reassigned on every getView call, so these fields refer to the row bound last, not to any
     * particular position.
     */
    TextView txt_top, txt_top_number, txt_bottom,txt_bottom_renew_now;
    RelativeLayout relative;
    ImageView delete;
    private Application_Database database;
    /**
     * Parsed expiry of the row being bound. isExpiryNear reads it right after formatExpiryDate.
     */
    private Date expiryDateFormatted;
    String expiryDate;
    private Animation blink;
    private String offset;
    String formattedDate;
    /**
     * Default shared preferences, which deleteVehicle reads and updates for the linked vehicle
     * number.
     */
    private SharedPreferences mSharedPrefs;
    String dFname, dLname;

    /**
     * The context must be an Activity: the delete dialog is shown on it and sendData() casts it.
     */
    public VehicleAdpater(Context context,
            Responds_Account_Info vehicleDatObjAccount,
            ArrayList<VehicleBeans> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.vehicleArrayList = list;
        this.vehicleDataObj = vehicleDatObjAccount;
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        // The server response takes priority whenever present. Example: a response with 3 vehicles
        // gives 3 rows even if the local list holds 5.
        return vehicleDataObj == null ? vehicleArrayList.size()
                : vehicleDataObj.getVehicles().length;

    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a vehicle. Callers that need vehicle data must index
        // the source arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int positionVal, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Inflated without a parent, so the layout root's own layout_ attributes are not
            // applied.
            view = inflater.inflate(R.layout.adapter_vehicle, null);
        }

        // Views are looked up on every bind, because no holder is kept on the row.
        txt_top = (TextView) view.findViewById(R.id.listTopText);
        txt_top_number = (TextView) view.findViewById(R.id.listTopTextNumber);
        txt_bottom = (TextView) view.findViewById(R.id.listBottomText);
        txt_bottom_renew_now = (TextView) view.findViewById(R.id.listBottom_RenewNow);
        blink = AnimationUtils.loadAnimation(context, R.anim.blink_aniation);
        delete = (ImageView) view.findViewById(R.id.btn_del);
        relative = (RelativeLayout) view.findViewById(R.id.listBtn);

        // Built from the server response, the row shows server data. The server expiry date is also
        // written to the local database, which feeds the offline branch later.
        if (vehicleDataObj != null) {
            txt_top.setText(vehicleDataObj.getVehicles()[positionVal]
                    .getModel());
            txt_top_number.setText(vehicleDataObj.getVehicles()[positionVal]
                    .getNumberplate());
            expiryDate=vehicleDataObj.getVehicles()[positionVal].getExpiry_date();
            // Must run before isExpiryNear, which reads the Date this call stores.
            formatExpiryDate();
            // Example: with expiry 45 days away, the threshold is 15 days away, so there is no
            // highlight. With expiry 29 days away, the threshold has passed and the row turns
            // amber.
            if(isExpiryNear(expiryDateFormatted)){
                relative.setBackgroundResource(R.drawable.amber_btn);
                txt_bottom_renew_now.setVisibility(View.VISIBLE);
                this.txt_bottom_renew_now.startAnimation(blink);
            } else {
                relative.setBackgroundResource(R.drawable.listbtnbg);
                this.txt_bottom_renew_now.clearAnimation();
                // Clearing the animation and hiding the label is needed because a recycled row may
                // have been amber before.
                txt_bottom_renew_now.setVisibility(View.INVISIBLE);
            }
            txt_bottom.setText(formattedDate);
            //store the vehicle's expiry date from server in local db
            database= new Application_Database(context);
            database.open();
            database.setExpiryDate(vehicleDataObj.getVehicles()[positionVal]
                    .getNumberplate(), vehicleDataObj.getVehicles()[positionVal]
                            .getExpiry_date());
            database.close();

        } else {
            expiryDate=vehicleArrayList.get(positionVal).getStrExpiryDate();
            Log.d("expiry date", expiryDate + "");
            txt_top.setText(vehicleArrayList.get(positionVal)
                    .getStrModel());
            txt_top_number.setText(vehicleArrayList
                    .get(positionVal).getStrNumberPlate());
            // Offline rows get no expiry highlight check; only the date text is set.
            formatExpiryDate();
            txt_bottom.setText(formattedDate);
        }


        // The plate is captured now so the dialog deletes this position's vehicle even if the row
        // view is later rebound to another one.
        final String lNumberPlate = vehicleDataObj != null ? vehicleDataObj.getVehicles()[positionVal]
                .getNumberplate() : vehicleArrayList.get(positionVal).getStrNumberPlate();
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder build = new AlertDialog.Builder(context);
                build.setMessage("Are you sure you want to delete the vehicle??");
                // Not cancelable, so back or an outside tap does not close it; only OK or Cancel
                // does.
                build.setCancelable(false);
                build.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                // Without connectivity nothing is deleted, either locally or
                                // remotely, and only a toast is shown.
                                if (Validations.checkWIFI(context)) {
                                    //setting the preferences as flag for delete vehcile to true when there is only one vehicle
                                    if(getCount()==1)
                                        setDeletePreferences("true");
                                    else
                                        setDeletePreferences("false");
                                    // Sent with the saved email and password, or with empty
                                    // strings when none are saved. The local deletion below
                                    // follows once execute() returns.
                                    new NetSuite_DeleteVehicle(
                                            context,
                                            PreferenceManager
                                                    .getDefaultSharedPreferences(
                                                            context)
                                                    .getString(
                                                            context.getString(R.string.prefs_email),
                                                            ""),
                                            PreferenceManager
                                                    .getDefaultSharedPreferences(
                                                            context)
                                                    .getString(
                                                            context.getString(R.string.prefs_password),
                                                            ""),
                                            lNumberPlate).execute();
                                    //delete vehicle info from local db
                                    deleteVehicle(lNumberPlate); 
                                } else {
                                    Toast.makeText(context,
                                            "No Internet Connectivity",
                                            Toast.LENGTH_SHORT).show();
                                }
                                // The dialog closes whether or not the delete ran.
                                dialog.dismiss();
                            }
                        });
                build.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = build.create();
                dialog.show();
            }

        });
        // The tap reads the same data source the row was drawn from.
        relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vehicleDataObj != null) {
                    year = vehicleDataObj.getVehicles()[positionVal].getYear();
                    make = vehicleDataObj.getVehicles()[positionVal].getMake();
                    model = vehicleDataObj.getVehicles()[positionVal].getModel();
                    number = vehicleDataObj.getVehicles()[positionVal].getNumberplate();
                    expires = vehicleDataObj.getVehicles()[positionVal].getExpiry_date();
                    sendData();
                } else {
                    // A null local list or entry is caught here and reported by toast instead of
                    // opening the edit screen.
                    try {
                        year = vehicleArrayList.get(positionVal).getStrYear();
                        make = vehicleArrayList.get(positionVal).getStrMake();
                        model = vehicleArrayList.get(positionVal).getStrModel();
                        number = vehicleArrayList.get(positionVal).getStrNumberPlate();
                        expires = vehicleArrayList.get(positionVal).getStrExpiryDate();
                        sendData();
                    } catch (NullPointerException e) {
                        Toast.makeText(context,
                                "Unable to get offline data",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Parses expiryDate using the pattern below, storing it as a Date and as day, short month,
     * comma, year text. A null expiryDate returns early with the text left empty.
     */
    private void formatExpiryDate(){
        //formatting expiry date
        String dateStr ; 
        String format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM,yyyy");
        offset="GMT-04:00";
        SimpleDateFormat formatter = new SimpleDateFormat(format); 
        // A missing or unreadable date shows as empty, not as the row bound before.
        this.formattedDate = "";
        if (expiryDate == null) {
            return;
        }
        try {
            Date original_date = formatter.parse (expiryDate);
            this.expiryDateFormatted = original_date;
            dateStr = sdf.format(original_date);
            this.formattedDate=dateStr;
            Log.d("date", original_date+"  "+formattedDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * True once the current time is after expiry minus 30 calendar days, which includes dates
     * already past. The argument must be non-null, because Calendar.setTime is given it directly.
     */
    private boolean isExpiryNear(Date expiryDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(expiryDate);
        cal.add(Calendar.DAY_OF_MONTH, -30);
        return new Date().after(cal.getTime());
    }

    /**
     * Opens the edit screen with the fields set by the last row click, then finishes the host
     * screen so it is not left behind the editor.
     */
    public void sendData() {
        Intent intent = new Intent(context,
                Activity_Edit_Vehicle.class);
        intent.putExtra("str_year", this.year);
        intent.putExtra("str_make", this.make);
        intent.putExtra("str_model",this.model);
        intent.putExtra("str_number",this.number);
        intent.putExtra("str_expires", this.expires);
        context.startActivity(intent);
        ((Activity) context).finish(); 
    }
    /**
     * A value of true marks the last remaining vehicle, since getCount() of 1 means only this one
     * is listed. Both keys are written together with a synchronous commit.
     */
    private void setDeletePreferences( String strDeleteCheck){
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPrefs.edit();
        mEditor.putString(context.getString(R.string.prefs_delete_check), strDeleteCheck);
        mEditor.putString(context.getString(R.string.prefs_account_check),"home");
        mEditor.commit(); 
    }
    
    /**
     * deletes the vehicle as per number plate from local db
     * @param numberPlate Number Plate of vehicle
     */
    @SuppressWarnings("static-access")
    public void deleteVehicle(String numberPlate){
        // The order is the vehicle row, then its Bluetooth link, then the preference reset, and
        // the database is closed at the end.
        Application_Database database = new Application_Database (context);
        database.open();
            //delete vehicle
            database.deleteVehicle(numberPlate);
            //delete vehicle bluetooth 
            boolean deleted=database.deleteVehicleBluetoothInfo(numberPlate);
            Log.d("delete_BT_Info", deleted+"");
            //then reset the preference of the number plate if it is linked already
            if( mSharedPrefs.getString(context.getResources().getString(R.string.prefs_vehicle_number), "").equals(numberPlate)){
                mSharedPrefs.edit().putString(context.getResources().getString(R.string.prefs_vehicle_number), "not defined").commit(); 
            }
        database.close(); 
    }

}

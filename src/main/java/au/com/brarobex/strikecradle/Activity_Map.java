/*
 * Shows the account's vehicles as coloured markers on a Google map, and opens a detail popup when
 * a marker is tapped. onCreate reads the stored email and password from default shared
 * preferences, sets up the map and refresh button, and starts a NetSuite_Account_Info task whose
 * result comes back through onGetAccountInfo. That callback fills the local vehicle tables if they
 * are empty, fetches a Bundle of position data for each number plate in turn, and adds one marker
 * per vehicle. numberPlates and mapDataList are filled in the same order, so the marker listener
 * finds a vehicle's Bundle through its plate's index.
 */
package au.com.brarobex.strikecradle;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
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
import au.com.brarobex.strikecradle.netsuite.NetSuite_Account_Info;
import au.com.brarobex.strikecradle.utils.Application_Database;
import au.com.brarobex.strikecradle.utils.Validations;
import au.com.brarobex.strikecradle.utils.XmlParsingSimpleFramework;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class Activity_Map extends FragmentActivity implements  INetSuite{
	GoogleMap map;
	ArrayList<LatLng> markerPoints;
	/**
	 * Number plates in the order the account response lists them; position i matches position i of
	 * mapDataList.
	 */
	ArrayList<String> numberPlates;
	/**
	 * One Bundle per plate, read through the keys lat, long, speed, name, time and date.
	 */
	ArrayList<Bundle> mapDataList ;
	/**
	 * Markers from the latest load; both the refresh button and onGetAccountInfo start this list
	 * afresh.
	 */
	ArrayList<Marker> mapMarkers = new ArrayList<Marker>();
	String numberPlate = "2324FGR";
	ImageButton refreshButton;
	/**
	 * Read once in onCreate and sent with every account-info and position request.
	 */
	String password;
	String accountId;
	Bundle mapdata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		refreshButton=(ImageButton)findViewById(R.id.map_refresh);
		
		// Both values fall back to an empty string when nothing is stored; accountId holds the
		// stored email.
		password = PreferenceManager
				.getDefaultSharedPreferences(this).getString(
						getString(R.string.prefs_password), "");
		accountId = PreferenceManager
				.getDefaultSharedPreferences(this).getString(
						getString(R.string.prefs_email), "");
		
		// Initialize the array to hold all the points
		markerPoints = new ArrayList<LatLng>();
		
		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		
		map = fm.getMap();
		map.setMyLocationEnabled(true);

		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
			}
		});
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the map first keeps the new result's markers from being drawn over the
				// previous ones.
				map.clear();
				mapMarkers.clear();
				new NetSuite_Account_Info(Activity_Map.this, Activity_Map.this,
						accountId, password).execute();
			}
		});
		
		
		// registering listener for marker 
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Builds a borderless, titleless dialog with a transparent background, pinned to
				// the top of the screen and filled from the tapped vehicle's Bundle.
				final Dialog dialog = new Dialog(Activity_Map.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.layout_map_bubble);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				Window window = dialog.getWindow(); 
				WindowManager.LayoutParams wlp = window.getAttributes();

				wlp.gravity = Gravity.TOP;
				window.setAttributes(wlp);
				
				TextView txtDriver = (TextView)dialog.findViewById(R.id.TxtDriver);
				TextView txtVehicle = (TextView)dialog.findViewById(R.id.TxtVehicle);
				TextView txtSpeed = (TextView)dialog.findViewById(R.id.TxtSpeed);
				TextView txtTime = (TextView)dialog.findViewById(R.id.TxtTime);
				
				// A marker's title is its number plate, so indexOf gives its slot in mapDataList;
				// when two vehicles share a plate, the first one's data is shown.
				int index = numberPlates.indexOf(marker.getTitle());
				Bundle bundle = mapDataList.get(index);
				String nameVehicle = bundle.getString("name");
				// The name is read as at least four space-separated words: "Jo Bloggs Ford Falcon"
				// shows driver "Jo Bloggs" and vehicle "Ford Falcon".
				String[] arr=nameVehicle.split(" ");
				txtDriver.setText(arr[0]+" "+arr[1]);
				txtSpeed.setText(bundle.getString("speed")+" "+"km/h");
				txtVehicle.setText(arr[2]+" "+arr[3]);
				
				String time=bundle.getString("time");
				String newTime = "";
		
				SimpleDateFormat sdf;
				try {
					// The 24-hour time is reformatted to 12-hour form, so "14:05" becomes "02:05
					// PM"; if parsing fails, newTime stays empty and the line begins with " : ".
					sdf = new SimpleDateFormat("H:mm");
					Date dateObj = sdf.parse(time);
					System.out.println(dateObj);
					newTime = new SimpleDateFormat("hh:mm aa").format(dateObj);
				} catch (final ParseException e) {
					e.printStackTrace();
				}
			
				
				txtTime.setText(newTime+" : "+bundle.getString("date"));
				
				dialog.show();
				
				// Returning true consumes the tap, so the map neither opens its default info
				// window nor moves the camera.
				return true;
			}
		});
	
		// First load; further loads come only from the refresh button.
		new NetSuite_Account_Info(this, this,
				accountId, password).execute();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Set to true on each resume and back to false once an account-info result has been
	    // handled.
	    ApplicationGlobalClass.stopLoader=true;
	}

	/**
	 * The remaining INetSuite callbacks are empty, because this screen makes only the account-info
	 * request.
	 */
	@Override
	public void onCheckAccount(Responds_CheckAccount result) {

	}

	@Override
	public void onAccountCreated(Responds_CreateAccount result) {

	}

	@Override
	public void onAccountEdited(Responds_EditAccount result) {

	}

	@Override
	public void onVehicleSet(Responds_SetVehicle result) {

	}

	@Override
	public void onVehicleDelete(Responds_DeleteVehicle result) {

	}

	@Override
	public void onChangedPassword(Responds_ChangePassword result) {

	}

	@Override
	public void onPasswordReminder(Responds_PasswordReminder result) {

	}

	@Override
	public void onLogin(Responds_Login result) {

	}
	
	  @Override
	    public void onBackPressed() {
	    	// Back asks for confirmation through Validations.backalert instead of closing the
	    	// screen at once.
	    	Validations.backalert(this, "Strike Alpha Cradle", "Are you sure to exit?");
	    
	    }
	  
	  
	  
	@Override
	public void onGetAccountInfo(final Responds_Account_Info result) {
		numberPlates = new ArrayList<String>();
		mapDataList = new ArrayList<Bundle>();
		mapMarkers =new ArrayList<Marker>();
		// A single MarkerOptions is reused; each branch sets icon and title after the shared
		// position, so nothing carries over between vehicles.
		MarkerOptions options = new MarkerOptions();
		
		try{
			LatLng point = null;
			// A null vehicle array raises a NullPointerException, which the handler below reports
			// as "Vehicle not found".
			if(result.getVehicles().length>0){
				
				setVehicleDatabase(result);
				
					for( int i=0;i<result.getVehicles().length;i++){
						numberPlates.add(result.getVehicles()[i].getNumberplate());
					}
					
					for(int i=0;i<numberPlates.size();i++){
					// get() blocks until that plate's fetch finishes, so plates are fetched one
					// after another; a failed fetch raises ExecutionException and skips all later
					// plates.
					Bundle temp = new
					XmlParsingSimpleFramework(accountId,password,numberPlates.get(i)).execute().get();
					mapDataList.add(temp);
					}
					
					for(int i =0; i<mapDataList.size(); i++){
						
						 point = new LatLng(Double.parseDouble(mapDataList.get(i).getString("lat"))
								,Double.parseDouble(mapDataList.get(i).getString("long")));
						options.position(point);
						float speed=Float.parseFloat(mapDataList.get(i).getString("speed"));
						// Speed bands: 0 is red, above 0 up to 40 is yellow, above 40 up to 110 is
						// green, and above 110 is blue. For example, 40 is yellow and 40.5 is
						// green; a negative speed matches no band and gets no marker.
						if(speed==0){
							options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
							options.title(numberPlates.get(i));
							Marker marker =map.addMarker(options);
							mapMarkers.add(marker);
						}else if(speed>0 && speed<=40){
							options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
							options.title(numberPlates.get(i));
							Marker marker =map.addMarker(options);
							mapMarkers.add(marker);
						}else if(speed>40 && speed<=110){
							options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
							options.title(numberPlates.get(i));
							Marker marker =map.addMarker(options);
							mapMarkers.add(marker);
						}else if(speed>110){
							options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
							options.title(numberPlates.get(i));
							Marker marker =map.addMarker(options);
							mapMarkers.add(marker);
						}
					}
					// The camera zooms to level 9 on the last vehicle processed, even if that
					// vehicle got no marker.
					if(point != null){
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(point
							, 9);
					map.animateCamera(cameraUpdate);
					}
					ApplicationGlobalClass.stopLoader=false;
					
	        	}else{
	        	Toast.makeText(this, "Vehicle not found"	, Toast.LENGTH_SHORT).show();
	        	ApplicationGlobalClass.stopLoader=false;
	        }
		}catch (NullPointerException e) {
        e.printStackTrace();
            Log.d("in catch", ""+e.getMessage());
            Toast.makeText(this, "Vehicle not found"	, Toast.LENGTH_SHORT).show();
            ApplicationGlobalClass.stopLoader=false;
        }catch (InterruptedException e) {
			e.printStackTrace();
			Toast.makeText(this, "Vehicle not found"	, Toast.LENGTH_SHORT).show();
			ApplicationGlobalClass.stopLoader=false;
		} catch (ExecutionException e) {
			e.printStackTrace();
			Toast.makeText(this, "Vehicle not found"	, Toast.LENGTH_SHORT).show();
			ApplicationGlobalClass.stopLoader=false;
		}
            
	}
	
	/**
	 * Inserts vehicles only when the vehicle-info table is empty, so repeated loads add no
	 * duplicate rows, and existing rows are not updated from newer responses.
	 */
	private void setVehicleDatabase(Responds_Account_Info result){
		Application_Database dbh = new Application_Database(this);
		dbh.open();
		Cursor cursor = dbh.getAllTitlesVehicleInfo();
		if(cursor.getCount() == 0){
		for(int i=0; i<result.getVehicles().length; i++){
			Log.d("in for88", "@@"+result.getVehicles()[i].getModel());
			// Empty strings fill the columns that the account response does not supply.
			dbh.insertVehicleInfo(result.getVehicles()[i].getYear(), result.getVehicles()[i].getModel()
					, "", result.getVehicles()[i].getExpiry_date(), result.getVehicles()[i].getMake()
					, result.getVehicles()[i].getNumberplate(), "", ""
					, "", "", result.getVehicles()[i].getLast_known_driver_first_name(), result.getVehicles()[i].getLast_known_driver_last_name());
			// Each Bluetooth row is keyed by the stored email together with the vehicle's number
			// plate.
			dbh.insertVehicleBluetoothInfo(PreferenceManager
					.getDefaultSharedPreferences(this).getString(
							getString(R.string.prefs_email), ""), result.getVehicles()[i].getNumberplate()
					, result.getVehicles()[i].getBluetooth_id(), "", "");
		}
		}
		cursor.close();
		dbh.close();
	}

}

// Stand-in for Google Maps (com.google.android.gms.maps), which is not served: records what the app draws.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<CameraUpdate> mCameraUpdates = new ArrayList<CameraUpdate>();
	private boolean mMyLocationEnabled;
	private OnMapClickListener mMapClickListener;
	private OnMarkerClickListener mMarkerClickListener;

	public void setMyLocationEnabled(boolean enabled)
	{
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled()
	{
		return mMyLocationEnabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		mMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener()
	{
		return mMarkerClickListener;
	}

	/** The marker keeps a copy of the options as they are now **/
	public Marker addMarker(MarkerOptions options)
	{
		Marker lMarker = new Marker(this, options);
		mMarkers.add(lMarker);
		return lMarker;
	}

	public void animateCamera(CameraUpdate update)
	{
		mCameraUpdates.add(update);
	}

	/** Removes the markers; the camera updates stay recorded **/
	public void clear()
	{
		mMarkers.clear();
	}

	/** The markers on the map, in the order added **/
	public List<Marker> getMarkers()
	{
		return mMarkers;
	}

	/** Every camera update animated to, in order **/
	public List<CameraUpdate> getCameraUpdates()
	{
		return mCameraUpdates;
	}
}

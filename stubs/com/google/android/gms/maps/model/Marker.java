// Stand-in for Google Maps (com.google.android.gms.maps), which is not served: records what the app draws.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker
{
	private final GoogleMap mMap;
	private final LatLng mPosition;
	private final String mTitle;
	private final BitmapDescriptor mIcon;

	public Marker(GoogleMap map, MarkerOptions options)
	{
		mMap = map;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mIcon = options.getIcon();
	}

	public LatLng getPosition()
	{
		return mPosition;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public BitmapDescriptor getIcon()
	{
		return mIcon;
	}

	/** As a tap on the marker: calls the map's marker click listener, if any **/
	public void showInfoWindow()
	{
		if (mMap.getOnMarkerClickListener() != null)
			mMap.getOnMarkerClickListener().onMarkerClick(this);
	}
}

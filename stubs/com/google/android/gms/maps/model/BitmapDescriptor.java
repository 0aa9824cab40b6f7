// Stand-in for Google Maps (com.google.android.gms.maps), which is not served: records what the app draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
	private final float mHue;

	BitmapDescriptor(float hue)
	{
		mHue = hue;
	}

	public float getHue()
	{
		return mHue;
	}
}

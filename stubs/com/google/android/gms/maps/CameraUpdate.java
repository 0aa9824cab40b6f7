// Stand-in for Google Maps (com.google.android.gms.maps), which is not served: records what the app draws.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
	private final LatLng mTarget;
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom)
	{
		mTarget = target;
		mZoom = zoom;
	}

	public LatLng getTarget()
	{
		return mTarget;
	}

	public float getZoom()
	{
		return mZoom;
	}
}

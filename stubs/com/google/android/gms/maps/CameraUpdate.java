// Stand-in for a Google Maps camera move: a new target, a new zoom, or both.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng objetivo;
	final float zoom;

	CameraUpdate(LatLng objetivo, float zoom) {
		this.objetivo = objetivo;
		this.zoom = zoom;
	}
}

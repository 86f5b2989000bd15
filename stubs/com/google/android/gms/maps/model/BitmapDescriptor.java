// Stand-in for the Google Maps marker icon: the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int recurso;

	BitmapDescriptor(int recurso) {
		this.recurso = recurso;
	}
}

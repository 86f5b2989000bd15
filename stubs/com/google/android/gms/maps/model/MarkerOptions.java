// Stand-in for the Google Maps marker description that GoogleMap.addMarker draws.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng posicion;
	String titulo;
	String snippet;
	BitmapDescriptor icono;

	public MarkerOptions position(LatLng posicion) {
		this.posicion = posicion;
		return this;
	}

	public MarkerOptions title(String titulo) {
		this.titulo = titulo;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/**
	 * Never drawn here, unlike Google Maps, which draws it.
	 */
	public MarkerOptions icon(BitmapDescriptor icono) {
		this.icono = icono;
		return this;
	}
}

// Stand-in for a Google Maps marker: what MarkerOptions gave it.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions opciones;

	public Marker(MarkerOptions opciones) {
		this.opciones = opciones;
	}

	public String getTitle() {
		return opciones.titulo;
	}

	public String getSnippet() {
		return opciones.snippet;
	}

	public LatLng getPosition() {
		return opciones.posicion;
	}
}

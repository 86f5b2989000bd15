// Stand-in for the Google Maps map, which can't be drawn here: it writes into the map fragment's
// own view a line with the camera target and zoom, then for each marker its title, snippet and
// position and the info window that the app's InfoWindowAdapter builds.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final ViewGroup vista;
	private final TextView camara;
	private InfoWindowAdapter adaptador;
	private LatLng objetivo;
	private float zoom;

	GoogleMap(ViewGroup vista) {
		this.vista = vista;
		camara = new TextView(vista.getContext());
		vista.addView(camara);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adaptador) {
		this.adaptador = adaptador;
	}

	public Marker addMarker(MarkerOptions opciones) {
		Marker marcador = new Marker(opciones);
		TextView texto = new TextView(vista.getContext());
		texto.setText(marcador.getTitle() + "\n" + marcador.getSnippet() + "\n" + marcador.getPosition());
		vista.addView(texto);
		if (adaptador != null) {
			View ventana = adaptador.getInfoWindow(marcador);
			vista.addView(ventana != null ? ventana : adaptador.getInfoContents(marcador));
		}
		return marcador;
	}

	public void clear() {
		vista.removeAllViews();
		vista.addView(camara);
	}

	public void moveCamera(CameraUpdate movimiento) {
		if (movimiento.objetivo != null) {
			objetivo = movimiento.objetivo;
		}
		zoom = movimiento.zoom;
		camara.setText("Cámara: " + objetivo + " zoom " + zoom);
	}

	public void animateCamera(CameraUpdate movimiento, int duracionMs, CancelableCallback callback) {
		moveCamera(movimiento);
		if (callback != null) {
			callback.onFinish();
		}
	}
}

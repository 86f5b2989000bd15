/*
 * Binds a list of string maps to list rows: getCount and getItem read the list directly, and
 * getView fills one row layout per position, reusing a recycled row when the list view offers one.
 */
package com.daldara.valkagps.free;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows each row of a list tab on R.layout.lista_row: the texts under the keys title, artist and
 * duration.
 */
public class Adaptador extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Kept as passed, not copied, so the owner's later edits to this list are what getCount and
	 * getView see.
	 */
	private final ArrayList<HashMap<String, String>> datos;

	public Adaptador(Activity actividad, ArrayList<HashMap<String, String>> datos) {
		this.inflater = LayoutInflater.from(actividad);
		this.datos = datos;
	}

	@Override
	public int getCount() {
		return datos.size();
	}

	@Override
	public Object getItem(int position) {
		return datos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating against the parent with attachToRoot false gives the row its layout params
		// without adding it; the list view adds it itself.
		View vista = convertView != null ? convertView : inflater.inflate(R.layout.lista_row, parent, false);
		HashMap<String, String> fila = datos.get(position);
		((TextView) vista.findViewById(R.id.title)).setText(fila.get("title"));
		((TextView) vista.findViewById(R.id.artist)).setText(fila.get("artist"));
		((TextView) vista.findViewById(R.id.duration)).setText(fila.get("duration"));
		return vista;
	}
}

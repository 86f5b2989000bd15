/*
 * Lists stored location history for monitoring. It opens the helper for the
 * TablaUbicacionesMonitoreo database and asks HistorialUbicaciones for up to 1000 entries of the
 * Fragment3Valka.TABLA_MONITOREO table. It splits each semicolon-joined entry and builds one
 * key-to-text map per row for Adaptador to draw in the ListView.
 */
package com.daldara.valkagps.free;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("SimpleDateFormat")
public class Fragment3 extends Fragment {
	
	//Variable de registro que le ayuda a saber como funciona
	private static String TAG = "GPS fragmento 3";
	
		// Claves de cada fila de la lista
		static final String KEY_SONG = "song";
		/**
		 * The keys under which each row's texts are put into its map.
		 */
		static final String KEY_ID = "id";
		static final String KEY_TITLE = "title";
		static final String KEY_ARTIST = "artist";
		static final String KEY_DURATION = "duration";
		static final String KEY_THUMB_URL = "thumb_url";

		static final String URL = "http://api.androidhive.info/music/music.xml";
		public SQLiteDatabase dbUbicaciones;
		
		ListView list;
		Adaptador adapter;

	 @Override  
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	    {
	         //Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_gps_control3, container, false);
        
        Log.i(TAG, "FRAGmento 3");

					//Base de datos con el historial de ubicaciones
					GPSSQlite dbLoc = new GPSSQlite(getActivity(),"TablaUbicacionesMonitoreo",null,2);
					dbUbicaciones=dbLoc.getWritableDatabase();
					// Each element is one row with its fields joined by ';'.
					Vector<String> Datos=dbLoc.HistorialUbicaciones(Fragment3Valka.TABLA_MONITOREO, 1000);
					Log.i(TAG, "Datos:"+Datos);
					
					ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
					for(int i=0;i<Datos.size();i++){
						// Each row needs at least six fields, since the code reads indexes 3, 4
						// and 5.
						String [] info=Datos.get(i).split(";");
						
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						
						map.put(KEY_ID, " hola");
						map.put(KEY_TITLE, info[5]);
						map.put(KEY_ARTIST, "Fecha:"+info[3]);
						// The speed is cut to its first four characters: "42.57" becomes "42.5",
						// while "0.0" stays whole.
						map.put(KEY_DURATION, "Velocidad:"+info[4].substring(0, Math.min(4, info[4].length()))+"Km/h");

						// adding HashList to ArrayList
						songsList.add(map);
					}

					list=(ListView)root.findViewById(R.id.list);
					
					// Adaptador receives the whole list of row maps at once.
					adapter = new Adaptador(getActivity(), songsList);
					list.setAdapter(adapter);

					// Click event for single list row
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							// A tap only logs the row position.
							Log.i(TAG, "Posición:"+position);
							
						}
					});

		return root;
	}
}

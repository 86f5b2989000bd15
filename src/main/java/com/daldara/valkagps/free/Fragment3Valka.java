/*
 * Shows the stored location history of the TABLA_VALKA table as a list and lets the user wipe that
 * table. onCreateView reads up to 1000 rows through GPSSQlite and splits each semicolon-separated
 * row into fields. It then builds one map per row, keyed by the KEY_ constants, which Adaptador
 * renders. The same songsList object is given to the adapter and used by the delete button's
 * listener, so clearing it and calling notifyDataSetChanged empties the screen after BorrarTabla
 * runs.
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
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("SimpleDateFormat")
public class Fragment3Valka extends Fragment {
	
    private static String TAG = "GPS VALKA fragmento 3";
    
    // claves de cada elemento de la lista
    static final String KEY_SONG = "song";
    static final String KEY_ID = "id";
    static final String KEY_TITLE = "title";
    static final String KEY_ARTIST = "artist";
    static final String KEY_DURATION = "duration";
    static final String KEY_THUMB_URL = "thumb_url";
    
    /**
     * Table selectors passed to GPSSQlite; Fragment4Control and Fragment4Valka reuse TABLA_CONTROL
     * and TABLA_VALKA from here.
     */
    public static final int TABLA_CONTROL = 1;
    public static final int TABLA_MONITOREO = 2;
    public static final int TABLA_VALKA = 3;
    public static final int TABLA_CONFIGURACIONES = 4;
    
    public SQLiteDatabase dbUbicaciones;
	
    private GPSSQlite dbLoc;
	
	private Button BorrarHistorial;
	
	
    static final String URL = "http://api.androidhive.info/music/music.xml";
    Adaptador adapter;
	ListView list;
	
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View root = inflater.inflate(R.layout.fragment_gps_control3_valka, container, false);
        Log.i(TAG, "FRAGmento 3");
	
		//MIREMOS LA BD
    	dbLoc= new GPSSQlite(getActivity(),"TablaUbicacionesValka",null,2);
		dbUbicaciones=dbLoc.getWritableDatabase();
		// Each returned entry is one row flattened into a semicolon-separated string.
		Vector<String> Datos = dbLoc.HistorialUbicaciones(TABLA_VALKA,1000);
         
        //CODIGO ADAPTADOR
        Log.i(TAG,"Datos:"+ Datos);
        ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
        
        for(int i=0;i<Datos.size();i++){         
        	// Each row needs at least six fields because index 5 is read below; for "a;b;c;D;60;C"
        	// the title becomes "C, Velocidad:60 Km/h" and both date keys become "Fecha:D".
        	String[] Dat= Datos.get(i).split(";");
        	
        	//elemento de la lista
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put(KEY_ID," hola");
        	//carro + velocidad
        	map.put(KEY_TITLE,Dat[5]+", Velocidad:"+Dat[4] + " Km/h");
        	//fecha:hora
        	map.put(KEY_ARTIST, "Fecha:"+Dat[3]);
        	map.put(KEY_DURATION,"Fecha:"+Dat[3]);
            //agregamos el elemento
        	songsList.add(map);
        }
		
        //obtenemos la tabla y creamos el adapter
		list =(ListView)root.findViewById(R.id.list);
		BorrarHistorial=(Button)root.findViewById(R.id.bt_valka_borrar_historial);
		
        // The adapter keeps this same list object, which the delete handler later clears in place.
        adapter = new Adaptador(getActivity(),songsList);
        list.setAdapter(adapter);
        // evento de cada item de la lista
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "Posición:"+ position);
            }
		});
        
        BorrarHistorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Borrar tablas
				dbUbicaciones=dbLoc.getReadableDatabase();
				// Deletes only the TABLA_VALKA table through the helper and closes the handle; the
				// list is cleared afterwards so the screen matches the now empty table.
				boolean TablaBorrada = dbLoc.BorrarTabla(dbUbicaciones,TABLA_VALKA);
				Log.i(TAG, "Tabla borrada:" + TablaBorrada);
				dbUbicaciones.close();
				songsList.clear();
				adapter.notifyDataSetChanged();
				
			}
		});

		
		return root;
	}   

}

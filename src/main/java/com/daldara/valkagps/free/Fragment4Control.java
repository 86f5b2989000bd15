/*
 * Lets the user send command SMS messages to the phone number stored in preferences, each text
 * being a command word followed by the stored password. onCreateView reads the number and
 * password, opens the control location table and fills the command list once. It then routes list
 * clicks by position: the first two positions open ConfirmarPassword for a result, and the others
 * open a confirmation dialog and record the chosen command in TipoSMS. Both the dialog's Accept
 * button and onActivityResult end in EnviarMensaje.
 */
package com.daldara.valkagps.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("SimpleDateFormat")
public class Fragment4Control extends Fragment {
	
	private static String TAG = "GPS CONTROL fragmento 1";

    // claves de cada elemento de la lista
    static final String KEY_SONG = "song";
    static final String KEY_ID = "id";
    static final String KEY_TITLE = "title";
    static final String KEY_ARTIST = "artist";
    static final String KEY_DURATION = "duration";
    static final String KEY_THUMB_URL = "thumb_url";
    
	/**
	 * AgregarComando replaces this with a new map on each call before adding it to songsList.
	 */
	private HashMap<String, String> map;
	
    /**
     * Read from default shared preferences; a missing key gives "1", so with no stored password
     * the start command goes out as "BEGIN1".
     */
    private String Password;
	private String Telefono;
	


	/**
	 * Written by the list click handler and read later by the dialog's Accept button, so it holds
	 * the most recently chosen command; the initial 0 matches no case.
	 */
	private int TipoSMS = 0;
	public SQLiteDatabase dbUbicaciones;
    /**
     * A field rather than a local, so on a later onCreateView of the same instance the new adapter
     * still shows the rows added the first time.
     */
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    static final String URL = "http://api.androidhive.info/music/music.xml";
    
    Adaptador adapter;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult maps ON to a RESUME message and
	 * OFF to a STOP message.
	 */
	private static final int REQUEST_PASSWORD_ON = 1;
	private static final int REQUEST_PASSWORD_OFF = 2;
	
	private static final int SMS_INICIAR = 1;
	private static final int SMS_UBICACION = 2;
	private static final int SMS_PASSWORD = 3;
	private static final int SMS_ESTADO = 4;
	
	/**
	 * Becomes true during the first onCreateView, so AgregarComando adds nothing on later calls
	 * and no duplicate command rows build up.
	 */
	private boolean ActividadInicio = false;
	
	
	ListView list;

	
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View root = inflater.inflate(R.layout.fragment_gps_control4_control, container, false);
        Log.i(TAG, "FRAGmento 3");
    	
        //LEER PREFERENCIAS
        Telefono=Preferencias("key_telefono");
		// Both values are cached here, so a later preference change is only picked up when the
		// view is created again.
		Password=Preferencias("key_password");
		Log.i(TAG,"Telefono:"+Telefono);
        
		//MIREMOS LA BD
        GPSSQlite dbLoc= new GPSSQlite(getActivity(),"TablaUbicacionesControl",null,2);
		dbUbicaciones=dbLoc.getWritableDatabase();
		// The rows are only logged, and the list
		// shows commands, not locations.
		Vector<String> Datos = dbLoc.HistorialUbicaciones(Fragment3Valka.TABLA_CONTROL,1000);
        
        Log.i(TAG,"Datos:"+ Datos);
		
		
			//Agregar comandos
			AgregarComando(getResources().getString(R.string.fragmentcontrol_cambiar_carro),"El carro no se podrá encender","Cuidado al realizar esta operacion");			
		
		// Must come after the AgregarComando call above, or that call would add nothing.
		ActividadInicio=true;
        
        //Obtenemos la tabla y creamos el Adapter
        list =(ListView)root.findViewById(R.id.list);
		
		adapter = new Adaptador(getActivity(),songsList);

		list.setAdapter(adapter);
		// evento de cada item de la lista
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Log.i(TAG, "Posición:"+ position);
				
		        //evento para cada item de nuestro listview
				
				switch(position){
				case 0:
					//stop: pedir password
					final Intent intento0 = new Intent (getActivity(), ConfirmarPassword.class);
					// The result returns to onActivityResult under this code, which leads to a
					// STOP message.
					startActivityForResult(intento0, REQUEST_PASSWORD_OFF); //abro el intent con el return
					break;
				case 1:
					//resume: pedir password
					final Intent intento1 = new Intent (getActivity(), ConfirmarPassword.class);
					startActivityForResult(intento1, REQUEST_PASSWORD_ON); //abro el intent con el return
					break;
				case 2:
					//begin: pedir confirmacion
					DialogErroresBack("Iniciar el dispositivo");
					// Setting TipoSMS after the dialog call still works because show() returns at
					// once and Accept only runs on a later tap.
					TipoSMS=SMS_INICIAR;
					break;
				case 3:
					//password: pedir confirmacion
					DialogErroresBack("Cambiar el password");
					TipoSMS=SMS_PASSWORD;
					break;
				case 4:
					//ubicacion: pedir confirmacion
					DialogErroresBack("Obtener la dirección");
					TipoSMS=SMS_UBICACION;
					break;
				case 5:
					//Estado: pedir confirmacion
					DialogErroresBack("Estado del sistema.");
					TipoSMS=SMS_ESTADO;
					break;
				}
				
			}
		});
		
		
		return root;
	}
	
	/**
	 * Builds a non-cancelable confirmation dialog showing Mensaje; Accept sends the SMS chosen by
	 * TipoSMS at the moment of the tap, and Cancel only closes it.
	 */
	private void DialogErroresBack(String Mensaje){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
        builder.setMessage(Mensaje)
               .setCancelable(false)
               .setIcon(getResources().getDrawable(R.drawable.info_64))
               .setPositiveButton(getResources().getString(R.string.registro_aceptar), new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
        
            		   switch(TipoSMS){
            		   
         				case SMS_INICIAR:
		         			EnviarMensaje("BEGIN"+Password);
		         			break;
		         		case SMS_UBICACION: 
		         			EnviarMensaje("ADDRESS"+Password);
		         			// Only the address request shows an extra notice after sending.
		         			Toast.makeText(getActivity(),getResources().getString(R.string.fragmentcontrol_ubicacion), Toast.LENGTH_LONG).show();
		         			break;
		         		case SMS_ESTADO: 
		         			EnviarMensaje("CHECK"+Password);
		         			break;
		         		default:
		         			break;
            		   }
                   }
               })
               .setNegativeButton(getResources().getString(R.string.registro_cancelar), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                   }
               })
               .setTitle(getResources().getString(R.string.registro_title_dialog));
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	
	/**
	 * Sends Sms as one text to Telefono with no sent or delivery intents, so the outcome is never
	 * reported back; exceptions from the send become a toast.
	 */
	private void EnviarMensaje(String Sms){
		try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(Telefono, null, Sms, null, null);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error al enviar, intenta más tarde",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
	}
	
	
	 /**
	  * Returns the string stored under KEY in the default shared preferences, or "1" when nothing
	  * is stored.
	  */
	 public String Preferencias(String KEY){
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    	String DatoPreferencia = prefs.getString(KEY ,"1");
	    	Log.i(TAG, "!:"+ KEY);
	    	return DatoPreferencia;
	 }
	 
	 
	 private void AgregarComando(String Titulo, String Nombre, String Descripcion){
		 
		        if(!ActividadInicio){
		        	map = new HashMap<String, String>(); 
		        	map.put(KEY_TITLE, Titulo);
			        map.put(KEY_ARTIST, Nombre);
		        	map.put(KEY_DURATION,Descripcion);
		        	songsList.add(map);
		        }	 
	 }
	 
	 
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        Log.d(TAG, "onActivityResult "+resultCode+"Request "+requestCode);
	        switch (requestCode) {
	            case REQUEST_PASSWORD_ON:
	                // recibo y compruebo el string de retorno
	                if (resultCode == Activity.RESULT_OK) {
	                String returnPassword =  data.getExtras().getString("get_password");
	                if ( (Password).equals(returnPassword) ) {
	                Toast.makeText(getActivity(), "Password confirmado. Enviando mensaje!", Toast.LENGTH_LONG).show();
	                //enviar SMS
	                EnviarMensaje("RESUME"+Password); 
		            } else {
		                Toast.makeText(getActivity(), "Password incorrecto. No se ha enviado el mensaje.",Toast.LENGTH_LONG).show();     
		            }
	                }
	            break;
	            case REQUEST_PASSWORD_OFF:
	                // recibo y compruebo el string de retorno
	                if (resultCode == Activity.RESULT_OK) {
	                String returnPassword =  data.getExtras().getString("get_password");
	                if ( (Password).equals(returnPassword) ) {
	                Toast.makeText(getActivity(), "Password confirmado. Enviando mensaje!", Toast.LENGTH_LONG).show();
	                //enviar SMS
	                EnviarMensaje("STOP"+Password); 
		            } else {
		                Toast.makeText(getActivity(), "Password incorrecto. No se ha enviado el mensaje.",Toast.LENGTH_LONG).show();
		                    
		            }
	                }
	            break;
	            
	        }
	    }
	 
	 
	 
}

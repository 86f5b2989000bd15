/*
 * Shows on a map the last position that a tracking server reports for the GPS unit whose IMEI
 * comes in the hosting activity's intent extras, and stores each position it gets. A button press
 * opens a spinner dialog and runs an AsyncTask that sends one line to the server and splits the
 * comma-separated reply into info_imei. onPostExecute then places a marker, reverse-geocodes the
 * point and saves a row. While the fragment is resumed, an SMS receiver parses location messages
 * from the phone number saved in the preferences and saves them the same way. TipoDialog carries
 * the lookup outcome from the background step to the UI step.
 */
package com.daldara.valkagps.free;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.telephony.gsm.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Instance fields are the shared state between onCreateView, the click handler, the AsyncTask and
 * the SMS receiver.
 */
public class Fragment2Valka extends Fragment {
	
	/**
	 * Etiqueta para debug
	 */
	private static final String TAG = "Fragmento 2 ";
	
	/**
	 * Vista raíz del fragmento
	 */
	private View root;
	
	/**
	 * LayoutInflater para conseguir facilmente el View
	 */
	private LayoutInflater mInflater;
	
	/**
	 * Coordenada del vehículo
	 */
	private LatLng MyCoordinate = new LatLng(19.05, -99.0);
	
	/**
	 * Objeto GoogleMaps correspondiente
	 */
	private GoogleMap Mapas=null;
	/**
	 * Muestra cual es el IMEI del GPS 
	 */
	
	private String IMEI;
	
	/**
	 * Contiene el nombre del vehículo que corresponde al IMEI del GPS
	 */
	
	private String Nombre;
	/**
	 * Almacena la información del GPS recibida del servidor, separada por comas
	 */
	
	private String[] info_imei = null;
	
	/**
	 * Definicion de el Dialog Activate, 1 para buscar el vehículo, 2 para error al recibir los datos
	 */
	private int TipoDialog = 0;
	/**
	* Definicion de los diferentes estados para el mensaje(Dialog) de progreso
	*/
	private static final int DIALOG_BUSCAR = 1;
	
	/**
	* Definicion de estados para el mensaje(Notificacion)
	*/
	private static final int INFO_IMEI_OK = 1;
	/**
	 * TipoDialog takes this value when the reply is missing or has seven or fewer fields;
	 * onPostExecute then shows an error toast instead of a marker.
	 */
	private static final int INFO_IMEI_ERROR = 2;
	
	/**
	 * Referencias a los objetos de la UI
	 */
	private Button BtGpsControl;
	private ProgressBar pbarProgreso;

	/**
	 * A new dialog is built on every button press, before the task starts, because onPreExecute
	 * shows it and onPostExecute dismisses it.
	 */
	private ProgressDialog vDialog;
	
	/**
	 * Comprueba que se tengan los Google play Services
	 */
	private boolean googlePlayOn=false;
	
	/**
	 * Telefono que debe recibir la posicion
	 */
	private String Telefono;
	
	/**
	 * Referencia débil a la vista raíz
	 */
	private WeakReference <View> mRootView=null;
	
	/**
	 * A new task is created on each press because an AsyncTask instance can be executed only once.
	 */
	private MiTareaAsincronaDialog tarea2;
	/**
	 * Raw fourth colon-separated field of the last accepted location SMS.
	 */
	private String velocidad;
	
	// Banner de Google
	private AdView adView;
	
	// Variables para la recepcion de coordenadas
	private double MyLat=0.0, Mylng=0.0;
	/**
	 * Local time stamp taken when the last location SMS was parsed.
	 */
	private String mostrarFecha;
	/**
	 * Set true on every SMS_RECEIVED broadcast, before the sender or the text is checked.
	 */
	private boolean FlagData=false;
	Handler hand;
	private Runnable informacion;
	/**
	 * Holds the handle from the latest BaseDatosUbicaciones call; that method closes it before
	 * returning.
	 */
	public SQLiteDatabase dbUbicaciones;
	
	/**
	 * Once posted, this runnable reposts itself on hand every 1000 ms and logs each tick, so it
	 * keeps running until it is removed from the handler.
	 */
	Runnable informacion1 = new Runnable() {
		@Override
		public void run() {
			hand.postDelayed(informacion1, 1000);
			Log.i(TAG, "Corriendo");
		}
	};
	
	 /**
	  * Keeps one root view across view re-creations through a weak reference, and inflates a new
	  * one only when that view has been collected.
	  */
	 @Override  
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	    {     	
		 	// Falls back to the activity's inflater when none is passed in.
		 	if ( inflater != null) {
	    		mInflater = inflater;
	    	}
	    	else {
	    		mInflater = LayoutInflater.from(getActivity());
	    	}
		 	
		 	// get() returns null once the view has been garbage-collected, which sends control to
		 	// the inflate branch.
		 	root = mRootView == null ? null : mRootView.get();
	    	
	    	if (root != null) {
	    		ViewParent parent = root.getParent();
	    		// A View can have only one parent, so a reused root must be detached from its old
	    		// container before it is returned, or adding it again throws
	    		// IllegalStateException.
	    		if ( parent != null && parent instanceof ViewGroup ) {
	    			((ViewGroup)parent).removeView(root);
	    		}
	    	}
	    	else {	    		
	    		// Inflated with no parent and attachToRoot false, so the fragment manager can
	    		// attach it later.
	    		root = mInflater.inflate(R.layout.fragment_gps_control2_valka, null, false );
	    		mRootView = new WeakReference <View> (root);	
	    	}

	    	
	    	// Start Lógica del programa
	    	IMEI=getActivity().getIntent().getExtras().getString("IMEI");
	    	// Like IMEI above, this is read from the activity's intent extras, so the activity
	    	// must be started with a non-null extras bundle.
	    	Nombre=getActivity().getIntent().getExtras().getString("Nombre");
	    	 	
			BtGpsControl = (Button) root.findViewById(R.id.bt_gps_control);
			
		
			// Preferencias returns "1" when no number is saved, and the SMS receiver then compares
			// every sender against "1".
			Telefono=Preferencias("key_telefono"); // Devuelve el telefono que debe recibir la posicion
			
			////////////////
			// Carga mapas//
			///////////////
			
			Log.i(TAG, "Google play service:"+googlePlayOn);
			// At this point googlePlayOn still holds its earlier value, because the availability
			// check below sets it only afterwards.
			if(!googlePlayOn){
					// Google Ads
					adView=(AdView)root.findViewById(R.id.adview_control1);
			    	AdRequest adRequest = new AdRequest.Builder().build();
			    	adView.loadAd(adRequest);
			    	
					loadMapFragment();
			}
		
			// Si son parte de  GooglePlay Senices
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
			// Only SUCCESS counts as available; any other status leaves googlePlayOn false, and
			// loadMapFragment then leaves Mapas unset.
			if(status==ConnectionResult.SUCCESS) googlePlayOn=true; 
			else googlePlayOn=false; 
			
			Log.i(TAG, "Google play service:"+googlePlayOn);
			Log.i("MAPS","Mapas"+Mapas);
			
			// Posts a one-shot runnable that only writes a log line after 1500 ms.
			new Handler().postDelayed( new Runnable () {
		        @Override
		        public void run () {
		        	Log.i(TAG, "Corriendooo!!!!");
		        }
		    }, 1500);
			
			
			// Each press retries the map lookup, so Mapas gets set once Play Services is known to
			// be available.
			BtGpsControl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					loadMapFragment();

	    	    	vDialog=new ProgressDialog(getActivity());
	   				vDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	   				vDialog.setMessage("Buscando tu vehículo!");
	   				vDialog.setCancelable(true);
	   				vDialog.setMax(100);

					// Must be set before execute() so that doInBackground's switch takes the
					// lookup branch.
					TipoDialog=DIALOG_BUSCAR;
					Log.d(TAG, "Progress Activate");
					// Lanzamos la tarea asincrona para mostrar  el avance 
					tarea2 = new MiTareaAsincronaDialog();
					// doInBackground runs off the UI thread, which the blocking socket I/O in
					// conectarServidor requires.
					tarea2.execute();
				    
				}});
		
		return root;
	 }
	 
	/**
	 * Fetches the GoogleMap from the child SupportMapFragment with id map, but only when Play
	 * Services is available and no map is held yet. getMap() can return null while the map is not
	 * ready, and Mapas then stays null, so onPostExecute skips the marker step.
	 */
	private void loadMapFragment() {
		//Configurando mapas
		if(googlePlayOn){
				if(Mapas==null){
				//Obtain the MapFragment
				Mapas = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
				}
		}	
	}
	
	/**
	 * Reads a string from the default shared preferences, with "1" as the default for a missing
	 * key, and logs the value on every call.
	 */
	public String Preferencias (String KEY) {
		
		String DatoPreferencia;
		DatoPreferencia = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(KEY, "1");
		Log.i(TAG,"!:"+DatoPreferencia);
		return DatoPreferencia;
	}
	@Override
	public void onDestroy() {
		Log.e(TAG, "Se destruyen los mapas");
	    super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.e(TAG, "Pausa de los mapas");
		super.onPause();
		// This unregister pairs with the register in onResume; unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(emergencyResponseRequestReceiver);
	    
	}
	@Override
	public void onResume() {
	    super.onResume();
	    Log.i(TAG, "On Resume");
	    
	    // The receiver gets this broadcast only if the app holds the RECEIVE_SMS permission.
	    IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
	    
	    //emergencyResponseRequestReceiver   BroadcastReceiver that will listen for incoming SMS messages 
	    // filter  Selects the Intent broadcasts to be received
	    getActivity().registerReceiver(emergencyResponseRequestReceiver, filter);
	}
	

	public void requestReceived(String from) {
		
	}
	/**
	 * onReceive compares the intent action against this constant.
	 */
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    
	
	private static final String DELIVERED = "SMS_RECEIVED_ACTION";

	 /**
	  * Turns incoming SMS from the configured phone into stored positions. It does not touch the
	  * map.
	  */
	 BroadcastReceiver emergencyResponseRequestReceiver = new BroadcastReceiver()  {
		    public void onReceive(Context context, Intent intent) {

		      // Any other action is ignored.
		      if(intent.getAction().equals(SMS_RECEIVED)) {
		    	FlagData=true;
		        Bundle bundle = intent.getExtras();

		        if (bundle != null) {
		          // "pdus" holds one raw PDU per message part, and each part is decoded and
		          // checked on its own.
		          Object[] pdusObj = (Object[]) bundle.get("pdus");
		          for (int i = 0; i < pdusObj.length; i++) {
		            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
		            String senderNum = currentMessage.getDisplayOriginatingAddress();
		            String message = currentMessage.getDisplayMessageBody();

		            Log.i("Fragmento 2 SMS","Número"+ senderNum + "; Mensaje:" + message);
		            
		           // The body must be longer than 40 characters, and PhoneNumberUtils.compare must
		           // match the sender to Telefono loosely, so formatting differences in the number
		           // do not block a match.
		           if( message.length()>40 && PhoneNumberUtils.compare(senderNum, Telefono)){//Verifica que el mensaje sea la ubicación
		           try{
		            // For a body shaped like lat:19.43lon:-99.13spd:45, separar is [lat, 19.43lon,
		            // -99.13spd, 45]; splitting on "l" gives 19.43, and splitting on "s" gives
		            // -99.13.
		            String []separar=message.split(":");
		            
		           String[] Lat= separar[1].split("l");
		           String[] Lon= separar[2].split("s");
		           Log.e("Fragmento 2 SMS","Lat"+ Lat[0]+"; Lon:"+Lon[0]);
		           MyLat=Double.parseDouble(Lat[0]);
		           Mylng=Double.parseDouble(Lon[0]);
		           mostrarFecha = Fecha();
		           // The speed is kept as raw text, not parsed.
		           velocidad=separar[3];
		           
		           Geocoder geocoder;
	      		  	String address="";
	      		  	String city="";
	      		  	String country="";
					// Obtiene el direccion
	      		  	geocoder = new Geocoder(getActivity(), Locale.getDefault());

		    			try {
		    				// Only one result is asked for. getAddressLine returns null for a
		    				// missing line, so city or country can appear as "null" in the stored
		    				// text.
		    				List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(Lat[0]), Double.parseDouble(Lon[0]), 1);
		    				if(addresses != null && !addresses.isEmpty()){
		    				address = addresses.get(0).getAddressLine(0);
		    		        city = addresses.get(0).getAddressLine(1);
		    		        country = addresses.get(0).getAddressLine(2);
		    		        Log.i(TAG, "Dirección:"+address+","+city+","+country);
		    				}
		    			} catch (NumberFormatException e1) {
		    				e1.printStackTrace();
		    			} catch (IOException e1) {
		    				e1.printStackTrace();
		    			}
		    		//Los datos se almacenan en una Base de datos
		           BaseDatosUbicaciones(Lat[0],Lon[0],Fecha(),separar[3],"Dirección:"+address+","+city+","+country);	
		           }catch(ArrayIndexOutOfBoundsException | NumberFormatException e){
		        	   Log.i(TAG, "No es un mensaje de ubicación");
		           }
		           }
		          }
		        }

		      }

		    }
		};
	/**
	 * Opens the helper for TablaUbicacionesValka (version 2) on every call, inserts one row and
	 * closes the database. The last parameter, numero, receives the address text from both
	 * callers.
	 */
	public void BaseDatosUbicaciones(String latitud,String longitud,String fecha,String velocidad,String numero){
		GPSSQlite dbLoc = new GPSSQlite(getActivity(),"TablaUbicacionesValka",null,2);
		dbUbicaciones=dbLoc.getWritableDatabase();
		if(dbUbicaciones!=null&&dbUbicaciones.isOpen()){
			Log.d(TAG,"DB CORRECT GRAFICAS");
			// The values are bound as parameters, so commas or quotes in the address text cannot
			// break the statement.
			dbUbicaciones.execSQL("INSERT INTO TablaUbicacionesValka (lat, lon, fecha, speed, numero) VALUES (?,?,?,?,?)",
					new Object[]{latitud, longitud, fecha, velocidad, numero});
			
			Log.d(TAG,"TablaUbicacionesValka"+"lat:"+latitud+",Lon:"+longitud+",Fecha:"+fecha+",velocidad"+velocidad+",numero:"+numero);
		}
		// Closed after each insert; the next call opens the database again.
		dbUbicaciones.close();
	}
	/** Formato de la hora */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd H:mm:ss";
	
	/**
	 * Formats the current local time with DATE_TIME_FORMAT. H has no zero padding, so 9:05:07
	 * stays 9:05:07 and 21:05:07 stays 21:05:07. A new formatter is built per call because
	 * SimpleDateFormat is not thread-safe.
	 */
	public static String Fecha() {     	
		Calendar mCalendar = Calendar.getInstance();
	    SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
	    String reminderDateTime = dateTimeFormat.format(mCalendar.getTime());
	    
    	return reminderDateTime;	
	}
	
	/**
	 * Both fields are overwritten by every conectarServidor call.
	 */
	PrintWriter out;
	BufferedReader in;
	/**
	 * Makes one request per connection: it resolves the host, connects to port 8888, writes one
	 * line and reads one reply line. It returns null on any failure. The call blocks, so it must
	 * run off the UI thread.
	 */
	public String conectarServidor(String mensaje)
	  {
		Log.i(TAG, "Conectando...");
		String messageBack = null;
	    try 
	    {
	    	// A failed name lookup or connect is caught by the outer catch, and the method returns
	    	// null.
	    	InetAddress serverAddr = InetAddress.getByName("tracker-server.example");
	        
	        Log.e("TCP Client", "C: Connecting...");
	        Socket socket = new Socket(serverAddr, 8888);
	       
	        try
	        {
	        	// Auto-flush is on, so println pushes the request out right away.
	        	out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
	        	out.println(mensaje);
	        	out.flush();
	        	
	            Log.e("TCP Client", "C: Sent,Done");
	            Log.i(TAG, "Recibiendo los datos");
	            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	            Log.i(TAG, "Recibiendo los datos1");
	            
	            // Blocks until a newline arrives or the server closes the connection; a close with
	            // no line gives null.
	            messageBack = in.readLine();
	            Log.i(TAG, "Recibiendo los datos2");

	            Log.i("RESPONSE FROM SERVER", "S: Received Message: '" + messageBack + "'");
	            
	           
	        }
	        catch(Exception e)
	        {
	            Log.e("TCP", "S: Error", e);
	        }
	        finally
	        {
	           // Runs even when the write or the read fails, and closing the socket also closes
	           // its streams.
	           socket.close();
	        }
	    }
	    catch (Exception e) 
	    {
	        Log.e("TCP", "C: Error", e);
	    }
	    
	    // A null here means the connection failed, or the server sent no line.
	    return messageBack;
	} 
	
	/**
    *  Esta clase se ejecuta de forma independiente a la tarea principal
    * 
    */
   private class MiTareaAsincronaDialog extends AsyncTask<Void,Integer,Boolean>
   {
   	
		@Override
		protected Boolean doInBackground(Void... params) {

			
			// Only DIALOG_BUSCAR has a branch; any other value goes straight to the return.
			switch(TipoDialog){
			
				case DIALOG_BUSCAR:
					Log.w(TAG, "IMEI:"+IMEI+",Nombre:"+Nombre);
					// For an IMEI of 123, the request line is K#123#F.
					String data=conectarServidor("K#"+IMEI+"#F");
					
					Log.i(TAG, "Data:"+data);
					info_imei=null;
					if(data!=null){	
						// Field use further on: 1 latitude, 2 longitude, 4 only logged, 5 and 6
						// date text for the snippet, 7 speed.
						info_imei=data.split(",");
						if(info_imei.length>4) Log.i(TAG, "Estado:"+info_imei[4]);
						
					}
					// onPostExecute reads index 7, so more than seven fields are needed; a reply
					// with exactly seven fields becomes INFO_IMEI_ERROR.
					if(info_imei!=null && info_imei.length>7) TipoDialog=DIALOG_BUSCAR;
					else TipoDialog=INFO_IMEI_ERROR;
					
					Log.e(TAG, "Boton Loc"+Mapas);
					
				break;
			}
			Log.d(TAG, "Concluido doInBackground01");
			// Always true, so onPostExecute always takes its result branch, and the outcome
			// travels in TipoDialog.
			return true;
		}
		
		
		/**
		 * doInBackground never calls publishProgress, so this never runs, and the progress stays
		 * at the 0 set in onPreExecute.
		 */
		protected void onProgressUpdate(Integer... values)
		{
			int progreso = values[0].intValue();
			vDialog.setProgress(progreso);
		}

		@Override
		protected void onPreExecute() {

			// Cancelling the dialog cancels the task, so onCancelled runs instead of onPostExecute
			// and no marker is placed.
			vDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                	MiTareaAsincronaDialog.this.cancel(true);
                }
            });
            vDialog.setProgress(0);
            vDialog.show();
			
		}
		
		/**
		 * Runs on the UI thread after doInBackground, so the map and view calls here are allowed.
		 */
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				Log.d(TAG, "Proceso terminado:"+TipoDialog);
				
				// Actualizacion interfaz

				switch(TipoDialog){
					case DIALOG_BUSCAR: 
						// With no map, no marker is placed and nothing is stored, but the dialog
						// is still dismissed below.
						if(Mapas!=null){
							// Because getInfoWindow returns null, the default window frame is kept
							// and only its contents come from info_layout, which shows the title
							// and a multi-line snippet.
							Mapas.setInfoWindowAdapter( new GoogleMap.InfoWindowAdapter() {
				                @Override
				                public View getInfoWindow(Marker marker) {
				                    return null;
				                }
				 
				                @Override
				                public View getInfoContents(Marker marker) {
				                    View v  = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_layout, null);
				                    TextView note = (TextView) v.findViewById(R.id.title_maps);
				                    TextView info = (TextView) v.findViewById(R.id.contenido);
				                    note.setText(marker.getTitle());
				                    info.setText(marker.getSnippet());
				                    return v;
				                }
				            } );
							
		                  	// Speeds under 5 show as 0: "3.2" gives 0.0 and "42.5" gives 42.5. A
		                  	// non-numeric value also leaves 0.0.
		                  	float Velocidad=0.0f;
		                  	String veloString=info_imei[7];
		                  	Log.i(TAG, "Por convertir");
		                  	try{
		                	  Velocidad = Float.parseFloat(veloString);
		                	  if(Velocidad<5) Velocidad=0.0f;
		                    }catch(Exception e){
		                  	  Log.i(TAG, "Error al convertir");
		                  	}
		                  	

		                  	
		                  	int Image = R.drawable.carro01_128;
		                  	
		                  	// Fields 1 and 2 of the reply give the marker position.
		                  	MyCoordinate=new LatLng(Double.parseDouble(info_imei[1]), Double.parseDouble(info_imei[2]));
							// Each press adds a new marker, and earlier markers stay on the map.
							Mapas.addMarker(new MarkerOptions()
							.position(MyCoordinate)
							.title(Nombre)
							.snippet("Fecha:"+info_imei[5]+","+info_imei[6]+"\nVelocidad:"+Velocidad+"Km/h")
		                    .icon(BitmapDescriptorFactory.fromResource(Image)));
							
							
							// Jumps to zoom 10 centred on the vehicle, then animates to zoom 15
							// over 3500 ms.
							Mapas.moveCamera(CameraUpdateFactory.newLatLngZoom(MyCoordinate, 10));
							Mapas.animateCamera(CameraUpdateFactory.zoomTo(15), 3500, null);
							
							
							  // Obtener direccion del vehiculo
							  Geocoder geocoder;
				      		  	String address="";
				      		  	String city="";
				      		  	String country="";
								// Obtiene el direccion
				      		  	geocoder = new Geocoder(getActivity(), Locale.getDefault());

					    			// The same reverse lookup as in the SMS receiver, here with
					    			// the server's coordinates.
					    			try {
					    				List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(info_imei[1]), Double.parseDouble(info_imei[2]), 1);
					    				if(addresses != null && !addresses.isEmpty()){
					    				address = addresses.get(0).getAddressLine(0);
					    		        city = addresses.get(0).getAddressLine(1);
					    		        country = addresses.get(0).getAddressLine(2);
					    		        Log.i(TAG, "Dirección:"+address+","+city+","+country);
					    				}
					    			} catch (NumberFormatException e) {
					    				e.printStackTrace();
					    			} catch (IOException e) {
					    				e.printStackTrace();
					    			}
				           // Stores the filtered speed as text, so a value under 5 is saved as
				           // "0.0".
				           BaseDatosUbicaciones(info_imei[1],info_imei[2],Fecha(),Velocidad+"","Dirección:"+address+","+city+","+country);	
						}
	
						break;
					case INFO_IMEI_ERROR:
						Toast.makeText(getActivity(), "Error al recibir los datos", Toast.LENGTH_SHORT).show();
						break;
						
				}
				
				
				// Dismissed after both outcomes.
				vDialog.dismiss();
			}
		}

		/**
		 * Does nothing on cancel; the dialog has already closed when the cancel came from it.
		 */
		protected void onCancelled()
		{

		}
	}  
   
}

/*
 * Shows a tracked vehicle's position on a Google map, built from location text messages sent by
 * one configured phone number. While the fragment is resumed, a broadcast receiver parses each
 * long SMS from that number into latitude, longitude and speed. It keeps these in fields and
 * inserts a row into TablaUbicacionesMonitoreo through GPSSQlite. Tapping the location button
 * draws a marker from the latest stored row, replaced by the last SMS fix if one arrived, and
 * moves the camera there. The other button reads the stored history and dials the configured
 * number. onResume and onPause pair wake-lock acquisition with receiver registration.
 */
package com.daldara.valkagps.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.telephony.gsm.SmsMessage;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class Fragment2 extends Fragment {
	//-----CONTROL Y MONITOREO DEL GPS-------------
	private static final String TAG = "Fragmento 2 ";
	private String Telefono, Password;
	private Button BtGpsControl;//Datos  de la activity GPS
	private Button BtLoc;// Datos de la Activity GPS control
	/**
	 * Starting coordinate; the camera moves here when no stored row exists and no SMS fix has
	 * arrived.
	 */
	private LatLng MyCoordinate=new LatLng(19.050000, -99.000000);
	private GoogleMap Mapas=null; //Mapas
	private boolean googlePlayOn=false;	//Flag para el google play Service
	private AdView adView;
	private PowerManager.WakeLock vWakeLock;
	private Display vDisplay;
	private WindowManager vWindowManager;
	private PowerManager vPowerManager; 
	private LayoutInflater mInflater;
	/**
	 * Weak cache of the inflated layout, so a later onCreateView can reuse a view that is still
	 * alive without keeping it from being collected.
	 */
	private WeakReference<View> mRootView = null;
	private View root;
	/**
	 * Stays 0.0 until an SMS fix is parsed; the location button tests this value to decide whether
	 * to show the SMS position instead of the stored one.
	 */
	private double MyLat = 0.0;
	private double Mylng = 0.0;
	private String mostrarFecha,velocidad;
	private boolean FlagData=false;
	Handler hand;
	//Receiver SMS
    private static final String DELIVERED = "SMS_RECEIVED_ACTION";
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	public SQLiteDatabase dbUbicaciones; 
	
	/**
	 * Pattern used by Fecha() for the timestamp stored with each location row and shown in the
	 * marker snippet.
	 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd H:mm:ss";
//Crear el receiver de las alertas SMS (Push)
	//Receiver for the Emergency response
	BroadcastReceiver emergencyResponseRequestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//Cuando se reciba el mensaje. 

				if (action.equals(SMS_RECEIVED)) {
					FlagData=true;
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
					// Se extraen los datos del pdus
					Object[] pdusObj = (Object[]) bundle.get("pdus");
					// A long SMS can arrive as several PDUs; each is decoded and checked on its
					// own, so a split message is parsed piece by piece.
					for (int i = 0; i < pdusObj.length; i++) {
						SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
						String senderNum = currentMessage.getDisplayOriginatingAddress();
						String message = currentMessage.getDisplayMessageBody();
								Log.i("Fragmento 2 SMS", "Número" + senderNum + "; Mensaje:" + message);

					// Only bodies longer than 40 characters whose sender matches Telefono under
					// PhoneNumberUtils.compare are treated as location reports; every other
					// message is only logged.
					if (message.length()>40 && PhoneNumberUtils.compare(senderNum, Telefono)) {
								// The body is cut on ':' and the fields after it on 'l' and 's'.
								// For example, if the second colon field is "19.43lat", splitting
								// on 'l' leaves "19.43". A body with too few fields or non-numeric
								// text lands in the catch below.
								try {
								//Aqui se hara la separacion
								String[]separar= message.split(":");
								//Latitud
								String[]Lat= separar[1].split("l");
								//longitud
								String[]Lon= separar[2].split("s");
								Log.e("Fragmento 2 SMS", "Lat"+Lat[0]+"; Lon:"+Lon[0]);	
								// These fields are read later by the location button, so a parsed
								// SMS overrides the stored last position on the next tap.
								MyLat=Double.parseDouble(Lat[0]);
								Mylng=Double.parseDouble(Lon[0]);
								mostrarFecha=Fecha();
								velocidad=separar[3];
								// Swaps BtLoc's background once a fix has been parsed.
								BtLoc.setBackground(getResources().getDrawable(R.drawable.button_gps_on_32));
									// Reverse geocoding asks for at most one result. Its first
									// three address lines are joined into the text stored with the
									// row, and they stay empty if no result or an IOException
									// comes back.
									Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
         						// Obteniendo dirección a partir de los
         						// datos de la latitud y longitud
										String Address="";
												String Locality="";
													String subLocality="";
														try{
													List<Address> addresses = geocoder.getFromLocation(
    													Double.parseDouble(Lat[0])
    													,Double.parseDouble(Lon[0])
    													, 1);
					if (addresses != null && !addresses.isEmpty()) {
					Address = addresses.get(0).getAddressLine(0);
					Locality = addresses.get(0).getAddressLine(1);
					subLocality = addresses.get(0).getAddressLine(2);
					}
																Log.i("Fragmento 2 ", "Dirección:" + Address + "," + Locality + "," + subLocality);
    						} catch (NumberFormatException e) {
										e.printStackTrace();
					} catch (IOException e) {
									e.printStackTrace();
								}

					//Base de datos
		            BaseDatosUbicaciones(Lat[0], Lon[0], Fecha(), 
           			separar[3],"Dirección:" + Address + "," + Locality + ","	+ subLocality);
								} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
									// A message that passed the length and sender checks but lacks
									// the expected fields is skipped here, and nothing is stored.
									Log.i("Fragmento 2 SMS", "No es un mensaje de ubicación");
								}
					}
						}
			return;
					}
				}

		}
	}; 
    
    //Crea el layout de los Fragmentos en este caso solo tenermos un layout con diferentes layouts de imagenes
    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    // Falls back to the activity's inflater when none is passed in.
    if(inflater!=null){
    	this.mInflater=inflater;
    }else{
    	mInflater=LayoutInflater.from(getActivity());
    }
    // If the cached view is still alive, it must be removed from its old parent before being
    // returned, because a view cannot be attached to two parents.
    root=mRootView==null ? null:mRootView.get();
    //Reutiliza la vista ya creada si sigue viva, separándola de su padre anterior
    if(root!=null){
    	ViewParent parent=root.getParent();
    	if(parent!=null && parent instanceof ViewGroup){
    		((ViewGroup)parent).removeView(root);
    	}
    }else{
   root=mInflater.inflate(R.layout.fragment_gps_control2,null,false);
   mRootView=new WeakReference<View>(root);   
    }
    // The wake lock is created here but only held between onResume and onPause.
    vPowerManager=(PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
    vWindowManager=(WindowManager)getActivity().getSystemService(getActivity().getBaseContext().WINDOW_SERVICE);
    vDisplay = vWindowManager.getDefaultDisplay(); 
	vWakeLock = vPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());	
	BtLoc=(Button) root.findViewById(R.id.bt_loc_monitoreo);
	BtGpsControl=(Button) root.findViewById(R.id.bt_gps_monitoreo);
	// Reads the monitored number. If the preference is missing it defaults to "1", which fails the
	// 10-digit check in the call button.
	Telefono=Preferencias("key_telefono");
	BtGpsControl.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			//Consulta el historial y llama al teléfono configurado
			Log.i(TAG, "Telefono:"+Telefono );
		// Opens the monitoring database and reads up to 100 history entries. These are only
		// logged, and then the call is placed.
		GPSSQlite dbUbicaciones= new GPSSQlite(getActivity(), "TablaUbicacionesMonitoreo",null,2);
		SQLiteDatabase db = dbUbicaciones.getWritableDatabase();
		Vector <String>Datos=dbUbicaciones.HistorialUbicaciones(Fragment3Valka.TABLA_MONITOREO,100);
		Log.i(TAG, "Informacion:"+Datos);
		// Only a number of exactly 10 characters is dialled; any other length shows an error
		// toast.
		if(Telefono.length() == 10){		
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+Telefono));
			startActivity(callIntent);
		}else{
			Toast.makeText(getActivity(), "Error al escribir el teléfono", Toast.LENGTH_SHORT).show();
		}
		
		}
	});
	   Log.i(TAG, "Google play service:"+googlePlayOn );
	// googlePlayOn is read here before the availability check below assigns it, so this branch
	// sees the value left from an earlier pass, which is false the first time.
	if(!googlePlayOn){
     //Request for Ads
 	adView= (AdView) root.findViewById(R.id.adview_control1);
	AdRequest adRequest=new AdRequest.Builder().build();
	adView.loadAd(adRequest);
	//Cargar el mapa
		loadMapFragment();

	}
	 //Comprueba si Google Play Services está disponible
 final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
 
 // Sets the flag that loadMapFragment needs before it will fetch the map.
 if (status == ConnectionResult.SUCCESS) {
 googlePlayOn=true;
 
  } else {
  googlePlayOn=false;
 }
	       Log.i(TAG, "Google play service:"+googlePlayOn );
	       Log.i("MAPS", "Mapas"+ Mapas);
		// Runs once after 1500 ms and only writes a log line.
		new Handler().postDelayed(new Runnable() {
		
			
			public void run() {
				 Log.i(TAG, "Corriendooo!!!!");  
			}
		}, 1500);

	BtLoc.setOnClickListener(new View.OnClickListener() {
		
		@SuppressWarnings("static-access")
		public void onClick(View v) {
			//Load map fragment! 
			loadMapFragment();
			Log.e(TAG, "Boton Loc" +Mapas);
			// Everything below needs the map. If Play Services was unavailable or the map fragment
			// returned no map, the tap does nothing more.
			if(Mapas!= null){
				
				// Uses a custom info window whose layout shows the marker's title and snippet, so
				// the multi-line snippet with date and speed is displayed.
				Mapas.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					
					public View getInfoWindow(Marker marker) { return null; }
					
					public View getInfoContents(Marker marker) {
						
						View v = ((LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_layout, null);
						   // Obtener las refefencias a las vistas
				            TextView note = (TextView)v.findViewById(R.id.title_maps);
				            TextView info = (TextView)v.findViewById(R.id.contenido);
				            note.setText(marker.getTitle());	           
							info.setText(marker.getSnippet());	
							return v; 
					}
				} );
			
				GPSSQlite dbLoc= new GPSSQlite(getActivity(), "TablaUbicacionesMonitoreo",null,2);
				dbUbicaciones=dbLoc.getWritableDatabase();
				// UltimaUbicacion returns the latest row as one ';'-separated string. This code
				// reads lat at index 1, lon at 2, date at 3, speed at 4 and title at 5.
				Vector <String>Ultima = dbLoc.UltimaUbicacion(Fragment3Valka.TABLA_MONITOREO);
				if(Ultima.isEmpty()) {
					Toast.makeText(getActivity(), "No se encontrarón registros.", Toast.LENGTH_SHORT).show();
				}else{
					//Leemos un solo
						String data=Ultima.firstElement();
					Log.i(TAG,"Última ubicación:"+data);
					String[] Datos= data.split(";");
					Log.i(TAG, "INformacion"+Datos[0] + Datos[1]+Datos[2]+Datos[3]);
					MyCoordinate= new LatLng(Double.parseDouble(Datos[1]),Double.parseDouble(Datos[2]));
					 // The speed shown is the first three characters of the stored speed field, so
					 // that field needs at least three characters.
					 Mapas.addMarker(new MarkerOptions().position(MyCoordinate).title(Datos[5]).snippet("Fecha:"+Datos[3]+"\nVelocidad:"+Datos[4].substring(0 , 3) +"Km/h").icon(BitmapDescriptorFactory.fromResource(R.drawable.carro01_72)));	
				}
				// A fix received by SMS in this fragment instance takes priority. The map is
				// cleared so that only the SMS marker remains.
				if(MyLat!=0.0){
					MyCoordinate= new LatLng(MyLat,Mylng);
					Mapas.clear();
					 Mapas.addMarker(new MarkerOptions().position(MyCoordinate).title("Carro").snippet("Fecha:"+mostrarFecha+"\nVelocidad:"+velocidad.substring(0 , 3)).icon(BitmapDescriptorFactory.fromResource(R.drawable.carro01_72)));					}
				 // Jumps to zoom 10 on the chosen point, then animates in to zoom 15 over 3500 ms.
				 Mapas.moveCamera(CameraUpdateFactory.newLatLngZoom(MyCoordinate, 10));
				 Mapas.animateCamera(CameraUpdateFactory.zoomTo(15), 3500, null);
			}
		
		}

		
		}

	);
			return root;
	}
	//Carga de fragmento de mapa
	private void loadMapFragment() {
		// The map is fetched once from the child map fragment and kept in Mapas. It stays null
		// while googlePlayOn is false.
		if (googlePlayOn) {
			if (Mapas == null) {
		    Mapas = ((SupportMapFragment) 
	        getChildFragmentManager().findFragmentById(R.id.map)).getMap();
				      }
		}

}
  //Funciones Preferencias. SOLO SE USA PARA EL TELEFONO
	public String Preferencias(String KEY){
		SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Returns "1" when the key has never been saved.
		String DatoPreferencia= prefs.getString(KEY, "1");
		Log.i(TAG, "!:" +DatoPreferencia);
		return DatoPreferencia;
		
	}
 
	@Override
	public void onDestroy(){		
		
		Log.e(TAG, "Se destruyen los mapas");
		
		super.onDestroy();
	}
	
	
@Override
public void onPause() {
	Log.e(TAG, "Pausa de los mapas");
	
	super.onPause();
	// Mirrors onResume: the wake lock acquired there is released here, and the SMS receiver
	// registered there is unregistered.
	vWakeLock.release();
	getActivity().unregisterReceiver(emergencyResponseRequestReceiver);
}

/**
 * Receive SMS 
 */
@Override
	public void onResume() {
		
		super.onResume();
		 Log.i(TAG, "On Resume");

		 // Keeps the screen bright while the fragment is in the foreground and listens for
		 // incoming SMS broadcasts until onPause.
		 vWakeLock.acquire();
		 IntentFilter filter;
		 filter = new IntentFilter(SMS_RECEIVED);
		 getActivity().registerReceiver(emergencyResponseRequestReceiver,filter);
		
	}
    public void requestReceived(String from) {
    	}
	
    /**
     * Opens the monitoring database and inserts one row with bound arguments. The receiver passes
     * the geocoded address text as the numero value. The database is closed again after each
     * insert.
     */
    public void BaseDatosUbicaciones(String latitud, String longitud,
			String fecha, String velocidad,String numero) {
		
		GPSSQlite dbLoc= new GPSSQlite(getActivity(), "TablaUbicacionesMonitoreo",null,2);
		dbUbicaciones=dbLoc.getWritableDatabase();
		
		if ((dbUbicaciones != null) && (dbUbicaciones.isOpen())) {
			Log.d(TAG, "DB CORRECT GRAFICAS");

			dbUbicaciones.execSQL("INSERT INTO TablaUbicacionesMonitoreo (lat, lon, fecha, speed, numero) " +
					"VALUES (?,?,?,?,?)", new Object[] {latitud, longitud, fecha, velocidad, numero});
		
			Log.d(TAG, "TablaUbicacionesMonitoreo"
					+ "lat:" +latitud+ ",Lon:"+ longitud +  ",Fecha:" + fecha+",velocidad" + velocidad + 
					",numero:"+ numero);
		}
		dbUbicaciones.close();

	}
	/**
	 * Builds a fresh formatter on each call and formats the current time in the default time zone
	 * and locale.
	 */
	public static String Fecha(){
		final Calendar mCalendar = Calendar.getInstance();

		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);		

		String reminderDateTime = dateTimeFormat.format(mCalendar.getTime());
		return reminderDateTime;
		
		
	}
	
	/**
	 * Each run re-posts itself on hand after 1000 ms, so once started it repeats every second.
	 */
	Runnable informacion1=new Runnable() {
		
		public void run() {
			hand.postDelayed(informacion1, 1000);
			Log.i(TAG, "Corriendo" );
		}
	};
	
	}

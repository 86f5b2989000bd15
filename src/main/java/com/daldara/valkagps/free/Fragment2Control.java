/*
 * Shows a tracked vehicle's position on a Google map, using either the newest row in the local
 * "TablaUbicacionesControl" database or a fix that arrives by SMS. The SMS receiver is registered
 * in onResume and unregistered in onPause. It accepts messages only from the stored phone number,
 * parses latitude, longitude and speed, reverse-geocodes an address and inserts a row through
 * BaseDatosUbicaciones. It also keeps the fix in fields that the location button reads. The
 * location button draws one marker and zooms to it, and the GPS button places a phone call to the
 * stored number.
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

@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
public class Fragment2Control extends Fragment {
	private static final String TAG = "Fragmento 2 ";
	// Intent action the receiver is registered for; onReceive also rechecks it before touching the
	// extras.
	public static final String SMS_RECEIVED="android.provider.Telephony.SMS_RECEIVED";
	private static final String DELIVERED="SMS_RECEIVED_ACTION";
	public  final static String DATE_TIME_FORMAT="yyyy-MM-dd H:mm:ss";
	private View root;
	// Whichever inflater onCreateView got, or one built from the activity when it was passed null.
	private LayoutInflater mInflater;
	private Button BtLoc;
	private String Password;
	private AdView adView;
	private String Telefono;
	private String velocidad;
	private Runnable informacion;
	private String mostrarFecha;
	private LatLng MyCoordinate = new LatLng(19.05, -99.0);// Ubicación inicial del mapa
	public SQLiteDatabase dbUbicaciones;
	private BroadcastReceiver mIntentReceiver;
	private GoogleMap Mapas = null;
	private WindowManager vWindowManager;
	Handler hand;
	private PowerManager vPowerManager;
	private PowerManager.WakeLock vWakeLock;
	private Display vDisplay;
	private boolean googlePlayOn = false;
	private Button BtGpsControl;
	// Holds the inflated layout weakly, so a later onCreateView can reuse it without this fragment
	// keeping it alive.
	private WeakReference<View> mRootView = null;
	// Zero means no SMS fix has arrived yet; the location button uses this to choose between the
	// SMS fix and the database row.
	private double MyLat = 0;
	private double Mylng = 0;
	private boolean FlagData = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (inflater != null)
			mInflater = inflater;
		else
			mInflater = LayoutInflater.from(getActivity());

		// A reused root may still be attached to the container of an earlier view, and adding it
		// again would fail, so it is detached first.
		root = (mRootView == null) ? null : mRootView.get();
		if (root != null) {
			ViewParent parent = root.getParent();
			if ((parent != null) && (parent instanceof ViewGroup))
				((ViewGroup) parent).removeView(root);
		} else {
			root = mInflater.inflate(R.layout.fragment_gps_control2_control,
					null, false);
			mRootView = new WeakReference<View>(root);
		}
	
		// Distintos servicios con los que cuenta el telefono.
		vPowerManager = (PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE);
		vWindowManager = (WindowManager) getActivity().getSystemService(
				getActivity().WINDOW_SERVICE);
		vDisplay = vWindowManager.getDefaultDisplay();
		// Created here but acquired only in onResume and released in onPause, so the screen stays
		// dimly on only while the fragment is visible.
		vWakeLock = vPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				getClass().getName());

		BtLoc = (Button) root.findViewById(R.id.bt_loc_control);
		BtGpsControl = (Button) root.findViewById(R.id.bt_gps_control);
		// obtenemos el teléfono del módulo de escucha para realizar la llamada
		Telefono = Preferencias("key_telefono");
		BtGpsControl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.i(TAG,"Telefono:"+Telefono);
				GPSSQlite dbUbicaciones1 = new GPSSQlite(getActivity(),"TablaUbicacionesControl",
						null,2);
				dbUbicaciones1.getWritableDatabase();	 
				// Up to 100 history rows are read only to be logged; the call below does not
				// depend on them.
				Vector<String>Datos=dbUbicaciones1.HistorialUbicaciones(Fragment3Valka.TABLA_CONTROL,100);
				Log.i(TAG,"Informacion:"+Datos);
				
				// Only a number of exactly 10 characters is dialled, for example "5512345678";
				// ACTION_CALL dials at once and needs the CALL_PHONE permission.
				if (Telefono.length()==10) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + Telefono));
					startActivity(callIntent);
				} else {
					Toast.makeText(getActivity(),"Error al escribir el teléfono",
							Toast.LENGTH_SHORT).show();
				} 
			}
			
		});
				
		
		Log.i(TAG, "Google play service:" + googlePlayOn);

		// This runs before the availability check below, so it sees the flag from the previous
		// onCreateView (false on a new instance): ads load then, and loadMapFragment does nothing.
		if (!googlePlayOn) {
			adView = (AdView) root.findViewById(R.id.adview_control1);
			// Definimos la carga del AdView con una petición de anuncio
			// (objeto
			// AdRequest)
			AdRequest adRequest = new AdRequest.Builder().build();
			// Y le indicamos al objeto AdView que cargue ese anuncio.
			adView.loadAd(adRequest);
			loadMapFragment();
		}

		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		if (status == ConnectionResult.SUCCESS)
			googlePlayOn = true;
		else
			googlePlayOn = false;

		Log.i(TAG, "Google play service:" + googlePlayOn);
		Log.i("MAPS", "Mapas" + Mapas);

		Handler handler = new Handler();

		// One-off task that only logs after 1500 ms.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "Corriendooo!!!!");

			}

		}, 1500);

		BtLoc.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				
				loadMapFragment();
				Log.e(TAG, "Boton Loc" + Mapas);
				// The map stays null while Play Services are unavailable, so a tap then does
				// nothing beyond the log line.
				if (Mapas != null) {
					
					// Definimos nuestro InfoWindowAdapter
					
					Mapas.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
						// Esto para conservar el espacio de la imagen en el
						// marcador
						@Override
						public View getInfoWindow(Marker marker) {
							// Returning null keeps the default window frame and lets
							// getInfoContents supply only the inner views.
							return null;
						}

						@Override
						public View getInfoContents(Marker marker) {
							// Creamos un inflador que será el encargado de
							// “inflar” el layout de nuestra ventana de
							// información
							LayoutInflater inflaterInfoWindow = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);

							// Hacemos el “inflado” de su layout
							View v = inflaterInfoWindow.inflate(
									R.layout.info_layout, null);

							// Añadimos los TextViews y los rellenamos
							
							TextView note = (TextView) v
									.findViewById(R.id.title_maps);
							TextView info = (TextView) v
									.findViewById(R.id.contenido);

							note.setText(marker.getTitle());
							info.setText(marker.getSnippet());
						
							return v;
						}
					});
				

					GPSSQlite dbLoc = new GPSSQlite(getActivity(),
							"TablaUbicacionesControl", null,2);
					dbUbicaciones = dbLoc.getWritableDatabase();
					Vector<String> Ultima = dbLoc.UltimaUbicacion(Fragment3Valka.TABLA_CONTROL);
					if (Ultima.isEmpty()) {
						Toast.makeText(getActivity(), "No se encontrarón registros.",
								Toast.LENGTH_SHORT).show();
					} else {
						
						String data = Ultima.firstElement();
						Log.i(TAG, "Última ubicación:" + data);

												// Serializar información de datalogger
						String[] dataPos = data.split(";");	
						Log.i(TAG, "INformacion" + dataPos[0]+ dataPos[1]
								+ dataPos[2]+ dataPos[3]);
						// Añadir marcador en el mapa con la ubicación registrada
						MyCoordinate = new LatLng(Double.parseDouble(dataPos[1]),
								Double.parseDouble(dataPos[2]));
						
						Mapas.addMarker(new MarkerOptions()
								.position(MyCoordinate)
								.title(dataPos[5])
								.snippet("Fecha:"+ dataPos[3] + "\nVelocidad:"
										+ dataPos[4].substring(0, 3) + "Km/h")
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.carro01_72)));
						
					}
					// Si llegó una ubicación por SMS, se muestra en lugar
					// de la registrada
					if(MyLat!=0){
					MyCoordinate = new LatLng(MyLat, Mylng);
					Mapas.clear();
					Mapas.addMarker(new MarkerOptions()
							.position(MyCoordinate)
							.title("Carro")
							.snippet("Fecha:"+ mostrarFecha + "\nVelocidad:"
									+ velocidad.substring(0, 3))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.carro01_72)));
				
					}
					
					// Jumps straight to zoom 10 on the chosen point, then animates to zoom 15 over
					// 3500 ms.
					Mapas.moveCamera(CameraUpdateFactory.newLatLngZoom(
							MyCoordinate, 10));// zoom va de 0 a 21
					Mapas.animateCamera(CameraUpdateFactory.zoomTo(15),3500,
							null);
				}
			}
			
		});
		return root;

	}

	// The map is looked up only while Play Services are available and only once; later calls keep
	// the cached instance.
	private void loadMapFragment() {
		if (googlePlayOn) {
			if (Mapas == null) {
				Mapas = ((SupportMapFragment) getChildFragmentManager()
						.findFragmentById(R.id.map)).getMap();
			}
		}
	}


	public String Preferencias(String KEY) {

		SharedPreferences preferencias = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		// "1" is returned for any key missing from the default shared preferences.
		String DatoPreferencia = preferencias.getString(KEY, "1");
		Log.i(TAG, "!:" + DatoPreferencia);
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
		// Pairs with acquire and registerReceiver in onResume; each pause must follow a resume so
		// the lock is held and the receiver registered.
		vWakeLock.release();
		getActivity().unregisterReceiver(emergencyResponseRequestReceiver);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "On Resume");	
		vWakeLock.acquire();
		IntentFilter filter = new IntentFilter(SMS_RECEIVED);
		getActivity().registerReceiver(emergencyResponseRequestReceiver, filter);
			}

	public void requestReceived(String from){
		
	
	}
	
	// Guarda una ubicación en la base de datos
	public void BaseDatosUbicaciones(String latitud, String longitud,
									String fecha, String velocidad, String numero) {

		// Opens a fresh helper on each call and closes the database after the insert, so no
		// connection stays open between SMS messages.
		GPSSQlite dbLoc = new GPSSQlite(getActivity(), "TablaUbicacionesControl",
				null, 2);

		dbUbicaciones = dbLoc.getWritableDatabase();
		// Si hemos abierto correctamente la base de datos
		if (dbUbicaciones != null && dbUbicaciones.isOpen()) {
			Log.d(TAG, "DB CORRECT GRAFICAS");
			// Values are bound to the placeholders, so text from an SMS is never spliced into the
			// SQL; the receiver passes the geocoded address as numero.
			dbUbicaciones
					.execSQL("INSERT INTO TablaUbicacionesControl (lat, lon, fecha, speed, numero) VALUES (?,?,?,?,?)",
							new Object[] { latitud, longitud, fecha, velocidad, numero });
			Log.d(TAG, "TablaUbicacionesControllat:" + latitud + ",Lon:" + longitud
					+ ",Fecha:" + fecha + ",velocidad" + velocidad + ",numero:"+numero);

		}

		// Cerramos la base de datos
		dbUbicaciones.close();

	}
	


	// Fecha
	public static String Fecha() {

		Calendar mCalendar = Calendar.getInstance();

		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
		String reminderDateTime = dateTimeFormat.format(mCalendar.getTime());
		return reminderDateTime;
	}
	   
    BroadcastReceiver emergencyResponseRequestReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            //---get the SMS message passed in---
            if(intent.getAction().equals(SMS_RECEIVED))
            {
            	// Each PDU is parsed as a separate message, so a fix split across several parts is
            	// not reassembled.
            	FlagData=true;
            	Bundle bundle = intent.getExtras();
            	
           
            	
                SmsMessage[] msgs = null;
            
                if (bundle != null) {
                    //---retrieve the SMS message received---
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                        String senderNum = msgs[i].getDisplayOriginatingAddress();
                        String message =  msgs[i].getDisplayMessageBody();
                        
                        Log.i(TAG+"SMS", "Número" + senderNum+ "; Mensaje:"+ message);
                            // Only bodies longer than 40 characters from a number matching
                            // Telefono are parsed; compare tolerates formatting differences
                            // between the two numbers.
                            if(message.length()>40 && PhoneNumberUtils.compare(senderNum, Telefono)) {
                              try {
                              // For "GPS:19.431lon:-99.133speed:045.2 km/h ok ok", splitting on
                              // ':' gives "19.431lon", "-99.133speed" and "045.2 km/h ok ok";
                              // cutting at 'l' and 's' leaves 19.431 and -99.133.
                              String[] separar=message.split(":");
              	            String[] Lat=separar[1].split("l");
              	            String[] Lon=separar[2].split("s");
              	          
              	            Log.e(TAG+"SMS", "Lat"+ Lat[0]+ "; Lon:"+ Lon[0]);
              	            MyLat= Double.parseDouble(Lat[0]);
              	            Mylng=Double.parseDouble(Lon[0]);
              	            mostrarFecha=Fecha();
              	            velocidad=separar[3];
                            // Switches the location button's background to show a new SMS fix is
                            // ready to display.
                            BtLoc.setBackground(getResources().getDrawable(R.drawable.button_gps_on_32));
                            String direccion="";
                        	String direccion1="";
                        	String direccion2="";
                          
                        	// At most one address is requested; lines it lacks stay empty, and an
                        	// IOException from the geocoder only leaves the strings empty before
                        	// the insert.
                        	Geocoder geocoder= new Geocoder(getActivity(),Locale.getDefault());
                        	try {
                        		List<Address> addresses = geocoder.getFromLocation
                        				(Double.parseDouble(Lat[0]), Double.parseDouble(Lon[0]), 1);
                        			if (addresses != null && !addresses.isEmpty()) {
                        				direccion = addresses.get(0).getAddressLine(0);
                        				direccion1 = addresses.get(0).getAddressLine(1);
                        				direccion2 = addresses.get(0).getAddressLine(2);
                        			}
                        				Log.i(TAG, "Dirección:"+ direccion+","+direccion1+","+direccion2);
                        		} catch(NumberFormatException e1) {
                        				e1.printStackTrace();
                        		} catch (IOException e1) {
                        			e1.printStackTrace();
                        		}
                        	
                            // The stored date is the receive time from Fecha, not a time read from
                            // the message.
                            BaseDatosUbicaciones(Lat[0], Lon[0], Fecha(),separar[3],
                                    "Dirección:"+ direccion+","+direccion1+","+direccion2);
                              } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                                  Log.i(TAG+"SMS", "No es un mensaje de ubicación");
                              }
                        }
                          
                    }
                    
                }
                
            }
            
        }
    };
    Runnable informacion1 = new Runnable() {
		public void run() {
			// Reschedules itself before logging, so once posted it keeps running every 1000 ms on
			// hand until removed.
			hand.postDelayed(informacion1, 1000);			
			Log.i(TAG, "Corriendo");
		}
	};
}

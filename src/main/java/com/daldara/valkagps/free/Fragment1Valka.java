/*
 * Shows a relay-control list for one GPS device and sends relay changes to a TCP server. Each
 * refresh runs on a background task that waits 3.3 s, asks the server for the device state with a
 * K# request, decodes the fifth comma-separated field of the reply into five 0/1 relay values, and
 * rebuilds the list rows from them. Tapping row 0 goes through a password activity before
 * switching the car cut-off and siren together, while rows 1 to 4 open a confirmation dialog that
 * flips one relay. Each change is sent as a U# request carrying all five relay digits, and a new
 * refresh is then queued. The relay ints, the Flag fields and TipoEncendido are state shared by
 * the refresh, the click handler, the dialog and the result callback.
 */
package com.daldara.valkagps.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class Fragment1Valka extends Fragment{

	
	private View root;
	private static String TAG = "GPS VALKA framento 1";
	Adaptador adapter;
	ListView list;
	
	/* VARIABLES DE LOS TELEFONOS */
	private String Telefono,Password,strCanal1,strCanal2,strCanal3;
	private String IMEI,Nombre;
	/* VARIABLES PARA DESPLEGAR EL DIALOG */
	private static final int CAMBIO_SIRENA=1;
	private static final int CAMBIO_CANAL1=2;
	private static final int CAMBIO_CANAL2=3;
	private static final int CAMBIO_CANAL3=4;
	
	/**
	 * Opened in onCreateView and closed in onDestroyView, so each view lifetime pairs one open
	 * with one close.
	 */
	public SQLiteDatabase dbUbicaciones;
	/**
	 * Both streams are reassigned on every conectarServidor call.
	 */
	BufferedReader in;
    PrintWriter out;
	/*VARIABLES DE LOS RELEVADORES*/
	private int ApagarCarro=0,Sirena=0,Canal1=0,Canal2=0,Canal3=0;
	private int TipoEncendido=0;
	/*VALORES BREAK*/
	private static final int REQUEST_PASSWORD_ON = 1;
	private static final int REQUEST_PASSWORD_OFF = 2;
	private HashMap<String, String> map;
	static final String KEY_ID = "id";
    static final String KEY_TITLE = "title";
    static final String KEY_ARTIST = "artist";
    static final String KEY_DURATION = "duration";
    static final String KEY_SONG = "song";
    static final String KEY_INFORMACION = "get_informacion";
    static final String KEY_THUMB_URL = "thumb_url";
    static final String URL = "http://api.androidhive.info/music/music.xml";
    
    /**
     * These rows back the list and are cleared and refilled on each refresh. Each row is a map
     * with the label under KEY_TITLE, the relay digit under KEY_ARTIST and an empty KEY_DURATION.
     */
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    private boolean ActividadInicio=false;
  //ESTADOS DE LOS RELEVADORES
    private boolean FlagApagarCarro=false;
    private boolean FlagSirena=false;
    private boolean FlagCanal1=false;
    private boolean FlagCanal2=false;
    private boolean FlagCanal3=false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_gps_control1_valka, container, false);
		 Log.i(TAG, "FRAGmento 3");
		 // Preferencias falls back to "1" for a missing key, so an unset phone, password or
		 // channel name reads as "1".
		 Telefono=Preferencias("key_telefono");
		 Password=Preferencias("key_password");
		 Log.i(TAG, "Telefono:"+Telefono);
		 GPSSQlite dbLoc= new GPSSQlite(getActivity(), "TablaUbicacionesValka", null, 2);
		 dbUbicaciones = dbLoc.getWritableDatabase();
		 strCanal1=Preferencias("key_canal1");strCanal2=Preferencias("key_canal2");strCanal3=Preferencias("key_canal3");
		 list = (ListView)root.findViewById(R.id.list);
		 // This is the first refresh, and the list stays empty until its reply is handled, at
		 // least 3.3 s later.
		 ColocarInformacion();
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Log.i(TAG, "Posición:"+position);
					Intent intento0;
					// Positions follow the row order built in onPostExecute: 0 car, 1 siren, 2 to
					// 4 channels 1 to 3.
					switch (position) {
					// The car row needs the password; the entered value comes back in
					// onActivityResult under REQUEST_PASSWORD_ON.
					case 0:intento0 = new Intent(getActivity(), ConfirmarPassword.class);
					  startActivityForResult(intento0, REQUEST_PASSWORD_ON);
					break;
					// TipoEncendido only has to be set before the user can press accept, because
					// the dialog reads it only then.
					case 1:DialogErroresBack("Encender sirena");TipoEncendido=CAMBIO_SIRENA;
					break;//ENCENDER SIRENA 
					case 2:TipoEncendido=CAMBIO_CANAL1;
						if(!FlagCanal1)DialogErroresBack("Confirmar el encendido de - "+strCanal1);
						else DialogErroresBack("Confirmar el apagado de - "+strCanal1);
					break;//ENCENDER CANAL1
					case 3:TipoEncendido=CAMBIO_CANAL2;
						if(!FlagCanal2)DialogErroresBack("Confirmar el encendido de - "+strCanal2);
						else DialogErroresBack("Confirmar el apagado de - "+strCanal2);
					break;//ENCENDER CANAL 2
					case 4:TipoEncendido=CAMBIO_CANAL3;
					if(!FlagCanal3)DialogErroresBack("Confirmar el encendido de - "+strCanal3);
					else DialogErroresBack("Confirmar el apagado de - "+strCanal3);
				     break;//ENCENDER CANAL 3
					// With 0, accepting matches no case in the dialog, so it only triggers a
					// refresh.
					case 5:TipoEncendido=0;DialogErroresBack("Estado del sistema.");
				    break;//ESTADO DEL SISTEMA 
					
						
					}
				}
			});
		return root;
	}

	@Override
	public void onDestroyView() {
		dbUbicaciones.close();
		super.onDestroyView();
	}
	
	/**
	 * Data needs at least five characters, or substring throws. Any character other than '0'
	 * counts as 1, so "10100" gives ApagarCarro=1, Sirena=0, Canal1=1, Canal2=0, Canal3=0.
	 */
	private void ValoresRelevadores(String Data){
		if(Data.substring(0, 1).equals("0"))ApagarCarro=0;else ApagarCarro=1;
		if(Data.substring(1, 2).equals("0"))Sirena=0;else Sirena=1;
		if(Data.substring(2, 3).equals("0"))Canal1=0;else Canal1=1;
		if(Data.substring(3, 4).equals("0"))Canal2=0;else Canal2=1;
		if(Data.substring(4, 5).equals("0"))Canal3=0;else Canal3=1;
	}
	//Dialog para verificar si enviar el comando o no
			private void DialogErroresBack(String Dialog) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// The dialog can't be dismissed with back, so the user must press accept or
				// cancel.
				builder.setMessage(Dialog)
						.setCancelable(false)
						.setIcon(getResources().getDrawable(R.drawable.info_64))
						.setPositiveButton(
								getResources().getString(R.string.registro_aceptar),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Each case sets its relay opposite to its Flag and sends
										// all five values. For example, with channel 1 shown on
										// and the other relays 0, Canal1 becomes 0 and
										// "U#<IMEI>#00000#F" is sent.
										switch (TipoEncendido) {
										case CAMBIO_SIRENA:if(!FlagSirena){
											Toast.makeText(getActivity(), "Se encenderá la sirena.", Toast.LENGTH_LONG).show();
										Sirena=1;
										UpdateRelevadores(ApagarCarro, Sirena, Canal1, Canal2, Canal3);
										}	else{
											Toast.makeText(getActivity(), "Se apagará la sirena", Toast.LENGTH_LONG).show();
											Sirena=0;
											UpdateRelevadores(ApagarCarro, Sirena, Canal1, Canal2, Canal3);
										}										
										break;
										case CAMBIO_CANAL1:Log.w(TAG, "Cambio canal1");
										if(!FlagCanal1){
											Toast.makeText(getActivity(), "Se encenderá la sirena.", Toast.LENGTH_LONG).show();
										Canal1=1;UpdateRelevadores(ApagarCarro, Sirena, Canal1, Canal2, Canal3);
										}	else{
										Toast.makeText(getActivity(), "Canal1", Toast.LENGTH_LONG).show();
										Canal1=0;UpdateRelevadores(ApagarCarro, Sirena, Canal1, Canal2, Canal3);
										}
										break;
										case CAMBIO_CANAL2:Log.w(TAG, "Cambio canal2");
										if(!FlagCanal2){
											Toast.makeText(getActivity(), "Canal2", Toast.LENGTH_LONG).show();		
										Canal2=1;UpdateRelevadores(ApagarCarro, Sirena, Canal1, Canal2, Canal3);
										}	else{
											Toast.makeText(getActivity(), "Se apagará la sirena", Toast.LENGTH_LONG).show();
											Canal2=0;UpdateRelevadores(ApagarCarro, Sirena, Canal1, Canal2, Canal3);
										}											break;
										case CAMBIO_CANAL3:Log.w(TAG, "Cambio canal3");
										if(!FlagCanal3){
											Toast.makeText(getActivity(), "Canal3", Toast.LENGTH_LONG).show();
										Canal3=1;UpdateRelevadores(ApagarCarro, Sirena, Canal1, Canal2, Canal3);
										}	else{
											Toast.makeText(getActivity(), "Se apagará la sirena", Toast.LENGTH_LONG).show();
											Canal3=0;UpdateRelevadores(ApagarCarro, Sirena, Canal1, Canal2, Canal3);
										}										
										break;}
										
										// Any accept, including TipoEncendido 0, queues a refresh
										// after the update task.
										ColocarInformacion();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.registro_cancelar),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Cancel sends nothing and leaves every relay value as it
										// was.
										dialog.cancel();
										

									}
								})
						.setTitle(
								getResources().getString(R.string.registro_title_dialog));
				AlertDialog alert = builder.create();
				alert.show();
			}
			
			/************************* ENVIAR MENSAJES *****************************************/
			private void EnviarMensaje(String sms) {
				try {
					SmsManager smsManager = SmsManager.getDefault();
					// With null sent and delivery intents, no result of the send is reported back;
					// only an exception thrown here reaches the toast.
					smsManager.sendTextMessage(Telefono, null, sms, null,null);
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							"Error al enviar, intenta más tarde",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}
			
			public String Preferencias(String KEY){
				   SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getActivity());
				   // A missing key yields "1" rather than null, so callers never get null from
				   // here.
				   String DatoPreferencia = prefs.getString(KEY,"1");
				   Log.i(TAG, "!:"+ KEY);
				   return DatoPreferencia;
			}
			
			/******************AGREGAR AL LISTVIEW ***************************/
			private void AgregarComando( String title, String artist, String duration){
				// Rows are added only while ActividadInicio is false, and onPostExecute resets it
				// before refilling.
				if(!ActividadInicio){
				    map = new HashMap<String, String>();
		             // adding each child node to HashMap key => value
		            map.put(KEY_TITLE, title);
		            map.put(KEY_ARTIST, artist);
		            map.put(KEY_DURATION, duration);
		            // adding HashList to ArrayList
		            songsList.add(map);
				}

			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				Log.d(TAG, "onActivityResult " + resultCode + "Request " + requestCode);

				switch (requestCode) {
				case REQUEST_PASSWORD_ON:
						if (resultCode == Activity.RESULT_OK){
							// When the result is RESULT_OK, the returned intent is expected to
							// carry the "get_password" extra.
							String info_pass = data.getExtras().getString("get_password");
							if (Password.equals(info_pass)){
								 // A true FlagApagarCarro means the last refresh showed the car
								 // cut, so both cut-off and siren are cleared. Otherwise both are
								 // set, so relays 00000 send "U#<IMEI>#11000#F".
								 if(FlagApagarCarro){
									 Toast.makeText(getActivity(), "Password confirmado. Se encenderá el carro.", Toast.LENGTH_LONG).show();
									 ApagarCarro=0;
									 Sirena=0;
									UpdateRelevadores(ApagarCarro, Sirena, Canal1, Canal2, Canal3);
								
								 }
								 else {Toast.makeText(getActivity(), "Password confirmado. Se apagará el carro.", Toast.LENGTH_LONG).show();
								      ApagarCarro=1;
								      Sirena=1;
								      UpdateRelevadores(ApagarCarro, Sirena, Canal1, Canal2, Canal3);
								      ColocarInformacion();
								      }
							    // The refresh queued here runs after the update task, so its query
							    // sees the state that update requested.
							    ColocarInformacion();
								}
							else{Toast.makeText(getActivity(), "Password incorrecto.", Toast.LENGTH_LONG).show();}			
						}	
					break;

				case REQUEST_PASSWORD_OFF:
						if (resultCode == Activity.RESULT_OK){
							String info_pass = data.getExtras().getString("get_password");
							// This branch only reports a mismatch and changes no relay.
							if (!Password.equals(info_pass))	Toast.makeText(getActivity(), "Password incorrecto.", Toast.LENGTH_LONG).show();					
						}
					break;
				}		
			}
			//COMANDO TCP
			public String conectarServidor(String Data) {
				String messageBack = null;
				Log.i(TAG, "Conectando...");
				try {
					InetAddress serverAddr = InetAddress.getByName("gps-relay.example");
					Log.e("TCP Client", "C: Connecting...");
					Socket socket = new Socket(serverAddr, 8888);
					try {
						
						// Autoflush is on, so println already flushes, and the flush below repeats
						// it.
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream())),
								true);
						// WHERE YOU ISSUE THE COMMANDS
						out.println(Data);
						out.flush();
						Log.e("TCP Client", "C: Sent,Done");
						Log.i(TAG, "Recibiendo los datos");
						in = new BufferedReader(new InputStreamReader(
								socket.getInputStream()));
						Log.i(TAG, "Recibiendo los datos1");
						// readLine blocks until the server sends a full line, and returns null if
						// the connection closes first.
						messageBack = in.readLine();
						Log.i(TAG, "Recibiendo los datos2");
						Log.i("RESPONSE FROM SERVER", "S: Received Message: '"
								+ messageBack + "'");

					} catch (Exception e) {

						Log.e("TCP", "S: Error", e);

					} finally {
						// The socket is closed even when sending or reading throws.
						socket.close();
					}
				} catch (Exception e) {

					Log.e("TCP", "C: Error", e);

				}
				// Callers treat null as a failed exchange.
				return messageBack;
			}
			
			private void ColocarInformacion(){
				Log.w(TAG, "Desplegar la informacion");
         		// The hosting activity must have been started with extras, or getExtras() returns
         		// null and this throws. IMEI is read here and reused in every later request.
         		IMEI= getActivity().getIntent().getExtras().getString("IMEI");
         		Nombre= getActivity().getIntent().getExtras().getString("Nombre");
            	 Log.w(TAG, "IMEI:"+IMEI+",Nombre:"+Nombre);
				// La espera y la consulta corren fuera del hilo de la interfaz; la lista se arma al terminar
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						// Because AsyncTasks here run one after another, a refresh queued after an
						// update starts its query at least 3.3 s after that update's reply.
						tareaLarga();
						//CONSULTAR LOS RELEVADORES
						return conectarServidor("K#"+IMEI+"#F");
					}

					@Override
					protected void onPostExecute(String data) {
						// Once the fragment is detached, getResources and the list can no longer
						// be used, so the result is dropped.
						if(getActivity()==null)return;
				ActividadInicio=false;
				// Clearing first stops rows from one refresh piling up on those of the last.
				songsList.clear();
				 String[]  INFORMACION;
         		Log.i(TAG, "Data:"+data);
         		if(data!=null){
         			 INFORMACION =data.split(",");
         			   // The reply needs at least five fields: "a,b,c,d,10100" gives
         			   // INFORMACION[4]="10100". Shorter or null replies keep the previous relay
         			   // values.
         			   if(INFORMACION.length>4){
         				   Log.i(TAG, "Estado:"+INFORMACION[4]);
              	 ValoresRelevadores(INFORMACION[4]);//Colocar variables de relevadores
         			   }
         		}
         		 
				// Each row's label offers the opposite of the current state, so a cut car (1)
				// shows the "turn on" text.
				if(ApagarCarro==1){
					AgregarComando(getResources().getString(R.string.fragmentvalka_encender_carro),""+ApagarCarro,"");
					FlagApagarCarro=true;
				}else {
					AgregarComando(getResources().getString(R.string.fragmentvalka_apagar_carro),""+ApagarCarro,"");
					FlagApagarCarro=false;
					}

				if(Sirena==1){
					AgregarComando(getResources().getString(R.string.fragmentvalka_apagar_sirena),""+Sirena,"");
					// Every branch assigns TipoEncendido, so after a rebuild it holds
					// CAMBIO_CANAL3 until the next click sets it.
					FlagSirena=true;TipoEncendido=CAMBIO_SIRENA;
				}	else {
					AgregarComando(getResources().getString(R.string.fragmentvalka_encender_sirena),""+Sirena,"");
					FlagSirena=false;TipoEncendido=CAMBIO_SIRENA;
					}
				Log.i(TAG, "Canales:"+Canal1+","+Canal2+","+Canal3);
				if(Canal1==1){
					AgregarComando("Apagar "+strCanal1,""+Canal1,"");FlagCanal1=true;
					TipoEncendido=CAMBIO_CANAL1;
				}else { 
					AgregarComando("Encender "+strCanal1,""+Canal1,"");FlagCanal1=false;
					TipoEncendido=CAMBIO_CANAL1;
					}
				if(Canal2==1){
					AgregarComando("Apagar "+strCanal2,""+Canal2,"");FlagCanal2=true;
					TipoEncendido=CAMBIO_CANAL2;
				}	else {
					AgregarComando("Encender "+strCanal2,""+Canal2,"");FlagCanal2=false;
				TipoEncendido=CAMBIO_CANAL2;
					}
				if(Canal3==1){
					AgregarComando("Apagar "+strCanal3,""+Canal3,"");
					FlagCanal3=true;
					TipoEncendido=CAMBIO_CANAL3;
				}else {
					AgregarComando("Encender "+strCanal3,""+Canal3,"");
					FlagCanal3=false;
				TipoEncendido=CAMBIO_CANAL3;}
				
				 // A new adapter is built over the refilled list on each refresh.
				 adapter=new Adaptador(getActivity(), songsList);
			       list.setAdapter(adapter);
					}
				}.execute();
			}
			//ACTUALIZAR LOS RELEVADORES
			private void UpdateRelevadores(int RELE1,int RELE2,int RELE3,int RELE4,int RELE5){
				   String RELEVADORES	="";
				   RELEVADORES	=RELEVADORES+RELE1+RELE2+RELE3+RELE4+RELE5;
				   final String pedido = "U#"+IMEI+"#"+RELEVADORES+"#F";
				   // Se envía antes de la consulta de ColocarInformacion: las tareas corren en orden
				   new AsyncTask<Void, Void, String>() {
					   @Override
					   protected String doInBackground(Void... params) {
						   return conectarServidor(pedido);
					   }

					   @Override
					   protected void onPostExecute(String informacion) {
						   Log.i(TAG, "UPDATE:"+informacion+","+pedido);
						   // A null reply means the exchange failed, and the toast is shown only
						   // while the fragment is still attached.
						   if(informacion==null && getActivity()!=null)
							   Toast.makeText(getActivity(), "Error al enviar, intenta más tarde", Toast.LENGTH_LONG).show();
					   }
				   }.execute();
			    }
			
			/**
			 * This sleeps 3300 ms on the calling background thread, and an interruption ends the
			 * wait early without any error.
			 */
			private void tareaLarga()
		    {
		        try
		        {
		            Thread.sleep(3300);
		        }
		        catch(InterruptedException e){}
		    }
}

/*
 * Login screen for three GPS device types: the user picks a type in the spinner, taps Ingresar,
 * confirms user and password in ConfirmarPassword, and that result decides what happens next. For
 * the monitoring and control types, the entered password is only compared with the locally stored
 * key_password, and on a match the matching main activity opens. For the VALKA type, a background
 * task sends a line to a TCP server. It registers first when the "registro" preference flag
 * ConfirmaRegistro is not set, and logs in otherwise. Value, TipoGPS, TipoDialog, info_user,
 * info_pass and LoginResultado carry state from the click handler to onActivityResult to the task,
 * in that order.
 */
package com.daldara.valkagps.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

@SuppressLint("NewApi")
public class ActividadRegistro extends Activity{

	private static final int REQUEST_PASSWORD_ON = 1;
	private static final int REQUEST_PASSWORD_OFF = 2;
	
	private static final int DIALOG_INGRESO=1;
	private static final int DIALOG_REGISTRO=2;
	
	private static final int ERROR_USER_PASS=1;
	private static final int ERROR_CONEXION=2;
	private static final int ERROR_INFORMACION=3;
	
	/**
	 * Holds the last raw reply line from the server, or null; the Ingresar click handler clears it
	 * after each tap.
	 */
	private String data;
	
	BufferedReader in;
	PrintWriter out;
		
	/**
	 * Extra key telling ConfirmarPassword whether the chosen device is the VALKA type; only
	 * spinner position 2 sends true.
	 */
	public final static String GET_GPS = "get_gps";
	
	//ID obtenido por el registro en el servicio de google
	private String GOOGLE_ID;
	
	private EditText editEmail;
	private EditText editPassword;
	private String Password;
	private String Telefono;
	
	private Button BtConfigurar;
	private Button BtIngresar;
	private Button BtAdquirir;
	
	/**
	 * Filled from the ConfirmarPassword result before the task starts; the task builds its server
	 * messages from these two values.
	 */
	private String info_user;
	private String info_pass;
	
	/**
	 * Host and port that conectarServidor opens a fresh socket to for every request.
	 */
	public final static String SERVER_IP="gps-server.example";
	public final static int SERVERPORT=8888;
	
	/**
	 * Set to DIALOG_INGRESO or DIALOG_REGISTRO in onActivityResult just before the task runs;
	 * doInBackground switches on it.
	 */
	private int TipoDialog=0;
	
	/**
	 * Values stored in TipoGPS; they match the spinner positions 0, 1 and 2 in the order the items
	 * are added.
	 */
	public final static int GPS_MONITORING = 0;
	public final static int GPS_CONTROL = 1;
	public final static int GPS_VALKA = 2;
	
	//Datos para comunicar con el servidor
	private MiTareaAsincronaDialog tarea2;
	/**
	 * Progress dialog shared with the task: it is built in onActivityResult, shown in onPreExecute
	 * and dismissed in onPostExecute.
	 */
	private ProgressDialog vDialog;
	private ProgressBar pbarProgreso;
	
	/**
	 * 0 means no error; the task sets one of the ERROR_ codes, and onPostExecute picks the toast
	 * from it.
	 */
	private int LoginResultado=0;
	
	
	//Spinner
	private  Spinner ListaApareados;
	/**
	 * Adapter whose item order fixes the meaning of Value: 0 monitoring, 1 control, 2 VALKA.
	 */
	private ArrayAdapter<String> DispositivosCoriat;
	
    //Google ID;
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    //Declaración del TAG (pora buscar en el logcat)
    public String TAG = "Alarma Carro";
    
    //Declaración de variable para checar GPS;
 	private int TipoGPS=0;
 	/**
 	 * Spinner position chosen most recently; it stays 0 until the listener reports a selection.
 	 */
 	private int Value=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.actividad_registro);
		Log.i(TAG,"Inicio...");
		
		DispositivosCoriat = new ArrayAdapter<String>(ActividadRegistro.this, R.layout.lista_dispositivos);
		
		//Variable para el recurso de conexión al servidor
		  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		  // Permits network and disk access on the main thread, so a blocking socket call made
		  // there is not rejected by StrictMode.
		  StrictMode.setThreadPolicy(policy); 
		
		//Lectura de las herramientas desde el layout
		Password = Preferencias("key_password");
		// Preferencias returns "1" for a missing key, and the click handler treats "1" as "not
		// set".
		Telefono = Preferencias("key_telefono");
		
		ListaApareados = (Spinner) findViewById(R.id.spin_01);
		editEmail = (EditText) findViewById(R.id.edit_registro_email);
		editPassword = (EditText) findViewById(R.id.edit_registro_password);
		BtConfigurar = (Button) findViewById(R.id.bt_settings);
		BtIngresar = (Button) findViewById(R.id.bt_registro_ingresar);
		BtAdquirir = (Button) findViewById(R.id.bt_registro_adquirir);
		
		BtAdquirir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(
			            "android.intent.action.VIEW", 
			            Uri.parse("http://www.shop.example/Pages/Tienda.php"));
			    startActivity(newIntent);
			}
		});
		
		BtConfigurar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intento = new Intent(ActividadRegistro.this,ConfigurarDispositivo.class);
				startActivity(intento);
			}
		});
		
		DispositivosCoriat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		DispositivosCoriat.add("GPS MONITORING");
		DispositivosCoriat.add("GPS CONTROL");
		DispositivosCoriat.add("GPS VALKA");
		ListaApareados.setAdapter(DispositivosCoriat);

		ListaApareados.getSelectedItemPosition();

		//Valor Spinner
		ListaApareados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {
				Value = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
		
		//Google ID
		//Chequear soporte de GCM
		 try {
			  	
	            // Make sure the device has the proper dependencies.
	            GCMRegistrar.checkDevice(this);
	            
	            // Make sure the manifest permissions was properly set 
	            GCMRegistrar.checkManifest(this);
	            
	            // Read the registration ID currently stored
	            GCMRegistrar.getRegistrationId(this); 
	                        
	            //Para obtener el ID de Google
		        GCMRegistrar.register(ActividadRegistro.this, SENDER_ID);
		           
	          	            
		    } catch (UnsupportedOperationException e) {
		        // GCM registration failures are only logged; the screen still works, and the
		        // registration id read later in the task may then be empty or null.
		        Log.e(TAG, "El dispositivo no soporta GCM.", e);
		    } catch (IllegalStateException e) {
		        Log.e(TAG, "El manifest no está bien configurado.", e);
		    }
		
		BtIngresar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Password = Preferencias("key_password");
		    	Telefono = Preferencias("key_telefono");
		    	
				//Chequeo del password y telefono
				if(Password.equals("1") || Telefono.equals("1")){
					// Blocks login until both values have been set in the settings screen; a
					// stored value of literally "1" is treated the same as a missing one.
					DialogErroresBack("NO has ingresado el telefóno y/o contraseña.");
				}else{
							
					// Every case starts ConfirmarPassword with REQUEST_PASSWORD_ON; they differ
					// only in TipoGPS and in the GET_GPS flag, which is true only for VALKA.
					switch (Value){
					case 0:
						TipoGPS=GPS_MONITORING;
						
						Intent intento0 = new Intent(ActividadRegistro.this,ConfirmarPassword.class);
						intento0.putExtra(GET_GPS,false);
						startActivityForResult(intento0, REQUEST_PASSWORD_ON);
						break;
					case 1:
						TipoGPS=GPS_CONTROL;
						Intent intento1 = new Intent(ActividadRegistro.this,ConfirmarPassword.class);
						intento1.putExtra(GET_GPS,false);
						startActivityForResult(intento1, REQUEST_PASSWORD_ON);
						break;
					case 2:
						TipoGPS=GPS_VALKA;
						Intent intento2 = new Intent(ActividadRegistro.this,ConfirmarPassword.class);
						intento2.putExtra(GET_GPS,true);
						startActivityForResult(intento2, REQUEST_PASSWORD_ON);
						break;
						
					}//switch end
				}
				registerForContextMenu(v);
				data=null;
			}
		});
	}//Metodo OnCreate
	
	
	//Método para Conectar con el servidor
		public String conectarServidor(String message){
			// Opens a new socket, writes message as one line, reads one reply line and closes the
			// socket in finally. Any exception is only logged, so it returns null on a failed
			// connect or write, and also when the server closes without sending a line. The task
			// treats null as a connection error. It blocks, so it is called from the task's
			// background thread.
			Log.i(TAG,"Conectando...");

	        String messageBack = null;   
	        try {  
	        	InetAddress serverAddr = InetAddress.getByName(SERVER_IP);    
	            Log.w("TCP Client", "C: Connecting...");   
	            Socket socket = new Socket(serverAddr, SERVERPORT);   
	     
	            try {           
	                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),true);      
	                out.println(message);   
	                out.flush();    
	                Log.e("TCP Client", "C: Sent,Done");       
	                Log.i(TAG,"Recibiendo los datos");
	                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));   
	                messageBack= in.readLine();   
	                Log.i("RESPONSE FROM SERVER", "S: Received Message: '" + messageBack + "'");    
	            } catch(Exception e) {       
	                Log.e("TCP", "S: Error", e);   
	           } finally {      
	                socket.close();               
	           }
	        } catch(Exception e) {       
	        	Log.e("TCP", "C: Error", e);  	      
	        }
	        return messageBack;
		}//Fin de Conectar servidor
		
		//Lectura del resultado
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){
			// Only REQUEST_PASSWORD_ON is handled, and only with RESULT_OK; a cancelled
			// confirmation does nothing.
			Log.d(TAG, "onActivityResult " + resultCode + "Request " + requestCode);

			switch(requestCode){
				case REQUEST_PASSWORD_ON://Entra resultado del Confirmar EMAIL y PASSWORD
					if(resultCode == RESULT_OK){
						info_pass = data.getExtras().getString("get_password");
						info_user = data.getExtras().getString("get_user");
						Log.i(TAG,"Usuario:"+info_user);
					
					//Hilo para comunicación			
						if (TipoGPS == GPS_VALKA){
							//Proceso de ingreso
							//Dialog		    	
					    	vDialog = new ProgressDialog(ActividadRegistro.this);
					    	//Estilo para el dialog
					    	vDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					    	// Cancelling the dialog triggers the listener set in onPreExecute,
					    	// which cancels the running task.
					    	vDialog.setCancelable(true);
					    	vDialog.setMax(100);
					    
					    	//Bandera del proceso
					    	boolean RegistroNube = getApplicationContext().getSharedPreferences("registro", MODE_PRIVATE).getBoolean("ConfirmaRegistro", false);
					    	Log.i(TAG,"Registro en la nube:"+RegistroNube);
					    	if(RegistroNube == true){
					    			//Mensaje de inicio de tarea
									TipoDialog=DIALOG_INGRESO;
									vDialog.setMessage("Conectando!");
					    	}else{
					    			//Mensaje de inicio del Registro
					    			TipoDialog=DIALOG_REGISTRO;
					    			vDialog.setMessage("Registro!");
						    	}
					    	
					    	Log.d(TAG, "Progress Activate");
					    	
					    	tarea2 = new MiTareaAsincronaDialog();
							tarea2.execute();
						}else{						
							// Non-VALKA types never contact the server: the entered password must
							// equal the locally stored key_password.
							if(Password.equals(info_pass)){
								Toast.makeText(ActividadRegistro.this, getResources().getString(R.string.registro_password_correcto),Toast.LENGTH_LONG).show();
								
								if(TipoGPS == GPS_MONITORING){
									Intent intent = new Intent(ActividadRegistro.this, MainActivity.class);
									startActivity(intent);
								}
								if(TipoGPS == GPS_CONTROL){
									Intent intent = new Intent(ActividadRegistro.this, MainActivityControl.class);
									startActivity(intent);
								}
									
							}else{
								Toast.makeText(ActividadRegistro.this, getResources().getString(R.string.registro_password_incorrecto),Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
			}
		
		}//Fin de onActivity
		
	/**
	 * Reads a string from the default shared preferences, returning "1" when the key is absent;
	 * callers use "1" as the "not configured" marker.
	 */
	public String Preferencias(String KEY){
		
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String DatoPreferencia = prefs.getString(KEY, "1");
				
		Log.i(TAG,"!:"+KEY);
		
		return DatoPreferencia;
    }//fin preferencias

	//Dialogo de Errores
		private void DialogErroresBack(String message) {
			// Non-cancelable alert with a single ok button that closes it; used here for the
			// missing phone or password message.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message)
					.setCancelable(false)
					.setIcon(getResources().getDrawable(R.drawable.info_64))
					.setPositiveButton("ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							})
					.setTitle(getResources().getString(R.string.registro_title_dialog));
			AlertDialog alert = builder.create();
			alert.show();

		}//Fin dialog Errores Back
		
	//Métodos cuando se pausa o cierra la tarea principal
	    @Override
	    public void onPause() {
	    	super.onPause();
	    }//Fin on Pause
	    
	    @Override
	    public void onResume() {
	    	super.onResume();

	    }//Fin on resume
	    	    
	    @Override
	    public void onDestroy(){
	    	super.onDestroy();
	    
	    }//Fin destroy
	    
	    /**
	     * Runs the server exchange off the main thread. It reads TipoDialog, info_user and
	     * info_pass set before execute(), and reports back through LoginResultado, which
	     * onPostExecute turns into a toast.
	     */
	    private class MiTareaAsincronaDialog extends AsyncTask<Void,Integer,Boolean>{
			
			@Override
		      protected Boolean doInBackground(Void... params) {
				// Reset first, so a run that succeeds shows no error toast even if an earlier run
				// failed.
				LoginResultado = 0;
				switch(TipoDialog){
				case DIALOG_REGISTRO:
				
					Log.i(TAG,"Registro");
					//Obtención del ID del telefono
					try{
						// If this throws, GOOGLE_ID keeps its previous value; string concatenation
						// then sends "null" when it was never set.
						GOOGLE_ID = GCMRegistrar.getRegistrationId(ActividadRegistro.this);
					}catch(Exception e){
						
					}
					
					//Recepción de la cadena
					data = conectarServidor("R#"+info_user+"#"+info_pass+"#"+GOOGLE_ID+"#"+"F");
					
					// The registration reply is a comma list. Only the first field is checked:
					// "ok" sets ConfirmaRegistro, and anything else is a user or password error.
					// Success shows no toast and opens no screen, so the user must tap Ingresar
					// again to log in.
					Log.i(TAG,"Google"+GOOGLE_ID);
					
					if(!(data == null)){	
						
						String info[] = data.split(",");
						SharedPreferences settings = getApplicationContext().getSharedPreferences("registro", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						
						if(info[0].equals("ok")){
							editor.putBoolean("ConfirmaRegistro", true);
						}else{
							LoginResultado = ERROR_USER_PASS;
						}
							
						editor.commit(); 
					}else{
						LoginResultado = ERROR_CONEXION;
					}
					break;

				case DIALOG_INGRESO:
					
					Log.w(TAG,"Ingreso");
					// Login message format is L#user#pass#F; the reply is a comma list whose first
					// field is ignored and whose later fields alternate name and IMEI.
					data = conectarServidor("L#"+info_user+"#"+info_pass+"#"+"F");

					//Se separa la cadena y se divide
					if (data != null){
						String info[] = data.split(",");
												
						//Se checan dos informaciones 1=info 2 informacioin  2	
						if(info.length > 3)
						{
							// At least 4 fields are required, and the count must be even; for
							// example, 5 fields gives ERROR_INFORMACION and 3 or fewer gives
							// ERROR_USER_PASS.
							if((info.length%2) == 0){

								String IMEI[] = new String[info.length]; 
								String Nombre[] = new String[info.length];
								int x=0; int y=0;

								Log.i(TAG,"Tamaño:"+info.length);

								// Odd indexes go to Nombre and even ones to IMEI. For example, the
								// reply h,n1,i1,n2 gives Nombre {n1, n2} and IMEI {i1}.
								for (int k = 1 ; k < info.length ; k++)
								{
									if(k%2 == 0){
										IMEI[x] = info[k];
										Log.i(TAG,"IMEI:"+IMEI[x]);
										x++;
									}
									else{
										Nombre[y] = info[k];
										Log.i(TAG,"Nombre:"+Nombre[y]);
										y++;
									}
								}

								// Only the first name and IMEI pair is passed to the VALKA main
								// screen; any further pairs are logged and dropped.
								Intent intent = new Intent(ActividadRegistro.this, MainActivityValka.class);
								intent.putExtra("IMEI", IMEI[0]);
								intent.putExtra("Nombre", Nombre[0]);
								startActivity(intent);
								
							}else{
								LoginResultado = ERROR_INFORMACION;
							}

						}else{						
							LoginResultado = ERROR_USER_PASS;
						}//Termino de checar correctamente				
					}else{
						LoginResultado = ERROR_CONEXION;
					}
					break;
				}//Fin Switch

				Log.d(TAG,"Concluido doInBackground01");
		      
		        // Always true, so onPostExecute always runs its error switch and dismisses the
		        // dialog when the task is not cancelled.
		        return true;
		      }//Fin do in BackGround1

			//Just to update UI
			 @Override
			    protected void onProgressUpdate(Integer... values) {
				 	// Reached only through publishProgress; the value becomes the dialog's
				 	// progress out of the maximum of 100 set in onActivityResult.
				 	int progreso = values[0].intValue();
		          	vDialog.setProgress(progreso);
			 	}//Fin de on ProgressUpdate
			 
		    /**
		     * Ties the dialog's cancel (back button) to cancelling the task, then shows the dialog
		     * at progress 0 before doInBackground starts.
		     */
		    @Override
		    protected void onPreExecute() {
		      //Permitir salir con el boton atras
		    	vDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        	@Override
		        	public void onCancel(DialogInterface dialog) {
		        		MiTareaAsincronaDialog.this.cancel(true);
		        	}
		      	});
	    	
		    	vDialog.setProgress(0);
		    	vDialog.show();
		    }//Fin on pre execute
	    
		    @Override
			    protected void onPostExecute(Boolean result) {
					// A LoginResultado of 0 matches no case, so a successful run only dismisses
					// the dialog.
					if (result) {
						Log.d(TAG,"Proceso terminado:"+TipoDialog);
						//Accciones al terminar
						switch(LoginResultado){
						case ERROR_CONEXION:
							Toast.makeText(ActividadRegistro.this, "No se ha podido establecer la conexión",Toast.LENGTH_SHORT).show();
							break;
						case ERROR_INFORMACION:
							Toast.makeText(ActividadRegistro.this, "Error al recibir la información",Toast.LENGTH_SHORT).show();
							break;
						case ERROR_USER_PASS:
							Toast.makeText(ActividadRegistro.this, "Error. Verifica usuario y contraseña.",Toast.LENGTH_SHORT).show();
							break;
						}

						vDialog.dismiss();
					}
				}//Fin de on Post

				/**
				 * When the task is cancelled, this runs instead of onPostExecute, so no error
				 * toast is shown; the dialog was already closed by the cancel that started it.
				 */
				@Override
				    protected void onCancelled() {
						switch(TipoDialog){
						
						}
					}//Fin de on Cancelled
	    }//Fin de Tarea 1
	}//Metodo Principal

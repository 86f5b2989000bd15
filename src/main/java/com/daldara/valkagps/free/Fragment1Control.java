/*
 * Shows a list of tracker commands and turns most choices into an SMS sent to the phone number
 * stored in default preferences, with the stored password placed right after a command word.
 * onCreateView reads the number and password, builds the rows through AgregarComando, and wires a
 * click listener whose row position leads either to a confirmation dialog (DialogErroresBack) or
 * to an input activity started for a result. The dialog's accept button switches on the TipoSMS
 * field, which the click handler sets before the user can answer. onActivityResult switches on the
 * request code and builds messages from the returned extras. Both paths send through
 * EnviarMensaje, and a banner ad follows the fragment's pause, resume and destroy.
 */
package com.daldara.valkagps.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("SimpleDateFormat")
public class Fragment1Control extends Fragment {

	private static String TAG = "GPS CONTROL fragmento 1";
	/**
	 * Holds the command chosen by the last row click; the dialog's accept button reads it later,
	 * so it must be set before the user answers.
	 */
	private int TipoSMS = 0;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches on them, so each
	 * value must stay distinct.
	 */
	private static final int REQUEST_PASSWORD_ON = 1;
	private static final int REQUEST_PASSWORD_OFF = 2;
	private static final int REQUEST_CAMBIO_PASS = 3;
	private static final int REQUEST_AUTH_NUMBER = 4;
	private static final int REQUEST_LIMITE_VELOCIDAD = 5;
	private static final int REQUEST_APN = 6;
	private static final int REQUEST_APN_USER = 7;
	private static final int REQUEST_GPRS = 8;

	/**
	 * Values for TipoSMS that the dialog's accept handler switches on.
	 */
	private static final int SMS_INICIAR = 1;
	private static final int SMS_UBICACION = 2;
	private static final int SMS_ESTADO = 3;
	private static final int SMS_PASSWORD = 4;
	private static final int SMS_MONITOR = 5;
	private static final int SMS_TRACK = 6;
	private static final int SMS_CARGOS = 7;
	private static final int SMS_LIMITE = 8;
	private static final int SMS_GPRS = 9;
	private static final int SMS_APN = 10;
	private static final int SMS_APN_USER = 11;

	private String Password;
	private String Telefono;

	private HashMap<String, String> map;
	/**
	 * Row data for the adapter. It is a field created once per fragment instance, so it survives
	 * view recreation together with ActividadInicio.
	 */
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

	// Claves de cada fila de la lista
	static final String URL = "http://api.androidhive.info/music/music.xml";
	/**
	 * Map keys for each row: title holds the command name, artist the subtitle and duration the
	 * caution text.
	 */
	static final String KEY_SONG = "song";
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_THUMB_URL = "thumb_url";
	Adaptador adapter;

	// COSAS AD
	public static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public AdView adView;
	/**
	 * Becomes true once the rows are built, so that AgregarComando adds nothing if onCreateView
	 * runs again on the same instance.
	 */
	private boolean ActividadInicio = false;
	// Base de datos
	public SQLiteDatabase dbUbicaciones;
	ListView list;

	public Fragment1Control() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View root = inflater.inflate(
				R.layout.fragment_gps_control1_control, container, false);
		Log.i(TAG, "FRAGmento 3");

		// Obtener preferencias de GPS
		Telefono = Preferencias("key_telefono");
		// Preferencias returns "1" for a missing key, so an unset number or password becomes "1"
		// rather than null.
		Password = Preferencias("key_password");
		Log.i(TAG, "Telefono:" + Telefono);

		// Base de datos
		GPSSQlite dbLoc = new GPSSQlite(getActivity(),
				"TablaUbicacionesControl", null, 2);
		// Opens the database for writing, after which the last 1000 entries of the control table
		// are read and written to the log.
		dbUbicaciones = dbLoc.getWritableDatabase();

		// Obtenemos 1000 reg
		Vector<String> Datos = dbLoc.HistorialUbicaciones(Fragment3Valka.TABLA_CONTROL, 1000);
		Log.i(TAG, "Datos:" + Datos);

		// Banner AD
		adView = (AdView) root.findViewById(R.id.adview_control1);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// LLenamos la lisasta
		AgregarComando(
				getResources().getString(R.string.fragmentcontrol_apagar_carro),
				"El carro no se podrá encender",
				"Cuidado al realizar esta operacion");
		// Row order matters: the click handler maps positions 0 to 11 to commands in exactly this
		// order of AgregarComando calls, so adding, removing or moving a row shifts every case
		// below it.
		AgregarComando(
				getResources().getString(
						R.string.fragmentcontrol_encender_carro),
				"Hora de ir a casa...",
				"Cuidado al realizar esta operacion");
		AgregarComando(
				getResources().getString(R.string.fragmentcontrol_iniciar),
				"Un buen inicio, una gran protección!",
				" ");
		AgregarComando(
				getResources().getString(
						R.string.fragmentcontrol_cambiar_password),
				"No te vayas a pasar!", "");
		AgregarComando(
				getResources().getString(
						R.string.fragmentcontrol_obtener_direccion),
				"No te vayas a pasar!", "");
		AgregarComando(
				getResources().getString(
						R.string.fragmentcontrol_estado_sistema),
				"No te vayas a pasar!", "");
		AgregarComando(
				getResources().getString(
						R.string.fragmentcontrol_numero_autorizado),
				"No te vayas a pasar!", "");

		SharedPreferences settings = getActivity().getSharedPreferences(
				"TipoMonitorTrack", Context.MODE_PRIVATE);
		// The stored flag only chooses which label row 7 shows: true offers switching to Track,
		// false offers Monitor.
		boolean TipoSistema = settings.getBoolean("TipoMonitorTrack", false);
		// true = Track, false = Monitor
		Log.i(TAG, "Sistema activado:" + TipoSistema);
		if (TipoSistema) {
			AgregarComando(
					getResources().getString(
							R.string.fragmentcontrol_activar_track),
					"No te vayas a pasar!", "");
		} else {

			AgregarComando(getResources().getString(
					R.string.fragmentcontrol_activar_monitor),
					"No te vayas a pasar!", "");
		}
		AgregarComando(
				getResources().getString(
						R.string.fragmentcontrol_limite_velocidad),
				"No te vayas a pasar!", "");

		// / OPCIONES AVANZADAS
		AgregarComando(
				getResources()
						.getString(R.string.fragmentcontrol_config_grps),
				"Realizar solo una vez", "");
		AgregarComando(getResources().getString(
				R.string.fragmentcontrol_config_apn), "Realizar solo una vez",
				"");
		AgregarComando(getResources().getString(
				R.string.fragmentcontrol_config_apn_user),
				"Realizar solo una vez", "");

		// Set after all rows are added; a later onCreateView then reuses songsList instead of
		// appending a second copy.
		ActividadInicio = true;
		// getting listview
		list = (ListView) root.findViewById(R.id.list);

		// Getting adapter by passing xml data ArrayList
		adapter = new Adaptador(getActivity(), songsList);
		list.setAdapter(adapter);
		// Click event for single list row
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "Posición:" + position);
				// Rows 0 and 1 need the password to be confirmed first, because they send STOP and
				// RESUME. Rows 3, 6 and 8 collect input in an activity, and the other rows only
				// ask for a yes or no.
				switch (position) {
				// Row 0 is the turn-off command, so it uses REQUEST_PASSWORD_OFF, which ends in a
				// STOP message.
				case 0:
					// SMS PASS
					Intent intent2 = new Intent(getActivity(),
							ConfirmarPassword.class);
					startActivityForResult(intent2, REQUEST_PASSWORD_OFF);
					break;
				case 1:
					// SMS PASS ON
					Intent intent1 = new Intent(getActivity(),
							ConfirmarPassword.class);
					startActivityForResult(intent1, REQUEST_PASSWORD_ON);
					break;
				case 2:
					DialogErroresBack("Iniciar el dispositivo");
					// Set right after show(); the dialog is not modal code, so the value is in
					// place before any button press.
					TipoSMS = SMS_INICIAR;
					break;
				case 3:
					// SMS CHANGE PASSWORD
					Intent intent5 = new Intent(getActivity(),
							CambiarPassword.class);
					startActivityForResult(intent5, REQUEST_CAMBIO_PASS);
					TipoSMS = SMS_PASSWORD;
					break;
				case 4:
					// SMS OBTENER DIRECCIÓN
					DialogErroresBack("Obtener la dirección");
					TipoSMS = SMS_UBICACION;
					break;
				case 5:
					// SMS ESTADO DEL SISTEMA
					DialogErroresBack("Estado del sistema.");
					TipoSMS = SMS_ESTADO;
					break;
				case 6:
					// SMS NUMERO AUTORIZADOS
					Intent intent7 = new Intent(getActivity(),
							ActividadNumeroAutorizado.class);
					startActivityForResult(intent7, REQUEST_AUTH_NUMBER);
					break;
				case 7:
					// SMS CAMBIAR TIPO SISTEMA TRACK / MONITOR
					SharedPreferences settings = getActivity()
							.getSharedPreferences("TipoMonitorTrack", Context.MODE_PRIVATE);
					// Re-reads the flag at click time, so the offered switch always goes to the
					// opposite of what is stored now.
					boolean TipoSistema = settings.getBoolean(
							"TipoMonitorTrack", false);
					// true = Track, false = Monitor
					Log.i(TAG, "Sistema activado:" + TipoSistema);
					if (TipoSistema) {
						DialogErroresBack("Cambiar a sistema de monitoreo");
						TipoSMS = SMS_MONITOR;
					} else {
						DialogErroresBack("Cambiar a sistema espia");
						TipoSMS = SMS_TRACK;
					}

					break;
				case 8:
					// SMS LIMITE DE VELOCIDAD
					Intent intent9 = new Intent(getActivity(),
							ActividadLimiteVelocidad.class);
					startActivityForResult(intent9, REQUEST_LIMITE_VELOCIDAD);
					TipoSMS = SMS_LIMITE;
					break;
				case 9:
					// GPRS ACTIVATE
					DialogErroresBack("Activar GPRS");
					TipoSMS = SMS_GPRS;
					break;
				case 10:
					// APN
					DialogErroresBack("Activar el APN");
					TipoSMS = SMS_APN;
					break;
				case 11:
					// APN y USUARIO
					DialogErroresBack("Activar usuario y password APN");
					TipoSMS = SMS_APN_USER;
					break;

				default:
					break;

				}

			}
		});
		return root;
	}

	/**
	 * Builds a non-cancelable yes/no dialog with the given message; only the accept button acts,
	 * by switching on TipoSMS.
	 */
	private void DialogErroresBack(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Message o texto del alert
		builder.setMessage(message).setCancelable(false)
		// Icono
				.setIcon(getResources().getDrawable(R.drawable.info_64))
				// Boton positivo
				.setPositiveButton(
						getResources().getString(R.string.registro_aceptar),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Message format is command word plus password with no separator.
								// For example, with password 123456 the start command is
								// "BEGIN123456".
								switch (TipoSMS) {
								case SMS_INICIAR:
									// SMS
									EnviarMensaje("BEGIN" + Password);
									break;
								case SMS_UBICACION:
									// SMS
									EnviarMensaje("ADDRESS" + Password);
									Toast.makeText(
											getActivity(),
											getResources()
													.getString(
															R.string.fragmentcontrol_ubicacion),
											Toast.LENGTH_LONG).show();

									break;
								case SMS_ESTADO:
									// SMS
									EnviarMensaje("CHECK" + Password);
									break;
								// Monitor and Track send no SMS here; they only write the flag
								// that onCreateView and row 7 read.
								case SMS_MONITOR:
									SharedPreferences settings = getActivity()
											.getSharedPreferences(
													"TipoMonitorTrack", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putBoolean("TipoMonitorTrack", false);
									editor.commit();
									break;
								case SMS_TRACK:
									Log.i(TAG, "TRACk");
									SharedPreferences settings1 = getActivity()
											.getSharedPreferences(
													"TipoMonitorTrack", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor1 = settings1
											.edit();
									editor1.putBoolean("TipoMonitorTrack", true);
									editor1.commit();
									break;
								// The balance message adds the stored phone number after the
								// password, separated by spaces.
								case SMS_CARGOS:
									// SMS
									EnviarMensaje("balance" + Password + " "
											+ Telefono + " ");
									break;
								case SMS_GPRS:
									// SMS
									EnviarMensaje("GPRS" + Password);
									break;
								// APN messages append fixed configuration text after the password.
								case SMS_APN:
									// SMS
									EnviarMensaje("APN" + Password
											+ " internet.itelcel.com");
									break;
								case SMS_APN_USER:
									// SMS
									EnviarMensaje("up" + Password
											+ " webgprs webgprs2002");

									break;

								default:
									break;
								}

							}
						})
				// Button negativo
				.setNegativeButton(
						getResources().getString(R.string.registro_cancelar),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				// Titulo
				.setTitle(
						getResources().getString(R.string.registro_title_dialog));
		AlertDialog alert;

		alert = builder.create();

		alert.show();

	}

	/**
	 * Sends one SMS to Telefono with no sent or delivery callbacks. Any exception is caught and
	 * reported with a toast, so a failed send does not crash the fragment.
	 */
	private void EnviarMensaje(String sms) {

		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(Telefono, null, sms, null, null);

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error al enviar, intenta más tarde",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	/**
	 * Reads a string from the app's default preferences and returns "1" when the key is absent.
	 */
	public String Preferencias(String KEY) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String DatoPreferencia = prefs.getString(KEY, "1");
		Log.i(TAG, "!:" + KEY);
		return DatoPreferencia;

	}

	/**
	 * Appends one row only while ActividadInicio is false; each call creates a new map, so the
	 * rows never share one.
	 */
	private void AgregarComando(String title, String subtitle, String caution) {
		if (ActividadInicio == false) {
			map = new HashMap<String, String>();
			// Adding each command to HashMap object
			map.put(KEY_TITLE, title);
			map.put(KEY_ARTIST, subtitle);
			map.put(KEY_DURATION, caution);
			// Adding HashList to ArrayList
			songsList.add(map);
		}

	}

	/**
	 * Inner class with no-op callbacks except onAdLoaded, which only logs.
	 */
	public abstract class AdListener {

		public void onAdLoaded() {
			Log.i(TAG, "AAFAFASFASFSF");
		}

		public void onAdFailedToLoad(int errorCode) {
		}

		public void onAdOpened() {
		}

		public void onAdClosed() {
		}

		public void onAdLeftApplication() {
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + resultCode + "Request " + requestCode);
		// Each case acts only on RESULT_OK, so a canceled activity sends nothing.
		switch (requestCode) {
		case REQUEST_PASSWORD_ON:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getExtras().getString("get_password");
				// The typed password must equal the stored one before anything is sent; a mismatch
				// only shows a toast.
				if (Password.equals(info)) {
					Toast.makeText(getActivity(),
							"Password confirmado. Enviando mensaje!",
							Toast.LENGTH_LONG).show();
					EnviarMensaje("RESUME" + Password);
				} else {
					Toast.makeText(getActivity(),
							"Password incorrecto. No se ha enviado el mensaje.",
							Toast.LENGTH_LONG).show();

				}

			}
			break;
		case REQUEST_PASSWORD_OFF:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getExtras().getString("get_password");
				if (Password.equals(info)) {
					Toast.makeText(getActivity(),
							"Password confirmado. Enviando mensaje!",
							Toast.LENGTH_LONG).show();
					EnviarMensaje("STOP" + Password);
				} else {
					Toast.makeText(getActivity(),
							"Password incorrecto. No se ha enviado el mensaje.",
							Toast.LENGTH_LONG).show();

				}

			}
			break;
		case REQUEST_CAMBIO_PASS:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getExtras().getString("get_new_password");
				// Accepts exactly 6 characters. For example, with old password 123456 and new
				// password 654321, the message is "password123456 654321".
				if (info != null && info.length() == 6) {
					EnviarMensaje("password" + Password + " " + info);
					// The tracker now answers to the new password: the later commands send it
					Password = info;
					// Saves the new password to preferences so that the next onCreateView reads it
					// as well.
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("key_password", info).commit();
				} else {
					Toast.makeText(getActivity(),
							"El password debe contener 6 digitos",
							Toast.LENGTH_LONG).show();
				}

			}
			break;
		case REQUEST_AUTH_NUMBER:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getExtras().getString("get_auth_number");
				// For example, with password 123456 and number extra N, the message is
				// "admin123456 N".
				EnviarMensaje("admin" + Password + " " + info);
			}
			break;
		case REQUEST_LIMITE_VELOCIDAD:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getExtras().getString("get_speed");
				// For example, if the speed extra is "80", the message is "speed123456 80".
				EnviarMensaje("speed" + Password + " " + info);

			}
			break;

		default:
			break;

		}

	}

	@Override
	public void onPause() {
		// Pauses the ad before the base class, and onResume resumes it only after super.onResume,
		// mirroring the order.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		// Checked for null because destruction can happen without the view having been created, in
		// which case adView is never assigned.
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		super.onDestroy();
	}

}

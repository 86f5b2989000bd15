/*
 * Shows a list of SMS commands for a GPS tracker and sends the chosen one to the phone number
 * saved in preferences, with the saved password placed after the command keyword. Rows that need
 * no input open a confirmation dialog: the row click stores the command kind in TipoSMS, and the
 * dialog's accept button reads it to send. Rows that need data start an activity for a result, and
 * onActivityResult builds the message from the returned extra. A shared preference flag,
 * "TipoMonitorTrack", records the active mode and picks the first row's label and action.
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
public class Fragment1 extends Fragment {
	private static String TAG = "GPS CONTROL fragmento 1";
	private static final int REQUEST_PASSWORD_ON = 1;
	private static final int REQUEST_PASSWORD_OFF = 2;
	private static final int REQUEST_CAMBIO_PASS = 3;
	private static final int REQUEST_AUTH_NUMBER = 4;
	private static final int REQUEST_LIMITE_VELOCIDAD = 5;
	private static final int SMS_INICIAR = 1;
	private static final int SMS_UBICACION = 2;
	private static final int SMS_ESTADO = 3;
	private static final int SMS_PASSWORD = 4;
	private static final int SMS_MONITOR = 5;
	private static final int SMS_TRACK = 6;
	private static final int SMS_CARGOS = 7;
	private static final int SMS_LIMITE = 8;

	/**
	 * Both values come from the default preferences through Preferencias, which returns "1" for an
	 * unset key, so neither is null when commands are built.
	 */
	private String Password, Telefono;

	// Base de datos
	public SQLiteDatabase dbUbicaciones;

	// Anuncios
	public AdView adView;

	/**
	 * Set in the row click handler before the user can press accept, so the dialog's positive
	 * handler knows which command to send. It keeps the last value until the next row click.
	 */
	private int TipoSMS = 0;

	// Nueva lista
	ListView list;
	Adaptador adapter;
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

	/**
	 * Guards AgregarComando. songsList is a field that survives view recreation, so once the rows
	 * are built, a second onCreateView adds nothing and the list keeps seven rows.
	 */
	private boolean ActividadInicio = false;

	// XML node keys
	static final String KEY_SONG = "song"; // parent node
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_THUMB_URL = "thumb_url";

	static final String URL = "http://api.androidhive.info/music/music.xml";

	private HashMap<String, String> map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_gps_control1, container, false);
		Log.i(TAG, "FRAGmento 3");

		// Obteniendo
		Telefono = Preferencias("key_telefono");
		Password = Preferencias("key_password");
		Log.i(TAG, "Telefono:" + Telefono);
		// Opens the monitoring database for writing and fetches up to 1000 history entries from
		// the monitoring table; here they are only logged.
		GPSSQlite dbLoc = new GPSSQlite(getActivity(), "TablaUbicacionesMonitoreo", null, 2);
		dbUbicaciones = dbLoc.getWritableDatabase();

		Vector<String> Datos = dbLoc.HistorialUbicaciones(Fragment3Valka.TABLA_MONITOREO, 1000);

		Log.i(TAG, "Datos:" + Datos);

		// Anuncios
		// Look up the AdView as a resource and load a request.
		// ---ADS
		adView = (AdView) root.findViewById(R.id.adview_control1);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// ---END ADS

		// --Comandos
		boolean TipoSistema;
		// Obtenemos el tipo de Sistema activado
		SharedPreferences getPrefs = getActivity().getSharedPreferences("TipoMonitorTrack", Context.MODE_PRIVATE);
		TipoSistema = getPrefs.getBoolean("TipoMonitorTrack", false);
		Log.i(TAG, "Sistema activado:" + TipoSistema);

		// Row 0's label follows the stored mode flag. The default false, used when no mode has
		// been saved yet, gives the monitor label.
		if (TipoSistema) {
			AgregarComando(getResources().getString(R.string.fragmentcontrol_activar_track),
					"No te vayas a pasar!", "");
		} else {
			AgregarComando(getResources().getString(R.string.fragmentcontrol_activar_monitor),
					"No te vayas a pasar!", "");
		}
		// The order of these calls fixes the row positions that the click switch relies on: 0
		// mode, 1 speed limit, 2 start, 3 change password, 4 address, 5 status, 6 authorised
		// number. Reordering them requires updating the switch cases.
		AgregarComando(getResources().getString(R.string.fragmentcontrol_limite_velocidad), "No te vayas a pasar!",
				"");
		AgregarComando(getResources().getString(R.string.fragmentcontrol_iniciar), "Un buen inicio, una gran protección!",
				" ");
		AgregarComando(getResources().getString(R.string.fragmentcontrol_cambiar_password),
				"No te vayas a pasar!", "");
		AgregarComando(getResources().getString(R.string.fragmentcontrol_obtener_direccion),
				"No te vayas a pasar!", "");
		AgregarComando(getResources().getString(R.string.fragmentcontrol_estado_sistema), "No te vayas a pasar!",
				"");
		AgregarComando(getResources().getString(R.string.fragmentcontrol_numero_autorizado),
				"No te vayas a pasar!", "");

		ActividadInicio = true;

		list = (ListView) root.findViewById(R.id.list);

		// Getting adapter by passing the command list
		adapter = new Adaptador(getActivity(), songsList);
		list.setAdapter(adapter);

		// Click event for single list row
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "Posición:" + position);
				Intent intento;
				switch (position) {
				case 0:
					boolean TipoSistema;
					// Obtenemos el tipo de Sistema activado
					SharedPreferences getPrefs = getActivity().getSharedPreferences("TipoMonitorTrack",
							Context.MODE_PRIVATE);
					// The flag is read again at click time rather than inferred from the row
					// label, because this row's accept action rewrites it.
					TipoSistema = getPrefs.getBoolean("TipoMonitorTrack", false);
					Log.i(TAG, "Sistema activado:" + TipoSistema);

					// A stored false offers the switch to track (SMS_TRACK); a stored true offers
					// the return to monitoring (SMS_MONITOR).
					if (!TipoSistema) {
						DialogErroresBack("Cambiar a sistema espia");
						TipoSMS = SMS_TRACK;
					} else {
						DialogErroresBack("Cambiar a sistema de monitoreo");
						TipoSMS = SMS_MONITOR;
					}
					break;
				case 1:
					// Rows 1, 3 and 6 gather input in another activity, so their SMS is sent from
					// onActivityResult, not from the dialog.
					intento = new Intent(getActivity(), ActividadLimiteVelocidad.class);
					startActivityForResult(intento, REQUEST_LIMITE_VELOCIDAD);
					TipoSMS = SMS_LIMITE;
					break;
				case 2:
					DialogErroresBack("Iniciar el dispositivo");
					TipoSMS = SMS_INICIAR;
					break;
				case 3:
					intento = new Intent(getActivity(), CambiarPassword.class);
					startActivityForResult(intento, REQUEST_CAMBIO_PASS);
					TipoSMS = SMS_PASSWORD;
					break;
				case 4:
					DialogErroresBack("Obtener la dirección");
					TipoSMS = SMS_UBICACION;
					break;
				case 5:
					DialogErroresBack("Estado del sistema.");
					TipoSMS = SMS_ESTADO;
					break;
				case 6:
					intento = new Intent(getActivity(), ActividadNumeroAutorizado.class);
					startActivityForResult(intento, REQUEST_AUTH_NUMBER);
					break;
				}
			}

		});

		return root;
	}

	private void DialogErroresBack(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message).setCancelable(false)
				.setIcon(getResources().getDrawable(R.drawable.info_64))
				.setPositiveButton(getResources().getString(R.string.registro_aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Each command is the keyword followed directly by the password. With
						// password 123456, the start row sends "BEGIN123456" and the status row
						// sends "CHECK123456".
						switch (TipoSMS) {
						case SMS_INICIAR:
							EnviarMensaje("BEGIN" + Password);
							break;
						case SMS_CARGOS:
							EnviarMensaje("balance" + Password + " " + Telefono + " ");
							break;
						case SMS_PASSWORD:
							break;
						case SMS_ESTADO:
							EnviarMensaje("CHECK" + Password);
							break;
						case SMS_UBICACION:
							EnviarMensaje("ADDRESS" + Password);
							Toast.makeText(getActivity(), getResources().getString(R.string.fragmentcontrol_ubicacion), Toast.LENGTH_LONG).show();
							break;
						// The mode rows send no SMS here; they only save the new mode flag.
						// commit() writes it synchronously, so the next row-0 click reads the
						// updated value.
						case SMS_MONITOR:
							boolean TipoSistema = false;
							SharedPreferences settings = getActivity().getSharedPreferences("TipoMonitorTrack",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("TipoMonitorTrack", TipoSistema);
							editor.commit();
							break;
						case SMS_LIMITE:
							break;
						case SMS_TRACK:
							Log.i(TAG, "TRACk");
							boolean TipoSistema2 = true;
							SharedPreferences settings2 = getActivity().getSharedPreferences("TipoMonitorTrack",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor2 = settings2.edit();
							editor2.putBoolean("TipoMonitorTrack", TipoSistema2);
							editor2.commit();
							break;
						}
					}
				}).setNegativeButton(getResources().getString(R.string.registro_cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling closes the dialog without sending, and TipoSMS stays set
						// until another row is clicked.
						dialog.cancel();
					}
				}).setTitle(getResources().getString(R.string.registro_title_dialog));
		AlertDialog alert = builder.create();
		alert.show();

	}

	// Enviar mensajes
	private void EnviarMensaje(String sms) {
		// Null sent and delivery intents mean no delivery report comes back. Failures such as a
		// missing SMS permission or an empty destination throw and are reported with a toast.
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(Telefono, null, sms, null, null);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error al enviar, intenta más tarde", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	// Preferencias
	public String Preferencias(String KEY) {
		String DatoPreferencia;
		SharedPreferences getPrefs;

		getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Any key missing from the default preferences comes back as "1".
		DatoPreferencia = getPrefs.getString(KEY, "1");
		Log.i(TAG, "!:" + KEY);

		return DatoPreferencia;

	}

	// Agregar comando de control
	private void AgregarComando(String title, String subtitle, String caution) {
		// Comando añadir.!

		if (!ActividadInicio) {
			// A fresh map is made for each row because songsList keeps references; reusing one map
			// would make every row show the last command.
			map = new HashMap<String, String>();
			map.put(KEY_TITLE, title);
			map.put(KEY_ARTIST, subtitle);
			map.put(KEY_DURATION, caution);

			// Agregando datos al otro arrayList
			songsList.add(map);
		}
	}

	// Manejando respuesta
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + resultCode + "Request " + requestCode);
		switch (requestCode) {
		// The password entered in ConfirmarPassword must equal the stored one before RESUME or
		// STOP is sent. A cancelled dialog returns RESULT_CANCELED, so nothing happens.
		case REQUEST_PASSWORD_ON:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getExtras().getString(ConfirmarPassword.GET_PASSWORD);
				if (Password.equals(info)) {
					Toast.makeText(getActivity(), "Password confirmado. Enviando mensaje!", Toast.LENGTH_LONG).show();
					EnviarMensaje("RESUME" + Password);
				} else {
					Toast.makeText(getActivity(), "Password incorrecto. No se ha enviado el mensaje.", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case REQUEST_PASSWORD_OFF:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getExtras().getString(ConfirmarPassword.GET_PASSWORD);
				if (Password.equals(info)) {
					Toast.makeText(getActivity(), "Password confirmado. Enviando mensaje!", Toast.LENGTH_LONG).show();
					EnviarMensaje("STOP" + Password);
				} else {
					Toast.makeText(getActivity(), "Password incorrecto. No se ha enviado el mensaje.", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case REQUEST_CAMBIO_PASS:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getExtras().getString("get_new_password");
				// Only a six-character new password is accepted. For example, old 123456 and new
				// 654321 send "password123456 654321". The message carries the old password, so it
				// must be sent before Password is replaced.
				if (info.length() == 6) {
					EnviarMensaje("password" + Password + " " + info);
					// The tracker now answers to the new password: the later commands send it
					Password = info;
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("key_password", info).commit();
				} else {
					Toast.makeText(getActivity(), "El password debe contener 6 digitos", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case REQUEST_AUTH_NUMBER:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getExtras().getString("get_auth_number");
				// The number returned by ActividadNumeroAutorizado follows the password after a
				// space, giving "admin123456 " followed by the number.
				EnviarMensaje("admin" + Password + " " + info);
			}
			break;
		case REQUEST_LIMITE_VELOCIDAD:
			if (resultCode == Activity.RESULT_OK) {
				String info = data.getExtras().getString("get_speed");
				// The speed value is appended the same way: with password 123456 and speed 80, the
				// message is "speed123456 80".
				EnviarMensaje("speed" + Password + " " + info);
			}
			break;
		}
	}

	@Override
	public void onPause() {
		// The ad view is paused and resumed together with the fragment, so it is not left running
		// while the fragment is in the background.
		adView.pause();
		super.onPause();
	}

	/**
	 * Called when the fragment is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		// adView is assigned only in onCreateView, so this null check covers a fragment destroyed
		// before its view was ever created.
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		super.onDestroy();
	}

}

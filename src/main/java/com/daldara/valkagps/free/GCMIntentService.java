/*
 * Receives push messages through the GCMBaseIntentService callbacks and decides from the default
 * shared preferences whether to post a status-bar notification. onMessage checks two independent
 * groups, sensors under key_gps_valka and relays under key_gps_valka_rele; inside an enabled group
 * an item counts only if its own switch is on and the message text exactly equals that item's
 * fixed label. Each match calls mostrarNotificacion, which always posts with id 1, so a newer
 * notification replaces the older one. The registration, unregistration and error callbacks only
 * write to the log.
 */
package com.daldara.valkagps.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * These labels are matched with equals against the incoming text, so case, accents and spacing
	 * must agree exactly.
	 */
	private String MSG_SENSOR1="Puerta abierta", MSG_SENSOR2="Alarma encendida", MSG_SENSOR3="Auto encendido";
	private String MSG_RELE1="Inhibidor", MSG_RELE2="Sirena", MSG_RELE3="Opcionales";

	protected void onError(Context context, String errorId) {
		
		Log.d("GCMTest!!!!", "Mensaje: " );
		
	}

	protected void onMessage(Context context, Intent intent) {
		// The intent must carry a "message" extra; if it is absent, getString yields null and
		// toString throws NullPointerException.
		String msg = intent.getExtras().getString("message").toString();
		Log.d("GCMTest!!!!", "Mensaje:" + msg );
		
		boolean Sensores = PreferenciasBoolean("key_gps_valka");
		boolean Relevadores = PreferenciasBoolean("key_gps_valka_rele");
		
		Log.i("GCMTest", "S1"+Sensores + ",S2"+Relevadores);
		// The sensor and relay groups are checked independently.
		if(Sensores){
			// A sensor counts only when its switch is on and the message is that sensor's label.
			boolean Sensor1 = PreferenciasBoolean("key_valka_sensor1") && msg.equals(MSG_SENSOR1);
			boolean Sensor2 = PreferenciasBoolean("key_valka_sensor2") && msg.equals(MSG_SENSOR2);
			boolean Sensor3 = PreferenciasBoolean("key_valka_sensor3") && msg.equals(MSG_SENSOR3);
			Log.i("GCMTest", "S1"+Sensor1 + ",S2"+Sensor2+",S3"+Sensor3);
			// The six labels all differ, so at most one flag can be true; taken together the
			// branches notify whenever any single flag is set, e.g. "Alarma encendida" with
			// key_valka_sensor2 on gives 010 and one notification.
			if(Sensor1&&Sensor2&&Sensor3){//111
				mostrarNotificacion(context, msg);
			}
			if(Sensor1&&Sensor2&&!Sensor3){//110
				mostrarNotificacion(context, msg);
			}
			if(Sensor1&&!Sensor2&&!Sensor3){//100
				mostrarNotificacion(context, msg);
			}
			if(Sensor1&&!Sensor2&&Sensor3){//101
				mostrarNotificacion(context, msg);
			}
			if(!Sensor1&&Sensor2&&Sensor3){//011
				mostrarNotificacion(context, msg);
			}
			if(!Sensor1&&Sensor2&&!Sensor3){//010
				mostrarNotificacion(context, msg);
			}
			if(!Sensor1&&!Sensor2&&Sensor3){//001
				mostrarNotificacion(context, msg);
			}
		}
		// Sensor and relay labels differ, so one message can produce at most one notification
		// across both groups.
		if(Relevadores){
			boolean Rele1 = PreferenciasBoolean("key_valka_rele1");
			boolean Rele2 = PreferenciasBoolean("key_valka_rele2");
			boolean Rele3 = PreferenciasBoolean("key_valka_rele3");
			Log.i("GCMTest", "R1"+Rele1 + ",R2"+Rele2+",R3"+Rele3);
			// Relays, like sensors, notify only when the message text exactly equals that
			// relay's fixed label, e.g. "Sirena" with key_valka_rele2 on.
			if(Rele1&&msg.equals(MSG_RELE1)){
				mostrarNotificacion(context, msg);
			}
			if(Rele2&&msg.equals(MSG_RELE2)){
				mostrarNotificacion(context, msg);
			}
			if(Rele3&&msg.equals(MSG_RELE3)){
				mostrarNotificacion(context, msg);
			}
		}		
	}

	protected void onRegistered(Context context, String registeredId) {
		final String RASTREO_REGISTRO = "GCMTest";
		Log.i(RASTREO_REGISTRO, "Se ha iniciado el servicio on boot correctamente");
		Log.d(RASTREO_REGISTRO, "REGISTRATION: Registrado OK.");
		Log.i("GCMBaseIntentService", "Registro:"+registeredId);
	}

	protected void onUnregistered(Context context, String registeredId) {
		
		Log.d("GCMTest!!!!", "Mensaje:");
	}
	protected String getGCMIntentServiceClassName(Context context) {
		// Nombre de la clase que hereda de GCMBaseIntentService.
		
		return "com.daldara.valkagps.gcm.GCMService";
	}
	/**
	 * The title is "Carro:" followed by the message and the body is the message itself; tapping
	 * the notification opens ActividadRegistro.
	 */
	private void mostrarNotificacion(Context context, String msg) {
		
		Log.i("Notificación", "Mostrar notificación");
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notManager = (NotificationManager) context.getSystemService(ns);

		int icono = R.drawable.ferrari01_64;
		CharSequence textoEstado = "Notificación carro";
		long hora = System.currentTimeMillis();

		Notification notif = new Notification(icono,
		                                textoEstado,
		                                hora);

		Context contexto = context.getApplicationContext();
		CharSequence titulo = "Carro:"+msg;
		CharSequence descripcion = msg ;
		
		Intent notIntent = new Intent(contexto, ActividadRegistro.class);
		// Request code 0 and flags 0 are passed each time, and the target intent is the same on
		// every call.
		PendingIntent contIntent = PendingIntent.getActivity(contexto, 0, notIntent, 0);

		
		notif.setLatestEventInfo(contexto, titulo, descripcion, contIntent);
		
		//Activando las opciones de la notificación.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.defaults |= Notification.DEFAULT_SOUND;
		notif.defaults |= Notification.DEFAULT_LIGHTS;
		notif.defaults |= Notification.DEFAULT_VIBRATE;
		notif.defaults |= Notification.DEFAULT_SOUND;
		
		// The fixed id 1 makes each call replace the notification that is already shown instead of
		// adding another.
		notManager.notify(1, notif);
	
	}
	
	/**
	 * Returns "1" when the key has never been stored.
	 */
	public String Preferencias(String KEY){
		String DatoPreferencia = "";
		
		//Shared Preferences.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		DatoPreferencia = sp.getString(KEY, "1");
		Log.i("GCMBaseIntentService", "!:"+DatoPreferencia);
				
		return DatoPreferencia;
	}
	
	/**
	 * Returns false when the key is absent, so every group and item stays silent until its switch
	 * has been turned on.
	 */
	public boolean PreferenciasBoolean(String KEY){
		boolean DatoPreferencia = false;
		//Shared Preferences Boolean.
		SharedPreferences spBoolean = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		DatoPreferencia = spBoolean.getBoolean(KEY, false);
		return DatoPreferencia;
	}
}

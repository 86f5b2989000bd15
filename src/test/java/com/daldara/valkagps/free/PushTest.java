package com.daldara.valkagps.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push registration at start and the push alerts that the settings let through. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Robolectric's NotificationManager for the test context; shadowOf on it lists everything the
	 * service posted.
	 */
	private final NotificationManager notificaciones = (NotificationManager) Pruebas.contexto()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Pushes `mensaje` to GCMIntentService and returns the title it posted, or null. */
	private String push(String mensaje) {
		// Without this, an alert from an earlier push would still be avisos[0], and a check that
		// expects null would read that old title instead.
		notificaciones.cancelAll();
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(
				new Intent(GCMBaseIntentService.RECEIVE).putExtra("message", mensaje));
		Notification[] avisos = shadowOf(notificaciones).getAllNotifications().toArray(new Notification[0]);
		// Only the first alert's title is checked, for example "Carro:Alarma encendida"; no alert
		// gives null.
		return avisos.length == 0 ? null : shadowOf(avisos[0]).getContentTitle().toString();
	}

	/**
	 * valores needs at least eight entries, in the order of claves, or the loop throws
	 * ArrayIndexOutOfBoundsException; commit() writes them before the next push reads them.
	 */
	private static void interruptores(boolean... valores) {
		// In order: the GPS VALKA switch, three sensor switches, the relay switch, then three
		// relay switches.
		String[] claves = { "key_gps_valka", "key_valka_sensor1", "key_valka_sensor2", "key_valka_sensor3",
				"key_gps_valka_rele", "key_valka_rele1", "key_valka_rele2", "key_valka_rele3" };
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(Pruebas.contexto()).edit();
		for (int i = 0; i < claves.length; i++) {
			editor.putBoolean(claves[i], valores[i]);
		}
		editor.commit();
	}

	@Test
	public void registroAlIniciar() {
		ActividadRegistro registro = Robolectric.setupActivity(ActividadRegistro.class);
		String id = GCMRegistrar.getRegistrationId(registro);
		assertFalse(id.isEmpty());
		// Robolectric only records startService, so the registration intent is taken from the
		// queue and run by hand two lines down.
		Intent entrega = shadowOf(registro.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), entrega.getComponent().getClassName());
		assertEquals(GCMBaseIntentService.REGISTRATION, entrega.getAction());
		assertEquals(id, entrega.getStringExtra("registration_id"));
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(entrega);

		Robolectric.setupActivity(ActividadRegistro.class);
		assertEquals(id, GCMRegistrar.getRegistrationId(registro));
	}

	@Test
	public void alertaSegunLosInterruptoresDeConfiguracion() {
		ConfigurarDispositivo ajustes = Robolectric.setupActivity(ConfigurarDispositivo.class);
		// With no switch set yet, a door alert is expected to post nothing.
		assertEquals(null, push("Puerta abierta"));
		((SwitchPreference) ajustes.findPreference("key_gps_valka")).setChecked(true);
		((SwitchPreference) ajustes.findPreference("key_valka_sensor2")).setChecked(true);
		assertEquals("Carro:Alarma encendida", push("Alarma encendida"));
	}

	@Test
	public void reglasDeSensoresYRelevadores() {
		// With only the GPS switch on, sensor messages stay silent; with sensors 2 and 3 also on,
		// "Auto encendido" alerts, while "Puerta abierta" and unknown text do not.
		interruptores(true, false, false, false, false, false, false, false);
		assertEquals(null, push("Puerta abierta"));
		interruptores(true, false, true, true, false, false, false, false);
		assertEquals("Carro:Auto encendido", push("Auto encendido"));
		assertEquals(null, push("Puerta abierta"));
		assertEquals(null, push("Cualquier texto"));
		// The relay switch with relay 2 lets "Sirena" through but not "Inhibidor"; relays 1 and 3
		// then let "Inhibidor" and "Opcionales" through.
		interruptores(false, true, true, true, true, false, true, false);
		assertEquals("Carro:Sirena", push("Sirena"));
		assertEquals(null, push("Inhibidor"));
		assertEquals(null, push("Puerta abierta"));
		interruptores(false, false, false, false, true, true, false, true);
		assertEquals("Carro:Inhibidor", push("Inhibidor"));
		assertEquals("Carro:Opcionales", push("Opcionales"));
	}
}

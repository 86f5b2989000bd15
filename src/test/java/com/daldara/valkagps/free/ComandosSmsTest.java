/*
 * Drives the command rows on the first and fourth tabs of the three main screens and checks the
 * SMS each sends to the saved phone: a text command is the command word followed by the saved
 * password, and sub-screens add their values after a space. Wrong passwords, cancels and mode rows
 * send nothing. Before each test the phone and password are saved and the last sent SMS is
 * cleared, so sms returns null when a test sends nothing.
 */
package com.daldara.valkagps.free;

import static com.daldara.valkagps.free.Pruebas.aceptar;
import static com.daldara.valkagps.free.Pruebas.confirmar;
import static com.daldara.valkagps.free.Pruebas.fila;
import static com.daldara.valkagps.free.Pruebas.pestana;
import static com.daldara.valkagps.free.Pruebas.responder;
import static com.daldara.valkagps.free.Pruebas.sms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The SMS command rows of MONITORING, CONTROL and the fourth tabs. */
@RunWith(RobolectricTestRunner.class)
public class ComandosSmsTest {
	/**
	 * Saved as the tracker's phone before every test; sms checks that each SMS went here.
	 */
	private static final String TELEFONO = "5512345678";

	@Before
	public void guardar() {
		Pruebas.guardar(TELEFONO, "123456");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/**
	 * Builds a fresh row through the adapter with no view to recycle and reads its title, so the
	 * row need not be on screen.
	 */
	private static String titulo(View pestana, int posicion) {
		ListView lista = pestana.findViewById(R.id.list);
		View fila = lista.getAdapter().getView(posicion, null, lista);
		return ((TextView) fila.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Opens the speed-limit screen from a row, moves its bar and accepts; the tests expect a bar
	 * of 40 to send 100 and a bar of 0 to send 60.
	 */
	private static void velocidad(FragmentActivity pantalla, View pestana, int fila, int barra) {
		fila(pestana, fila);
		responder(pantalla, ActividadLimiteVelocidad.class, limite -> {
			((SeekBar) limite.findViewById(R.id.seek_limite_velocidad)).setProgress(barra);
			limite.findViewById(R.id.bt_velocidad_aceptar).performClick();
		});
	}

	/**
	 * The command keeps the old password in its prefix and puts the new one after the space, e.g.
	 * "password123456 654321".
	 */
	private static void cambiarPassword(FragmentActivity pantalla, View pestana, int fila, String viejo, String nuevo) {
		fila(pestana, fila);
		responder(pantalla, CambiarPassword.class, cambiar -> {
			((EditText) cambiar.findViewById(R.id.edit_password_viejo)).setText(viejo);
			((EditText) cambiar.findViewById(R.id.edit_password_nuevo)).setText(nuevo);
			cambiar.findViewById(R.id.bt_password_aceptar).performClick();
		});
	}

	private static void autorizar(FragmentActivity pantalla, View pestana, int fila) {
		fila(pestana, fila);
		responder(pantalla, ActividadNumeroAutorizado.class, numero -> {
			((EditText) numero.findViewById(R.id.edit_autorizar_numero)).setText("5550100");
			numero.findViewById(R.id.bt_autorizar_aceptar).performClick();
		});
	}

	@Test
	public void comandosDeMonitoring() {
		MainActivity pantalla = Robolectric.buildActivity(MainActivity.class).setup().get();
		View comandos = pestana(pantalla, 0);
		assertEquals(pantalla.getString(R.string.fragmentcontrol_activar_monitor), titulo(comandos, 0));

		// Rows 1 to 6 of the MONITORING list are speed, BEGIN, password, ADDRESS, CHECK and
		// authorized number.
		velocidad(pantalla, comandos, 1, 40);
		assertEquals("speed123456 100", sms(TELEFONO));
		fila(comandos, 2);
		aceptar();
		assertEquals("BEGIN123456", sms(TELEFONO));
		cambiarPassword(pantalla, comandos, 3, "123456", "654321");
		assertEquals("password123456 654321", sms(TELEFONO));
		// A four-digit new password is refused with a toast, so the last SMS is still the one
		// above.
		cambiarPassword(pantalla, comandos, 3, "654321", "1357");
		assertEquals("password123456 654321", sms(TELEFONO));
		assertEquals("El password debe contener 6 digitos", ShadowToast.getTextOfLatestToast());
		fila(comandos, 4);
		aceptar();
		// ADDRESS now carries 654321, so the accepted password change was also saved for later
		// commands.
		assertEquals("ADDRESS654321", sms(TELEFONO));
		assertEquals(pantalla.getString(R.string.fragmentcontrol_ubicacion), ShadowToast.getTextOfLatestToast());
		fila(comandos, 5);
		aceptar();
		assertEquals("CHECK654321", sms(TELEFONO));
		autorizar(pantalla, comandos, 6);
		assertEquals("admin654321 5550100", sms(TELEFONO));
	}

	/**
	 * Row 0 of MONITORING and row 7 of CONTROL only switch the flag in the TipoMonitorTrack
	 * preferences; each getBoolean default is the opposite of the expected value, so a missing key
	 * fails the check.
	 */
	@Test
	public void modoCambiaLoGuardadoYLaEtiquetaSinSms() {
		MainActivity pantalla = Robolectric.buildActivity(MainActivity.class).setup().get();
		fila(pestana(pantalla, 0), 0);
		aceptar();
		assertTrue(pantalla.getSharedPreferences("TipoMonitorTrack", Context.MODE_PRIVATE)
				.getBoolean("TipoMonitorTrack", false));
		assertNull(sms(TELEFONO));

		MainActivityControl control = Robolectric.buildActivity(MainActivityControl.class).setup().get();
		View comandos = pestana(control, 0);
		assertEquals(control.getString(R.string.fragmentcontrol_activar_track), titulo(comandos, 7));
		fila(comandos, 7);
		aceptar();
		assertFalse(control.getSharedPreferences("TipoMonitorTrack", Context.MODE_PRIVATE)
				.getBoolean("TipoMonitorTrack", true));
		assertNull(sms(TELEFONO));
	}

	@Test
	public void comandosDeControl() {
		MainActivityControl pantalla = Robolectric.buildActivity(MainActivityControl.class).setup().get();
		View comandos = pestana(pantalla, 0);
		fila(comandos, 0);
		confirmar(pantalla, "", "123456");
		assertEquals("STOP123456", sms(TELEFONO));
		fila(comandos, 1);
		confirmar(pantalla, "", "123456");
		assertEquals("RESUME123456", sms(TELEFONO));
		// Expected SMS for rows 2 to 11 at index row minus 2; null marks rows 3, 6, 7 and 8, which
		// open a screen or change the mode and are covered separately.
		String[] confirmados = { "BEGIN123456", null, "ADDRESS123456", "CHECK123456", null, null, null,
				"GPRS123456", "APN123456 internet.itelcel.com", "up123456 webgprs webgprs2002" };
		for (int posicion = 2; posicion < 12; posicion++) {
			if (confirmados[posicion - 2] != null) {
				fila(comandos, posicion);
				aceptar();
				assertEquals(confirmados[posicion - 2], sms(TELEFONO));
			}
		}
		cambiarPassword(pantalla, comandos, 3, "123456", "654321");
		assertEquals("password123456 654321", sms(TELEFONO));
		autorizar(pantalla, comandos, 6);
		assertEquals("admin654321 5550100", sms(TELEFONO));
		// Row 8 of CONTROL is the speed limit; a bar at 0 still sends 60.
		velocidad(pantalla, comandos, 8, 0);
		assertEquals("speed654321 60", sms(TELEFONO));
	}

	@Test
	public void passwordEquivocadoOCanceladoNoEnviaNada() {
		MainActivityControl pantalla = Robolectric.buildActivity(MainActivityControl.class).setup().get();
		View comandos = pestana(pantalla, 0);
		fila(comandos, 0);
		confirmar(pantalla, "", "000000");
		assertEquals("Password incorrecto. No se ha enviado el mensaje.", ShadowToast.getTextOfLatestToast());
		fila(comandos, 1);
		confirmar(pantalla, "", null);
		cambiarPassword(pantalla, comandos, 3, "000000", "654321");
		assertEquals("Password incorrecto.", ShadowToast.getTextOfLatestToast());
		fila(comandos, 6);
		responder(pantalla, ActividadNumeroAutorizado.class,
				numero -> numero.findViewById(R.id.bt_autorizar_cancelar).performClick());
		// One check covers all four cases because the last sent SMS was cleared before the test
		// and none of them sent one.
		assertNull(sms(TELEFONO));
	}

	@Test
	public void cuartaPestana() {
		MainActivity monitoreo = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Pruebas.textos(pestana(monitoreo, 3)).startsWith("GPS MONITORING:"));

		MainActivityControl control = Robolectric.buildActivity(MainActivityControl.class).setup().get();
		fila(pestana(control, 3), 0);
		confirmar(control, "", "123456");
		assertEquals("STOP123456", sms(TELEFONO));

		Intent vehiculo = new Intent().putExtra("IMEI", "000").putExtra("Nombre", "Carro");
		// Runs AsyncTasks inline so that any background work the VALKA screen starts finishes
		// before setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivityValka valka = Robolectric.buildActivity(MainActivityValka.class, vehiculo).setup().get();
		// Saved after the screen is built, yet the STOP below goes to this phone with this
		// password, so the fourth tab reads them when the row is used.
		Pruebas.guardar("5587654321", "222222");
		fila(pestana(valka, 3), 0);
		confirmar(valka, "", "222222");
		assertEquals("STOP222222", sms("5587654321"));
	}
}

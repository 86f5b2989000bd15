/*
 * Feeds location SMS in as broadcasts and checks what the map and history tabs of MONITORING and
 * CONTROL store and show. Geocoder lookups are answered by GeocoderFijo, so a stored row carries a
 * known address, or an empty one for a point far west. Rows are read back through GPSSQlite, with
 * CONTROL in table 1 and MONITORING in table 2, each in its own database.
 */
package com.daldara.valkagps.free;

import static com.daldara.valkagps.free.Pruebas.pestana;
import static com.daldara.valkagps.free.Pruebas.recibirSms;
import static com.daldara.valkagps.free.Pruebas.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

/** The map tab with its location SMS and call button, and the history tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pruebas.GeocoderFijo.class)
public class MapaTest {
	private static final String TELEFONO = "5512345678";
	/**
	 * Sent from the saved phone it is stored, and its longitude lies where GeocoderFijo returns
	 * the address.
	 */
	private static final String UBICACION = "lat:19.432608 long:-99.133209 speed:045.0 T:26/12/16 10:15";
	/**
	 * Longitude -140 is west of 120° W, so GeocoderFijo finds no address and the row keeps
	 * "Dirección:,,".
	 */
	private static final String EN_EL_MAR = "lat:10.000000 long:-140.000000 speed:010.0 T:26/12/16 10:20";
	/**
	 * A text with no location fields, which neither table stores.
	 */
	private static final String SIN_UBICACION = "Recuerda revisar el aceite del carro esta semana.";

	@Before
	public void preparar() {
		Pruebas.guardar(TELEFONO, "123456");
	}

	/** The newest row of table 1 (CONTROL) or 2 (MONITORING), in the database that its tabs use. */
	static Vector<String> ultima(FragmentActivity pantalla, int tabla) {
		String base = tabla == 1 ? "TablaUbicacionesControl" : "TablaUbicacionesMonitoreo";
		// Opened at version 2, the same as the tabs; the last test expects version 3 to show no
		// history.
		return new GPSSQlite(pantalla, base, null, 2).UltimaUbicacion(tabla);
	}

	private static int fondo(View boton) {
		// The drawable resource the button's background came from, which tells the GPS on and off
		// icons apart.
		return shadowOf(boton.getBackground()).getCreatedFromResId();
	}

	@Test
	public void smsDeUbicacionGuardaYSeVeEnElMapa() {
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity pantalla = controlador.get();
		View mapa = pestana(pantalla, 1);
		// Showing the map tab holds a wake lock, which pausing the screen releases at the end.
		PowerManager.WakeLock pantallaEncendida = ShadowPowerManager.getLatestWakeLock();
		assertTrue(pantallaEncendida.isHeld());
		recibirSms("5599999999", UBICACION);
		recibirSms(TELEFONO, SIN_UBICACION);
		// Neither an SMS from another phone nor a text without a location is stored.
		assertTrue(ultima(pantalla, 2).isEmpty());
		recibirSms(TELEFONO, UBICACION);
		// Fields split on ";": index 1 is the latitude with a trailing space, 3 the date and 5 the
		// address lines joined by commas.
		String[] fila = ultima(pantalla, 2).firstElement().split(";");
		assertEquals("19.432608 ", fila[1]);
		assertEquals("Dirección:Av. Juárez 1,Centro,México", fila[5]);
		assertEquals(R.drawable.button_gps_on_32, fondo(mapa.findViewById(R.id.bt_loc_monitoreo)));

		mapa.findViewById(R.id.bt_loc_monitoreo).performClick();
		// Pressing the button centres the camera on the stored point at zoom 15 and adds a marker
		// with Carro, the date and the speed.
		String marcador = "Carro\nFecha:" + fila[3] + "\nVelocidad:045\n";
		assertEquals("Cámara: 19.432608,-99.133209 zoom 15.0\n" + marcador + "19.432608,-99.133209\n" + marcador,
				textos(mapa.findViewById(R.id.map)));

		// A second screen shows the row saved by the first, with the address and the speed in
		// Km/h.
		MainActivity otra = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mapaGuardado = pestana(otra, 1);
		mapaGuardado.findViewById(R.id.bt_loc_monitoreo).performClick();
		assertTrue(textos(mapaGuardado.findViewById(R.id.map))
				.contains("Dirección:Av. Juárez 1,Centro,México\nFecha:" + fila[3] + "\nVelocidad:045Km/h\n"));
		controlador.pause();
		assertFalse(pantallaEncendida.isHeld());
	}

	@Test
	public void llamarAlTelefonoGuardado() {
		MainActivityControl pantalla = Robolectric.buildActivity(MainActivityControl.class).setup().get();
		pestana(pantalla, 1).findViewById(R.id.bt_gps_control).performClick();
		Intent llamada = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:" + TELEFONO, llamada.getDataString());

		// A five-digit phone is refused: no call starts and a toast tells why.
		Pruebas.guardar("55123", "123456");
		MainActivity monitoreo = Robolectric.buildActivity(MainActivity.class).setup().get();
		pestana(monitoreo, 1).findViewById(R.id.bt_gps_monitoreo).performClick();
		assertNull(shadowOf(monitoreo).getNextStartedActivity());
		assertEquals("Error al escribir el teléfono", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controlSoloAceptaElTelefonoGuardadoYSmsLargos() {
		ActivityController<MainActivityControl> controlador = Robolectric.buildActivity(MainActivityControl.class).setup();
		MainActivityControl pantalla = controlador.get();
		View mapa = pestana(pantalla, 1);
		recibirSms("5599999999", UBICACION);
		// From the saved phone, but CONTROL does not store a short location like this one.
		recibirSms(TELEFONO, "lat:19.4 long:-99.1 speed:0");
		recibirSms(TELEFONO, SIN_UBICACION);
		assertTrue(ultima(pantalla, 1).isEmpty());
		// With no row the button shows the off icon, and a press toasts that there are no records.
		assertEquals(R.drawable.button_gps_off_32, fondo(mapa.findViewById(R.id.bt_loc_control)));
		mapa.findViewById(R.id.bt_loc_control).performClick();
		assertEquals("No se encontrarón registros.", ShadowToast.getTextOfLatestToast());

		recibirSms(TELEFONO, UBICACION);
		assertEquals("Dirección:Av. Juárez 1,Centro,México", ultima(pantalla, 1).firstElement().split(";")[5]);
		assertEquals(R.drawable.button_gps_on_32, fondo(mapa.findViewById(R.id.bt_loc_control)));
		recibirSms(TELEFONO, EN_EL_MAR);
		assertEquals("Dirección:,,", ultima(pantalla, 1).firstElement().split(";")[5]);
		PowerManager.WakeLock pantallaEncendida = ShadowPowerManager.getLatestWakeLock();
		controlador.pause();
		assertFalse(pantallaEncendida.isHeld());
	}

	@Test
	public void historialDeMonitoringYControl() {
		MainActivity monitoreo = Robolectric.buildActivity(MainActivity.class).setup().get();
		pestana(monitoreo, 1);
		recibirSms(TELEFONO, UBICACION);
		String fecha = ultima(monitoreo, 2).firstElement().split(";")[3];
		recibirSms(TELEFONO, EN_EL_MAR);
		assertEquals("Dirección:,,", ultima(monitoreo, 2).firstElement().split(";")[5]);
		// Both SMS from the saved phone are stored, including the one with no address.
		assertEquals(2, new GPSSQlite(monitoreo, "TablaUbicacionesMonitoreo", null, 2).HistorialUbicaciones(2, 1000).size());
		// The history tab of a fresh screen starts with the first row received, with the speed
		// written as "045.Km/h".
		assertTrue(textos(pestana(Robolectric.buildActivity(MainActivity.class).setup().get(), 2))
				.startsWith("Dirección:Av. Juárez 1,Centro,México\nFecha:" + fecha + "\nVelocidad:045.Km/h\n"));

		MainActivityControl control = Robolectric.buildActivity(MainActivityControl.class).setup().get();
		// CONTROL's history is empty although MONITORING has rows, since each uses its own
		// database.
		assertEquals("", textos(pestana(control, 2)));
		pestana(control, 1);
		recibirSms(TELEFONO, UBICACION);
		// The same SMS twice gives two rows.
		recibirSms(TELEFONO, UBICACION);
		assertEquals(2, new GPSSQlite(control, "TablaUbicacionesControl", null, 2).HistorialUbicaciones(1, 1000).size());
		assertTrue(textos(pestana(Robolectric.buildActivity(MainActivityControl.class).setup().get(), 2))
				.startsWith("Dirección:Av. Juárez 1,Centro,México\nFecha:"));

		// Opening at version 3 leaves no history, and BorrarTabla on table 4 returns true both
		// times it is called.
		GPSSQlite nueva = new GPSSQlite(control, "TablaUbicacionesControl", null, 3);
		assertTrue(nueva.HistorialUbicaciones(1, 1000).isEmpty());
		SQLiteDatabase base = nueva.getWritableDatabase();
		assertTrue(nueva.BorrarTabla(base, 4) && nueva.BorrarTabla(base, 4));
		base.close();
	}
}

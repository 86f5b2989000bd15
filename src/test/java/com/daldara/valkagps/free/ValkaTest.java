package com.daldara.valkagps.free;

import static com.daldara.valkagps.free.Pruebas.aceptar;
import static com.daldara.valkagps.free.Pruebas.fila;
import static com.daldara.valkagps.free.Pruebas.pestana;
import static com.daldara.valkagps.free.Pruebas.recibirSms;
import static com.daldara.valkagps.free.Pruebas.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;

import servidor.ServidorRastreo;

/** VALKA login, relays, search and history, against the tracking server from stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pruebas.GeocoderFijo.class)
public class ValkaTest {
	/**
	 * The login test expects the server's L reply to list IMEI, named "Carro rojo", under this
	 * account.
	 */
	static final String USUARIO = "demo@correo.example";
	static final String IMEI = "356938035643809";
	private ServidorRastreo servidor;

	@Before
	public void preparar() throws IOException {
		Pruebas.guardar("5512345678", "123456");
		// doInBackground now runs on the calling thread, so a request is answered during
		// performClick; its result is still posted to the paused main looper, which is why the
		// tests call idleMainLooper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new server for each test means registrations and relay changes from an earlier test
		// never carry over; the relative path needs the project root as the working directory.
		servidor = new ServidorRastreo(Paths.get("stubs/servidor/cuentas.txt"), ServidorRastreo.PUERTO);
	}

	@After
	public void cerrar() throws IOException {
		servidor.close();
	}

	/**
	 * The tests expect the Intent of the next screen, or null when none starts.
	 */
	static Intent ingresar(ActividadRegistro registro, String password) {
		return Pruebas.ingresar(registro, ActividadRegistro.GPS_VALKA, USUARIO, password);
	}

	/** Stops the stand-in and answers the next request on its port with `linea`, as another server would. */
	private void responderUnaVez(String linea) throws IOException {
		servidor.close();
		// Backlog 1 is enough for the single request; the 10 s accept timeout ends the thread
		// through the IOException catch if no request comes.
		ServerSocket otro = new ServerSocket(ServidorRastreo.PUERTO, 1, InetAddress.getLoopbackAddress());
		otro.setSoTimeout(10000);
		new Thread(() -> {
			try (ServerSocket unaVez = otro; Socket cliente = unaVez.accept()) {
				unaVez.close(); // the port is free again before the answer goes out
				new BufferedReader(new InputStreamReader(cliente.getInputStream())).readLine();
				new PrintWriter(cliente.getOutputStream(), true).println(linea);
			} catch (IOException e) {
				// nobody asked
			}
		}).start();
	}

	/**
	 * setup() runs the activity through create, start and resume with the extras that the login
	 * reply would supply.
	 */
	static MainActivityValka vehiculo(String imei, String nombre) {
		return Robolectric.buildActivity(MainActivityValka.class,
				new Intent().putExtra("IMEI", imei).putExtra("Nombre", nombre)).setup().get();
	}

	@Test
	public void registroYLuegoIngreso() {
		ActividadRegistro registro = Robolectric.setupActivity(ActividadRegistro.class);
		// The first sign-in registers: it returns no screen and sends the new GCM id with R, which
		// the server keeps.
		assertNull(ingresar(registro, "123456"));
		assertFalse(GCMRegistrar.getRegistrationId(registro).isEmpty());
		assertEquals(GCMRegistrar.getRegistrationId(registro), servidor.registro(USUARIO));

		Intent principal = ingresar(registro, "123456");
		assertEquals(MainActivityValka.class.getName(), principal.getComponent().getClassName());
		assertEquals(IMEI, principal.getStringExtra("IMEI"));
		assertEquals("Carro rojo", principal.getStringExtra("Nombre"));
	}

	@Test
	public void ingresoSinServidorOConPasswordEquivocado() throws IOException {
		ActividadRegistro registro = Robolectric.setupActivity(ActividadRegistro.class);
		// A wrong password makes R fail, so the server keeps no id; setting ConfirmaRegistro then
		// sends the next calls down the login path.
		ingresar(registro, "000000");
		assertNull(servidor.registro(USUARIO));
		registro.getSharedPreferences("registro", 0).edit().putBoolean("ConfirmaRegistro", true).commit();

		assertNull(ingresar(registro, "000000"));
		assertEquals("Error. Verifica usuario y contraseña.", ShadowToast.getTextOfLatestToast());
		int avisos = ShadowToast.shownToastCount();
		assertEquals(MainActivityValka.class.getName(), ingresar(registro, "123456").getComponent().getClassName());
		// An unchanged toast count shows that a successful login shows no toast.
		assertEquals(avisos, ShadowToast.shownToastCount());
		servidor.close();
		assertNull(ingresar(registro, "123456"));
		assertEquals("No se ha podido establecer la conexión", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void relevadoresSeCambianYSeLeenDelServidor() throws IOException {
		// key_canal1 gives the third relay row its label, so the row reads "Encender Luces".
		PreferenceManager.getDefaultSharedPreferences(Pruebas.contexto()).edit().putString("key_canal1", "Luces")
				.commit();
		MainActivityValka pantalla = vehiculo(IMEI, "Carro rojo");
		View relevadores = pestana(pantalla, 0);
		assertTrue(textos(relevadores).startsWith("Apagar carro\n0\n\nEncender sirena\n0\n\nEncender Luces\n"));

		fila(relevadores, 0);
		// Row 0 asks for the password; after it is confirmed, the rows show 1 and the opposite
		// action.
		Pruebas.confirmar(pantalla, "", "123456");
		assertTrue(textos(relevadores).startsWith("Encender carro\n1\n\nApagar sirena\n1\n\nEncender Luces\n"));
		fila(relevadores, 2);
		aceptar();
		assertTrue(textos(relevadores).contains("Apagar Luces\n1\n"));
		// A new screen for the same IMEI reads the relays from the server, proving that U stored
		// the change.
		assertTrue(textos(pestana(vehiculo(IMEI, "Carro rojo"), 0)).contains("Encender carro\n1\n"));

		fila(relevadores, 0);
		Pruebas.confirmar(pantalla, "", "000000");
		assertEquals("Password incorrecto.", ShadowToast.getTextOfLatestToast());
		assertTrue(textos(relevadores).startsWith("Encender carro"));

		servidor.close();
		fila(relevadores, 3);
		aceptar();
		assertEquals("Error al enviar, intenta más tarde", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buscarMuestraElVehiculoYLoGuarda() {
		MainActivityValka pantalla = vehiculo(IMEI, "Carro rojo");
		View buscar = pestana(pantalla, 1);
		buscar.findViewById(R.id.bt_gps_control).performClick();
		ShadowLooper.idleMainLooper();
		String marcador = "Carro rojo\nFecha:2026-12-16,10:15:00\nVelocidad:45.5Km/h\n";
		assertEquals("Cámara: 19.432608,-99.133209 zoom 15.0\n" + marcador + "19.432608,-99.133209\n" + marcador,
				textos(buscar.findViewById(R.id.map)));
		// In a saved row, split on ";", field 4 is the speed and field 5 the geocoded address.
		String[] fila = new GPSSQlite(pantalla, "TablaUbicacionesValka", null, 2).UltimaUbicacion(3).firstElement()
				.split(";");
		assertEquals("45.5", fila[4]);
		assertEquals("Dirección:Av. Juárez 1,Centro,México", fila[5]);
	}

	@Test
	public void buscarSinRespuestaOVelocidadBaja() throws IOException {
		View buscar = pestana(vehiculo("356938035643810", "Camioneta"), 1);
		buscar.findViewById(R.id.bt_gps_control).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(textos(buscar.findViewById(R.id.map)).contains("Camioneta\nFecha:2026-12-16,09:40:00\nVelocidad:0.0Km/h\n"));

		// IMEI "000" is unknown to the server, which closes the connection without an answer,
		// giving the receive error.
		View desconocido = pestana(vehiculo("000", "Nadie"), 1);
		desconocido.findViewById(R.id.bt_gps_control).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Error al recibir los datos", ShadowToast.getTextOfLatestToast());

		// Replies with four or five fields, short of the eight that K returns, must also give the
		// receive error.
		for (String corta : new String[] { "000,19.432608,-99.133209,Nadie", "000,19.432608,-99.133209,Nadie,00000" }) {
			// Reset so that the toast from the previous case cannot satisfy this assertion.
			ShadowToast.reset();
			responderUnaVez(corta);
			desconocido.findViewById(R.id.bt_gps_control).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("Error al recibir los datos", ShadowToast.getTextOfLatestToast());
		}
		responderUnaVez("000,10.000000,-140.000000,Nadie,00000,2026-12-16,08:00:00,10.0");
		desconocido.findViewById(R.id.bt_gps_control).performClick();
		ShadowLooper.idleMainLooper();
		// This full reply is stored even though the geocoder gives it no address, leaving three
		// empty parts.
		assertEquals("Dirección:,,", new GPSSQlite(Pruebas.contexto(), "TablaUbicacionesValka", null, 2).UltimaUbicacion(3)
				.firstElement().split(";")[5]);
	}

	@Test
	public void historialValkaYBorrado() {
		MainActivityValka pantalla = vehiculo(IMEI, "Carro rojo");
		pestana(pantalla, 1);
		// Only position texts from the saved number 5512345678 are stored, so the other number and
		// the plain text add nothing: 2 rows.
		recibirSms("5512345678", "lat:20.674910 long:-103.387061 speed:012.5 T:26/12/17 08:30");
		recibirSms("5512345678", "lat:10.000000 long:-140.000000 speed:010.0 T:26/12/17 08:31");
		recibirSms("5599999999", "lat:20.674912 long:-103.387061 speed:012.5 T:26/12/17 08:32");
		recibirSms("5512345678", "Recuerda revisar el aceite del carro esta semana.");
		GPSSQlite valka = new GPSSQlite(pantalla, "TablaUbicacionesValka", null, 2);
		assertEquals(2, valka.HistorialUbicaciones(3, 1000).size());
		assertEquals("Dirección:,,", valka.UltimaUbicacion(3).firstElement().split(";")[5]);
		pestana(pantalla, 1).findViewById(R.id.bt_gps_control).performClick();
		ShadowLooper.idleMainLooper();
		// A new screen's history tab shows the position that search just fetched, with its address
		// and speed.
		View historial = pestana(vehiculo(IMEI, "Carro rojo"), 2);
		assertTrue(textos(historial).contains("Dirección:Av. Juárez 1,Centro,México, Velocidad:45.5 Km/h\nFecha:"));

		historial.findViewById(R.id.bt_valka_borrar_historial).performClick();
		assertTrue(valka.HistorialUbicaciones(3, 1000).isEmpty());
	}
}

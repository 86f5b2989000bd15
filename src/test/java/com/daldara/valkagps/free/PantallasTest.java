/*
 * Checks the login screen, the settings screen, the shop button, the tab screens and the about and
 * privacy screens by building each in Robolectric and pressing its buttons. A click does not run
 * the screen it starts, so each test reads the intent that was asked for and, where it matters,
 * builds that screen from it. Login goes through Pruebas.ingresar, which answers ConfirmarPassword
 * and returns the intent of the next screen, or null.
 */
package com.daldara.valkagps.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The login screen, settings, shop, MONITORING/CONTROL login and the menus. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

	@Test
	public void loginSinDatosMuestraAviso() {
		ActividadRegistro registro = Robolectric.setupActivity(ActividadRegistro.class);
		Spinner spinner = registro.findViewById(R.id.spin_01);
		// Three systems; position 2 is VALKA, the only one whose confirm screen shows a user
		// field.
		assertEquals(3, spinner.getCount());
		assertEquals("GPS VALKA", spinner.getItemAtPosition(2));
		registro.findViewById(R.id.bt_registro_ingresar).performClick();
		assertEquals("NO has ingresado el telefóno y/o contraseña.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With empty fields the alert is the only result, and no screen is started.
		assertNull(shadowOf(registro).getNextStartedActivity());
	}

	@Test
	public void loQueGuardaConfiguracionLoLeeElRegistro() {
		ActividadRegistro registro = Robolectric.setupActivity(ActividadRegistro.class);
		registro.findViewById(R.id.bt_settings).performClick();
		Intent intento = shadowOf(registro).getNextStartedActivity();
		// The settings screen is built from the intent the login screen's button started.
		ConfigurarDispositivo ajustes = Robolectric.buildActivity(ConfigurarDispositivo.class, intento).setup().get();
		((EditTextPreference) ajustes.findPreference("key_telefono")).setText("5512345678");
		((EditTextPreference) ajustes.findPreference("key_password")).setText("123456");
		((EditTextPreference) ajustes.findPreference("key_canal1")).setText("Luces");
		((SwitchPreference) ajustes.findPreference("key_valka_rele2")).setChecked(true);
		// These keys only need to exist: findPreference would return null and getKey would fail if
		// a key were missing from the preference XML.
		for (String clave : new String[] { "key_canal2", "key_canal3", "key_gps_valka", "key_valka_sensor1",
				"key_valka_sensor2", "key_valka_sensor3", "key_gps_valka_rele", "key_valka_rele1", "key_valka_rele3" }) {
			assertEquals(clave, ajustes.findPreference(clave).getKey());
		}
		assertEquals(ActividadAvisoPrivacidad.class.getName(),
				ajustes.getPreferenceScreen().getPreference(3).getIntent().getComponent().getClassName());
		// Written by the settings screen and read through the login screen's default preferences,
		// so both use one store.
		assertEquals(true, PreferenceManager.getDefaultSharedPreferences(registro).getBoolean("key_valka_rele2", false));

		// The password typed on the settings screen is enough to log into MONITORING.
		assertEquals(MainActivity.class.getName(),
				Pruebas.ingresar(registro, ActividadRegistro.GPS_MONITORING, "", "123456").getComponent().getClassName());
	}

	@Test
	public void tiendaAbreElNavegador() {
		ActividadRegistro registro = Robolectric.setupActivity(ActividadRegistro.class);
		registro.findViewById(R.id.bt_registro_adquirir).performClick();
		Intent intento = shadowOf(registro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intento.getAction());
		// The shop button opens its page in a browser through ACTION_VIEW.
		assertEquals("http://www.shop.example/Pages/Tienda.php", intento.getDataString());
	}

	@Test
	public void loginMonitoringYControlConPassword() {
		Pruebas.guardar("5512345678", "123456");
		ActividadRegistro registro = Robolectric.setupActivity(ActividadRegistro.class);
		assertEquals(MainActivity.class.getName(),
				Pruebas.ingresar(registro, ActividadRegistro.GPS_MONITORING, "", "123456").getComponent().getClassName());
		assertEquals(registro.getString(R.string.registro_password_correcto), ShadowToast.getTextOfLatestToast());

		assertEquals(MainActivityControl.class.getName(),
				Pruebas.ingresar(registro, ActividadRegistro.GPS_CONTROL, "", "123456").getComponent().getClassName());

		// A wrong password opens nothing and shows the incorrect-password toast.
		assertNull(Pruebas.ingresar(registro, ActividadRegistro.GPS_CONTROL, "", "654321"));
		assertEquals(registro.getString(R.string.registro_password_incorrecto), ShadowToast.getTextOfLatestToast());

		// Cleared first so that the null below proves Cancel shows no toast, rather than finding
		// the one above.
		ShadowToast.reset();
		assertNull(Pruebas.ingresar(registro, ActividadRegistro.GPS_MONITORING, "", null));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pestanasYMenuDeLasTresPantallas() {
		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity principal = controlador.get();
		ActionBar barra = principal.getActionBar();
		assertEquals(4, barra.getTabCount());
		assertEquals(principal.getString(R.string.title_section4), barra.getTabAt(3).getText());
		// Selecting a tab reaches the pager through onTabSelected.
		barra.selectTab(barra.getTabAt(2));
		assertEquals(2, ((ViewPager) principal.findViewById(R.id.pager)).getCurrentItem());

		// Each menu item starts the screen it names.
		shadowOf(principal).clickMenuItem(R.id.action_settings);
		assertEquals(ConfigurarDispositivo.class.getName(),
				shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
		shadowOf(principal).clickMenuItem(R.id.action_acercade);
		assertEquals(InformacionSistema.class.getName(),
				shadowOf(principal).getNextStartedActivity().getComponent().getClassName());

		Activity control = Robolectric.buildActivity(MainActivityControl.class).setup().get();
		assertEquals(control.getString(R.string.title_section1_control), control.getActionBar().getTabAt(0).getText());
		Intent vehiculo = new Intent().putExtra("IMEI", "000").putExtra("Nombre", "Carro");
		// Built as in ComandosSmsTest, with the vehicle extras and AsyncTasks run inline during
		// setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity valka = Robolectric.buildActivity(MainActivityValka.class, vehiculo).setup().get();
		assertEquals(valka.getString(R.string.title_section2_valka), valka.getActionBar().getTabAt(1).getText());
	}

	@Test
	public void acercaDeYAvisoDePrivacidad() {
		Activity acerca = Robolectric.setupActivity(InformacionSistema.class);
		// The about screen shows the app name and a version line, in that order, and no other
		// text.
		assertEquals(acerca.getString(R.string.app_name) + "\nVersión 1.0\n",
				Pruebas.textos(acerca.findViewById(android.R.id.content)));
		Activity aviso = Robolectric.setupActivity(ActividadAvisoPrivacidad.class);
		// The privacy screen starts with the notice text, and more may follow.
		assertTrue(Pruebas.textos(aviso.findViewById(android.R.id.content))
				.startsWith(aviso.getString(R.string.string_aviso_privacidad) + "\n"));
	}
}

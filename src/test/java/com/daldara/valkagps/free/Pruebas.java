package com.daldara.valkagps.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/** What a user does on the screens, shared by the tests. */
final class Pruebas {

	private Pruebas() {
	}

	/** The host's Geocoder answering every lookup with the one address in `direccion`; at sea (west of 120° W), none. */
	@Implements(Geocoder.class)
	public static class GeocoderFijo {
		static final Address direccion = new Address(Locale.getDefault());

		static {
			direccion.setAddressLine(0, "Av. Juárez 1");
			direccion.setAddressLine(1, "Centro");
			direccion.setAddressLine(2, "México");
		}

		@Implementation
		protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
			return longitud < -120 ? Collections.<Address>emptyList() : Collections.singletonList(direccion);
		}
	}

	static Context contexto() {
		return RuntimeEnvironment.getApplication();
	}

	static void guardar(String telefono, String password) {
		PreferenceManager.getDefaultSharedPreferences(contexto()).edit()
				.putString("key_telefono", telefono).putString("key_password", password).commit();
	}

	/** Runs the screen that `pantalla` started, lets `accion` use it, and hands its result back. */
	static <T extends Activity> T responder(Activity pantalla, Class<T> clase, Consumer<T> accion) {
		Intent pedido = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(clase.getName(), pedido.getComponent().getClassName());
		T sub = Robolectric.buildActivity(clase, pedido).setup().get();
		accion.accept(sub);
		shadowOf(pantalla).receiveResult(pedido, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		ShadowLooper.idleMainLooper();
		return sub;
	}

	/** Types into the ConfirmarPassword that `pantalla` started; a null password presses Cancel. */
	static ConfirmarPassword confirmar(Activity pantalla, String usuario, String password) {
		return responder(pantalla, ConfirmarPassword.class, confirmar -> {
			((EditText) confirmar.findViewById(R.id.edit_usuario)).setText(usuario);
			((EditText) confirmar.findViewById(R.id.edit_password)).setText(password);
			confirmar.findViewById(password == null ? R.id.bt_cancelar : R.id.bt_aceptar).performClick();
		});
	}

	/** Chooses a system on the login screen, presses Ingresar and answers ConfirmarPassword. */
	static Intent ingresar(ActividadRegistro registro, int sistema, String usuario, String password) {
		((Spinner) registro.findViewById(R.id.spin_01)).setSelection(sistema);
		ShadowLooper.idleMainLooper();
		registro.findViewById(R.id.bt_registro_ingresar).performClick();
		ConfirmarPassword confirmar = confirmar(registro, usuario, password);
		assertEquals(sistema == ActividadRegistro.GPS_VALKA ? View.VISIBLE : View.GONE,
				confirmar.findViewById(R.id.edit_usuario).getVisibility());
		return shadowOf(registro).getNextStartedActivity();
	}

	/** The view of the tab at `posicion`, shown first. */
	static View pestana(FragmentActivity pantalla, int posicion) {
		((ViewPager) pantalla.findViewById(R.id.pager)).setCurrentItem(posicion);
		ShadowLooper.idleMainLooper();
		return pantalla.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + posicion).getView();
	}

	static void fila(View pestana, int posicion) {
		ListView lista = pestana.findViewById(R.id.list);
		lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
		ShadowLooper.idleMainLooper();
	}

	static void aceptar() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Every text that `vista` and the views inside it show, one a line. */
	static String textos(View vista) {
		StringBuilder textos = new StringBuilder();
		if (vista instanceof TextView) {
			textos.append(((TextView) vista).getText()).append('\n');
		} else if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				textos.append(textos(((ViewGroup) vista).getChildAt(i)));
			}
		}
		return textos.toString();
	}

	/** Delivers an SMS from `remitente` as the SMS_RECEIVED broadcast, in a GSM SMS-DELIVER PDU. */
	static void recibirSms(String remitente, String texto) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(remitente.length());
		pdu.write(0x81);
		String digitos = remitente.length() % 2 == 0 ? remitente : remitente + "F";
		for (int i = 0; i < digitos.length(); i += 2) {
			pdu.write(Character.digit(digitos.charAt(i + 1), 16) << 4 | Character.digit(digitos.charAt(i), 16));
		}
		pdu.write(new byte[] { 0, 0, 0x62, 0x21, 0x61, 0x01, 0x51, 0, 0 }, 0, 9); // PID, 7-bit DCS, time
		pdu.write(texto.length());
		int acumulado = 0;
		int bits = 0;
		for (char c : texto.toCharArray()) {
			acumulado |= (c & 0x7f) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acumulado >>>= 8) {
				pdu.write(acumulado & 0xff);
			}
		}
		if (bits > 0) {
			pdu.write(acumulado);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }));
		ShadowLooper.idleMainLooper();
	}

	/** The text of the last SMS sent, after checking that it went to `telefono`; null if none. */
	static String sms(String telefono) {
		ShadowSmsManager.TextSmsParams ultimo = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (ultimo == null) {
			return null;
		}
		assertEquals(telefono, ultimo.getDestinationAddress());
		return ultimo.getText();
	}
}

package com.daldara.valkagps.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.function.Consumer;

/** What a user does on the screens, shared by the tests. */
final class Pruebas {

	private Pruebas() {
	}

	static void guardar(String telefono, String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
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

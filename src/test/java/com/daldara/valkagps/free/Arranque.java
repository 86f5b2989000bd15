/*
 * Starts the tracking server on its port unless one already listens, then finds the activity the
 * manifest marks as launcher for this package, runs it through its full start-up and prints its
 * title and class followed by what each visible view shows. The server is closed at the end only
 * when this test opened it.
 */
package com.daldara.valkagps.free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.nio.file.Paths;

import servidor.ServidorRastreo;

/**
 * The start: boots the manifest's launcher activity in Robolectric, the app's host, and prints
 * what its screen shows, with the tracking server from stubs/ listening. Run with
 * `mvn -q test -Dtest=Arranque`.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void iniciar() throws Exception {
		ServidorRastreo servidor = null;
		try {
			servidor = new ServidorRastreo(Paths.get("stubs/servidor/cuentas.txt"), ServidorRastreo.PUERTO);
		} catch (BindException yaEscucha) {
			// the server from the README's command is already running
		}
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving the launcher intent rather than naming a class means the printed screen
		// follows whatever the manifest declares.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lanzador, 0);
		Class<? extends Activity> clase = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity actividad = Robolectric.buildActivity(clase, lanzador).setup().get();
		System.out.println("== " + actividad.getTitle() + " (" + clase.getSimpleName() + ")");
		imprimir(actividad.getWindow().getDecorView());
		if (servidor != null) {
			servidor.close();
		}
	}

	/**
	 * Walks the view tree depth first; an invisible view is skipped together with all its
	 * children.
	 */
	private static void imprimir(View vista) {
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		// AdapterView is tested before ViewGroup because it is also a ViewGroup; its items come
		// from the adapter and print through toString, so an Adaptador row prints as its map.
		if (vista instanceof AdapterView) {
			AdapterView<?> lista = (AdapterView<?>) vista;
			for (int i = 0; i < lista.getAdapter().getCount(); i++) {
				System.out.println("  [" + lista.getAdapter().getItem(i) + "]");
			}
		} else if (vista instanceof TextView) {
			TextView texto = (TextView) vista;
			// An empty field prints its hint in parentheses instead, so input boxes still show up.
			System.out.println("  " + (texto.getText().length() > 0 ? texto.getText() : "(" + texto.getHint() + ")"));
		} else if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				imprimir(((ViewGroup) vista).getChildAt(i));
			}
		}
	}
}

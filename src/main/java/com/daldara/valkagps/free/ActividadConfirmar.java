/*
 * Reads the boolean GET_GPS extra from the starting intent and only logs it; it sets no layout and
 * returns no result.
 */
package com.daldara.valkagps.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ActividadConfirmar extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intento = getIntent();
		Boolean dato_gps = intento.getExtras().getBoolean(ActividadRegistro.GET_GPS);
		Log.i("Confirmar","Valor:"+dato_gps);
	}
	
}

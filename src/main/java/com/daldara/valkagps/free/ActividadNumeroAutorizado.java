/*
 * Lets the user type an authorized number and returns it to the caller. Aceptar puts the raw text
 * under GET_AUTH_NUMBER with RESULT_OK and finishes; Cancelar finishes with no result data.
 */
package com.daldara.valkagps.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ActividadNumeroAutorizado extends Activity{
	
	Button BtAceptar;
	Button BtCancelar;
	EditText EditNumero;
	public final static String GET_AUTH_NUMBER = "get_auth_number";
	private String TAG = "VALKA autorizado";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.actividad_numero_autorizado);
		
		//Relacion del Layout con el id
		EditNumero = (EditText) findViewById (R.id.edit_autorizar_numero);
		BtAceptar = (Button) findViewById(R.id.bt_autorizar_aceptar);
		BtCancelar = (Button) findViewById(R.id.bt_autorizar_cancelar);

		//Se envian los datos de vuelta
		BtAceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// No check is made here, so an empty field is returned as an empty string with
				// RESULT_OK.
				String Numero = EditNumero.getText().toString();
				
				Intent intento = new Intent();
				intento.putExtra(GET_AUTH_NUMBER, Numero);
				setResult(RESULT_OK, intento);
				Log.i(TAG, "Enviando");
				
				finish();
			}
		});
		
		// Finishing without setResult leaves the default cancelled result, so the caller sees no
		// number.
		BtCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
}

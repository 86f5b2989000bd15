/*
 * Collects a password, and optionally a user name, and returns both to the activity that started
 * this one for a result. The user field is made visible only when the launching intent carries a
 * true "get_gps" extra. Aceptar returns both texts under GET_PASSWORD and GET_USER, and Cancelar
 * closes without setting a result.
 */
package com.daldara.valkagps.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ConfirmarPassword extends Activity {
	private Button BtAceptar, BtCancelar;
	private EditText EditPassword, EditUsuario;
	private String TAG = "Confirmar Password";
	public static final String GET_PASSWORD = "get_password";
	public static final String GET_USER = "get_user";

	private Boolean dato_gps = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_confirmar);

		// With no extras, getExtras() yields null and the call throws. The exception is swallowed,
		// so dato_gps stays false and the user field keeps its layout visibility.
		try {
			Bundle extras = getIntent().getExtras();
			dato_gps = extras.getBoolean("get_gps");
		} catch (Exception e) {

		}

		Log.i("Confirmar", "Valor:" + dato_gps);

		BtCancelar = (Button) findViewById(R.id.bt_cancelar);
		BtAceptar = (Button) findViewById(R.id.bt_aceptar);
		EditPassword = (EditText) findViewById(R.id.edit_password);
		EditUsuario = (EditText) findViewById(R.id.edit_usuario);
		
		if (dato_gps) {
			EditUsuario.setVisibility(View.VISIBLE);
		}

		BtCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult is called here, so the caller receives RESULT_CANCELED and gets no
				// extras.
				finish();
			}
		});

		BtAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String info_pass = EditPassword.getText().toString();
				String info_user = EditUsuario.getText().toString();
				
				Intent intento = new Intent();
				intento.putExtra(GET_PASSWORD, info_pass);
				intento.putExtra(GET_USER, info_user);
				setResult(RESULT_OK, intento);
				Log.i(TAG, "Enviando");
				finish();
			}
		});

	}
}

/*
 * Checks the old password the user types against the stored key_password preference and, on a
 * match, returns the new password to the caller under GET_NEW_PASSWORD with RESULT_OK. On a
 * mismatch, it shows a toast and finishes with no result, which the caller sees as cancelled. The
 * new password is only returned here and never written to preferences, so saving it is left to the
 * caller.
 */
package com.daldara.valkagps.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class CambiarPassword extends Activity{

	
	Button BtAceptar;
	Button BtCancelar;
	//Preferences
	private String Password;
	EditText EditPassOld;
	EditText EditPassNew;
	/**
	 * Extra key the caller must read in its result handler to get the new password text.
	 */
	public final static String GET_NEW_PASSWORD= "get_new_password";
	private String TAG = "Cambiar password";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cambiar_password);
		
		//Secciones del layout referenciadas
		EditPassOld = (EditText) findViewById(R.id.edit_password_viejo);
		EditPassNew = (EditText) findViewById(R.id.edit_password_nuevo);
		
		BtAceptar = (Button) findViewById(R.id.bt_password_aceptar);
		BtCancelar = (Button) findViewById(R.id.bt_password_cancel);
		
		BtCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		BtAceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				    
					//Preferencia Contraseña
					Password = Preferencias("key_password");
					
					// The new password is not checked in any way, so an empty field is returned as
					// an empty string.
					String new_pass = EditPassNew.getText().toString();
					String old_pass = EditPassOld.getText().toString();
					
					Intent intento = new Intent();
					
					// With no stored password, Preferencias returns "1", so typing "1" as the old
					// password passes this check.
					if(old_pass.equals(Password)){
							intento.putExtra(GET_NEW_PASSWORD, new_pass);
							CambiarPassword.this.setResult(RESULT_OK, intento);
							Log.i(TAG, "Enviando");
							finish();
						}else{
							// Finishing after the toast closes the screen; the user must reopen it
							// to try again.
							Toast.makeText(CambiarPassword.this, "Password incorrecto.", Toast.LENGTH_LONG).show();
							finish();
						}
				
			}
		});
	}//Fin de On Create
	
	/**
	 * Returns the stored string for KEY, or "1" when the key is missing.
	 */
	public String Preferencias(String KEY){
		
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String DatoPreferencia = prefs.getString(KEY, "1");
				
		Log.i(TAG,"!:"+KEY);
		
		return DatoPreferencia;
    }//fin preferencias
}

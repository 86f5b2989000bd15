/*
 * Lets the user pick a speed limit with a seek bar and hands it back to the caller. Each move of
 * the bar sets OverSpeed to the bar's progress plus 60 and shows it in the label. Aceptar returns
 * OverSpeed as a string extra under SET_SPEED with RESULT_OK. Cancelar just finishes, so the
 * caller gets the default cancelled result and no extra.
 */
package com.daldara.valkagps.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class ActividadLimiteVelocidad extends Activity {
	
	Button BtAceptar;
	Button BtCancelar;
	SeekBar SeekVelocidad;
	public final static String SET_SPEED = "get_speed";
	private String TAG = "Limite de velocidad";
	/**
	 * Starts at 60 so that pressing Aceptar before touching the bar returns the minimum limit,
	 * which matches progress 0.
	 */
	private int OverSpeed=60;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_limite_velocidad);
		
		BtAceptar = (Button) findViewById(R.id.bt_velocidad_aceptar);
		BtCancelar = (Button) findViewById(R.id.bt_velocidad_cancelar);
		SeekVelocidad = (SeekBar) findViewById (R.id.seek_limite_velocidad);
		final TextView TextLimite = (TextView) findViewById(R.id.text_limite_velocidad);
		
		SeekVelocidad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			//Variable que guarda progreso
			int progressChanged = 0;
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The text set on the next line is at once replaced by the "limite:" text below,
				// so only the limit label is ever visible.
				progressChanged = progress;
				TextLimite.setText(String.valueOf(progressChanged));
				Log.i(TAG,"Progeso:"+progress);
				// Offsets progress so the scale starts at 60; for example, progress 40 gives a
				// limit of 100.
				OverSpeed = progress + 60;
				//Texto de progreso
				TextLimite.setText("limite:"+Integer.toString(OverSpeed));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		
		BtCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Se envian los datos de vuelta
		BtAceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG,"Velocidad:"+OverSpeed);
				Intent intento = new Intent();
				// The limit is sent as a String, not an int, so the receiver must read it with
				// getStringExtra and parse it if it needs a number.
				intento.putExtra(SET_SPEED, ""+OverSpeed);
				setResult(RESULT_OK, intento);
				Log.i(TAG, "Enviando");
				finish();
			}
		});
	}
	
}

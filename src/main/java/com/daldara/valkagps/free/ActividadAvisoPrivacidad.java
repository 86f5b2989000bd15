/*
 * Shows the privacy notice layout; the activity has no other logic.
 */
package com.daldara.valkagps.free;

import android.app.Activity;
import android.os.Bundle;

public class ActividadAvisoPrivacidad extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aviso_privacidad);
	}
}

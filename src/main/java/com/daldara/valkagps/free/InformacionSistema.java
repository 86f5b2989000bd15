/*
 * Activity that only shows the informacion_sistema layout, with no logic of its own.
 */
package com.daldara.valkagps.free;

import android.app.Activity;
import android.os.Bundle;

public class InformacionSistema extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.informacion_sistema);
    }
}

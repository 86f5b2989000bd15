package com.daldara.valkagps.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Each entry saves under its key in the default shared preferences, where
 * every screen reads it.
 */
public class ConfigurarDispositivo extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);
	}
}

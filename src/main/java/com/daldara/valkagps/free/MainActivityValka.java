package com.daldara.valkagps.free;

/**
 * GPS VALKA: the tabs of MainActivity with the VALKA fragments, which read the extras IMEI and
 * Nombre of the vehicle chosen at login.
 */
public class MainActivityValka extends MainActivity {

	public MainActivityValka() {
		super(new Class<?>[] { Fragment1Valka.class, Fragment2Valka.class, Fragment3Valka.class,
				Fragment4Valka.class },
				new int[] { R.string.title_section1_valka, R.string.title_section2_valka,
						R.string.title_section3_valka, R.string.title_section4_valka });
	}
}

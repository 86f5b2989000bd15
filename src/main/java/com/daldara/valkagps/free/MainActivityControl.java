package com.daldara.valkagps.free;

/** GPS CONTROL: the tabs of MainActivity with the control fragments. */
public class MainActivityControl extends MainActivity {

	public MainActivityControl() {
		super(new Class<?>[] { Fragment1Control.class, Fragment2Control.class, Fragment3Control.class,
				Fragment4Control.class },
				new int[] { R.string.title_section1_control, R.string.title_section2_control,
						R.string.title_section3_control, R.string.title_section4_control });
	}
}

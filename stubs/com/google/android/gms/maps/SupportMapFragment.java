// Stand-in for the Google Maps fragment, which can't be had here: its view is a plain list of
// texts that GoogleMap writes into (camera target, markers, info windows), drawing no map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap mapa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout vista = new LinearLayout(getActivity());
		vista.setOrientation(LinearLayout.VERTICAL);
		mapa = new GoogleMap(vista);
		return vista;
	}

	/** Null until the fragment has its view, as with the real map. */
	public GoogleMap getMap() {
		return mapa;
	}
}

/*
 * Inflates the fragment_gps_control4 layout and logs its creation; it keeps no state and sets up
 * no data access or listeners.
 */
package com.daldara.valkagps.free;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment4 extends Fragment{

	private static final String TAG = "Fragmento 2 ";

	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        
		Log.i(TAG, "FRagmento 4");
		
		View root = inflater.inflate(R.layout.fragment_gps_control4, container, false);

		
		return root;
	}   
	
}

// Stand-in for the Google Play services connection result codes: only the one the app reads.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}

// Stand-in for ConnectionResult of Google Play services (com.google.android.gms.common), which no
// registry here serves. The app only compares against SUCCESS.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}

// Stand-in for GooglePlayServicesUtil of Google Play services (com.google.android.gms.common),
// which no registry here serves. A plain stand-in: Play services always answer available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}

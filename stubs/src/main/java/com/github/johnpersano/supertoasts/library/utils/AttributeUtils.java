// Stand-in for utils.AttributeUtils of the com.github.johnpersano.supertoasts library, which no
// registry here serves. Written from the app's calls: it answers the toast settings the app asks
// for with fixed values (type 1 = text only, frame 1, animations 1); there is no settings screen.
package com.github.johnpersano.supertoasts.library.utils;

import android.content.Context;

public class AttributeUtils {
	private AttributeUtils() {
	}

	public static int getType(Context context) {
		return 1;
	}

	public static int getFrame(Context context) {
		return 1;
	}

	public static int getAnimations(Context context) {
		return 1;
	}
}

package com.dallatia.rxcam.util;

import android.content.Context;

/**
 * Push registration state.
 */
public class Utils {

	/** True once the push client reported its registration ("reg_status" = 1). */
	public static boolean hasBind(Context context) {
		return context.getSharedPreferences("reg_status", Context.MODE_PRIVATE).getInt("reg_status", 0) == 1;
	}
}

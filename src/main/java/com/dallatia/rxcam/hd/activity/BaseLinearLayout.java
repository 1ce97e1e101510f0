/*
 * Base for the HD activity layouts. It adds toast helpers that show a message, given as a resource
 * id or as text, through CustomToast with black as the colour; AlarmManagerLayout uses them for
 * its alerts.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dallatia.rxcam.customwidget.CustomToast;

public class BaseLinearLayout extends LinearLayout {

	public BaseLinearLayout(Context context) {
		super(context);
	}

	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void showToast(Context context, int resId) {
		CustomToast.showToast(context, resId, Color.BLACK);
	}

	protected void showToast(Context context, String str) {
		CustomToast.showToast(context, str, Color.BLACK);
	}

}

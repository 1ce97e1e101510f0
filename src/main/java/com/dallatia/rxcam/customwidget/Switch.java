package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the alarm push list.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

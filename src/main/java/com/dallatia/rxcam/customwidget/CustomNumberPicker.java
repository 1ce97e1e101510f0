package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A picker for one decimal digit (0 to 9, wrapping); three of them give a PTZ preset number.
 */
public class CustomNumberPicker extends NumberPicker {

	public CustomNumberPicker(Context context) {
		this(context, null);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinValue(0);
		setMaxValue(9);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}
}

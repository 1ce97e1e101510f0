/*
 * A NumberPicker that offers the entries of a string array and restyles its text field as it is
 * added.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dallatia.rxcam.R;

public class CustomTypePicker  extends NumberPicker {
	
	public CustomTypePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		String[] types= getResources().getStringArray(R.array.playbackTypeArray_samsung);
		// Values from 0 to length-1 index the array, so four entries give a range of 0 to 3, each
		// shown as its string.
		int maxValue = types.length-1;
		this.setMaxValue(maxValue);
		this.setMinValue(0);
		this.setDisplayedValues(types);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		updateView(child);
	}

	@Override
	public void addView(View child, int index,
			ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		updateView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		updateView(child);
	}

	/**
	 * Every addView override routes here, including the layout NumberPicker inflates into itself.
	 * Its EditText gets 18sp text and the app colour, and it loses focus, so the value cannot be
	 * typed in.
	 */
	public void updateView(View view) {
		//修改字体大小及颜色
		if (view instanceof EditText) {
			EditText editText = (EditText) view;
			editText.setTextSize(18);
			editText.setTextColor(getResources().getColor(R.color.sel_channel_text_color));
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
		} 
	}
}

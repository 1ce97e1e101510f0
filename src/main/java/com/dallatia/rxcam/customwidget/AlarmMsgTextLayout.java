/*
 * Every constructor inflates the alarm_button_float_text layout into this view and sizes its
 * playback_day_btn button as a square. The side is the y12 dimension, or y7 when AppUtil.isTable
 * is set. getButtonFloatText then hands that button to callers.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.gc.materialdesign.views.AlarmButtonFloatText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.util.AppUtil;

public class AlarmMsgTextLayout extends LinearLayout{

	private AlarmButtonFloatText buttonFloatText;
	
	public AlarmMsgTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public AlarmMsgTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AlarmMsgTextLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.alarm_button_float_text, this, true);
		buttonFloatText = (AlarmButtonFloatText) findViewById(R.id.playback_day_btn);
		int width = getResources().getDimensionPixelOffset(R.dimen.y12);
		if(AppUtil.isTable){
			width = getResources().getDimensionPixelOffset(R.dimen.y7);
		}
		// Both sides use the same pixel value, so the button is square; these params replace
		// whatever the inflated layout gave it.
		LayoutParams params = new LayoutParams(width, width);
		buttonFloatText.setLayoutParams(params);
	}
	
	public AlarmButtonFloatText getButtonFloatText(){
		return buttonFloatText;
	}
}

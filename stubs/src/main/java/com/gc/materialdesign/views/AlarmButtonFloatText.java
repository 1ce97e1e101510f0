// Stand-in for AlarmButtonFloatText of the (customised) com.gc.materialdesign library, which no
// registry here serves. Written from the app's use: a round floating badge showing a short text
// (for example an alarm count), sized by its host through setLayoutParams.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AlarmButtonFloatText extends TextView {

	public AlarmButtonFloatText(Context context) {
		this(context, null);
	}

	public AlarmButtonFloatText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		if (getBackground() == null) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(Color.RED);
			setBackground(circle);
			setTextColor(Color.WHITE);
		}
	}
}

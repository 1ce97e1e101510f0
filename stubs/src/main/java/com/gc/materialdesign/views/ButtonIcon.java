// Stand-in for ButtonIcon of the com.gc.materialdesign library, which no registry here serves.
// Written from the app's calls: a clickable frame holding one centred ImageView (getIcon), its
// picture taken from the layout's android:src, and setClick to let taps through or not. The
// layout's android:text, when given, is shown as a small label over the picture, so a button
// keeps its word whatever picture the code sets.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ButtonIcon extends FrameLayout {
	static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private ImageView mIcon;

	public ButtonIcon(Context context) {
		this(context, null);
	}

	public ButtonIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIcon = new ImageView(context);
		mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int src = (attrs == null) ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
		if (src != 0) {
			mIcon.setImageResource(src);
		}
		addView(mIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		CharSequence label = null;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
			label = a.getText(0);
			a.recycle();
		}
		if (label != null) {
			TextView text = new TextView(context);
			text.setText(label);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			text.setTypeface(Typeface.DEFAULT_BOLD);
			text.setTextColor(0xFFFFFFFF);
			text.setBackgroundColor(0x99000000);
			text.setPadding(2, 0, 2, 0);
			text.setSingleLine(true);
			addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
		}
		setClickable(true);
	}

	public ImageView getIcon() {
		return mIcon;
	}

	/**
	 * false: taps on the button are ignored; true: they reach its click listener again.
	 */
	public void setClick(boolean click) {
		setClickable(click);
	}
}

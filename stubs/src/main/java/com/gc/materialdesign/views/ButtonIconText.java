// Stand-in for ButtonIconText of the com.gc.materialdesign library, which no registry here serves.
// Written from the app's calls: a clickable row of an optional icon (android:src) and a text
// (android:text, android:textColor, android:textSize) that callers reach through getTextView().
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ButtonIconText extends LinearLayout {
	private TextView mTextView;

	public ButtonIconText(Context context) {
		this(context, null);
	}

	public ButtonIconText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int src = (attrs == null) ? 0 : attrs.getAttributeResourceValue(ButtonIcon.ANDROID_NS, "src", 0);
		if (src != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(src);
			addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		mTextView = createTextView(context, attrs);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setClickable(true);
	}

	public TextView getTextView() {
		return mTextView;
	}

	/** A TextView with the layout's android:text, android:textColor and android:textSize. */
	static TextView createTextView(Context context, AttributeSet attrs) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(8, 0, 8, 0);
		if (attrs == null) {
			return textView;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		CharSequence text = a.getText(0);
		a.recycle();
		if (text != null) {
			textView.setText(text);
		}
		a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
		ColorStateList color = a.getColorStateList(0);
		a.recycle();
		if (color != null) {
			textView.setTextColor(color);
		}
		a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textSize });
		int size = a.getDimensionPixelSize(0, 0);
		a.recycle();
		if (size > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		return textView;
	}
}

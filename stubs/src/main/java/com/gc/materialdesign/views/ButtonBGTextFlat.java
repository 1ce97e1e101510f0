// Stand-in for ButtonBGTextFlat of the com.gc.materialdesign library, which no registry here
// serves. Written from the app's calls: a flat clickable button showing one centred text
// (android:text, android:textColor, android:textSize) that callers reach through getTextView().
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ButtonBGTextFlat extends FrameLayout {
	private TextView mTextView;

	public ButtonBGTextFlat(Context context) {
		this(context, null);
	}

	public ButtonBGTextFlat(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextView = ButtonIconText.createTextView(context, attrs);
		addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		setClickable(true);
	}

	public TextView getTextView() {
		return mTextView;
	}
}

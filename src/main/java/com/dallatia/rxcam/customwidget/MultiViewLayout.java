package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One page of video cells. isScaledToFull is set while one cell of the page fills it.
 */
public class MultiViewLayout extends FrameLayout {
	public boolean isScaledToFull = false;

	public MultiViewLayout(Context context) {
		super(context);
	}

	public MultiViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows every cell of the page again at its normal size.
	 */
	public void resizeDragItemByNormalScreen() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		requestLayout();
	}
}

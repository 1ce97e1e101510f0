package com.dallatia.rxcam.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One page of video cells for VideoViewPager. While isOnTouch is set the pager leaves the gesture
 * to the page instead of turning it.
 */
public class MultiViewLayout extends FrameLayout {
	public boolean isOnTouch = false;

	public MultiViewLayout(Context context) {
		super(context);
	}

	public MultiViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

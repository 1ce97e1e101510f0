/*
 * Makes each scroll last DURATION ms: both startScroll overloads forward to the parent's
 * five-argument call with it.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Pager scroller whose page turns always take the same time, whatever the distance.
 */
public class FixedScroller extends Scroller {
	private static final int DURATION = 500;

	public FixedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is dropped, so a request for 0 or 2000 ms still takes 500 ms.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}

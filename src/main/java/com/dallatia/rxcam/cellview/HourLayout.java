package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The hour schedule grid of ConfScheduleLayout (24 columns); builds its own grid, so a layout
 * declares it empty.
 */
public class HourLayout extends FrameLayout {

	private final HourCellView mMainView;

	public HourLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMainView = new HourCellView(context, null, 24);
		addView(mMainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public HourCellView getMainView() {
		return mMainView;
	}
}

package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The half-hour schedule grid of ConfScheduleHalfHourLayout (48 columns); builds its own grid, so
 * a layout declares it empty.
 */
public class HalfHourLayout extends FrameLayout {

	private final HourCellView mMainView;

	public HalfHourLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMainView = new HourCellView(context, null, 48);
		addView(mMainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public HourCellView getMainView() {
		return mMainView;
	}
}

package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dallatia.rxcam.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * The fixed cursor laid over a time bar's scroll view, with the selected time
 * (TimeBarUtil.getSelectTime()) written beside it.
 */
public class ShowTimeProgressBar extends View {

	protected TimeBarUtil mTimeBarUtil;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ShowTimeProgressBar(Context context) {
		this(context, null);
	}

	public ShowTimeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.time_cursor));
		mPaint.setStrokeWidth(2);
	}

	public void setMTimeBarUtil(TimeBarUtil timeBarUtil) {
		mTimeBarUtil = timeBarUtil;
	}

	/** The x of the cursor, the middle of the window: over the first time of the bar when it is not scrolled. */
	float cursorX() {
		float x = CalendarProgressBar.startOffset(mTimeBarUtil);
		return x > 0 ? x : getWidth() / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTimeBarUtil == null) {
			return;
		}
		float x = cursorX();
		canvas.drawLine(x, 0, x, getHeight(), mPaint);
		Calendar select = mTimeBarUtil.getSelectTime();
		mPaint.setTextSize(getHeight() / 4f);
		canvas.drawText(String.format(Locale.US, "%02d:%02d:%02d", select.get(Calendar.HOUR_OF_DAY),
				select.get(Calendar.MINUTE), select.get(Calendar.SECOND)), x + 4, getHeight() / 4f, mPaint);
	}
}

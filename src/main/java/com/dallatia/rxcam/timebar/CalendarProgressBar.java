package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dallatia.rxcam.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The scrolling content of a time bar: the time scale of one day and its recorded segments. It is
 * TimeBarUtil.getmTimeBarWidth() wide: the day (getOneSecWidth() px a second from the first
 * time) between two equal margins of half a window, so that a scroll of x px puts the time
 * first + x / getOneSecWidth() s under the cursor of ShowTimeProgressBar, in the window's middle.
 */
public class CalendarProgressBar extends View {

	/** Scale steps in seconds; the smallest one whose labels do not overlap is drawn. */
	private static final int[] SCALE_STEPS = {60, 300, 600, 1800, 3600, 7200, 10800, 21600};
	private static final int DAY_SECONDS = 24 * 3600;

	protected TimeBarUtil mTimeBarUtil;
	protected volatile VideoOneDayInfo mVideoOneDayInfo;
	protected volatile boolean hasVideoTime;
	private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSegmentPaint = new Paint();

	public CalendarProgressBar(Context context) {
		this(context, null);
	}

	public CalendarProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScalePaint.setColor(getResources().getColor(R.color.time_scale));
		mSegmentPaint.setColor(getResources().getColor(R.color.record_segment));
	}

	public void setmTimeBarUtil(TimeBarUtil timeBarUtil) {
		mTimeBarUtil = timeBarUtil;
	}

	public void setHasVideoTime(boolean hasVideoTime) {
		this.hasVideoTime = hasVideoTime;
	}

	/** The recordings of the day to draw; may be called off the UI thread, then invalidate. */
	public void init(VideoOneDayInfo videoOneDayInfo) {
		mVideoOneDayInfo = videoOneDayInfo;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A HorizontalScrollView measures its child with no width limit: keep the width callers set.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null && lp.width > 0) {
			setMeasuredDimension(lp.width, getMeasuredHeight());
		}
	}

	/** Where the first time of the day lies in the content, and the cursor over it. */
	static float startOffset(TimeBarUtil util) {
		return Math.max(0f, (util.getmTimeBarWidth() - DAY_SECONDS * util.getOneSecWidth()) / 2);
	}

	/** The x of a time (ms) in this bar. */
	float xOf(long timeMillis) {
		return startOffset(mTimeBarUtil)
				+ (timeMillis - mTimeBarUtil.getFirstTime().getTimeInMillis()) / 1000f * mTimeBarUtil.getOneSecWidth();
	}

	private float xOfSecondOfDay(int second) {
		Calendar c = (Calendar) mTimeBarUtil.getFirstTime().clone();
		c.set(Calendar.HOUR_OF_DAY, second / 3600);
		c.set(Calendar.MINUTE, second / 60 % 60);
		c.set(Calendar.SECOND, second % 60);
		c.set(Calendar.MILLISECOND, 0);
		return xOf(c.getTimeInMillis());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTimeBarUtil == null || mTimeBarUtil.getOneSecWidth() <= 0) {
			return;
		}
		int height = getHeight();
		VideoOneDayInfo info = mVideoOneDayInfo;
		if (hasVideoTime && info != null) {
			List<VideoHourOfDayInfo> list = info.getVideoHourOfDayInfoList();
			for (int i = 0; i < list.size(); i++) {
				VideoHourOfDayInfo v = list.get(i);
				float left = xOfSecondOfDay(TimeBarUtil.getSecondes(v.getStartHour(), v.getStartMinute(), v.getStartSecond()));
				float right = xOfSecondOfDay(TimeBarUtil.getSecondes(v.getEndHour(), v.getEndMinute(), v.getEndSecond()));
				canvas.drawRect(left, height / 2f, Math.max(right, left + 1), height, mSegmentPaint);
			}
		}
		mScalePaint.setTextSize(height / 4f);
		float oneSec = mTimeBarUtil.getOneSecWidth();
		int step = SCALE_STEPS[SCALE_STEPS.length - 1];
		for (int s : SCALE_STEPS) {
			if (s * oneSec >= mScalePaint.measureText("00:00") * 1.5f) {
				step = s;
				break;
			}
		}
		long first = mTimeBarUtil.getFirstTime().getTimeInMillis(), stop = mTimeBarUtil.getStopCalendar().getTimeInMillis();
		Calendar c = (Calendar) mTimeBarUtil.getFirstTime().clone();
		for (long t = first; t <= stop; t += step * 1000L) {
			c.setTimeInMillis(t);
			float x = xOf(t);
			canvas.drawLine(x, height / 2f, x, height * 3 / 4f, mScalePaint);
			canvas.drawText(String.format(Locale.US, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)),
					x + 2, height * 0.4f, mScalePaint);
		}
	}
}

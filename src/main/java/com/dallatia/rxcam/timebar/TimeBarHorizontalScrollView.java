package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The scroll view of a time bar (its child holds the CalendarProgressBar). Callers scroll it to
 * the selected time after setRefresh(true); a scroll the user makes instead sets the selected time
 * of the TimeBarUtil to the time under the cursor, and is reported to the playback handler:
 * 1002 when the drag starts, 1001 (arg1 = bar index) once the bar has stood still for
 * DRAG_STOP_DELAY ms after the finger is up, upon which the handler seeks.
 */
public class TimeBarHorizontalScrollView extends HorizontalScrollView {

	public static final int MSG_DRAG_STOP = 1001;
	public static final int MSG_DRAG_START = 1002;
	static final long DRAG_STOP_DELAY = 500;

	protected ShowTimeProgressBar mShowTimeProgressBar;
	protected Handler mHandler;
	protected TimeBarUtil mTimeBarUtil;
	protected int mIndex;
	private boolean isRefresh;
	private boolean isTouching;
	private boolean isDragging;

	private final Runnable mDragStopRunnable = new Runnable() {
		@Override
		public void run() {
			isDragging = false;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_DRAG_STOP, mIndex, 0));
		}
	};

	public TimeBarHorizontalScrollView(Context context) {
		super(context);
	}

	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ShowTimeProgressBar showTimeProgressBar, Handler handler, TimeBarUtil timeBarUtil) {
		mShowTimeProgressBar = showTimeProgressBar;
		mHandler = handler;
		mTimeBarUtil = timeBarUtil;
	}

	/** true: the next scroll is the caller's, it follows the selected time instead of setting it. */
	public void setRefresh(boolean refresh) {
		isRefresh = refresh;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
			isRefresh = false;
			if (mHandler != null) {
				mHandler.removeCallbacks(mDragStopRunnable);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
			if (isDragging) {
				sendMessageDelayed();
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (isRefresh) {
			isRefresh = false;
			return;
		}
		// Only the user's scrolls count: the finger, or the fling after it.
		if (mTimeBarUtil == null || mHandler == null || (!isDragging && !isTouching)) {
			return;
		}
		if (!isDragging) {
			isDragging = true;
			onDragStart();
		}
		onDragTo(selectTimeAt(l));
		if (!isTouching) {
			sendMessageDelayed();
		}
	}

	/** Sets the selected time to the time under the cursor at scroll x; returns its offset in seconds. */
	protected long selectTimeAt(int scrollX) {
		long first = mTimeBarUtil.getFirstTime().getTimeInMillis();
		long span = (mTimeBarUtil.getStopCalendar().getTimeInMillis() - first) / 1000;
		float oneSec = mTimeBarUtil.getOneSecWidth();
		long seconds = oneSec > 0 ? Math.round(scrollX / oneSec) : 0;
		seconds = Math.max(0, Math.min(span, seconds));
		mTimeBarUtil.getSelectTime().setTimeInMillis(first + seconds * 1000);
		if (mShowTimeProgressBar != null) {
			mShowTimeProgressBar.invalidate();
		}
		return seconds;
	}

	protected void onDragStart() {
		mHandler.sendEmptyMessage(MSG_DRAG_START);
	}

	/** The selected time moved to seconds after the first time during a drag. */
	protected void onDragTo(long seconds) {
	}

	/** Reports the drag stop DRAG_STOP_DELAY ms from now, unless the bar moves again before. */
	public void sendMessageDelayed() {
		if (mHandler == null) {
			return;
		}
		mHandler.removeCallbacks(mDragStopRunnable);
		mHandler.postDelayed(mDragStopRunnable, DRAG_STOP_DELAY);
	}
}

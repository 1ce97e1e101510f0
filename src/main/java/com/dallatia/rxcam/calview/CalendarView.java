/*
 * Holds one month in mMonthCalendar and its days in mCells. showMonth rebuilds the cells,
 * layoutCells gives each a rectangle from its offset in the grid, and onDraw paints them.
 * onTouchEvent sorts each finished touch into a swipe, handled by moveMonth, or a tap, handled by
 * touchDay. Months are 0-based inside, as Calendar has them, and 1-based in getMonth and Cell.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dallatia.rxcam.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The month grid of the playback calendar: 6 rows of 7 days, Sunday first. Days with recordings
 * (from the month mask) are marked, a tap picks a day, and a horizontal swipe shows the next
 * (swipe left) or previous (swipe right) month.
 */
public class CalendarView extends View {

	public interface OnMonthChangeListener {
		void onMonthChanged();
	}

	private static final int COLUMNS = 7;
	private static final int ROWS = 6;

	/** The first day of the month shown. */
	private final Calendar mMonthCalendar = Calendar.getInstance();
	/** The days of the month shown, day d at index d - 1. */
	final List<Cell> mCells = new ArrayList<Cell>();
	/**
	 * Column of day 1, with Sunday as 0: a month starting on a Wednesday gives 4 - 1 = 3.
	 */
	private int mFirstColumn;
	private Cell mTouchedCell;
	private OnMonthChangeListener mMonthChangeListener;
	CalendarLayout.OnDayClickListener mDayClickListener;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mVideoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTouchSlop;
	private float mDownX, mDownY;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setColor(getResources().getColor(R.color.calendar_text));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mVideoPaint.setColor(getResources().getColor(R.color.calendar_video_day));
		mSelectPaint.setColor(getResources().getColor(R.color.calendar_selected_day));
		mSelectPaint.setStyle(Paint.Style.STROKE);
		mSelectPaint.setStrokeWidth(3);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// mCells is still empty, so this always builds the current month; its cells have zero
		// bounds until onSizeChanged lays them out.
		showMonth(mMonthCalendar.get(Calendar.YEAR), mMonthCalendar.get(Calendar.MONTH));
	}

	public int getYear() {
		return mMonthCalendar.get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public int getMonth() {
		return mMonthCalendar.get(Calendar.MONTH) + 1;
	}

	public void setMonthChangeListener(OnMonthChangeListener listener) {
		mMonthChangeListener = listener;
	}

	/** Bit d - 1 set marks day d of the shown month as having recordings; 0 clears the marks. */
	public void setMonthData(int days) {
		for (Cell cell : mCells) {
			// A mask of 5 (binary 101) marks days 1 and 3; bits past the month's last day are
			// never read.
			cell.mHasVideo = ((days >> (cell.getDayOfMonth() - 1)) & 1) != 0;
		}
		invalidate();
	}

	/** Picks the day of time (local ms), showing its month first. */
	public void setmTouchedCell(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		boolean changed = showMonth(day.get(Calendar.YEAR), day.get(Calendar.MONTH));
		// showMonth has just filled mCells for this month, so the day's index is in range.
		mTouchedCell = mCells.get(day.get(Calendar.DAY_OF_MONTH) - 1);
		invalidate();
		// Only a real month change is reported here; moveMonth reports every time.
		if (changed && mMonthChangeListener != null) {
			mMonthChangeListener.onMonthChanged();
		}
	}

	/** The picked day, or null when none is picked in the shown month. */
	public Cell getmTouchedCell() {
		return mTouchedCell;
	}

	/** month is 0-based here. Returns whether the shown month changed. */
	private boolean showMonth(int year, int month) {
		// getMonth is 1-based, hence the - 1; the empty check makes the first call build.
		if (!mCells.isEmpty() && year == getYear() && month == getMonth() - 1) {
			return false;
		}
		mMonthCalendar.clear();
		mMonthCalendar.set(year, month, 1);
		mFirstColumn = mMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		mCells.clear();
		mTouchedCell = null;
		int days = mMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			mCells.add(new Cell(year, month + 1, d));
		}
		layoutCells(getWidth(), getHeight());
		invalidate();
		return true;
	}

	private void moveMonth(int step) {
		// Stepping a clone leaves mMonthCalendar unchanged, so showMonth sees a different month
		// and rebuilds. add also rolls the year, so December + 1 is January of the next year.
		Calendar next = (Calendar) mMonthCalendar.clone();
		next.add(Calendar.MONTH, step);
		showMonth(next.get(Calendar.YEAR), next.get(Calendar.MONTH));
		if (mMonthChangeListener != null) {
			mMonthChangeListener.onMonthChanged();
		}
	}

	private void layoutCells(int width, int height) {
		// Integer division leaves any remainder blank at the right and bottom: a width of 705
		// gives 100-pixel columns.
		int cellWidth = width / COLUMNS, cellHeight = height / ROWS;
		for (Cell cell : mCells) {
			// Day 10 with mFirstColumn 3 gives index 12, which is column 5 of row 1. The largest
			// index, 6 + 30 = 36, still falls in row 5.
			int index = mFirstColumn + cell.getDayOfMonth() - 1;
			int left = (index % COLUMNS) * cellWidth, top = (index / COLUMNS) * cellHeight;
			cell.mBound.set(left, top, left + cellWidth, top + cellHeight);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutCells(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// All cells are the same size, so the first one sets the text size; mCells is never empty.
		Rect first = mCells.get(0).mBound;
		mTextPaint.setTextSize(Math.min(first.width(), first.height()) * 0.4f);
		for (Cell cell : mCells) {
			Rect r = cell.mBound;
			float radius = Math.min(r.width(), r.height()) * 0.4f;
			if (cell.mHasVideo) {
				canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, mVideoPaint);
			}
			if (cell == mTouchedCell) {
				canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, mSelectPaint);
			}
			canvas.drawText(String.valueOf(cell.getDayOfMonth()), r.exactCenterX(),
					r.exactCenterY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			// Claiming the down event is what lets this view receive the matching up event.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX, dy = event.getY() - mDownY;
			// A swipe needs more than three slops of mostly horizontal travel; leftward travel (dx
			// < 0) shows the next month. Movement between one and three slops does nothing.
			if (Math.abs(dx) > mTouchSlop * 3 && Math.abs(dx) > Math.abs(dy)) {
				moveMonth(dx < 0 ? 1 : -1);
			} else if (Math.abs(dx) <= mTouchSlop && Math.abs(dy) <= mTouchSlop) {
				touchDay((int) event.getX(), (int) event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	private void touchDay(int x, int y) {
		// Touches in the empty slots before day 1 or after the last day match no cell and change
		// nothing.
		for (Cell cell : mCells) {
			if (cell.mBound.contains(x, y)) {
				mTouchedCell = cell;
				invalidate();
				if (mDayClickListener != null) {
					mDayClickListener.onDayClick();
				}
				return;
			}
		}
	}
}

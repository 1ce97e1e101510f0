package com.dallatia.rxcam.timebar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time-bar arithmetic of one playback bar, shared by its CalendarProgressBar, ShowTimeProgressBar
 * and TimeBarHorizontalScrollView.
 *
 * Zoom types (mUseType) 0 to 4: one parent width, the visible window, shows 1 h, 3 h, 6 h, 12 h
 * or 24 h (SCREEN_SECONDS). The previous type zooms in, the next type zooms out; bars start at 2.
 * Units: times are epoch milliseconds held in local-zone Calendars, durations are seconds,
 * lengths are float pixels.
 * After setTimeBarWidth(parentWidth):
 * - getOneSecWidth() = parentWidth / SCREEN_SECONDS[type], pixels per second (so one pixel is
 *   SCREEN_SECONDS[type] / parentWidth seconds);
 * - getmTimeBarWidth() = 86400 s * getOneSecWidth() + parentWidth: the day plus a margin of
 *   about half a parent width on each side;
 * - with the cursor in the middle of the window, scroll x = whole seconds (t - firstTime) *
 *   getOneSecWidth() puts time t under it, and t is drawn at margin + that x in the bar.
 * Times: startTime and firstTime are 00:00:00 of the bar's day, the stop time is 23:59:59,
 * selectTime is the time under the cursor (the live Calendar: callers set it in place).
 */
public class TimeBarUtil {

	private static final int[] SCREEN_SECONDS = { 3600, 3 * 3600, 6 * 3600, 12 * 3600, 24 * 3600 };
	private static final int DAY_SECONDS = 24 * 3600;

	private int mUseType;
	private int mParentWidth = 0;
	private float mOneSecWidth = 0;
	private float mTimeBarWidth = 0;

	private final Calendar mStartTime = Calendar.getInstance();
	private final Calendar mFirstTime = Calendar.getInstance();
	private final Calendar mStopCalendar = Calendar.getInstance();
	private final Calendar mSelectTime = Calendar.getInstance();

	public TimeBarUtil(int useType) {
		mUseType = clampType(useType);
		setStartDate(Calendar.getInstance());
	}

	/** h:m:s as seconds from midnight. */
	public static int getSecondes(int hour, int minute, int second) {
		return hour * 3600 + minute * 60 + second;
	}

	/**
	 * A device play time (microseconds, the recorder's wall clock as UTC) as local epoch
	 * milliseconds showing the same wall-clock time.
	 */
	public static long getTimeInMillis(long timestamp) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(timestamp / 1000);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
				utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
		local.set(Calendar.MILLISECOND, utc.get(Calendar.MILLISECOND));
		return local.getTimeInMillis();
	}

	private static int clampType(int type) {
		return Math.max(0, Math.min(SCREEN_SECONDS.length - 1, type));
	}

	public void setmUseType(int useType) {
		mUseType = clampType(useType);
		if (mParentWidth > 0) {
			setTimeBarWidth(mParentWidth);
		}
	}

	/** Same as setmUseType (the phone's name for it). */
	public void init(int useType) {
		setmUseType(useType);
	}

	/** One step zoomed out, at most the last type. */
	public int getNextType() {
		return clampType(mUseType + 1);
	}

	/** One step zoomed in, at least type 0. */
	public int getPreviousType() {
		return clampType(mUseType - 1);
	}

	public void setTimeBarWidth(int parentWidth) {
		mParentWidth = parentWidth;
		mOneSecWidth = (float) parentWidth / SCREEN_SECONDS[mUseType];
		mTimeBarWidth = DAY_SECONDS * mOneSecWidth + parentWidth;
	}

	public float getmTimeBarWidth() {
		return mTimeBarWidth;
	}

	public float getOneSecWidth() {
		return mOneSecWidth;
	}

	/**
	 * The bar shows the day of date: start and first time at 00:00:00, stop time at 23:59:59,
	 * the selection reset to the first time.
	 */
	public void setStartDate(Calendar date) {
		mStartTime.clear();
		mStartTime.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		mFirstTime.setTimeInMillis(mStartTime.getTimeInMillis());
		mStopCalendar.clear();
		mStopCalendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		resetSelectTime();
	}

	/** Restores all four times (used to swap bars). */
	public void setDate(long firstTime, long startTime, long stopTime, long selectTime) {
		mFirstTime.setTimeInMillis(firstTime);
		mStartTime.setTimeInMillis(startTime);
		mStopCalendar.setTimeInMillis(stopTime);
		mSelectTime.setTimeInMillis(selectTime);
	}

	public void resetSelectTime() {
		mSelectTime.setTimeInMillis(mFirstTime.getTimeInMillis());
	}

	public Calendar getStartTime() {
		return mStartTime;
	}

	public Calendar getFirstTime() {
		return mFirstTime;
	}

	public Calendar getStopCalendar() {
		return mStopCalendar;
	}

	public Calendar getSelectTime() {
		return mSelectTime;
	}
}

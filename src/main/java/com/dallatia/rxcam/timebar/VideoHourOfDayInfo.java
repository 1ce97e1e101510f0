/*
 * Holds one recorded segment as fixed values: the constructor sets every field and no method
 * changes them afterward.
 */
package com.dallatia.rxcam.timebar;

/**
 * One recorded segment of a day: its recording type, start and end clock times, and the same
 * as seconds from midnight (TimeBarUtil.getSecondes).
 */
public class VideoHourOfDayInfo {

	private int mType;
	private int mStartHour;
	private int mStartMinute;
	private int mStartSecond;
	private int mEndHour;
	private int mEndMinute;
	private int mEndSecond;
	/**
	 * Taken as given by the constructor, not derived from the clock fields, so nothing here keeps
	 * the two forms in agreement; CalendarProgressBar places segments from the h:m:s getters
	 * through TimeBarUtil.getSecondes instead.
	 */
	private int mStartSeconds;
	private int mEndSeconds;

	public VideoHourOfDayInfo(int type, int startHour, int startMinute, int startSecond, int endHour,
			int endMinute, int endSecond, int startSeconds, int endSeconds) {
		mType = type;
		mStartHour = startHour;
		mStartMinute = startMinute;
		mStartSecond = startSecond;
		mEndHour = endHour;
		mEndMinute = endMinute;
		mEndSecond = endSecond;
		mStartSeconds = startSeconds;
		mEndSeconds = endSeconds;
	}

	public int getType() {
		return mType;
	}

	public int getStartHour() {
		return mStartHour;
	}

	public int getStartMinute() {
		return mStartMinute;
	}

	public int getStartSecond() {
		return mStartSecond;
	}

	public int getEndHour() {
		return mEndHour;
	}

	public int getEndMinute() {
		return mEndMinute;
	}

	public int getEndSecond() {
		return mEndSecond;
	}

	public int getStartSeconds() {
		return mStartSeconds;
	}

	public int getEndSeconds() {
		return mEndSeconds;
	}
}

package com.dallatia.rxcam.calview;

import android.graphics.Rect;

/**
 * One day of the month grid of CalendarView. The month is 1-based, as PlaybackFragment hands it on
 * to PlayVideoData and to the day search.
 */
public class Cell {

	private final int mYear;
	private final int mMonth;
	private final int mDayOfMonth;
	/** Where the day is drawn and touched; CalendarView sets it when it lays the grid out. */
	final Rect mBound = new Rect();
	/** Set from the month mask: the day has recordings. */
	boolean mHasVideo;

	Cell(int year, int month, int dayOfMonth) {
		mYear = year;
		mMonth = month;
		mDayOfMonth = dayOfMonth;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}
}

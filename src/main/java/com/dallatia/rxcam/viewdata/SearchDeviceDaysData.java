/*
 * Holds one month search: the device being asked, a stamp for matching the reply, and the day
 * mask. The two constructors differ only in whether the month and device name are given.
 */
package com.dallatia.rxcam.viewdata;

/**
 * A month search of one device: which days have recordings (bit mask, -1 = pending).
 */
public class SearchDeviceDaysData {

	private int mDvrId;
	private int mMonth;
	/**
	 * -1 has every bit set, so test for it before reading bits, or a pending search reads as a
	 * month full of recordings.
	 */
	private int mDays;
	private String mDeviceName = "";
	private long mFlag;
	private boolean mSearchMonth = false;

	/**
	 * Here the month stays 0 and the device name stays empty until they are set.
	 */
	public SearchDeviceDaysData(int dvrId, int days, long flag) {
		mDvrId = dvrId;
		mDays = days;
		mFlag = flag;
	}

	public SearchDeviceDaysData(int month, int days, String deviceName, int dvrId, long flag) {
		mMonth = month;
		mDays = days;
		mDeviceName = deviceName;
		mDvrId = dvrId;
		mFlag = flag;
	}

	public int getDvrId() {
		return mDvrId;
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonth(int month) {
		mMonth = month;
	}

	public int getDays() {
		return mDays;
	}

	public void setDays(int days) {
		mDays = days;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public long getFlag() {
		return mFlag;
	}

	public void setFlag(long flag) {
		mFlag = flag;
	}

	public boolean isSearchMonth() {
		return mSearchMonth;
	}

	public void setSearchMonth(boolean searchMonth) {
		mSearchMonth = searchMonth;
	}
}

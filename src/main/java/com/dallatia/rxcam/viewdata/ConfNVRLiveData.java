/*
 * Per-channel NVR OSD settings: a channel name as bytes and five int values, all with plain
 * getters and setters that store what they are given without any check.
 */
package com.dallatia.rxcam.viewdata;

/**
 * OSD settings of one NVR channel; flags and modes are spinner indices.
 */
public class ConfNVRLiveData {
	private byte[] mChnName;
	private int mShowChnNameFlag;
	private int mShowDateTimeFlag;
	private int mDateMode;
	private int mTimeMode;
	private int mFlickerCtrl;

	public byte[] getChnName() {
		return mChnName;
	}

	/**
	 * The array is kept by reference, so later changes to the caller's buffer show up here too.
	 */
	public void setChnName(byte[] chnName) {
		mChnName = chnName;
	}

	public int getShowChnNameFlag() {
		return mShowChnNameFlag;
	}

	public void setShowChnNameFlag(int showChnNameFlag) {
		mShowChnNameFlag = showChnNameFlag;
	}

	public int getShowDateTimeFlag() {
		return mShowDateTimeFlag;
	}

	public void setShowDateTimeFlag(int showDateTimeFlag) {
		mShowDateTimeFlag = showDateTimeFlag;
	}

	public int getDateMode() {
		return mDateMode;
	}

	public void setDateMode(int dateMode) {
		mDateMode = dateMode;
	}

	public int getTimeMode() {
		return mTimeMode;
	}

	public void setTimeMode(int timeMode) {
		mTimeMode = timeMode;
	}

	public int getFlickerCtrl() {
		return mFlickerCtrl;
	}

	public void setFlickerCtrl(int flickerCtrl) {
		mFlickerCtrl = flickerCtrl;
	}
}

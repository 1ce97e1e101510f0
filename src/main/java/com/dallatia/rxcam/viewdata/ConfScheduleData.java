package com.dallatia.rxcam.viewdata;

/**
 * Recording schedule of one channel: per week day an hour mask for each recording type, or 48
 * half hours with bit 0 normal, bit 1 motion, bit 2 alarm.
 */
public class ConfScheduleData {
	private int[] mNormalHourList;
	private int[] mMotionHourList;
	private int[] mAlarmHourList;
	private byte[][] mHalfHour;

	public int[] getNormalHourList() {
		return mNormalHourList;
	}

	public int[] getMotionHourList() {
		return mMotionHourList;
	}

	public int[] getAlarmHourList() {
		return mAlarmHourList;
	}

	public byte[][] getHalfHour() {
		return mHalfHour;
	}

	public void setHalfHour(byte[][] halfHour) {
		mHalfHour = halfHour;
	}
}

package com.dallatia.rxcam.viewdata;

/**
 * One selectable resolution with its frame-rate range and allowed bitrates (-1 = all, else bit i = table entry i).
 */
public class ConfRateRangeData {
	private int mResolutionWidth;
	private int mResolutionHight;
	private int mFrameRateMin;
	private int mFrameRateMax;
	private int mBitrateRange;

	public int getResolutionWidth() {
		return mResolutionWidth;
	}

	public int getResolutionHight() {
		return mResolutionHight;
	}

	public int getFrameRateMin() {
		return mFrameRateMin;
	}

	public int getFrameRateMax() {
		return mFrameRateMax;
	}

	public int getBitrateRange() {
		return mBitrateRange;
	}
}

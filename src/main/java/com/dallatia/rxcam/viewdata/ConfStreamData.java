/*
 * Encoding settings of one channel and stream type. The switches, bitrate mode, chosen resolution
 * index, fps and bitrate are settable, while the range list and mNum are read-only.
 */
package com.dallatia.rxcam.viewdata;

import java.util.List;

/**
 * Encoding of one channel for one stream type; getRangeList holds the selectable resolutions.
 */
public class ConfStreamData {
	private int mVideoSwitch;
	private int mAudioSwitch;
	private int mBitRateMode;
	/**
	 * Each entry gives a frame-rate range and a bitrate mask. With mask 5 (binary 101), only
	 * bitrate table entries 0 and 2 are allowed, and -1 allows all of them. The list is null until
	 * filled.
	 */
	private List<ConfRateRangeData> mRangeList;
	private int mNum;
	private int mResolutionsetIndex;
	private int mFps;
	private int mBitrate;
	private int mCustomBitrate;

	public int getVideoSwitch() {
		return mVideoSwitch;
	}

	public void setVideoSwitch(int videoSwitch) {
		mVideoSwitch = videoSwitch;
	}

	public int getAudioSwitch() {
		return mAudioSwitch;
	}

	public void setAudioSwitch(int audioSwitch) {
		mAudioSwitch = audioSwitch;
	}

	public int getBitRateMode() {
		return mBitRateMode;
	}

	public void setBitRateMode(int bitRateMode) {
		mBitRateMode = bitRateMode;
	}

	public List<ConfRateRangeData> getRangeList() {
		return mRangeList;
	}

	public int getNum() {
		return mNum;
	}

	public int getResolutionsetIndex() {
		return mResolutionsetIndex;
	}

	public void setResolutionsetIndex(int resolutionsetIndex) {
		mResolutionsetIndex = resolutionsetIndex;
	}

	public int getFps() {
		return mFps;
	}

	public void setFps(int fps) {
		mFps = fps;
	}

	public int getBitrate() {
		return mBitrate;
	}

	public void setBitrate(int bitrate) {
		mBitrate = bitrate;
	}

	public void setCustomBitrate(int customBitrate) {
		mCustomBitrate = customBitrate;
	}
}

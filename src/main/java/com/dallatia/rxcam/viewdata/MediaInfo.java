package com.dallatia.rxcam.viewdata;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One stored picture or recording (file names only; the folders are in ApplicationAttr).
 */
public class MediaInfo {

	private String mDeviceName;
	private int mChannel;
	private String mImageName;
	private String mVideoName;
	private long mTime;
	private boolean mSelect = false;

	public MediaInfo(String deviceName, int channel, String imageName, String videoName, long time) {
		mDeviceName = deviceName;
		mChannel = channel;
		mImageName = imageName;
		mVideoName = videoName;
		mTime = time;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public int getChannel() {
		return mChannel;
	}

	public String getImageName() {
		return mImageName;
	}

	/** The recording; "" for a picture. */
	public String getVideoName() {
		return mVideoName;
	}

	/** When it was taken, in epoch milliseconds. */
	public long getTime() {
		return mTime;
	}

	/** Label shown under the thumbnail: the time it was taken. */
	public String getName() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(mTime));
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean select) {
		mSelect = select;
	}
}

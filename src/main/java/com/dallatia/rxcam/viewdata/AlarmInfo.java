package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

/**
 * One alarm message pushed by a recorder. Passed in bundles as "alarmInfo".
 */
public class AlarmInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mDeviceName;
	private String mAlarmTypeMsg;
	private String mChannel;
	private String mMsg;
	// The "read" mark: the row colour switches once the alarm was opened.
	private boolean mSelect;
	private long mPlayTime;
	private int mAlarmType;
	// The alarm asks for its recording to be played.
	private boolean mPlayVideo;
	private int mPushType;

	public AlarmInfo(String deviceName, String alarmTypeMsg, String channel, String msg, boolean select,
			long playTime, int alarmType, boolean playVideo, int pushType) {
		mDeviceName = deviceName;
		mAlarmTypeMsg = alarmTypeMsg;
		mChannel = channel;
		mMsg = msg;
		mSelect = select;
		mPlayTime = playTime;
		mAlarmType = alarmType;
		mPlayVideo = playVideo;
		mPushType = pushType;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public String getAlarmTypeMsg() {
		return mAlarmTypeMsg;
	}

	public String getChannel() {
		return mChannel;
	}

	public String getMsg() {
		return mMsg;
	}

	public long getPlayTime() {
		return mPlayTime;
	}

	public int getAlarmType() {
		return mAlarmType;
	}

	public int getPushType() {
		return mPushType;
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean select) {
		mSelect = select;
	}
}

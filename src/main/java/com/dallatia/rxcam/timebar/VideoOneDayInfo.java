package com.dallatia.rxcam.timebar;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded segments of one channel on one day (month 1-based).
 */
public class VideoOneDayInfo {

	private int mDvrId;
	private int mChannel;
	private int mYear;
	private int mMonth;
	private int mDay;
	private final List<VideoHourOfDayInfo> mVideoHourOfDayInfoList = new ArrayList<VideoHourOfDayInfo>();

	public VideoOneDayInfo(int dvrId, int channel, int year, int month, int day) {
		mDvrId = dvrId;
		mChannel = channel;
		mYear = year;
		mMonth = month;
		mDay = day;
	}

	public int getDvrId() {
		return mDvrId;
	}

	public int getChannel() {
		return mChannel;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDay;
	}

	/** Never null; the segments in the order added. */
	public List<VideoHourOfDayInfo> getVideoHourOfDayInfoList() {
		return mVideoHourOfDayInfoList;
	}
}

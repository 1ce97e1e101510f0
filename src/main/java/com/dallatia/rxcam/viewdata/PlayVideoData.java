/*
 * Holds what one view slot needs to request, track and show a live or playback stream. The device,
 * channel, date and stream type each have an mOld twin that starts at the same default, so the
 * previous choice stays available after a new one is set. Plain ints describe the request, while
 * the run-time state lives in volatile booleans. Both are changed only through getters and
 * setters, which make no checks.
 */
package com.dallatia.rxcam.viewdata;

import com.dallatia.rxcam.network.SearchChannelObject;

import java.util.List;

/**
 * The state of one live or playback view slot. An empty slot has dvrId and channel -1 and stop
 * set. Also the payload (dvrId, channel, flag) of device callbacks. The flags are polled by
 * worker threads, so they are volatile.
 */
public class PlayVideoData {
	// empty slot = -1
	private int mDvrId = -1;
	private String mDeviceName = "";
	// 0-based; -1 = empty slot
	private int mChannel = -1;
	// stamp matching the callbacks of one request
	private long mFlag = 0;
	/**
	 * The date fields start at 0, which is not a valid year, month or day, so 0 means no date has
	 * been set yet.
	 */
	private int mYear = 0;
	// 1-based
	private int mMonth = 0;
	private int mDay = 0;
	/**
	 * Each old field starts at the same default as its current twin, so a fresh slot reads as
	 * unchanged when the two are compared.
	 */
	private int mOldDvrId = -1;
	private int mOldChannel = -1;
	private int mOldYear = 0;
	private int mOldMonth = 0;
	private int mOldDay = 0;
	// 0 main, 1 sub, 2 snap; -1 = choose
	private int mStreamType = -1;
	private int mOldStreamType = -1;
	private int mAlarmType = -1;
	// 4 = normal speed
	private int mPlaySpeedIndex = 4;
	private int mPosition = -1;
	private int mLargeTimeCount = 0;
	private int mPlayCount = 10;
	/**
	 * A volatile flag makes each single write visible to the next read on any thread. Reading one
	 * flag and then writing another is still not atomic, so anything that must change together
	 * needs a lock of its own.
	 */
	private volatile boolean mUsed = false;
	private volatile boolean mPlayed = false;
	/**
	 * Starts true, so a new slot, like an empty one, counts as stopped until this is set false.
	 */
	private volatile boolean mStop = true;
	private volatile boolean mPause = false;
	private volatile boolean mLoading = false;
	private volatile boolean mRecording = false;
	private volatile boolean mSingleFrame = false;
	private volatile boolean mPush = false;
	private volatile boolean mReopen = false;
	private volatile boolean mPlaySuccessful = false;
	/**
	 * Apart from mStop, this is the only flag that starts true.
	 */
	private volatile boolean mNotOnlyShowTime = true;
	private volatile boolean mDragingTimeBar = false;
	private volatile boolean mProgressDrag = false;
	private volatile boolean mProgressDragRun = false;
	private List<SearchChannelObject> mSearchChannelObjects = null;

	/**
	 * Leaves every field at its default, which gives the empty slot: dvrId and channel -1, stop
	 * true and speed index 4.
	 */
	public PlayVideoData() {
	}

	/**
	 * Sets only the three callback values; every other field keeps its default, so such a payload
	 * still reports isStop() as true and has an empty device name.
	 */
	public PlayVideoData(int dvrId, int channel, long flag) {
		mDvrId = dvrId;
		mChannel = channel;
		mFlag = flag;
	}

	public int getDvrId() {
		return mDvrId;
	}

	public void setDvrId(int dvrId) {
		mDvrId = dvrId;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public int getChannel() {
		return mChannel;
	}

	public void setChannel(int channel) {
		mChannel = channel;
	}

	public long getFlag() {
		return mFlag;
	}

	public void setFlag(long flag) {
		mFlag = flag;
	}

	public int getYear() {
		return mYear;
	}

	public void setYear(int year) {
		mYear = year;
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonth(int month) {
		// Takes a 1-based month, so a java.util.Calendar MONTH value needs 1 added: March is 2
		// there and 3 here.
		mMonth = month;
	}

	public int getDay() {
		return mDay;
	}

	public void setDay(int day) {
		mDay = day;
	}

	public int getOldDvrId() {
		return mOldDvrId;
	}

	public void setOldDvrId(int oldDvrId) {
		mOldDvrId = oldDvrId;
	}

	public int getOldChannel() {
		return mOldChannel;
	}

	public void setOldChannel(int oldChannel) {
		mOldChannel = oldChannel;
	}

	public int getOldYear() {
		return mOldYear;
	}

	public void setOldYear(int oldYear) {
		mOldYear = oldYear;
	}

	public int getOldMonth() {
		return mOldMonth;
	}

	public void setOldMonth(int oldMonth) {
		mOldMonth = oldMonth;
	}

	public int getOldDay() {
		return mOldDay;
	}

	public void setOldDay(int oldDay) {
		mOldDay = oldDay;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	public void setOldStreamType(int oldStreamType) {
		mOldStreamType = oldStreamType;
	}

	public int getAlarmType() {
		return mAlarmType;
	}

	public void setAlarmType(int alarmType) {
		mAlarmType = alarmType;
	}

	public int getPlaySpeedIndex() {
		return mPlaySpeedIndex;
	}

	public void setPlaySpeedIndex(int playSpeedIndex) {
		mPlaySpeedIndex = playSpeedIndex;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getLargeTimeCount() {
		return mLargeTimeCount;
	}

	public void setLargeTimeCount(int largeTimeCount) {
		mLargeTimeCount = largeTimeCount;
	}

	public int getPlayCount() {
		return mPlayCount;
	}

	public void setPlayCount(int playCount) {
		mPlayCount = playCount;
	}

	public boolean isUsed() {
		return mUsed;
	}

	public void setUsed(boolean used) {
		// This and the other flag setters write a volatile field, so a worker thread that polls
		// the getter sees the change without further locking.
		mUsed = used;
	}

	public boolean isPlayed() {
		return mPlayed;
	}

	public void setPlayed(boolean played) {
		mPlayed = played;
	}

	public boolean isStop() {
		return mStop;
	}

	public void setStop(boolean stop) {
		mStop = stop;
	}

	public boolean isPause() {
		return mPause;
	}

	public void setPause(boolean pause) {
		mPause = pause;
	}

	public boolean isLoading() {
		return mLoading;
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
	}

	public boolean isRecording() {
		return mRecording;
	}

	public void setRecording(boolean recording) {
		mRecording = recording;
	}

	public boolean isSingleFrame() {
		return mSingleFrame;
	}

	public void setSingleFrame(boolean singleFrame) {
		mSingleFrame = singleFrame;
	}

	public boolean isPush() {
		return mPush;
	}

	public void setPush(boolean push) {
		mPush = push;
	}

	public boolean isReopen() {
		return mReopen;
	}

	public void setReopen(boolean reopen) {
		mReopen = reopen;
	}

	public boolean isPlaySuccessful() {
		return mPlaySuccessful;
	}

	public void setPlaySuccessful(boolean playSuccessful) {
		mPlaySuccessful = playSuccessful;
	}

	public boolean isNotOnlyShowTime() {
		return mNotOnlyShowTime;
	}

	public void setNotOnlyShowTime(boolean notOnlyShowTime) {
		mNotOnlyShowTime = notOnlyShowTime;
	}

	public boolean isDragingTimeBar() {
		return mDragingTimeBar;
	}

	public void setDragingTimeBar(boolean dragingTimeBar) {
		mDragingTimeBar = dragingTimeBar;
	}

	public boolean isProgressDrag() {
		return mProgressDrag;
	}

	public void setProgressDrag(boolean progressDrag) {
		mProgressDrag = progressDrag;
	}

	public boolean isProgressDragRun() {
		return mProgressDragRun;
	}

	public void setProgressDragRun(boolean progressDragRun) {
		mProgressDragRun = progressDragRun;
	}

	public void setSearchChannelObjects(List<SearchChannelObject> searchChannelObjects) {
		mSearchChannelObjects = searchChannelObjects;
	}
}

package com.dallatia.rxcam.network;

import android.graphics.Bitmap;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.viewdata.ConfInfoData;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;
import com.dallatia.rxcam.viewdata.ConfNVRLiveData;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.dallatia.rxcam.viewdata.ConfScheduleData;
import com.dallatia.rxcam.viewdata.ConfStreamData;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.dallatia.rxcam.viewdata.DevAbility;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import dvr.sdk.NetSdk;
import dvr.sdk.Stream;

/**
 * The app's link to the recorders, through their network SDK. One login per dvrId (the device's
 * database row id) and one live or recorded stream per (dvrId, channel). Stream and search
 * results reach the app through the DataUpdater: viewInfoUpdate(type 1 = preview / 2 = recorded
 * play, PlayInfo code, 0, dvrId, channel, flag), viewInfoUpdate(NetMsgSearch*Done, data, 0,
 * dvrId, channel, flag) and viewUpdate(dvrId, channel, flag) for each frame, always with the
 * flag the request carried. Settings are fetched by init*Parameter, kept here for get*, and
 * written back by set*Parameter.
 */
public class SCDevice {

	private static SCDevice sInstance;
	private static final HashMap<Integer, Bitmap> sFrames = new HashMap<Integer, Bitmap>();
	private static HashMap<Integer, Bitmap> sCapturedFrames;

	private DataUpdater mDataUpdater;
	private final HashMap<Integer, Login> mLogins = new HashMap<Integer, Login>();
	private final HashMap<Integer, Play> mPlays = new HashMap<Integer, Play>();
	private final HashMap<Integer, ArrayList<SearchChannelObject>> mDayResults = new HashMap<Integer, ArrayList<SearchChannelObject>>();
	private final ExecutorService mSearchThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "device-search");
			t.setDaemon(true);
			return t;
		}
	});

	private static class Login {
		int mHandle;
		String mName;
		boolean mByDeviceId;
		LoginRsp mLoginRsp;
		DevAbility mDevAbility;
		int[] mChannelStatus = new int[0];
		final HashMap<String, ArrayList<Object>> mConf = new HashMap<String, ArrayList<Object>>();
	}

	/** One open stream of (dvrId, channel); the SDK calls it from its frame thread. */
	private class Play implements Stream.Listener {
		final int mDvrId;
		final int mChannel;
		final long mFlag;
		final String mName;
		final Stream mStream = new Stream(this);
		boolean mSync;
		volatile long mTime = -1;
		private DataOutputStream mRecord;

		Play(int dvrId, int channel, long flag, String name) {
			mDvrId = dvrId;
			mChannel = channel;
			mFlag = flag;
			mName = name;
		}

		@Override
		public void onFrame(long timeUs) {
			synchronized (this) {
				if (mRecord != null) {
					try {
						mRecord.writeLong(timeUs);
					} catch (IOException e) {
						stopRecord();
					}
				}
			}
			mTime = timeUs;
			DataUpdater updater = mDataUpdater;
			if (updater != null) {
				updater.viewUpdate(mDvrId, mChannel, mFlag);
			}
		}

		@Override
		public void onEnd() {
			if (getPlay(mDvrId, mChannel) == this) {
				post(2, PlayInfo.NetMsgRecordPlayClosed, mDvrId, mChannel, mFlag);
			}
		}

		/** The file SCMediaPlayer plays: a tag, the device name, the channel, then frame times. */
		synchronized void startRecord(String path) {
			stopRecord();
			try {
				mRecord = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
				mRecord.writeUTF(SCMediaPlayer.FILE_TAG);
				mRecord.writeUTF(mName);
				mRecord.writeInt(mChannel);
			} catch (IOException e) {
				mRecord = null;
			}
		}

		synchronized void stopRecord() {
			if (mRecord != null) {
				try {
					mRecord.close();
				} catch (IOException e) {
				}
				mRecord = null;
			}
		}

		void close() {
			mStream.close();
			stopRecord();
		}
	}

	private SCDevice() {
	}

	public static synchronized SCDevice getInstance() {
		if (sInstance == null) {
			sInstance = new SCDevice();
		}
		return sInstance;
	}

	/** Loads the SDK's recorder list; later calls do nothing. Every call also works without it. */
	public void init() {
		NetSdk.init();
	}

	public void setDataUpdater(DataUpdater dataUpdater) {
		mDataUpdater = dataUpdater;
	}

	/** Ends the logins that went through the P2P layer (devices reached by their device id). */
	public void deInitP2P() {
		for (int dvrId : loggedIn()) {
			Login login = getLogin(dvrId);
			if (login != null && login.mByDeviceId) {
				logoutDevice(dvrId);
			}
		}
	}

	/** Stops every stream, ends every login and forgets the published frames. */
	public static void destroyAll() {
		SCDevice device = getInstance();
		for (int dvrId : device.loggedIn()) {
			device.logoutDevice(dvrId);
		}
		synchronized (sFrames) {
			sFrames.clear();
			sCapturedFrames = null;
		}
	}

	// ---------------------------------------------------------------- login

	/**
	 * Logs the device in, by address and port, by device (DDNS/P2P) id or by product id, and
	 * returns PlayInfo.NetMsgLoginSuccess or the failure's PlayInfo value.
	 */
	public int login(EyeHomeDevice device) {
		int dvrId = device.getDvrId();
		logoutDevice(dvrId);
		int by = NetSdk.BY_ADDRESS;
		String target = device.getDeviceIP();
		if (device.isUseDDNSid()) {
			by = NetSdk.BY_DEVICE_ID;
			target = device.getDdnsid();
		} else if (device.isUseProductId()) {
			by = NetSdk.BY_PRODUCT_ID;
			target = device.getProductId();
		}
		int handle = NetSdk.login(by, target, device.getDevicePort(), device.getUsrName(), device.getUsrPassword());
		switch (handle) {
		case NetSdk.ERR_CONNECT:
			return PlayInfo.NetMsgConnectFail.getValue();
		case NetSdk.ERR_NO_USER:
			return PlayInfo.NetMsgLoginNoUserName.getValue();
		case NetSdk.ERR_PASSWORD:
			return PlayInfo.NetMsgLoginPasswordError.getValue();
		case NetSdk.ERR_MAX_USER:
			return PlayInfo.NetMsgOverMaxUser.getValue();
		default:
			if (handle < 0) {
				return PlayInfo.NetMsgLoginFail.getValue();
			}
		}
		Login login = new Login();
		login.mHandle = handle;
		login.mName = device.getDeviceName();
		login.mByDeviceId = by == NetSdk.BY_DEVICE_ID;
		login.mLoginRsp = toBean(LoginRsp.class, NetSdk.getConfig(handle, "login").get(0));
		login.mDevAbility = toBean(DevAbility.class, NetSdk.getConfig(handle, "ability").get(0));
		synchronized (this) {
			mLogins.put(dvrId, login);
		}
		initChanneslStatus(dvrId, login.mLoginRsp.getChannelNum());
		return PlayInfo.NetMsgLoginSuccess.getValue();
	}

	public LoginRsp getLoginRsp(int dvrId) {
		Login login = getLogin(dvrId);
		return login != null ? login.mLoginRsp : null;
	}

	public static DevAbility getDevAbility(int dvrId) {
		Login login = getInstance().getLogin(dvrId);
		return login != null ? login.mDevAbility : null;
	}

	/** Stops the device's streams and talk, then ends its login. */
	public void logoutDevice(int dvrId) {
		Login login;
		ArrayList<Play> plays = new ArrayList<Play>();
		synchronized (this) {
			login = mLogins.remove(dvrId);
			for (Play play : new ArrayList<Play>(mPlays.values())) {
				if (play.mDvrId == dvrId) {
					plays.add(mPlays.remove(key(dvrId, play.mChannel)));
				}
			}
		}
		for (Play play : plays) {
			play.close();
		}
		if (login != null) {
			NetSdk.logout(login.mHandle);
		}
	}

	/** Fills the rights of the logged-in user; negative when the device is not logged in. */
	public int getUserRight(int dvrId, UserRightParam userRight) {
		List<Map<String, Object>> rights = NetSdk.getConfig(handleOf(dvrId), "right");
		if (rights == null) {
			return -1;
		}
		fill(userRight, rights.get(0));
		return 1;
	}

	/** Sets a new password for the logged-in user; 0 when the device took it. */
	public int resetUserPassword(int dvrId, String newPassword) {
		return NetSdk.setPassword(handleOf(dvrId), newPassword);
	}

	/** Reads whether each of the first channelNum channels is online (1) or not (0). */
	public void initChanneslStatus(int dvrId, int channelNum) {
		Login login = getLogin(dvrId);
		List<Map<String, Object>> status = NetSdk.getConfig(handleOf(dvrId), "status");
		if (login == null || status == null) {
			return;
		}
		int[] online = new int[channelNum];
		for (int i = 0; i < channelNum && i < status.size(); i++) {
			online[i] = (Integer) status.get(i).get("Online");
		}
		login.mChannelStatus = online;
	}

	// ---------------------------------------------------------------- live

	public void liveStart(int dvrId, int channel, int streamType, long flag) {
		Login login = getLogin(dvrId);
		if (login != null && channel < login.mChannelStatus.length && login.mChannelStatus[channel] == 0) {
			post(1, PlayInfo.NetMsgPreviewDevOffLine, dvrId, channel, flag);
			return;
		}
		Play play = newPlay(dvrId, channel, flag);
		int ret = play == null ? NetSdk.ERR_HANDLE : NetSdk.openLive(login.mHandle, channel, streamType, play.mStream);
		if (ret < 0) {
			removePlay(dvrId, channel);
			post(1, PlayInfo.NetMsgPreviewOpenStreamFail, dvrId, channel, flag);
		} else {
			post(1, PlayInfo.NetMsgPreviewOpenStreamSuccess, dvrId, channel, flag);
		}
	}

	public void liveStop(int dvrId, int channel) {
		removePlay(dvrId, channel);
	}

	/** 0 turns the sound on, -1 off. */
	public void liveMute(int dvrId, int channel, int vol) {
		Play play = getPlay(dvrId, channel);
		if (play != null) {
			play.mStream.setAudio(vol == 0);
		}
	}

	public void liveStartRecord(int dvrId, int channel, String filePath) {
		Play play = getPlay(dvrId, channel);
		if (play != null) {
			play.startRecord(filePath);
		}
	}

	public void liveStopRecord(int dvrId, int channel) {
		Play play = getPlay(dvrId, channel);
		if (play != null) {
			play.stopRecord();
		}
	}

	// ---------------------------------------------------------------- frames and snapshots

	/** The video views publish the frame they drew for (dvrId, channel); null forgets it. */
	public static void setRenderFrame(int dvrId, int channel, Bitmap frame) {
		synchronized (sFrames) {
			if (frame == null) {
				sFrames.remove(key(dvrId, channel));
			} else {
				sFrames.put(key(dvrId, channel), frame);
			}
		}
	}

	/**
	 * Writes the frame published for (dvrId, channel) as a JPEG: 1 when written, -1 when there is
	 * none. Mode 1 takes the frame held by snapshotCapture, so a batch shows one moment.
	 */
	public static int snapshot(int dvrId, int channel, String filePath, int mode) {
		Bitmap frame;
		synchronized (sFrames) {
			HashMap<Integer, Bitmap> frames = mode == 1 && sCapturedFrames != null ? sCapturedFrames : sFrames;
			frame = frames.get(key(dvrId, channel));
		}
		if (frame == null) {
			return -1;
		}
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			boolean written = frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return written ? 1 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Holds a copy of every published frame until releaseSnapshotCapture. */
	public static void snapshotCapture() {
		synchronized (sFrames) {
			sCapturedFrames = new HashMap<Integer, Bitmap>();
			for (Map.Entry<Integer, Bitmap> frame : sFrames.entrySet()) {
				sCapturedFrames.put(frame.getKey(), frame.getValue().copy(Bitmap.Config.ARGB_8888, false));
			}
		}
	}

	public static void releaseSnapshotCapture() {
		synchronized (sFrames) {
			sCapturedFrames = null;
		}
	}

	// ---------------------------------------------------------------- search

	/** Answers viewInfoUpdate(NetMsgSearchMonthDone, day mask (bit day - 1), ...). */
	public void searchMonth(final int dvrId, final int channelMask, final int year, final int month,
			final int recordType, final long flag, int reserved) {
		final int handle = handleOf(dvrId);
		final int channel = Integer.bitCount(channelMask) == 1 ? Integer.numberOfTrailingZeros(channelMask) : -1;
		mSearchThread.execute(new Runnable() {
			@Override
			public void run() {
				int days = NetSdk.searchMonth(handle, channelMask, year, month, recordType);
				post(PlayInfo.NetMsgSearchMonthDone.getValue(), Math.max(days, 0), dvrId, channel, flag);
			}
		});
	}

	/** Answers viewInfoUpdate(NetMsgSearchDayDone, ...); searchDayDetail then gives the segments. */
	public void searchDay(final int dvrId, final int channel, final int year, final int month, final int day,
			final int recordType, final long flag, int reserved) {
		final int handle = handleOf(dvrId);
		mSearchThread.execute(new Runnable() {
			@Override
			public void run() {
				List<int[]> segments = NetSdk.searchDay(handle, channel, year, month, day, recordType);
				ArrayList<SearchChannelObject> result = null;
				if (segments != null) {
					result = new ArrayList<SearchChannelObject>();
					for (int[] segment : segments) {
						SearchChannelObject object = new SearchChannelObject();
						object.type = segment[0];
						object.startHour = segment[1] / 3600;
						object.startMin = segment[1] / 60 % 60;
						object.startSec = segment[1] % 60;
						object.endHour = segment[2] / 3600;
						object.endMin = segment[2] / 60 % 60;
						object.endSec = segment[2] % 60;
						result.add(object);
					}
				}
				synchronized (SCDevice.this) {
					mDayResults.put(key(dvrId, channel), result);
				}
				post(PlayInfo.NetMsgSearchDayDone.getValue(), 0, dvrId, channel, flag);
			}
		});
	}

	/** The segments of the last day search of (dvrId, channel) in time order; null when it failed. */
	public synchronized ArrayList<SearchChannelObject> searchDayDetail(int dvrId, int channel) {
		return mDayResults.get(key(dvrId, channel));
	}

	// ---------------------------------------------------------------- recorded play

	/**
	 * Plays the recordings of a day from the start to the end time. A stream of the sync group
	 * (isSync) waits for startPlaySync. alarmType selects recording types (-1 or 0xFF = all).
	 */
	public void playStart(int dvrId, int channel, int year, int month, int day, int startH, int startM,
			int startS, int endH, int endM, int endS, boolean isSync, long flag, int alarmType,
			int devPlayBackCap, int reserved) {
		Login login = getLogin(dvrId);
		Play play = newPlay(dvrId, channel, flag);
		int ret = NetSdk.ERR_HANDLE;
		if (play != null) {
			play.mSync = isSync;
			if (isSync) {
				play.mStream.pause();
			}
			ret = NetSdk.openPlayback(login.mHandle, channel, year, month, day, startH * 3600 + startM * 60 + startS,
					endH * 3600 + endM * 60 + endS, alarmType, play.mStream);
		}
		if (ret < 0) {
			removePlay(dvrId, channel);
		}
		PlayInfo info = PlayInfo.NetMsgRecordPlayOpenStreamSuccess;
		if (ret == NetSdk.ERR_NO_DATA) {
			info = PlayInfo.NetMsgRecordPlayNoData;
		} else if (ret == NetSdk.ERR_BUSY) {
			info = PlayInfo.NetMsgRecordPlayMutexPlayback;
		} else if (ret < 0) {
			info = PlayInfo.NetMsgRecordPlayOpenStreamFail;
		}
		post(2, info, dvrId, channel, flag);
	}

	public void playStop(int dvrId, int channel, boolean isSync) {
		removePlay(dvrId, channel);
	}

	public void playPause(int dvrId, int channel) {
		Play play = getPlay(dvrId, channel);
		if (play != null) {
			play.mStream.pause();
		}
	}

	public void playResume(int dvrId, int channel) {
		Play play = getPlay(dvrId, channel);
		if (play != null) {
			play.mStream.resume();
		}
	}

	/** Speed 1, 2 ... 16, or -2 ... -16 for 1/2 ... 1/16. */
	public void playFF(int dvrId, int channel, int speed, int devPlayBackCap) {
		Play play = getPlay(dvrId, channel);
		if (play != null) {
			play.mStream.setSpeed(speed);
		}
	}

	public void playSingleFrame(int dvrId, int channel) {
		Play play = getPlay(dvrId, channel);
		if (play != null) {
			play.mStream.step();
		}
	}

	public void playSeek(int dvrId, int channel, int year, int month, int day, int h, int m, int s,
			int endH, int endM, int endS, boolean isSync) {
		Play play = getPlay(dvrId, channel);
		if (play != null) {
			play.mStream.seek(h * 3600 + m * 60 + s, endH * 3600 + endM * 60 + endS);
		}
	}

	/** Lets a sync-group stream go on after a seek. */
	public void playReplayRecord(int dvrId, int channel) {
		playResume(dvrId, channel);
	}

	/** 0 turns the sound on, 1 or -1 off. */
	public void playMute(int dvrId, int channel, int v) {
		liveMute(dvrId, channel, v);
	}

	public void playRecordStart(int dvrId, int channel, String filePath) {
		liveStartRecord(dvrId, channel, filePath);
	}

	public void playRecordStop(int dvrId, int channel) {
		liveStopRecord(dvrId, channel);
	}

	/** Time of the last frame of (dvrId, channel) in microseconds (device clock as UTC), or -1. */
	public long getPlayTime(int dvrId, int channel) {
		Play play = getPlay(dvrId, channel);
		return play != null ? play.mTime : -1;
	}

	/** The clock of the sync group: the last moment its timeline played, or -1. */
	public long getPlayTimeSync() {
		List<Play> group = syncGroup();
		return group.isEmpty() ? -1 : group.get(0).mStream.time();
	}

	/** true: the group breaks up; false: the group halts until startPlaySync. */
	public void stopPlaySync(boolean all) {
		for (Play play : syncGroup()) {
			if (all) {
				play.mSync = false;
				play.mStream.sync(null);
			} else {
				play.mStream.pause();
			}
		}
	}

	/** The streams of the group play one timeline from here on, that of its first open stream. */
	public void startPlaySync() {
		List<Stream> streams = new ArrayList<Stream>();
		for (Play play : syncGroup()) {
			streams.add(play.mStream);
		}
		for (Stream stream : streams) {
			stream.sync(streams);
		}
		playResumeSync();
	}

	public void playPauseSync() {
		for (Play play : syncGroup()) {
			play.mStream.pause();
		}
	}

	public void playResumeSync() {
		for (Play play : syncGroup()) {
			play.mStream.resume();
		}
	}

	public void playFFSync(int speed) {
		for (Play play : syncGroup()) {
			play.mStream.setSpeed(speed);
		}
	}

	public void playSingleFrameSync() {
		for (Play play : syncGroup()) {
			play.mStream.step();
		}
	}

	// ---------------------------------------------------------------- two-way talk

	/** Opens two-way talk; negative when the device is not logged in or talks with another client. */
	public int talkStart(int dvrId) {
		return NetSdk.talk(handleOf(dvrId), true);
	}

	public void talkStop(int dvrId) {
		NetSdk.talk(handleOf(dvrId), false);
	}

	// ---------------------------------------------------------------- configuration

	public ConfInfoData getInfoParameter(int dvrId) {
		List<Map<String, Object>> info = NetSdk.getConfig(handleOf(dvrId), "info");
		return info != null ? toBean(ConfInfoData.class, info.get(0)) : null;
	}

	public int initLiveParameter(int dvrId) {
		return Math.min(fetch(dvrId, "live", "live", ConfLiveData.class),
				fetch(dvrId, "liveosd", "liveosd", ConfLiveOsdSetData.class));
	}

	public ConfLiveOsdSetData getConfLiveOsdSetData(int dvrId) {
		ArrayList<ConfLiveOsdSetData> osd = cached(dvrId, "liveosd");
		return osd != null ? osd.get(0) : null;
	}

	public ArrayList<ConfLiveData> getConfLiveDataList(int dvrId) {
		return cached(dvrId, "live");
	}

	public int setLiveParameter(int dvrId, ArrayList<ConfLiveData> liveDatas, ConfLiveOsdSetData osdSetData) {
		return Math.min(store(dvrId, "live", liveDatas), store(dvrId, "liveosd", single(osdSetData)));
	}

	public int initNVRLiveParameter(int dvrId) {
		return Math.min(fetch(dvrId, "nvrlive", "nvrlive", ConfNVRLiveData.class),
				fetch(dvrId, "liveosd", "liveosd", ConfLiveOsdSetData.class));
	}

	public ConfLiveOsdSetData getNVRConfLiveOsdSetData(int dvrId) {
		return getConfLiveOsdSetData(dvrId);
	}

	public ArrayList<ConfNVRLiveData> getNVRConfLiveDataList(int dvrId, int channelNum) {
		return cached(dvrId, "nvrlive");
	}

	public int setNVRLiveParameter(int dvrId, ArrayList<ConfNVRLiveData> liveDatas, ConfLiveOsdSetData osdSetData) {
		return Math.min(store(dvrId, "nvrlive", liveDatas), store(dvrId, "liveosd", single(osdSetData)));
	}

	/** Stream type 0 main, 1 sub, 2 mobile; one entry per channel. */
	public int initStreamParameter(int streamType, int channelNum, int dvrId) {
		return fetch(dvrId, "stream" + streamType, "stream", ConfStreamData.class);
	}

	public ArrayList<ConfStreamData> getStreamParameter(int channelNum, int dvrId) {
		return cached(dvrId, "stream");
	}

	public int setStreamParameter(int streamType, int dvrId, ArrayList<ConfStreamData> streamDatas) {
		return store(dvrId, "stream" + streamType, streamDatas);
	}

	public int initNetworkParameter(int dvrId) {
		return fetch(dvrId, "network", "network", ConfNetworkData.class);
	}

	public ConfNetworkData getNetworkParameter(int dvrId) {
		ArrayList<ConfNetworkData> network = cached(dvrId, "network");
		return network != null ? network.get(0) : null;
	}

	public int setNetworkParameter(int dvrId, ConfNetworkData networkData) {
		return store(dvrId, "network", single(networkData));
	}

	public int initScheduleParameter(int dvrId) {
		return fetch(dvrId, "schedule", "schedule", ConfScheduleData.class);
	}

	public ArrayList<ConfScheduleData> getScheduleParameter(int dvrId) {
		return cached(dvrId, "schedule");
	}

	public int setScheduleParameter(int dvrId, ArrayList<ConfScheduleData> scheduleDatas) {
		return store(dvrId, "schedule", scheduleDatas);
	}

	public int initUserParameter(int dvrId) {
		return fetch(dvrId, "user", "user", ConfUserData.class);
	}

	public ArrayList<ConfUserData> getUserParameter(int dvrId) {
		return cached(dvrId, "user");
	}

	/** Writes the user list back; a user with a non-empty password gets it as the new one. */
	public int setUserParameter(int dvrId, ArrayList<ConfUserData> userDatas) {
		return store(dvrId, "user", userDatas);
	}

	// ---------------------------------------------------------------- helpers

	/** The SDK handle of the device's login, or an SDK error when it is not logged in. */
	int handleOf(int dvrId) {
		Login login = getLogin(dvrId);
		return login != null ? login.mHandle : NetSdk.ERR_HANDLE;
	}

	private static int key(int dvrId, int channel) {
		return (dvrId << 8) | (channel & 0xFF);
	}

	private synchronized Login getLogin(int dvrId) {
		return mLogins.get(dvrId);
	}

	private synchronized ArrayList<Integer> loggedIn() {
		return new ArrayList<Integer>(mLogins.keySet());
	}

	private synchronized Play getPlay(int dvrId, int channel) {
		return mPlays.get(key(dvrId, channel));
	}

	/** Closes what (dvrId, channel) played and keeps a new stream for it; null when not logged in. */
	private Play newPlay(int dvrId, int channel, long flag) {
		removePlay(dvrId, channel);
		Login login = getLogin(dvrId);
		if (login == null) {
			return null;
		}
		Play play = new Play(dvrId, channel, flag, login.mName);
		synchronized (this) {
			mPlays.put(key(dvrId, channel), play);
		}
		return play;
	}

	private void removePlay(int dvrId, int channel) {
		Play play;
		synchronized (this) {
			play = mPlays.remove(key(dvrId, channel));
		}
		if (play != null) {
			play.close();
		}
	}

	private synchronized List<Play> syncGroup() {
		ArrayList<Play> group = new ArrayList<Play>();
		for (Play play : mPlays.values()) {
			if (play.mSync) {
				group.add(play);
			}
		}
		return group;
	}

	private void post(int type, PlayInfo info, int dvrId, int channel, long flag) {
		post(type, info.getValue(), dvrId, channel, flag);
	}

	private void post(int type, int data, int dvrId, int channel, long flag) {
		DataUpdater updater = mDataUpdater;
		if (updater != null) {
			updater.viewInfoUpdate(type, data, 0, dvrId, channel, flag);
		}
	}

	/** Reads a setting list from the device into the cache; 1, or -1 on failure. */
	private int fetch(int dvrId, String section, String name, Class<?> type) {
		Login login = getLogin(dvrId);
		List<Map<String, Object>> values = NetSdk.getConfig(handleOf(dvrId), section);
		if (login == null || values == null) {
			return -1;
		}
		ArrayList<Object> beans = new ArrayList<Object>();
		for (Map<String, Object> value : values) {
			beans.add(toBean(type, value));
		}
		synchronized (this) {
			login.mConf.put(name, beans);
		}
		return 1;
	}

	@SuppressWarnings("unchecked")
	private synchronized <T> ArrayList<T> cached(int dvrId, String name) {
		Login login = mLogins.get(dvrId);
		return login != null ? (ArrayList<T>) login.mConf.get(name) : null;
	}

	/** Writes a setting list to the device; 1, or negative on failure. */
	private int store(int dvrId, String section, List<?> beans) {
		if (beans == null) {
			return -1;
		}
		ArrayList<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
		for (Object bean : beans) {
			values.add(toMap(bean));
		}
		return NetSdk.setConfig(handleOf(dvrId), section, values);
	}

	private static <T> List<T> single(T bean) {
		if (bean == null) {
			return null;
		}
		ArrayList<T> list = new ArrayList<T>();
		list.add(bean);
		return list;
	}

	/** The SDK's key of a field: its name without the m prefix. */
	private static String keyOf(Field field) {
		String name = field.getName();
		boolean prefixed = name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1));
		return prefixed ? name.substring(1) : name;
	}

	private static <T> T toBean(Class<T> type, Map<String, Object> values) {
		try {
			T bean = type.getDeclaredConstructor().newInstance();
			fill(bean, values);
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void fill(Object bean, Map<String, Object> values) {
		for (Field field : bean.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !values.containsKey(keyOf(field))) {
				continue;
			}
			Object value = values.get(keyOf(field));
			if (value instanceof List) {
				Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				ArrayList<Object> items = new ArrayList<Object>();
				for (Object item : (List<?>) value) {
					items.add(toBean(itemType, (Map<String, Object>) item));
				}
				value = items;
			}
			try {
				field.setAccessible(true);
				field.set(bean, value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static Map<String, Object> toMap(Object bean) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		for (Field field : bean.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(bean);
				if (value instanceof List) {
					ArrayList<Object> items = new ArrayList<Object>();
					for (Object item : (List<?>) value) {
						items.add(toMap(item));
					}
					value = items;
				}
				values.put(keyOf(field), value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return values;
	}
}

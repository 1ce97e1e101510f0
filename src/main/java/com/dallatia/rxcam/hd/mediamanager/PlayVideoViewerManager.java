/*
 * Drives a grid of video windows in two modes. Mode 0 is live view over 36 slots using the live
 * start and stop calls. Any other mode is playback over 4 slots, with time bars, day searches and
 * synchronized play. Each slot's state is a PlayVideoData in mPlayVideoDataList at the slot's
 * index, and the start, stop, pause, speed and audio methods update that entry and then call
 * SCDevice. Device events reach the DataObserver methods, become Handler messages, and come back
 * through the processPlayVideoView methods, startRender and searchDayDetail, which find the slot
 * again by dvr id, channel and start flag. Call init, then initViewPager, and in playback
 * setmTimeBarsLayout, before anything else.
 */
package com.dallatia.rxcam.hd.mediamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.hd.activity.LiveFragment;
import com.dallatia.rxcam.hd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcam.hd.customwigdet.MultiViewLayout;
import com.dallatia.rxcam.hd.customwigdet.VideoViewerLayoutGroup;
import com.dallatia.rxcam.hd.timebar.TimeBarsLayout;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Shared manager that implements DataObserver so device events reach it; the slot list, selection,
 * paging and sync counters below are shared by every method, including the worker threads started
 * for snapshots, recordings and stream starts.
 */
public class PlayVideoViewerManager implements DataObserver{
	
	
	private static final String TAG = PlayVideoViewerManager.class.getSimpleName();
	
	private DBhelper mDBhelper; 
	private Handler mHandler;
	private Context mContext;
	private PTZController mPtzController = null;
	private SCDevice mScDevice;
	private DevicesManager mDevicesManager;
	private TimerTaskManager mTimerTaskManager;
	
	private TimeBarsLayout mTimeBarsLayout;
	private DragGridViewAdapter mDragGridViewAdapter;
	private VideoViewerLayoutGroup mLiveViewPager;
	private List<MultiViewLayout> pageViews;
	private ExpandableListAdapter mExpandableListAdapter;
	public static PlayVideoViewerManager mLiveVideoViewerManager;
	public List<PlayVideoData> mPlayVideoDataList = new LinkedList<PlayVideoData>();
	private List<SearchDeviceDaysData> mSearchDeviceDaysDataList = new ArrayList<SearchDeviceDaysData>();
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();
	
	/**
	 * pages and totalViews are recomputed by selectedModeAndRefreshViews; in live mode with 4
	 * views per page pages becomes ceil(80 / 4) = 20 and totalViews 80, while playback always
	 * keeps totalViews at 4.
	 */
	private int pages = 36;
	private int totalViews = 36;
	/**
	 * Saved to and read back from the "live" preferences together with the view group's own copy
	 * of the same value.
	 */
	private int oldShowViews = 1;
	/**
	 * Previously selected slot, set in itemPositionClick so its background can be reset and its
	 * audio muted when the selection moves.
	 */
	private int oldCurrPosition = 0;
	/**
	 * Index of the selected slot in mPlayVideoDataList; snapshot, record, favourite, PTZ, audio
	 * and stream-type actions all act on this slot.
	 */
	private int currPosition = 0;
	/**
	 * First slot of the shown page, currPage * showViews; a multi-channel start places channel j
	 * in slot currPageIndex + j.
	 */
	private int currPageIndex = 0;
	private int currPage = 0;
	/**
	 * Page shown before the latest change; the page listener stops windows on oldPage and starts
	 * those on currPage, then sets oldPage to currPage.
	 */
	private int oldPage = 0;
	/**
	 * Number of played slots read back by restoreLiveStatus; only saved slots whose position is
	 * below it are restarted.
	 */
	private int mScreenCount;
	/**
	 * 0 selects the live calls and 36 slots; any other value selects the playback calls, 4 slots
	 * and the time bar layout.
	 */
	private int mPlayMode = 0;
	
	/**
	 * Set from the isScale argument of selectedModeAndRefreshViews; in playback it forces stream
	 * type 0 on restart and widens which slots the page listener restarts.
	 */
	private boolean isFullScreen = false;
	/**
	 * When true, playback slots move together: per-slot speed and pause calls are skipped in
	 * favour of the ...Sync calls, and starts are counted so startPlaySync runs once for the
	 * group.
	 */
	private boolean isSync = false;
	/**
	 * Armed by setPushPlayTime; the next real start in slot 0 consumes isPush and marks that slot,
	 * and searchDayDetail then starts it at pushPlayTime's hour, minute and second instead of
	 * midnight.
	 */
	private boolean isPush = false;
	public long pushPlayTime = 0;
	
	/**
	 * Guards so one batch of channel starts posts 106 or 107 at most once each; playVoide and
	 * restoreLiveStatus clear them when the batch ends.
	 */
	private boolean isPopUserAuthorizedToast;
	private boolean isHaveOneChannelNoRight;

	/**
	 * countSyncPlay is the number of sync playbacks expected and countPlay the number started so
	 * far; each failed start lowers countSyncPlay so the two can still meet in playSync. Example:
	 * 3 channels selected and one lacks rights, so 3 drops to 2, and the second successful start
	 * makes countPlay 2 and launches the group.
	 */
	private int countSyncPlay = 0;
	private int countPlay = 0;
	/**
	 * Set to the number of selected channels by searchSelectChannelTime; stopPlayByNoData counts
	 * it down and posts 219 when it reaches 0, meaning every selected channel had no recordings.
	 */
	public int mSelVideosNumForCheckVideoExist = -1;
	public int mSelVideosNumForCheckDate = -1;
	/**
	 * Playback audio switch toggled by setSound; live mode reads LiveFragment.isOpenAudio instead.
	 * Playback sound is only unmuted at normal speed, index 4.
	 */
	private boolean isOpenAudio = false;
	/**
	 * Positions where a live stream was started, compacted by reSortAllWindow. The start threads
	 * add to it while the main thread sorts it.
	 */
	public List<Integer> mPlayingPos = Collections.synchronizedList(new ArrayList<Integer>());
	
	/**
	 * Delay in milliseconds before a relay stop task fires: 600000 ms is 10 minutes.
	 */
	private static final int EXECUTE_TIME = 600000;
	/**
	 * Single Timer created in init that runs the relay stop tasks; TimerTaskManager keeps the
	 * tasks by ddnsid so they can be looked up and removed.
	 */
	private Timer relayStopTimer;

	/**
	 * Page index last selected while one view per page was shown, or -1; the double-click branch
	 * of the page listener uses it to find the grid page to return to.
	 */
	private int oneShowViewPageIndex = -1;
	
	/**
	 * Speed table indexed by playSpeedIndex: index 4 holds 1 and is normal speed, indices 0 to 3
	 * are labelled 1/16 to 1/2 by getSpeedInfo and 5 to 8 are x2 to x16. Pause, stop and resume
	 * paths reset a slot to index 4 so the device is back at normal speed.
	 */
	private int[] playSpeeds = { -16, -8, -4, -2, 1, 2, 4, 8, 16 };

	/**
	 * Lazily creates the shared instance; it starts with no handler, context or slots, so init
	 * must run before any other call.
	 */
	public static PlayVideoViewerManager getInstance() {
		if (mLiveVideoViewerManager == null) {
			mLiveVideoViewerManager = new PlayVideoViewerManager();
		}
		return mLiveVideoViewerManager;
	}
	
	/**
	 * Binds handler, context and mode, fills mPlayVideoDataList with one empty PlayVideoData per
	 * slot (36 in mode 0, 4 otherwise), creates the relay Timer and fetches the device singletons.
	 * The list must be filled before initViewPager hands it to the view group.
	 */
	public void init(Handler mHandler, Context context, int playMode) {
		this.mHandler = mHandler;
		mContext = context;
		mPlayMode = playMode;
		
		// Live starts as 36 pages of one view, matching the 36 slots; selectedModeAndRefreshViews
		// recomputes both values on the first layout change.
		if (playMode == 0) {
			this.pages = 36;
			this.totalViews = 36;
			for (int i = 0; i < totalViews; i++) { 
				mPlayVideoDataList.add(new PlayVideoData()); 
			}
		} else {
			this.pages = 1; 
			this.totalViews = 4;
			for (int i = 0; i < 4; i++) { 
				mPlayVideoDataList.add(new PlayVideoData()); 
			}
		}
		relayStopTimer = new Timer();
		mTimerTaskManager = TimerTaskManager.getInstance();
		
		initDevice();
	}
	
	/**
	 * Creates the PTZ controller and fetches the device manager, SCDevice and DB helper only when
	 * missing, but re-registers the handler with the device manager on every call so it always
	 * targets the latest handler.
	 */
	private void initDevice() {
		if ( mPtzController == null ) {
			mPtzController = new PTZController(SCDevice.getInstance());
		}
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext); 
		}
		mDevicesManager.setPlayHandler(mHandler);
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance(); 
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}
	}
	
	
	/**
	 * Wires the view group to the shared slot list, this manager and the handler, installs the
	 * adapter and opens page 0; the LivePageChangeListener registered last is what stops and
	 * starts windows as pages change.
	 */
	public void initViewPager(VideoViewerLayoutGroup mLiveViewPager, DragGridViewAdapter mDragGridViewAdapter) {
		this.mLiveViewPager = mLiveViewPager;
		this.mDragGridViewAdapter = mDragGridViewAdapter; 
		this.mLiveViewPager.setmPlayVideoDataList(mPlayVideoDataList);
		this.mLiveViewPager.setmPlayVideoViewerManager(this);
		this.mLiveViewPager.setmHandler(mHandler);
		
		this.mLiveViewPager.setAdapter(mDragGridViewAdapter);
		this.mDragGridViewAdapter = mDragGridViewAdapter;
		this.mLiveViewPager.setCurrentItem(0);
		this.mLiveViewPager.setOnPageChangeListener(new LivePageChangeListener());
	}
	
	/**
	 * Starts video for a notification after stopOrPlayAll and a return to page 0. A HandlerCode
	 * other than 1 treats channel as one number played in slot 0. HandlerCode 1 treats it as a
	 * "-"-separated list turned into a byte array, where bytes equal to 49 mark channels to play
	 * and their count picks the layout. With no channel, every channel of the device is started,
	 * with the layout taken from its channel count.
	 */
	public void playVideoByNotification(String backDevName, String channel, int HandlerCode) {
		EyeHomeDevice eyeHomeDevice;
		stopOrPlayAll();
		mLiveViewPager.setCurrentItem(0);
		if (channel != null && !channel.equals("")) {
			if (HandlerCode != 1) {
				this.onViewStopDrag(backDevName, Integer.parseInt(channel), 1, 0, -1, true);
			} else {
				String channelStr[] = AppUtil.String2StringsArr(channel, "-");
				int bytelength = channelStr.length;
				byte data[] = new byte[0];
				// Each number is converted with int2Bytes and merged with the bytes collected so
				// far via byteMerger; the matching loop below reads the result from its last byte
				// backwards.
				for (String aChannelStr : channelStr) {
					data = AppUtil.byteMerger(AppUtil.int2Bytes(Integer.parseInt(aChannelStr)), data);
				}
				int count = 0;
				int chnlength = data.length;
				for (int i = 0; i < chnlength; i++) {
					if (data[i] == 49) {
						count++;
					}
				}
				// getShowViews picks the layout for the number of marked bytes; the layout only
				// changes when at least one byte was marked.
				int viewNum = AppUtil.getShowViews(count);
				if (count > 0) {
					this.selectedModeAndRefreshViews(viewNum, true, false,
							false);
				}

				// start counts marks found so far, and the channel number is i, the distance from
				// the last byte. The first viewNum marks start at once in slots 0 to viewNum - 1;
				// later ones are only stored as played with position start % viewNum. Example:
				// viewNum 4 and 6 marks play 4 slots and store the last two in slots 4 and 5 with
				// positions 0 and 1.
				int start = 0;
				for (int i = 0; i < chnlength; i++) {
					if (data[bytelength * 32 - i - 1] == 49) {
						if (start < viewNum) {
							this.onViewStopDrag(backDevName, i, 1,
									start, -1, true);
						} else {
							PlayVideoData playVideoData = mPlayVideoDataList
									.get(start);
							playVideoData.setChannel(i);
							playVideoData.setDeviceName(backDevName);
							playVideoData.setPlayed(true);
							int currposition = start % viewNum;
							playVideoData.setPosition(currposition);
						}
						start++;
					}
				}
			}
		} else {
			eyeHomeDevice = mDevicesManager
					.getEyeHomeDeviceByDevName(backDevName);

			int ChannelNum = eyeHomeDevice.getChannelNum();
			// Rounds the device's channel count to a layout: 0 becomes 1, 7 to 9 become 9 and
			// above 9 becomes 16, while 1 to 6 are kept, so 5 stays 5. One onViewStopDrag call
			// then starts channels 0 to count - 1 from the page's first slot.
			if (ChannelNum == 0) {
				ChannelNum = 1;
			} else if (ChannelNum > 6 && ChannelNum <= 9) {
				ChannelNum = 9;
			} else if (ChannelNum > 9) {
				ChannelNum = 16;
			}
			this.selectedModeAndRefreshViews(ChannelNum, true, false, false);
			this.mLiveViewPager.setCurrentItem(0);
			if (eyeHomeDevice.getChannelNum() > 0) {
				this.onViewStopDrag(backDevName, 0,
						eyeHomeDevice.getChannelNum(), 0, -1, true);
			}
		}
	}
	
	/**
	 * Restores a saved live layout. It reads the "live" preferences and clears them at once so the
	 * same state is applied only once, then fills slots from datas. Each element is
	 * "channel:deviceName:played:position" as built by getAllPlayedInfo; "3:Lobby:true:5" fills
	 * slot 5 with channel 3 of device "Lobby". Every restored slot ends up played and stopped
	 * whatever its third field says, and only those with a position below mScreenCount are
	 * restarted.
	 */
	public void restoreLiveStatus(String[] datas) {
		SharedPreferences preferences = mContext.getSharedPreferences("live",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// 获取当前选中的视图索引
		currPosition = preferences.getInt("currPosition", 0);
		mScreenCount = preferences.getInt("screenCount", 1);
		mLiveViewPager.setmShowViews(preferences.getInt("showViews", 4));
		mLiveViewPager.setmShowPageCount(preferences.getInt("showPageCount", 1));
		mLiveViewPager.setmOldShowViews(preferences.getInt("oldShowViews", 1));
		mLiveViewPager.setScaledToFull(preferences.getBoolean(
				"isScaledToFull", false));
		mLiveViewPager.setmNormalViewPage(preferences.getInt("mNormalViewPage",
				0));
		oneShowViewPageIndex = preferences.getInt("oneShowViewPageIndex", -1);
		// These defaults apply when nothing was saved: 4 views per page, 1 page shown and 8 pages.
		this.pages = preferences.getInt("pages", 8);
		this.currPage = preferences.getInt("currPage", 0);
		this.isFullScreen = preferences.getBoolean("isFullScreen", false);
		this.oldShowViews = preferences.getInt("oldShowViews", 1);

		editor.clear();
		editor.commit();

		// oldPage is set before setCurrentItem, so if the page listener runs for this page it sees
		// no change and does not move the selection.
		oldPage = currPage;

		mLiveViewPager.setCurrentItem(currPage);
		currPageIndex = mLiveViewPager.getCurrPageIndex();

		for (String data : datas) {
			String[] video = data.split(":");
			PlayVideoData playVideoData = mPlayVideoDataList
					.get(Integer.valueOf(video[3]));
			playVideoData.setChannel(Integer.valueOf(video[0]));
			playVideoData.setDeviceName(video[1]);
			playVideoData.setPlayed(Boolean.valueOf(video[2]));
			playVideoData.setPosition(Integer.valueOf(video[3]));
			playVideoData.setStop(true);
			playVideoData.setPlayed(true);
			playVideoData.setPause(false);
			playVideoData.setSingleFrame(false);
			if (playVideoData.getPosition() < mScreenCount) {
				this.onViewStopDrag(playVideoData.getDeviceName(),
						playVideoData.getChannel(), 1,
						playVideoData.getPosition(), -1, true);
			}
		}
		// Restarts in the loop may have set the rights-message guards; clearing them lets the next
		// batch report missing rights again.
		isHaveOneChannelNoRight = false;
		isPopUserAuthorizedToast = false;
	}
	
	
	/**
	 * Saves the live layout, only in live mode and only when some slot is in use. Nothing is
	 * written when no slot is both played and unpaused, since getAllPlayedInfo then returns "".
	 * The keys written here are the ones restoreLiveStatus reads back.
	 */
	public void saveLiveStatus() {
		if (checkAllVideoViewIsUsed() && mPlayMode == 0) {
			// 获取播放窗口所有在线通道名称、ID以及预览状态
			String data = getAllPlayedInfo();

			if (!data.equalsIgnoreCase("")) {
				SharedPreferences preferences = mContext.getSharedPreferences(
						"live", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("datalist", data);
				edit.putInt("showViews", mLiveViewPager.getmShowViews());
				edit.putInt("screenCount", mLiveViewPager.getmScreenCount());
				edit.putInt("showPageCount",
						mLiveViewPager.getmShowPageCount());
				edit.putInt("oldShowViews", mLiveViewPager.getmOldShowViews());
				edit.putInt("pages", pages);
				edit.putInt("currPage", mLiveViewPager.getCurrentItem());
				// 获取当前选中的视图索引
				edit.putInt("currPosition", currPosition);
				edit.putBoolean("isFullScreen", isFullScreen);
				edit.putBoolean("isScaledToFull", mLiveViewPager.isScaledToFull);

				edit.putInt("oneShowViewPageIndex", oneShowViewPageIndex);
				edit.putInt("mNormalViewPage",
						mLiveViewPager.getmNormalViewPage());
				edit.putInt("playtype",
						mPlayVideoDataList.get(currPosition).getStreamType());
				edit.commit();
			}
		}
	}
	
	
	/**
	 * Takes a still of the selected used slot. Without external storage only 131 is posted.
	 * Otherwise it beeps, has SCDevice.snapshot write the file on a background thread, and records
	 * the picture in the database at once without waiting for that thread. The slot's image view
	 * fades from opaque to 0.1 alpha over 300 ms and is hidden when the fade ends, and 130 with
	 * the slot under "position" follows a second later.
	 */
	public void doSnapCapture(final BeepManager mBeepManager) {
		final PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData == null || !playVideoData.isUsed()) {
			return;
		}
		if ( AppUtil.existSDCard() ) {
			mBeepManager.playBeepSoundAndVibrate();
			final int dvrId = playVideoData.getDvrId();
			final int channel = playVideoData.getChannel();
			final String imagename = AppUtil.getMediaFileName("IMAGE", "");
			final String imagepath = ApplicationAttr.getSnapshotImageDir() + imagename;
			// dvrId, channel and path are copied into final locals first, so later changes to the
			// slot do not alter the capture.
			new Thread() {
				public void run() {
					SCDevice.snapshot(dvrId, channel, imagepath, 0);
					super.run();
				}
			}.start();
			mDBhelper.savePicture(playVideoData.getDeviceName(), channel, imagename,
					String.valueOf(Calendar.getInstance().getTimeInMillis()));
			final VideoViewerLayout videoViewer = this.getVideoViewerLayout(currPosition);
			videoViewer.showImage();
			AlphaAnimation animation = new AlphaAnimation(1f, 0.1f);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {              

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					videoViewer.hideImage();         
				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}

			});
			animation.setDuration(300);
			videoViewer.getShowImageView().setAnimation(animation);
			animation.start();

			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 130;
				

				Bundle bundle =new Bundle();
				bundle.putInt("position", currPosition);
				msg.setData(bundle);

				mHandler.sendMessageDelayed(msg, 1000);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(131);
			}
		}
		
	}
	
	/**
	 * Hides the image that doSnapCapture showed on the given slot's window.
	 */
	public void hideImageAfterSnapshot(int position) {
		VideoViewerLayout videoViewer = this.getVideoViewerLayout(position);
		videoViewer.hideImage();
	}
	
	
	/**
	 * Toggles recording on the selected used slot; when external storage is not mounted it posts
	 * 131 and changes nothing.
	 */
	public void doRecord() {
		final PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData.isUsed() && mScDevice !=null) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(131);
				}
				return;
			}
			if (!playVideoData.isRecording()) {
				startRecord(playVideoData);
			} else {
				stopRecord(playVideoData);
			}
		}
	}
	
	
	/**
	 * Marks the slot as recording first and posts 139 with arg1 1. Two threads then save a
	 * thumbnail and start the recording, with the live or playback record call chosen by mode. The
	 * database row naming both files is written immediately, before either thread finishes.
	 */
	private void startRecord(final PlayVideoData playVideoData) {
		playVideoData.setRecording(true);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 139;
			msg.arg1 = 1;
			msg.arg2 = 1;
			mHandler.sendMessage(msg);
		}

		final String imagename = AppUtil.getMediaFileName("IMAGE", "");
		final String imagepath = ApplicationAttr.getSnapshotImageDir() + imagename;

		final String videoname = AppUtil.getMediaFileName("VIDEO", "");
		final String videopath = ApplicationAttr.getRecordVideoDir() + videoname;

		new Thread() {
			public void run() {
				SCDevice.snapshot(playVideoData.getDvrId(), playVideoData.getChannel(),imagepath, 0);
				super.run();
			}
		}.start();

		new Thread() {
			public void run() {
				if (mPlayMode == 0) {
					mScDevice.liveStartRecord(
							playVideoData.getDvrId(),
							playVideoData.getChannel(),
							videopath);
				} else {
					mScDevice.playRecordStart(
							playVideoData.getDvrId(),
							playVideoData.getChannel(),
							videopath);
				}
				super.run();
			}
		}.start();

		mDBhelper.saveRecord(playVideoData.getDeviceName(),
				playVideoData.getChannel(), videoname, imagename,
				String.valueOf(Calendar.getInstance().getTimeInMillis()));
	}
	
	
	/**
	 * Clears the flag and posts 139 with arg1 0 before calling the mode's stop-record call, and
	 * 172 follows in either mode. resetLiveMiniView and startPlayVideo call this before closing a
	 * stream, so a recording ends before its stream does.
	 */
	public void stopRecord(PlayVideoData playVideoData) {
		playVideoData.setRecording(false);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 139;
			msg.arg1 = 0;
			msg.arg2 = 1;
			mHandler.sendMessage(msg);
		}
		if (mPlayMode == 0) {
			mScDevice.liveStopRecord(playVideoData.getDvrId(),
					playVideoData.getChannel());
			if (mHandler != null) {
				mHandler.sendEmptyMessage(172);
			}
		} else {
			mScDevice.playRecordStop(playVideoData.getDvrId(),
					playVideoData.getChannel());
			if (mHandler != null) {
				mHandler.sendEmptyMessage(172);
			}
		}
	}
	
	
	/**
	 * Posts the record-button state as 139; itemPositionClick sends isSingle 0, while startRecord
	 * and stopRecord send 1 in their own messages.
	 */
	private void resetRecordBg(int status, int isSingle) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 139;
			msg.arg1 = status;
			msg.arg2 = isSingle;
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Toggles the selected slot's device and channel in the favourites table. Adding posts 173
	 * with arg1 1 and then 132; removing posts 173 with arg1 0 and then 149. A missing or unused
	 * slot changes nothing.
	 */
	public void addViewToFavorite() {
		int currposition = currPosition;
		PlayVideoData playVideoData = getPlayVideoData(currposition);
		if (playVideoData == null || !playVideoData.isUsed()) {
			return;
		}
		String devName = playVideoData.getDeviceName();
		int channel = playVideoData.getChannel();
		if (!mDBhelper.isFavorite(devName, channel)) {
			mDBhelper.saveFavorite(devName, channel);
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 173;
				msg.arg1 = 1;
				msg.arg2 = 1;
				mHandler.sendMessage(msg);
				mHandler.sendEmptyMessage(132);
			}
		} else {
			mDBhelper.deleteFavorite(devName, channel);
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 173;
				msg.arg1 = 0;
				msg.arg2 = 1;
				mHandler.sendMessage(msg);
				mHandler.sendEmptyMessage(149);
			}
		}
	}

	
	/**
	 * Toggles the selected slot. A used slot has its stream closed but keeps its device and
	 * channel, is marked paused, and the method returns true. Otherwise the stored device and
	 * channel are started again in the same slot and false is returned.
	 */
	public boolean stopOrPlayOne() {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData.isUsed()) {
			this.stopPlayVideoView(currPosition, false, true, false);
			playVideoData.setSingleFrame(false);
			playVideoData.setPause(true);
			return true;
		} else if (playVideoData != null) {
			this.onViewStopDrag(playVideoData.getDeviceName(),
					playVideoData.getChannel(), 1, currPosition, -1, true);
			return false;
		}
		return false;
	}
	
	
	/**
	 * Toggles every slot, not just the current page. When no slot is paused, each played slot is
	 * stopped with its data kept and marked paused, returning true. When any slot is paused, every
	 * played slot is restarted and false is returned.
	 */
	public boolean stopOrPlayAll() {
		boolean isPlayAll = false;
		if (!this.isExistPauseVideoViewInCurrPage()) {
			int currHadPlaylength = mPlayVideoDataList.size();
			int currposition = 0;
			for (int j = 0; j < currHadPlaylength; j++) {
				currposition = j;
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currposition);
				if (playVideoData.isPlayed()) {
					this.stopPlayVideoView(currposition, false, true, false);
					playVideoData.setSingleFrame(false);
					playVideoData.setPause(true);
				}
			}
			isPlayAll = true;
		} else {
			int currHadPlaylength = mPlayVideoDataList.size();
			int currposition = 0;
			for (int j = 0; j < currHadPlaylength; j++) {
				currposition = j;
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currposition);
				if (playVideoData.isPlayed()) {
					this.onViewStopDrag(playVideoData.getDeviceName(),
							playVideoData.getChannel(), 1, currposition, -1,
							true);
				}
			}
			isPlayAll = false;
		}
		return isPlayAll;
	}
	
	
	/**
	 * Stops and clears every slot that is used, loading or played, over 4 slots in playback or 36
	 * in live, after stopping sync playback. In playback the time bars return to the default date
	 * and are rebuilt, and the list adapter drops all in-use marks.
	 */
	public void stopAllPlayVideoViews() {
		int max = 0;
		if (mPlayMode == 1) {
			max = 4;
		} else {
			max = 36;
		}
		if (isSync) {
			mScDevice.stopPlaySync(true);
		}
		for (int i = 0; i < max; i++) {
			PlayVideoData data = getPlayVideoData(i);
			if (data.isUsed() || data.isLoading() || data.isPlayed()) {
				this.stopPlayVideoView(i, false, true, true);
			}
		}
		if (mPlayMode == 1) {
			mTimeBarsLayout.setDateDefault();
			mTimeBarsLayout.buildTimeBar(-1, false);
		}
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeAllUsingDatas();
		}

	}
	
	
	/**
	 * Like stopAllPlayVideoViews but limited to slots whose dvr id matches; in playback each
	 * matching slot's time bar is reset even when that slot was idle.
	 */
	public void stopAllPlayVideoViewsInDev(int dvrID) {
		int max = 0;
		if (mPlayMode == 1) {
			max = 4;
			if (isSync) {
				mScDevice.stopPlaySync(true);
			}
		} else {
			max = 36;
		}
		for (int i = 0; i < max; i++) {
			PlayVideoData data = getPlayVideoData(i);
			if (dvrID == data.getDvrId()) {
				if (data.isUsed() || data.isLoading() || data.isPlayed()) {
					this.stopPlayVideoView(i, false, true, true);
				}
				if (mPlayMode == 1) {
					mTimeBarsLayout.buildDefaultTimeBarbyPos(i);
				}
			}
		}
	}
	
	
	/**
	 * Stops every active slot but keeps its device and channel, marking it paused so it can be
	 * restarted later. In playback every slot's time bar scroll is reset and the bars are rebuilt
	 * for the default date.
	 */
	public void stopAllVideosNotResetData() {
		int max = 0;
		if (mPlayMode == 1) {
			max = 4;
			if (isSync) {
				mScDevice.stopPlaySync(true);
			}
		} else {
			max = 36;
		}
		for (int i = 0; i < max; i++) {
			PlayVideoData data = getPlayVideoData(i);
			if (data.isUsed() || data.isLoading() || data.isPlayed()) {
				this.stopPlayVideoView(i, false, true, false);
				data.setSingleFrame(false);
				data.setPause(true);
			}
			if (mPlayMode == 1) {
				mTimeBarsLayout.resetScollTo(i);
			}
		}
		if (mPlayMode == 1) {
			mTimeBarsLayout.setDateDefault();
			mTimeBarsLayout.buildTimeBar(-1, false);
		}
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeAllUsingDatas();
		}

	}
	
	
	/**
	 * Exit path: sends only the low-level mute and stop calls for active slots and touches neither
	 * slot data nor windows. The selected slot is muted before its stream stops; in playback, sync
	 * play is stopped again for each active slot.
	 */
	public void exitStopAllPlayVideoViews() {
		int max = 0;
		if (mPlayMode == 1) {
			max = 4;
		} else {
			max = 36;
		}
		for (int i = 0; i < max; i++) {
			PlayVideoData data = getPlayVideoData(i);
			if (data.isUsed() || data.isLoading() || data.isPlayed()) {
				if (mPlayMode == 0) {
					if (currPosition == i) {
						mScDevice.liveMute(data.getDvrId(), data.getChannel(),
								-1);
					}
					mScDevice.liveStop(data.getDvrId(),
							data.getChannel());
				} else {
					if (currPosition == i) {
						mScDevice.playMute(data.getDvrId(), data.getChannel(),
								-1);
					}
					if (isSync) {
						mScDevice.stopPlaySync(true);
					}
					mScDevice.playStop(data.getDvrId(),
							data.getChannel(), isSync);
				}
			}
		}
	}
	
	
	/**
	 * Stops the selected slot when it is played. The device is first returned to normal speed
	 * (playSpeeds[4]) using the playback capability of the device found by ddnsid, or 0 when it
	 * has none. The slot's time bar is then reset and the slot stopped with its data cleared.
	 * Returns whether anything was stopped.
	 */
	public boolean stopRelayPlayVideo(String ddnsid) {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		int mDevPlayBackCap = 0;
		EyeHomeDevice device = mDevicesManager
				.getEyeHomeDeviceByDDNSID(ddnsid);

		if (device != null) {
			if (device.getLoginRsp() != null) {
				mDevPlayBackCap = device.getLoginRsp().getDevPlayBackCap();
			}
		}
		if (playVideoData != null && playVideoData.isPlayed()) {
			mScDevice.playFF(playVideoData.getDvrId(),
					playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
			playVideoData.setPlaySpeedIndex(4);
			mTimeBarsLayout.buildDefaultTimeBarbyPos(currPosition);
			this.stopPlayVideoView(currPosition, false, true, true);
			return true;
		}
		return false;
	}

	
	/**
	 * Stops the window at position: halts its rendering, pushes the viewer when isChange is set,
	 * and passes the stop and clear choices to resetLiveMiniView. Positions without a window,
	 * because no adapter is set or the index is negative, return early.
	 */
	public void stopPlayVideoView(final int position, boolean isChange,
			boolean isStopVideo, boolean isClearData) {
		final VideoViewerLayout videoViewerLayout = getVideoViewerLayout(position);
		PlayVideoData data = getPlayVideoData(position);
		if (videoViewerLayout == null) {
			return;
		}
		videoViewerLayout.getVideoViewer().stopRefresh(data.getDvrId(),
				data.getChannel());
		if (isChange) {
			videoViewerLayout.pushVideoViewer();
		}
		resetLiveMiniView(position, isStopVideo, isClearData, false);
	}
	
	
	/**
	 * Core reset for one slot. An active slot that is selected is muted, or type-1 devices get 169
	 * instead. The relay stop task is dropped when this is the device's only window on a relay
	 * login. Recording is ended, the stop call is sent if asked, and the channel leaves the list
	 * adapter. isClearData empties every field and removes the slot from mPlayingPos. Otherwise
	 * the slot is marked stopped, unless cancel is true, which keeps the stop, used and loading
	 * flags of a load that is still retrying.
	 */
	private void resetLiveMiniView(int position, boolean isStopVideo,
			boolean isClearData, boolean cancel) {
		PlayVideoData data = getPlayVideoData(position);
		EyeHomeDevice mDevice = mDevicesManager.getEyeHomeDeviceByDvrID(data
				.getDvrId());
		if (data != null) {
			data.setPlaySuccessful(false);
		}
		if (data != null
				&& (data.isUsed() || data.isLoading() || data.isPlayed())) {
			if (this.currPosition == position) {

				if (mPlayMode == 0) {
					if (AppUtil.getDeviceType(mDevice) == 1) {
						mHandler.sendEmptyMessage(169);
					} else {
						mScDevice.liveMute(data.getDvrId(), data.getChannel(),
								-1);
					}
				} else {
					if (AppUtil.getDeviceType(mDevice) == 1) {
						mHandler.sendEmptyMessage(169);
					} else {
						mScDevice.playMute(data.getDvrId(),
								data.getChannel(), -1);
					}
				}
			}
			// num counts slots with this device name, this one included, so 1 means no other
			// window uses the device and its relay task can be removed.
			int num = getLiveMiniViewByName(data.getDeviceName());
			if (num == 1) {
				EyeHomeDevice mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(data.getDeviceName());
				if (mEyeHomeDevice != null && mEyeHomeDevice.isUseDDNSid()) {
					if (mEyeHomeDevice.getLoginType() == 1 && mEyeHomeDevice.getConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
						removeRelayPlayTimerTask(mEyeHomeDevice.getDdnsid());
					}
				}
			}
			if (data.isRecording()) {
				this.stopRecord(data);
			}
			if (isStopVideo) {
				if (data.isUsed() || data.isLoading() || data.isPlayed()) {
					if (mPlayMode == 0) {
						mScDevice
								.liveStop(data.getDvrId(), data.getChannel());
					} else {
						mScDevice.playStop(data.getDvrId(),
								data.getChannel(), isSync);
					}
				}
			}
			
			if (mExpandableListAdapter != null) {
				mExpandableListAdapter.removeInUsingData(
						data.getDeviceName(), data.getChannel());
			}		
			
			if (isClearData) {
				data.setDeviceName("");
				data.setDvrId(-1);
				data.setChannel(-1);
				data.setOldDvrId(-1);
				data.setOldChannel(-1);
				data.setStop(true);
				data.setPlayed(false);
				data.setUsed(false);
				data.setLoading(false);
				data.setRecording(false);
				data.setPause(false);
				data.setSingleFrame(false);
				data.setYear(0);
				data.setMonth(0);
				data.setDay(0);
				data.setOldYear(0);
				data.setOldMonth(0);
				data.setOldDay(0);
				data.setSearchChannelObjects(null);
				data.setStreamType(-1);
				data.setOldStreamType(-1);
				data.setPosition(-1);
				data.setProgressDrag(false);
				data.setPlaySpeedIndex(4);
				data.setPush(false);

				// The cast selects List.remove(Object) and removes the value position; without it,
				// remove(int) would delete whatever element sits at that index.
				mPlayingPos.remove((Integer)position);
			} else {
				if (!cancel) {
					data.setStop(true);
					data.setUsed(false);
					data.setLoading(false);
				}
				data.setRecording(false);
				data.setPlaySpeedIndex(4);
				data.setPush(false);
			}
			data.setPlaySuccessful(false);
			data.setNotOnlyShowTime(true);
			if (data.isReopen()) {
				data.setReopen(false);
			}
		}
	}
	
	
	/**
	 * Restarts the selected used slot with the given stream type and keeps that type as the slot's
	 * old stream type.
	 */
	public void selectPlayVideoType(int streamtype) {
		PlayVideoData data = mPlayVideoDataList.get(currPosition);
		if (data != null && data.isUsed()) {
			this.onViewStopDrag(data.getDeviceName(), data.getChannel(), 1,
					currPosition, streamtype, true);
			data.setOldStreamType(streamtype);
		}
	}
	
	
	/**
	 * Switches the grid to showViews windows per page. A reload from selection that stays in
	 * single view only updates full screen and restarts the page. Otherwise live mode packs
	 * playing windows into the lowest slots, then computes pages via getOnePageWindowNum: 4 views
	 * give ceil(80 / 4) = 20 pages and 80 slots, and one view gives 36. Playback has 4 pages of
	 * one view or one page of four. The page holding currPosition becomes current: slot 9 with 4
	 * views gives page 2, first slot 8. 157 carries showViews.
	 */
	public void selectedModeAndRefreshViews(int showViews, boolean isNotify, boolean isScale, boolean isLoadAfterselectItem) {

		boolean oldisFullScreen = isFullScreen;
		if (isLoadAfterselectItem && mLiveViewPager.getmShowViews() == 1 && showViews == 1) {
			
			isFullScreen = isScale;
			stopNotCurrPageVideoViews(isLoadAfterselectItem, oldisFullScreen);
			return;
		}
		// Packing runs before the page math, so the new layout starts with playing windows in the
		// lowest slots.
		if (mPlayMode == 0) {
			reSortAllWindow();
		}
		
		isFullScreen = isScale;

		if (mPlayMode == 0) {

			if (showViews == 1) {
				pages = 36;
				pages = (int) Math.ceil((double) pages / (double) showViews);
			} else {
				// 80.0F makes the division floating point so ceil rounds up: 6 views give ceil(80
				// / 6) = 14 pages and totalViews 84.
				pages = (int) Math.ceil(80.0F / getOnePageWindowNum(showViews));
			}
			this.totalViews = pages * showViews;
			oldPage = currPage = currPosition / showViews;
			currPageIndex = currPage * showViews;
		} else {
			if (showViews == 1) {
				pages = 4; 
			} else {
				pages = 1;   
			}
			this.totalViews = 4;
			oldPage = currPage = currPosition / showViews;
			currPageIndex = currPage * showViews;   
		}
		mLiveViewPager.setmShowViews(showViews);
		mLiveViewPager.setCurrentItem(currPage);
		mLiveViewPager.requestLayout();

		if (isNotify) { 
			stopNotCurrPageVideoViews(isLoadAfterselectItem, oldisFullScreen);
		}

		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.arg1 = showViews;
			message.what = 157;
			mHandler.sendMessage(message);
		}

	}
	
	
	/**
	 * Chooses the restart by mode; both arguments are only passed on by the live path.
	 */
	private void stopNotCurrPageVideoViews(boolean isLoadAfterselectItem,boolean oldisScale) {
		if (mPlayMode == 0) {
			progressCurrPagePlayVideo(isLoadAfterselectItem,oldisScale);
		} else {
			progressCurrPagePlaybackPlayVideo();
		}
	}
	
	
	/**
	 * Walks all 36 live slots. On the shown page, slots that are played and stopped but neither
	 * used nor paused are started again with their saved stream type. Off the page, used slots
	 * have their streams closed with data kept, so they can restart when their page returns.
	 * Example: 4 views with first slot 8 restarts slots 8 to 11 and closes every other used slot.
	 */
	private void progressCurrPagePlayVideo(boolean isLoadAfterselectItem,
			boolean oldisScale) {
		int currHadPlaylength = 36;
		int currposition = 0;

		for (int j = 0; j < currHadPlaylength; j++) {
			currposition = j;
			if (currposition >= currPageIndex
					&& currposition < currPageIndex + mLiveViewPager.getmShowViews()) {// 当前页
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currposition);
				if (!playVideoData.isUsed() && !playVideoData.isPause() && playVideoData.isStop() && playVideoData.isPlayed()) {
					int streamtype = playVideoData.getStreamType();
					this.onViewStopDrag(playVideoData.getDeviceName(),
							playVideoData.getChannel(), 1, currposition,
							streamtype, true);
				}
			}

			if (currposition < currPageIndex || currposition >= currPageIndex + mLiveViewPager.getmShowViews()) {// 不是当前页
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currposition);
				if (playVideoData.isUsed()) {
					this.stopPlayVideoView(currposition, false, true, false);
				}
			}
		}

	}
	
	
	/**
	 * Playback restart: every slot is stopped with its data kept, then only the selected slot is
	 * restarted through the sync start path, with stream type 0 in full screen.
	 */
	private void progressCurrPagePlaybackPlayVideo() {
		stopAllVideosNotResetData();
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (!playVideoData.isUsed() && playVideoData.isPlayed()) {

			int streamtype = playVideoData.getStreamType();

			if (isFullScreen) {
				streamtype = 0;
			}
			this.onViewStopDragSync(playVideoData.getDeviceName(),
					playVideoData.getChannel(), 1, currPosition, streamtype,
					true);
		}
	}
	
	/**
	 * Moves one page forward when a next page exists and differs from currPage, then reads the new
	 * first slot back from the view group.
	 */
	public void gotoNextPage() {
		int currposition = mLiveViewPager.getCurrentItem()  + 1;
		if (currposition < mLiveViewPager.getmShowPageCount() && currPage != currposition) {
			mLiveViewPager.setCurrentItem(currposition);
			currPageIndex = mLiveViewPager.getCurrPageIndex();
			currPage = currposition;
		}
	}

	
	/**
	 * Moves one page back unless already on page 0.
	 */
	public void gotoPrePage() {
		int currposition = mLiveViewPager.getCurrentItem() - 1;
		if (currposition >= 0 && currPage != currposition) {
			mLiveViewPager.setCurrentItem(currposition);
			currPageIndex = mLiveViewPager.getCurrPageIndex();
			currPage = currposition;
		}
	}


	/**
	 * Selects the first used slot showing this device and channel as if it had been tapped;
	 * nothing happens when no slot matches.
	 */
	public void selectDeviceItemBGColor(String deviceName, int nChannel) {
		int currHadPlaylength = mPlayVideoDataList.size();
		for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
			PlayVideoData data = mPlayVideoDataList.get(currposition);
			if (data.isUsed()) {
				if (deviceName.equals(data.getDeviceName())) {
					if (nChannel == data.getChannel()) {
						itemPositionClick(currposition);
						break;
					}
				}
			}
		}
	}


	public boolean isUseCurrVideoView() {
		if (mPlayVideoDataList != null && mPlayVideoDataList.size() > 0) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
			if (playVideoData != null && playVideoData.isUsed()) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Scans every slot despite its name; any paused slot makes it true, which stopOrPlayAll uses
	 * to choose between stopping and resuming.
	 */
	public boolean isExistPauseVideoViewInCurrPage() {
		if (mPlayVideoDataList != null) {
			int currHadPlaylength = mPlayVideoDataList.size();
			for (int i = 0; i < currHadPlaylength; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData != null && playVideoData.isPause()) {
					return true;
				}
			}
		}
		return false;
	}


	public boolean isPlayedCurrVideoView() {
		if (mPlayVideoDataList != null && mPlayVideoDataList.size() > 0) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
			if (playVideoData != null && playVideoData.isPlayed()) {
				return true;
			}
		}
		return false;
	}


	public boolean isExistPlayedVideoViewInCurrPage() {
		if (mPlayVideoDataList != null) {
			int currHadPlaylength = mPlayVideoDataList.size();
			for (int i = 0; i < currHadPlaylength; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData != null && playVideoData.isPlayed()) {    
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Makes position the selected slot. It reads the page state, remembers the old slot and
	 * repaints both backgrounds. If the selection changed, it mutes the old slot (always in live,
	 * only with audio on in playback), updates the record and favourite buttons, and sets the new
	 * slot's audio. It then highlights the channel in the list and posts 145 in live or 216 in
	 * playback, with the slot in arg1.
	 */
	public void itemPositionClick(int position) {
		currPage = mLiveViewPager.getCurrentItem();
		oldCurrPosition = currPosition;
		currPageIndex = mLiveViewPager.getCurrPageIndex();
		currPosition = position;
		setSelectedVideoViewsBGColor();
		if (oldCurrPosition != currPosition) {
			
			PlayVideoData oldPlayVideoData = mPlayVideoDataList.get(oldCurrPosition);
			if (oldPlayVideoData.isUsed() && oldPlayVideoData.isPlayed()) {
				if (mPlayMode == 0) {
					mScDevice.liveMute(oldPlayVideoData.getDvrId(),
							oldPlayVideoData.getChannel(), -1);
				} else {
					if (isOpenAudio) {
						mScDevice.playMute(oldPlayVideoData.getDvrId(),
								oldPlayVideoData.getChannel(), -1);
					}
				}
			}
			PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);

			if (playVideoData.isRecording()) {
				resetRecordBg(1, 0);
			} else {
				resetRecordBg(0, 0);
			}
			if (playVideoData != null) {
				if (playVideoData.isUsed()) {
					String devName = playVideoData.getDeviceName();
					int channel = playVideoData.getChannel();
					if (mDBhelper.isFavorite(devName, channel)) {
						resetFavoriteBg(1, 0);
					} else {
						resetFavoriteBg(0, 0);
					}
				}
				if (playVideoData.isUsed()) {
					if (mPlayMode == 0) {
						boolean isAudioEnable = false;
						// isAudioEnable is the inverse of the audio switch, so inside the
						// isOpenAudio branch below it is false and liveMute is passed 0; type-1
						// devices get 170 and no direct mute call.
						if (LiveFragment.isOpenAudio) {
							isAudioEnable = false;
						} else {
							isAudioEnable = true;
						}
						EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						if (AppUtil.getDeviceType(eyeHomeDevice) == 1) {
							this.mHandler.sendEmptyMessage(170);
						} else {
							this.mHandler.sendEmptyMessage(169);
							if (LiveFragment.isOpenAudio) {  
								this.mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), isAudioEnable ? -1 : 0);
							}
						}
					} else {
						int speedIndex = playVideoData.getPlaySpeedIndex();
						boolean isAudioEnable = false;
						if (isOpenAudio) {
							isAudioEnable = false;
						} else {
							isAudioEnable = true;
						}
						EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						if (AppUtil.getDeviceType(eyeHomeDevice) == 1) {
							this.mHandler.sendEmptyMessage(170);
						} else {
							this.mHandler.sendEmptyMessage(169);
							if (isOpenAudio) {
								// Playback sound is only unmuted at normal speed, index 4; at any
								// other speed the slot stays muted.
								if (speedIndex == 4) {
									this.mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), isAudioEnable ? -1 : 0);
								}
							}
						}
					}
				} else {
					this.mHandler.sendEmptyMessage(169);
				}
			}
		}

		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData.isUsed() && mExpandableListAdapter != null) {
			mExpandableListAdapter.setSelectPosition(playVideoData.getDeviceName(), playVideoData.getChannel());
		}

		if (mPlayMode == 1) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(216, currPosition, 0);
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(145, currPosition, 0);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * The old slot is drawn with setBgColor(true) and the new one with false; oldCurrPosition must
	 * already be set, as itemPositionClick does before calling this.
	 */
	public void setSelectedVideoViewsBGColor() {
		VideoViewerLayout miniViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(oldCurrPosition);
		miniViewerLayout.setBgColor(true);
		miniViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(currPosition);
		miniViewerLayout.setBgColor(false);
	}

	
	/**
	 * Adjusts the layout around a drag and returns the views per page. While dragging in live
	 * mode, the target position picks the smallest layout that holds it: 5 or 6 give 6, 7 to 9
	 * give 9, above 16 gives 36; playback stays at 4. When a drag ends and every window of the
	 * layout is used, live grows one step (4, 6, 8, 9, 16, 36), a full single view becomes 4 in
	 * either mode, and 36 is left as is.
	 */
	public int onViewDragging(boolean isDraging, int position) {
		int maxShowViews = 4;
		if (isDraging) {
			if (mPlayMode == 0) {
				if (-1 < position && position <= 1) {
					maxShowViews = 1;
				} else if (1 < position && position <= 4) {
					maxShowViews = 4;
				} else if (4 < position && position <= 6) {
					maxShowViews = 6;
				} else if (6 < position && position <= 9) {
					maxShowViews = 9;
				} else if (9 < position && position <= 16) {
					maxShowViews = 16;
				} else if (16 < position) {
					maxShowViews = 36;
				} else {
					maxShowViews = 1;
				}
			}
			if (mLiveViewPager.getmShowViews() != maxShowViews) {
				this.selectedModeAndRefreshViews(maxShowViews, true, false, false);
			}
		} else {    
			int currHadUsedlength = getUsedMiniViewCounts();
			if (mLiveViewPager.getmShowViews() != 36) {
				if (mLiveViewPager.getmShowViews() == currHadUsedlength) {
					if (mPlayMode == 0
							&& mLiveViewPager.getmShowViews() != 1) {
						if (mLiveViewPager.getmShowViews() == 4) {
							maxShowViews = 6;
						} else if (mLiveViewPager.getmShowViews() == 6) {
							maxShowViews = 8;
						} else if (mLiveViewPager.getmShowViews() == 8) {
							maxShowViews = 9;
						} else if (mLiveViewPager.getmShowViews() == 9) {
							maxShowViews = 16;
						} else if (mLiveViewPager.getmShowViews() == 16) {
							maxShowViews = 36;
						} else {
							maxShowViews = 1;
						}
					}
					if (mLiveViewPager.getmShowViews() != maxShowViews) {
						this.selectedModeAndRefreshViews(maxShowViews, true, false, false);
					}
				}
			}
		}
		return mLiveViewPager.getmShowViews();
	}
	
	
	/**
	 * Sync playback start for one channel. It posts 147 and stops if the device is not logged in,
	 * and does nothing unless sync is on and channelCount is 1. It then stops any other slot on
	 * the same channel, fills the new slot, sets the expected sync count to the number of played
	 * slots, and stops all four. Each played slot among the first four is then restarted, so they
	 * start as one group.
	 */
	public void onViewStopDragSync(String deviceName, int channel, int channelCount,
			int position, int streamtype, boolean isLoadAfterselectItem) {
		EyeHomeDevice eyeHomeDevce = mDevicesManager
				.getEyeHomeDeviceByDevName(deviceName);
		boolean isLive = eyeHomeDevce.isLogined();
		if (!isLive) {
			if (mHandler != null) {
				if (channelCount == 1) {
					Message msg = mHandler.obtainMessage();
					msg.what = 147;
					msg.arg1 = position;
					mHandler.sendMessage(msg); 
				} else if (channelCount > 1) {
					for (int j = 0; j < channelCount; j++) {
						Message msg = mHandler.obtainMessage();
						msg.what = 147;
						msg.arg1 = currPageIndex + j;
						mHandler.sendMessage(msg);
					}
				}
			}
			return;
		}

		if (isSync) {
			if (channelCount == 1) {
				stopExistLiveMiniView(deviceName, channel, position);
				setPlayVideoData(deviceName, eyeHomeDevce.getDvrId(), channel, position,
						isLoadAfterselectItem);
				setCountSyncPlay(getAllVideoViewPlayedCount());
				stopPlayVideo(false);
				if (mExpandableListAdapter != null) {
					mExpandableListAdapter.removeAllUsingDatas();
				}
				for (int j = 0; j < 4; j++) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(j);
					if (playVideoData.isPlayed()) {
						playVideoData.setPause(false);
						playVideoData.setProgressDrag(false);
						playVideoData.setProgressDragRun(false);
						this.onViewStopDrag(
								playVideoData.getDeviceName(),
								playVideoData.getChannel(), 1, j,
								-1, isLoadAfterselectItem);
					}
				}
			}
		}
	}
	
	
	/**
	 * Central start path for one channel or a run of channels. If the device is not logged in, 147
	 * is sent for the target slot, or for each slot from the page start when channelCount > 1, and
	 * nothing starts.
	 */
	public void onViewStopDrag(String deviceName, int channel, int channelCount, int position,
			int streamtype, boolean isLoadAfterselectItem) {
		EyeHomeDevice eyeHomeDevce = mDevicesManager
				.getEyeHomeDeviceByDevName(deviceName);
		int dvrID = eyeHomeDevce.getDvrId();
		boolean isLive = eyeHomeDevce.isLogined();
		if (!isLive) {
			if (mHandler != null) {
				if (channelCount == 1) {
					Message msg = mHandler.obtainMessage();
					msg.what = 147;
					msg.arg1 = position;
					mHandler.sendMessage(msg); 
				} else if (channelCount > 1) {
					for (int j = 0; j < channelCount; j++) {
						Message msg = mHandler.obtainMessage();
						msg.what = 147;
						msg.arg1 = currPageIndex + j;
						mHandler.sendMessage(msg);
					}
				}
			}
			return;
		}
		// Without isLoadAfterselectItem the start goes straight to playVoide, with no loading text
		// and no clearing of other slots.
		if (!isLoadAfterselectItem) {
			playVoide(deviceName, channel, channelCount, position, streamtype,
					isLoadAfterselectItem);
		} else {
			// Live shows at most 36 windows and playback 4, so a 16-channel device in playback
			// starts channels 0 to 3 only.
			int LoadShowView = channelCount;
			if (mPlayMode == 0) {
				if (channelCount > 36) {
					LoadShowView = 36;
				} else {
					LoadShowView = channelCount;
				}
			} else {
				if (channelCount > 4) {
					LoadShowView = 4;
				} else {
					LoadShowView = channelCount;
				}
			}
			// For device type 6, getChannelName receives the analog channel count from the login
			// reply; other types pass 0.
			int mAnalogChlNum = 0;
			LoginRsp mLoginRsp = eyeHomeDevce.getLoginRsp();
			if (mLoginRsp != null && AppUtil.getDeviceType(eyeHomeDevce) == 6) {
				mAnalogChlNum = mLoginRsp.getAnalogChNum();
			}
			for (int j = 0; j < LoadShowView; j++) {
				boolean isNoOnline = false;
				// A true result from checkChannleIsOnline lets the slot be prepared; a single
				// start checks the given channel, and a run checks channel j.
				if (channelCount == 1) {
					isNoOnline = mDevicesManager.checkChannleIsOnline(dvrID,
							channel);
				} else {
					isNoOnline = mDevicesManager.checkChannleIsOnline(dvrID,
							j);
				}
				if (isNoOnline) {
					PlayVideoData playVideoData = null;
					int channelnumd = j;
					int viewPosition;
					if (LoadShowView == 1) {
						channelnumd = channel;
						viewPosition = position;
						playVideoData = getPlayVideoData(position);
						// A single start on a slot that is not reopening and not time-only first
						// stops any other slot already showing this channel, so one channel is not
						// streamed twice.
						if (playVideoData != null
								&& !playVideoData.isReopen()
								&& playVideoData.isNotOnlyShowTime()
								&& LoadShowView == 1) {
							stopExistLiveMiniView(deviceName, channel, position);
						}
					} else {
						viewPosition = currPageIndex + j;
						playVideoData = getPlayVideoData(viewPosition);
					}
					// Clears the slot's transient flags and sets playCount 10, the number of
					// far-off time readings refreshTimeBarsTimeForEachSec counts before forcing a
					// time bar refresh.
					playVideoData.setPush(false);
					playVideoData.setPlayCount(10);
					playVideoData.setLoading(true);
					playVideoData.setDragingTimeBar(false);
					playVideoData.setProgressDrag(false);
					playVideoData.setProgressDragRun(false);
					playVideoData.setPlaySuccessful(false);

					StringBuffer videoname = new StringBuffer();
					videoname.append(deviceName + " ");
					String channelName = AppUtil.getChannelName(mContext, channelnumd, eyeHomeDevce, mAnalogChlNum);
					videoname.append(channelName);
					videoname.append(" "
							+ mContext.getString(R.string.request_start_play));
					final VideoViewerLayout videoViewer = getVideoViewerLayout(viewPosition);
					videoViewer.getVideoViewer().loadingRefresh(-1, -1,
							videoname.toString());
				}
			}
			// A run of channels replaces the whole grid: sync play stops, and every played slot
			// that is not time-only is stopped and cleared before playVoide starts the run.
			if (channelCount > 1) {
				if (isSync) {
					mScDevice.stopPlaySync(true);
				}
				for (int i1 = 0; i1 < mPlayVideoDataList.size(); i1++) {
					PlayVideoData playVideoData = getPlayVideoData(i1);
					if (playVideoData.isPlayed() && playVideoData.isNotOnlyShowTime()) {
						this.stopPlayVideoView(i1, false, true, true);
					}
				}
				if (mExpandableListAdapter != null) {
					mExpandableListAdapter.removeAllUsingDatas();
				}
			}
			playVoide(deviceName, channel, LoadShowView, position, streamtype,
					isLoadAfterselectItem);
		}
		// After any start, the favourite button and the view group's count of played slots are
		// refreshed.
		liveIsFavorite();
		setChannelPlayCount();
	}
	
	
	public void resetCurrViewPage() {
		if (currPage != 0) {
			mLiveViewPager.setCurrentItem(0);
		}
	}


	/**
	 * Gate for PTZ control. It is true only if the selected slot is used, the view is scaled to
	 * full, and the rights allow PTZ on its channel (checkChannelRight with 3). Fresh rights are
	 * stored on the device first. A UserPtzControl of 0 posts 106, and a missing channel right
	 * posts 107.
	 */
	public boolean checkChannelAuthorizedInPTZ() {

		PlayVideoData playVideoData = mPlayVideoDataList
				.get(currPosition);

		if (!playVideoData.isUsed()) {
			return false;
		}

		if (mLiveViewPager != null && mLiveViewPager.isScaledToFull
				&& currPosition != -1) {
			EyeHomeDevice eyeHomeDevice = mDevicesManager
					.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
			UserRightParam userRight = getUsrRight(playVideoData.getDvrId());

			if (userRight != null) {
				eyeHomeDevice.setUsrRight(userRight);
				if (userRight.UserPtzControl == 0) {
					if (mHandler != null) {
						this.mHandler.sendEmptyMessage(106);
					}
					return false;
				}
			}

			if (eyeHomeDevice.getUsrRight() != null
					&& AppUtil.checkChannelRight(eyeHomeDevice.getUsrRight(),
							playVideoData.getChannel(), 3)) {
				return true;
			}
			if (mHandler != null) {
				this.mHandler.sendEmptyMessage(107);
			}
			return false;
		}
		return false;
	}
	
	
	/**
	 * Sends one PTZ command, chosen by the tapped view id, to the selected used slot; ptzindex and
	 * ptzspeed pass through unchanged and unknown ids do nothing.
	 */
	public void operateDirection(int viewId, int ptzindex, int ptzspeed) {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData!= null && playVideoData.isUsed()) {
			int mDvrId = playVideoData.getDvrId();
			int mChannel = playVideoData.getChannel();
			if (viewId == R.id.ptz_tool_zoom_down) { 
				mPtzController.cameraZoomout(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_zoom_up) {
				mPtzController.cameraZoomin(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_focus_down) {
				mPtzController.cameraFocusFar(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_focus_up) {
				mPtzController.cameraFocusNear(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_iris_down) {
				mPtzController.cameraIrisClose(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_iris_up) {
				mPtzController.cameraIrisOpen(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_arrow_right) {
				mPtzController.directionRight(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_arrow_right_down) {
				mPtzController.directionRightDown(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_arrow_right_up) {
				mPtzController.directionRightUp(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_arrow_left) {
				mPtzController.directionLeft(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_arrow_left_down) {
				mPtzController.directionLeftDown(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_arrow_left_up) {
				mPtzController.directionLeftUp(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_arrow_down) {
				mPtzController.directionDown(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_arrow_up) {
				mPtzController.directionUp(mDvrId, mChannel, ptzindex, ptzspeed);
			} else if (viewId == R.id.ptz_tool_revolve_imageview) {
				mPtzController.directionAutoScan(mDvrId, mChannel, ptzindex, ptzspeed);
			}
		} 
	}
	
	
	/**
	 * Set, call and delete view ids all go to presetPoint with the same arguments; other ids and
	 * unused slots do nothing.
	 */
	public void operatePrePoint(int viewId, int ptzindex, int ptzSettingIndex, int speed) {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData!= null && playVideoData.isUsed()) {
			int mDvrId = playVideoData.getDvrId();
			int mChannel = playVideoData.getChannel();
			if (viewId == R.id.ptzset_set) {
				mPtzController.presetPoint(mDvrId, mChannel, ptzindex, ptzSettingIndex, speed);
			} else if(viewId == R.id.ptzset_call || viewId == R.id.ptzset_del){
				mPtzController.presetPoint(mDvrId, mChannel, ptzindex, ptzSettingIndex, speed);
			} 
		}
	}
	
	/**
	 * Asks the device for the current user's rights; a negative result, or no SCDevice, gives
	 * null. startPlayVideo retries on null, while the other callers skip their right checks.
	 */
	public UserRightParam getUsrRight(final int mDvrId) {
		if (mScDevice!=null) {
			UserRightParam userRightParam = new UserRightParam();
				int res = mScDevice.getUserRight(mDvrId, userRightParam);
				if (res < 0) {
					return null;
				}
				return userRightParam;
		}
		return null;
	}

	
	/**
	 * Resolves the device and starts one channel or a run; a dvr id of 0 or less ends here. A
	 * single channel goes to position, and a run puts channel j in slot currPageIndex + j,
	 * skipping channels that checkChannleIsOnline rejects. The message guards are cleared
	 * afterwards so the next batch reports again.
	 */
	private void playVoide(String deviceName, int channel, int channelCount, final int position,
			int streamtype, boolean isLoadAfterselectItem) {
		EyeHomeDevice eyeHomeDevce = mDevicesManager
				.getEyeHomeDeviceByDevName(deviceName);
		final int dvrID = eyeHomeDevce.getDvrId();
		if (dvrID <= 0) {
			return;
		}
		boolean isUpdataPwd = checkUpdataPasswd(deviceName, channel, channelCount, position,
				eyeHomeDevce, dvrID, isLoadAfterselectItem);
		if (isUpdataPwd) {
			return;
		}
		if (channelCount == 1) {
			boolean isNoOnline = mDevicesManager.checkChannleIsOnline(dvrID, channel);
			if (isNoOnline) {
				startPlayVideo(deviceName, channel, position, dvrID,
						eyeHomeDevce, streamtype, isLoadAfterselectItem);
			}
		} else if (channelCount > 1) {
			for (int j = 0; j < channelCount; j++) {
				boolean isNoOnline = mDevicesManager
						.checkChannleIsOnline(dvrID, j);
				if (isNoOnline) {
					startPlayVideo(deviceName, j, currPageIndex + j,
							dvrID, eyeHomeDevce, streamtype,
							isLoadAfterselectItem);
				}
			}
		}
		isHaveOneChannelNoRight = false;
		isPopUserAuthorizedToast = false;
	}

	
	/**
	 * Starts one slot after rights checks. Rights are requested up to 11 times back to back. Once
	 * they arrive they are stored on the device, and the preview or playback right and the channel
	 * right are checked. A recording on the selected slot is ended, the slot's old stream is
	 * closed, the slot is filled, and the stream is started on a worker thread. Rights failures
	 * clear the slot and post 106 or 107 once per batch; in sync each failure lowers
	 * countSyncPlay. If rights never arrive, 147 is posted.
	 */
	private void startPlayVideo(String deviceName, final int channel, final int position,
			final int dvrID, final EyeHomeDevice eyeHomeDevice, final int streamtype, final boolean isNotOnlyShowTime) {
		final PlayVideoData playVideoData = getPlayVideoData(position);
		// The slot's previous channel is removed from the list adapter before the slot is reused.
		if (playVideoData.isUsed() && mExpandableListAdapter != null) {
			mExpandableListAdapter.removeInUsingData(playVideoData.getDeviceName(), playVideoData.getChannel());
		}
		UserRightParam userRight = getUsrRight(dvrID);
		int loopcount = 0;

		while (loopcount != 10) {		
			loopcount++;
			if (userRight != null) {

				eyeHomeDevice.setUsrRight(userRight);
				int ret = 1;

				if (userRight.UserPreview == 0) {
					ret = 0; // 0:no permission to preview, 1:preview
				}


				// Live needs UserPreview and channel right 0; playback needs UserPlayBack and
				// channel right 1. A missing playback right only posts 106 and returns, leaving
				// the slot as it was.
				if (mPlayMode == 0) {
					if (ret == 0) {
						// reset live mini-view caused by user no right
						this.stopPlayVideoView(position, false, false, true);

						if (mHandler != null && !isPopUserAuthorizedToast) {
							this.mHandler.sendEmptyMessage(106);
						}
						isPopUserAuthorizedToast = true;

						if (isSync) {
							countSyncPlay--;
						}
						playSync(isNotOnlyShowTime);
						return;
					} else {
						if (!AppUtil.checkChannelRight(eyeHomeDevice.getUsrRight(),
								channel, 0)) {

							// reset live mini-view caused by user no right
							this.stopPlayVideoView(position, false, false, true);

							if (mHandler != null && !isHaveOneChannelNoRight) {
								this.mHandler.sendEmptyMessage(107);
							}
							isHaveOneChannelNoRight = true;
							if (isSync) {
								countSyncPlay--;
							}
							playSync(isNotOnlyShowTime);
							return;
						}
					}
				} else {
					if (userRight.UserPlayBack == 0) {
						if (mHandler != null && !isPopUserAuthorizedToast) {
							this.mHandler.sendEmptyMessage(106);
						}
						isPopUserAuthorizedToast = true;
						return;
					} else {
						if (!AppUtil.checkChannelRight(eyeHomeDevice, channel, 1)) {
							// reset live mini-view caused by user no right
							this.stopPlayVideoView(position, false, false, true);

							if (mHandler != null && !isHaveOneChannelNoRight) {
								this.mHandler.sendEmptyMessage(107);
							}
							isHaveOneChannelNoRight = true;
							if (isSync) {
								countSyncPlay--;
							}
							playSync(isNotOnlyShowTime);
							return;
						}
					}
				}

				boolean isRecording = false;
				// Recording is only stopped when the start replaces the selected slot.
				if (isNotOnlyShowTime && currPosition == position) {
					isRecording = playVideoData.isRecording();
					if (isRecording) {
						this.stopRecord(playVideoData);
					}
				}
				
				// The old stream is closed before setPlayVideoData overwrites the dvr id and
				// channel; after that, the old ids survive only in the old fields.
				if (isNotOnlyShowTime ) {
					if (playVideoData.isUsed()) {
						if (mPlayMode == 0) {
							mScDevice.liveStop(playVideoData.getDvrId(), playVideoData.getChannel());
						} else {
							mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), isSync);
						}
					}
				}

				setPlayVideoData(deviceName, dvrID, channel, position,isNotOnlyShowTime);

				// A pending push applies only to slot 0 of a real start, and isPush is consumed
				// here so later starts are unaffected.
				if (isNotOnlyShowTime == true && position == 0 && isPush) {
					playVideoData.setPush(true);
					isPush = false;
				}
				
				// Worker thread with up to 10 tries 500 ms apart, about 5 s. It waits while the
				// device is not logged in but the slot is still used, or while a type 6 or 1
				// device has no channel status yet. Live mode then sets a new flag, calls
				// liveStart with the given stream type (or getDefaultSupportStream's choice for
				// -1) and records the slot in mPlayingPos. Playback posts 214 for the slot a
				// second later. A logged-out slot that is no longer used ends at once.
				new Thread() {
					public void run() {
						LoginRsp loginRsp = eyeHomeDevice.getLoginRsp();
						int deviceType = -1;
						if (loginRsp != null) {
							deviceType = AppUtil.getDeviceType(eyeHomeDevice);
						}
						int tryCount = 0;
						while (true) {
							if (tryCount == 10) {
								// the device did not get ready within the retries
								if (isNotOnlyShowTime && mHandler != null) {
									Message msg = mHandler.obtainMessage();
									msg.what = 147;
									msg.arg1 = position;
									mHandler.sendMessage(msg);

									if (isSync) {
										countSyncPlay--;
									}
									playSync(isNotOnlyShowTime);
								}
								break;
							}
							tryCount++;
							if (eyeHomeDevice.isLogined()) {
								if (mPlayMode == 0) {
									if (deviceType == -1) {
										deviceType = AppUtil.getDeviceType(eyeHomeDevice);
									}
									
									if ((deviceType == 6 ||deviceType == 1 ) && eyeHomeDevice.getChnStatusList().size() <= 0) {
										try {
											sleep(500);
										} catch (InterruptedException e) {
										}
										continue;
									}
									// The flag identifies this start: events carry it, and
									// getPlayVideoDataPos matches the slot only while this flag is
									// current, so replies to an older start on the same slot are
									// ignored.
									playVideoData.setFlag(System.currentTimeMillis());
									int newStartType = streamtype;
									if (newStartType == -1) {
										newStartType = getDefaultSupportStream(eyeHomeDevice,channel);
									}
									mScDevice.liveStart(dvrID, channel, newStartType, playVideoData.getFlag());
									// The explicit lock makes the contains check and the add one
									// step against reSortAllWindow and other start threads; the
									// synchronized list on its own locks each call separately.
									synchronized (mPlayingPos) {
										if (!mPlayingPos.contains(position)) {
											mPlayingPos.add(position);
										}
									}
									playVideoData.setStreamType(newStartType);
								} else if (mHandler != null) {
									Message msg = mHandler.obtainMessage();
									msg.what = 214;
									msg.arg1 = position;  
									mHandler.sendMessageDelayed(msg, 1000);  
								}
							} else if (playVideoData.isUsed()) {
								try {
									sleep(500);
								} catch (InterruptedException e) {
								}
								continue;
							}
							break;
						}
						super.run();
					}
				}.start();

				return;
			}
			userRight = getUsrRight(dvrID);
		}

		// All eleven rights requests returned null: a real start reports 147, and in sync the slot
		// counts as failed.
		if (isNotOnlyShowTime) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 147;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		}
		if (isSync) {
			countSyncPlay--;
		}
		playSync(isNotOnlyShowTime);
	}
	
	
	/**
	 * Starts a day search for the slot. The previous date moves to the old fields, which
	 * startPlayVideo later compares to decide on 211, and a new flag marks the request.
	 */
	public void searchDay(int position, int nYear, int nMonth, int nDay, int nChannelMask) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setOldYear(playVideoData.getYear());
		playVideoData.setOldMonth(playVideoData.getMonth());
		playVideoData.setOldDay(playVideoData.getDay());
		playVideoData.setYear(nYear);
		playVideoData.setMonth(nMonth);
		playVideoData.setDay(nDay);
		playVideoData.setFlag(System.currentTimeMillis());   

		mScDevice.searchDay(playVideoData.getDvrId(), playVideoData.getChannel(), nYear, nMonth, nDay, 255, playVideoData.getFlag(), 0);
	}
	
	
	/**
	 * Handles a failed start. The slot is found by dvr id, channel and flag, so failures of an
	 * older start are dropped. The window shows the "request start play" text again, loading
	 * follows isLoading, and resetLiveMiniView runs without stopping the stream or clearing data.
	 * With isLoading true, the stop, used and loading flags are kept, so the slot still reads as
	 * loading.
	 */
	public void processPlayVideoViewFail(PlayVideoData playVideoDataTem, boolean isLoading) {// 播放失败
		int position = getPlayVideoDataPos(playVideoDataTem.getDvrId(), playVideoDataTem.getChannel(), playVideoDataTem.getFlag());
		if (position == -1) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(position);
		VideoViewerLayout videoViewer = getVideoViewerLayout(position);
		EyeHomeDevice eyeHomeDevice = mDevicesManager
				.getEyeHomeDeviceByDvrID(playVideoDataTem.getDvrId());

		StringBuffer videoname = new StringBuffer();
		int channelnumd = playVideoDataTem.getChannel();
		int mAnalogChlNum = 0;
		LoginRsp mLoginRsp = eyeHomeDevice.getLoginRsp();
		if (mLoginRsp != null && AppUtil.getDeviceType(eyeHomeDevice) == 6) {
			mAnalogChlNum = mLoginRsp.getAnalogChNum();
		}
		videoname.append(playVideoDataTem.getDeviceName() + " ");
		String channelName = AppUtil.getChannelName(mContext, channelnumd, eyeHomeDevice, mAnalogChlNum);
		videoname.append(channelName);
		videoname.append(" " + mContext.getString(R.string.request_start_play));

		playVideoData.setLoading(isLoading);
		videoViewer.getVideoViewer().loadingRefresh(playVideoDataTem.getDvrId(),
				playVideoDataTem.getChannel(), videoname.toString());
		resetLiveMiniView(position, false, false, isLoading);
	}
	
	
	/**
	 * Handles a successful start, matched by flag like the failure path, and acted on only while
	 * the slot is used and not yet marked successful, so repeated reports do nothing. For the
	 * selected slot it sets live audio and the list selection. It then shows the device and
	 * channel name, clears loading and stop, and marks the channel in use in the list adapter.
	 */
	public void processPlayVideoViewSuccessful(
			PlayVideoData playVideoDataTem) {// 播放成功
		int position = getPlayVideoDataPos(playVideoDataTem.getDvrId(),
				playVideoDataTem.getChannel(), playVideoDataTem.getFlag());
		if (position == -1) {
			return;
		}
		PlayVideoData playVideoData = getPlayVideoData(position);
		EyeHomeDevice mDevice = mDevicesManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int deviceType = AppUtil.getDeviceType(mDevice);
		if (playVideoData.isUsed() && !playVideoData.isPlaySuccessful()) {
			playVideoData.setPlaySuccessful(true);

			if (playVideoData != null) {
				if (position == currPosition) {
					if (mPlayMode == 0) {
						boolean isAudioEnable = false;
						if (LiveFragment.isOpenAudio) {
							isAudioEnable = false;
						} else {
							isAudioEnable = true;
						}
						if (deviceType == 1) {
							this.mHandler.sendEmptyMessage(170);
						} else {
							this.mHandler.sendEmptyMessage(169);
							if (LiveFragment.isOpenAudio) {
								this.mScDevice.liveMute(
										playVideoData.getDvrId(),
										playVideoData.getChannel(),
										isAudioEnable ? -1 : 0);
							}
						}
					} 
					if (mExpandableListAdapter != null) {
						mExpandableListAdapter.setSelectPosition(playVideoData.getDeviceName(),
								playVideoData.getChannel());
					}
				}
				EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoDataTem.getDvrId());

				StringBuffer videoname = new StringBuffer();

				int channelnumd = playVideoDataTem.getChannel();
				int mAnalogChlNum = 0;

				LoginRsp loginRsp = eyeHomeDevice.getLoginRsp();
				if (loginRsp != null
						&& AppUtil.getDeviceType(eyeHomeDevice) == 6) {
					mAnalogChlNum = loginRsp.getAnalogChNum();
				}

				videoname.append(playVideoDataTem.getDeviceName() + " ");
				String channelName = AppUtil.getChannelName(mContext, channelnumd, eyeHomeDevice, mAnalogChlNum);
				videoname.append(channelName);
				final VideoViewerLayout videoViewer = getVideoViewerLayout(position);
				videoViewer.getVideoViewer().playRefresh(
						playVideoDataTem.getDvrId(),
						playVideoDataTem.getChannel(), videoname.toString());
			}
			if (playVideoData.isLoading()) {
				playVideoData.setLoading(false);
			}
			if (playVideoData.isStop()) {
				playVideoData.setStop(false);
			}
			if (mExpandableListAdapter != null) {
				mExpandableListAdapter.addInUsingData(
						playVideoData.getDeviceName(),
						playVideoDataTem.getChannel());
			}
		}
	}


	/**
	 * Fills the slot for a new start, keeping the previous dvr id and channel in the old fields. A
	 * time-only start (isNotOnlyShowTime false) marks the slot played but not used and leaves its
	 * pause flag, and in playback startPlayVideo then skips playStart for it.
	 */
	private void setPlayVideoData(String deviceName, int dvrID, int channel,
			int position, boolean isNotOnlyShowTime) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(position);
		playVideoData.setOldChannel(playVideoData.getChannel());
		playVideoData.setOldDvrId(playVideoData.getDvrId());
		if (isNotOnlyShowTime) {
			playVideoData.setUsed(true);
		}
		playVideoData.setPlayed(true);
		playVideoData.setDvrId(dvrID);
		playVideoData.setDeviceName(deviceName);
		playVideoData.setChannel(channel);
		playVideoData.setSingleFrame(false);
		if (isNotOnlyShowTime) {
			playVideoData.setPause(false);
		}
		playVideoData.setNotOnlyShowTime(isNotOnlyShowTime);
	}
	
	
	/**
	 * Stops and clears the first other slot showing this device and channel, skipping
	 * currPosition2, and in playback resets that slot's time bar. Sync play is stopped first, and
	 * at most one slot is stopped.
	 */
	private void stopExistLiveMiniView(String deviceName, int channel,
			int currPosition2) {
		int currHadPlaylength = mPlayVideoDataList.size();
		int currposition = 0;

		if (isSync) {
			mScDevice.stopPlaySync(true);
		}
		for (int i = 0; i < currHadPlaylength; i++) {
			currposition = i;
			PlayVideoData data = mPlayVideoDataList.get(currposition);
			if (currPosition2 == currposition) {
				continue;
			}
			if (deviceName.equals(data.getDeviceName())
					&& channel == data.getChannel()) {
				this.stopPlayVideoView(currposition, false, true, true);
				if (mPlayMode == 1) {
					mTimeBarsLayout.buildDefaultTimeBarbyPos(currposition);
				}
				break;
			}
		}
	}
	

	/**
	 * Counts slots with the used flag; onViewDragging compares the count with the views per page.
	 */
	public int getUsedMiniViewCounts() {
		int count = 0;
		for (int currposition = 0; currposition < mPlayVideoDataList.size(); currposition++) {
			PlayVideoData data = mPlayVideoDataList.get(currposition);
			if (data.isUsed()) {
				count++;  
			}
		}
		return count;
	}


	private void removeAllViewsInMultiViewLayout() {
	}
	
	
	/**
	 * Relay timer expiry: stops and clears every played slot among the first 36 whose device has
	 * this ddnsid, then removes the task. getPlayVideoData returns null past the list size, so
	 * slots beyond playback's 4 are skipped.
	 */
	public void stopRelayPlayVideoInTask(String ddnsid) {
		int currHadPlaylength = 36;
		for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
			PlayVideoData data = getPlayVideoData(currposition);
			if (data != null && data.isPlayed()) {
				EyeHomeDevice mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(data.getDeviceName());
				if (mEyeHomeDevice.getDdnsid().equals(ddnsid)) {
					this.stopPlayVideoView(currposition, false, true, true);
				}
			}
		}
		removeRelayPlayTimerTask(ddnsid);
	}


	public void clearRelayPlayTimerTaskList() {
		mTimerTaskManager.clearTimerTask();
	}
	

	/**
	 * Counts slots whose device name matches, ignoring case; resetLiveMiniView treats 1 as the
	 * device's only window.
	 */
	public int getLiveMiniViewByName(String mySDDefaultName) {
		int currHadPlaylength = mPlayVideoDataList.size();
		int num = 0;
		for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
			PlayVideoData data = mPlayVideoDataList.get(currposition);
			String deviceName = data.getDeviceName();
			if (mySDDefaultName.equalsIgnoreCase(deviceName)) {
				num = num + 1;
			}
		}
		return num;
	}
	
	
	/**
	 * True as soon as any slot is played; an empty list gives false.
	 */
	public boolean checkAllVideoViewIsPlayed() {
		int currHadPlaylength = mPlayVideoDataList.size();
		if (currHadPlaylength > 0) {
			for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currposition);
				if (playVideoData.isPlayed()) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
	
	public boolean checkAllVideoViewIsPlayedByDvrId(int mDvrId) {
		int currHadPlaylength = mPlayVideoDataList.size();
		if (currHadPlaylength > 0) {
			for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(currposition);
				if (playVideoData.isPlayed() && playVideoData.getDvrId() == mDvrId) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
	
	/**
	 * False while any slot's time bar is being dragged, true otherwise, including for an empty
	 * list.
	 */
	public boolean checkAllVideoViewIsDragingTimeBarStop() {
		int currHadPlaylength = mPlayVideoDataList.size();
		if (currHadPlaylength > 0) {
			for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(currposition);
				if (playVideoData.isDragingTimeBar()) {
					return false;
				}
			}
		} else {
			return true;
		}
		return true;
	}

	
	public int getAllVideoViewPlayedCount() {
		int num = 0;
		int currHadPlaylength = mPlayVideoDataList.size();
		if (currHadPlaylength > 0) {
			for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currposition);
				if (playVideoData.isPlayed()) {
					num++;
				}
			}
		} else {
			return num;
		}
		return num;
	}
	
	
	public int getAllVideoViewUsedCount() {
		int num = 0;
		int currHadPlaylength = mPlayVideoDataList.size();
		if (currHadPlaylength > 0) {
			for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currposition);
				if (playVideoData.isUsed()) {
					num++;
				}
			}
		} else {
			return num;
		}
		return num;
	}
	
	
	/**
	 * True if any slot is paused; the pause and resume methods invert it to learn whether they
	 * change anything.
	 */
	private boolean checkAllVideoViewIsPause() {
		int currHadPlaylength = mPlayVideoDataList.size();
		if (currHadPlaylength > 0) {
			for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currposition);
				if (playVideoData.isPause()) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
	
	/**
	 * True if any slot is used; saveLiveStatus and the sync pause and resume paths require it.
	 */
	private boolean checkAllVideoViewIsUsed() {
		int currHadPlaylength = mPlayVideoDataList.size();
		boolean isUsed = false;
		if (currHadPlaylength > 0) {
			for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currposition);
				if (playVideoData.isUsed()) {
					isUsed = true;
					break;  
				}
			}
		}
		return isUsed;
	}
	
	
	public boolean checkSelectViewIsUsed() {
		int currposition = currPosition;
		PlayVideoData playVideoData = mPlayVideoDataList.get(currposition);
		if (playVideoData != null && playVideoData.isUsed()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Builds the string that saveLiveStatus stores: one "channel:device:true:slot;" entry per
	 * played, unpaused slot. Slots 0 and 4 playing channels 2 and 7 of "Gate" give
	 * "2:Gate:true:0;7:Gate:true:4;". trim only removes whitespace, so the final ";" stays.
	 */
	private String getAllPlayedInfo() {
		int currHadPlaylength = mPlayVideoDataList.size();
		StringBuffer buffer = new StringBuffer();
		for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(currposition);
			if (playVideoData.isPlayed() && !playVideoData.isPause()) {
				buffer.append(playVideoData.getChannel() + ":");
				buffer.append(playVideoData.getDeviceName() + ":");
				buffer.append(playVideoData.isPlayed() + ":");
				buffer.append(currposition + ";");
			}
		}
		return buffer.toString().trim();
	}
	
	
	/**
	 * Bounds-checked lookup that returns null for a negative index or one past the list.
	 */
	public PlayVideoData getPlayVideoData(int position) {
		if (mPlayVideoDataList.size() > position) {
			if (position >= 0) {
				return mPlayVideoDataList.get(position);
			} 
		}
		return null;
	}

	
	/**
	 * First slot matching dvr id, channel and start flag, or null.
	 */
	public PlayVideoData getPlayVideoData(int dvrId, int channel, long flag) {
		int currHadPlaylength = mPlayVideoDataList.size();
		for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
			PlayVideoData playVideoData = mPlayVideoDataList
					.get(currposition);
			
			if (dvrId == playVideoData.getDvrId()
					&& channel == playVideoData.getChannel()
					&& flag == playVideoData.getFlag()) {
				return playVideoData;
			}
		}

		return null;
	}

	
	/**
	 * Matches dvr id and channel only, so when one channel is in two slots the lower slot is
	 * returned.
	 */
	public PlayVideoData getPlayVideoData(int dvrId, int channel) {
		int currHadPlaylength = mPlayVideoDataList.size();
		for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
			PlayVideoData playVideoData = mPlayVideoDataList
					.get(currposition);

			if (dvrId == playVideoData.getDvrId()
					&& channel == playVideoData.getChannel()) {
				return playVideoData;
			}
		}

		return null;
	}

	
	/**
	 * Index form of the flag lookup, -1 when no slot holds this start; the result handlers use it
	 * to drop replies to older starts.
	 */
	public int getPlayVideoDataPos(int dvrId, int channel, long flag) {
		int currHadPlaylength = mPlayVideoDataList.size();
		for (int currposition = 0; currposition < currHadPlaylength; currposition++) {
			PlayVideoData playVideoData = mPlayVideoDataList
					.get(currposition);

			if (dvrId == playVideoData.getDvrId()
					&& channel == playVideoData.getChannel()
					&& flag == playVideoData.getFlag()) {

				return currposition;
			}
		}

		return -1;
	}
	
	
	/**
	 * Packs the event's values into a PlayVideoData and posts it as 109, so the work happens on
	 * the handler's thread.
	 */
	@Override
	public void viewUpdate(int id, int state, long flag) {
		if (this.mHandler != null) {
			Message msg = this.mHandler.obtainMessage();
			msg.what = 109;
			msg.obj = new PlayVideoData(id, state, flag);  
			this.mHandler.sendMessage(msg);  
		}
	}

	/**
	 * Routes device events: type 1 preview states and type 2 record-play states become Handler
	 * messages. In playback, a finished day search posts 218 a second later. A finished month
	 * search counts only if it answers a pending request with the same dvr id and flag; it then
	 * updates the cached days and posts 217.
	 */
	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvr_id,
			int chn_idx, long flag) {
		Log.e(TAG, "viewInfoUpdate**********" + "type=" + type + " data="
				+ data + " reserve=" + reserve + " dvrId=" + dvr_id
				+ " channel=" + chn_idx);
		if (type == 1) {// 预览
			processPreviewAction(type, data, reserve, dvr_id, chn_idx, flag);
		} else if (type == 2) {// 回放
			processPlayRecordAction(type, data, reserve, dvr_id, chn_idx, flag);
		} else if (type == PlayInfo.NetMsgSearchDayDone.getValue()
				&& mPlayMode == 1) {// 搜索天完成
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 218;
				msg.obj = new PlayVideoData(dvr_id, chn_idx, flag);
				mHandler.sendMessageDelayed(msg, 1000); 
			}
		} else if (type == PlayInfo.NetMsgSearchMonthDone.getValue()
				&& mPlayMode == 1) {// 搜索月完成
			SearchDeviceDaysData temSearchDeviceDaysData = new SearchDeviceDaysData(
					dvr_id, data, flag);
			
			boolean isexist = checkSearchDeviceDaysDataExist(temSearchDeviceDaysData);
			
			if (isexist) {
				saveSearchDeviceDaysData(dvr_id, data);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 217;
					msg.obj = temSearchDeviceDaysData;
					mHandler.sendMessage(msg);
				}
			}
		}
	}


	/**
	 * Maps preview states to messages 13 to 21, each carrying dvr id, channel and flag; an
	 * unmatched state is still posted, with what left at 0.
	 */
	private void processPreviewAction(int type, int data, int reserve,
			int dvr_id, int chn_idx, long flag) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			if (data == PlayInfo.NetMsgPreviewWaitLogin.getValue()) {// 等待登录
				msg.what = 13;
			} else if (data == PlayInfo.NetMsgPreviewOpenStream.getValue()) {// 打开视频流
				msg.what = 14;
			} else if (data == PlayInfo.NetMsgPreviewOpenStreamSuccess
					.getValue()) {// 打开视频成功
				msg.what = 15;
			} else if (data == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {// 打开视频失败
				msg.what = 16;
			} else if (data == PlayInfo.NetMsgPreviewStreamClosed.getValue()) {// 视频流已经关闭
				msg.what = 17;
			} else if (data == PlayInfo.NetMsgPreviewDevOffLine.getValue()) {// 设备离线
				msg.what = 18;
			} else if (data == PlayInfo.NetMsgPreviewDevOnLine.getValue()) {// 设备上线
				msg.what = 19;
			} else if (data == PlayInfo.NetMsgPreviewCloseVideo.getValue()) {
				msg.what = 20;
			} else if (data == PlayInfo.NetMsgPreviewMaxPrevNumErr.getValue()) {
				msg.what = 21;
			}
			msg.obj = new PlayVideoData(dvr_id, chn_idx, flag);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Maps record-play states to messages 22 to 28 in the same way; an unmatched state is posted
	 * with what 0.
	 */
	private void processPlayRecordAction(int type, int data, int reserve,
			int dvr_id, int chn_idx, long flag) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			if (data == PlayInfo.NetMsgRecordPlayClosed.getValue()) {// 录像播放结束
				msg.what = 22;
			} else if (data == PlayInfo.NetMsgRecordPlayNoData.getValue()) {
				msg.what = 23;
			} else if (data == PlayInfo.NetMsgRecordPlayWaitLogin.getValue()) {
				msg.what = 24;
			} else if (data == PlayInfo.NetMsgRecordPlayOpenStream.getValue()) {
				msg.what = 25;
			} else if (data == PlayInfo.NetMsgRecordPlayOpenStreamSuccess
					.getValue()) {
				msg.what = 26;
			} else if (data == PlayInfo.NetMsgRecordPlayOpenStreamFail
					.getValue()) {
				msg.what = 27;
			} else if (data == PlayInfo.NetMsgRecordPlayMutexPlayback.getValue()) {
				msg.what = 28;
			}
			msg.obj = new PlayVideoData(dvr_id, chn_idx, flag);
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Called per rendered frame and matched by flag. For playback slots below 4 whose time bar is
	 * not being dragged, it posts 210 once, 1500 ms later, after a seek; otherwise it posts 209
	 * for every frame. The window is drawn only after processPlayVideoViewSuccessful has marked
	 * the slot.
	 */
	public void startRender(PlayVideoData playVideoDateTem) {
		int position = getPlayVideoDataPos(playVideoDateTem.getDvrId(), playVideoDateTem.getChannel(), playVideoDateTem.getFlag());
		if (position != -1) {
			PlayVideoData playVideoData = getPlayVideoData(position);
			if (mPlayMode != 0 && position < 4) {
				if (!playVideoData.isDragingTimeBar()) {
					if (playVideoData.isProgressDrag()) {
						if (!playVideoData.isProgressDragRun()) {
							Message msg = mHandler.obtainMessage();
							msg.what = 210;
							msg.arg1 = position;
							mHandler.sendMessageDelayed(msg, 1500);
							playVideoData.setProgressDragRun(true);
						}
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = 209;
						msg.arg1 = position;
						mHandler.sendMessage(msg);
					}
				}
			}
			
			if (playVideoData != null && playVideoData.isPlaySuccessful()) {
				VideoViewerLayout view = (VideoViewerLayout) mDragGridViewAdapter.getItem(position);
				view.videoViewerDraw();
			}
		}
	}
	
	
	/**
	 * Clears both drag flags so the next seek can schedule 210 again.
	 */
	public void resetProgreeDrag(int position) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setProgressDrag(false);
		playVideoData.setProgressDragRun(false);
	}
	
	
	/**
	 * Null or empty ids are ignored.
	 */
	public void removeRelayPlayTimerTask(String ddnsid) {
        if (ddnsid != null && !ddnsid.equals("")) {
            mTimerTaskManager.removeTimerTask(ddnsid);
        }
    }

	/**
	 * Schedules one relay stop task per ddnsid, for login type 1 on a relay P2P connection. After
	 * EXECUTE_TIME, 10 minutes, the task posts 108 with the ddnsid, and 133 is posted when the
	 * task is scheduled. An existing task for the id is left unchanged.
	 */
	private void startRelayPlayTimerTask(EyeHomeDevice mEyeHomeDevice) {
		if (mEyeHomeDevice.getLoginType() == 1 && mEyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
			boolean isexist = mTimerTaskManager.isTimerTaskExist(mEyeHomeDevice.getDdnsid());
			if (!isexist) {
				RalayStopTimerTask mRalayStopTimerTask = new RalayStopTimerTask(mEyeHomeDevice.getDdnsid()) {
					public void run() {
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = 108;
							Bundle b = new Bundle();
							b.putString("ddnsid", getDdnsid());
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
					};
				};
				relayStopTimer.schedule(mRalayStopTimerTask, EXECUTE_TIME);
				mTimerTaskManager.insertTimerTask(mRalayStopTimerTask);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(133);
				}
			}
		}
	}
	
	
	/**
	 * Updates the password on the in-memory device and in the database row for its dvr id; the
	 * device must exist.
	 */
	public void updatePasswdByDeviceName(String name, String pwd) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(name);
		eyeHomeDevice.setUsrPassword(pwd);
		mDBhelper.updataPasswd(pwd, eyeHomeDevice.getDvrId());
	}
	

	private boolean checkUpdataPasswd(String deviceName, int channel, int channelCount, int position,
			EyeHomeDevice eyeHomeDevce, int dvrID, boolean isLoadAfterselectItem) {
			return false;
	}


	public List<PlayVideoData> getPlayVideoDataList() {
		return this.mPlayVideoDataList;
	}
	
	
	public void setExpandableListAdapter(
			ExpandableListAdapter expandableListAdapter) {
		this.mExpandableListAdapter = expandableListAdapter;
	}
	
	
	public int getCurrPosition() {
		return this.currPosition;
	}
	
	
	public int getShowViews() {
		return mLiveViewPager.getmShowViews();
	}
	
	
	public int getmPlayMode() {
		return mPlayMode;
	}
	
	
	/**
	 * Maps a slot to its window through the adapter; null when no adapter is set or the index is
	 * negative.
	 */
	public VideoViewerLayout getVideoViewerLayout(int position) {
		if (mDragGridViewAdapter != null) {
			if (position >= 0) {
				return (VideoViewerLayout) mDragGridViewAdapter.getItem(position);
			}
		}
		return null;
	}
	
	
	public void cleanViewPagers() {
	}
	
	
	public void showFullToolBar(boolean isOpenCurr) {
	}
	
	
	public VideoViewerLayout getCurrVideoViewerLayout() {

		return (VideoViewerLayout) mDragGridViewAdapter.getItem(currPosition);
	}

	
	public void setOldCurrPosition(int currposition) {
		this.oldCurrPosition = currposition;
	}
	
	
	public void setCurrPosition(int currposition) {
		this.currPosition = currposition;
	}
	
	
	/**
	 * Advances one frame. In sync, the first played and used slot of the four triggers
	 * playSingleFrameSync once; each such slot is then marked paused on a single frame and
	 * stepped, and the selected one is muted when audio is on and its device is not type 1.
	 * Returns 1 if any slot stepped. Without sync only the selected slot steps.
	 */
	public int playSingleFrame() {
		if (isSync) {
			int ret = 0;
			boolean isFirst = true;
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
					if(isFirst){
						mScDevice.playSingleFrameSync();
						isFirst = false;
					}
					int dvrId = playVideoData.getDvrId();
					int channel = playVideoData.getChannel();
					playVideoData.setPause(true);
					playVideoData.setSingleFrame(true);
					mScDevice.playSingleFrame(dvrId, channel);
					EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int deviceType = AppUtil.getDeviceType(eyeHomeDevice);
					if (currPosition == i && isOpenAudio && deviceType != 1) {
						mScDevice.playMute(dvrId, channel, 1);
					}
					ret = 1;
				}
			}
			return ret;
		} else {
			return playSingleFrame(currPosition);
		}
	}

	
	/**
	 * Steps the slot one frame, first muting it if it is the selected slot with audio on; returns
	 * 0 when the slot is not played and used.
	 */
	private int playSingleFrame(int currPosition2) {
		PlayVideoData playVideoData = getPlayVideoData(currPosition2);
		if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
			int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int deviceType = AppUtil.getDeviceType(eyeHomeDevice);
			if (currPosition2 == currPosition && isOpenAudio && deviceType != 1) {
				mScDevice.playMute(dvrId, channel, 1);
			}
			mScDevice.playSingleFrame(dvrId, channel);
			playVideoData.setSingleFrame(true);
			playVideoData.setPause(true);
		} else {
			return 0;
		}
		return 1;
	}
	
	
	/**
	 * Changes speed by one step. Without sync only the selected slot changes. In sync each used
	 * slot of the four steps its own index with no per-slot speed call, then playFFSync applies
	 * the index of the last played and used slot to the group.
	 */
	public String videoPlayFF(boolean isAdd) {
		if (!isSync) {
			return videoPlayFF(isAdd, currPosition);
		} else {

			String speedInfo = "";

			int playSpeedIndexTem = 0;
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed()) {
					speedInfo = videoPlayFF(isAdd, i);
				}
				if (playVideoData != null && playVideoData.isPlayed()
						&& playVideoData.isUsed()) {
					playSpeedIndexTem = playVideoData.getPlaySpeedIndex();
				}
			}
			mScDevice.playFFSync(playSpeeds[playSpeedIndexTem]);
			return speedInfo;
		}
	}

	/**
	 * Steps the slot's speed index and returns its label. From index 4 (x1), isAdd gives 5, speed
	 * 2 and "x2". Past either end the index stays put, the label shows the limit ("x16" or
	 * "1/16"), and a slot on a single frame is sent the limit speed. The selected slot is unmuted
	 * only at index 4 with audio on, and muted otherwise. The slot always leaves pause and single
	 * frame. A slot that is not played and used returns "x1".
	 */
	public String videoPlayFF(boolean isAdd, int currPosition2) {
		String speedInfo = getSpeedInfo(4);
		PlayVideoData playVideoData = getPlayVideoData(currPosition2);
		if (playVideoData != null && playVideoData.isPlayed()
				&& playVideoData.isUsed()) {
			int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			int playSpeedIndexTem = playVideoData.getPlaySpeedIndex();
			EyeHomeDevice eyeHomeDevice = mDevicesManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int mDevPlayBackCap = 0;
			if (eyeHomeDevice != null) {
				if (eyeHomeDevice.getLoginRsp() != null) {
					mDevPlayBackCap = eyeHomeDevice.getLoginRsp()
							.getDevPlayBackCap();
				}
			}
			int index = isAdd ? playSpeedIndexTem + 1 : playSpeedIndexTem - 1;
			if (-1 < index && index < playSpeeds.length) {// speed
															// range
				playVideoData.setPlaySpeedIndex(index);
				if (!isSync) {
					mScDevice.playFF(dvrId, channel, playSpeeds[index],
							mDevPlayBackCap);
				}
				int deviceType = AppUtil.getDeviceType(eyeHomeDevice);
				if (currPosition2 == currPosition && deviceType != 1) {
					if (isOpenAudio && index == 4) {
						mScDevice.playMute(playVideoData.getDvrId(),
								playVideoData.getChannel(), 0);
					} else {
						mScDevice.playMute(playVideoData.getDvrId(),
								playVideoData.getChannel(), 1);
					}
				}
				speedInfo = getSpeedInfo(index);
			} else if (index >= playSpeeds.length) {
				speedInfo = getSpeedInfo(playSpeeds.length - 1);
				if (playVideoData.isSingleFrame()) {
					mScDevice.playFF(dvrId, channel,
							playSpeeds[playSpeeds.length - 1], mDevPlayBackCap);
					playVideoData.setSingleFrame(false);
				}
			} else if (index < 0) {
				speedInfo = getSpeedInfo(0);
				if (playVideoData.isSingleFrame()) {
					mScDevice.playFF(dvrId, channel,
							playSpeeds[0], mDevPlayBackCap);
					playVideoData.setSingleFrame(false);
				}
			}
			playVideoData.setSingleFrame(false);
			playVideoData.setPause(false);
		}
		return speedInfo;
	}

	/**
	 * Pauses playback. In sync, when some slot is used and none was paused, the group goes to
	 * normal speed and pauses together, returning 1; each slot is then marked through
	 * pausePlayVideo(int), which skips device calls in sync. Without sync, isVideoViewsPause
	 * pauses slots 0 to 3 and returns 1 if none was paused before; otherwise only the selected
	 * slot is paused.
	 */
	public int pausePlayVideo(boolean isVideoViewsPause) {
		int result = 0;
		if (isSync) {
			boolean isChange = checkAllVideoViewIsPause();
			if (!isChange) {
				isChange = true;
			} else {
				isChange = false;
			}

			boolean isPlay = checkAllVideoViewIsUsed();
			if (isPlay) {
				if (isChange) {
					mScDevice.playFFSync(playSpeeds[4]);
					mScDevice.playPauseSync();
					result = 1;
				}
			}

			for (int i = 0; i < 4; i++) {
				pausePlayVideo(i);
			}
		} else {
			if (isVideoViewsPause) {
				boolean isChange = checkAllVideoViewIsPause();
				if (!isChange) {
					isChange = true;
				} else {
					isChange = false;
				}
				for (int i = 0; i < 4; i++) {
					pausePlayVideo(i);
				}
				if (isChange) {
					result = 1;
				}
			} else {
				result = pausePlayVideo(currPosition);
			}
		}

		return result;
	}

	
	/**
	 * Pauses one slot and returns 1, or -1 when the slot is not played, still loading, unused or
	 * already paused. Speed returns to index 4 before the pause, so a resume starts at normal
	 * speed.
	 */
	public int pausePlayVideo(int currPosition2) {
		PlayVideoData playVideoData = getPlayVideoData(currPosition2);
		if (playVideoData != null && playVideoData.isPlayed()) {
			if (!playVideoData.isLoading()) {
				playVideoData.setNotOnlyShowTime(true);
				if (playVideoData.isUsed()) {
					if (!playVideoData.isPause()) {
						EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						int mDevPlayBackCap = 0;
						if (eyeHomeDevice != null) {
							if (eyeHomeDevice.getLoginRsp() != null) {
								mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
							}
						}
						if (!isSync) {
							mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], mDevPlayBackCap);
						}
						playVideoData.setPlaySpeedIndex(4);
						playVideoData.setPause(true);
						playVideoData.setSingleFrame(false);
						if (!isSync) {
							mScDevice.playPause(playVideoData.getDvrId(), playVideoData.getChannel());
						}
					} else {
						return -1;
					}
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
		return 1;
	}

	/**
	 * Resumes playback. In sync, used slots go to normal speed and are resumed together only if
	 * some slot was paused. When more than one of the first four slots is stopped but still holds
	 * its channel, the layout first returns to 4 views. Slots 0 to 3 are then resumed one by one.
	 * A result of 1 means no slot was paused (in sync, also that some slot was used); the
	 * single-slot form returns that slot's result.
	 */
	public int resumePlayVideo(boolean isVideoViewsPause) {
		int result = 0;
		if (isSync) {

			boolean isChange = checkAllVideoViewIsPause();
			if (!isChange) {
				isChange = true;
			} else {
				isChange = false;
			}

			boolean isPlay = checkAllVideoViewIsUsed();
			if (isPlay) {
				mScDevice.playFFSync(playSpeeds[4]);
				if (!isChange) {
					mScDevice.playResumeSync();
				}
			} else {
				result = 0;
			}
			if (!isPlay) {
				isChange = false;
			}

			if (this.getPlayedVideoNum() > 1) {
				this.selectedModeAndRefreshViews(4, false, true, false);
			}

			for (int i = 0; i < 4; i++) {
				resumePlayVideo(i);
			}
			if (isChange) {
				result = 1;
			}
		} else {
			if (isVideoViewsPause) {
				boolean isChange = checkAllVideoViewIsPause();
				if (!isChange) {
					isChange = true;
				} else {
					isChange = false;
				}

				if (this.getPlayedVideoNum() > 1) {
					this.selectedModeAndRefreshViews(4, false, true, false);
				}
				for (int i = 0; i < 4; i++) {
					resumePlayVideo(i);
				}
				if (isChange) {
					result = 1;
				}
			} else {
				result = resumePlayVideo(currPosition);
			}
		}
		return result;
	}

	/**
	 * Counts slots among the first four that are played, not loading and not used, that is,
	 * windows stopped with their channel kept, which the resume paths can restart.
	 */
	private int getPlayedVideoNum() {
		int max = 4;
		int playVideoNum = 0;
		for (int i = 0; i < max; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData != null && playVideoData.isPlayed()
					&& !playVideoData.isLoading() && !playVideoData.isUsed()) {
				playVideoNum++;
			}
		}
		return playVideoNum;
	}

	/**
	 * Resumes one slot. A stopped slot that kept its channel is restarted through onViewStopDrag
	 * at normal speed, returning 0. A used slot that is paused, off normal speed or on a single
	 * frame is set to x1 and resumed, its audio following the switch if selected, returning 0.
	 * Every other case, including loading, unplayed or already normal slots, returns -1.
	 */
	public int resumePlayVideo(int currPosition2) {
		PlayVideoData playVideoData = getPlayVideoData(currPosition2);
		if (playVideoData != null && playVideoData.isPlayed()) {
			if (!playVideoData.isLoading()) {
				playVideoData.setNotOnlyShowTime(true);
				EyeHomeDevice eyeHomeDevice = mDevicesManager
						.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				int mDevPlayBackCap = 0;
				if (eyeHomeDevice != null) {
					if (eyeHomeDevice.getLoginRsp() != null) {
						mDevPlayBackCap = eyeHomeDevice.getLoginRsp()
								.getDevPlayBackCap();
					}
				}
				if (!playVideoData.isUsed()) {
					if (!isSync) {
						mScDevice.playFF(playVideoData.getDvrId(),
								playVideoData.getChannel(), playSpeeds[4],
								mDevPlayBackCap);
					}
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPause(false);
					this.onViewStopDrag(playVideoData.getDeviceName(),
							playVideoData.getChannel(), 1, currPosition2, -1,
							true);
					return 0;
				} else {
					if (playVideoData.isPause() || playVideoData.getPlaySpeedIndex() != 4 || playVideoData.isSingleFrame()) {
						mScDevice.playFF(playVideoData.getDvrId(),
								playVideoData.getChannel(), playSpeeds[4],
								mDevPlayBackCap);
						playVideoData.setPlaySpeedIndex(4);
						playVideoData.setPause(false);
						playVideoData.setSingleFrame(false);
						mScDevice.playResume(playVideoData.getDvrId(),
								playVideoData.getChannel());
						int deviceType = AppUtil.getDeviceType(eyeHomeDevice);
						if (currPosition2 == currPosition && deviceType != 1) {
							if (isOpenAudio && playVideoData.getPlaySpeedIndex() == 4) {
								mScDevice.playMute(playVideoData.getDvrId(),
										playVideoData.getChannel(), 0);
							} else {
								mScDevice.playMute(playVideoData.getDvrId(),
										playVideoData.getChannel(), 1);
							}
						}
						return 0;
					}
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
		return -1;
	}

	
	/**
	 * Stops playback. In sync, the group is stopped, each of the four slots is stopped, and the
	 * group speed returns to x1; the result says whether any slot was played. Without sync,
	 * isVideoViewsStop stops all four, and otherwise only the selected slot is stopped.
	 */
	public boolean stopPlayVideo(boolean isVideoViewsStop) {
		boolean isStop = false;
		if (isSync) {
			mScDevice.stopPlaySync(true);
			isStop = checkAllVideoViewIsPlayed();
			for (int i = 0; i < 4; i++) {
				stopPlayVideo(i);
			}
			mScDevice.playFFSync(playSpeeds[4]);
		} else {
			if (isVideoViewsStop) {
				isStop = checkAllVideoViewIsPlayed();
				for (int i = 0; i < 4; i++) {
					stopPlayVideo(i);
				}
			} else {
				isStop = stopPlayVideo(currPosition);
			}
		}
		return isStop;
	}

	
	/**
	 * Stops one played slot while keeping its channel. Speed goes back to x1 (the call is skipped
	 * in sync), the stream is closed, the slot is marked paused, and its bar's selected time is
	 * reset. The bar's scroll is reset even for idle slots, so the time bar layout must be set.
	 */
	public boolean stopPlayVideo(int currPosition2) {
		mTimeBarsLayout.resetScollTo(currPosition2);
		boolean isStop = false;
		PlayVideoData playVideoData = getPlayVideoData(currPosition2);
		if (playVideoData != null && playVideoData.isPlayed()) {
			EyeHomeDevice eyeHomeDevice = mDevicesManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int mDevPlayBackCap = 0;
			if (eyeHomeDevice != null) {
				if (eyeHomeDevice.getLoginRsp() != null) {
					mDevPlayBackCap = eyeHomeDevice.getLoginRsp()
							.getDevPlayBackCap();
				}
			}
			if (!isSync) {
				mScDevice.playFF(playVideoData.getDvrId(),
						playVideoData.getChannel(), playSpeeds[4],
						mDevPlayBackCap);
			}
			playVideoData.setPlaySpeedIndex(4);
			this.stopPlayVideoView(currPosition2, false, true, false);// close
																		// stream
			playVideoData.setPause(true);
			playVideoData.setSingleFrame(false);
			TimeBarUtil timeBarUtil = mTimeBarsLayout
					.getTimeBarUtil(currPosition2);
			timeBarUtil.resetSelectTime();
			isStop = true;
		}
		return isStop;
	}
	
	
	/**
	 * Restarts every slot that is played but not used; if more than one of the first four is in
	 * that state, the layout first returns to 4 views.
	 */
	public void rePlayAllVideo() {
		if (this.getPlayedVideoNum() > 1) {
			this.selectedModeAndRefreshViews(4, false, true, false);
		}
		int currHadPlaylength = mPlayVideoDataList.size();
		int currposition = 0;
		for (int i = 0; i < currHadPlaylength; i++) {
			currposition = i;
			PlayVideoData playVideoData = mPlayVideoDataList
					.get(currposition);
			if (playVideoData != null && playVideoData.isPlayed()
					&& !playVideoData.isUsed()) {
				playVideoData.setNotOnlyShowTime(true);
				this.onViewStopDrag(playVideoData.getDeviceName(),
						playVideoData.getChannel(), 1, currposition, -1, true);
			}
		}

	}
	
	
	/**
	 * Playback only: posts 220 with the device name and channel in the bundle.
	 */
	public void searchDaysInMonth(String deviceName, int channel) {
		if (mPlayMode == 0) {
			return;
		}
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 220;
			Bundle b = new Bundle();
			b.putString("devicename", deviceName);
			b.putInt("channel", channel);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Requests the month's recording days for a device. Rights are refreshed, and a missing
	 * playback right posts 106. A cached result for this device and month with days above 0 is
	 * posted as 217 at once. Otherwise a search is sent unless one is already pending for the dvr
	 * id; the pending entry is saved with days -1 and a new flag. The mask holds the given
	 * channel, or channels 0 to 3 for a negative one: channel 2 gives 4, all four give 15.
	 */
	public void searchDays(String deviceName, int channel, int nYear, int nMonth, int nDay,int nChannelMask) {
		EyeHomeDevice eyeHomeDevce = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
		if (eyeHomeDevce == null) {
			return;
		}

		int dvrID = eyeHomeDevce.getDvrId();
		UserRightParam userRight = getUsrRight(dvrID);
		if (userRight != null) {
			eyeHomeDevce.setUsrRight(userRight);
			if (userRight.UserPlayBack == 0) {
				if (mHandler != null) {
					this.mHandler.sendEmptyMessage(106);
				}
				return;
			}
		}
		int index = checkSearchChannelDataExistDyas(nMonth, deviceName);
		boolean isExist = false;
		if (index == -1) {
			SearchDeviceDaysData data = getSearchChannelDataExistDyas(dvrID);
			if (data != null) {
				isExist = true;
				if (!data.isSearchMonth()) {
					isExist = false;
				}
			}

			if (!isExist) {
				long flag = System.currentTimeMillis();
				this.saveSearchDeviceDaysData(deviceName, nMonth, -1, dvrID, flag);

				if (channel < 0) {
					nChannelMask = 0;
					for (int j = 0; j < 4; j++) {
						nChannelMask |= 1 << j;
					}
				} else {
					nChannelMask = 1 << channel;
				}
				mScDevice.searchMonth(dvrID, nChannelMask, nYear,nMonth, nDay, flag, 0);
			}
		} else {
			SearchDeviceDaysData data = getSearchChannelDataExistDyas(dvrID);
			data.setSearchMonth(false);
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 217;
				msg.obj = mSearchDeviceDaysDataList.get(index);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * Removes the first cached day entry for this channel number, whichever device it belongs to.
	 */
	public void delSelectVideoOneDayInfo(int ch) {
		int index = -1;
		int length = mVideoOneDayInfoList.size();
		for (int i = 0; i < length; i++) {
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (videoOneDayInfo.getChannel() == ch) {
				index = i;
				break;
			}
		}
		if (index != -1 && index < length) {
			mVideoOneDayInfoList.remove(index);
		}
	}
	
	
	/**
	 * Returns the recording segments for the slot's date, from cache or, when isOnline, from
	 * searchDayDetail. Segments are compared in list order with a running merged segment. One of
	 * the same type starting no later than one getSecondes unit after the merged end extends it,
	 * and one ending inside it is skipped. Anything else closes the merged segment and opens a new
	 * one. Example: type 1 ending at 3600 and type 1 starting at 3601 merge. The result is cached.
	 */
	public synchronized VideoOneDayInfo getVideoOneDayInfosList(boolean isOnline, PlayVideoData playVideoDate, int flag) {
		int dvrId = playVideoDate.getDvrId();
		int channel = playVideoDate.getChannel();
		int year = playVideoDate.getYear();
		int month = playVideoDate.getMonth();
		int day = playVideoDate.getDay();
		VideoOneDayInfo temVideoOneDayInfo = getExistVideoOneDayInfosList(dvrId, channel, year, month, day);
		if (temVideoOneDayInfo == null) {
			if (isOnline) {
				ArrayList<SearchChannelObject> mSearchChannelObjects = mScDevice.searchDayDetail(dvrId, channel);
				if (mSearchChannelObjects != null) {
					VideoOneDayInfo videoOneDayInfo = new VideoOneDayInfo(dvrId, channel, year, month, day);
					SearchChannelObject containSearchChannelObjectTem = new SearchChannelObject();
					int length = mSearchChannelObjects.size();
					for (int i = 0; i < length; i++) {
						SearchChannelObject mSearchChannelObject = mSearchChannelObjects.get(i);
						if (i == 0) {
							containSearchChannelObjectTem.type = mSearchChannelObject.type;
							containSearchChannelObjectTem.startHour = mSearchChannelObject.startHour;
							containSearchChannelObjectTem.startMin = mSearchChannelObject.startMin;
							containSearchChannelObjectTem.startSec = mSearchChannelObject.startSec;
							containSearchChannelObjectTem.endHour = mSearchChannelObject.endHour;
							containSearchChannelObjectTem.endMin = mSearchChannelObject.endMin;
							containSearchChannelObjectTem.endSec = mSearchChannelObject.endSec;
						} else {
							int endTimetem1 = TimeBarUtil.getSecondes(containSearchChannelObjectTem.endHour, containSearchChannelObjectTem.endMin, containSearchChannelObjectTem.endSec);
							int startTime = TimeBarUtil.getSecondes(mSearchChannelObject.startHour, mSearchChannelObject.startMin, mSearchChannelObject.startSec);
							int endTimetem = TimeBarUtil.getSecondes(mSearchChannelObject.endHour, mSearchChannelObject.endMin, mSearchChannelObject.endSec);
							
							// A segment ending no later than the merged one adds nothing; only the
							// last element falls through, so the merged segment is still emitted.
							if (endTimetem1 >= endTimetem) {
								if (i != length - 1) {
									continue;
								}
							} else {
								if ((endTimetem1 >= startTime || endTimetem1 + 1 == startTime) && containSearchChannelObjectTem.type == mSearchChannelObject.type) {
									containSearchChannelObjectTem.endHour = mSearchChannelObject.endHour;
									containSearchChannelObjectTem.endMin = mSearchChannelObject.endMin;
									containSearchChannelObjectTem.endSec = mSearchChannelObject.endSec;
								} else if (endTimetem <= endTimetem1 && containSearchChannelObjectTem.type == mSearchChannelObject.type) {
									continue;
								} else {
									int startHour = containSearchChannelObjectTem.startHour;
									int startMin = containSearchChannelObjectTem.startMin;
									int startSec = containSearchChannelObjectTem.startSec;
									int endHour = containSearchChannelObjectTem.endHour;
									int endMin = containSearchChannelObjectTem.endMin;
									int endSec = containSearchChannelObjectTem.endSec;
									int startTime1 = TimeBarUtil.getSecondes(startHour, startMin, startSec);
									int endTime1 = TimeBarUtil.getSecondes(endHour, endMin, endSec);
									
									VideoHourOfDayInfo mVideoHourOfDayInfo = new VideoHourOfDayInfo(containSearchChannelObjectTem.type,
											startHour, startMin, startSec, endHour,
											endMin, endSec, startTime1, endTime1);
									videoOneDayInfo.getVideoHourOfDayInfoList().add(mVideoHourOfDayInfo);
									containSearchChannelObjectTem.type = mSearchChannelObject.type;
									containSearchChannelObjectTem.startHour = mSearchChannelObject.startHour;
									containSearchChannelObjectTem.startMin = mSearchChannelObject.startMin;
									containSearchChannelObjectTem.startSec = mSearchChannelObject.startSec;
									containSearchChannelObjectTem.endHour = mSearchChannelObject.endHour;
									containSearchChannelObjectTem.endMin = mSearchChannelObject.endMin;
									containSearchChannelObjectTem.endSec = mSearchChannelObject.endSec;
								}
							}
						}
						// The last element always emits the merged segment, so a one-element list
						// gives one segment. An empty reply leaves a day entry with no segments,
						// which getExistVideoOneDayInfosList skips, so that day is searched again
						// next time.
						if (i == length - 1) {
							int startHour = containSearchChannelObjectTem.startHour;
							int startMin = containSearchChannelObjectTem.startMin;
							int startSec = containSearchChannelObjectTem.startSec;
							int endHour = containSearchChannelObjectTem.endHour;
							int endMin = containSearchChannelObjectTem.endMin;
							int endSec = containSearchChannelObjectTem.endSec;
							int startTime = TimeBarUtil.getSecondes(startHour, startMin, startSec);
							int endTime = TimeBarUtil.getSecondes(endHour, endMin, endSec);
							
							VideoHourOfDayInfo mVideoHourOfDayInfo = new VideoHourOfDayInfo(containSearchChannelObjectTem.type,
									startHour, startMin, startSec, endHour,
									endMin, endSec, startTime, endTime);
							videoOneDayInfo.getVideoHourOfDayInfoList().add(
									mVideoHourOfDayInfo);
						}
					}
					mVideoOneDayInfoList.add(videoOneDayInfo);
					return videoOneDayInfo;
				} else {
					return null;
				}
			}
		} else {
			return temVideoOneDayInfo;
		}
		return null;
	}
	
	
	/**
	 * Cache lookup by dvr id, channel and date; entries with no segments never match.
	 */
	public synchronized VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId,
			int channel, int year, int month, int day) {
		int length = mVideoOneDayInfoList.size();
		VideoOneDayInfo temVideoOneDayInfo = null;
		for (int i = 0; i < length; i++) {
			temVideoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (temVideoOneDayInfo != null && temVideoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
				if (temVideoOneDayInfo.getDvrId() == dvrId
						&& temVideoOneDayInfo.getChannel() == channel
						&& temVideoOneDayInfo.getYear() == year
						&& temVideoOneDayInfo.getMonth() == month
						&& temVideoOneDayInfo.getDay() == day) {
					return temVideoOneDayInfo;
				}
			}

		}
		return null;
	}

	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}
	
	
	/**
	 * Clears the month and day caches; pending month requests go too, so late month replies find
	 * no entry and are dropped.
	 */
	public void destroyList() {
		mSearchDeviceDaysDataList.clear();
		mVideoOneDayInfoList.clear();
	}
	
	
	/**
	 * Called once a second per slot to move its time bar. It skips slots whose bar is being
	 * dragged or that are not playing, and negative device times. A time less than 3000 ms past
	 * the bar's selected time refreshes at once; later times refresh only once playCount of them
	 * have been counted (10 after a start, 90 after a seek). A refresh also needs the time to be
	 * more than 500 ms past the selected time. In sync, the same time is posted as 205 for all
	 * four slots.
	 */
	public void refreshTimeBarsTimeForEachSec(int position) {
		PlayVideoData playVideoData = getPlayVideoData(position);

		if (playVideoData.isDragingTimeBar() || !playVideoData.isPlayed()
				|| !playVideoData.isUsed() || playVideoData.isStop()) {
			return;
		}
		long timeStap;

		if (!isSync) {
			timeStap = mScDevice.getPlayTime(playVideoData.getDvrId(),
					playVideoData.getChannel());

		} else {
			timeStap = mScDevice.getPlayTimeSync();
		}

		if (timeStap < 0) {
			return;
		}

		TimeBarUtil timeBarUtil = mTimeBarsLayout.getTimeBarUtil(position);
		long currTimestamp = TimeBarUtil.getTimeInMillis(timeStap);

		long startTimestamp = timeBarUtil.getSelectTime().getTimeInMillis();
		long timeInterval = currTimestamp - startTimestamp;

		boolean isNeedRefresh = false;
		if (timeInterval < 3000) {
			isNeedRefresh = true;
		}
		if (!isNeedRefresh) {
			playVideoData.setLargeTimeCount(playVideoData
					.getLargeTimeCount() + 1);
		}
		// Example: with playCount 10 and every reading 5 s ahead, the tenth call brings the count
		// to 10, resets it to 0 and refreshes.
		if (playVideoData.getLargeTimeCount() == playVideoData
				.getPlayCount()) {
			playVideoData.setLargeTimeCount(0);
			isNeedRefresh = true;
		}

		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(currTimestamp);

		if (mHandler != null && currTimestamp > startTimestamp
				&& timeInterval > 500 && isNeedRefresh) {
			// Each of the four messages is sent from its own short-lived thread.
			if (isSync) {
				for (int i = 0; i < 4; i++) {
					final int pos = i;
					final long time = timeStap;
					new Thread() {
						public void run() {
							Message msg = mHandler.obtainMessage();
							msg.what = 205;
							msg.arg1 = pos;
							Bundle b = new Bundle();
							b.putLong("timestamp", time);
							msg.setData(b);
							mHandler.sendMessage(msg);
							super.run();
						}
					}.start();
				}
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 205;
				msg.arg1 = position;
				Bundle b = new Bundle();
				b.putLong("timestamp", timeStap);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}

	}
	
	
	/**
	 * Handles the end of a day search. A reply with no slot for its dvr id and channel, or with a
	 * flag other than the slot's, clears that start's slot if one still holds its flag, and counts
	 * as failed in sync. A slot that is already playing (not stopped) is left alone. With no
	 * segments the slot is cleared the same way. Otherwise playback starts at midnight, or at
	 * pushPlayTime's time of day for a pushed slot.
	 */
	public void searchDayDetail(PlayVideoData playVideoDataTem) {// 搜索播放视频详情
		PlayVideoData playVideoData = getPlayVideoData(playVideoDataTem.getDvrId(), playVideoDataTem.getChannel());
		if (playVideoData == null) {
			this.stopPlayByNoData(playVideoDataTem);
			if (isSync) {
				countSyncPlay--;
			}
			playSync(true);
			return;
		} else {
			if (playVideoDataTem.getFlag() != playVideoData.getFlag()) {
				this.stopPlayByNoData(playVideoDataTem);
				if (isSync) {
					countSyncPlay--;
				}
				playSync(true);
				return;
			}
		}
		if (!playVideoData.isStop()) {
			return;
		}
		VideoOneDayInfo videoOneDayInfoTemp = getVideoOneDayInfosList(true,
				playVideoData, 3);
		if (videoOneDayInfoTemp == null
				|| (videoOneDayInfoTemp != null && videoOneDayInfoTemp
						.getVideoHourOfDayInfoList().size() <= 0)) {
			this.stopPlayByNoData(playVideoDataTem);
			if (isSync) {
				countSyncPlay--;
			}
			playSync(playVideoData.isNotOnlyShowTime());
			return;
		}
		if (playVideoData.isPush()) {

			Calendar currTime = Calendar.getInstance();
			if (pushPlayTime > 0) {
				currTime.setTimeInMillis(pushPlayTime);
				startPlayVideo(playVideoData, currTime.get(Calendar.HOUR_OF_DAY),
						currTime.get(Calendar.MINUTE), currTime.get(Calendar.SECOND), true);
			} else {
				startPlayVideo(playVideoData, 0,0,0, true);
			}
			playVideoData.setPush(false);
		} else {
			startPlayVideo(playVideoData, 0,0,0, true);
		}
	}
	
	/**
	 * Launches the sync group once the started count reaches the expected count, then resets
	 * countPlay so the next batch counts from 0; with isRefresh false the count is reset but the
	 * group is not started.
	 */
	private void playSync(boolean isRefresh){
		if (countSyncPlay == countPlay && isSync) {
			if (isRefresh) {
				mScDevice.startPlaySync();
			}
			countPlay = 0;
		}
	}
	
	/**
	 * Clears the slot of a start without recordings, resets its time bar and counts the selection
	 * down; when every selected channel has ended this way, 219 is posted. Example: 3 selected and
	 * all empty give 2, 1, 0, then 219.
	 */
	private void stopPlayByNoData(PlayVideoData playVideoData){
		int position = getPlayVideoDataPos(playVideoData.getDvrId(),playVideoData.getChannel(), playVideoData.getFlag());
		if (position != -1) {
			this.stopPlayVideoView(position, false, false, true);
			mTimeBarsLayout.buildDefaultTimeBarbyPos(position);
			mSelVideosNumForCheckVideoExist--;
			if (mSelVideosNumForCheckVideoExist == 0) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(219);
				}
			}
		}
	}
	
	
	public void exchangeTimeBarDate(int start, int end) {
		if (mPlayMode == 1) {
			mTimeBarsLayout.exchangeTimeBarData(start, end);
		}
	}
	
	
	public void playPauseSync() {
		if (isSync) {
			mScDevice.playPauseSync();
		}
	}
	
	
	/**
	 * Applies a finished time bar drag. In sync, each used and played slot seeks to its bar's
	 * time, the group is stopped and started again, and each slot replays. Otherwise only the
	 * given slot seeks. It shares its lock with dragStopToPlayVideoView, so overlapping drags run
	 * one after another.
	 */
	public synchronized void dragStopToPlay(int currPosition2) {
		if (isSync) {
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					dragStopToPlayVideoView(i);
				}
			}
			mScDevice.stopPlaySync(false);
			mScDevice.startPlaySync();
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					mScDevice.playReplayRecord(
							playVideoData.getDvrId(),
							playVideoData.getChannel());
				}
			}
		} else {
			dragStopToPlayVideoView(currPosition2);
		}
	}
	
	
	/**
	 * Sends the playback start for the slot's date from hour:min:secode to 23:59:59 under a new
	 * flag, only for slots that are not time-only. In sync the start is counted and playSync may
	 * launch the group; without sync the count stays 0. With isStop, a change of dvr id, channel
	 * or date against the old fields posts 211 with the slot and "isSync". The selected slot's
	 * audio is then applied.
	 */
	private void startPlayVideo(PlayVideoData playVideoData, int hour, int min, int secode, boolean isStop) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap = 0;
		if (eyeHomeDevice != null) {
			if (eyeHomeDevice.getLoginRsp() != null) {
				mDevPlayBackCap = eyeHomeDevice.getLoginRsp()
						.getDevPlayBackCap();
			}
		}

		playVideoData.setFlag(System.currentTimeMillis());
		if (playVideoData.isNotOnlyShowTime()) {

			mScDevice.playStart(playVideoData.getDvrId(), playVideoData.getChannel(),
					playVideoData.getYear(), playVideoData.getMonth(), playVideoData.getDay(),
					hour, min, secode, 23, 59, 59, isSync, playVideoData.getFlag(),
					playVideoData.getAlarmType(), mDevPlayBackCap,0);

		}
		if (isSync) {
			countPlay++;
		}else{
			countPlay = 0;
		}
		playSync(playVideoData.isNotOnlyShowTime());
		
		if (isStop) {
			if ((playVideoData.getDvrId() != playVideoData.getOldDvrId()
					|| playVideoData.getChannel() != playVideoData.getOldChannel()
					|| playVideoData.getYear() != playVideoData.getOldYear()
					|| playVideoData.getMonth() != playVideoData.getOldMonth()
					|| playVideoData.getDay() != playVideoData.getOldDay()) && mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 211;
				// Looking up by the flag set above yields this slot's own index.
				msg.arg1 = getPlayVideoDataPos(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
				Bundle b = new Bundle();
				b.putBoolean("isSync", isSync);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
		if (playVideoData.isNotOnlyShowTime()) {
			PlayVideoData currPlayVideoData = getPlayVideoData(currPosition);
			if (currPlayVideoData != null
					&& currPlayVideoData.getDvrId() == playVideoData.getDvrId()
					&& currPlayVideoData.getChannel() == playVideoData.getChannel()) {
				boolean isAudioEnable = false;
				if (isOpenAudio) {
					isAudioEnable = false;
				} else {
					isAudioEnable = true;
				}
				EyeHomeDevice mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(currPlayVideoData.getDvrId());
				if (AppUtil.getDeviceType(mEyeHomeDevice) == 1) {
					this.mHandler.sendEmptyMessage(170);
				} else {
					this.mHandler.sendEmptyMessage(169);
					if (isOpenAudio) {
						this.mScDevice.playMute(
								playVideoData.getDvrId(),
								playVideoData.getChannel(),
								isAudioEnable ? -1 : 0);
					}
				}
			}
		}
	}
	
	
	/**
	 * Toggles playback audio for the selected slot; the device is only muted or unmuted at normal
	 * speed. 144 reports the new state as arg1 0 and arg2 1 when turned on, and 1 and 0 when
	 * turned off.
	 */
	public void setSound() {// 设置声音
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		Message msg;
		if (!isOpenAudio) {// 开启
			isOpenAudio = true;
			if (playVideoData.getPlaySpeedIndex() == 4) {
				mScDevice.playMute(playVideoData.getDvrId(),
						playVideoData.getChannel(), 0);
			}
			msg = this.mHandler.obtainMessage(144, 0, 1);
		} else {
			isOpenAudio = false;
			if (playVideoData.getPlaySpeedIndex() == 4) {
				mScDevice.playMute(playVideoData.getDvrId(),
						playVideoData.getChannel(), 1);
			}
			msg = this.mHandler.obtainMessage(144, 1, 0);
		}
		if (mHandler != null) {
			this.mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Starts a playback search for the channels selected in the list. All slots are cleared, both
	 * selection counters get their number, and in sync the expected count is armed and sync play
	 * stopped. Channel i then goes into slot i through onViewStopDrag with isLoadAfterselectItem
	 * false, so each slot is prepared as time-only. The list adapter must be set.
	 */
	public void searchSelectChannelTime() {
		this.stopAllPlayVideoViews();
		List<ChildInfo> childInfoList = mExpandableListAdapter
				.getmSyncListChildList();
		int currHadPlaylength = childInfoList.size();
		mSelVideosNumForCheckVideoExist = currHadPlaylength;
		mSelVideosNumForCheckDate = currHadPlaylength;
		if (isSync) {
			setCountSyncPlay(currHadPlaylength);
			this.stopPlayVideo(true);
		}
		for (int i = 0; i < currHadPlaylength; i++) {
			ChildInfo childInfo = childInfoList.get(i);
			this.onViewStopDrag(childInfo.getDeviceName(),
					childInfo.getChannel(), 1, i, -1, false);
		}
	}
	
	
	public void setmTimeBarsLayout(TimeBarsLayout mTimeBarsLayout) {
		this.mTimeBarsLayout = mTimeBarsLayout;
	}
	
	
	/**
	 * Passes the request to the time bars only while the list is in sync mode.
	 */
	public void sendMessageDelayedAll(int type) {
		if (mExpandableListAdapter != null && mExpandableListAdapter.isSync()) {
			mTimeBarsLayout.sendMessageDelayedAll(type);
		}
	}
	
	


	/**
	 * Seeks one slot from its bar's selected time to 23:59:59. The slot is marked as after a seek,
	 * so startRender posts 210 once, and playCount 90 makes refreshTimeBarsTimeForEachSec wait
	 * longer before trusting far-off times. Unused slots only get the flags.
	 */
	public synchronized void dragStopToPlayVideoView(int position) {
		TimeBarUtil timeBarUtil = mTimeBarsLayout.getTimeBarUtil(position);
		PlayVideoData playVideoData = getPlayVideoData(position);

		playVideoData.setProgressDrag(true);
		playVideoData.setDragingTimeBar(false);
		playVideoData.setLargeTimeCount(0);
		playVideoData.setPlayCount(90);
		if (playVideoData.isUsed()) {
			Calendar selectTime = timeBarUtil.getSelectTime();
			
			int selectHour = selectTime.get(Calendar.HOUR_OF_DAY);
			int selectMinute = selectTime.get(Calendar.MINUTE);
			int selectSecond = selectTime.get(Calendar.SECOND);
			int endHour = 23;
			int endMinute = 59;
			int endSecond = 59;

			mScDevice.playSeek(playVideoData.getDvrId(),
					playVideoData.getChannel(), playVideoData.getYear(),
					playVideoData.getMonth(), playVideoData.getDay(),
					selectHour, selectMinute, selectSecond, endHour, endMinute, endSecond, isSync);
		}
	}
	
	
	/**
	 * A month reply counts only when an entry with its dvr id and flag exists, so replies to
	 * superseded requests are dropped.
	 */
	private boolean checkSearchDeviceDaysDataExist(
			SearchDeviceDaysData temSearchDeviceDaysData) {
		int length = mSearchDeviceDaysDataList.size(); 
		SearchDeviceDaysData oldSearchDeviceDaysData;
		for (int i = 0; i < length; i++) {
			oldSearchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
			if (temSearchDeviceDaysData.getDvrId() == oldSearchDeviceDaysData
					.getDvrId()
					&& oldSearchDeviceDaysData.getFlag() == temSearchDeviceDaysData
							.getFlag()) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Stores the month's days on the existing entry for dvrId and clears its pending mark; nothing
	 * is created when there is no entry.
	 */
	private void saveSearchDeviceDaysData(int dvrId, int monthData) {
		if (mDevicesManager.getEyeHomeDeviceByDvrID(dvrId) != null) {
			int pos = checkSearchChannelDataExist(dvrId);
			SearchDeviceDaysData data;
			if (pos == -1) {
				return;
			} else {
				data = mSearchDeviceDaysDataList.get(pos);
				data.setSearchMonth(false);
				data.setDays(monthData);
			}
		}
	}
	
	
	/**
	 * Keeps one entry per dvr id: it either creates one or overwrites the month, days, flag and
	 * name, and then marks the entry as pending.
	 */
	public void saveSearchDeviceDaysData(String deviceName, int nMonth,
			int monthData, int dvrId, long flag) {
		SearchDeviceDaysData data;
		if (mSearchDeviceDaysDataList.size() > 0) {
			int pos = checkSearchChannelDataExist(dvrId);
			if (pos == -1) {
				data = new SearchDeviceDaysData(nMonth, monthData, deviceName, dvrId, flag);
				mSearchDeviceDaysDataList.add(data);
			} else {
				data = mSearchDeviceDaysDataList.get(pos);
				data.setDays(monthData);
				data.setMonth(nMonth);
				data.setFlag(flag);
				data.setDeviceName(deviceName);
			}
		} else {
			data = new SearchDeviceDaysData(nMonth, monthData, deviceName,
					dvrId, flag);
			mSearchDeviceDaysDataList.add(data);
		}
		data.setSearchMonth(true);
	}

	
	/**
	 * First cached entry with this dvr id, or null.
	 */
	private SearchDeviceDaysData getSearchChannelDataExistDyas(int dvrId) {
		int length = mSearchDeviceDaysDataList.size();
		SearchDeviceDaysData data;
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				data = mSearchDeviceDaysDataList.get(i);
				if (data.getDvrId() == dvrId) {
					return data;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Finds a reusable cached result with the same device name and month and days above 0, so a
	 * pending entry (days -1) or an empty month (0) is not reused.
	 */
	private int checkSearchChannelDataExistDyas(int month, String deviceName) {
		int length = mSearchDeviceDaysDataList.size();
		SearchDeviceDaysData data;
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				data = mSearchDeviceDaysDataList.get(i);
				if (data.getDeviceName().equals(deviceName)
						&& data.getMonth() == month && data.getDays() > 0) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	
	
	
	/**
	 * Index of the entry with this dvr id, or -1.
	 */
	private int checkSearchChannelDataExist(int dvrId) {
		int length = mSearchDeviceDaysDataList.size();
		SearchDeviceDaysData data;
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				data = mSearchDeviceDaysDataList.get(i);
				if (data.getDvrId() == dvrId) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	
	
	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}


	public boolean isSync() {
		return isSync;
	}
	
	
	/**
	 * Arms a pushed start at the given time; see isPush for how it is consumed.
	 */
	public void setPushPlayTime(long pushPlayTime) {
		isPush = true;
		this.pushPlayTime = pushPlayTime;
	}


	/**
	 * Sets the expected sync count and restarts the started count from 0.
	 */
	public void setCountSyncPlay(int countSyncPlay) {
		this.countSyncPlay = countSyncPlay;
		countPlay = 0;
	}
	
	
	/**
	 * Posts 10008 carrying the selected slot's data.
	 */
	public void showPlaytypeWindow() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			PlayVideoData playVideoData = getPlayVideoData(currPosition);
			msg.obj = playVideoData;
			msg.what = 10008;
			mHandler.sendMessage(msg);
		}
	}
	
	
	public boolean isOpenAudio() {
		return isOpenAudio;
	}
	
	
	/**
	 * One-based page position, so item 1 of 5 pages reads "2/5".
	 */
	public String getPageInfo()
	{
		return mLiveViewPager.getCurrentItem()+1+"/"+mLiveViewPager.getmShowPageCount();
	}
	
	
	public void refreshGridViewsAfterChangeWindowWidth(int newSideWidth)
	{

	}
	
	
	public void setScaledToFull(boolean isScaledToFull)
	{

	}

	
	public void setShowType(int showType)
	{

	}
	
	
	/**
	 * Picks a stream type when none was given. Device type 0 gets 1. Types 6 and 1 get the first
	 * of 2, 1 and 0 that the channel supports, or 2 if none is supported. Other types, and devices
	 * without a login reply, get 2.
	 */
	private int getDefaultSupportStream(EyeHomeDevice eyeHomeDevice,int channel) {
		if (eyeHomeDevice != null) {
			LoginRsp loginRsp = eyeHomeDevice.getLoginRsp();
			if (loginRsp != null) {
				int deviceType = AppUtil.getDeviceType(eyeHomeDevice);
				switch (deviceType) {
				case 0:
					return 1;
				case 6:
				case 1:// NVR
					if (mDevicesManager.checkSupportStreamType(eyeHomeDevice.getDvrId(), channel, 2)) {
						return 2;
					} else if (mDevicesManager.checkSupportStreamType(eyeHomeDevice.getDvrId(), channel, 1)) {
						return 1;
					} else if (mDevicesManager.checkSupportStreamType(eyeHomeDevice.getDvrId(), channel, 0)) {
						return 0;
					}
					break;
				default:
					return 2;
				}
			
			}
		}
		return 2;
	}
	
	
	/**
	 * The three stream checks ask for type ids 0, 1 and 2 on the selected slot's channel.
	 */
	public boolean isSupportMainStream() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		return mDevicesManager.checkSupportStreamType(playVideoData.getDvrId(),
				playVideoData.getChannel(), 0);
	}
	
	
	public boolean isSupportSubStream() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		return mDevicesManager.checkSupportStreamType(playVideoData.getDvrId(),
				playVideoData.getChannel(), 1);
	}


	public boolean isSupportSnapStream() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		return mDevicesManager.checkSupportStreamType(playVideoData.getDvrId(),
				playVideoData.getChannel(), 2);
	}

	/**
	 * True when the selected slot's device is type 1; an empty list gives false.
	 */
	public boolean checkIsNvr() {
		if (mPlayVideoDataList.size() <= 0) {
			return false;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		if (AppUtil.getDeviceType(device) == 1) { 
			return true;
		}
		return false;
	}
	
	/**
	 * Passes the number of played slots to the view group, which saveLiveStatus stores as
	 * "screenCount".
	 */
	private void setChannelPlayCount() {
		int count = 0;
		for (int i = 0; i < mPlayVideoDataList.size(); i++) {
			if (mPlayVideoDataList.get(i).isPlayed()) {
				count++;
			}
		}
		mLiveViewPager.setmScreenCount(count);
	}
	
	public VideoViewerLayoutGroup getmLiveViewPager() {
		return mLiveViewPager;
	}
	
	/**
	 * Refreshes the favourite button for the selected used slot.
	 */
	public void liveIsFavorite() {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isUsed()) {
			String devName = playVideoData.getDeviceName();
			int channel = playVideoData.getChannel();
			if (mDBhelper.isFavorite(devName, channel)) {
				resetFavoriteBg(1, 0);
			} else {
				resetFavoriteBg(0, 0);
			}
		}
	}

	/**
	 * Posts the favourite-button state as 173, with status in arg1 and isSingle in arg2.
	 */
	public void resetFavoriteBg(int status, int isSingle) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 173;
			msg.arg1 = status;
			msg.arg2 = isSingle;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Packs playing windows to the front: positions are sorted and the viewer at each one is
	 * swapped into slot i. Example: [5, 2, 7] sorts to [2, 5, 7], viewers move 2 to 0, 5 to 1 and
	 * 7 to 2, and the list becomes [0, 1, 2]. Holding the lock keeps start threads from adding
	 * positions during the sort.
	 */
	private void reSortAllWindow(){
		synchronized (mPlayingPos) {
			Collections.sort(mPlayingPos);
			for (int i = 0; i < mPlayingPos.size(); i++) {
				if (i != mPlayingPos.get(i)) {
					mLiveViewPager.swapVideoViewer(mPlayingPos.get(i), i);
					mPlayingPos.set(i, i);
				}
			}
		}
	}

	/**
	 * Keeps playing windows in step with the visible page. A double click, which switches between
	 * one view and the grid, restarts eligible slots of the page being returned to; an ordinary
	 * page change stops the old page and starts the new one.
	 */
	class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
			currPage = mLiveViewPager.getCurrentItem();
			currPageIndex = currPage * mLiveViewPager.getmShowViews();

			int currposition = currPageIndex;
			int currpageindex = currPageIndex;
			if (mLiveViewPager.isDoubleClick()) {

				// Coming back from one view, the window that was shown alone remembers its grid
				// page, so the first slot is that page times the old views per page.
				if (oneShowViewPageIndex != -1) {
					VideoViewerLayout miniViewerLayout = (VideoViewerLayout) mLiveViewPager.getChildAt(oneShowViewPageIndex );
					if (miniViewerLayout != null) {
						currpageindex = miniViewerLayout.getOldPageIndex() * mLiveViewPager.getmOldShowViews();
						currPageIndex = currpageindex;
					}
				}
				int currHadUsedlength = 0;

				if (mPlayMode == 0) {
					currHadUsedlength = mPlayVideoDataList.size();
				} else {
					currHadUsedlength = mLiveViewPager.getmOldShowViews();
				}

				for (int j = 0; j < currHadUsedlength; j++) {

					// Live mode coming from one view walks the list from slot 0; otherwise the
					// walk starts at the old page's first slot.
					if (mPlayMode == 0 && mLiveViewPager.getmOldShowViews() == 1) {
						currposition = j;
					} else {
						currposition = j + currpageindex;
					}
					PlayVideoData playVideoData = mPlayVideoDataList.get(currposition);
					boolean isChange = false;
					if (playVideoData.isUsed() && !playVideoData.isPause() && !playVideoData.isStop() && playVideoData.isPlayed()) {
						isChange = true;
					}
					// In full-screen playback the rule is replaced: any played slot that is not
					// used is restarted.
					if (isFullScreen && mPlayMode == 1) {
						isChange = !playVideoData.isUsed() && playVideoData.isPlayed();
					}

					if (isChange) {
						// Live grid views restart on stream type 1, overwriting the slot's saved
						// type before the restart.
						if (mPlayMode == 0 && mLiveViewPager.getmShowViews() != 1) {
							playVideoData.setStreamType(1);
						}
						int streamtype = playVideoData.getStreamType();
						onViewStopDrag(playVideoData.getDeviceName(),
								playVideoData.getChannel(), 1, currposition,
								streamtype, true);
					}
				}

				oldPage = mLiveViewPager.getmNormalViewPage();
			}

			// Ordinary page change. Example: 4 views moving from page 1 to 2 stops used slots 4 to
			// 7, restarts eligible slots 8 to 11 and posts 146. In single view the old slot is not
			// stopped.
			if (oldPage != currPage && !mLiveViewPager.isDoubleClick()) {
				for (int j = 0; j < mLiveViewPager.getmShowViews(); j++) {
					currposition = j + oldPage* mLiveViewPager.getmShowViews();
					PlayVideoData playVideoData = mPlayVideoDataList.get(currposition);
					if (playVideoData.isUsed() && 
							mLiveViewPager.getmShowViews() != 1) {
						stopPlayVideoView(currposition, false, true, false);
					}
						
					
					currposition = j + currPageIndex;
					boolean isChange = false;
					playVideoData = mPlayVideoDataList.get(currposition);

					if (!playVideoData.isUsed() && !playVideoData.isPause() && playVideoData.isStop() && playVideoData.isPlayed()) {
						isChange = true;
					}
					
					if (isFullScreen && mPlayMode == 1) {
						if (!playVideoData.isUsed() && playVideoData.isPlayed()) {
							isChange = true;
						}
					}
					if (playVideoData != null && isChange) {
						int streamtype = playVideoData.getStreamType();
						onViewStopDrag(playVideoData.getDeviceName(),
								playVideoData.getChannel(), 1, currposition,
								streamtype, true);
					}
				}
				oldPage = currPage;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(146);
				}
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Records the page while in single view and moves the selection to the first slot of a new
		 * page, so the toolbar and audio follow the page.
		 */
		public void onPageSelected(int arg0) {
			if (mLiveViewPager.getmShowViews() == 1) {
				oneShowViewPageIndex = arg0;
			}

			currPage = arg0;
			if (oldPage != currPage) {
				int position = mLiveViewPager.getmShowViews() * currPage;
				itemPositionClick(position);
			}
		}

	}
	
	/**
	 * Rounds a view count up to a supported layout: 0 or 1 give 1, 2 to 4 give 4, 5 and 6 give 6,
	 * 7 and 8 give 8, 9 gives 9, 10 to 16 give 16, and above 16 gives 36. Negative counts are
	 * returned unchanged.
	 */
	private int getOnePageWindowNum(int showViews) {
		if (0<= showViews && showViews < 2) {
			return 1;
		} else if (1< showViews && showViews < 5) {
			return 4;
		} else if (4< showViews && showViews < 7) {
			return 6;
		} else if (6< showViews && showViews <= 8) {
			return 8;
		} else if (8< showViews && showViews <= 9) {
			return 9;
		} else if (showViews > 9 && showViews <= 16) {
			return 16;
		}else if (showViews > 16) {
			return 36;
		}
		return showViews;
	}

	/**
	 * Label for a playSpeeds index; any index outside 0 to 8 gives "".
	 */
	public String getSpeedInfo(int index){
		String speedInfo = "";
	 
		if (index==0) {
			speedInfo = "1/16";
		} else if (index==1) {
			speedInfo = "1/8";
		} else if (index==2) {
			speedInfo = "1/4";
		} else if (index==3) {
			speedInfo = "1/2";
		} else if (index==4) {
			speedInfo = "x1";
		} else if (index==5) {
			speedInfo = "x2";
		} else if (index==6) {
			speedInfo = "x4"; 
		} else if (index==7) {
			speedInfo = "x8";
		} else if (index==8) {
			speedInfo = "x16";
		} 
		return speedInfo;
	}
}

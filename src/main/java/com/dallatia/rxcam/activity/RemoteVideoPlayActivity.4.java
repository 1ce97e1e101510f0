package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;

public class RemoteVideoPlayActivity extends AppBaseFragment {

	private DBhelper mDBhelper;
	private DevicesManager mDevManager;
	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;

	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private int channel;
	private int dvrId;
	/** 窗口数量 */
	private int showViews;
	/** 当前页起始窗口索引 */
	private int mCurrPageIndex;

	private boolean isOnPauseBackground = false;
	/** 暂停按钮 */
	private ButtonIcon mPauseBtn;
	/** 回放速度显示 */
	private TextView playbackSpeedText;
	/** 当前播放的视频窗口索引 */
	private int mCurrPosition;
	private PlayVideoData playVideoData;
	/** 回放录像速度 */
	private int[] playSpeeds;
	/** 是否打开声音管道 */
	private boolean isOpenAudio = false;
	/** 是否播放停止 */
	private boolean isPlaybackToStop = true;
	/** 是否同步播放 */
	private boolean isSync = false;
	/** 设备回放能力 */
	private int mDevPlayBackCap;

	private void clickPausePlayVideo(boolean isPauseAllVideoBtn, int position) {
		int isPause = pausePlayVideo(isPauseAllVideoBtn);
		playVideoData = getPlayVideoData(position);

		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

		// 设置设备回放功能
		mDevPlayBackCap = 0;
		// The capability stays 0 when the device is unknown or has no login response.
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}

		// A result of -1 leaves the button and speed text unchanged.
		if (isPause == 1) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
			String pause = getString(R.string.msg_pause);
			playbackSpeedText.setText(pause);
		} else if (isPause == 0) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
			// Resuming always restarts at speed index 4, so the text is rebuilt for that index.
			mScDevice.playFF(playVideoData.getDvrId(),
					playVideoData.getChannel(),
					playSpeeds[4],
					mDevPlayBackCap);
			if (isOpenAudio) {
				mScDevice.playMute(playVideoData.getDvrId(),
						playVideoData.getChannel(), 0);
			}
			String speedInfo = getSpeedInfo(4);
			playbackSpeedText.setText(speedInfo);
		}
	}

	/**
	 * 暂停视频播放
	 * 
	 * @param isPauseAllVideoBtn
	 *            是否暂停全部视频
	 * @return
	 */
	public int pausePlayVideo(boolean isPauseAllVideoBtn) {
		int isPause = 0;
		// 当同步播放
		if (isSync) {
			// In sync mode one tap toggles every window together. If any window is paused, all
			// resume (0); otherwise all pause (1). With no window in use, no device command is
			// sent and 0 is returned.
			isPause = checkAllVideoViewIsPause() ? 0 : 1;
			if (checkAllVideoViewIsUsed()) {
				mScDevice
						.playFFSync(playSpeeds[4]);
				if (isPause == 0) { // 当前为暂停状态
					mScDevice.playResumeSync();
				} else { // 当前为播放状态
					mScDevice.playPauseSync();
					isPause = 1;
				}
			} else {
				isPause = 0;
			}
			// Walks windows 0 to 3 to update each window's own flags. The device commands were
			// already sent by the sync calls above, so pausePlayVideo(int) skips playFF and
			// playPause while isSync is set.
			for (int i = 0; i < 4; i++) {
				pausePlayVideo(i);
			}
			// 当不同步播放
		} else {
			if (isPauseAllVideoBtn) {
				isPause = checkAllVideoViewIsPause() ? 0 : 1;
				for (int i = 0; i < 4; i++) {
					pausePlayVideo(i);
				}
			} else {
				isPause = pausePlayVideo(mCurrPosition);
			}
		}
		return isPause;
	}

	/**
	 * 暂停视频播放
	 * 
	 * @param position
	 * @return
	 */
	public int pausePlayVideo(int position) {
		PlayVideoData playVideoData = getPlayVideoData(position);

		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

		// 设置设备回放功能
		int devPlayBackCap = 0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			devPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}

		if (playVideoData != null && playVideoData.isPlayed()
				&& !playVideoData.isLoading()) {
			// 标识不是仅显示时间模式
			playVideoData.setNotOnlyShowTime(true);
			if (playVideoData.isUsed()) {
				// 恢复播放
				if (playVideoData.isPause()) {
					mScDevice
							.playFF(playVideoData.getDvrId(),
									playVideoData.getChannel(),
									playSpeeds[4],
									devPlayBackCap);
					playVideoData
							.setPlaySpeedIndex(4);
					playVideoData.setPause(false);
					playVideoData.setSingleFrame(false);
					mScDevice.playResume(playVideoData.getDvrId(),
							playVideoData.getChannel());
					if (position == mCurrPosition) {
						getPlayVideoData(position);

						if (AppUtil.getDeviceType(eyeHomeDevice) != 1) {
							// Audio is opened only at speed index 4. The third argument of
							// playMute is 0 to open and 1 to mute. Device type 1 is never touched
							// here.
							if (isOpenAudio
									&& playVideoData.getPlaySpeedIndex() == 4) {
								// 打开音频
								mScDevice.playMute(playVideoData.getDvrId(),
										playVideoData.getChannel(), 0);
							} else {
								// 关闭音频
								mScDevice.playMute(playVideoData.getDvrId(),
										playVideoData.getChannel(), 1);
							}
						}
					}
					return 0;
				} else {
					// 暂停播放
					if (!isSync) {
						mScDevice.playFF(
								playVideoData.getDvrId(),
								playVideoData.getChannel(),
								playSpeeds[4],
								devPlayBackCap);
					}
					playVideoData
							.setPlaySpeedIndex(4);
					playVideoData.setPause(true);
					playVideoData.setSingleFrame(false);
					if (!isSync) {
						mScDevice.playPause(playVideoData.getDvrId(),
								playVideoData.getChannel());
					}
					return 1;
				}
			} else {
				if (!isSync) {
					mScDevice
							.playFF(playVideoData.getDvrId(),
									playVideoData.getChannel(),
									playSpeeds[4],
									devPlayBackCap);
				}
				playVideoData
						.setPlaySpeedIndex(4);
				playVideoData.setPause(false);
				// 设置时间轴数据
				onViewStopDrag(playVideoData, mCurrPosition, 1, true);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * 检查是否有处于暂停状态的视频窗口
	 * 
	 * @return 有 true, 没有 false
	 */
	private boolean checkAllVideoViewIsPause() {
		// Returns true if any window is paused, and false for an empty list.
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (mPlayVideoDataList.get(i).isPause()) {
					return true;
				}
			}
		}
		return false;
	}

	/** 是否有启用的窗口 */
	private boolean checkAllVideoViewIsUsed() {
		// Returns true if at least one window is in use, and false for an empty list.
		int size = mPlayVideoDataList.size();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (mPlayVideoDataList.get(i).isUsed()) {
					return true;
				}
			}
		}
		return false;
	}

	/** 是否正在抓拍同屏所有图像 */
	private boolean isOnSnapShotAll;
	/** 当前显示的操作栏类型 */
	private int isShowBarType;
	/** 拍照按钮 */
	private ButtonIcon mSnapshotBtn;
	/** 录像按钮 */
	private ButtonIcon mRecordBtn;
	/** 视频缩放按钮 */
	private ButtonIcon mVideoScaleBtn;

	/**
	 * 点击拍照按钮触发的方法
	 */
	private void doSnapShot() {
		// isShowBarType is -1 for no bar, 0 for snapshot and 1 for record. Tapping the same button
		// again closes its bar, and opening one resets the other buttons' icons.
		if (isShowBarType == 0) {
			isShowBarType = -1;
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
		} else {
			isShowBarType = 0;
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot_pre);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
		}
		showOperationBtnInWindow();
	}

	/**
	 * 拍照
	 */
	private void saveSnapshot(int position) {
		// Only the unmountable and removed states are refused. Every other storage state goes on
		// to capture.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTABLE)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTABLE)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)) {
			showToast(R.string.nostorage);
			return;
		}

		// 抓拍单个图像
		if (position >= 0 && position < showViews) {
			final PlayVideoData playVideoData = mPlayVideoDataList
					.get(position);
			if (playVideoData.isUsed() && mScDevice != null) {
				final String imagepath = AppUtil.getMediaFileName("IMAGE",
						String.valueOf(playVideoData.getChannel() + 1));
				final int dvrId = playVideoData.getDvrId();
				final int channel = playVideoData.getChannel();
				new Thread() {
					@Override
					public void run() {
						if (SCDevice.snapshot(dvrId, channel,
								ApplicationAttr.getSnapshotImageDir()
										+ imagepath, 0) > 0) {
							// 保存图片信息到数据库
							mDBhelper.savePicture(
									playVideoData.getDeviceName(),
									playVideoData.getChannel(), imagepath,
									String.valueOf(Calendar.getInstance()
											.getTimeInMillis()));
							// 发送消息
							if (mLiveHandler != null) {
								mLiveHandler
										.sendEmptyMessage(501);
							}
						}
					}
				}.start();
			}
			// 抓拍同屏所有图像
		} else {
			// 已经在抓拍,则直接返回
			if (isOnSnapShotAll) {
				return;
			}

			new Thread() {
				@Override
				public void run() {
					isOnSnapShotAll = true;
					// snapshotCapture and releaseSnapshotCapture bracket the whole batch. Every
					// snapshot call in between passes mode 1, while a single capture passes 0.
					SCDevice.snapshotCapture();
					int startPosition = mCurrPageIndex;
					int viewCount = showViews;
					int endPosition = startPosition + viewCount;
					SnapshotInfo[] mSnapshotInfo = new SnapshotInfo[viewCount];
					for (int i = 0; i < viewCount; i++) {
						mSnapshotInfo[i] = new SnapshotInfo();
					}
					// Used windows are packed to the front of mSnapshotInfo. Unused slots keep
					// gotPic false and are skipped in the capture loop.
					int index = 0;
					// One timestamp is shared by all pictures in this batch so they are stored as
					// one group.
					String picRequestId = String.valueOf(Calendar.getInstance()
							.getTimeInMillis());

					// 构建拍照数据
					for (int i = startPosition; i < endPosition; i++) {
						PlayVideoData playVideoData = mPlayVideoDataList.get(i);
						if (playVideoData.isUsed() && mScDevice != null) {
							mSnapshotInfo[index].dvrId = playVideoData
									.getDvrId();
							mSnapshotInfo[index].channel = playVideoData
									.getChannel();
							mSnapshotInfo[index].devName = playVideoData
									.getDeviceName();
							mSnapshotInfo[index].imagepath = AppUtil
									.getMediaFileName("IMAGE", String.valueOf(i));
							mSnapshotInfo[index].gotPic = true;
							index++;
						}
					}

					// 抓拍图像
					int successNum = 0;
					for (int i = 0; i < viewCount; i++) {
						if (mSnapshotInfo[i].gotPic) {
							if (SCDevice.snapshot(mSnapshotInfo[i].dvrId,
									mSnapshotInfo[i].channel,
									ApplicationAttr.getSnapshotImageDir()
											+ mSnapshotInfo[i].imagepath, 1) > 0) {
								// 保存图片信息到数据库
								mDBhelper.savePicture(mSnapshotInfo[i].devName,
										mSnapshotInfo[i].channel,
										mSnapshotInfo[i].imagepath,
										picRequestId);
								successNum++;
							}
						}
					}

					// 完成抓拍动作
					SCDevice.releaseSnapshotCapture();
					isOnSnapShotAll = false;
					// Message 501 is sent only if at least one picture was saved.
					if (successNum > 0) {
						// 发送消息
						if (mLiveHandler != null) {
							mLiveHandler
									.sendEmptyMessage(501);
						}
					}
				};
			}.start();

			try {
				// 等待500毫秒,避免连续抓拍
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void doRecordPlaybackVideo() {
		if (isShowBarType == 1) {
			isShowBarType = -1;
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
		} else {
			isShowBarType = 1;
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord_pre);
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
		}
		showOperationBtnInWindow();
	}

	private boolean isPush;
	private boolean isSetTimeBarWidth;
	private Calendar mCurrCalendar;
	private Handler mLiveHandler;
	private boolean isRegister;
	private boolean isStopThread;
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	private LayoutEffectManager mLayoutEffectManager;
	private TextView showDevInfoText;
	private TextView showChannelInfoText;
	private Bundle playVideoBundle;

	private void initReusltData(Bundle extras) {
		// Set first so an earlier login-wait thread ends. The new thread clears it when it starts.
		isStopThread = true;
		final PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
		if (extras != null) {
			// 推送播放
			isPush = extras.getBoolean("push");
			if (isPush) {
				playVideoData.setDeviceName(extras.getString("devicename"));
				playVideoData.setChannel(extras.getInt("channel"));
				long time = extras.getLong("play_time");
				Calendar calendar = Calendar.getInstance();
				// A missing or non-positive play_time falls back to the current date.
				if (time > 0) {
					calendar.setTimeInMillis(time);
				}
				playVideoData.setYear(calendar.get(Calendar.YEAR));
				// Calendar.MONTH is zero-based, so 1 is added. For example, January becomes 1.
				playVideoData.setMonth(calendar.get(Calendar.MONTH) + 1);
				playVideoData.setDay(calendar.get(Calendar.DAY_OF_MONTH));
				playVideoData.setAlarmType(extras.getInt("type"));
			}
			playVideoBundle = null;
		}

		// Without extras both labels are set to empty text.
		if (showChannelInfoText != null) {
			StringBuffer deviceName = new StringBuffer();
			StringBuffer channelName = new StringBuffer();

			if (extras != null) {
				deviceName.append(playVideoData.getDeviceName());
				channelName.append(getString(R.string.channel) + " ");
				int channel = playVideoData.getChannel();
				// The label is 1-based and padded to two digits. Channel 0 shows "01", and channel
				// 9 shows "10".
				if (channel + 1 > 9) {
					channelName.append(channel + 1);
				} else {
					channelName.append("0" + (channel + 1));
				}
			}

			showDevInfoText.setText(deviceName);
			showChannelInfoText.setText(channelName);
		}

		final EyeHomeDevice dev = mDevManager
				.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
		if (dev != null) {

			new Thread() {
				public void run() {
					isStopThread = false;
					// Polls every 500 ms until the device logs in or onStop sets isStopThread. An
					// interrupt does not end the wait.
					while (!isStopThread) {
						if (dev.isLogined()) {
							// 验证用户权限
							UserRightParam userRight = getUserRight(dev
									.getDvrId());
							// Without playback right on this channel, message 106 is sent and no
							// search starts. A null right result does not block the search.
							if (userRight != null
									&& !AppUtil.checkChannelRight(
											userRight,
											playVideoData.getChannel(),
											1)
									&& mLiveHandler != null) {
								// 发送消息
								mLiveHandler
										.sendEmptyMessage(106);
								return;
							}
							
							playVideoData.setDvrId(dev.getDvrId());
							// The timestamp is passed to searchDay as the flag of this search.
							playVideoData.setFlag(System.currentTimeMillis());
							if (dev.isLogined()) {
								mScDevice.searchDay(playVideoData.getDvrId(),
										playVideoData.getChannel(),
										playVideoData.getYear(),
										playVideoData.getMonth(),
										playVideoData.getDay(),
										playVideoData.getAlarmType(),
										playVideoData.getFlag(), 0);
							}
							isStopThread = true;

						} else {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								// 继续等待登录
							}
						}
					}
				};
			}.start();
		}
	}

	private CalendarProgressBar mCalendarProgressBar;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private TimeBarUtil mTimeBarUtil;

	private void initTimbar() {
		// The time bar calendar runs in UTC.
		mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The same TimeBarUtil is shared by the calendar bar, the time bar and the scroll view so
		// their scale matches.
		mTimeBarUtil = new TimeBarUtil(2);
		mCalendarProgressBar.setmTimeBarUtil(mTimeBarUtil);
		mShowTimeProgressBar.setMTimeBarUtil(mTimeBarUtil);
		mTimeBarHorizontalScrollView.init(mShowTimeProgressBar, mLiveHandler,
				mTimeBarUtil);
		// 获取时间轴的父控件的实际宽度
		progressbarInnerFrameLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// onGlobalLayout fires on every layout pass. The guard builds the bar
						// once, after the first pass, when the measured size is no longer 0.
						if (!isSetTimeBarWidth) {
							mNormalScreenWidth = progressbarInnerFrameLayout
									.getMeasuredWidth();
							mNormalScreenHeight = progressbarInnerFrameLayout
									.getMeasuredHeight();
							isSetTimeBarWidth = true;
							PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
							buildTimeBar(mCurrPosition, mNormalScreenWidth,
									mNormalScreenHeight, playVideoData.isUsed());
						}
					}
				});
	}

	private TimerTaskManager mTimerTaskManager;
	private TimerTask mSCreenOnTask;

	/**
	 * The singletons are fetched only once per fragment. The playback viewer manager is recreated
	 * on every call, and mScDevice must be set before setDataUpdater.
	 */
	private void initDevice() {
		// 初始化设备管理类
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}

		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(getActivity());
			mDevManager.setPlayHandler(mLiveHandler);
		}

		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}

		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}

		// 创建回放视频监听管理类
		mPlaybackVideoViewerManager = new PlaybackVideoViewerManager(mLiveHandler);

		// 获取定时器管理类
		if (mTimerTaskManager == null) {
			mTimerTaskManager = TimerTaskManager.getInstance();
		}

		if (mLayoutEffectManager == null) {
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mLiveHandler, getActivity());
		}
	}

	/**
	 * 获取用户权限
	 * 
	 * @param dvrId
	 * @return
	 */
	private UserRightParam getUserRight(int dvrId) {
		if (mScDevice != null) {
			UserRightParam userRight = new UserRightParam();
			if (mScDevice.getUserRight(dvrId, userRight) < 0) {
				return null;
			}
			return userRight;
		}
		return null;
	}

	/** 时间轴的父控件 */
	private FrameLayout progressbarInnerFrameLayout;
	/** 时间轴父控件宽度 */
	private int mNormalScreenWidth;
	/** 时间轴父控件高度 */
	private int mNormalScreenHeight;

	/**
	 * 构建时间轴
	 * 
	 * @param position
	 * @param totalWidth
	 * @param videoViewHeight
	 * @param isShowTimeBar
	 */
	private void buildTimeBar(int position, int totalWidth,
			int videoViewHeight, boolean isShowTimeBar) {
		// 当前操作的记录不是指定的记录，说明窗口索引改变
		if (position != mCurrPosition) {
			return;
		}

		final PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData == null) {
			return;
		}

		ViewGroup.LayoutParams lp = mCalendarProgressBar.getLayoutParams();
		mTimeBarUtil.setTimeBarWidth(totalWidth);

		// The bar width comes from TimeBarUtil after it is fed the parent width, not from
		// totalWidth directly.
		lp.width = (int) mTimeBarUtil.getmTimeBarWidth();
		lp.height = videoViewHeight;

		mCalendarProgressBar.setLayoutParams(lp);
		// 移动到指定位置
		moveTo();
		mCalendarProgressBar.setHasVideoTime(isShowTimeBar);

		final List<VideoOneDayInfo> videoOneDayInfoList = getmVideoOneDayInfoList();
		if (isShowTimeBar && videoOneDayInfoList != null
				&& videoOneDayInfoList.size() > 0) {
			// The day's recording data is looked up off the main thread. Message 202 then lets the
			// handler refresh the bar.
			new Thread() {
				@Override
				public void run() {
					VideoOneDayInfo mVideoOneDayInfo = getExistVideoOneDayInfosList(
							playVideoData.getDvrId(),
							playVideoData.getChannel(),
							playVideoData.getYear(), playVideoData.getMonth(),
							playVideoData.getDay());
					// 设置时间条数据
					mCalendarProgressBar.init(mVideoOneDayInfo);
					if (mLiveHandler != null) {
						mLiveHandler
								.sendEmptyMessage(202);
					}
				}
			}.start();

		} else {
			// With no recordings the bar is only redrawn, so it shows no video time.
			mCalendarProgressBar.invalidate();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// When isPlaybackToStop is false, playback keeps running in the background.
		if (isPlaybackToStop) {
			// Ends any login-wait thread started by initReusltData.
			isStopThread = true;
			isOnPauseBackground = true;
			// 遍历视频窗口，停止或暂停播放
			for (int i = 0; i < mPlayVideoDataList.size(); i++) {
				PlayVideoData info = mPlayVideoDataList.get(i);
				// Stopped windows are stopped fully, and all others are paused so playback can
				// resume later.
				if (info.isStop()) {
					stopPlayVideo(i);
				} else {
					pausePlayVideo(i);
				}
			}
			if (mSCreenOnTask != null) {
				mSCreenOnTask.cancel();
			}
			isShowBarType = -1;
			showOperationBtnInWindow();

			isRegister = false;
			// After this, DataUpdater no longer delivers data to the playback viewer manager.
			mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
		}
		super.onStop();
	}

}

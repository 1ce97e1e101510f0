package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

/**
 * 远程回放视频播放类
 *
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {


	/**手机上的app是否在线*/
	public static boolean isOnLine = false;
	// 同步
	private boolean isSync = false;

	/**是否开启声音*/
	private boolean isOpenAudio = false;
	/**是否在后台暂停 */
	private boolean isOnPauseBackground = false;

	
	/** 多视图布局外框 */
	private List<MultiViewLayout> mPageViews;
	
	/** 拖动视图控件 */
	private VideoViewerLayoutGroup mLiveViewPager;
	// 页数
	private int mPages;
	// 当前为第几页(各种分屏模式下)
	private int mCurrPageIndex;
	// 当前设备ID
	private int dvrId;
	// 当前通道
	private int channel;
	// 当前播放速度索引
	private int multiple;
	// 全部视图数量（页数*单页视图数）
	private int mTotalViews;
	// 上次选中项位置索引
	private int mOldCurrPosition;
	// 选中项位置索引
	private int mCurrPosition;
	// 分屏视频组对象数据列表
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	// 当前页（滑动多页时）
	private int oldPage;
	// 设备播放能力
	private int mDevPlayBackCap;
	// 每页视图数（分屏模式）
	private int showViews;

	/***
	 * 上次的分屏模式
	 */
	private int oldShowViews;

	/** 保存所有回过来的视频数据 */
	private List<VideoOneDayInfo> mVideoOneDayInfoList;

	/**视图设备、通道等信息*/
	private TextView showDevInfoText, showChannelInfoText;

	/**提示播放速度/提示画面比例 */
	private TextView playbackSpeedText;
	
	/** 时间条辅助对象 */
	private TimeBarUtil mTimeBarUtil;
	
	/** 共享库操作对象 */
	 private SCDevice mScDevice;
	
	/** 设备管理辅助对象 */
	private DevicesManager mDevManager;

	/** 定时任务辅助对象 */
	private TimerTaskManager mTimerTaskManager;
	private final Timer mSCreenOnTimer;
	/**布局容器*/
	private ViewGroup container;	
	/**布局加载器*/
	private LayoutInflater inflater;
	/**创建DB对象**/
	private DBhelper mDBhelper;
	/**主view*/
	private View parentView;
	private ResideMenu resideMenu;
	private int[] playSpeeds;
	private Handler mLiveHandler;
	private DragGridViewAdapter mDragGridViewAdapter;
	int mViewPageWidthPort;
	int mViewPageWidthLand;
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;
	
	/**
	 * 改变播放速度
	 * @param sign true 加速；false 减速
	 * @param position
	 * @return
     */
	public String videoPlayFF(boolean sign, int position) {
		// Index 4 is normal speed. This text is returned unchanged when the view is not both
		// played and used.
		String speed = getSpeedInfo(4);
		PlayVideoData playVideoData = getPlayVideoData(position);
		EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		// Reset before the lookup so a missing device or login response sends 0 as the playback
		// capability.
		mDevPlayBackCap = 0;
		if (device != null && device.getLoginRsp() != null) {
			mDevPlayBackCap = device.getLoginRsp().getDevPlayBackCap();
		}
		if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
			//获取视图对应的播放速度索引
			dvrId = playVideoData.getDvrId();
			channel = playVideoData.getChannel();
			multiple = playVideoData.getPlaySpeedIndex();
			if (sign) {
				multiple += 1;
			} else {
				multiple -= 1;
			}
			// Only indexes inside the speed table are stored. A step past either end leaves the
			// stored index unchanged and shows the boundary speed instead.
			if (multiple > -1 && multiple < playSpeeds.length) {
				playVideoData.setPlaySpeedIndex(multiple);
				//非同步模式下才单独设置播放速度
				if (!isSync) {
					mScDevice.playFF(dvrId, channel, playSpeeds[multiple], mDevPlayBackCap);
				}
				if (position == mCurrPosition) {
					getPlayVideoData(position);
					// Device type 1 gets no mute change when the speed changes.
					if (AppUtil.getDeviceType(device) == 1) {

					} else {

						/** 非IPC设备，只有正常速度时，才开声音 */
						if (isOpenAudio && multiple == 4) {
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
						} else {
							mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
						}
					}
				}
				speed = getSpeedInfo(multiple);
			} else if (multiple >= playSpeeds.length) {
				speed = getSpeedInfo(playSpeeds.length-1);
				if(playVideoData.isSingleFrame()) {
					mScDevice.playFF(dvrId, channel, playSpeeds[playSpeeds.length-1], mDevPlayBackCap);
					playVideoData.setSingleFrame(false);
				}
			} else if (multiple < 0) {
				speed = getSpeedInfo(0);
				if(playVideoData.isSingleFrame()) {
					mScDevice.playFF(dvrId, channel, playSpeeds[0], mDevPlayBackCap);
					playVideoData.setSingleFrame(false);
				}
			}
			// The pause flag follows the stepped index, even when it fell outside the table: any
			// index other than 4 marks the view paused.
			playVideoData.setSingleFrame(false);
			if(multiple == 4)
				playVideoData.setPause(false);
			else
				playVideoData.setPause(true);
		}
		return speed;
	}

	private Timer relayStopTimer;

	@Override
	public void onDestroy() {
		if (mSCreenOnTimer != null) {
			mSCreenOnTimer.cancel();
		}
		// Playback is stopped while mLiveHandler is still set, because the stop path in this class
		// can post to it.
		stopAllPlayVideoViews();
		isOnLine = false;
		relayStopTimer.cancel();
		isOnPauseBackground = false;

		mLiveHandler = null;
		resideMenu = null;
		clearmVideoOneDayInfoList();
		mLiveViewPager.removeAllViews();
		super.onDestroy();
	}
	
	/**
	 * 检测该条搜索记录是否已存在
	 * 
	 * @param dvrId
	 * @param channel
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId, int channel, int year, int month, int day) {
		VideoOneDayInfo existVideoOneDayInfo = null;
		int vodiListSize = mVideoOneDayInfoList.size();
		for (int i = 0; i < vodiListSize; i++) {
			existVideoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (existVideoOneDayInfo != null) {
				// Entries with no hour data never count as existing; the first full match wins and
				// null means none.
				if (existVideoOneDayInfo.getVideoHourOfDayInfoList().size() > 0 && existVideoOneDayInfo.getDvrId() == dvrId && existVideoOneDayInfo.getChannel() == channel && existVideoOneDayInfo.getYear() == year && existVideoOneDayInfo.getMonth() == month
						&& existVideoOneDayInfo.getDay() == day) {
					return existVideoOneDayInfo;
				}
			}
		}
		return null;
	}

	/**
	 * 获取已保存的录像数据列表
	 * 
	 * @return
	 */
	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}

	public void clearmVideoOneDayInfoList() {
		mVideoOneDayInfoList.clear();
	}
	
	/*
	 * 横竖屏切换时重建布局
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is inflated again for the new orientation. The current page is then reapplied
		// with that orientation's width, and channel text and pause icon are set again on the new
		// views.
		container.removeAllViews();
		parentView = inflater.inflate(R.layout.remotevideoplay, container, true);
		if(isOrientationPort()) {
			initPortView();
			mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mViewPageWidthPort);
		} else {
			initLandView();
			mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mViewPageWidthLand);
		}
		setChannelMsg(mCurrPosition);
		setCurrPauseIcon();
		super.onConfigurationChanged(newConfig);
	}
	
	private boolean isOrientationPort() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			return true;
		else
			return false;
	}
	
	private boolean isOrientationLand() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			return true;
		else
			return false;
	}

	/**
	 * 启动时间条刷新
	 */
	public void startTimeBarRefresh(final int currPosition) {
		// Only the selected view drives the time bar.
		if (currPosition != mCurrPosition) {
			return;
		}
		PlayVideoData currPlayVideoData = getPlayVideoData(currPosition);

		/**正在拖动进度条，此刻时间条同步是没必要的*/
		if (currPlayVideoData.isDragingTimeBar()) {
			return;
		}

		if (currPlayVideoData.isPlayed() && currPlayVideoData.isUsed()) {
			if (currPlayVideoData.isStop()) {
				return;
			}
			long currPlayTimeStamp = 0;
			if (!isSync) {
				currPlayTimeStamp = mScDevice.getPlayTime(currPlayVideoData.getDvrId(), currPlayVideoData.getChannel());
			} else {
				currPlayTimeStamp = mScDevice.getPlayTimeSync();
			}
			// A negative play time means none is available yet, so nothing is refreshed.
			if (currPlayTimeStamp < 0) {
				return;
			}
			long currPlayTime = TimeBarUtil.getTimeInMillis(currPlayTimeStamp);
			boolean refreshCondition = false;
			long selectTimeStamp = mTimeBarUtil.getSelectTime().getTimeInMillis();
			long intervalTime = currPlayTime - selectTimeStamp;
			// Play time less than 3 s past the selected time counts as in step; this includes play
			// time behind it. Any larger jump bumps the large-time counter instead of refreshing
			// at once.
			if (intervalTime < 3 * 1000) {
				refreshCondition = true;
			}
			if (!refreshCondition) {
				currPlayVideoData.setLargeTimeCount(currPlayVideoData.getLargeTimeCount() + 1);
			}
			// A jump is only trusted once it repeats: with a play count of 3, the third large jump
			// in a row forces a refresh and resets the counter.
			if (currPlayVideoData.getLargeTimeCount() == currPlayVideoData.getPlayCount()) {
				currPlayVideoData.setLargeTimeCount(0);
				refreshCondition = true;
			}
			// While the selected time is still the bar's first time, every call may refresh.
			if (selectTimeStamp == mTimeBarUtil.getFirstTime().getTimeInMillis()) {
				currPlayVideoData.setLargeTimeCount(0);
				refreshCondition = true;
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currPlayTime);
			// Only forward moves of more than 500 ms are posted, e.g. play time 1200 ms past the
			// selected time. Smaller or backward moves leave the bar alone.
			if (mLiveHandler != null && currPlayTime > selectTimeStamp && intervalTime > 500 && refreshCondition) {
				final long tempPlayTimeStamp = currPlayTimeStamp;
				if (isSync) {
					// In sync mode one shared timestamp goes to views 0 to 3, each posted as
					// message 205 from its own thread.
					for (int i = 0; i < 4; i++) {
						final int pos = i;
						new Thread() {
							@Override
							public void run() {
								Message msg = mLiveHandler.obtainMessage();
								msg.what = 205;
								msg.arg1 = pos;
								Bundle bundle = new Bundle();
								bundle.putLong("timestamp", tempPlayTimeStamp);
								msg.setData(bundle);
								mLiveHandler.sendMessage(msg);
							}
						}.start();
					}
				} else {
					Message msg = mLiveHandler.obtainMessage();
					msg.what = 205;
					msg.arg1 = currPosition;
					Bundle bundle = new Bundle();
					bundle.putLong("timestamp", currPlayTimeStamp);
					msg.setData(bundle);
					mLiveHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 处理接收到的事件：播放报警录像、亮屏、灭屏
	 */
	public void progressReceive(String action, final Bundle values) {
		if (action.equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO")) {
			initReusltData(values);
			return;
		} else if(Intent.ACTION_SCREEN_ON.equals(action)) {
			if(isOnPauseBackground) {
				isOnPauseBackground = false;
				String speed = getSpeedInfo(4);
				playbackSpeedText.setText(speed);
			}
		} else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
			
		}
	}
	
	/**
	 * 设置选中项背景色
	 */
	private void setSelectedVideoViewsBGColor() {
		VideoViewerLayout view = (VideoViewerLayout) mDragGridViewAdapter.getItem(mOldCurrPosition);
		if (view != null) {
			view.setBgColor(true);
		}
		view = (VideoViewerLayout) mDragGridViewAdapter.getItem(mCurrPosition);
		if (view != null) {
			view.setBgColor(false);
		}
	}
	
	/**
	 * 设置视图播放通道信息
	 * 
	 * @param position
	 *            选中项位置索引
	 */
	private void setChannelMsg(int position) {
		if (position < 0 || position > mTotalViews) {
			return;
		}
		PlayVideoData tempPlayVideoData = mPlayVideoDataList.get(position);
		EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(tempPlayVideoData.getDvrId());
		if (device == null || tempPlayVideoData == null) {
			if (position == mCurrPosition) {
				showDevInfoText.setText("");
				showChannelInfoText.setText("");
				String speed = getSpeedInfo(4);
				playbackSpeedText.setText(speed);
			}
			return;
		}
		if (position == mCurrPosition) {
			if (tempPlayVideoData.isUsed()) {
				StringBuffer tempDeviceName = new StringBuffer();
				StringBuffer tempChannelName = new StringBuffer();
				// 获取点击项的设备名、通道名
				int showChannel = tempPlayVideoData.getChannel();
				tempDeviceName.append(tempPlayVideoData.getDeviceName());
				tempChannelName.append(getString(R.string.channel) + " ");
				// Channels are zero-based and shown one-based in two digits: channel 0 shows as
				// "01", channel 9 as "10".
				if (showChannel >= 9) {
					tempChannelName.append(showChannel + 1);
				} else {
					tempChannelName.append("0" + (showChannel + 1));
				}
				// The relay or P2P tag is shown only for P2P devices connected by DDNS id.
				if (device.getP2pType() != 0){
					if(device.isUseDDNSid()) {
						if (device.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
							tempChannelName.append(" [RELAY]");
						} else {
							tempChannelName.append(" [P2P]");
						}
					}
				}
				showDevInfoText.setText(tempDeviceName);
				showChannelInfoText.setText(tempChannelName);
				// A single-frame view shows the single-frame message in place of a speed.
				if (!tempPlayVideoData.isSingleFrame()) {
					String speed = getSpeedInfo(tempPlayVideoData.getPlaySpeedIndex());
					playbackSpeedText.setText(speed);
				}else {
					playbackSpeedText.setText(R.string.msg_sing_fram);
				}
			} else {
				showDevInfoText.setText("");
				showChannelInfoText.setText("");
				String speed = getSpeedInfo(4);
				playbackSpeedText.setText(speed);
			}
		}
	}
	
	/**
	 * 移除多视图布局的所有视图对象
	 */
	private void removeAllViewsInMultiViewLayout() {
		// Starts at index 1, so the first page keeps its views.
		for (int i = 1, leng = mPageViews.size(); i < leng; i++) {
			MultiViewLayout multiViewLayout = mPageViews.get(i);
			multiViewLayout.removeAllViews();
		}
	}
	
	private void restoreLiveStatus() {
		// Skipped when the fragment is not attached to an activity; any exception is ignored.
		if(getActivity() != null) {
			try {
				String item = "";
				if ("".equals(item)) {
					selectedModeAndRefreshViews(4, false);
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * 当选择了模式后的视图重构方法
	 * 
	 * @param columnNum
	 *            每页视图数
	 * @param isResetModePreference
	 *            未使用
	 */
	private void selectedModeAndRefreshViews(int columnNum, boolean isResetModePreference) {
		
		/**设置该组视图所有项为正常屏*/
		setAllVideoViewsToNormalScreen();
		
		// A mode change always returns to page 0; the total is pages times views per page, e.g. 3
		// pages of 4 gives 12.
		oldPage = 0;
		showViews = columnNum;
		mTotalViews = mPages * showViews;
		mCurrPageIndex = 0;
		if (mLiveViewPager.getCurrentItem() != 0)
			mLiveViewPager.setCurrentItem(0);
		
		/** 停掉第一页之后各页的播放窗口 */
		for (int i = showViews; i < mTotalViews; i++) {
			PlayVideoData tempPlayVideoData = mPlayVideoDataList.get(i);
			if (tempPlayVideoData.isPlayed()) {
				stopLivePlay(i, false);
			}
		}
		
		// When the views-per-page mode changes, first-page views that are played and not stopped
		// but no longer in use are restarted as a single-channel result (request 3, result 2).
		if (oldShowViews != showViews) {
			for (int i = 0, leng = showViews; i < leng; i++) {
				PlayVideoData tempPlayVideoData = mPlayVideoDataList.get(i);
				if (!tempPlayVideoData.isStop() && tempPlayVideoData.isPlayed() && !tempPlayVideoData.isUsed()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("devicename", tempPlayVideoData.getDeviceName());
					bundle.putInt("channel", tempPlayVideoData.getChannel());
					bundle.putInt("dvrId", tempPlayVideoData.getDvrId());
					bundle.putInt("year", tempPlayVideoData.getYear());
					bundle.putInt("month", tempPlayVideoData.getMonth());
					bundle.putInt("day", tempPlayVideoData.getDay());
					bundle.putInt("alarm_type", tempPlayVideoData.getAlarmType());
					bundle.putInt("count", 1);
					intent.putExtras(bundle);
					onActivityResult(3, 2, intent);
				}
			}
		}
		// The new mode is stored before item 0 is selected.
		oldShowViews = showViews;
		onDragMultiViewListener.itemPositionClick(0);
	}
	
	/**
	 * 设置所有视图为正常屏
	 */
	private void setAllVideoViewsToNormalScreen() {
		for (int i = 0, leng = mPageViews.size(); i < leng; i++) {
			MultiViewLayout view = mPageViews.get(i);
			if (view.isScaledToFull) {
				view.isScaledToFull = false;
				view.resizeDragItemByNormalScreen();
			}
		}
	}

	/**
	 * 结束播放
	 *
	 * @param mWaitingNetTimeoutWindow 是否清空视图的信息
     */
	private void stopLivePlay(final int position, boolean mWaitingNetTimeoutWindow) {
		if (position == mCurrPosition) {
			showDevInfoText.setText("");
			showChannelInfoText.setText("");
			String speed = getSpeedInfo(4);
			playbackSpeedText.setText(speed);
		}
		PlayVideoData tempPlayVideoData = mPlayVideoDataList.get(position);
		EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(tempPlayVideoData.getDvrId());

		if (tempPlayVideoData != null) {
			// Cleared for every call, even when the view was neither used nor loading.
			tempPlayVideoData.setPlaySuccessful(false);
		}
		if (tempPlayVideoData.isUsed() || tempPlayVideoData.isLoading()) {
			//视图已在播放或正在加载
			if (mScDevice != null) {
				final int dvrId = tempPlayVideoData.getDvrId();
				final int channel = tempPlayVideoData.getChannel();
				if (tempPlayVideoData.isRecording()) {
					changeRecordState(position, false);
				}

				// Only the selected view changes audio. Device type 1 goes through handler message
				// 169; other devices get mute value -1.
				if (mCurrPosition == position) {
					if (AppUtil.getDeviceType(device) == 1) {
						mLiveHandler.sendEmptyMessage(169);
					} else {
						mScDevice.playMute(tempPlayVideoData.getDvrId(), tempPlayVideoData.getChannel(), -1);
					}
				}

				// The stream is stopped before the view's refresh is halted and its PTZ arrows
				// hidden.
				mScDevice.playStop(dvrId, channel,isSync);

				removeLiveAnimAndView(position, 0);
				// The DDNS timer task is removed only when no other used view has the same DDNS
				// id, compared ignoring case.
				if(device.isUseDDNSid()) {
					//统计其它视图中使用同一DDNS的数量，无人使用时移除其定时任务
					String ddnsid = device.getDdnsid();
					int count = 0;
					for (int i = 0; i < mTotalViews; i++) {
						PlayVideoData playVideoData = mPlayVideoDataList.get(i);
						if (!playVideoData.isUsed() || i == position) {
							continue;
						}
						EyeHomeDevice eyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						if(!eyeHomeDevice.isUseDDNSid()){
							continue;
						}
						if (ddnsid.equalsIgnoreCase(eyeHomeDevice.getDdnsid())) {
							count++;
						}
					}
					if (count == 0) {
						if (mTimerTaskManager.isTimerTaskExist(ddnsid)) {
							mTimerTaskManager.removeTimerTask(ddnsid);
						}
					}
				}
				tempPlayVideoData.setUsed(false);
				tempPlayVideoData.setLoading(false);
			}
		}
		// With the flag set the slot is reset to empty: ids and channel -1, dates 0, speed index
		// 4, stopped and not played.
		if (mWaitingNetTimeoutWindow) {
			tempPlayVideoData.setDeviceName("");
			tempPlayVideoData.setDvrId(-1);
			tempPlayVideoData.setChannel(-1);
			tempPlayVideoData.setOldDvrId(-1);
			tempPlayVideoData.setOldChannel(-1);
			tempPlayVideoData.setStop(true);
			tempPlayVideoData.setPlayed(false);
			tempPlayVideoData.setUsed(false);
			tempPlayVideoData.setLoading(false);
			tempPlayVideoData.setRecording(false);
			tempPlayVideoData.setPause(false);
			tempPlayVideoData.setSingleFrame(false);
			tempPlayVideoData.setYear(0);
			tempPlayVideoData.setMonth(0);
			tempPlayVideoData.setDay(0);
			tempPlayVideoData.setOldYear(0);
			tempPlayVideoData.setOldMonth(0);
			tempPlayVideoData.setOldDay(0);
			tempPlayVideoData.setSearchChannelObjects(null);
			tempPlayVideoData.setStreamType(-1);
			tempPlayVideoData.setOldStreamType(-1);
			tempPlayVideoData.setPosition(-1);
			tempPlayVideoData.setProgressDrag(false);
			tempPlayVideoData.setPlaySpeedIndex(4);
			tempPlayVideoData.setPush(false);
		}
	}
	
	/**
	 * 停止视图刷新并隐藏云台箭头工具
	 * 
	 * @param position
	 *            选中项位置索引
	 * @param proCount
	 *            项个数（大于0时处理前proCount项）
	 */
	private void removeLiveAnimAndView(int position, int proCount) {
		// With a positive count the first proCount positions are handled and position is ignored.
		if (proCount > 0) {
			PlayVideoData tempPlayVideoData = null;
			VideoViewerLayout view = null;
			for (int i = 0; i < proCount; i++) {
				tempPlayVideoData = mPlayVideoDataList.get(i);
				view = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
				view.getVideoViewer().stopRefresh(tempPlayVideoData.getDvrId(), tempPlayVideoData.getChannel());
				view.hidePTZArrowTool();
			}
		} else {
			PlayVideoData tempPlayVideoData = mPlayVideoDataList.get(position);
			VideoViewerLayout view = (VideoViewerLayout) mDragGridViewAdapter.getItem(position);
			view.getVideoViewer().stopRefresh(tempPlayVideoData.getDvrId(), tempPlayVideoData.getChannel());
			view.hidePTZArrowTool();
		}
	}
	
	/**
	 * 切换视频录制状态
	 * 
	 * @param position
	 * @param isShowStartOrStop
	 */
	private void changeRecordState(int position, boolean isShowStartOrStop) {
		PlayVideoData tempPlayVideoData = null;
		// An out-of-range position or an unused view does nothing.
		if (mPlayVideoDataList.size() > position && position >= 0) {
			tempPlayVideoData = mPlayVideoDataList.get(position);
			if (!tempPlayVideoData.isUsed())
				tempPlayVideoData = null;
		}
		if (tempPlayVideoData == null) {
			return;
		}
		if (mScDevice != null) {
			// Recording needs mounted external storage; otherwise a toast is shown and the state
			// stays as it is.
			if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				showToast(R.string.nostorage);
				return;
			}
			final int dvrId = tempPlayVideoData.getDvrId();
			final int channel = tempPlayVideoData.getChannel();
			if (!tempPlayVideoData.isRecording()) {
				/** 启动录像 */
				tempPlayVideoData.setRecording(true);
				showOperationBtnInWindow(position);
				// File names use the one-based channel number.
				final String imageFileName = AppUtil.getMediaFileName("IMAGE", String.valueOf(channel + 1));
				final String imagepath = ApplicationAttr.getSnapshotImageDir() + imageFileName;
				final String videoFileName = AppUtil.getMediaFileName("VIDEO", String.valueOf(channel + 1));
				final String videopath = ApplicationAttr.getRecordVideoDir() + videoFileName;

				// Snapshot and record start run on separate threads with no order between them.
				// The database row is written at once, without waiting for either.
				new Thread() {
					@Override
					public void run() {
						SCDevice.snapshot(dvrId, channel, imagepath, 0);
						super.run();
					}
				}.start();
				new Thread() {
					@Override
					public void run() {
						mScDevice.playRecordStart(dvrId, channel, videopath);
					}
				}.start();
				mDBhelper.saveRecord(tempPlayVideoData.getDeviceName(), tempPlayVideoData.getChannel(), videoFileName,
						imageFileName, String.valueOf(Calendar.getInstance().getTimeInMillis()));
			} else if (tempPlayVideoData.isRecording()) {
				tempPlayVideoData.setRecording(false);
				showOperationBtnInWindow(position);

				/** 停止录像 */
				new Thread() {
					@Override
					public void run() {
						mScDevice.playRecordStop(dvrId, channel);
					}
				}.start();
				// The completion toast only shows on request; stopLivePlay passes false.
				if (isShowStartOrStop) {
					/** 提示录像完成 */
					showToast(R.string.record_done);
				}
			}
		}
	}
	
	/**
	 * 启动所有通道录像
	 */
	private void startALLRecordState() {
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			showToast(getString(R.string.nostorage));
			return;
		}
		// All records started in one call share this timestamp.
		final String startRecordTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
		for (int i = 0, length = showViews; i < length; i++) {
			// Covers showViews positions starting at mCurrPageIndex, skipping any beyond the list.
			int tempPosition = mCurrPageIndex + i;
			if (mPlayVideoDataList.size() > tempPosition && tempPosition >= 0) {
				PlayVideoData tipsPlayVideoData = mPlayVideoDataList.get(tempPosition);
				if (tipsPlayVideoData != null && tipsPlayVideoData.isUsed() && mScDevice != null) {
					final int dvrId = tipsPlayVideoData.getDvrId();
					final int channel = tipsPlayVideoData.getChannel();

					if (!tipsPlayVideoData.isRecording()) {

						/** 启动录像 */
						tipsPlayVideoData.setRecording(true);
						final String imageFileName = AppUtil.getMediaFileName("IMAGE", String.valueOf(channel + 1));
						final String imagepath = ApplicationAttr.getSnapshotImageDir() + imageFileName;
						final String videoFileName = AppUtil.getMediaFileName("VIDEO", String.valueOf(channel + 1));
						final String videopath = ApplicationAttr.getRecordVideoDir() + videoFileName;

						new Thread() {
							@Override
							public void run() {
								SCDevice.snapshot(dvrId, channel, imagepath, 0);
								super.run();
							}
						}.start();
						new Thread() {
							@Override
							public void run() {
								mScDevice.liveStartRecord(dvrId, channel, videopath);
							}
						}.start();
						mDBhelper.saveRecord(tipsPlayVideoData.getDeviceName(), tipsPlayVideoData.getChannel(), videoFileName,
								imageFileName, startRecordTime);
					}
				}
			}
		}
		showOperationBtnInWindow();
	}

}

package com.dallatia.rxcam.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemoteVideoPlayActivity extends AppBaseFragment {
	private ResideMenu resideMenu;

	private DevicesManager mDevManager;

	private TextView playbackSpeedText;
	
	private VideoViewerLayoutGroup mLiveViewPager;
	private TimeBarUtil mTimeBarUtil;

	private int mSelVideosNum; // 被选择的视频数
	private List<VideoOneDayInfo> mVideoOneDayInfoList;
	
	private ButtonIcon mPauseBtn;

	private ButtonIcon mRecordBtn;
	private ButtonIcon mVideoScaleBtn;
	private ButtonIcon mSnapshotBtn;
	private ButtonIcon mSoundBtn;

	private boolean isOpenAudio = false;

	private boolean isSync = false; // 多通道的回放是否为同步模式

	private Bundle playVideoBundle;

	private long pushPlayTime = 0;

	private boolean isPush; // 是否从推送图片进回放
	private PlayVideoData playVideoData;

	private SCDevice mScDevice;
	
	private ShowTimeProgressBar mShowTimeProgressBar;
	private CalendarProgressBar mCalendarProgressBar;
	private int mCurrPosition; // 当前正在操作的视频view的位置

	private int[] playSpeeds;

	private int isShowBarType;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private int oldPage;
	private int showViews;
	private int mTotalViews;
	private int mCurrPageIndex;
	private int mNormalScreenWidth;
	private int mNormalScreenHeight;

	/**
	 * Returns null without touching mVideoOneDayInfoList when searchDetail is false or the device
	 * search gives null. An empty result list still adds and returns a VideoOneDayInfo with no
	 * segments.
	 */
	public synchronized VideoOneDayInfo getVideoOneDayInfosList(
			boolean searchDetail, PlayVideoData playVideoData, int operation) {

		int dvrId = playVideoData.getDvrId();
		int channelNo = playVideoData.getChannel();
		int year = playVideoData.getYear(); // 年月日是从1开始，获取日历是从0开始。
		int month = playVideoData.getMonth();
		int day = playVideoData.getDay();

		VideoOneDayInfo curVideoOneDayInfo = null;

		ArrayList<SearchChannelObject> searchChannelObjectList = null;
		final int size;
		if (!searchDetail) {
			return null;
		}

		searchChannelObjectList = mScDevice.searchDayDetail(dvrId,
				channelNo);

		if (searchChannelObjectList == null)
			return null;

		curVideoOneDayInfo = new VideoOneDayInfo(dvrId, channelNo, year,
				month, day);

		// scoHero is the running segment. It is copied from the first record and then either
		// extended or flushed to the day's list and replaced by the current record.
		SearchChannelObject scoHero = new SearchChannelObject();
		SearchChannelObject sco2 = null;

		size = searchChannelObjectList.size();
		for (int i = 0; i < size; i++) {

			sco2 = searchChannelObjectList.get(i);
			// 第一条
			if (i == 0) {
				scoHero.type = sco2.type;
				scoHero.startHour = sco2.startHour;
				scoHero.startMin = sco2.startMin;
				scoHero.startSec = sco2.startSec;
				scoHero.endHour = sco2.endHour;
				scoHero.endMin = sco2.endMin;
				scoHero.endSec = sco2.endSec;
			} else {

				int heroEndTime = TimeBarUtil.getSecondes(scoHero.endHour,
						scoHero.endMin, scoHero.endSec);
				// 连续
				int sco2StartTime = TimeBarUtil.getSecondes(sco2.startHour,
						sco2.startMin, sco2.startSec);
				int sco2EndTime = TimeBarUtil.getSecondes(sco2.endHour,
						sco2.endMin, sco2.endSec);

				// A record that ends no later than the running segment adds nothing, so it is
				// skipped.
				if (heroEndTime >= sco2EndTime)
					continue;

				// Records are merged when the next one starts at or before the running end, or
				// exactly one unit after it. For example, an end of 100 and a start of 101 count
				// as continuous, but a start of 102 opens a new segment.
				if (heroEndTime >= sco2StartTime || heroEndTime + 1 == sco2StartTime) {
					// 同一种录像类型
					if (scoHero.type == sco2.type) {
						// 连续
						scoHero.endHour = sco2.endHour;
						scoHero.endMin = sco2.endMin;
						scoHero.endSec = sco2.endSec;
					} else {
						int heroStartTime = TimeBarUtil.getSecondes(
								scoHero.startHour, scoHero.startMin,
								scoHero.startSec);
						heroEndTime = TimeBarUtil.getSecondes(scoHero.endHour,
								scoHero.endMin, scoHero.endSec);

						VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(
								scoHero.type, scoHero.startHour,
								scoHero.startMin, scoHero.startSec,
								scoHero.endHour, scoHero.endMin, scoHero.endSec,
								heroStartTime, heroEndTime);

						curVideoOneDayInfo.getVideoHourOfDayInfoList().add(
								videoHourOfDayInfo);

						scoHero.type = sco2.type;
						scoHero.startHour = sco2.startHour;
						scoHero.startMin = sco2.startMin;
						scoHero.startSec = sco2.startSec;
						scoHero.endHour = sco2.endHour;
						scoHero.endMin = sco2.endMin;
						scoHero.endSec = sco2.endSec;
					}
				} else {
					// 不连续，重置录像类型

					if (heroEndTime >= sco2EndTime && scoHero.type == sco2.type)
						continue;

					int heroStartTime = TimeBarUtil.getSecondes(
							scoHero.startHour, scoHero.startMin,
							scoHero.startSec);
					heroEndTime = TimeBarUtil.getSecondes(scoHero.endHour,
							scoHero.endMin, scoHero.endSec);
					VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(
							scoHero.type, scoHero.startHour,
							scoHero.startMin, scoHero.startSec,
							scoHero.endHour, scoHero.endMin, scoHero.endSec,
							heroStartTime, heroEndTime);

					curVideoOneDayInfo.getVideoHourOfDayInfoList().add(
							videoHourOfDayInfo);

					// 重置录像类型
					scoHero.type = sco2.type;
					scoHero.startHour = sco2.startHour;
					scoHero.startMin = sco2.startMin;
					scoHero.startSec = sco2.startSec;
					scoHero.endHour = sco2.endHour;
					scoHero.endMin = sco2.endMin;
					scoHero.endSec = sco2.endSec;
				}
			}

			// 最后一条
			if (i == size - 1) {
				int heroStartTime = TimeBarUtil.getSecondes(scoHero.startHour,
						scoHero.startMin, scoHero.startSec);
				int heroEndTime = TimeBarUtil.getSecondes(scoHero.endHour,
						scoHero.endMin, scoHero.endSec);

				VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(
						scoHero.type, scoHero.startHour, scoHero.startMin,
						scoHero.startSec, scoHero.endHour, scoHero.endMin,
						scoHero.endSec, heroStartTime, heroEndTime);

				curVideoOneDayInfo.getVideoHourOfDayInfoList().add(
						videoHourOfDayInfo);
			}
		}

		mVideoOneDayInfoList.add(curVideoOneDayInfo);

		return curVideoOneDayInfo;
	}

	private void stopPlayByNoData(PlayVideoData data) {
		// A position of -1 means the data no longer matches a view, and the call does nothing.
		int pos = getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag());

		if(pos != -1) {
			stopPlayVideoView(pos, false, false, true);
			buildTimeBar(pos,
					mNormalScreenWidth,
					mNormalScreenHeight,
					false);
			mSelVideosNum --;
			// The toast appears only when the last selected video runs out of data, not for each
			// one.
			if(mSelVideosNum == 0) {
				showToast(R.string.msg_pb_video_nofound);
			}
		}
	}

	public void setPushPlayTime(long time) {
		// Marks entry from a push image. setPlayVideoBundle later overwrites isPush from the
		// bundle's "push" key, which defaults to false.
		isPush = true;
		this.pushPlayTime = time;
	}

	public void stopAllPlayVideoViews() {
		// Synchronized playback is stopped once as a group before the per-view stops.
		if(isSync) {
			mScDevice.stopPlaySync(true);
		}
		// Only the four slots of a page are checked. The time bar then resets to today.
		for(int i = 0; i < 4; ++i) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if(playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
				stopPlayVideoView(i, false, true, true);
			}
		}

		Calendar cal = Calendar.getInstance();
		mTimeBarUtil.setStartDate(cal);
		buildTimeBar(mCurrPosition,
				mNormalScreenWidth,
				mNormalScreenHeight,
				false);
	}

	public void setPlayVideoBundle(Bundle playVideoBundle) {
		this.playVideoBundle = playVideoBundle;

		isPush = playVideoBundle.getBoolean("push", false);
	}

	/** true屏幕常亮 */
	private void keepScreenOn(boolean on) {
		if (on) {
			// The window is checked because the fragment may have no activity attached at this
			// point.
			if(getActivity() != null && getActivity().getWindow() != null){
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			if(getActivity() != null && getActivity().getWindow() != null){
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	private int oldShowViews;        // 前一页视频的个数
	private void setViewPagePortWidthAndHeight() {
	}


	// 点击单个view改变播放状态
	private void pageViewClickPausePlayVideo(boolean allView, int showViews) {
		int index = pageViewPausePlayVideo(allView, showViews);
		PlayVideoData playVideoData = getPlayVideoData(showViews);
		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int devPlayBackCap = 0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			devPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}
		if (index == 1) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
			String info = getString(R.string.msg_pause);
			playbackSpeedText.setText(info);
		} else if (index == 0) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);

			// playSpeeds index 4 matches the "x1" label from getSpeedInfo(4), so resuming always
			// returns to normal speed.
			mScDevice.playFF(playVideoData.getDvrId(),
					playVideoData.getChannel(), playSpeeds[4], devPlayBackCap);
			// Mute value 0 turns sound on. Sound is only turned on when the user opened audio.
			if (isOpenAudio) {
				mScDevice.playMute(playVideoData.getDvrId(),
						playVideoData.getChannel(), 0);
			}

			String info = getSpeedInfo(4);
			playbackSpeedText.setText(info);
		}
	}

	// 点击暂停播放按钮
	public int pageViewPausePlayVideo(int showViews) {
		PlayVideoData playVideoData = getPlayVideoData(showViews);
		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int devPlayBackCap = 0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			devPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}

		// A slot that is loading or has not yet played cannot be toggled, and -1 tells callers to
		// leave the buttons unchanged.
		if (playVideoData == null || playVideoData.isLoading()
				|| !playVideoData.isPlayed()) {
			return -1;
		}

		playVideoData.setNotOnlyShowTime(true);

		if (playVideoData.isUsed()) {
			if (playVideoData.isPause()) {

				mScDevice.playFF(playVideoData.getDvrId(),
						playVideoData.getChannel(), playSpeeds[4], devPlayBackCap);

				// The speed index is reset to 4 (x1) before the mute check below, so audio follows
				// isOpenAudio only for the view at mCurrPosition.
				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPause(false);
				playVideoData.setSingleFrame(false);

				mScDevice.playResume(playVideoData.getDvrId(),
						playVideoData.getChannel());


				if (showViews == mCurrPosition) {
					if (isOpenAudio && playVideoData.getPlaySpeedIndex() == 4) {
						mScDevice.playMute(playVideoData.getDvrId(),
								playVideoData.getChannel(), 0);
					} else {
						mScDevice.playMute(playVideoData.getDvrId(),
								playVideoData.getChannel(), 1);
					}
				}

				return 0;
			} else {
				// In sync mode the device calls are skipped here and only the slot's flags change,
				// since sync playback is driven through the *Sync calls.
				if (!isSync)
					mScDevice.playFF(playVideoData.getDvrId(),
							playVideoData.getChannel(), playSpeeds[4],
							devPlayBackCap);

				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPause(true);
				playVideoData.setSingleFrame(false);

				if (!isSync)
					mScDevice.playPause(playVideoData.getDvrId(),
							playVideoData.getChannel());

				return 1;
			}
		} else {
			if (!isSync)
				mScDevice.playFF(playVideoData.getDvrId(),
						playVideoData.getChannel(), playSpeeds[4], devPlayBackCap);

			playVideoData.setPlaySpeedIndex(4);
			playVideoData.setPause(false);

			// A slot that is not in use is started again from the drag position at normal speed.
			onViewStopDrag(playVideoData, showViews, 1, true);
			return 0;
		}
	}

	// 暂停播放按钮操作
	// showViews 等于页中的第几个视频 =0,1、2、3
	public int pageViewPausePlayVideo(boolean isAllVideOpteration, int showViews) {	
		if(isSync) {
			// Computed before any slot is toggled, because pausePlayVideo changes the pause state
			// it reads. Some slot still playing means this call pauses, so the result is 1.
			int sync_index = !checkAllVideoViewIsPause() ? 1 : 0;
			// Sync commands are sent only when every view is in use; otherwise the result is
			// forced to 0.
			if (checkAllVideoViewIsUsed()) {
				mScDevice.playFFSync(playSpeeds[4]);
				if(sync_index == 0) {
					mScDevice.playResumeSync();
				} else {
					mScDevice.playPauseSync();
					sync_index = 1;
				}
			} else {
				sync_index = 0;
			}

			for (int k = 0; k < 4; ++k) {
				pausePlayVideo(k);
			}

			return sync_index;
		} else {
			if (isAllVideOpteration) {
				int index = !checkAllVideoViewIsPause() ? 1 : 0;

				for (int i = 0; i < 4; ++i) {
					pausePlayVideo(i);
				}

				return index;
			} else {
				return pageViewPausePlayVideo(showViews);
			}
		}
	}
	
	// 当页模式被选择
	private void selectedPageModeAndRefreshViews(int pageViewNum,
			boolean isShowData) {
		oldPage = 0;
		this.showViews = pageViewNum;
		// The calls below toggle state, so each slot is toggled only when its pause flag differs
		// from the target. In single view the current slot plays and every other slot is paused.
		if (pageViewNum == 1) {
			for (int i = 0; i < mTotalViews; i++) {
				if (i != this.mCurrPageIndex) {
					if (mPlayVideoDataList.get(i).isPause() == false) {
						this.pageViewClickPausePlayVideo(false, i);
					}
				}
			}

			if (mPlayVideoDataList.get(this.mCurrPageIndex).isPause() == true) {
				this.pageViewClickPausePlayVideo(false, this.mCurrPageIndex);
			}
		}

		// In four-view mode each of the first four slots is resumed if it is paused.
		if (pageViewNum == 4) {
			for (int i = 0; i < pageViewNum; i++) {
				if (mPlayVideoDataList.get(i).isPause() == true) {
					this.pageViewClickPausePlayVideo(false, i);
				}
			}
		}

		oldShowViews = pageViewNum;
	}

	private void changePlayToolBtnColor() {
		// Type 0 is snapshot, 1 is record and 3 is video scale. Type 2 changes no icon.
		if (isShowBarType == 0) {
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot_pre);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
		} else if (isShowBarType == 1) {
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord_pre);
		} else if (isShowBarType == 2) {

		} else if (isShowBarType == 3) {
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale_on);
		}
	}

	private void pauseOrPlayVideo(int showViews) {
		int index = pausePlayVideo(showViews);
		PlayVideoData playVideoData = getPlayVideoData(showViews);
		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int devPlayBackCap = 0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			devPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}
		if (index == 1) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
			String info = getString(R.string.msg_pause);
			playbackSpeedText.setText(info);
		} else if (index == 0) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
			mScDevice.playFF(playVideoData.getDvrId(),
					playVideoData.getChannel(), playSpeeds[4], devPlayBackCap);
			if (isOpenAudio) {
				mScDevice.playMute(playVideoData.getDvrId(),
						playVideoData.getChannel(), 0);
			}
			String info = getSpeedInfo(4);
			playbackSpeedText.setText(info);
		}
	}

	@Override
	protected void showToast(int resId) {
		CustomToast.showToast(getActivity(), resId, -1);
	}

	@Override
	protected void showToast(String msg) {
		CustomToast.showToast(getActivity(), msg, -1);
	}

	/**
	 * 0 to 4 views give a 4-view page, 5 to 6 give 6, 7 to 8 give 8, 9 gives 9 and more than 9
	 * gives 16. For example, 7 views use 8 cells. A negative count matches no branch and stays at
	 * 4.
	 */
	private int getPageViews(int totalViews) {
		int pageViewNum = 4;

		if (totalViews < 0 || totalViews > 4) {

			if (4 < totalViews && totalViews <= 6) {
				pageViewNum = 6;
			} else if (6 < totalViews && totalViews <= 8) {
				pageViewNum = 8;
			} else if (8 < totalViews && totalViews <= 9) {
				pageViewNum = 9;
			} else if (totalViews > 9) {
				pageViewNum = 16;
			}
		} else {
			pageViewNum = 4;
		}

		return pageViewNum;
	}


	/**
	 * Index 4 is x1. Lower indexes halve the speed down to 1/16 and higher ones double it up to
	 * 16. Any index outside 0 to 8 yields an empty label.
	 */
	private String getSpeedInfo(int speedIndex) {
		String info = "";
		if (speedIndex == 0) {
			info = "x1/16";
		} else if (speedIndex == 1) {
			info = "x1/8";
		} else if (speedIndex == 2) {
			info = "x1/4";
		} else if (speedIndex == 3) {
			info = "x1/2";
		} else if (speedIndex == 4) {
			info = "x1";
		} else if (speedIndex == 5) {
			info = "x2";
		} else if (speedIndex == 6) {
			info = "x4";
		} else if (speedIndex == 7) {
			info = "x8";
		} else if (speedIndex == 8) {
			info = "x16";
		}
		return info;
	}

	class LivePageChangeListener implements
			VideoViewerLayoutGroup.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case 1: // 拖动中
				mLiveViewPager.getCurrentItem();
				mCurrPageIndex = mLiveViewPager.getCurrPageIndex();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}
	};

	class PlayHourInfo {
		/**
		 * hasTime stays false until a start time has been found, so a zero start means nothing by
		 * itself.
		 */
		boolean hasTime = false;

		int startHour;
		int startMin;
		int startSec;

		public PlayHourInfo() {
			hasTime = false;
			startHour = 0;
			startMin = 0;
			startSec = 0;
		}
	}

	/**
	 * Holds the fragment weakly so that queued messages do not keep it alive. Messages arriving
	 * after it is gone are logged and dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<RemoteVideoPlayActivity> mWeakReference;

		public ProcessHandler(RemoteVideoPlayActivity activity) {
			mWeakReference = new WeakReference<RemoteVideoPlayActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if(mWeakReference == null) {
				CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-889");
				return;
			}

			RemoteVideoPlayActivity activity = mWeakReference.get();
			if(activity == null) {
				CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-888");
				return;
			}

			switch (msg.what) {
			case 202:
				activity.mCalendarProgressBar.invalidate();
				activity.mShowTimeProgressBar.invalidate();
				break;
			case 214: {
				activity.searchPlayTimeByChannel(msg.arg1);
			}
				break;
			case 208: {
				PlayVideoData playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					activity.searchDayDetail(playVideoData);
				}
			}
				break;

			case 204: {
				PlayVideoData data = activity.mPlayVideoDataList.get(activity.mCurrPosition);
				Calendar cal = Calendar.getInstance();
				// An unused slot leaves the calendar at today's date.
				if (data.isUsed()) {
					cal.set(Calendar.YEAR, data.getYear());
					// PlayVideoData months start at 1 while Calendar.MONTH starts at 0, so 1 is
					// subtracted.
					cal.set(Calendar.MONTH, data.getMonth() - 1);
					cal.set(Calendar.DAY_OF_MONTH, data.getDay());
				}
				activity.mTimeBarUtil.setStartDate(cal);
				activity.buildTimeBar(msg.arg1, activity.mNormalScreenWidth,
						activity.mNormalScreenHeight, data.isUsed());
			}
				break;

			case 209: {
				activity.startTimeBarRefresh(msg.arg1);
			}
				break;

			// 复位视频进度拖动参数

			case 210: {
				activity.resetProgreeDrag(msg.arg1);
			}
				break;

			case 205: {
				activity.refreshSelectVideoTimeBar(msg.getData().getLong(
						"timestamp"), msg.arg1);
			}
				break;

			// 拖动结束到播放
			case 1001: {
				activity.dragStopToPlay(activity.mCurrPosition);
			}
				break;
			case 1002: {
				activity.getPlayVideoData(activity.mCurrPosition)
						.setDragingTimeBar(true);
			}
				break;

			case 109: {
				PlayVideoData playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					activity.startRender(playVideoData);
				}
			}
				break;
			case 26: {
				PlayVideoData playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					activity.progressPlaySuccessful(playVideoData);
				}
			}
				break;

			case 27: {
				PlayVideoData playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					activity.progressPlayFail(playVideoData);
				}
			}
				break;

			case 28: {
				PlayVideoData playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					activity.progressManyOpteration(playVideoData);
				}
			}
				break;

			case 169: {
				if (activity.isOpenAudio) {
					activity.mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
				}

				activity.mSoundBtn.setClick(true);
			}
				break;

			case 170: {
				activity.mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
				activity.mSoundBtn.setClick(false);
			}
				break;

			// 有视频未停止时保持屏幕常亮

			case 225: {
				// The screen stays on while any slot has not stopped, and is released only when
				// all have stopped.
				int size = activity.mPlayVideoDataList.size();
				for (int i = 0; i < size; i++) {
					if (activity.mPlayVideoDataList.get(i).isStop() == false) {
						activity.keepScreenOn(true);
						return;
					}
				}
				activity.keepScreenOn(false);
			}
				break;
			case 105: {
				activity.removeLiveAnimAndView(msg.arg1, 0);
			}
				break;

			case 153: {
				int showViews = activity.getOperationPos(msg.arg1);
				// Only snapshot (0) and record (1) bar types act on this message.
				switch (activity.isShowBarType) {
				case 0: {
					activity.saveSnapshot(showViews);
				}
					break;

				case 1: {
					activity.changeRecordState(showViews, true);
				}
					break;
				default:
					break;
				}
			}
				break;

			case 501:
				activity.showToast(R.string.msg_screenshot_save_succeed);
				break;

			case 123: {
				activity.restoreLiveStatus();
				activity.setSelectedVideoViewsBGColor();
			}
				break;

			case 107: {
				activity.showToast(R.string.channel_authority_limited);
			}
				break;

			case 106: {
				activity.showToast(R.string.msg_no_authority);
			}
				break;
			case 147: {
				// The view named by arg1 is stopped before the failure toast is shown.
				activity.stopPlayVideoView(msg.arg1, false, true, true);
				activity.showToast(R.string.connect_fail);
			}
				break;

			case 602: {
				activity.showToast(R.string.connect_fail);
			}
				break;

			case 2002: {
				if (activity.resideMenu != null) {
					activity.resideMenu.openMenu(R.drawable.menu_live);
				}
			}
				break;

			case 10004:
			    // arg1 of 0 means obj is a LinearLayout whose first child is an ImageView.
			    // Otherwise obj is an ImageView and arg2 is the image resource to show.
			    if (msg.arg1 == 0) {	// LinearLayout
			    	LinearLayout ll = (LinearLayout) msg.obj;
		    		ll.setClickable(true);
		    		ImageView imgLiveBar = (ImageView) ll.getChildAt(0);
				    ll.setBackgroundResource(R.drawable.imagebutton);
				    imgLiveBar.setVisibility(View.VISIBLE);
			    }
			    else {	// ImageView
			    	ImageView iv = (ImageView) msg.obj;
			    	iv.setBackgroundResource(R.drawable.imagebutton);
				    iv.setImageResource(msg.arg2);
			    }
			    break;

			case 167: {
				PlayVideoData playVideoData = (PlayVideoData) msg.obj;
				// The dialog is refreshed only if the sender's slot, matched by DVR ID, channel
				// and flag, is still present.
				PlayVideoData data = activity.getPlayVideoData(
						playVideoData.getDvrId(),
						playVideoData.getChannel(),
						playVideoData.getFlag());
				if(data != null) {
					activity.resetDialogHideTime();
					activity.refreshDialog(data.getDeviceName(), data.getChannel());
				}
			}
				break;

			case 168: {
				activity.dismissDialog();
			}
				break;

			default:
				break;
		}
	}
	}

}

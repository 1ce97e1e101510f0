package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.DisableDecodeData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Remote playback fragment with several playback views. In sync mode the loops cover positions 0
 * to 3, and one PlaybackVideoViewerManager observes the DataUpdater.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {
	private View parentView = null;
	
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	// handler
	private Handler mLiveHandler = null;
	
	private ResideMenu resideMenu = null;
	private boolean isPush;
	
	private Date mCurrDate;
	private Calendar mCurrCalendar;
	private TextView showDevInfoText;
	private TextView showChannelInfoText;
	
	private DragGridViewAdapter mDragGridViewAdapter;
	private TextView playbackSpeedText;
	private ButtonIcon mPauseBtn;
	
	private Dialog mWarningDialog;
	
	private Bundle playVideoBundle;
	private boolean isOnPauseBackground = false;
	private SCDevice mScDevice = null;
	private PlayVideoData playVideoData;
	private boolean isOpenAudio = false;
	private DevicesManager mDevManager = null;
	
	private Timer relayStopTimer = null;
	private TimerTaskManager mTimerTaskManager;
	
	private boolean isPlaybackToStop = true;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private TimeBarUtil mTimeBarUtil;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private boolean isSync = false;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private int mNormalScreenWidth;
	private int mNormalScreenHeight;
	private int mCurrPosition;
	private int channel;
	private int dvrId;
	
	private boolean isRegister = false;
	private DataUpdater mDataUpdater;
	
	private boolean isFromProgressPlaySuccessful = false;
	private final Timer mSCreenOnTimer;
	private TimerTask mSCreenOnTask;
	public static boolean isOnLine = false;
	
	/**
	 * 回放时，设备channel可能会被占用无法解码，在此集合保存无法解码的通道，
	 * 并在dialog弹窗显示。
	 */
	private ArrayList<DisableDecodeData> disableDecodeChannelList;
	Comparator<Integer> comparator;
	private int[] playSpeeds;
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The observer is registered only once, even though onResume runs many times.
		if (!isRegister) {
			mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
			isRegister = true;
		}
		if (!isOnPauseBackground && isPush) {
			initReusltData(playVideoBundle);
		}
		
		// This runs when resuming not from channel selection and not from a push. It restarts
		// views flagged as paused and starts the repeating 225 task. The return skips the isPush
		// reset.
		if (isPlaybackToStop && !isPush) {
			if (mLiveHandler != null) {
				Message msg = mLiveHandler.obtainMessage();
				msg.what = 123;
				mLiveHandler.sendMessageDelayed(msg, 100);
			}
			for (int i = 0; i < mPlayVideoDataList.size(); i++) {
				if (mPlayVideoDataList.get(i).isPause()) {
					pauseOrPlayVideo(i);
				}
			}
			
			mSCreenOnTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 225;
					mLiveHandler.sendMessage(msg);
				}
			};
			// The first run is after 1,000 ms, then every 2,000 ms. A new task is scheduled on
			// each such resume.
			mSCreenOnTimer.schedule(mSCreenOnTask, 1000, 2000);
			return;
		} else if (!isPlaybackToStop) {
			// Returning from channel selection skips the restart block once, then re-arms the
			// flag.
			isPlaybackToStop = true;
		}
		if (isPush) {
			isPush = false;
		}
	}
	
	private void initHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.remoteplay_head);
		mHead.setTitle(R.string.home, R.string.title_menu_remote_play, 0, R.drawable.live_add_channel);
		mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoSelAllActivity();
				
			}
		});
		
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				}
				resideMenu.setmHandler(mLiveHandler);
				resideMenu.openMenu(R.drawable.menu_live);
			}
		});
	}

	private void gotoSelAllActivity() {
		// Cleared so the next onResume skips the restart block.
		isPlaybackToStop = false;
		Intent intent = new Intent(getActivity(), RemotePlaybackSelChannelActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("fetchDevice", 1);
		bundle.putInt("requestCode", 4);
		intent.putExtras(bundle);
		// The request code 4 matches the value put in the bundle.
		this.startActivityForResult(intent, 4);
	}

	/** 重置dialog显示时间   */
	private void resetDialogHideTime() {
		if (mLiveHandler != null) {
			// Removing the pending 168 message first means each call restarts the 5-second
			// countdown, and only the latest call takes effect.
			mLiveHandler.removeMessages(168);
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 168;
			mLiveHandler.sendMessageDelayed(msg, 5000);
		}
	}
	
	/** 显示dialog */
	private void showDialog(String message) {
		FragmentActivity parentActivity = getActivity();
		mWarningDialog = new Dialog(parentActivity, parentActivity.getString(R.string.warning_dialog_title), message,
				null, null);
		mWarningDialog.setCanceledOnTouchOutside(false);
		mWarningDialog.setCancelable(false);
		mWarningDialog.setStyle(1);
		mWarningDialog.show();
	}
	
	/** 无法解码的通道列表发生变化时，及时更新dialog内容 */
	private void refreshDialog(String deviceName, int channel) {
		StringBuffer sb = new StringBuffer();
		boolean isDevExists = false;
		// Every entry with a matching name gets the channel, and each list is kept sorted with
		// comparator.
		for (DisableDecodeData ddd : disableDecodeChannelList) {
			if (deviceName.equals(ddd.getDeviceName())) {
				ArrayList<Integer> channels = ddd.getChannels();
				channels.add(channel);
				Collections.sort(channels, comparator);
				ddd.setChannels(channels);
				isDevExists = true;
			}
		}
		if (!isDevExists) {
			DisableDecodeData ddd = new DisableDecodeData(deviceName, new ArrayList<Integer>());
			ArrayList<Integer> channels = ddd.getChannels();
			channels.add(channel);
			Collections.sort(channels, comparator);
			ddd.setChannels(channels);
			disableDecodeChannelList.add(ddd);
		}
		
		for (DisableDecodeData ddd : disableDecodeChannelList) {
			sb.append("[");
			sb.append(ddd.getDeviceName()).append(":");
			ArrayList<Integer> channels = ddd.getChannels();
			int channelsSize = channels.size();
			for (int i = 0; i < channelsSize; i++) {
				// Channels are shown 1-based: device "A" with channels 0 and 2 reads
				// "[A:CH1,CH3]".
				sb.append("CH").append(channels.get(i) + 1);
				// 添加逗号，条件是，如果遍历到最后一个元素，则不加逗号
				if (i < channelsSize - 1) sb.append(",");
			}
			sb.append("]");
			sb.append("\r\n");
		}
		sb.append(getResources().getString(R.string.ids_stream_not_decode_playback));
		// An open dialog has its text replaced rather than a second dialog being shown.
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.setMessage(sb.toString());
		} else {
			showDialog(sb.toString());
		}
	}
	
	/** 关闭dialog，并清空无法解码的通道列表 */
	private void dismissDialog() {
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.dismiss();
			// The list is cleared only if the dialog was showing. Otherwise old entries stay and
			// reappear on the next refresh.
			disableDecodeChannelList.clear();
		}
	}

	/**
	 * reset ProgreeDrag
	 * @param position position
	 */
	public void resetProgreeDrag(int position) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setProgressDrag(false);
		playVideoData.setProgressDragRun(false);
	}
	
	private void progressPlaySuccessful(PlayVideoData tempPlayVideoData) {
		int videoPos = getPlayVideoDataPos(tempPlayVideoData.getDvrId(), tempPlayVideoData.getChannel(),
				tempPlayVideoData.getFlag());
		// No matching view, so there is nothing to update.
		if (videoPos == -1) {
			return;
		}
		
		PlayVideoData playSuccessfulPlayVideoData = getPlayVideoData(videoPos);
		int sysVersionForDevice;
		StringBuffer sb;
		StringBuffer sb1;
		// This guard makes the success handling run once per playback, until isPlaySuccessful is
		// reset.
		if (playSuccessfulPlayVideoData.isUsed() && !playSuccessfulPlayVideoData.isPlaySuccessful()) {
			playSuccessfulPlayVideoData.setPlaySuccessful(true);
			if (playSuccessfulPlayVideoData != null) {
				if (videoPos == mCurrPosition) {
					// The flag is set before itemPositionClick so the listener can tell the click
					// came from here.
					isFromProgressPlaySuccessful = true;
					onDragMultiViewListener.itemPositionClick(videoPos);
				}
				this.getVideoViewerLayout(videoPos).getVideoViewer()
						.playRefresh(tempPlayVideoData.getDvrId(), tempPlayVideoData.getChannel(), "");
			}
			
			EyeHomeDevice mEyeHomeDevice = mDevManager.getEyeHomeDeviceByDvrID(playSuccessfulPlayVideoData.getDvrId());
			String devName = mEyeHomeDevice.getDeviceName();
			if (devName != null && !devName.equals("")) {
				if (playSuccessfulPlayVideoData.isUsed()) {
					sysVersionForDevice = 0;

					sb = new StringBuffer();
					sb1 = new StringBuffer();

					if (mEyeHomeDevice.getLoginRsp() != null
							&& AppUtil.getDeviceType(mEyeHomeDevice) == 6) {
						sysVersionForDevice = mEyeHomeDevice.getLoginRsp().getAnalogChNum();
					}
					sb.append(devName);
					sb1.append(AppUtil.getChannelName(getActivity(), playSuccessfulPlayVideoData.getChannel(),
							mEyeHomeDevice, sysVersionForDevice));

					// The RELAY or P2P tag is added only for P2P devices that connect by DDNS id.
					if (mEyeHomeDevice.getP2pType() != 0 && mEyeHomeDevice.isUseDDNSid()) {
						if (mEyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
							sb1.append(" [RELAY]");
						} else {
							sb1.append(" [P2P]");
						}
					}
					if (showChannelInfoText != null && showDevInfoText != null) {
						showDevInfoText.setText(sb);
						showChannelInfoText.setText(sb1);
					}
				} else {
					if (showChannelInfoText != null && showDevInfoText != null) {
						showDevInfoText.setText("");
						showChannelInfoText.setText("");
					}
				}
			}
			if (playSuccessfulPlayVideoData.isLoading()) {
				playSuccessfulPlayVideoData.setLoading(false);
			}
			if (playSuccessfulPlayVideoData.isStop()) {
				playSuccessfulPlayVideoData.setStop(false);
			}
		}
	}
	
	private void progressPlayFail(PlayVideoData tempPlayVideoData) {
		getPlayVideoData(tempPlayVideoData.getDvrId(), tempPlayVideoData.getChannel(), tempPlayVideoData.getFlag());
	}
	
	private void moveTo() {
		long time = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getFirstTime().getTimeInMillis();
		mTimeBarHorizontalScrollView.setRefresh(true);
		// The offset is whole seconds from the first time multiplied by the width of one second.
		// For example, 90,500 ms becomes 90 s, and at 2 px per second that gives 180 px.
		mTimeBarHorizontalScrollView.scrollTo(
				(int) ((time / 1000) * mTimeBarUtil.getOneSecWidth()), 0);
		mShowTimeProgressBar.invalidate();
	}
	
	private void refreshSelectVideoTimeBar(long time, int pos) {
		// Only the current view drives the timebar.
		if (pos != mCurrPosition) return;
		PlayVideoData playVideoData = getPlayVideoData(pos);
		boolean isRefresh = false;
		
		// Nothing is updated while the user drags the timebar, so playback time cannot fight the
		// drag.
		if (playVideoData == null || playVideoData.isDragingTimeBar()) return;
		
		mCurrDate.setTime((time / 1000));
		mCurrCalendar.setTime(mCurrDate);
		
		Calendar t = Calendar.getInstance();
		t.set(mCurrCalendar.get(Calendar.YEAR), mCurrCalendar.get(Calendar.MONTH), mCurrCalendar
				.get(Calendar.DAY_OF_MONTH), mCurrCalendar.get(Calendar.HOUR_OF_DAY), mCurrCalendar.get(Calendar.MINUTE),
				mCurrCalendar.get(Calendar.SECOND));
		long tempTime = t.getTimeInMillis();
		long timeDifference = Math.abs(mTimeBarUtil.getSelectTime().getTimeInMillis() - tempTime);
		// A difference of one day minus one second or more (86,399,000 ms) is ignored. Such a time
		// is not taken as playback progress, so the timebar stays put.
		if (timeDifference > 24 * 60 * 60 * 1000 - 1000) {
			isRefresh = false;
		} else {
			// 如果时间差别大于500毫秒，就认为需要改变
			if (timeDifference > 500) {
				// 如果selectTime还没有到达结束时间
				if (mTimeBarUtil.getSelectTime().getTimeInMillis() < mTimeBarUtil.getStopCalendar().getTimeInMillis()) {
					mTimeBarUtil.getSelectTime().setTimeInMillis(tempTime);
					isRefresh = true;
				}
			}
		}
		
		if (isRefresh) {
			long tempDiff = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getFirstTime().getTimeInMillis();
			mTimeBarHorizontalScrollView.setRefresh(true);
			mTimeBarHorizontalScrollView.scrollTo((int) ((tempDiff / 1000) * mTimeBarUtil.getOneSecWidth()), 0);
			mShowTimeProgressBar.invalidate();
		}
	}
	
	/**
	 * drag stop to play
	 * @param playPosition
	 */
	public synchronized void dragStopToPlay(int playPosition) {
		if (isSync) {
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) { 
					dragStopToPlayVideoView(i);
				}
			}

			// Sync mode seeks every used and played view first, then restarts the sync session.
			// Each of those views must then be re-issued with playReplayRecord. The loops assume
			// positions 0 to 3 all return data.
			mScDevice.stopPlaySync(false);
			mScDevice.startPlaySync();

			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					mScDevice.playReplayRecord(playVideoData.getDvrId(), playVideoData.getChannel());
				}
			}
		} else {
			dragStopToPlayVideoView(playPosition);
		}
	}
	
	/**
	 * drag stop to play videoView
	 */
	public synchronized void dragStopToPlayVideoView(int playPosition) {
		final PlayVideoData playVideoData = getPlayVideoData(playPosition);
		playVideoData.setProgressDrag(true);
		playVideoData.setDragingTimeBar(false);
		playVideoData.setLargeTimeCount(0);
		playVideoData.setPlayCount(90);
		if (playVideoData.isUsed()) {
			Calendar tempCalendar = mTimeBarUtil.getSelectTime();
			final int tempHour = tempCalendar.get(Calendar.HOUR_OF_DAY);
			final int tempMinute = tempCalendar.get(Calendar.MINUTE);
			final int tempSecond = tempCalendar.get(Calendar.SECOND);
			
			// The seek runs off the UI thread. Hour, minute and second are copied out beforehand
			// so later timebar moves cannot change them. The date comes from the view's data, and
			// the end is fixed at 23:59:59 of that day.
			new Thread() {
				@Override
				public void run() {
					mScDevice.playSeek(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getYear(),
							playVideoData.getMonth(), playVideoData.getDay(), tempHour, tempMinute, tempSecond, 23, 59,
							59, isSync);
					super.run();
				}
			}.start();
		}
	}
	
	private void resetMediaStatus() {
		mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
		mTimeBarHorizontalScrollView.scrollTo(0, 0);
	}
	
	/**
	 * play single frame
	 * @return successful->1, fail->0
	 */
	public int playSingleFrame() {
		int success = 0;
		if (isSync) {
			// The sync single-frame command is sent once, before the first eligible view. The
			// result is 1 if any view stepped.
			boolean isFirst = true;
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
					if (isFirst) {
						mScDevice.playSingleFrameSync();
						isFirst = false;
					}
					
					int devId = playVideoData.getDvrId();
					int channel = playVideoData.getChannel();
					playVideoData.setPause(true);
					playVideoData.setSingleFrame(true);
					mScDevice.playSingleFrame(devId, channel);
					
					if (mCurrPosition == i && isOpenAudio) {
						mScDevice.playMute(devId, channel, 1);
					}
					success = 1;
				}
			}
			return success;
		} else {
			return playSingleFrame(mCurrPosition);
		}
	}
	
	private int playSingleFrame(int position) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(position);
		if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
			int devId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			if (position == mCurrPosition && isOpenAudio) {
				PlayVideoData data = getPlayVideoData(position);
				// Unlike the sync path, this path does not issue the mute call for device type 1.
				int eyeType = AppUtil.getDeviceType(mDevManager.getEyeHomeDeviceByDvrID(data.getDvrId()));
				if (eyeType != 1) 
					mScDevice.playMute(devId, channel, 1);
			}
			mScDevice.playSingleFrame(devId, channel);
			playVideoData.setSingleFrame(true);
			playVideoData.setPause(true);
			return 1;
		}
		return 0;
	}
	
	private void progressManyOpteration(PlayVideoData data) {
		final PlayVideoData playVideoData = getPlayVideoData(data.getDvrId(), data.getChannel(),
				data.getFlag());
		if (playVideoData != null) {
			String info = getSpeedInfo(4);
			playbackSpeedText.setText(info);
			if (mScDevice != null) {
				// On a clashing playback, the stream is stopped, the pause icon and timebar are
				// reset, the timebar is rebuilt and a toast is shown.
				mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), false);
			}
			resetMediaStatus();
			buildTimeBar(getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag()),
					mNormalScreenWidth, mNormalScreenHeight, false);
			showToast(R.string.msg_mutex_playback);
		}
	}
	
	public void startRender(PlayVideoData playDefVideoData) {
		if (!isOnLine || playDefVideoData == null) {
			return;
		}
		int pos = getRenderView(playDefVideoData.getDvrId(), playDefVideoData.getChannel(), playDefVideoData.getFlag());
		// getRenderView returns -1 when nothing matches. The bound also excludes positions past
		// the fourth view.
		if (pos >= 0 && pos < 4) {
			PlayVideoData playRenderVideoData = mPlayVideoDataList.get(pos);
			if (playRenderVideoData == null) {
				return;
			}
			
			if (pos == mCurrPosition && !playRenderVideoData.isDragingTimeBar()) {
				if (playRenderVideoData.isProgressDrag()) {
					// progressDragRun lets only one delayed 210 message be queued per drag.
					// resetProgreeDrag clears it again.
					if (!playRenderVideoData.isProgressDragRun()) {
						Message msg = mLiveHandler.obtainMessage();
						msg.what = 210;
						msg.arg1 = pos;
						mLiveHandler.sendMessageDelayed(msg, 500);
						playRenderVideoData.setProgressDragRun(true);
					}
				} else {
					Message msg = mLiveHandler.obtainMessage();
					msg.what = 209;
					msg.arg1 = pos;
					mLiveHandler.sendMessage(msg);
				}
			}
			
			// Only used views that have started successfully are drawn.
			if (playRenderVideoData.isUsed() && playRenderVideoData.isPlaySuccessful()) {
				VideoViewerLayout videoViewerLayout =
						(VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
				videoViewerLayout.videoViewerDraw();
			}
		}
	}
	
	/**
	 * 得到渲染的view在playVideoDataList中的位置
	 * @param devId
	 * @param channel
	 * @param flag
	 */
	public int getRenderView(int devId, int channel, long flag) {
		// Returns the first position matching dvr id, channel and flag, or -1.
		int pos = -1;
		PlayVideoData playVideoData;
		int playVideoDataListSize = mPlayVideoDataList.size();
		for (int i = 0; i < playVideoDataListSize; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.getChannel() == channel && playVideoData.getDvrId() == devId
					&& playVideoData.getFlag() == flag) {
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	private void startRelayTimerTask(final int dvrId, final int position) {
		EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(dvrId);
		if (device != null && device.isUseDDNSid()
				&& device.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()
				&& !mTimerTaskManager.isTimerTaskExist(device.getDdnsid())) {
			RalayStopTimerTask relayStopTimerTask = new RalayStopTimerTask(device.getDdnsid()) {
				@Override
				public void run() {
					String ddnsid = getDdnsid();
					if (mLiveHandler != null && position == mCurrPosition) {
						Message relayStopMsg = mLiveHandler.obtainMessage();
						relayStopMsg.what = 204;
						relayStopMsg.arg1 = position;
						Bundle b = new Bundle();
						b.putString("ddnsid", ddnsid);
						relayStopMsg.setData(b);
						mLiveHandler.sendMessage(relayStopMsg);
					}
				}
			};
			
			relayStopTimer.schedule(relayStopTimerTask, 10 * 60 * 1000);
			showToast(R.string.msg_relay);
		}
	}
	/**
	 * 得到handler
	 */
	public Handler getHandler() {
		return mLiveHandler;
	}
	
	/**
	 * 快进，快退
	 * @param forward 是否为快进
	 */
	public String videoPlayFF(boolean forward) {
		int currPosition = mCurrPosition;
		int mCurrSpeedIndex = 0;
		if (isSync) {
			String playbackSpeedInfo = "";
			// Every used view gets the step. The speed index comes from the last used and played
			// view, or 0 if none qualifies. The returned text is from the last used view, or empty
			// if none.
			for (int i = 0; i < 4; i++) {
				final PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed()) {
					playbackSpeedInfo = videoPlayFF(forward, i);
				}
				if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
					mCurrSpeedIndex = playVideoData.getPlaySpeedIndex();
				}
			}
			mScDevice.playFFSync(playSpeeds[mCurrSpeedIndex]);
			return playbackSpeedInfo;
		} else {
			return videoPlayFF(forward, currPosition);
		}
	}
}

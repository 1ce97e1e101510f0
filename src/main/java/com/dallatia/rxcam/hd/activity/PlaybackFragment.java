/*
 * Runs the playback screen: a device and channel list, a calendar, per-channel time bars and a
 * grid of video windows. All playback work is handed to the shared PlayVideoViewerManager
 * singleton. Views are looked up from the host activity in onActivityCreated. The first onResume
 * after that, or after the view is torn down, sets up the manager, registers it with DataUpdater
 * and builds the time bars, guarded by isRegister. Buttons and the sync checkbox call into the
 * manager, which, together with the time bars and two timers, reports back through ProcessHandler
 * messages that update icons, speed text, toasts and a warning dialog on the main thread.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.AppBaseFragment;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.calview.Cell;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.hd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcam.hd.customwigdet.DragExpandableListView;
import com.dallatia.rxcam.hd.customwigdet.VideoViewerLayoutGroup;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.hd.timebar.TimeBarsLayout;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.DisableDecodeData;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Split of ownership: this fragment holds the views, timers and dialog, while the manager holds
 * the PlayVideoData entries indexed by window position. Most handlers below translate between the
 * two through those positions.
 */
public class PlaybackFragment extends AppBaseFragment{

	private final static String TAG = PlaybackFragment.class.getSimpleName();

	long lastClick;

	private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();
	private DragExpandableListView mDragExpandableListView = null;
	private ExpandableListAdapter mExpandableListAdapter = null;
	private LinearLayout mListLinearLayout;
	private RelativeLayout mMenuLayout, mTimeBarRelativeLayout;
	private RelativeLayout mRxcamTitlebar;
	/**
	 * Replaced by a new task on every resume. Cancelling it stops the periodic screen-on checks,
	 * while mSCreenOnTimer itself lives until onDestroy.
	 */
	private TimerTask mSCreenOnTask;
	private LinearLayout mFullScreenPlaybackToolBar; // 自定义工具条
	private LinearLayout mPlaybackToolBar;

	private PlayVideoViewerManager mPlaybackVideoViewerManager;
	private VideoViewerLayoutGroup mPlaybackViewPager;
	private DragGridViewAdapter mDragGridViewAdapter;
	private BeepManager mBeepManager;
	private DevicesManager mDevicesManager;
	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;
	private DBhelper mDBhelper;

	private TimeBarsLayout mTimeBarsLayout;
	private CalendarView mCalendarView;
	private CalendarLayout mCalendarLayout;
	private TextView mCalendarTextView;
	private CheckBox mPlaybackSyncCheckBox;
	private ButtonIcon mPlaySearchChannelsTimeBtn;
	private LinearLayout mPlaybackViewScreen;
	/**
	 * False until the first global layout has measured the time bar width. progressStop clears it
	 * so the next layout measures again and rebuilds the bars.
	 */
	private boolean isSetTimeBarWidth = false;
	/**
	 * Set to 0 with the device list shown, 1 with it hidden and 2 in full screen.
	 */
	private int mScreenType = 0;
	/**
	 * isRegister marks a completed full setup in onResume and also gates showToast.
	 * isSearchingTime blocks repeated channel time searches until message 218 or 223 clears it.
	 */
	private boolean isRegister = false, isSearchingTime = false;

	private Handler mHandler;
	/**
	 * Passed unchanged as the record type of every month search requested through message 220.
	 */
	private int mRecordType = 0xFF;

	/**
	 * Created once with the fragment and cancelled only in onDestroy. Each resume schedules a
	 * fresh task on it.
	 */
	private Timer mSCreenOnTimer = new Timer();

	/**
	 * 回放工具条Button
	 */
	private ButtonIcon mHideDeviceListBtn, mInFullPlayBtn, mOutFullPlayBtn,
			mHideTimeBarBtn, mPlaybackStartBtn, mPlaybackPauseBtn,
			mPlaybackStopBtn, mPlaybackCaptureBtn, mPlaybackRecordBtn,
			mPlaybackFlowBtn, mPlaybackFastBtn, mPlaybackNextFrameBtn,
			mPlaybackPlayAllBtn, mPlaybackStopAllBtn, mPlaybackSoundBtn,
			mScaleBtn, mReduceBtn;

	private ButtonIcon mFullScreenHideTimeBarBtn, mFullScreenPlaybackStartBtn,
			mFullScreenPlaybackPauseBtn, mFullScreenPlaybackStopBtn,
			mFullScreenPlaybackCaptureBtn, mFullScreenPlaybackRecordBtn,
			mFullScreenPlaybackFlowBtn, mFullScreenPlaybackFastBtn,
			mFullScreenPlaybackNextFrameBtn, mFullScreenPlaybackPlayAllBtn,
			mFullScreenPlaybackStopAllBtn, mFullScreenPlaybackSoundBtn;

	private TextView mPlaybackSpeedTextView,
			mFullScreenPlaybackSpeedTextView;

	/**
	 * Measured time bar width in pixels. It is refreshed on the first layout, after a full-screen
	 * toggle and when a zoom button is pressed.
	 */
	private   int mNormalScreenWidth;
	/**
	 * A new Timer is created on each resume, because onStop cancels this one and a cancelled
	 * java.util.Timer accepts no more tasks.
	 */
	private Timer mSearchTimer;
	
	private Dialog mWarningDialog;
	/**
	 * Device names with the channels listed by the warning dialog. It grows with each message 167
	 * and is emptied only when a showing dialog is dismissed.
	 */
	private ArrayList<DisableDecodeData> disableDecodeChannelList = new ArrayList<DisableDecodeData>();
	
	/**
	 * Set when entering or leaving full screen, so the next global layout re-measures and
	 * re-scrolls the time bars. That layout then clears it.
	 */
	private boolean isChangeScreenSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		View v = inflater.inflate(R.layout.playback_view, container, false);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The handler and the manager must exist before the init calls, because initListView
		// passes both to the list view and to the time bars.
		mHandler = new ProcessHandler(this);
		mPlaybackVideoViewerManager = PlayVideoViewerManager.getInstance();

		initDevice();
		initListView();
		initDragView();
		initPlayTool();
		// Must come after initPlayTool, which looks up mHideDeviceListBtn.
		setDevListBtnIcon();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		// Full setup runs on the first resume and again after onDestroyView, because progressStop
		// clears isRegister. Later resumes take the lighter else branch.
		if (!isRegister) {

			mPlaybackSyncCheckBox.setChecked(false);
			// Points the manager's results at this fragment's handler before the pager is built,
			// since initPageView hands the pager to the manager.
			mPlaybackVideoViewerManager.init(mHandler, getActivity(), 1);
			initPageView();

			if (!isRegister) {
				mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
				// On the very first resume mNormalScreenWidth may still be 0 because no layout has
				// run yet. The global layout listener builds the bars again once the width is
				// measured.
				mTimeBarsLayout.buildTimeBar(mNormalScreenWidth, false);
				isRegister = true;
			}
			mBeepManager.updatePrefs();

			// Refills mListGroups in place. The adapter holds that same list, so
			// notifyDataSetChanged is enough to show the new groups.
			getAllDevices();
			mExpandableListAdapter.notifyDataSetChanged();

			// Selects window 0 as the current one and resets the speed text to the manager's text
			// for speed index 4.
			mPlaybackVideoViewerManager.itemPositionClick(0);

			setSpeedText(mPlaybackVideoViewerManager
					.getSpeedInfo(4));

			startSearchTimeTask();
			startScreenOnTask();

		} else {
			super.onResume();

			// onStop cancelled both tasks.
			startSearchTimeTask();
			startScreenOnTask();

			// Resumes every entry that is paused at this point. That covers those onStop paused,
			// and also any the user had paused before; stopped entries stay stopped.
			int len = mPlaybackVideoViewerManager.mPlayVideoDataList.size();
			for (int i = 0; i < len; i++) {
				PlayVideoData p = mPlaybackVideoViewerManager.getPlayVideoData(i);
				if (p.isPause()) {
					mPlaybackVideoViewerManager.resumePlayVideo(i);
				}
			}
			// Returning here keeps super.onResume to a single call on each path.
			return;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// The cancelled timer is replaced in startSearchTimeTask on the next resume.
		mSearchTimer.cancel();
		if(mSCreenOnTask != null)
			mSCreenOnTask.cancel();
		
		// Each window is either stopped, if it already was, or paused, so the resume path can tell
		// which ones to restart from isPause.
		int len = mPlaybackVideoViewerManager.mPlayVideoDataList.size();
		for (int i = 0; i < len; i++) {

			PlayVideoData p = mPlaybackVideoViewerManager.getPlayVideoData(i);
			if (p.isStop())
				mPlaybackVideoViewerManager.stopPlayVideo(i);
			else
				mPlaybackVideoViewerManager.pausePlayVideo(i);
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// progressStop(false) unregisters the manager and clears isRegister, so the next onResume
		// redoes the full setup for the new view.
		mPlaybackViewPager.removeAllViews();
		progressStop(false);
		mPlaybackSyncCheckBox.setSelected(false);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// After this cancel no task can be scheduled on the screen-on timer again.
		if(mSCreenOnTimer != null)
			mSCreenOnTimer.cancel();
		super.onDestroy();
	}

	/**
	 * isCancel picks exitStopAllPlayVideoViews over stopAllPlayVideoViews. Either way the manager
	 * is unregistered from DataUpdater at most once, its relay timer tasks are cleared and its
	 * list destroyed. isSetTimeBarWidth is reset so the bars are measured again on the next
	 * layout.
	 */
	public void progressStop(boolean isCancel) {

		isSetTimeBarWidth = false;
		if (isRegister) {
			mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
			isRegister = false;
		}

		if (isCancel)
			mPlaybackVideoViewerManager.exitStopAllPlayVideoViews();
		else
			mPlaybackVideoViewerManager.stopAllPlayVideoViews();

		mPlaybackVideoViewerManager.clearRelayPlayTimerTaskList();
		mPlaybackVideoViewerManager.destroyList();
	}

	/**
	 * 初始化后台对象
	 */
	private void initDevice() {
		// Each helper is fetched only while null, so repeated calls keep the existing instances.
		if (mBeepManager == null)
			mBeepManager = new BeepManager(getActivity(), true);

		if (mDevicesManager == null)
			mDevicesManager = DevicesManager.getInstance(getActivity());

		if (mScDevice == null)
			mScDevice = SCDevice.getInstance();

		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			// Depends on mScDevice having been set just above. The updater is attached only when
			// it is first obtained.
			mScDevice.setDataUpdater(mDataUpdater);
		}

		if (mDBhelper == null)
			mDBhelper = DBhelper.getInstance(getActivity());
	}

	private void initListView() {
		// Views come from the activity's hierarchy, not from the inflated fragment view, so the
		// activity layout must contain these ids.
		mCalendarLayout = (CalendarLayout) getActivity().findViewById(
				R.id.mycalendar);

		mCalendarView = mCalendarLayout.getMainView();
		mCalendarView.setMonthChangeListener(onMonthChangeListener);

		mCalendarLayout.setDayClickListener(OnDayClickListener);

		mCalendarTextView = (TextView) getActivity().findViewById(R.id.month);

		// Header is the year, the year string, the month and the month string concatenated.
		// onMonthChangeListener rebuilds it the same way.
		mCalendarTextView.setText(mCalendarView.getYear() + getString(R.string.year)
				+ mCalendarView.getMonth() + getString(R.string.month));

		mPlaybackSyncCheckBox = (CheckBox) getActivity().findViewById(
				R.id.playback_sync_checkbox);
		mPlaybackSyncCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);

		// 选择通道查找时间
		mPlaySearchChannelsTimeBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_search_channels_time);
		mPlaySearchChannelsTimeBtn.setOnClickListener(onClickListener);

		mPlaybackViewScreen = (LinearLayout) getActivity().findViewById(
				R.id.playback_view_screen);

		mListLinearLayout = (LinearLayout) getActivity().findViewById(
				R.id.list_linearlayout);
		mDragExpandableListView = (DragExpandableListView) getActivity()
				.findViewById(R.id.playback_devicelist_expandble);
		mDragExpandableListView
				.setLiveVideoViewerManager(mPlaybackVideoViewerManager);
		// The adapter shares mListGroups by reference, which getAllDevices clears and refills.
		mExpandableListAdapter = new ExpandableListAdapter(getActivity(), mListGroups);
		// false marks this adapter as serving playback rather than live view.
		mExpandableListAdapter.setFlagLiveOrPlayback(false);
		mDragExpandableListView.setAdapter(mExpandableListAdapter);
		mPlaybackVideoViewerManager.setExpandableListAdapter(mExpandableListAdapter);

		mTimeBarsLayout = (TimeBarsLayout) getActivity().findViewById(
				R.id.playback_progressbar);

		mTimeBarRelativeLayout = (RelativeLayout) getActivity().findViewById(
				R.id.playback_progressbar_layout);

		mTimeBarsLayout.initTimeBarsLayout(mHandler,
				mPlaybackVideoViewerManager);

		// Runs on every layout pass, so the two flags limit the work to the first measurement and
		// to the pass after a screen-size toggle.
		mTimeBarsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// 获取视图的宽高
					@Override
					public void onGlobalLayout() {
						// Width is measured once per setup. progressStop resets the flag so a
						// rebuilt view measures again.
						if (!isSetTimeBarWidth) {
							mNormalScreenWidth = mTimeBarsLayout
									.getMeasuredWidth();

							isSetTimeBarWidth = true;

							mTimeBarsLayout.buildTimeBar(mNormalScreenWidth,
									false);
						}else if (isChangeScreenSize) {
							
							// After entering or leaving full screen the bar width changes.
							// Re-measuring and scrolling all bars keeps them aligned, and the flag
							// is cleared so later layouts do nothing.
							mNormalScreenWidth = mTimeBarsLayout
									.getMeasuredWidth();
							mTimeBarsLayout.scrollAllTimeBar(mNormalScreenWidth,
									true);
							 
							isChangeScreenSize=false;
						}
					}
				});

		mPlaybackVideoViewerManager.setmTimeBarsLayout(mTimeBarsLayout);

	}

	private void setDevListBtnIcon() {
		// A hidden list shows the close icon and a visible list the open icon. Every handler that
		// changes list visibility calls this afterwards.
		if (mListLinearLayout.getVisibility() == View.GONE)
			mHideDeviceListBtn.getIcon().setImageResource(
					R.drawable.live_close_device);
		else
			mHideDeviceListBtn.getIcon().setImageResource(
					R.drawable.live_open_device);
	}


	private void searchDays(String deviceName, int channel, int recordType) {

		// Uses the year and month the calendar currently shows. Results come back as message 217,
		// which fills the calendar's month data.
		mPlaybackVideoViewerManager.searchDays(deviceName, channel,
				mCalendarView.getYear(), mCalendarView.getMonth(), recordType,
				0);
	}

	
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Every window is stopped before sync mode changes, so windows never run under a mix
			// of old and new modes.
			stopPlayVideo(true);

			if (isChecked) {
				// When turning sync on, the number of windows already played becomes the sync
				// count.
				mPlaybackVideoViewerManager
						.setCountSyncPlay(mPlaybackVideoViewerManager
								.getAllVideoViewPlayedCount());
				mPlaybackVideoViewerManager.setSync(true);
			} else
				mPlaybackVideoViewerManager.setSync(false);

			// Playback restarts for all windows only when every window is played. Otherwise they
			// stay stopped.
			if (mPlaybackVideoViewerManager.checkAllVideoViewIsPlayed())
				remusePlayVideo(true, false);

			
			mDragExpandableListView.setSync(isChecked);

		}
	};

	
	private void initDragView() {
		// These are the views that the full-screen paths hide or show.
		mRxcamTitlebar = (RelativeLayout) getActivity().findViewById(
				R.id.rxcam_titlebar);
		mMenuLayout = (RelativeLayout) getActivity().findViewById(
				R.id.menu_layout);
		mFullScreenPlaybackToolBar = (LinearLayout) getActivity().findViewById(
				R.id.full_screen_playback_tool_bar);
		mPlaybackToolBar = (LinearLayout) getActivity().findViewById(
				R.id.playback_tool_bar);
	}


	private void initPageView() {

		mPlaybackViewPager = (VideoViewerLayoutGroup) getActivity()
				.findViewById(R.id.pager);
		mPlaybackViewPager = (VideoViewerLayoutGroup) getActivity()
				.findViewById(R.id.pager);
		// Clears old children before showing four windows. The manager fills the pager through the
		// grid adapter.
		mPlaybackViewPager.removeAllViews();
		mPlaybackViewPager.setmShowViews(4);
		mDragGridViewAdapter = new DragGridViewAdapter(getActivity());
		mPlaybackVideoViewerManager.initViewPager(mPlaybackViewPager,
				mDragGridViewAdapter);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The full-screen page width is the display width in pixels; it is used when the pager is
		// re-aligned on entering full screen.
		mPlaybackViewPager.setmFullViewPageWidth(dm.widthPixels);
	}

	/**
	 * 初始化播放工具条Button
	 * 
	 */
	private void initPlayTool() {

		// The normal and full-screen toolbars share onClickListener, which treats the paired ids
		// of both bars the same way.
		mHideDeviceListBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_hide_devicelist_btn);
		mHideDeviceListBtn.setOnClickListener(onClickListener);
		mPlaybackStartBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_start_btn);
		mPlaybackStartBtn.setOnClickListener(onClickListener);
		mPlaybackPauseBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_pause_btn);
		mPlaybackPauseBtn.setOnClickListener(onClickListener);
		mPlaybackStopBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_stop_btn);
		mPlaybackStopBtn.setOnClickListener(onClickListener);

		mPlaybackCaptureBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_capture_btn);
		mPlaybackCaptureBtn.setOnClickListener(onClickListener);
		mPlaybackRecordBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_record_btn);
		mPlaybackRecordBtn.setOnClickListener(onClickListener);

		mPlaybackFlowBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_flow_btn);
		mPlaybackFlowBtn.setOnClickListener(onClickListener);
		mPlaybackFastBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_fast_btn);
		mPlaybackFastBtn.setOnClickListener(onClickListener);

		mPlaybackNextFrameBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_next_frame_btn);
		mPlaybackNextFrameBtn.setOnClickListener(onClickListener);
		mPlaybackPlayAllBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_playall_btn);
		mPlaybackPlayAllBtn.setOnClickListener(onClickListener);

		mPlaybackStopAllBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_stopall_btn);
		mPlaybackStopAllBtn.setOnClickListener(onClickListener);

		mInFullPlayBtn = (ButtonIcon) getActivity().findViewById(
				R.id.in_fullplay_screen_btn);
		mInFullPlayBtn.setOnClickListener(onClickListener);

		mPlaybackSoundBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_sound_btn);
		mPlaybackSoundBtn.setOnClickListener(onClickListener);

		mScaleBtn = (ButtonIcon) getActivity().findViewById(R.id.scale_button);
		mScaleBtn.setOnClickListener(onClickListener);
		mReduceBtn = (ButtonIcon) getActivity().findViewById(R.id.reduce_button);
		mReduceBtn.setOnClickListener(onClickListener);

		mPlaybackSpeedTextView = (TextView) getActivity().findViewById(
				R.id.playback_speed_text);
		mPlaybackSpeedTextView.setText("");

		mHideTimeBarBtn = (ButtonIcon) getActivity().findViewById(
				R.id.playback_hide_timebar_btn);
		mHideTimeBarBtn.setOnClickListener(onClickListener);

		mFullScreenPlaybackStartBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_start_btn);
		mFullScreenPlaybackStartBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackPauseBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_pause_btn);
		mFullScreenPlaybackPauseBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackStopBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_stop_btn);
		mFullScreenPlaybackStopBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackCaptureBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_capture_btn);
		mFullScreenPlaybackCaptureBtn.setOnClickListener(onClickListener);

		mFullScreenPlaybackRecordBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_record_btn);
		mFullScreenPlaybackRecordBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackFlowBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_flow_btn);
		mFullScreenPlaybackFlowBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackFastBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_fast_btn);
		mFullScreenPlaybackFastBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackNextFrameBtn = (ButtonIcon) getActivity()
				.findViewById(R.id.fullscreen_playback_next_frame_btn);
		mFullScreenPlaybackNextFrameBtn.setOnClickListener(onClickListener);

		mFullScreenPlaybackPlayAllBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_playall_btn);
		mFullScreenPlaybackPlayAllBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackStopAllBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_stopall_btn);
		mFullScreenPlaybackStopAllBtn.setOnClickListener(onClickListener);

		mOutFullPlayBtn = (ButtonIcon) getActivity().findViewById(
				R.id.out_fullplay_screen_btn);
		mOutFullPlayBtn.setOnClickListener(onClickListener);

		mFullScreenPlaybackSoundBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_sound_btn);
		mFullScreenPlaybackSoundBtn.setOnClickListener(onClickListener);

		mFullScreenPlaybackSpeedTextView = (TextView) getActivity().findViewById(
				R.id.fullscreen_playback_speed_text);
		mFullScreenPlaybackSpeedTextView.setText("");

		mFullScreenHideTimeBarBtn = (ButtonIcon) getActivity().findViewById(
				R.id.fullscreen_playback_hide_timebar_btn);
		mFullScreenHideTimeBarBtn.setOnClickListener(onClickListener);

		// For an NVR both sound buttons show muted and are disabled. Otherwise they show the open
		// icon and are enabled only when audio is open. In any other case the layout's defaults
		// stay until messages 169, 170 or 144 change them.
		if (mPlaybackVideoViewerManager.checkIsNvr()) {
			mPlaybackSoundBtn.getIcon().setImageResource(
					R.drawable.live_close_sound);
			mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
					R.drawable.live_close_sound);

			mPlaybackSoundBtn.setClick(false);
			mFullScreenPlaybackSoundBtn.setClick(false);
		} else if (mPlaybackVideoViewerManager.isOpenAudio()) {
			mPlaybackSoundBtn.getIcon().setImageResource(
					R.drawable.live_open_sound);
			mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
					R.drawable.live_open_sound);
			mPlaybackSoundBtn.setClick(true);
			mFullScreenPlaybackSoundBtn.setClick(true);
		}

	}

	/**
	 * 资源不够时停止资源
	 * 
	 * @param selItem
	 *            播放数据
	 */
	public void progressManyOpteration(PlayVideoData selItem) {

		// Acts only when the manager reports that every window of this device is played. Then it
		// stops all windows of that device and shows the mutex toast.
		if (mPlaybackVideoViewerManager
				.checkAllVideoViewIsPlayedByDvrId(selItem.getDvrId())) {
			int position = mPlaybackVideoViewerManager.getPlayVideoDataPos(
					selItem.getDvrId(), selItem.getChannel(),
					selItem.getFlag());
			// A negative position means no window matches the device, channel and flag, so nothing
			// is stopped.
			if (position < 0)
				return;

			PlayVideoData p = mPlaybackVideoViewerManager.getPlayVideoData(position);

			// The speed text is reset only when the affected window is the current one and is
			// played and in use.
			if (position == mPlaybackVideoViewerManager.getCurrPosition()) {
				if (p.isPlayed() && p.isUsed()) {
					setSpeedText(mPlaybackVideoViewerManager
							.getSpeedInfo(4));
				}
			}
			mPlaybackVideoViewerManager
					.stopAllPlayVideoViewsInDev(p.getDvrId());
			mPlaybackVideoViewerManager.getCurrPosition();

			showToast(R.string.msg_mutex_playback);
		}
	}

	private void remusePlayVideo(boolean playAll, boolean needCheckCurrPosition) {

		// playAll true resumes every window, false only the current one. The speed text is then
		// reset to the text for speed index 4.
		mPlaybackVideoViewerManager.resumePlayVideo(playAll);

		setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(4));

	}

	private void pausePlayVideo(boolean playAll) {

		// The pause text is shown only when the manager returns 1, but both pause icons are set in
		// every case.
		if (mPlaybackVideoViewerManager.pausePlayVideo(playAll) == 1)
			setSpeedText(getString(R.string.msg_pause));

		mPlaybackPauseBtn.getIcon().setImageResource(
				R.drawable.live_play_pause);
		mFullScreenPlaybackPauseBtn.getIcon().setImageResource(
				R.drawable.live_play_pause);
	}

	private void stopPlayVideo(boolean playAll) {

		// The speed text is reset only when the manager reports that something was stopped.
		if (mPlaybackVideoViewerManager.stopPlayVideo(playAll))
			setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(4));
	}

	private void setPauseBtnIconPause(int devId, int channel) {

		// Called after a play succeeds. The speed text changes only if the success belongs to the
		// current window, matched by device id and channel, and that window is not paused.
		PlayVideoData p = mPlaybackVideoViewerManager.getPlayVideoData(mPlaybackVideoViewerManager.getCurrPosition());
		if (p != null) {
			if (p.getDvrId() == devId && p.getChannel() == channel) {
				if (!p.isPause())
					setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(p.getPlaySpeedIndex()));
			}
		}
	}

	public void playVideoByNotification(String name, String channel, long time, int nvrId) {

		

		// Integer.parseInt throws NumberFormatException for a non-numeric channel, before any
		// state is changed.
		int chan = Integer.parseInt(channel);
		
		// The push time and the calendar's touched cell are set before the play starts, so the day
		// search that follows uses this time's date.
		mPlaybackVideoViewerManager.setPushPlayTime(time);
		mCalendarView.setmTouchedCell(time);
		
		playWindowInit();
		// Starts one channel in window 0 of the given NVR, with the last argument true.
		mPlaybackVideoViewerManager.onViewStopDrag(name, chan, 1, 0, nvrId, true);
		
		
	}
	
	/**
	 * Same layout as entering full screen, but the time bar is also hidden and the manager
	 * switches to show type 3 and a single-window mode.
	 */
	private void playWindowInit(){
		
		mPlaybackVideoViewerManager.showFullToolBar(true);
		mPlaybackVideoViewerManager.setShowType(3);
		mListLinearLayout.setVisibility(View.GONE);
		mRxcamTitlebar.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.GONE);
		mPlaybackVideoViewerManager.showFullToolBar(true);
		mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
		mPlaybackToolBar.setVisibility(View.GONE);
		mScreenType = 2;
		mTimeBarRelativeLayout.setVisibility(View.GONE);
		mHideTimeBarBtn.getIcon().setImageResource(
				R.drawable.device_arrow_up);
		mFullScreenHideTimeBarBtn.getIcon().setImageResource(
				R.drawable.device_arrow_up);

		mPlaybackVideoViewerManager.selectedModeAndRefreshViews(
				1, false, false, false);
		setDevListBtnIcon();
	}

	/**
	 * Keeps the normal and full-screen speed labels showing the same text.
	 */
	private void setSpeedText(String content) {
		mFullScreenPlaybackSpeedTextView.setText(content);
		mPlaybackSpeedTextView.setText(content);
	}

	/**
	 * Removes any pending message 168 and posts a new one 5 seconds out. While messages 167 keep
	 * arriving the dialog stays open, and it closes 5 seconds after the last one.
	 */
	private void resetDialogHideTime() {

		if (mHandler != null) {
			mHandler.removeMessages(168);
			Message msg = mHandler.obtainMessage();
			msg.what = 168;
			mHandler.sendMessageDelayed(msg, 5 * 1000);
		}
	}

	private void showDialog(String msg) {
		FragmentActivity activity = getActivity();
		// The dialog cannot be cancelled by touch or back, so it closes only through
		// dismissDialog.
		mWarningDialog = new Dialog(getActivity(),
				activity.getString(R.string.warning_dialog_title),
				msg, null, null);
		mWarningDialog.setCanceledOnTouchOutside(false);
		mWarningDialog.setCancelable(false);
		mWarningDialog.setStyle(1);
		mWarningDialog.show();

	}
	
	private void refreshDialog(String name, int channel){
		
		StringBuffer stringBuffer = new StringBuffer();
		boolean isExitDevice = false;
		// The loop does not stop at the first match. A repeated channel is not filtered and would
		// be listed twice.
		for (DisableDecodeData data : disableDecodeChannelList) {
			if (name.equals(data.getDeviceName())) {
				ArrayList<Integer> listData = data.getChannels();
				listData.add(channel);
				Collections.sort(listData, comparator);
				data.setChannels(listData);
				isExitDevice = true;
			}
			
		}
		
		// An unseen device gets a new entry holding just this channel.
		if (!isExitDevice) {
			DisableDecodeData data = new DisableDecodeData(name, new ArrayList<Integer>());
			ArrayList<Integer> listData = data.getChannels();
			listData.add(channel);
			Collections.sort(listData,comparator);
			data.setChannels(listData);
			disableDecodeChannelList.add(data);
		}
		
		
		
		// Channels are stored 0-based and shown 1-based. For example, device A holding [0, 2] plus
		// channel 1 becomes "[A:CH1,CH2,CH3]" and a line break, followed by the resource text.
		for(DisableDecodeData data : disableDecodeChannelList ){
			stringBuffer.append("[");
			stringBuffer.append(data.getDeviceName());
			stringBuffer.append(":");
			ArrayList<Integer> listData = data.getChannels();
			int size = listData.size();
			for(int i = 0 ; i < size ; i++){
				stringBuffer.append("CH"+(listData.get(i)+1));
				if(i<size-1){
					stringBuffer.append(",");
				}
			}
			stringBuffer.append("]");
			stringBuffer.append("\r\n");
		}
		stringBuffer.append(getResources().getString(R.string.ids_stream_not_decode_playback));
		// A showing dialog only has its message replaced, so repeated warnings share one dialog.
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.setMessage(stringBuffer.toString());
		} else {
			showDialog(stringBuffer.toString());
		}
		
	}
	
	private void dismissDialog(){
		// The list is cleared only when a showing dialog is dismissed, so entries collected while
		// no dialog shows carry over.
		if (mWarningDialog!=null) {
			if (mWarningDialog.isShowing()) {
				mWarningDialog.dismiss();
				disableDecodeChannelList.clear();
			}
		}
	}

	/**
	 * Natural ascending order, used to keep each device's channel list sorted.
	 */
	Comparator<Integer> comparator = new Comparator<Integer>() {
		@Override
		public int compare(Integer o1, Integer o2) {
			return o1.compareTo(o2);
		};
	};
	
	private void setPlayBackSelView(int currPosition) {

		// Chooses the speed label for the window at currPosition. A missing or unplayed window
		// gets the text for speed index 4.
		PlayVideoData p = mPlaybackVideoViewerManager
				.getPlayVideoData(currPosition);
		if (p != null && p.isPlayed()) {

			// For a paused, in-use window at speed index 4, the label is the single-frame text if
			// it is single-framing and the pause text otherwise. All other played cases show the
			// text for their own speed index.
			if (p.isPause() || p.isStop()) {
				String content;
				if (!p.isUsed())
					content = mPlaybackVideoViewerManager.getSpeedInfo(p.getPlaySpeedIndex());
				else {
					if (p.isPause()) {
						if (p.getPlaySpeedIndex() == 4) {
							if (p.isSingleFrame())
								content = getString(R.string.msg_sing_fram);
							else
								content = getString(R.string.msg_pause);
						} else
							content = mPlaybackVideoViewerManager
									.getSpeedInfo(p.getPlaySpeedIndex());
					} else
						content = mPlaybackVideoViewerManager
								.getSpeedInfo(p.getPlaySpeedIndex());
				}
				setSpeedText(content);
			} else
				setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(p
						.getPlaySpeedIndex()));
		} else
			setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(4));
	}

	private void setSound(int isMute) {
		// 0 means sound on. Any other value shows the muted icon on both toolbars.
		if (isMute == 0) {
			// 打开声音
			mPlaybackSoundBtn.getIcon().setImageResource(
					R.drawable.live_open_sound);
			mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
					R.drawable.live_open_sound);
		} else {
			// 禁音
			mPlaybackSoundBtn.getIcon().setImageResource(
					R.drawable.live_close_sound);
			mFullScreenPlaybackSoundBtn.getIcon().setImageResource(
					R.drawable.live_close_sound);
		}
	}

	private void searchPlayTimeByChannel(int position) {

		// Runs when the manager asks for one window's recordings on the selected date. A missing
		// entry is ignored.
		PlayVideoData p = mPlaybackVideoViewerManager
				.getPlayVideoData(position);

		if (p == null)
			return;

		Cell c = mCalendarView.getmTouchedCell();
		if (c == null) {

			// Several windows can share one date check. Each decrements the counter, and only the
			// one that brings it to 0 shows the toast.
			mPlaybackVideoViewerManager.mSelVideosNumForCheckDate--;
			if (mPlaybackVideoViewerManager.mSelVideosNumForCheckDate == 0)
				showToast(R.string.not_select_date);

			// The window is stopped only when it is not limited to showing time.
			if (p != null && p.isNotOnlyShowTime())
				mPlaybackVideoViewerManager.stopPlayVideoView(position, false,
						true, true);

		} else {
			// The previous date is saved before the new one is written, so the manager can keep
			// both.
			p.setOldYear(p.getYear());
			p.setOldMonth(p.getMonth());
			p.setOldDay(p.getDay());

			p.setYear(c.getYear());
			p.setMonth(c.getMonth());
			p.setDay(c.getDayOfMonth());

			// Clears the channel's one-day info before the new search, so it does not mix with the
			// previous day.
			mPlaybackVideoViewerManager.delSelectVideoOneDayInfo(p.getChannel());

			mPlaybackVideoViewerManager.searchDay(position,
								c.getYear(), c.getMonth(), c.getDayOfMonth(),
								0);
		}
	}
	
	private void setRecordBtnImage(int isStart) {
		
		
		// 0 shows the idle record icon and any other value the recording icon, on both toolbars.
		if (isStart == 0) {
			mPlaybackRecordBtn.getIcon().setImageResource(
					R.drawable.live_record);
			mFullScreenPlaybackRecordBtn.getIcon().setImageResource(
					R.drawable.live_record);
		} else {
			mPlaybackRecordBtn.getIcon().setImageResource(
					R.drawable.live_play_record);
			mFullScreenPlaybackRecordBtn.getIcon().setImageResource(
					R.drawable.live_play_record);
		}
	}

	private void setToolBarState() {
		// isShown is also false when an ancestor is hidden, in which case this makes the bar
		// visible.
		if (mFullScreenPlaybackToolBar.isShown())
			mFullScreenPlaybackToolBar.setVisibility(View.GONE);
		else
			mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
	}

	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			// Both branches set show type 0. Only mScreenType records whether the list is hidden
			// (1) or shown (0).
			if (id == R.id.playback_hide_devicelist_btn) {
				// 隐藏左边列表
				if (mListLinearLayout.isShown()) {
					mListLinearLayout.setVisibility(View.GONE);
					mPlaybackVideoViewerManager
							.setShowType(0);
					mScreenType = 1;
				} else {
					mListLinearLayout.setVisibility(View.VISIBLE);
					mPlaybackVideoViewerManager
							.setShowType(0);
					mScreenType = 0;
				}
				setDevListBtnIcon();

			} else if (id == R.id.playback_start_btn
					|| id == R.id.fullscreen_playback_start_btn) {
				// 开始播放
				remusePlayVideo(false, true);

			} else if (id == R.id.playback_pause_btn
					|| id == R.id.fullscreen_playback_pause_btn) {
				// 暂停播放
				pausePlayVideo(false);

			} else if (id == R.id.playback_stop_btn
					|| id == R.id.fullscreen_playback_stop_btn) {
				// 停止播放
				stopPlayVideo(false);

			} else if (id == R.id.playback_capture_btn
					|| id == R.id.fullscreen_playback_capture_btn) {
				// 照相
				mPlaybackVideoViewerManager.doSnapCapture(mBeepManager);

			} else if (id == R.id.playback_record_btn
					|| id == R.id.fullscreen_playback_record_btn) {
				// 录像
				mPlaybackVideoViewerManager.doRecord();

			} else if (id == R.id.playback_flow_btn
					|| id == R.id.fullscreen_playback_flow_btn) {
				// 慢放
				String content = mPlaybackVideoViewerManager.videoPlayFF(false);
				setSpeedText(content);

			} else if (id == R.id.playback_fast_btn
					|| id == R.id.fullscreen_playback_fast_btn) {
				// 快放
				String content = mPlaybackVideoViewerManager.videoPlayFF(true);
				setSpeedText(content);

			} else if (id == R.id.playback_next_frame_btn
					|| id == R.id.fullscreen_playback_next_frame_btn) {
				// 单帧
				if (mPlaybackVideoViewerManager.playSingleFrame() == 1) {
					mFullScreenPlaybackSpeedTextView.setText(R.string.msg_sing_fram);
					mPlaybackSpeedTextView.setText(R.string.msg_sing_fram);
				}

			} else if (id == R.id.playback_playall_btn
					|| id == R.id.fullscreen_playback_playall_btn) {
				// 全部播放
				mPlaybackVideoViewerManager.rePlayAllVideo();
				mPlaybackPlayAllBtn.getIcon().setImageResource(
						R.drawable.live_open_allplay);
				mFullScreenPlaybackPlayAllBtn.getIcon().setImageResource(
						R.drawable.live_open_allplay);

			} else if (id == R.id.playback_stopall_btn
					|| id == R.id.fullscreen_playback_stopall_btn) {
				// 全部停止
				PlayVideoData p = mPlaybackVideoViewerManager
						.getPlayVideoData(mPlaybackVideoViewerManager
								.getCurrPosition());
	
				// The speed text resets before the stop-all call. The call is named to keep window
				// data, so windows can be replayed.
				if (p.isPlayed() && p.isUsed()) {
					String content = mPlaybackVideoViewerManager
							.getSpeedInfo(4);
					setSpeedText(content);
				}
	
				mPlaybackVideoViewerManager.stopAllVideosNotResetData();

			} else if (id == R.id.in_fullplay_screen_btn) {
				// 进入全屏
				mPlaybackVideoViewerManager.showFullToolBar(true);
				// 隐藏左边列表
				mListLinearLayout.setVisibility(View.GONE);
				// 隐藏标题栏
				mRxcamTitlebar.setVisibility(View.GONE);
				// 隐藏底部菜单栏
				mMenuLayout.setVisibility(View.GONE);
				// 显示工具条
				mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
				mPlaybackToolBar.setVisibility(View.GONE);
				mScreenType = 2;
				// Lets the global layout listener re-measure and re-scroll the time bars once the
				// new layout has settled.
				isChangeScreenSize=true;
				setDevListBtnIcon();
				
				// Re-aligns the pager to the current page using the full-screen page width.
				// Leaving full screen does the same with the normal width.
				mPlaybackViewPager.setCurrentItem(
						mPlaybackViewPager.getCurrentItem(), mPlaybackViewPager.getmFullViewPageWidth());

			} else if (id == R.id.out_fullplay_screen_btn) {
				// 退出全屏
				mPlaybackVideoViewerManager.showFullToolBar(false);
				// 显示左边列表
				mListLinearLayout.setVisibility(View.VISIBLE);
				// 显示标题栏
				mRxcamTitlebar.setVisibility(View.VISIBLE);
				// 显示底部菜单栏
				mMenuLayout.setVisibility(View.VISIBLE);
				// 隐藏工具条
				mFullScreenPlaybackToolBar.setVisibility(View.GONE);
				mPlaybackToolBar.setVisibility(View.VISIBLE);
				mScreenType = 0;
				isChangeScreenSize=true;
				setDevListBtnIcon();
				mPlaybackViewPager.setCurrentItem(
						mPlaybackViewPager.getCurrentItem(), mPlaybackViewPager.getmNormalViewPageWidth());

			} else if (id == R.id.playback_hide_timebar_btn
					|| id == R.id.fullscreen_playback_hide_timebar_btn) {
				// 显示或隐藏TimeBar
				if (mTimeBarRelativeLayout.isShown()) {
					mTimeBarRelativeLayout.setVisibility(View.GONE);
					mHideTimeBarBtn.getIcon().setImageResource(
							R.drawable.device_arrow_up);
					mFullScreenHideTimeBarBtn.getIcon().setImageResource(
							R.drawable.device_arrow_up);
				} else {
					mTimeBarRelativeLayout.setVisibility(View.VISIBLE);
					mHideTimeBarBtn.getIcon().setImageResource(
							R.drawable.device_arrow_down);
					mFullScreenHideTimeBarBtn.getIcon().setImageResource(
							R.drawable.device_arrow_down);
				}

			} else if (id == R.id.reduce_button) {
				
				// Zoom buttons re-measure the width first. The last argument chooses between the
				// two zoom directions: true here, false for the scale button.
				mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
				mTimeBarsLayout.resetUserType(mNormalScreenWidth, true, true);

			} else if (id == R.id.scale_button) {
				
				mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();
				mTimeBarsLayout.resetUserType(mNormalScreenWidth, true, false);

			} else if (id == R.id.playback_sound_btn
					|| id == R.id.fullscreen_playback_sound_btn) {
	
				mPlaybackVideoViewerManager.setSound();

			} else if (id == R.id.playback_search_channels_time) {
				
				// Only one channel time search may run at a time. Message 218 clears the flag when
				// results arrive, and message 223 from the search timer clears it at its next
				// 5-second tick.
				if (!isSearchingTime) {
					mPlaybackVideoViewerManager.searchSelectChannelTime();
					isSearchingTime = true;
				}
			}
		}
	};

	/**
	 * Static and holding the fragment weakly, so queued or delayed messages do not keep a
	 * destroyed fragment alive. Messages arriving after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<PlaybackFragment> mWeakReference;

		public ProcessHandler(PlaybackFragment playbackView) {

			mWeakReference = new WeakReference<PlaybackFragment>(playbackView);
		}

		@Override
		public void handleMessage(Message msg) {

			// Only some cases read this bundle. Others use arg1 or obj.
			Bundle b = msg.getData();

			final PlaybackFragment mPlaybackView = mWeakReference.get();
			if (mPlaybackView == null)
				return;

			switch (msg.what) {

			// A play succeeded. The manager updates its window first, then the speed label is
			// refreshed if that window is current.
			case 26:
				 
				PlayVideoData selItem = (PlayVideoData) msg.obj;
				if (selItem != null) {
					mPlaybackView.mPlaybackVideoViewerManager
							.processPlayVideoViewSuccessful(selItem);
					mPlaybackView.setPauseBtnIconPause(selItem.getDvrId(),
							selItem.getChannel());
				}

				break;

			case 27:

				selItem = (PlayVideoData) msg.obj;
				if (selItem != null)
					mPlaybackView.mPlaybackVideoViewerManager.processPlayVideoViewFail(selItem , true);

				break;

			// Resource conflict on a device, handled by progressManyOpteration.
			case 28:

				selItem = (PlayVideoData) msg.obj;
				if (selItem != null)
					mPlaybackView.progressManyOpteration(selItem);

				break;

			// The bundle's "position" names the window whose snapshot overlay is hidden after
			// saving.
			case 130:

				mPlaybackView.showToast(R.string.msg_screenshot_save_succeed);
				mPlaybackView.mPlaybackVideoViewerManager
						.hideImageAfterSnapshot(msg.getData().getInt(
								"position"));

				break;

			case 131:

				mPlaybackView.showToast(R.string.no_sdcard);
				break;

			case 172:

				mPlaybackView.showToast(R.string.record_done);
				break;

			case 205:

				// A missing "timestamp" reads as 0. arg1 is passed through to the time bars.
				mPlaybackView.mTimeBarsLayout.refreshTimeBarForEachSec(b.getLong(
						"timestamp", 0), msg.arg1);
				break;

			case 209:

				mPlaybackView.mPlaybackVideoViewerManager
						.refreshTimeBarsTimeForEachSec(msg.arg1);
				break;

			case 210:

				mPlaybackView.mPlaybackVideoViewerManager
						.resetProgreeDrag(msg.arg1);
				break;

			case 215:

				mPlaybackView.mTimeBarsLayout.invalidateTimeBarByPos(msg.arg1);
				break;

			case 211:

				// After the bar is rebuilt, the current window is re-selected so its toolbar state
				// follows the new data.
				mPlaybackView.mTimeBarsLayout.buildTimeBarByTime(msg.arg1);

				if (msg.arg1 == mPlaybackView.mPlaybackVideoViewerManager
						.getCurrPosition())
					mPlaybackView.mPlaybackVideoViewerManager
							.itemPositionClick(msg.arg1);
				break;

			case 214:

				mPlaybackView.searchPlayTimeByChannel(msg.arg1);
				break;

			case 217:

				SearchDeviceDaysData obj = (SearchDeviceDaysData) msg.obj;
				if (obj != null) {
					// Zero or negative day counts are stored as 0.
					if (obj.getDays() <= 0) {
						mPlaybackView.mCalendarView.setMonthData(0);
					} else {
						mPlaybackView.mCalendarView.setMonthData(obj.getDays());
					}
				}
				break;

			case 218:
				// Search results arrived, so another channel time search is allowed before the day
				// details are requested.
				mPlaybackView.isSearchingTime = false;
				PlayVideoData p = (PlayVideoData) msg.obj;
				if (p != null)
					mPlaybackView.mPlaybackVideoViewerManager.searchDayDetail(p);
				break;

			case 219:

				mPlaybackView.showToast(R.string.msg_pb_video_nofound);
				break;

			case 216:

				mPlaybackView.setPlayBackSelView(msg.arg1);
				break;

			case 220:

				// Uses the bundle's device name and channel with mRecordType, against the
				// calendar's shown month.
				mPlaybackView.searchDays(b.getString("devicename"),
						b.getInt("channel"), mPlaybackView.mRecordType);
				break;

			case 106:

				mPlaybackView.showToast(R.string.msg_no_authority);
				break;

			case 107:

				mPlaybackView.showToast(R.string.channel_authority_limited);
				break;

			case 144:

				mPlaybackView.setSound(msg.arg1);
				break;

			case 169:

				// Both sound buttons are re-enabled in every case, but the open icon is set only
				// when audio is open.
				if (mPlaybackView.mPlaybackVideoViewerManager.isOpenAudio()) {
					mPlaybackView.mPlaybackSoundBtn.getIcon().setImageResource(
							R.drawable.live_open_sound);
					mPlaybackView.mFullScreenPlaybackSoundBtn.getIcon()
							.setImageResource(R.drawable.live_open_sound);
				}

				mPlaybackView.mPlaybackSoundBtn.setClick(true);
				mPlaybackView.mFullScreenPlaybackSoundBtn.setClick(true);

				break;

			case 170:

				mPlaybackView.mPlaybackSoundBtn.getIcon().setImageResource(
						R.drawable.live_close_sound);
				mPlaybackView.mFullScreenPlaybackSoundBtn.getIcon()
						.setImageResource(R.drawable.live_close_sound);

				mPlaybackView.mPlaybackSoundBtn.setClick(false);
				mPlaybackView.mFullScreenPlaybackSoundBtn.setClick(false);
				break;

			case 133:

				mPlaybackView.showToast(R.string.msg_relay);
				break;

			case 108:

				mPlaybackView.stopRelayVideoViews(msg.getData());
				break;

			case 134:

				mPlaybackView.mPlaybackVideoViewerManager.stopAllPlayVideoViews();
				break;

			case 136:

				mPlaybackView.updatePasswdSuccessful(msg.getData());
				break;

			case 109:

				selItem = (PlayVideoData) msg.obj;
				if (selItem != null)
					mPlaybackView.mPlaybackVideoViewerManager.startRender(selItem);

				break;

			// The Thread holds the fragment strongly until dragStopToPlay returns.
			case TimeBarHorizontalScrollView.MSG_DRAG_STOP: {

				final int curPosition = msg.arg1;
				// drag-to-play runs off the UI thread
				new Thread(){
					public void run() {
						mPlaybackView.mPlaybackVideoViewerManager.dragStopToPlay(curPosition);
					};
				}.start();
				
				break;
			}

			case 135:

				// -1 means no window. Otherwise that window is stopped and the current window's
				// bar is reset to its default.
				if (msg.arg1 != -1) {
					mPlaybackView.mPlaybackVideoViewerManager.stopPlayVideoView(
									msg.arg1, true, true, true);
					mPlaybackView.mTimeBarsLayout
							.buildDefaultTimeBarbyPos(mPlaybackView.mPlaybackVideoViewerManager
									.getCurrPosition());
				}
				break;

			case 137:

				mPlaybackView.mPlaybackVideoViewerManager
						.refreshGridViewsAfterChangeWindowWidth(msg.arg1);
				break;

			case 147:

				// A failed connection stops that window with different flags from the other stop
				// paths, then shows a toast.
				mPlaybackView.mPlaybackVideoViewerManager
						.stopPlayVideoView(msg.arg1, false, false, true);
				mPlaybackView.showToast(R.string.connect_fail);
				break;

			case 125:

				// A negative device id is ignored. Otherwise all windows of the device are stopped
				// before it is logged out.
				if (msg.arg1 > -1) {
					mPlaybackView.mPlaybackVideoViewerManager
							.stopAllPlayVideoViewsInDev(msg.arg1);
					mPlaybackView.mScDevice.logoutDevice(msg.arg1);
				}

				break;

			case 139:

				mPlaybackView.setRecordBtnImage(msg.arg1);
				break;

			case 142:

				mPlaybackView.setToolBarState();
				break;
				
			case 225:
				
				// keep the screen on while any video is not stopped
				int end = mPlaybackView.mPlaybackVideoViewerManager.mPlayVideoDataList.size();
				for (int i = 0; i < end; i++) {

					if (!mPlaybackView.mPlaybackVideoViewerManager.getPlayVideoData(i).isStop()) {
						
						mPlaybackView.keepScreenOn(true);
						return;
					}
				}
				mPlaybackView.keepScreenOn(false);
				
				break;
				
			case 223:
				mPlaybackView.isSearchingTime = false;
				break;
				
			// Adds the channel named by the matching PlayVideoData to the warning dialog and
			// pushes back its automatic dismissal.
			case 167:
				selItem = (PlayVideoData) msg.obj;
				PlayVideoData playVideoData = mPlaybackView.mPlaybackVideoViewerManager.getPlayVideoData(selItem.getDvrId(), selItem.getChannel(), selItem.getFlag());
				mPlaybackView.resetDialogHideTime();
				mPlaybackView.refreshDialog(playVideoData.getDeviceName(),playVideoData.getChannel());
				break;
				
			// Sent only by resetDialogHideTime, 5 seconds after the last warning.
			case 168:
				mPlaybackView.dismissDialog();
				break;
				
			}
		}
	}
	
	private void startScreenOnTask() {
		// The task runs on the timer thread and only posts message 225. The actual check and the
		// window flag change happen on the handler's thread.
		mSCreenOnTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 225;
				mHandler.sendMessage(msg);
			}
		};

		// First run after 1 second, then every 2 seconds, until onStop cancels this task.
		mSCreenOnTimer.schedule(mSCreenOnTask, 1000, 2000);
	}

	private void startSearchTimeTask() {
		// Runs immediately and then every 5 seconds. It posts 223 only while a search is marked
		// running, so a lost reply cannot block the search button for more than one period.
		mSearchTimer = new Timer();
		TimerTask searchTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (isSearchingTime) {
					mHandler.sendEmptyMessage(223);
				}
			}
		};
		
		mSearchTimer.schedule(searchTimerTask, 0, 5 * 1000);
		
	}
	
	CalendarView.OnMonthChangeListener onMonthChangeListener = new CalendarView.OnMonthChangeListener() {
		
		@Override
		public void onMonthChanged() {
			int y = mCalendarView.getYear();
			int m = mCalendarView.getMonth();
			
			// Clears the month data when the month changes, so days from the previous month do not
			// show until a new search fills them.
			mCalendarView.setMonthData(0);
			mCalendarTextView.setText(y + getString(R.string.year) + m
					+ getString(R.string.month));
			
		}
	};
	
	/**
	 * Day clicks do nothing here. searchPlayTimeByChannel reads the selected day from the
	 * calendar's touched cell instead.
	 */
	CalendarLayout.OnDayClickListener OnDayClickListener = new CalendarLayout.OnDayClickListener() {
		
		@Override
		public void onDayClick() {
			
		}
	};
	
	@Override
	protected void showToast(int resId) {
		// Toasts are dropped while not registered, for example after progressStop, so late
		// messages show nothing.
		if (isRegister) {
			
			CustomToast.showToast(getActivity(), resId, 2);
		}
	}

	private void stopRelayVideoViews(Bundle b) {

		// Stops the relay playback tasks for the device named by the bundle's "ddnsid".
		String dev_key = b.getString("ddnsid");
		mPlaybackVideoViewerManager.stopRelayPlayVideoInTask(dev_key);
	}

	private void updatePasswdSuccessful(Bundle b) {

		// After the password is saved in the manager, the same channel is replayed with the
		// bundle's window position and count. The -1 is passed in the NVR id slot.
		showToast(R.string.msg_change_password_success);

		String passwd = b.getString("passwd");
		String name = b.getString("deviceName");
		int channel = b.getInt("channel");
		int channelCount = b.getInt("count");
		int currPosition = b.getInt("position");
		boolean isCheckTime = b.getBoolean("isNotOnlyShowTime");

		mPlaybackVideoViewerManager.updatePasswdByDeviceName(name, passwd);
		mPlaybackVideoViewerManager.onViewStopDrag(name, channel, channelCount, currPosition, -1, isCheckTime);
	}

	/**
	 * 获取所有的LIVE设备信息
	 * 
	 */
	private void getAllDevices() {

		// The list is cleared first, so it stays empty when no device array is found in the cache
		// or the database.
		mListGroups.clear();

		EyeHomeDevice[] devices = mDevicesManager.getAllDevices();
		// The devices manager is tried first. Only when it returns null is the database read and
		// its result put into the devices manager for later calls.
		if (devices == null) {
			devices = mDBhelper.getAllDevices();
			mDevicesManager.insertDevices(devices);
		}

		if (devices == null)
			return;

		for (int i = 0, len = devices.length; i < len; i++) {

			String deviceName = devices[i].getDeviceName();
			int channelCount = devices[i].getChannelNum();

			GroupInfo groupInfo = new GroupInfo(deviceName);
			// Each device becomes one group. Channels come from the database for the device's
			// channel count, and a null or empty result leaves the group without children.
			List<ChildInfo> childList = mDBhelper.loadChannelInfo(deviceName,
					channelCount);
			if (childList != null && childList.size() > 0)
				groupInfo.getListChilds().addAll(childList);

			mListGroups.add(groupInfo);
		}
	}

	/**
	 * 处理服务运行期间，处理设备在线/下线的消息
	 * 
	 * @param intent
	 *            接收到的Intent对象
	 */
	public void progressReceive(Intent intent) {

		// Rebuilds the device list on every status broadcast, then adjusts only for connect or
		// login failures.
		getAllDevices();
		Bundle b = intent.getExtras();
		int devId = b.getInt("dvrId");
		int status = b.getInt("status");

		if (status == PlayInfo.NetMsgConnectFail.getValue()
				|| status == PlayInfo.NetMsgLoginFail.getValue()) {

			int position = -1;
			// Non-positive device ids are not looked up, and a device without a list position is
			// left alone. Otherwise its group is collapsed.
			if (devId > 0)
				position = mDevicesManager.getEyeHomeDeviceInPos(devId);

			if (position > -1)
				mDragExpandableListView.collapseGroup(position);
		}

		mExpandableListAdapter.notifyDataSetChanged();
	}
	
	private void keepScreenOn(boolean on) {
		// Adds or clears the window's keep-screen-on flag. It does nothing when the fragment is
		// detached or the window is null.
		if (on) {
			if (getActivity() != null && getActivity().getWindow() != null)
				getActivity().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			if (getActivity() != null && getActivity().getWindow() != null)
				getActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}

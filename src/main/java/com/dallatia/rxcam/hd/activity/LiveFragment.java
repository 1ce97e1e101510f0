/*
 * Drives the live-video screen: it builds the device list, wires each toolbar button to the shared
 * PlayVideoViewerManager singleton, and reacts to messages that the manager, popups and dual-talk
 * manager post to ProcessHandler. onActivityCreated finds the views and builds the list once.
 * onResume initialises the managers with the handler, rebuilds the video pager, registers the
 * manager with DataUpdater, posts a delayed restore of the saved layout and starts a 2-second
 * screen-on check. onStop saves the layout, stops playback and unregisters through progressStop.
 * isRegister gates this cycle, and most buttons exist as a normal and a full-screen pair whose
 * icons are updated together.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.AppBaseFragment;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.hd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcam.hd.customwigdet.DragExpandableListView;
import com.dallatia.rxcam.hd.customwigdet.PTZToolLayout;
import com.dallatia.rxcam.hd.customwigdet.QPPopupDialog;
import com.dallatia.rxcam.hd.customwigdet.VideoViewerLayoutGroup;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.mediamanager.DualTalkManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时视频  (HD)
 *
 */
public class LiveFragment extends AppBaseFragment {
	
	private static final String TAG = "LiveFragment";
	
	/**
	 * Created lazily in initDevice, refreshed from preferences on each full resume, and handed to
	 * the manager for each snapshot.
	 */
	private BeepManager mBeepManager;
	
	/**
	 * Icon shows list-closed when the device list is GONE and list-open otherwise; see
	 * setDevListBtnIcon.
	 */
	private ButtonIcon mHideDeviceListBtn;	//显示或隐藏设备列表
	private ButtonIcon mHidePTZBtn;			//显示或隐藏PTZ
	private ButtonIcon mCaptureBtn;	 		// 截图键
	private ButtonIcon mPlayRecord; 		// 录像键
	private ButtonIcon mQualityBtn; 		// 设置流类型键
	private ButtonIcon mFavoriteBtn; 		// 加入到收藏夹
	private ButtonIcon mStopOnePlayBtn;		// 关闭单个通道
	private ButtonIcon mStopAllPlayBtn; 	// 关闭所有通道
	private ButtonIcon mSoundBtn; 			// 声音
	private ButtonIcon mPageModeBtn; 		// 设置窗口模式
	private ButtonIcon mPrePageBtn;
	private ButtonIcon mNextPageBtn;
	private TextView mPageTextView;			//页数
	private ButtonIcon mInFullPlayBtn;		// 全屏键
	private ButtonIcon mDualTalkBtn;		// 双向对讲
	
	/**
	 * Full-screen counterparts of the toolbar buttons above; they share onClickListener, and each
	 * handler sets the icon on both members of a pair so the two toolbars stay in step.
	 */
	private ButtonIcon mFullScreenCaptureBtn; 			// 全屏截图键
	private ButtonIcon mFullScreenPlayRecord; 			// 全屏录像键
	private ButtonIcon mFullScreenQualityBtn; 			// 全屏设置流类型键
	private ButtonIcon mFullScreenFavoriteBtn; 			// 全屏加入到收藏夹
	private ButtonIcon mFullScreenStopOnePlayBtn; 		// 全屏关闭单个通道
	private ButtonIcon mFullScreenStopAllPlayBtn; 		// 全屏关闭所有通道
	private ButtonIcon mFullScreenSoundBtn; 			// 全屏声音
	private ButtonIcon mFullScreenPageModeBtn; 			// 全屏设置窗口模式
	private ButtonIcon mFullScreenPrePageBtn;			// 全屏上一页
	private TextView mFullScreenPageTextView;			// 全屏页数
	private ButtonIcon mFullScreenNextPageBtn;			// 全屏下一页
	private ButtonIcon mOutFullPlayBtn;					// 取消全屏播放
	private ButtonIcon mFullScreenDualTalkBtn;			// 全屏双向对讲
	
	/**
	 * Filled in place by getAllDevices; the adapter holds this same list object, so it is cleared
	 * and refilled, never reassigned.
	 */
	private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();
	private DragExpandableListView mDragExpandableListView=null;
	private ExpandableListAdapter mExpandableListAdapter=null;
	
	/**
	 * True while mLiveVideoViewerManager is registered as a DataUpdater observer; set in onResume,
	 * cleared in progressStop. While true, onResume returns early and skips re-initialisation, and
	 * restoreLiveStatus does nothing.
	 */
	private boolean isRegister = false;
	
	/**
	 * Set by playVideoByNotification; when true, the next full onResume skips the delayed restore
	 * of the saved layout and resets it to false.
	 */
	private boolean isPush = false;
	
	/**
	 * Measured on each PTZ click, because a view that has just become VISIBLE may still report
	 * width 0 before layout.
	 */
	private int mPtzToolLayoutWidth;              //PTZ控制工具宽度
	/**
	 * Read once in initDragView and read again on every list or PTZ toggle, since the first read
	 * can happen before layout and give 0.
	 */
	private int mDeviceListFrameLayoutWidth; 	//设备列表layout的宽度
	private FrameLayout mDeviceListFrameLayout;
	private PTZToolLayout mPtzToolLayout;
	
	private RelativeLayout mRxcamTitlebar;
	private RelativeLayout mMenuLayout;
	private LinearLayout mFullScreenLiveToolBar; 		//全屏下工具栏
	private LinearLayout mLiveToolBar; 					//非全屏下工具栏
	
	private SCDevice mScDevice;
	private DBhelper mDBhelper;
	private DevicesManager mDevicesManager;
	
	private DataUpdater mDataUpdater;
	
	private PlayVideoViewerManager mLiveVideoViewerManager;
	
	private QPPopupDialog mPageModePopupWindow;
	private QPPopupDialog mQualityPopupWindow;
	
	private DualTalkManager mLiveDualTalkManager;
	
	/**
	 * False from onResume until onStop; public and static, so other classes can read whether the
	 * live screen is stopped.
	 */
	public static boolean isLiveToStop = true;
	/**
	 * Sound toggle state shared by both sound buttons and read by message 169 when the buttons are
	 * re-enabled.
	 */
	public static boolean isOpenAudio = false;
	
	/**
	 * A ProcessHandler created in onActivityCreated; it must exist before onResume, which passes
	 * it to the video, dual-talk and popup helpers.
	 */
	protected Handler mHandler;
	
	private VideoViewerLayoutGroup mLiveViewPager;
	private DragGridViewAdapter mDragGridViewAdapter;
	
	/**
	 * When true, message 148 skips restoring the saved layout, so only the favourite check runs.
	 */
	private boolean isFromDevAdd = false;
	
	private Dialog mWarningDialog;
	private boolean isFullScreen = false;
	
	/**
	 * One Timer for the fragment's lifetime: each resume schedules a new task, onStop cancels only
	 * the task, and onDestroy cancels the timer, because a cancelled Timer cannot accept new
	 * tasks.
	 */
	private Timer mSCreenOnTimer = new Timer();
	private TimerTask mSCreenOnTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.live_view, container, false);
		return view;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		
		// The handler and both singletons must exist before the init calls below, which pass them
		// into the list, PTZ layout and manager.
		mHandler = new ProcessHandler(this);
		mLiveVideoViewerManager = PlayVideoViewerManager.getInstance();
		mLiveDualTalkManager = DualTalkManager.getInstance();
		
		initDevice();
		// initDragView and initPlayTool must run before the two icon setters, which read layout
		// visibility and set icons on the buttons found there.
		initListView();					//初始化设备列表
		initDragView();					//初始化可被拖动的view
		initPlayTool(); 				//初始化工具栏按钮
		setDevListBtnIcon();			//设置显示或隐藏设备列表按钮的图标
		setPTZBtnIcon();				//设置显示或隐藏PTZ按钮的图标
		
		// The base class runs last, after every view and listener is bound.
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		isLiveToStop = false;
		
		// A resume while still registered, with no onStop in between, keeps the current playback
		// and views as they are.
		if ( isRegister ) {
			super.onResume();
			return;
		}
		
		// Re-initialised on every full resume with the current activity and handler, because the
		// manager is a process-wide singleton that may have served another screen.
		mLiveVideoViewerManager.init(mHandler, LiveFragment.this.getActivity(), 0);
		mLiveVideoViewerManager.setSync(false);
		
		mLiveDualTalkManager.init(mHandler, getActivity(), mScDevice);
		
		// Must run before registering the observer and restoring status, since both act on the
		// views the pager builds here.
		initPageView();
		
		if ( !isRegister ) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}
		
		mBeepManager.updatePrefs();
		
		// The device list is rebuilt on every full resume so devices and favourites changed on
		// other screens appear.
		getAllDevices();
		mExpandableListAdapter.notifyDataSetChanged();
		
		// Message 148 restores the saved layout after a 4000 ms delay; when playback came from a
		// notification the restore is skipped once so it does not replace that channel.
		if ( !isPush ) {
			// 延时恢复上次的实时预览状态
			mHandler.sendEmptyMessageDelayed(148, 4000);
		} else {
			isPush = false;
		}
		
		// 定时检查是否需要保持屏幕常亮
		mSCreenOnTask = new TimerTask() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 225;
				mHandler.sendMessage(msg);
			}
		};
		
		// First check after 1000 ms, then every 2000 ms until onStop cancels the task.
		mSCreenOnTimer.schedule(mSCreenOnTask, 1000, 2000);
		
		super.onResume();
    }
	
	/**
	 * Restores the video layout saved under the "live" preferences. With no saved data it just
	 * selects position 0; otherwise it passes the ';'-separated entries to the manager, refreshes
	 * both page labels and re-selects the current position. Runs from delayed message 148, so it
	 * returns if the fragment is detached or already stopped (isRegister false).
	 */
	private void restoreLiveStatus() {
		if ( null == getActivity() ) {
			return;
		}
		
		if ( !isRegister ) return;
		
		SharedPreferences preferences = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE);
		// The default "" plus trim means a missing or blank value is handled the same way.
		String data = preferences.getString("datalist", "").trim();
		if ( "".equals(data) ) {
			mLiveVideoViewerManager.itemPositionClick(0);
			return;
		}
		// For example "a;b;c" gives three entries; how each entry is read is up to the manager's
		// restoreLiveStatus.
		String[] datalist = data.split(";");

		if ( null != datalist && datalist.length > 0 ) {
			mLiveVideoViewerManager.restoreLiveStatus(datalist);
			mPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
			mFullScreenPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
			mLiveVideoViewerManager.itemPositionClick(mLiveVideoViewerManager.getCurrPosition());
		}
	}
	
	@Override
	public void onStop() {
		// Set first so other classes see the screen as stopped during teardown.
		isLiveToStop = true;
		super.onStop();
		
		// Only the task is cancelled; the Timer stays alive for the next onResume to schedule a
		// new task.
		if ( null != mSCreenOnTask ) mSCreenOnTask.cancel();
		
		// The layout is saved before progressStop stops the views, so the playing channels are
		// recorded.
		saveLiveStatus();
		// Argument 0 takes the hide branch, removing the dual-talk button from each used video
		// view.
		setVideoViewButtonFloat(0);
		
		mLiveDualTalkManager.resetDualTalker();
		
		progressStop(false);
		
		// Views are dropped here and rebuilt by initPageView on the next full resume.
		mLiveViewPager.removeAllViews();
		
		dismissPopupWindows();
	}
	
	@Override
	public void onDestroy() {
		// Releases the manager's pager references only at destroy, since onStop leaves them for a
		// later resume.
		mLiveVideoViewerManager.cleanViewPagers();
		if ( null != mSCreenOnTimer ) mSCreenOnTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Saves the layout, stops every video view, clears the relay timer tasks and unregisters from
	 * DataUpdater. isNeedPassword picks the manager's exit-stop variant over the plain stop.
	 * Public, so it can run outside onStop; after it, isRegister is false, so the next onResume
	 * does a full re-initialisation.
	 */
	public void progressStop(boolean isNeedPassword) {
		
		saveLiveStatus();
		
		if (isNeedPassword) {
			mLiveVideoViewerManager.exitStopAllPlayVideoViews();
		} else {
			mLiveVideoViewerManager.stopAllPlayVideoViews();
		}
		
		mLiveVideoViewerManager.clearRelayPlayTimerTaskList();
		
		if ( isRegister ) {
			mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
			isRegister = false;
		}
	}
	
	/**
	 * Each dependency is fetched only while its field is null, so repeated calls keep the same
	 * instances.
	 */
	private void initDevice() {
		if ( null == mBeepManager ) {
			mBeepManager = new BeepManager( getActivity(), true );
		}
		
		if ( null == mDevicesManager ) {
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}
		
		if ( null == mScDevice ) {
			mScDevice = SCDevice.getInstance();
		}
		
		if ( null == mDataUpdater ) {
			mDataUpdater = DataUpdater.getInstance();
			// The updater is attached to SCDevice only once, when the field is first filled.
			mScDevice.setDataUpdater(mDataUpdater);
		}
		
		if ( null == mDBhelper ) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
	}
	
	/**
	 * 初始化设备列表
	 */
	private void initListView() {
		// The list and the manager share the adapter: the list view gets the manager, and the
		// manager gets the adapter so it can refresh it.
		mDragExpandableListView =(DragExpandableListView)getActivity().findViewById(R.id.device_list_expandble);
		mDragExpandableListView.setLiveVideoViewerManager(mLiveVideoViewerManager);
		mExpandableListAdapter = new ExpandableListAdapter(getActivity(),mListGroups);
		mExpandableListAdapter.setFlagLiveOrPlayback(true);
		mDragExpandableListView.setAdapter(mExpandableListAdapter);
		mLiveVideoViewerManager.setExpandableListAdapter(mExpandableListAdapter);
	}
	
	/**
	 * 初始化可被拖动的view
	 */
	private void initDragView() {
		mRxcamTitlebar = (RelativeLayout) getActivity().findViewById(R.id.rxcam_titlebar);
		mMenuLayout = (RelativeLayout) getActivity().findViewById(R.id.menu_layout);
		mDeviceListFrameLayout = (FrameLayout) getActivity().findViewById(R.id.live_devicelist_layout);
		// May be 0 here if the layout has not been measured yet; the click handler reads it again
		// before use.
		mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
		mPtzToolLayout = (PTZToolLayout) getActivity().findViewById(R.id.live_ptz_layout);
		mPtzToolLayout.setLiveVideoViewerManager(mLiveVideoViewerManager);
		mFullScreenLiveToolBar = (LinearLayout) getActivity().findViewById(R.id.full_screen_live_tool_bar);
		mLiveToolBar = (LinearLayout) getActivity().findViewById(R.id.live_tool_bar);
	}
	
	/**
	 * 设置显示或隐藏设备列表按钮的图标
	 */
	private void setDevListBtnIcon() {
		if ( mDeviceListFrameLayout.getVisibility() == View.GONE ) {
			mHideDeviceListBtn.getIcon().setImageResource(R.drawable.live_close_device);
		} else {
			mHideDeviceListBtn.getIcon().setImageResource(R.drawable.live_open_device);
		}
	}
	
	/**
	 * 设置显示或隐藏PTZ按钮的图标
	 */
	private void setPTZBtnIcon() {
		// Icon shows PTZ-closed when the PTZ layout is GONE and PTZ-open otherwise.
		if ( mPtzToolLayout.getVisibility() == View.GONE ) {
			mHidePTZBtn.getIcon().setImageResource(R.drawable.live_close_ptz);
		} else {
			mHidePTZBtn.getIcon().setImageResource(R.drawable.live_open_ptz);
		}
	}
	
	/**
	 * 初始化工具栏
	 */
	private void initPlayTool() {
		mHideDeviceListBtn = (ButtonIcon) getActivity().findViewById(R.id.live_hide_devicelist_btn);
		mHideDeviceListBtn.setOnClickListener(onClickListener);

		mCaptureBtn = (ButtonIcon) getActivity().findViewById(R.id.live_capture_btn);
		mCaptureBtn.setOnClickListener(onClickListener);

		mPlayRecord = (ButtonIcon) getActivity().findViewById(R.id.live_record_btn);
		mPlayRecord.setOnClickListener(onClickListener);

		mQualityBtn = (ButtonIcon) getActivity().findViewById(R.id.live_quality_btn);
		mQualityBtn.setOnClickListener(onClickListener);

		mFavoriteBtn = (ButtonIcon) getActivity().findViewById(R.id.live_favorite_btn);
		mFavoriteBtn.setOnClickListener(onClickListener);

		mStopOnePlayBtn = (ButtonIcon) getActivity().findViewById(R.id.live_stop_one_btn);
		mStopOnePlayBtn.setOnClickListener(onClickListener);

		mStopAllPlayBtn = (ButtonIcon) getActivity().findViewById(R.id.live_stop_all_btn);
		mStopAllPlayBtn.setOnClickListener(onClickListener);

		mSoundBtn = (ButtonIcon) getActivity().findViewById(R.id.live_sound_btn);
		mSoundBtn.setOnClickListener(onClickListener);

		mPageModeBtn = (ButtonIcon) getActivity().findViewById(R.id.live_page_mode_btn);
		mPageModeBtn.setOnClickListener(onClickListener);
		
		mPrePageBtn = (ButtonIcon) getActivity().findViewById(R.id.live_pre_page_btn);
		mPrePageBtn.setOnClickListener(onClickListener);
		
		mPageTextView = (TextView) getActivity().findViewById(R.id.live_page_textview);
		
		mNextPageBtn = (ButtonIcon) getActivity().findViewById(R.id.live_next_page_btn);
		mNextPageBtn.setOnClickListener(onClickListener);
		
		mInFullPlayBtn = (ButtonIcon) getActivity().findViewById(R.id.in_fullplay_screen_btn);
		mInFullPlayBtn.setOnClickListener(onClickListener);
		
		mHidePTZBtn = (ButtonIcon) getActivity().findViewById(R.id.live_show_ptz_btn);
		mHidePTZBtn.setOnClickListener(onClickListener);
		
		mDualTalkBtn = (ButtonIcon) getActivity().findViewById(R.id.dual_talker_btn);
		mDualTalkBtn.setOnClickListener(onClickListener);
		
		mFullScreenCaptureBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_capture_btn);
		mFullScreenCaptureBtn.setOnClickListener(onClickListener);

		mFullScreenPlayRecord = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_record_btn);
		mFullScreenPlayRecord.setOnClickListener(onClickListener);

		mFullScreenQualityBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_quality_btn);
		mFullScreenQualityBtn.setOnClickListener(onClickListener);

		mFullScreenFavoriteBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_favorite_btn);
		mFullScreenFavoriteBtn.setOnClickListener(onClickListener);

		mFullScreenStopOnePlayBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_stop_one_btn);
		mFullScreenStopOnePlayBtn.setOnClickListener(onClickListener);

		mFullScreenStopAllPlayBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_stop_all_btn);
		mFullScreenStopAllPlayBtn.setOnClickListener(onClickListener);

		mFullScreenSoundBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_sound_btn);
		mFullScreenSoundBtn.setOnClickListener(onClickListener);

		mFullScreenPageModeBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_page_mode_btn);
		mFullScreenPageModeBtn.setOnClickListener(onClickListener);

		mFullScreenPrePageBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_pre_page_btn);
		mFullScreenPrePageBtn.setOnClickListener(onClickListener);
		
		mFullScreenPageTextView = (TextView) getActivity().findViewById(R.id.fullscreen_live_page_textview);
		
		mFullScreenNextPageBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_live_next_page_btn);
		mFullScreenNextPageBtn.setOnClickListener(onClickListener);
		
		mOutFullPlayBtn = (ButtonIcon) getActivity().findViewById(R.id.out_fullplay_screen_btn);
		mOutFullPlayBtn.setOnClickListener(onClickListener);
		
		mFullScreenDualTalkBtn = (ButtonIcon) getActivity().findViewById(R.id.fullscreen_dual_talker_btn);
		mFullScreenDualTalkBtn.setOnClickListener(onClickListener);

		// Initial states: stop-one hidden, sound visible and muted flag cleared, dual-talk and PTZ
		// toggle hidden until messages or clicks change them.
		mStopOnePlayBtn.setVisibility(View.GONE);
		mFullScreenStopOnePlayBtn.setVisibility(View.GONE);
		isOpenAudio = false;
		mSoundBtn.setVisibility(View.VISIBLE);
		mFullScreenSoundBtn.setVisibility(View.VISIBLE);
		
		// When the manager reports an NVR, both sound buttons show the closed icon and are made
		// unclickable.
		if ( mLiveVideoViewerManager.checkIsNvr() ) {
			mSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
			mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
			mSoundBtn.setClickable(false);
			mFullScreenSoundBtn.setClickable(false);
		} else {
			if ( isOpenAudio ) {
				mSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
				mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
				mSoundBtn.setClickable(true);
				mFullScreenSoundBtn.setClickable(true);
			}
		}
		
		mDualTalkBtn.setVisibility(View.GONE);
		mFullScreenDualTalkBtn.setVisibility(View.GONE);
		
		mHidePTZBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the stream-quality popup for a used video view, creating it on first use. It returns
	 * if the data is null or unused, or the popup is already showing, and it closes the page-mode
	 * popup first. The anchor is picked from isFullScreen, not from the view argument. The
	 * sub-stream option is shown only when the device is found and its type is not 2. Auto-hide
	 * comes from message 10008; clicks use the plain window. Finally the current stream type's
	 * button is highlighted.
	 */
	private void showQualityPopupWindow(boolean isAutoHide, PlayVideoData playVideoData, View view) {
		if ( null == playVideoData || !playVideoData.isUsed() ) return;
		if ( mQualityPopupWindow == null ) {
			mQualityPopupWindow = new QPPopupDialog(getActivity(), mHandler, R.layout.quality_dialog);
		}
		
		if ( mQualityPopupWindow.isShowing() ) return;
		
		if ( null != mPageModePopupWindow ) {
			mPageModePopupWindow.dismiss();
		}
		
		if ( null == playVideoData )
			playVideoData = mLiveVideoViewerManager.getPlayVideoData( mLiveVideoViewerManager.getCurrPosition() );
		
		ButtonIcon btn = null;
		
		if ( !isFullScreen ) {
			btn = mQualityBtn;
		} else {
			btn = mFullScreenQualityBtn;
		}
		
		EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		boolean isShowSubSream = false;
		
		if ( null != device ) {
			if ( device.getDeviceType() != 2 ) {
				isShowSubSream = true;
			}
		}
		if ( isAutoHide ) {
			mQualityPopupWindow.showAutoHideWindow( btn, isShowSubSream );
		} else {
			mQualityPopupWindow.showWindow( btn, isShowSubSream );
		}
		
		mQualityPopupWindow.setBtnTextColorByStreamType( playVideoData.getStreamType() );
	}
	
	/**
	 * Rebuilds the pager with a fresh adapter and stores the display width as the full-screen page
	 * width used when entering full screen.
	 */
	private void initPageView() {
		mLiveViewPager = (VideoViewerLayoutGroup) getActivity().findViewById(R.id.pager);
		mLiveViewPager.removeAllViews();
		
		mDragGridViewAdapter = new DragGridViewAdapter( getActivity() );
		
		mLiveVideoViewerManager.initViewPager(mLiveViewPager, mDragGridViewAdapter);
		mPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
		mFullScreenPageTextView.setText(mLiveVideoViewerManager.getPageInfo());
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mLiveViewPager.setmFullViewPageWidth(dm.widthPixels);
	}
	
	/**
	 * Builds a new warning dialog each time; it cannot be cancelled by touch or back, so only
	 * message 168 closes it.
	 */
	private void showDialog() {
		FragmentActivity context = getActivity();
		mWarningDialog = new Dialog(context, context.getString(R.string.warning_dialog_title), context.getString(R.string.ids_stream_not_decode_live), null, null);
		
		mWarningDialog.setCanceledOnTouchOutside(false);
		mWarningDialog.setCancelable(false);
		mWarningDialog.setStyle(1);
		
		mWarningDialog.show();
	}
	
	/**
	 * Replaces any pending 168 with a new one 5000 ms out, so the dialog closes 5 seconds after it
	 * is shown.
	 */
	private void resetDialogHideTime() {
		if ( null != mHandler ) {
			mHandler.removeMessages(168);
			Message msg = mHandler.obtainMessage();
			msg.what = 168;
			mHandler.sendMessageDelayed(msg, 5000);
		}
	}
	
	private void dismissDialog() {
		if ( null != mWarningDialog && mWarningDialog.isShowing() ) {
			mWarningDialog.dismiss();
		}
	}
	
	/**
	 * One listener serves every toolbar button; it branches on view id, and most branches pair a
	 * normal id with its full-screen id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.live_hide_devicelist_btn) {
				// Width is read while the list is still visible, before it may be set to GONE, so
				// the later sums use the real width.
				mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
				dismissPopupWindows();
				if ( mDeviceListFrameLayout.isShown() ) {
					mDeviceListFrameLayout.setVisibility(View.GONE);
					mLiveVideoViewerManager.setShowType(2);
					// Hiding the list gives its width to the pager; for example a 1200 px page and
					// a 300 px list give 1500 px.
					int width = mLiveViewPager.getmNormalViewPageWidth() + mDeviceListFrameLayoutWidth;
					mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), width);
				} else {
					mDeviceListFrameLayout.setVisibility(View.VISIBLE);
					mPtzToolLayout.setVisibility(View.GONE);
					mLiveVideoViewerManager.setShowType(0);
					int width = mLiveViewPager.getmNormalViewPageWidth();
					
					// A list that has just become visible may still report width 0; then message
					// 171 resizes the pager to its own current width instead.
					if ( mDeviceListFrameLayout.getWidth() != 0 ) {
						mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), width);
					} else {
						if ( null != mHandler) {
							mHandler.sendEmptyMessage(171);
						}
					}
				}
				setDevListBtnIcon();
				setPTZBtnIcon();
				
			} else if (id == R.id.live_capture_btn || id == R.id.fullscreen_live_capture_btn) { // 截图
				mLiveVideoViewerManager.doSnapCapture( mBeepManager );
			} else if (id == R.id.live_record_btn || id == R.id.fullscreen_live_record_btn) { // 录像
				mLiveVideoViewerManager.doRecord();
			} else if (id == R.id.live_quality_btn || id == R.id.fullscreen_live_quality_btn) { // 流类型
				// A second press closes an open quality popup and restores the normal icon.
				if ( mQualityPopupWindow != null && mQualityPopupWindow.isShowing() ) {
					mQualityPopupWindow.dismiss();
					mQualityBtn.getIcon().setImageResource(R.drawable.live_video_turn);
					return;
				}
				
				PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData( mLiveVideoViewerManager.getCurrPosition() );
				showQualityPopupWindow(false, playVideoData, v);
				if ( null == playVideoData || !playVideoData.isUsed() ) return;
				// The clear button is shown only when a single view is displayed; message 157
				// applies the same rule when the mode changes.
				if ( mLiveViewPager.getmShowViews() == 1 ) {
					mQualityPopupWindow.getmClearButton().setVisibility(View.VISIBLE);
				} else {
					mQualityPopupWindow.getmClearButton().setVisibility(View.GONE);
				}
				
				mQualityBtn.getIcon().setImageResource(R.drawable.live_video_turn_on);
				mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
			} else if (id == R.id.live_favorite_btn || id == R.id.fullscreen_live_favorite_btn) { // 收藏
				mLiveVideoViewerManager.addViewToFavorite();
				mExpandableListAdapter.notifyDataSetChanged();
			} else if (id == R.id.live_stop_one_btn || id == R.id.fullscreen_live_stop_one_btn) { // 单独播放
				// Only acts when the current view is playing; a true result from stopOrPlayOne
				// sets the open-one icon, false sets close-one, and the stop-all icon is then
				// rebuilt from the page's paused views.
				if ( mLiveVideoViewerManager.isPlayedCurrVideoView() ) {
					if ( mLiveVideoViewerManager.stopOrPlayOne() ) {
						mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
						mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
					} else {
						mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
						mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
					}
					refreshStopAllBtnIcon();
				}
			} else if (id == R.id.live_stop_all_btn || id == R.id.fullscreen_live_stop_all_btn) { // 全部播放
				// Toggles the whole page only if it has a played view, then syncs the stop-one
				// icon with the current view's pause state.
				if ( mLiveVideoViewerManager.isExistPlayedVideoViewInCurrPage() ) {
					boolean isPlayOpen = mLiveVideoViewerManager.stopOrPlayAll();
					if ( isPlayOpen ) {
						mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_open_allplay);
						mFullScreenStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_open_allplay);
					} else  {
						mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_close_allplay);
						mFullScreenStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_close_allplay);
					}
					if ( mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager.getCurrPosition()).isPause() ) {
						mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
						mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
					} else {
						mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
						mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
					}
				}
			} else if (id == R.id.live_page_mode_btn || id == R.id.fullscreen_live_page_mode_btn) { // 选择模式
				// Created on first use; a press while it is showing closes it, otherwise it opens
				// with the current mode highlighted and the quality popup closed.
				if ( mPageModePopupWindow == null ) {
					mPageModePopupWindow = new QPPopupDialog(getActivity(), mHandler, R.layout.page_mode_dialog);
				}
				if ( !mPageModePopupWindow.isShowing() ) {
					if ( null != mQualityPopupWindow ) {
						mQualityPopupWindow.dismiss();
					}
					mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode_on);
					mQualityBtn.getIcon().setImageResource(R.drawable.live_video_turn);
					mPageModePopupWindow.showWindow(v, true);
					mPageModePopupWindow.setModeBtnIconByMode( mLiveVideoViewerManager.getShowViews() );
				} else {
					mPageModePopupWindow.dismiss();
					mPageModeBtn.getIcon().setImageResource(R.drawable.live_page_mode);
				}
			} else if (id == R.id.live_pre_page_btn || id == R.id.fullscreen_live_pre_page_btn) { // 上一页
				mLiveVideoViewerManager.gotoPrePage();
			} else if (id == R.id.live_next_page_btn || id == R.id.fullscreen_live_next_page_btn) { // 下一页
				mLiveVideoViewerManager.gotoNextPage();
			} else if (id == R.id.in_fullplay_screen_btn) {				// 全屏
				// Entering full screen hides the list, PTZ, title bar, menu and normal toolbar,
				// shows the full-screen toolbar and resizes the page to the full display width.
				isFullScreen = true;
				dismissPopupWindows();
				mLiveVideoViewerManager.showFullToolBar(true);
				mDeviceListFrameLayout.setVisibility(View.GONE);
				mPtzToolLayout.setVisibility(View.GONE);
				mRxcamTitlebar.setVisibility(View.GONE);
				mMenuLayout.setVisibility(View.GONE);
				mFullScreenLiveToolBar.setVisibility(View.VISIBLE);
				mLiveToolBar.setVisibility(View.GONE);
				setDevListBtnIcon();
				setPTZBtnIcon();
				mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mLiveViewPager.getmFullViewPageWidth() );
			} else if (id == R.id.out_fullplay_screen_btn) {			//取消全屏 
				// Leaving full screen brings back the list, not PTZ, and returns the page to its
				// normal width.
				isFullScreen = false;
				dismissPopupWindows();
				mLiveVideoViewerManager.showFullToolBar(false);
				mDeviceListFrameLayout.setVisibility(View.VISIBLE);
				mRxcamTitlebar.setVisibility(View.VISIBLE);
				mMenuLayout.setVisibility(View.VISIBLE);
				mFullScreenLiveToolBar.setVisibility(View.GONE);
				mLiveToolBar.setVisibility(View.VISIBLE);
				setDevListBtnIcon();
				mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mLiveViewPager.getmNormalViewPageWidth() );
			} else if (id == R.id.live_show_ptz_btn) {				//显示或隐藏ptz layout
				// Width is read before the list is hidden, for the offset below.
				mDeviceListFrameLayoutWidth = mDeviceListFrameLayout.getWidth();
				dismissPopupWindows();
				if ( mPtzToolLayout.isShown() ) {
					mPtzToolLayout.setVisibility(View.GONE);
					mDeviceListFrameLayout.setVisibility(View.VISIBLE);
					mLiveVideoViewerManager.setShowType(0);
					mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mLiveViewPager.getmNormalViewPageWidth() );
				} else {
					mPtzToolLayout.setVisibility(View.VISIBLE);
					mPtzToolLayoutWidth = mPtzToolLayout.getWidth();
					mDeviceListFrameLayout.setVisibility(View.GONE);
					mLiveVideoViewerManager.setShowType(1);
					// The page shrinks by how much wider PTZ is than the list; for example 1200 px
					// page, 400 px PTZ and 300 px list give 1200 - 100 = 1100 px.
					int width = mLiveViewPager.getmNormalViewPageWidth() - ( mPtzToolLayoutWidth - mDeviceListFrameLayoutWidth );
					if ( mPtzToolLayout.getWidth() != 0 ) {
						mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), width);
					} else {
						if ( null != mHandler) {
							mHandler.sendEmptyMessage(171);
						}
					}
				}
				setDevListBtnIcon();
				setPTZBtnIcon();
			} else if (id == R.id.live_sound_btn || id == R.id.fullscreen_live_sound_btn) { // 声音
				// Both icons and isOpenAudio flip even when no video is selected; the device call
				// below runs only for a used view.
				if (isOpenAudio) {
					mSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
					mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
					isOpenAudio = false;
				} else {
					mSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
					mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
					isOpenAudio = true;
				}
				PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager.getCurrPosition());
				if ( null == playVideoData || !playVideoData.isUsed() ) return;
				// Opening sound sends 0 and closing sends -1 to liveMute for the current view's
				// device and channel.
				int vol = isOpenAudio ? 0 : -1;
				mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), vol);
			} else if ( id == R.id.dual_talker_btn || id == R.id.fullscreen_dual_talker_btn ) {
				PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager.getCurrPosition());
				EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				
				if ( null == eyeHomeDevice ) return;
				
				if ( null != eyeHomeDevice.getLoginRsp() ) {
					// Tag 0 posts message 164 (not-supported toast), tag 1 starts dual talk on the
					// device, and any other value does nothing.
					int daulTalkShowTag = eyeHomeDevice.getLoginRsp().getDualtalkShowTag();
					
					if ( daulTalkShowTag == 0 ) {
						if ( null != mHandler ) {
							Message msg = mHandler.obtainMessage();
							msg.what = 164;
							mHandler.sendMessage(msg);
						}
					} else if ( daulTalkShowTag == 1 ) {
						mLiveDualTalkManager.doDualtalk(playVideoData.getDvrId());
					}
					
				}
			}
		}
	};
	
	/**
	 * Refreshes the highlighted stream type only when the position is the current one and the
	 * quality popup is open.
	 */
	private void refreshQualityPopupWindow(int position) {
		if ( position == mLiveVideoViewerManager.getCurrPosition() ) {
			if ( mQualityPopupWindow != null && mQualityPopupWindow.isShowing() ) {
				PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(position);
				mQualityPopupWindow.setBtnTextColorByStreamType( playVideoData.getStreamType() );
			}
		}
	}
	
	private void refreshStopAllBtnIcon() {
		// The open-all icon is shown while any view on the current page is paused, close-all
		// otherwise.
		if ( mLiveVideoViewerManager.isExistPauseVideoViewInCurrPage() ) {
			mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_open_allplay);
			mFullScreenStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_open_allplay);
		} else {
			mStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_close_allplay);
			mFullScreenStopAllPlayBtn.getIcon().setImageResource(R.drawable.live_close_allplay);
		}
	}
	
	private void refreshStopBtnIcon(int position) {
		PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(position);
		if ( playVideoData.isPause() ) {
			mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
			mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_open_one);
		} else {
			mStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
			mFullScreenStopOnePlayBtn.getIcon().setImageResource(R.drawable.live_close_one);
		}
	}
	
	private void setRecordBtnImage(int recState) {
		// recState 0 shows the idle record icon; any other value shows the recording icon on both
		// toolbars.
		if ( recState == 0 ) {
			mPlayRecord.getIcon().setImageResource(R.drawable.live_record); 
			mFullScreenPlayRecord.getIcon().setImageResource(R.drawable.live_record); 
		} else {
			mPlayRecord.getIcon().setImageResource(R.drawable.live_play_record);
			mFullScreenPlayRecord.getIcon().setImageResource(R.drawable.live_play_record);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void stopRelayVideoViews(Bundle bundle) {
		// Stops relay playback tasks for the device whose id the message bundle carries under
		// "ddnsid".
		String ddns = bundle.getString("ddnsid");
		mLiveVideoViewerManager.stopRelayPlayVideoInTask(ddns);
	}
	
	/**
	 * Handles message 136: stores the new password for the named device in the manager, then
	 * restarts that device's channel in the given position through the same path a drag-and-drop
	 * uses.
	 */
	private void updatePasswdSuccessful(Bundle bundle) {
		showToast(R.string.msg_change_password_success);
		
		String modifyPasswd = bundle.getString("passwd");
		String deviceName = bundle.getString("deviceName");
		
		int channelNum = bundle.getInt("channel");
		int channelCount = bundle.getInt("count");
		int currPosition = bundle.getInt("position");
		boolean isNotOnlyShowTime = bundle.getBoolean("isNotOnlyShowTime");
		
		mLiveVideoViewerManager.updatePasswdByDeviceName(deviceName, modifyPasswd);
		
		mLiveVideoViewerManager.onViewStopDrag(deviceName, channelNum, channelCount, currPosition, -1, isNotOnlyShowTime );
	}
	
	private void refreshDeviceListView() {
		getAllDevices();
		mExpandableListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取所有设备
	 */
	private void getAllDevices() {
		// Rebuilds the groups: a favourites group first when any favourite exists, then one group
		// per device, added even when it has no channels. Devices come from the in-memory cache,
		// or from the database, which then seeds the cache; if both give null the list is left
		// empty.
		mListGroups.clear();
		
		EyeHomeDevice deviceStatus[] = mDevicesManager.getAllDevices();
		
		if ( null == deviceStatus ) {
			deviceStatus = mDBhelper.getAllDevices();
			mDevicesManager.insertDevices(deviceStatus);
		}
		
		int count = 0;
		
		if ( null == deviceStatus ) return;
		
		List<ChildInfo> list = mDBhelper.loadFavoriteChannels( deviceStatus );
		if ( null != list ) {
			if ( list.size() > 0 ) {
				GroupInfo groupInfo;
				groupInfo = new GroupInfo( getString(R.string.title_favorites) );
				groupInfo.getListChilds().addAll(list);
				groupInfo.setFavorite(true);
				mListGroups.add(groupInfo);
			}
		}
		
		// Group order follows the device array, so after a leading favourites group a device's
		// group index is its array index plus one.
		count = deviceStatus.length;
		
		for ( int i = 0; i < count; i++ ) {
			
			String deviceName = deviceStatus[i].getDeviceName();
			int channelNum = deviceStatus[i].getChannelNum();
			
			GroupInfo groupInfo;
			groupInfo = new GroupInfo(deviceName);
			List<ChildInfo> listChildInfo = mDBhelper.loadChannelInfo(deviceName, channelNum);
			if ( null != listChildInfo && listChildInfo.size() > 0 ) {
				groupInfo.getListChilds().addAll(listChildInfo);
			}
			mListGroups.add(groupInfo);
		}
	}
	
	public void saveLiveStatus() {
		mLiveVideoViewerManager.saveLiveStatus();
	}
	
	private void setToolBarState() {
		// Toggles the full-screen toolbar on each message 142.
		if ( mFullScreenLiveToolBar.isShown() ) {
			mFullScreenLiveToolBar.setVisibility(View.GONE);
		} else {
			mFullScreenLiveToolBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Handles a device status broadcast: the list is rebuilt, and when the status is not login
	 * success and the dvr id is positive, that device's group is collapsed. The device position is
	 * shifted by one when a favourites group leads the list; for example with favourites at 0,
	 * device position 2 becomes group 3, and position 0 becomes 1.
	 */
	public void progressReceive(Intent intent) {
		getAllDevices();
		Bundle bundle = intent.getExtras();
		int dvrID = bundle.getInt("dvrId");
		int status = bundle.getInt("status");
		int position = -1;
		if ( status != PlayInfo.NetMsgLoginSuccess.getValue() ) {
			if ( dvrID > 0 ) {
				position = mDevicesManager.getEyeHomeDeviceInPos(dvrID);
			}
			
			if ( position > -1 ) {
				
				if ( mListGroups != null ) {
					if ( position < mListGroups.size() ) {
						if ( mListGroups.get(position).isFavorite() ) {
							position++;
						} else if ( position > 0 ) {
							if ( mListGroups.get(0).isFavorite() ) {
								position++;
							}
						}
					}
				}
				
				mDragExpandableListView.collapseGroup(position);
			}
		}
		
		mExpandableListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Plays the channel named by the notification; isFromPush stops the next resume's restore from
	 * replacing it, and isFromDevAdd stops message 148 from restoring the layout.
	 */
	public void playVideoByNotification(String deviceMac, String deviceName, boolean isFromPush, int channelNum, boolean isFromDevAdd) {
		isPush = isFromPush;
		this.isFromDevAdd = isFromDevAdd;
		mLiveVideoViewerManager.playVideoByNotification(deviceMac, deviceName, channelNum);
	}
	
	private void dismissPopupWindows() {
		if ( null != mPageModePopupWindow ) {
			mPageModePopupWindow.dismiss();
		}
		
		if ( null != mQualityPopupWindow ) {
			mQualityPopupWindow.dismiss();
		}
	}
	
	private void setDualTalkBtnImage(int doDualTalk) {
		// doDualTalk 0 shows the idle icon; any other value shows the active icon.
		if ( doDualTalk == 0 ) {
			mDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talker);
			mFullScreenDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talker);
		} else {
			mDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talk_on);
			mFullScreenDualTalkBtn.getIcon().setImageResource(R.drawable.dual_talk_on);
		}
	}
	
	/**
	 * Tag 1 shows the dual-talk button on views 0 to used-count minus 1 that have data; any other
	 * tag hides it on the same range. For example a used count of 4 touches views 0 to 3.
	 */
	private void setVideoViewButtonFloat(int daulTalkTag) {
		int count = 0;
		if ( 1 == daulTalkTag ) {
			count = mLiveVideoViewerManager.getAllVideoViewUsedCount();
			for ( int i = 0; i < count; i++ ) {
				PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(i);
				if ( null == playVideoData ) continue;
				mLiveVideoViewerManager.getVideoViewerLayout(i).showDualTalkBtn();
			}
		} else {
			count = mLiveVideoViewerManager.getAllVideoViewUsedCount();
			for ( int i = 0; i < count; i++ ) {
				mLiveVideoViewerManager.getVideoViewerLayout(i).hideDualTalkBtn();
			}
		}
	}
	
	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON on the activity window; both branches return quietly if
	 * the fragment is detached or has no window.
	 */
	private void keepScreenOn(boolean isLightScreen) {
		if ( isLightScreen ) {
			if ( null == getActivity() || null == getActivity().getWindow() ) {
				return;
			}
			
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		} else {
			if ( null == getActivity() || null == getActivity().getWindow() ) {
				return;
			}
			
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	private void setFavoriteBtnImage(int isFavorite) {
		// 0 shows the not-favourite icon; any other value shows the favourite icon.
		if ( isFavorite == 0 ) {
			mFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite);
			mFullScreenFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite);
		} else {
			mFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite2);
			mFullScreenFavoriteBtn.getIcon().setImageResource(R.drawable.live_favorite2);
		}
	}
	
	/**
	 * Holds the fragment through a WeakReference, so delayed messages such as the 4000 ms 148 do
	 * not keep it alive; each message is dropped once it is collected.
	 */
	static class ProcessHandler extends Handler {
        WeakReference<LiveFragment> mWeakReference;

        public ProcessHandler(LiveFragment activity) {
            mWeakReference = new WeakReference<LiveFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            msg.getData();
            LiveFragment liveFragment = mWeakReference.get();
            if ( null == liveFragment ) return;
            switch (msg.what) {
            case 125:
            	// arg1 is a dvr id; a value of -1 or less skips stopping its views and logging it
            	// out.
            	if ( msg.arg1 > -1 ) {
            		liveFragment.mLiveVideoViewerManager.stopAllPlayVideoViewsInDev(msg.arg1);
            		liveFragment.mScDevice.logoutDevice(msg.arg1);
            	}
                break;
            case 16:
            	// A failed play arrives with its PlayVideoData in obj; the manager handles the
            	// failure with a true flag.
            	PlayVideoData playVideoData = (PlayVideoData) msg.obj;
            	if ( null != playVideoData ) {
            		liveFragment.mLiveVideoViewerManager.processPlayVideoViewFail(playVideoData, true);
            	}
            	break;
            case 108:
            	liveFragment.stopRelayVideoViews(msg.getData());
            	break;
			case 15:
				PlayVideoData playSuccessfulData = (PlayVideoData) msg.obj;
            	if ( null != playSuccessfulData ) {
            		// Success for a view no longer in the manager (position below 0) is ignored;
            		// otherwise the stop, stop-all and quality displays are refreshed for it.
            		int position = liveFragment.mLiveVideoViewerManager.getPlayVideoDataPos(playSuccessfulData.getDvrId(), playSuccessfulData.getChannel(), playSuccessfulData.getFlag());
					if ( position < 0 ) { return; }
	            	liveFragment.mLiveVideoViewerManager.processPlayVideoViewSuccessful(playSuccessfulData);
	            	liveFragment.refreshStopBtnIcon( liveFragment.mLiveVideoViewerManager.getCurrPosition() );
	            	liveFragment.refreshStopAllBtnIcon();
	            	liveFragment.refreshQualityPopupWindow(position);
            	}
				break;
            case 136:
            	liveFragment.updatePasswdSuccessful(msg.getData());
		    	break;
            case 137:	//重新刷新宫格
			    liveFragment.mLiveVideoViewerManager.refreshGridViewsAfterChangeWindowWidth(msg.arg1);
			    break;
			case 139:
				liveFragment.setRecordBtnImage(msg.arg1);
				break;
			case 140: // 修改设置
				liveFragment.mLiveVideoViewerManager.selectPlayVideoType(msg.arg1);
				break;
			case 141: // 模式选择
				// The views are rebuilt only when the chosen mode differs from the current one,
				// but the page labels always refresh.
				if ( liveFragment.mLiveVideoViewerManager.getShowViews() != msg.arg1 ) {
					liveFragment.mLiveVideoViewerManager.selectedModeAndRefreshViews(msg.arg1, true, false, false);
				}
				liveFragment.mPageTextView.setText(liveFragment.mLiveVideoViewerManager.getPageInfo());
				liveFragment.mFullScreenPageTextView.setText(liveFragment.mLiveVideoViewerManager.getPageInfo());
				break;
			case 142:
				liveFragment.setToolBarState();
				break;
			case 157:
				// Mode change from the manager: refreshes labels, the page-mode icons and the
				// clear button, shown only for mode 1.
				liveFragment.mPageTextView.setText(liveFragment.mLiveVideoViewerManager.getPageInfo());
				liveFragment.mFullScreenPageTextView.setText(liveFragment.mLiveVideoViewerManager.getPageInfo());
				if ( null != liveFragment.mPageModePopupWindow ) {
					liveFragment.mPageModePopupWindow.setModeBtnIconByMode(msg.arg1);
				}
				if ( null != liveFragment.mQualityPopupWindow ) {
					if ( msg.arg1 != 1 ) {
						liveFragment.mQualityPopupWindow.getmClearButton().setVisibility(View.GONE);
					} else {
						liveFragment.mQualityPopupWindow.getmClearButton().setVisibility(View.VISIBLE);
					}
				}
				break;
			case 135:
				// arg1 -1 means no position, so nothing is stopped.
				if ( msg.arg1 != -1 ) {
					liveFragment.mLiveVideoViewerManager.stopPlayVideoView( msg.arg1, true, true, true );
				}
				break;
			case 109:
				PlayVideoData playFrameData = (PlayVideoData) msg.obj;
				if ( null != playFrameData )
					liveFragment.mLiveVideoViewerManager.startRender(playFrameData);
				break;
			case 106:
				liveFragment.showToast(R.string.msg_no_authority);
				break;
			case 107:
				liveFragment.showToast(R.string.channel_authority_limited);
				break;
			case 149:
				liveFragment.showToast(R.string.msg_favorite_del);
				liveFragment.refreshDeviceListView();
				break;
			case 132:
				liveFragment.showToast(R.string.msg_favorite_add);
				liveFragment.refreshDeviceListView();
				break;
			case 133:
				liveFragment.showToast(R.string.msg_relay);
				break;
			case 147:
				// Connection failure: the view at arg1 is stopped with different flags from
				// message 135, and a toast is shown.
				liveFragment.mLiveVideoViewerManager.stopPlayVideoView( msg.arg1, false, false, true );
				liveFragment.showToast(R.string.connect_fail);
				break;
			case 130:
				liveFragment.showToast(R.string.msg_screenshot_save_succeed);
				// The snapshot position travels in the bundle under "position" so its overlay
				// image can be hidden.
				int currPosition = msg.getData().getInt("position");
				liveFragment.mLiveVideoViewerManager.hideImageAfterSnapshot( currPosition );
				break;
			case 172:
				liveFragment.showToast(R.string.record_done);
				break;
			case 131:
				liveFragment.showToast(R.string.no_sdcard);
				break;
			case 146:
				liveFragment.mPageTextView.setText(liveFragment.mLiveVideoViewerManager.getPageInfo());
				liveFragment.mFullScreenPageTextView.setText(liveFragment.mLiveVideoViewerManager.getPageInfo());
				liveFragment.refreshStopAllBtnIcon();
				break;
			case 134:
				liveFragment.mLiveVideoViewerManager.stopAllPlayVideoViews();
				break;
			case 163:
				liveFragment.setDualTalkBtnImage(msg.arg1);
				liveFragment.setVideoViewButtonFloat(msg.arg2);
				break;
			case 164:
				liveFragment.showToast(R.string.label_not_support_daul_talker);
				break;
			case 165:
				liveFragment.showToast(R.string.label_daul_busy);
				break;
			case 166:
				liveFragment.showToast(R.string.ids_stream_not_support);
				break;
			case 173:
				liveFragment.setFavoriteBtnImage(msg.arg1);
				break;
			case 145:
				liveFragment.refreshStopBtnIcon(msg.arg1);
				liveFragment.refreshQualityPopupWindow(msg.arg1);
				break;
			case 174:
				// Syncs the manager's playing-position list after views at arg1 and arg2 are
				// exchanged: each used position is added once, each unused one removed.
				// Integer.valueOf makes remove drop the value rather than the element at that
				// index.
				PlayVideoData data2 = liveFragment.mLiveVideoViewerManager.mPlayVideoDataList.get(msg.arg1);
				PlayVideoData data3 = liveFragment.mLiveVideoViewerManager.mPlayVideoDataList.get(msg.arg2);
				
				if ( !data2.isUsed() ) {
					liveFragment.mLiveVideoViewerManager.mPlayingPos.remove( Integer.valueOf(msg.arg1) );
				} else {
					if ( !liveFragment.mLiveVideoViewerManager.mPlayingPos.contains(msg.arg1) )
						liveFragment.mLiveVideoViewerManager.mPlayingPos.add(msg.arg1);
				}
				
				if ( !data3.isUsed() ) {
					liveFragment.mLiveVideoViewerManager.mPlayingPos.remove( Integer.valueOf(msg.arg2) );
				} else {
					if ( !liveFragment.mLiveVideoViewerManager.mPlayingPos.contains(msg.arg2) )
						liveFragment.mLiveVideoViewerManager.mPlayingPos.add(msg.arg2);
				}
				break;
			case 167:
				// While the warning dialog is showing, further 167 messages are ignored, so its
				// 5-second hide timer is not pushed back.
				if ( null != liveFragment.mWarningDialog && liveFragment.mWarningDialog.isShowing() ) return;
				liveFragment.resetDialogHideTime();
				liveFragment.showDialog();
				break;
			case 168:
				liveFragment.dismissDialog();
				break;
			case 148:
				// Runs 4000 ms after a full resume; the favourite check runs even when the restore
				// is skipped.
				if ( !liveFragment.isFromDevAdd )
					liveFragment.restoreLiveStatus();
				liveFragment.mLiveVideoViewerManager.liveIsFavorite();
				break;
			case 225: {
				// 有未停止的视频时保持屏幕常亮
				int size = liveFragment.mLiveVideoViewerManager.mPlayVideoDataList.size();
            	boolean isLightScreen = false;
            	for ( int i = 0; i < size; i++ ) {
            		PlayVideoData data = liveFragment.mLiveVideoViewerManager.getPlayVideoData(i);
            		if ( !data.isStop() ) {
            			liveFragment.keepScreenOn(true);
            			isLightScreen = true;
            			break;
            		}
            	}
            	if ( !isLightScreen ) liveFragment.keepScreenOn(false);
				break;
			}
			case 171:
				// Fallback resize for a panel that measured 0 px wide; it uses the pager's current
				// width.
				liveFragment.mLiveViewPager.setCurrentItem( liveFragment.mLiveViewPager.getCurrentItem(), liveFragment.mLiveViewPager.getWidth() );
				break;
			case 169:
				// The open icon is restored only if sound was left on, and both buttons are made
				// pressable through setClick; 170 does the reverse with the closed icon.
				if ( isOpenAudio ) {
					liveFragment.mSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
					liveFragment.mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
				}
				liveFragment.mSoundBtn.setClick(true);
				liveFragment.mFullScreenSoundBtn.setClick(true);
				break;
			case 170:
				liveFragment.mSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
				liveFragment.mFullScreenSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
				liveFragment.mSoundBtn.setClick(false);
				liveFragment.mFullScreenSoundBtn.setClick(false);
				break;
			case 10008:
				// Opens the quality popup in auto-hide mode for the data in obj; a null or unused
				// view returns at once.
				liveFragment.showQualityPopupWindow(true, (PlayVideoData) msg.obj, null);
				break;
            default:
                break;
            }
        }
    }

}

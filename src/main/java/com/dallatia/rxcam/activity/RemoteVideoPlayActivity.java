/*
 * Runs the remote playback screen as a fragment with four panes, each described by one
 * PlayVideoData in mPlayVideoDataList, plus a zoomable time bar and a playback toolbar rebuilt for
 * portrait or landscape. A selection result enters through onActivityResult and goes to
 * onViewStopDrag and startPlayVideo, which check user rights and wait for the device login on a
 * worker thread; the day search, the segment merge in getVideoOneDayInfosList and the final
 * playStart then follow as numbered messages handled by ProcessHandler. Panes are matched to
 * device reports by dvrId, channel and a flag set to the current time at each start or search, so
 * reports from an older attempt match no pane. In sync mode pause, speed and stop go through the
 * SCDevice sync calls, and countSyncPlay with countPlay decide when startPlaySync runs. Worker
 * threads wait, query devices and update PlayVideoData, and hand most view changes to
 * ProcessHandler as messages.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.DisableDecodeData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Remote video playback screen: views, playback controls, timebar parts,
 * playback state flags and data holders.
 *
 * 远程回放视频播放类
 *
 * Remote playback fragment with several playback views. In sync mode the loops cover positions 0
 * to 3, and one PlaybackVideoViewerManager observes the DataUpdater.
 *
 * Fragment that keeps one PlayVideoData per grid pane in mPlayVideoDataList, indexed by position.
 * Worker threads update these entries and pass UI work to mLiveHandler as messages.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {

	private static final int MAX_COUNT = 4;
	private static final String TAG = "RemoteVideoPlayActivity";
	private List<MultiViewLayout> mPageViews;

	private LayoutInflater inflater;
	/**
	 * Set false for each new selection result and true after the first missing-playback-right
	 * toast, so a batch of panes raises that toast only once.
	 */
	private boolean isPopToast = false;

	/**
	 * Measured size of progressbarInnerFrameLayout, taken in initTimbar's layout listener and
	 * passed to every buildTimeBar call; both stay 0 until the first layout pass.
	 */
	private int mNormalScreenWidth;
	private int mNormalScreenHeight;
    
	private DragGridViewAdapter mDragGridViewAdapter;
	private VideoViewerLayoutGroup mLiveViewPager;
	private FrameLayout mLiveViewPagerLayout;

    /**
     * In sync mode, counts the panes that have reached the five-argument startPlayVideo since the
     * last sync start; playSync compares it with countSyncPlay.
     */
    private int countPlay = 0;
    /**
     * Number of panes expected to start in sync mode; set from getAllVideoViewPlayedCount and
     * lowered whenever a pane fails rights, login or search, so a failed pane does not hold back
     * startPlaySync.
     */
    private int countSyncPlay = 0;
    /**
     * Push start time in milliseconds; when above 0, searchDayDetail starts a pushed pane at this
     * hour, minute and second instead of midnight.
     */
    private long pushPlayTime = 0L;

	private CalendarProgressBar mCalendarProgressBar;
	private FrameLayout progressbarInnerFrameLayout;

	private ButtonIcon mSnapshotBtn;
	private ButtonIcon mStopBtn;
	private ButtonIcon mStepBtn;
	private ButtonIcon mSoundBtn;
	private ButtonIcon mRecordBtn;
	private ButtonIcon mFastBtn;
	private ButtonIcon mSlowBtn;
	private ButtonIcon mVideoScaleBtn;
	private ButtonIcon mPauseBtn;
    private ButtonIcon mScaleBtn;
	private ButtonIcon mToolArrowLeftBtn;
	private ButtonIcon mToolArrowRightBtn;

	private ButtonIcon mReduceBtn;
	private ButtonIcon mListBtn;

	private ButtonBGTextFlat mOriginBtn;
	private ButtonBGTextFlat mSixteenNineBtn;
	private ButtonBGTextFlat mStretchBtn;
	private ButtonBGTextFlat mFourThreeBtn;

	private LinearLayout mPlaybackToolBarLayout;

	private TextView showDevInfoText;
	private TextView showChannelInfoText;
	private TextView playbackSpeedText;

	/**
	 * When true, pause, speed, single-frame and stop act on positions 0 to 3 together through the
	 * SCDevice sync calls instead of on one pane.
	 */
	private boolean isSync = false;

	/**
	 * X of the last touch down; setTouchUp treats a release within FLING_MIN_DISTANCE (10) of it
	 * as a tap rather than a swipe.
	 */
	private float mRawX;
	private LayoutEffectManager mLayoutEffectManager;

	private int dvrId;
	private int channel;
	private DBhelper mDBhelper;
	private PlayVideoData playVideoData;
	private Bundle playVideoBundle;
	private boolean isFullScreen = false;
	private TimeBarUtil mTimeBarUtil;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private LinearLayout mPlaybackScreenLayout;
	private RelativeLayout mPlaybackMenuLandLayout;
	private LinearLayout mTimeBarLayout;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	private ViewPager mToolBarViewPager;
	private LinearLayout progressLayout;
	private LayoutInflater mInflater;
	private LinearLayout mPlaybackMenuTopLandLayout;
	/**
	 * Playback capability from the device's login response, or 0 when the device or response is
	 * missing; passed to playFF.
	 */
	private int mDevPlayBackCap;
	private DataUpdater mDataUpdater;
	private TimerTaskManager mTimerTaskManager;
	/**
	 * Speed index being computed in videoPlayFF; it may step one past either end of playSpeeds
	 * before the range check rejects it.
	 */
	private int multiple;
	/**
	 * Set once a channel-right check fails so the channel-limited toast shows once per selection
	 * batch; cleared in onActivityResult.
	 */
	private boolean isHaveOneChannelNoRight;
	private Dialog mWarningDialog;
	/**
	 * Repeating task created in onResume that posts message 225 so the handler can keep the screen
	 * on while any pane is not stopped; cancelled in onStop.
	 */
	private TimerTask mSCreenOnTask;

	private ViewGroup container;

	/*************************************************** 常量定义区 ***************************************************************************************************/
	private final int FLING_MIN_DISTANCE = 10;

	/**
	 * Single timer for the screen-on task; a java.util.Timer cannot schedule again after cancel,
	 * so it is only cancelled in onDestroy.
	 */
	private final Timer mSCreenOnTimer = new Timer();
	/**
	 * True after onStop paused playback; the screen-on broadcast in progressReceive clears it and
	 * resets the speed label, and onResume skips the push path while it is set.
	 */
	private boolean isOnPauseBackground = false;
	/**
	 * The sound choice. It reaches the device only at playSpeeds index 4 (x1); other speeds and
	 * single-frame steps pass 1 to playMute instead.
	 */
	private boolean isOpenAudio = false;

	/***************************************** slide+switch screen ********************************************************************/
	private int isShowBarType = -1;

	/**
	 * Shared SCDevice obtained in initDevice; playback, search, snapshot and record calls all go
	 * through it.
	 */
	private SCDevice mScDevice = null;

	/**
	 * Cleared whenever a layout is built so initTimbar's global layout listener measures the time
	 * bar again and rebuilds it once.
	 */
	private boolean isSetTimeBarWidth = false;
	private List<ButtonIcon> toolLayoutsList = new ArrayList<ButtonIcon>();

	/**
	 * Reused by refreshSelectVideoTimeBar; initTimbar sets this calendar to UTC before its first
	 * use.
	 */
	private Calendar mCurrCalendar = Calendar.getInstance();
	private Date mCurrDate = new Date();

	private Handler mLiveHandler = null;

	/**
	 * Runs the one-shot relay tasks from startRelayTimerTask; cancelled in onDestroy.
	 */
	private Timer relayStopTimer = new Timer();

	/**
	 * True means onStop should pause playback and unregister the observer. The channel-selection
	 * launchers set it false so opening that screen keeps playback running, and onResume sets it
	 * back to true.
	 */
	private boolean isPlaybackToStop = true;
	/**
	 * Four PlayVideoData entries created in onActivityCreated, one per pane position; entries are
	 * reset in place and never removed, so indexes 0 to 3 stay valid.
	 */
	private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();

	/**
	 * Page counters: showViews is panes per page and mTotalViews is mPages times showViews; the
	 * stop and DDNS loops iterate up to mTotalViews.
	 */
	private int oldPage = 0, oldShowViews = 4, showViews = 4, mPages = 1, mTotalViews = 4;
	/**
	 * mCurrPosition is the selected pane, mOldCurrPosition the previous one used by
	 * itemPositionClick, and mCurrPageIndex the first pane index of the visible page used by
	 * multi-pane loops.
	 */
	private int mOldCurrPosition = 0, mCurrPosition = 0, mCurrPageIndex = 0;

	// 选择台数
	private int mSelVideosNum = -1;

	/** 不解码的通道列表 */
	private ArrayList<DisableDecodeData> disableDecodeChannelList = new ArrayList<DisableDecodeData>();

	/**
	 * Whether mPlaybackVideoViewerManager is registered with mDataUpdater; checked so onResume and
	 * onActivityResult register it only once.
	 */
	private boolean isRegister = false;

	/**
	 * Set by a push bundle; makes onResume run initReusltData and marks pane 0 as pushed in
	 * startPlayVideo before being cleared.
	 */
	private boolean isPush = false;

	/**
	 * Stops the login-wait loop started by initReusltData; true before that thread runs, set again
	 * by the thread once it searched, and by onStop.
	 */
	private boolean isStopThread = true;

	/** 一天的毫秒数 */
	private final int totalMillis = 86399 * 1000;

	/**
	 * Speed steps indexed by PlayVideoData.getPlaySpeedIndex: index 4 holds 1 (normal speed),
	 * indexes 0 to 3 hold the negative values that getSpeedInfo labels x1/16 to x1/2, and 5 to 8
	 * the faster ones.
	 */
	private int playSpeeds[] = new int[] { -16, -8, -4, -2, 1, 2, 4, 8, 16 };

	/** 某台播放视频的录像信息 */
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();

	/**
	 * True while the capture-all snapshot thread runs, so a second capture-all request returns at
	 * once.
	 */
	private boolean isOnSnapShotAll = false;

	/*************************************************************************************************** View 定义区 ***********************************************************************************************/

	View.OnClickListener onLivePlusImageBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Clearing the flag keeps onStop from pausing playback while the selection screen
			// covers this one; the choice comes back through onActivityResult.
			isPlaybackToStop = false;

			// 更换显示通道的Activity
			Intent intent = new Intent(RemoteVideoPlayActivity.this.getActivity(),
					RemotePlaybackSelChannelActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("requestCode", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);

		}
	};

	/**
	 * + 号的 触摸事件
	 */
	View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The tag is the pane's plus-button tag; getOperationPos turns it into the adapter
				// index that itemPositionClick expects.
				int position = (Integer) v.getTag();
				int operationPos = getOperationPos(position);

				onDragMultiViewListener.itemPositionClick(operationPos);

				break;

			}
			// Returning false leaves the event unconsumed, so the click listener still opens the
			// selection screen after the selection moved to this pane.
			return false;
		}

	};

	int mViewPageWidthPort = 0;
	int mViewPageHeightPort = 0;

	private ArrayList<View> viewList = new ArrayList<View>();

	int mViewPageWidthLand = 0;
	int mViewPageHeightLand = 0;
	int mLand = 0;

	/**
	 * 回放工具栏按钮点击
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignores every toolbar click while mCurrPosition is outside the four panes.
			if (getPlayVideoData(mCurrPosition) == null) {
				return;
			}

			int id = v.getId();
			if (id == R.id.playback_stop_btn) {
				clickStopPlayVideo(false, mCurrPosition);
			} else if (id == R.id.playback_pause_btn) {
				clickPausePlayVideo(false, mCurrPosition);
			} else if (id == R.id.playback_snapshot_btn) {
				doSnapShot();
			} else if (id == R.id.playback_record_btn) {
				doRecordPlaybackVideo();
			} else if (id == R.id.playback_sound_btn) {
				setSound();
			} else if (id == R.id.playback_play_slow_btn) {
				String speedText = videoPlayFF(false);
				playbackSpeedText.setText(speedText);
				setCurrPauseIcon();
			} else if (id == R.id.playback_play_fast_btn) {
				String speedText = videoPlayFF(true);
				playbackSpeedText.setText(speedText);
				setCurrPauseIcon();
			} else if (id == R.id.playstep_btn) {
				// playSingleFrame returns 1 when at least one pane stepped, and only then does the
				// button switch to the play icon with the single-frame label.
				if (playSingleFrame() == 1) {
					mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
					playbackSpeedText.setText(R.string.msg_sing_fram);
				}
			} else if (id == R.id.device_arrow_left_btn) {
				mToolBarViewPager.setCurrentItem(0);
			} else if (id == R.id.device_arrow_right_btn) {
				mToolBarViewPager.setCurrentItem(1);
			} else if (id == R.id.scale_button) {
				// 时间轴放大
				mTimeBarUtil.init(mTimeBarUtil.getPreviousType());
				// After zooming, the bar is rebuilt at the new scale and scrolled so the selected
				// time stays in view: whole seconds from the start time times the width of one
				// second. For example, a selection 3600 s after the start with a one-second width
				// of 2 scrolls to x = 7200.
				buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, true);

				long currentSelectTime = mTimeBarUtil.getSelectTime().getTimeInMillis()
						- mTimeBarUtil.getStartTime().getTimeInMillis();
				mTimeBarHorizontalScrollView.setRefresh(true);
				mTimeBarHorizontalScrollView.scrollTo((int) (currentSelectTime / 1000 * mTimeBarUtil
						.getOneSecWidth()), 0);
			} else if (id == R.id.reduce_button) {
				// 时间轴缩小
				mTimeBarUtil.init(mTimeBarUtil.getNextType());
				buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, true);

				long currentSelectTime = mTimeBarUtil.getSelectTime().getTimeInMillis()
						- mTimeBarUtil.getStartTime().getTimeInMillis();
				mTimeBarHorizontalScrollView.setRefresh(true);
				mTimeBarHorizontalScrollView.scrollTo((int) (currentSelectTime / 1000 * mTimeBarUtil
						.getOneSecWidth()), 0);
			} else if (id == R.id.playback_list_btn) {
				gotoSelAllActivity();
			} else if (id == R.id.playback_videoscale_btn) {
				showVideoScaleBtn();
			} else if (id == R.id.playback_video_stretch) {
				// Applies the renderer type to all four adapter items, not only the selected pane;
				// the same loop repeats below for types 1, 2 and 3.
				for (int i = 0; i < 4; i++) {
					((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView()
							.getRenderer().setType(0);
				}
				// Only the chosen ratio button gets the selected color; the other three return to
				// the default color.
				mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if (id == R.id.playback_video_origin) {
				for (int i = 0; i < 4; i++) {
					((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView()
							.getRenderer().setType(1);
				}
				mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if (id == R.id.playback_video_four_three) {
				for (int i = 0; i < 4; i++) {
					((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView()
							.getRenderer().setType(2);
				}
				mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if (id == R.id.playback_video_sixteen_nine) {
				for (int i = 0; i < 4; i++) {
					((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView()
							.getRenderer().setType(3);
				}
				mStretchBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mOriginBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFourThreeBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mSixteenNineBtn.getTextView().setTextColor(getResources().getColor(R.color.live_type_btn_sel));
			}

			// Every toolbar click, whatever branch ran, ends by handing the view to
			// mLayoutEffectManager.delayTimeAndHideIcon.
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};

	/**
	 * Natural ascending order for channel numbers; refreshDialog sorts each device's channel list
	 * with it before building the message.
	 */
	Comparator<Integer> comparator = new Comparator<Integer>() {

		@Override
		public int compare(Integer lhs, Integer rhs) {
			return lhs.compareTo(rhs);
		}
	};

	/**
	 * Adapter翻页监听
	 */
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener = new VideoViewerLayoutGroup.OnDragMultiViewListener() {

		@Override
		public void itemPositionClick(int position) {

			// The previous selection is saved before mCurrPosition is overwritten, because the
			// background colors and the audio switch below need both panes.
			mOldCurrPosition = mCurrPosition;
			mLiveViewPager.getCurrentItem();
			mCurrPageIndex = mLiveViewPager.getCurrPageIndex();
			mCurrPosition = position;

			/******** 显示当前播放标志 ***********/
			setSelectedVideoViewsBGColor();

			/*************** 显示当前画面标题 ******************/
			setChannelMsg(mCurrPosition);

			setCurrPauseIcon();

			// On a real change, the old pane gets playMute with -1 if it was used and played, and
			// the new pane gets 0 or -1 from isOpenAudio, but only when it runs at speed index 4.
			if (mOldCurrPosition != mCurrPosition) {

				PlayVideoData bean = mPlayVideoDataList.get(mOldCurrPosition);

				if (bean.isUsed() && bean.isPlayed())

					mScDevice.playMute(bean.getDvrId(), bean.getChannel(), -1);

				bean = mPlayVideoDataList.get(mCurrPosition);
				int playSpeedIndex = bean.getPlaySpeedIndex();
				if (bean.isUsed()) {
					int tempAudio = 0;

					// 判断是否为正常播放,正常播放时，按isOpenAudio设置声音
					if (playSpeedIndex == 4) {
						if (isOpenAudio)
							tempAudio = 0;
						else
							tempAudio = -1;
						mScDevice.playMute(bean.getDvrId(), bean.getChannel(), tempAudio);
					}
				}

				/*********** 刷新时间轴 **************/
				Calendar cal = Calendar.getInstance();
				// The bar date defaults to today and takes the pane's date only when the pane is
				// used; getMonth is 1-based while Calendar.MONTH is 0-based, hence the minus one.
				if (bean.isUsed()) {

					cal.set(Calendar.YEAR, bean.getYear());
					cal.set(Calendar.MONTH, bean.getMonth() - 1);
					cal.set(Calendar.DATE, bean.getDay());
				}

				mTimeBarUtil.setStartDate(cal);
				// buildTimeBar returns at once unless position is still mCurrPosition, which holds
				// here because mCurrPosition was just set.
				buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight, (bean.isUsed()));

			} else if (isFromProgressPlaySuccessful) {

				/************** 刷新任务条 **********************/
				PlayVideoData bean = mPlayVideoDataList.get(mCurrPosition);

				// Reached when progressPlaySuccessful clicks the same pane again, so the bar, the
				// sound button and the audio are refreshed after the first frame even though the
				// selection did not change.
				Calendar cal = Calendar.getInstance();
				if (bean.isUsed()) {
					cal.set(Calendar.YEAR, bean.getYear());
					cal.set(Calendar.MONTH, bean.getMonth() - 1);
					cal.set(Calendar.DATE, bean.getDay());
				}

				mTimeBarUtil.setStartDate(cal);

				buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight, (bean.isUsed()));

				int playSpeedIndex = bean.getPlaySpeedIndex();
				if (bean.isUsed()) {
					int tempAudio = 0;

					if (isOpenAudio == true) {
						tempAudio = 0;
					} else {
						tempAudio = -1;
					}

					// Device type 1 posts 170 (sound icon off, button not clickable); any other
					// type posts 169 (sound icon restored when audio is on, button clickable).
					if (AppUtil.getDeviceType(mDevManager.getEyeHomeDeviceByDvrID(bean
							.getDvrId())) == 1) {
						mLiveHandler.sendEmptyMessage(170);
					} else {
						mLiveHandler.sendEmptyMessage(169);
					}

					if (playSpeedIndex == 4) {
						mScDevice.playMute(bean.getDvrId(), bean.getChannel(), tempAudio);
					}
				} else {
					mLiveHandler.sendEmptyMessage(170);
				}

				// Cleared so only the one call made by progressPlaySuccessful takes this branch.
				isFromProgressPlaySuccessful = false;
			}

		}

		@Override
		public void itemsCountChange(int itemCounts) {
			mCurrPosition = itemCounts;
		}
	};

	/*************************************************** 方法定义区 ***************************************************************************************************/
	public RemoteVideoPlayActivity() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;

		// Inflated without attaching; onConfigurationChanged later inflates the same layout
		// attached to the saved container.
		parentView = inflater.inflate(R.layout.remotevideoplay, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// The four pane entries must exist before the pager, the time bar and the handler paths
		// read them by index.
		for (int i = 0; i < 4; i++) {
			PlayVideoData localPlayVideoData = new PlayVideoData();
			mPlayVideoDataList.add(localPlayVideoData);
		}

		// Created before initDevice and initPageView because both hand this handler to the
		// managers, adapter and pager they build.
		mLiveHandler = new ProcessHandler(this);

		initDevice();

		initPageView();

		// 竖屏布局加载
		if (isOrientationPort())
			initPortView();
		// When the orientation is neither portrait nor landscape, neither layout is built.
		if (isOrientationLand())
			// 横屏布局加载
			initLandView();

		// initTimbar needs the time bar views from initPageView and the layout chosen above, since
		// it measures progressbarInnerFrameLayout once attached.
		initTimbar();

		// isOnLine is static and so shared by every instance; startRender ignores frames while it
		// is false, and onDestroy clears it.
		isOnLine = true;
		isPlaybackToStop = true;
		isOnPauseBackground = false;
		// Starts every visible pane with renderer type 0, the type the stretch button applies.
		for (int i = 0; i < showViews; i++) {
			((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView().getRenderer()
					.setType(0);
		}

	}

	/**
	 * Builds the views that survive orientation changes: the pane adapter and pager, and the time
	 * bar stack, a FrameLayout holding the horizontal scroll view with the CalendarProgressBar
	 * inside and a ShowTimeProgressBar layered above it. initPortView and initLandView only
	 * re-attach these objects.
	 */
	private void initPageView() {

		mPageViews = new ArrayList<MultiViewLayout>();
		mDragGridViewAdapter = new DragGridViewAdapter(getActivity(),
				onLivePlusImageBtnTouchListener,
				onLivePlusImageBtnClickListener, mLiveHandler);

		mLiveViewPager = new VideoViewerLayoutGroup(getActivity(),
				mPlayVideoDataList, mLiveHandler);
		mLiveViewPager.setAdapter(mDragGridViewAdapter);
		mLiveViewPager.setRemotePlayType(true);
		mLiveViewPager.setOnDragMultiViewListener(onDragMultiViewListener);
		mLiveViewPager.setOnPageChangeListener(new LivePageChangeListener());
		// The pager is fixed at four screens, matching the four PlayVideoData entries.
		mLiveViewPager.setmScreenCount(4);
		mLiveViewPager.setCurrentItem(0);

		progressbarInnerFrameLayout = new FrameLayout(getActivity());
		progressbarInnerFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressbarInnerFrameLayout.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.playback_playbar_bg));

		mTimeBarHorizontalScrollView = new TimeBarHorizontalScrollView(
				getActivity());
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mTimeBarHorizontalScrollView.setLayoutParams(mLayoutParams);
		LinearLayout scroolLayout = new LinearLayout(getActivity());
		FrameLayout.LayoutParams mScroolLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		scroolLayout.setLayoutParams(mScroolLayoutParams);

		mCalendarProgressBar = new CalendarProgressBar(getActivity());
		LinearLayout.LayoutParams mCalendarLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mCalendarProgressBar.setLayoutParams(mCalendarLayoutParams);

		scroolLayout.addView(mCalendarProgressBar);
		mTimeBarHorizontalScrollView.addView(scroolLayout);
		mTimeBarHorizontalScrollView.setHorizontalScrollBarEnabled(false);

		progressbarInnerFrameLayout.addView(mTimeBarHorizontalScrollView);

		mShowTimeProgressBar = new ShowTimeProgressBar(getActivity());
		mShowTimeProgressBar.setLayoutParams(mLayoutParams);

		// Added after the scroll view, so the FrameLayout draws it on top of the scrolling
		// calendar bar.
		progressbarInnerFrameLayout.addView(mShowTimeProgressBar);
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		progressLayout = (LinearLayout) mInflater.inflate(R.layout.progress,
				null);
	}

	/**
	 * Linear search of adapter items 0 to 35 for the item whose plus button carries the tag pos;
	 * returns that index, or -1 when none matches.
	 */
	public int getOperationPos(int pos) {

		for (int i = 0; i < 36; i++) {
			VideoViewerLayout itemLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
			int gettag = (Integer) itemLayout.getVideoViewer().getmLivePlusImageBtn().getTag();
			if (gettag == pos) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the shared pager and time bar from their old parents before adding them again,
	 * because a view can have only one parent and this method runs again after rotation.
	 */
	private void initPortView() {
		if (mLiveViewPagerLayout != null) {
			mLiveViewPagerLayout.removeAllViews();
		}
		if (mTimeBarLayout != null) {
			mTimeBarLayout.removeAllViews();
		}

		mTimeBarLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_progressbar_layout);
		mTimeBarLayout.addView(progressbarInnerFrameLayout);

		if (mPlaybackScreenLayout != null) {
			mPlaybackScreenLayout.removeAllViews();
		}

		mPlaybackScreenLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_screen_tool_layout);

		mLiveViewPagerLayout = (FrameLayout) parentView
				.findViewById(R.id.remotevideoplay_view);

		mStretchBtn = (ButtonBGTextFlat) parentView
				.findViewById(R.id.playback_video_stretch);
		mStretchBtn.setOnClickListener(onClickListener);

		mOriginBtn = (ButtonBGTextFlat) parentView
				.findViewById(R.id.playback_video_origin);
		mOriginBtn.setOnClickListener(onClickListener);

		mFourThreeBtn = (ButtonBGTextFlat) parentView
				.findViewById(R.id.playback_video_four_three);
		mFourThreeBtn.setOnClickListener(onClickListener);

		mSixteenNineBtn = (ButtonBGTextFlat) parentView
				.findViewById(R.id.playback_video_sixteen_nine);
		mSixteenNineBtn.setOnClickListener(onClickListener);

		// Measures the pager container on the first layout pass only; the listener stays
		// registered but does nothing once the width is non-zero.
		if (mViewPageWidthPort == 0) {
			// measure the container once it has been laid out
			mLiveViewPagerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (mViewPageWidthPort == 0) {
								mViewPageWidthPort = mLiveViewPagerLayout.getMeasuredWidth();
								mViewPageHeightPort = mLiveViewPagerLayout.getMeasuredHeight();
								setViewPagePortWidthAndHeight();
							}
						}
					});
		} else {
			setViewPagePortWidthAndHeight();
		}
		mLiveViewPagerLayout.addView(mLiveViewPager);
		initHeadListener();
		// Forces initTimbar's layout listener to measure the time bar again in the new layout.
		isSetTimeBarWidth = false;
		initPlayTool();

		changePlayToolBtnColor();
	}

	/**
	 * Collects the toolbar buttons in display order and places them: in portrait over a two-page
	 * ViewPager with arrow buttons, in landscape all in one row. It runs again after every
	 * rotation, so the list is rebuilt each time.
	 */
	private void initPlayTool() {
		mPlaybackToolBarLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_tool_bar);
		toolLayoutsList.clear();
		mPauseBtn = (ButtonIcon) parentView.findViewById(R.id.playback_pause_btn);
		mPauseBtn.setOnClickListener(onClickListener);

		mStopBtn = (ButtonIcon) parentView.findViewById(R.id.playback_stop_btn);
		mStopBtn.setOnClickListener(onClickListener);

		mSnapshotBtn = (ButtonIcon) parentView.findViewById(R.id.playback_snapshot_btn);
		mSnapshotBtn.setOnClickListener(onClickListener);

		mRecordBtn = (ButtonIcon) parentView.findViewById(R.id.playback_record_btn);
		mRecordBtn.setOnClickListener(onClickListener);

		mSoundBtn = (ButtonIcon) parentView.findViewById(R.id.playback_sound_btn);
		mSoundBtn.setOnClickListener(onClickListener);

		mSlowBtn = (ButtonIcon) parentView.findViewById(R.id.playback_play_slow_btn);
		mSlowBtn.setOnClickListener(onClickListener);

		mFastBtn = (ButtonIcon) parentView.findViewById(R.id.playback_play_fast_btn);
		mFastBtn.setOnClickListener(onClickListener);

		mStepBtn = (ButtonIcon) parentView.findViewById(R.id.playstep_btn);
		mStepBtn.setOnClickListener(onClickListener);

		if (isOrientationPort()) {

			mToolArrowLeftBtn = (ButtonIcon) parentView.findViewById(R.id.device_arrow_left_btn);
			mToolArrowLeftBtn.setOnClickListener(onClickListener);

			mToolArrowRightBtn = (ButtonIcon) parentView.findViewById(R.id.device_arrow_right_btn);
			mToolArrowRightBtn.setOnClickListener(onClickListener);

			showDevInfoText = (TextView) parentView.findViewById(R.id.playback_devinfo_text);
			showChannelInfoText = (TextView) parentView.findViewById(R.id.playback_channelinfo_text);

			mVideoScaleBtn = (ButtonIcon) parentView.findViewById(R.id.playback_videoscale_btn);
			mVideoScaleBtn.setOnClickListener(onClickListener);

		} else {

			mListBtn = (ButtonIcon) parentView.findViewById(R.id.playback_list_btn);
			mListBtn.setOnClickListener(onClickListener);
		}
		playbackSpeedText = (TextView) parentView.findViewById(R.id.playback_Playff_text);

		// Landscape puts the list button first and portrait adds the scale button last, so both
		// orientations end with nine buttons.
		if (isOrientationLand()) {
			toolLayoutsList.add(mListBtn);
		}
		toolLayoutsList.add(mSlowBtn);
		toolLayoutsList.add(mPauseBtn);
		toolLayoutsList.add(mFastBtn);
		toolLayoutsList.add(mStepBtn);
		toolLayoutsList.add(mStopBtn);
		toolLayoutsList.add(mSnapshotBtn);
		toolLayoutsList.add(mRecordBtn);
		toolLayoutsList.add(mSoundBtn);
		if (isOrientationPort()) {
			toolLayoutsList.add(mVideoScaleBtn);
		}

		// Clears the bar before the buttons are placed again; addView throws for a view that still
		// has a parent.
		mPlaybackToolBarLayout.removeAllViews();
		int listSize = toolLayoutsList.size();
		if (isOrientationPort()) {
			viewList.clear();
			mToolBarViewPager = new ViewPager(getActivity());
			// Replaces ViewPager's private mScroller with a FixedScroller through reflection; if
			// the field is missing or inaccessible the exception is dropped and the default
			// scroller stays.
			try {
				Field mScroller = null;
				// 通过反射拿到private Scroller mScroller;成员变量
				mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				// viewpager 内部的插值器
				Interpolator sInterpolator = null;
				sInterpolator = new AccelerateDecelerateInterpolator();
				// 自定义scroller
				FixedScroller scroller = new FixedScroller(mToolBarViewPager.getContext(),
						sInterpolator);
				// 将成员变量mScroller赋值为自定义的scroller
				mScroller.set(mToolBarViewPager, scroller);
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout layout0 = new LinearLayout(getActivity());
			layout0.setLayoutParams(lp);
			LinearLayout layout1 = new LinearLayout(getActivity());
			layout1.setLayoutParams(lp);
			viewList.add(layout0);
			viewList.add(layout1);

			// Page 0 takes the first five buttons; both orientations supply at least five.
			for (int i = 0; i < 5; i++) {
				ButtonIcon mViewButton = toolLayoutsList.get(i);
				mViewButton.setVisibility(View.VISIBLE);

				layout0.addView(mViewButton);
			}
			if (listSize > 5) {
				mToolArrowRightBtn.setVisibility(View.VISIBLE);
				layout0.addView(mToolArrowRightBtn);
			}
			if (listSize > 5) {
				mToolArrowLeftBtn.setVisibility(View.VISIBLE);
				layout1.addView(mToolArrowLeftBtn);
				for (int i = 5; i < listSize; i++) {
					ButtonIcon mViewButton = toolLayoutsList.get(i);
					mViewButton.setVisibility(View.VISIBLE);
					layout1.addView(mViewButton);
				}
				// pad the second page with empty slots so buttons keep their width
				int sp = listSize - 5;
				if (sp > 0) {
					for (int i = 0; i < 5 - sp; i++) {
						LinearLayout mViewButton = new LinearLayout(getActivity());
						mViewButton.setLayoutParams(new LinearLayout.LayoutParams(0,
								ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
						layout1.addView(mViewButton);
					}
				}
			}

			// Serves the two prebuilt pages: instantiateItem adds the stored layout to the pager
			// and destroyItem removes it, so pages are never recreated.
			PagerAdapter pagerAdapter = new PagerAdapter() {

				@Override
				public int getCount() {
					return viewList.size();
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView(viewList.get(position));
				}

				@Override
				public int getItemPosition(Object object) {
					return super.getItemPosition(object);
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(viewList.get(position));
					return viewList.get(position);
				}
			};
			mToolBarViewPager.setAdapter(pagerAdapter);

			mPlaybackToolBarLayout.addView(mToolBarViewPager);

			mScaleBtn = (ButtonIcon) parentView.findViewById(R.id.scale_button);
			mScaleBtn.setOnClickListener(onClickListener);

			mReduceBtn = (ButtonIcon) parentView.findViewById(R.id.reduce_button);
			mReduceBtn.setOnClickListener(onClickListener);

		} else {
			mPlaybackToolBarLayout.setVisibility(View.VISIBLE);
			// Landscape adds every button to the bar in list order.
			for (int i = 0; i < listSize; i++) {
				ButtonIcon mViewButton = toolLayoutsList.get(i);
				mViewButton.setVisibility(View.VISIBLE);
				mPlaybackToolBarLayout.addView(mViewButton);
			}
		}
		mPlaybackToolBarLayout.requestLayout();
		mTimeBarHorizontalScrollView.setBackgroundResource(R.color.time_bar_bg);
		// The sound button's state depends on the selected pane's device, so it is set after the
		// buttons exist.
		setButtonState();
	}

	/**
	 * Device type 1 gets the sound-off icon and an unclickable button; other types become
	 * clickable, and the on icon is set only when audio is already open.
	 */
	private void setButtonState() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
		int deviceType = AppUtil.getDeviceType(mDevManager.getEyeHomeDeviceByDvrID(playVideoData
				.getDvrId()));
		if (deviceType == 1) {
			mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
			mSoundBtn.setClickable(false);
		} else {
			if (isOpenAudio) {
				mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
			}
			mSoundBtn.setClickable(true);
		}
	}

	/**
	 * Takes the display size as the landscape page width for setCurrentItem after rotation, then
	 * re-attaches the shared pager and time bar to the landscape layout before rebuilding the
	 * toolbar.
	 */
	private void initLandView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mViewPageWidthLand = metrics.widthPixels;
		mViewPageHeightLand = metrics.heightPixels;

		if (mLiveViewPagerLayout != null) {
			mLiveViewPagerLayout.removeAllViews();
		}

		if (mTimeBarLayout != null) {
			mTimeBarLayout.removeAllViews();
		}

		isSetTimeBarWidth = false;
		mLiveViewPagerLayout = (FrameLayout) parentView
				.findViewById(R.id.remotevideoplay_view);
		// mLand records the measured width once; later calls skip the listener.
		if (mLand == 0) {
			mLiveViewPagerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (mLand == 0) {
								mLand = mLiveViewPagerLayout.getMeasuredWidth();
								setViewPageLandWidthAndHeight();
							}
						}
					});
		} else {
			setViewPageLandWidthAndHeight();
		}
		mLiveViewPagerLayout.addView(mLiveViewPager);

		mPlaybackMenuLandLayout = (RelativeLayout) parentView
				.findViewById(R.id.playback_menu_layout_land);
		mPlaybackMenuTopLandLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_menu_top_land);

		mTimeBarLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_progressbar_layout);
		mTimeBarLayout.addView(progressbarInnerFrameLayout);
		initPlayTool();

		changePlayToolBtnColor();
	}

	private void setViewPageLandWidthAndHeight() {
		mLiveViewPagerLayout.requestLayout();

	}

	/**
	 * Landscape tap handling: a release within 10 px horizontally of the press toggles the menu. A
	 * visible menu hides only when the tap lies outside both the top bar and the toolbar, tested
	 * with y shifted up by the status bar height.
	 */
	public void setTouchUp(float x, float y) {
		if (Math.abs(x - mRawX) < FLING_MIN_DISTANCE) {
			if (isOrientationLand()) {

				if (mPlaybackMenuLandLayout.isShown()) {
					Rect frame = new Rect();
					Rect toolFrame = new Rect();
					mPlaybackMenuTopLandLayout.getHitRect(frame);
					mPlaybackToolBarLayout.getHitRect(toolFrame);
					// Moves the raw y into the hit-rect space; a status bar of 50 and a tap at y
					// 40 give -10, clamped to 0.
					int toushy = (int) (y - AppUtil.getStatusBarHeight(getActivity()));
					if (toushy < 0) {
						toushy = 0;
					}
					// hide the menu only when the tap is outside both menu bars
					if (!frame.contains((int) x, toushy)
							&& !toolFrame.contains((int) x, toushy)) {
						mPlaybackMenuLandLayout.setVisibility(View.GONE);
					}
				} else {
					mPlaybackMenuLandLayout.setVisibility(View.VISIBLE);
				}

			}

		}
	}

	public void setTouchDown(float x) {
		this.mRawX = x;
	}

	/**
	 * Shows the play icon when the selected pane is paused or in single-frame mode, else the pause
	 * icon.
	 */
	private void setCurrPauseIcon() {
		PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);

		if (playVideoData.isPause() || playVideoData.isSingleFrame()) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
		} else {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
		}
	}

	/**
	 * The UI resets only when stopPlayVideo reports that something was playing: play icon, x1
	 * label, and the overlay buttons hidden by resetting isShowBarType to -1.
	 */
	private void clickStopPlayVideo(boolean isCloseTask, int position) {
		if (stopPlayVideo(isCloseTask, position)) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
			String speed = getSpeedInfo(4);
			playbackSpeedText.setText(speed);
			isShowBarType = -1;
			showOperationBtnInWindow();
		}
	}

	/**
	 * Flips isOpenAudio and the icon regardless of speed; the device receives 0 (on) or 1 (off)
	 * through playMute only when the pane runs at index 4.
	 */
	public void setSound() {
		PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
		if (!isOpenAudio) {
			isOpenAudio = true;
			if (playVideoData.getPlaySpeedIndex() == 4) {
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 0);
			}
			mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
		} else {
			isOpenAudio = false;
			if (playVideoData.getPlaySpeedIndex() == 4) {
				mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), 1);
			}
			mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
		}
	}

	/**
	 * isShowBarType 3 means the ratio bar is open. In portrait it swaps places with the time bar,
	 * and opening it resets the snapshot and record icons since only one of these modes is active.
	 */
	private void showVideoScaleBtn() {
		if (isShowBarType == 3) {
			if (isOrientationPort()) {
				mTimeBarLayout.setVisibility(View.VISIBLE);
				mPlaybackScreenLayout.setVisibility(View.GONE);
			}
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
			isShowBarType = -1;
		} else {
			if (isOrientationPort()) {
				mTimeBarLayout.setVisibility(View.GONE);
				mPlaybackScreenLayout.setVisibility(View.VISIBLE);
			}
			mStretchBtn.setVisibility(View.VISIBLE);
			mOriginBtn.setVisibility(View.VISIBLE);
			mFourThreeBtn.setVisibility(View.VISIBLE);
			mSixteenNineBtn.setVisibility(View.VISIBLE);
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale_on);
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
			isShowBarType = 3;
		}
	}

	/**
	 * pausePlayVideo returns 1 for paused, 0 for playing, or -1 for no action; on 0 the device
	 * goes back to playSpeeds[4] and audio reopens when isOpenAudio is set, and on -1 the icons
	 * are left as they are.
	 */
	private void clickPausePlayVideo(boolean isPauseAllVideoBtn, int position) {
		int isPause = pausePlayVideo(isPauseAllVideoBtn);
		playVideoData = getPlayVideoData(position);

		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

		// 设置设备回放功能
		mDevPlayBackCap = 0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}

		if (isPause == 1) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
			String pause = getString(R.string.msg_pause);
			playbackSpeedText.setText(pause);
		} else if (isPause == 0) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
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
				// With no used pane the sync calls are skipped and 0 is reported.
				isPause = 0;
			}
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
					// Audio follows the selected pane only: type 1 devices are left untouched,
					// others get 0 when audio is on at index 4 and 1 otherwise.
					if (position == mCurrPosition) {
						getPlayVideoData(position);

						if (AppUtil.getDeviceType(eyeHomeDevice) != 1) {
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
					// The speed index returns to 4 and the pause flag is set even in sync mode,
					// where the per-device FF and pause calls are skipped.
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
				// A time-only pane becomes a full start: onViewStopDrag with count 1 reloads and
				// searches this pane.
				playVideoData
						.setPlaySpeedIndex(4);
				playVideoData.setPause(false);
				// 设置时间轴数据
				onViewStopDrag(playVideoData, position, 1, true);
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

	/**
	 * 点击拍照按钮触发的方法
	 */
	private void doSnapShot() {
		if (isShowBarType == 0) {
			isShowBarType = -1;
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
		} else {
			isShowBarType = 0;
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot_pre);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
			if (mVideoScaleBtn != null) {
				mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
			}
		}
		showOperationBtnInWindow();
	}

	/**
	 * 拍照
	 */
	private void saveSnapshot(int position) {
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
				// The file name comes from AppUtil.getMediaFileName with the one-based channel
				// number.
				final String imagepath = AppUtil.getMediaFileName("IMAGE",
						String.valueOf(playVideoData.getChannel() + 1));
				final int dvrId = playVideoData.getDvrId();
				final int channel = playVideoData.getChannel();
				new Thread() {
					@Override
					public void run() {
						// A positive snapshot result counts as success; only then is the picture
						// saved to the database and message 501 posted for the success toast.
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
				// Another capture-all is still running.
				return;
			}

			new Thread() {
				@Override
				public void run() {
					isOnSnapShotAll = true;
					SCDevice.snapshotCapture();
					// Covers panes mCurrPageIndex to mCurrPageIndex + showViews - 1; on the first
					// page with four views that is 0 to 3.
					int startPosition = mCurrPageIndex;
					int viewCount = showViews;
					int endPosition = startPosition + viewCount;
					// The array is filled from entry 0 with used panes only, so a page with panes
					// 1 and 3 used fills entries 0 and 1 and leaves the rest with gotPic false;
					// names use the pane index i here, not the channel.
					SnapshotInfo[] mSnapshotInfo = new SnapshotInfo[viewCount];
					for (int i = 0; i < viewCount; i++) {
						mSnapshotInfo[i] = new SnapshotInfo();
					}
					int index = 0;
					// One timestamp shared by every picture of this capture, stored as the request
					// id of each database row.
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
					if (successNum > 0) {
						// 发送消息
						if (mLiveHandler != null) {
							mLiveHandler
									.sendEmptyMessage(501);
						}
					}
				};
			}.start();

			// Sleeps 500 ms on the calling thread, the handler's thread when reached from message
			// 153, after starting the capture thread.
			try {
				// 等待500毫秒,避免连续抓拍
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles record mode (isShowBarType 1); recording starts or stops per pane when its overlay
	 * button posts message 153.
	 */
	private void doRecordPlaybackVideo() {
		if (isShowBarType == 1) {
			isShowBarType = -1;
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
		} else {
			isShowBarType = 1;
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord_pre);
			if (mVideoScaleBtn != null) {
				mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
			}
		}
		showOperationBtnInWindow();
	}

	/**
	 * Prepares the selected pane from an alarm or push bundle, then searches that day's
	 * recordings. A worker thread polls the device login every 500 ms, checks the channel right,
	 * gives the pane the device's dvrId and a fresh flag, and calls searchDay, whose result is
	 * later matched by that flag.
	 */
	private void initReusltData(Bundle extras) {
		isStopThread = true;
		final PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
		if (extras != null) {
			// 推送播放
			isPush = extras.getBoolean("push");
			if (isPush) {
				playVideoData.setDeviceName(extras.getString("devicename"));
				// The channel arrives as a string; Integer.parseInt throws NumberFormatException
				// when it is not numeric.
				playVideoData.setChannel(Integer.parseInt(extras.getString("channel")));
				long time = extras.getLong("play_time");
				setPushPlayTime(time);
				playVideoData.setPush(true);
				playVideoData.setUsed(true);
				playVideoData.setPlayed(true);
				Calendar calendar = Calendar.getInstance();
				// A time of 0 or below keeps today's date; the month is stored 1-based.
				if (time > 0) {
					calendar.setTimeInMillis(time);
				}
				playVideoData.setYear(calendar.get(Calendar.YEAR));
				playVideoData.setMonth(calendar.get(Calendar.MONTH) + 1);
				playVideoData.setDay(calendar.get(Calendar.DAY_OF_MONTH));
				playVideoData.setAlarmType(extras.getInt("type"));
			}
			// The stored bundle is consumed, so a later onResume cannot replay the same push.
			playVideoBundle = null;
		}

		if (showChannelInfoText != null) {
			StringBuffer deviceName = new StringBuffer();
			StringBuffer channelName = new StringBuffer();

			if (extras != null) {
				deviceName.append(playVideoData.getDeviceName());
				channelName.append(getString(R.string.channel) + " ");
				int channel = playVideoData.getChannel();
				// Channels show one-based with two digits: channel 0 shows 01 and channel 9 shows
				// 10.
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
					// Marks the loop as running; onStop or a finished search sets isStopThread to
					// true and ends it.
					isStopThread = false;
					while (!isStopThread) {
						if (dev.isLogined()) {
							// 验证用户权限
							UserRightParam userRight = getUserRight(dev
									.getDvrId());
							// A failed channel right posts 106 for the no-authority toast and ends
							// the thread; a null right skips the check.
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
							// A new flag per search, so reports carrying an older flag no longer
							// match this pane.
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

	/**
	 * Creates TimeBarUtil and shares it with both bars and the scroll view, then waits for the
	 * time bar frame's layout to learn its size. The listener rebuilds the bar once each time
	 * isSetTimeBarWidth is cleared, which the layout methods do after rotation.
	 */
	private void initTimbar() {
		// refreshSelectVideoTimeBar reads the device time fields from this UTC calendar and copies
		// them into a local calendar, so the clock digits are kept rather than shifted by the time
		// zone offset.
		mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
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

	/**
	 * Fetches the shared singletons only once, but builds a new PlaybackVideoViewerManager on
	 * every call with the current handler; onResume and onActivityResult register that manager
	 * with mDataUpdater.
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

		// The calendar bar becomes as wide as TimeBarUtil computes for the visible width and as
		// tall as the frame.
		ViewGroup.LayoutParams lp = mCalendarProgressBar.getLayoutParams();
		mTimeBarUtil.setTimeBarWidth(totalWidth);

		lp.width = (int) mTimeBarUtil.getmTimeBarWidth();
		lp.height = videoViewHeight;

		mCalendarProgressBar.setLayoutParams(lp);
		// 移动到指定位置
		moveTo();
		mCalendarProgressBar.setHasVideoTime(isShowTimeBar);

		final List<VideoOneDayInfo> videoOneDayInfoList = getmVideoOneDayInfoList();
		if (isShowTimeBar && videoOneDayInfoList != null
				&& videoOneDayInfoList.size() > 0) {
			// The cached day is looked up and given to the bar off the UI thread; message 202 then
			// invalidates both bars on the handler's thread.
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
			// No cached data or no time bar wanted: only a redraw, with setHasVideoTime already
			// applied.
			mCalendarProgressBar.invalidate();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Leaving for real, not for the selection screen: ends the login loop, marks the background
	 * state, pauses running panes, cancels the screen-on task and unregisters
	 * mPlaybackVideoViewerManager from mDataUpdater.
	 */
	@Override
	public void onStop() {
		if (isPlaybackToStop) {
			isStopThread = true;
			isOnPauseBackground = true;
			// 遍历视频窗口，停止或暂停播放
			for (int i = 0; i < mPlayVideoDataList.size(); i++) {
				PlayVideoData info = mPlayVideoDataList.get(i);
				// Panes already stopped go through stopPlayVideo; any pane not paused is paused.
				if (info.isStop()) {
					stopPlayVideo(i);
				} else if (!info.isPause()) {
					pausePlayVideo(i);
				}
			}
			if (mSCreenOnTask != null) {
				mSCreenOnTask.cancel();
			}
			isShowBarType = -1;
			showOperationBtnInWindow();

			isRegister = false;
			mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
		}
		super.onStop();
	}
	private View parentView = null;
	
	private ResideMenu resideMenu = null;
	private DevicesManager mDevManager = null;
	
	/**
	 * Set by progressPlaySuccessful so itemPositionClick refreshes the bar and audio even when the
	 * position did not change.
	 */
	private boolean isFromProgressPlaySuccessful = false;
	/**
	 * Static and shared across instances; true between onActivityCreated and onDestroy, and
	 * startRender ignores frames otherwise.
	 */
	public static boolean isOnLine = false;
	
	/**
	 * Registers the observer if needed and runs a pending push. On a return from the background it
	 * restores the layout after 100 ms with message 123, toggles paused panes back through
	 * pauseOrPlayVideo and restarts the screen-on task; a return from the selection screen only
	 * re-arms isPlaybackToStop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (!isRegister) {
			mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
			isRegister = true;
		}
		if (!isOnPauseBackground && isPush) {
			initReusltData(playVideoBundle);
		}
		
		if (isPlaybackToStop && !isPush) {
			if (mLiveHandler != null) {
				Message msg = mLiveHandler.obtainMessage();
				msg.what = 123;
				mLiveHandler.sendMessageDelayed(msg, 100);
			}
			for (int i = 0; i < mPlayVideoDataList.size(); i++) {
				// Every paused pane is toggled, including panes paused by the user before leaving.
				if (mPlayVideoDataList.get(i).isPause()) {
					pauseOrPlayVideo(i);
				}
			}
			
			// A new task is needed each time because a cancelled TimerTask cannot be scheduled
			// again.
			mSCreenOnTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 225;
					mLiveHandler.sendMessage(msg);
				}
			};
			// First check after 1 s, then every 2 s.
			mSCreenOnTimer.schedule(mSCreenOnTask, 1000, 2000);
			return;
		} else if (!isPlaybackToStop) {
			isPlaybackToStop = true;
		}
		if (isPush) {
			isPush = false;
		}
	}
	
	/**
	 * Wires the header: the next button opens the selection screen, and the undo button opens the
	 * side menu taken from MainActivity with this handler.
	 */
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

	/**
	 * Opens the selection screen with request code 4; onActivityResult treats every request code
	 * the same way.
	 */
	private void gotoSelAllActivity() {
		isPlaybackToStop = false;
		Intent intent = new Intent(getActivity(), RemotePlaybackSelChannelActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("fetchDevice", 1);
		bundle.putInt("requestCode", 4);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 4);
	}

	/** 重置dialog显示时间   */
	private void resetDialogHideTime() {
		if (mLiveHandler != null) {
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
				sb.append("CH").append(channels.get(i) + 1);
				// 添加逗号，条件是，如果遍历到最后一个元素，则不加逗号
				if (i < channelsSize - 1) sb.append(",");
			}
			sb.append("]");
			sb.append("\r\n");
		}
		sb.append(getResources().getString(R.string.ids_stream_not_decode_playback));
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
	
	/**
	 * Handles the first-frame report for the pane found by dvrId, channel and flag. Only the first
	 * report per start acts, guarded by isPlaySuccessful. For the selected pane it re-runs
	 * itemPositionClick, then writes the header with a P2P or RELAY tag and clears the loading and
	 * stopped flags.
	 */
	private void progressPlaySuccessful(PlayVideoData tempPlayVideoData) {
		int videoPos = getPlayVideoDataPos(tempPlayVideoData.getDvrId(), tempPlayVideoData.getChannel(),
				tempPlayVideoData.getFlag());
		if (videoPos == -1) {
			return;
		}
		
		PlayVideoData playSuccessfulPlayVideoData = getPlayVideoData(videoPos);
		int sysVersionForDevice;
		StringBuffer sb;
		StringBuffer sb1;
		if (playSuccessfulPlayVideoData.isUsed() && !playSuccessfulPlayVideoData.isPlaySuccessful()) {
			playSuccessfulPlayVideoData.setPlaySuccessful(true);
			if (playSuccessfulPlayVideoData != null) {
				if (videoPos == mCurrPosition) {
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

					// Type 6 devices pass their analog channel count to getChannelName; others
					// pass 0.
					if (mEyeHomeDevice.getLoginRsp() != null
							&& AppUtil.getDeviceType(mEyeHomeDevice) == 6) {
						sysVersionForDevice = mEyeHomeDevice.getLoginRsp().getAnalogChNum();
					}
					sb.append(devName);
					sb1.append(AppUtil.getChannelName(getActivity(), playSuccessfulPlayVideoData.getChannel(),
							mEyeHomeDevice, sysVersionForDevice));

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
	
	/**
	 * Scrolls to the selected time: whole seconds between the first time and the selected time,
	 * times the width of one second; then redraws the time overlay.
	 */
	private void moveTo() {
		long time = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getFirstTime().getTimeInMillis();
		mTimeBarHorizontalScrollView.setRefresh(true);
		mTimeBarHorizontalScrollView.scrollTo(
				(int) ((time / 1000) * mTimeBarUtil.getOneSecWidth()), 0);
		mShowTimeProgressBar.invalidate();
	}
	
	/**
	 * Moves the selected time to a playback timestamp given in microseconds. Nothing changes for
	 * other panes, while dragging, for jumps over totalMillis (86,399,000 ms), for differences up
	 * to 500 ms, or once the selected time has reached the stop time. A selected 10:00:00 and a
	 * device time of 10:00:02 move the bar 2 s forward.
	 */
	private void refreshSelectVideoTimeBar(long micros, int pos) {
		if (pos != mCurrPosition) return;
		PlayVideoData playVideoData = getPlayVideoData(pos);
		boolean isRefresh = false;
		
		if (playVideoData == null || playVideoData.isDragingTimeBar()) return;
		
		mCurrDate.setTime((micros / 1000));
		mCurrCalendar.setTime(mCurrDate);
		
		Calendar t = Calendar.getInstance();
		t.set(mCurrCalendar.get(Calendar.YEAR), mCurrCalendar.get(Calendar.MONTH), mCurrCalendar
				.get(Calendar.DAY_OF_MONTH), mCurrCalendar.get(Calendar.HOUR_OF_DAY), mCurrCalendar.get(Calendar.MINUTE),
				mCurrCalendar.get(Calendar.SECOND));
		long tempTime = t.getTimeInMillis();
		long timeDifference = Math.abs(mTimeBarUtil.getSelectTime().getTimeInMillis() - tempTime);
		if (timeDifference > totalMillis) {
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

			// The session restarts after all seek threads were started.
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
					
					// The selected pane's audio is cut with 1 during single-frame steps.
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
	
	/**
	 * Steps one played and used pane; type 1 devices skip the audio cut. Returns 0 when the pane
	 * is not playing.
	 */
	private int playSingleFrame(int position) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(position);
		if (playVideoData != null && playVideoData.isPlayed() && playVideoData.isUsed()) {
			int devId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			if (position == mCurrPosition && isOpenAudio) {
				PlayVideoData data = getPlayVideoData(position);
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
	
	/**
	 * Message 28 handler: stops the pane matching dvrId, channel and flag, resets the label, icon
	 * and scroll, clears the bar and shows the mutex toast; buildTimeBar acts only when that pane
	 * is selected.
	 */
	private void progressManyOpteration(PlayVideoData data) {
		final PlayVideoData playVideoData = getPlayVideoData(data.getDvrId(), data.getChannel(),
				data.getFlag());
		if (playVideoData != null) {
			String info = getSpeedInfo(4);
			playbackSpeedText.setText(info);
			if (mScDevice != null) {
				mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), false);
			}
			resetMediaStatus();
			buildTimeBar(getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag()),
					mNormalScreenWidth, mNormalScreenHeight, false);
			showToast(R.string.msg_mutex_playback);
		}
	}
	
	/**
	 * Per-frame report for a pane. For the selected pane, unless the user drags, it schedules time
	 * bar work: in drag mode a delayed 210 resets the drag flags after 500 ms, otherwise 209 asks
	 * startTimeBarRefresh to follow playback. The frame is drawn only after the first-frame report
	 * set isPlaySuccessful.
	 */
	public void startRender(PlayVideoData playDefVideoData) {
		if (!isOnLine || playDefVideoData == null) {
			return;
		}
		int pos = getRenderView(playDefVideoData.getDvrId(), playDefVideoData.getChannel(), playDefVideoData.getFlag());
		if (pos >= 0 && pos < 4) {
			PlayVideoData playRenderVideoData = mPlayVideoDataList.get(pos);
			if (playRenderVideoData == null) {
				return;
			}
			
			if (pos == mCurrPosition && !playRenderVideoData.isDragingTimeBar()) {
				if (playRenderVideoData.isProgressDrag()) {
					if (!playRenderVideoData.isProgressDragRun()) {
						Message msg = mLiveHandler.obtainMessage();
						msg.what = 210;
						msg.arg1 = pos;
						mLiveHandler.sendMessageDelayed(msg, 500);
						// progressDragRun keeps one pending reset per drag, however many frames
						// arrive within the 500 ms.
						playRenderVideoData.setProgressDragRun(true);
					}
				} else {
					Message msg = mLiveHandler.obtainMessage();
					msg.what = 209;
					msg.arg1 = pos;
					mLiveHandler.sendMessage(msg);
				}
			}
			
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
	
	/**
	 * For a device on relay through DDNS with no task in mTimerTaskManager, schedules a one-shot
	 * task after 10 * 60 * 1000 = 600,000 ms that posts 204 with the ddnsid, but only if the pane
	 * is still selected then; the msg_relay toast is shown.
	 */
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
	
	/**
	 * 改变播放速度
	 * @param sign true 加速；false 减速
	 * @param position
	 * @return
     */
	public String videoPlayFF(boolean sign, int position) {
		String speed = getSpeedInfo(4);
		PlayVideoData playVideoData = getPlayVideoData(position);
		EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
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
			if (multiple > -1 && multiple < playSpeeds.length) {
				playVideoData.setPlaySpeedIndex(multiple);
				//非同步模式下才单独设置播放速度
				if (!isSync) {
					mScDevice.playFF(dvrId, channel, playSpeeds[multiple], mDevPlayBackCap);
				}
				if (position == mCurrPosition) {
					getPlayVideoData(position);
					// Type 1 devices keep their audio state.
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
			// Single-frame mode ends on any step, and the pause flag is set whenever the computed
			// index is not 4.
			playVideoData.setSingleFrame(false);
			if(multiple == 4)
				playVideoData.setPause(false);
			else
				playVideoData.setPause(true);
		}
		return speed;
	}

	/**
	 * Cancels both timers, stops every pane, and nulls the handler so worker threads that check it
	 * stop posting; a java.util.Timer cannot be reused after cancel.
	 */
	@Override
	public void onDestroy() {
		if (mSCreenOnTimer != null) {
			mSCreenOnTimer.cancel();
		}
		stopAllPlayVideoViews();
		isOnLine = false;
		relayStopTimer.cancel();
		isOnPauseBackground = false;

		mLiveHandler = null;
		if (resideMenu != null) {
			resideMenu.setmHandler(null);
		}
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
	
	/**
	 * Only ORIENTATION_PORTRAIT counts; an undefined orientation is neither portrait nor
	 * landscape.
	 */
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
			// A negative stamp ends the check with no change.
			if (currPlayTimeStamp < 0) {
				return;
			}
			long currPlayTime = TimeBarUtil.getTimeInMillis(currPlayTimeStamp);
			boolean refreshCondition = false;
			long selectTimeStamp = mTimeBarUtil.getSelectTime().getTimeInMillis();
			long intervalTime = currPlayTime - selectTimeStamp;
			if (intervalTime < 3 * 1000) {
				refreshCondition = true;
			}
			if (!refreshCondition) {
				currPlayVideoData.setLargeTimeCount(currPlayVideoData.getLargeTimeCount() + 1);
			}
			if (currPlayVideoData.getLargeTimeCount() == currPlayVideoData.getPlayCount()) {
				currPlayVideoData.setLargeTimeCount(0);
				refreshCondition = true;
			}
			if (selectTimeStamp == mTimeBarUtil.getFirstTime().getTimeInMillis()) {
				currPlayVideoData.setLargeTimeCount(0);
				refreshCondition = true;
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currPlayTime);
			if (mLiveHandler != null && currPlayTime > selectTimeStamp && intervalTime > 500 && refreshCondition) {
				final long tempPlayTimeStamp = currPlayTimeStamp;
				// In sync mode one message per position is posted from its own thread;
				// refreshSelectVideoTimeBar ignores every position but the selected one.
				if (isSync) {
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
				if (showChannelInfoText != null && showDevInfoText != null) {
					showDevInfoText.setText("");
					showChannelInfoText.setText("");
				}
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
				if (showChannel >= 9) {
					tempChannelName.append(showChannel + 1);
				} else {
					tempChannelName.append("0" + (showChannel + 1));
				}
				if (device.getP2pType() != 0){
					if(device.isUseDDNSid()) {
						if (device.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
							tempChannelName.append(" [RELAY]");
						} else {
							tempChannelName.append(" [P2P]");
						}
					}
				}
				if (showChannelInfoText != null && showDevInfoText != null) {
					showDevInfoText.setText(tempDeviceName);
					showChannelInfoText.setText(tempChannelName);
				}
				if (!tempPlayVideoData.isSingleFrame()) {
					String speed = getSpeedInfo(tempPlayVideoData.getPlaySpeedIndex());
					playbackSpeedText.setText(speed);
				}else {
					playbackSpeedText.setText(R.string.msg_sing_fram);
				}
			} else {
				if (showChannelInfoText != null && showDevInfoText != null) {
					showDevInfoText.setText("");
					showChannelInfoText.setText("");
				}
				String speed = getSpeedInfo(4);
				playbackSpeedText.setText(speed);
			}
		}
	}
	
	/**
	 * 移除多视图布局的所有视图对象
	 */
	private void removeAllViewsInMultiViewLayout() {
		for (int i = 1, leng = mPageViews.size(); i < leng; i++) {
			MultiViewLayout multiViewLayout = mPageViews.get(i);
			multiViewLayout.removeAllViews();
		}
	}
	
	/**
	 * Message 123 handler: rebuilds the four-pane mode while the fragment is attached; any
	 * exception is dropped.
	 */
	private void restoreLiveStatus() {
		if(getActivity() != null) {
			try {
				selectedModeAndRefreshViews(4, false);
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
					// Without a sel_list this takes onActivityResult's single-selection path,
					// which plays into mCurrPosition.
					onActivityResult(3, 2, intent);
				}
			}
		}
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
	 * @param isResetData 是否清空视图的信息
     */
	private void stopLivePlay(final int position, boolean isResetData) {
		if (position == mCurrPosition) {
			if (showChannelInfoText != null && showDevInfoText != null) {
				showDevInfoText.setText("");
				showChannelInfoText.setText("");
			}
			String speed = getSpeedInfo(4);
			playbackSpeedText.setText(speed);
		}
		PlayVideoData tempPlayVideoData = mPlayVideoDataList.get(position);
		EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(tempPlayVideoData.getDvrId());

		if (tempPlayVideoData != null) {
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

				if (mCurrPosition == position) {
					if (AppUtil.getDeviceType(device) == 1) {
						mLiveHandler.sendEmptyMessage(169);
					} else {
						mScDevice.playMute(tempPlayVideoData.getDvrId(), tempPlayVideoData.getChannel(), -1);
					}
				}

				mScDevice.playStop(dvrId, channel,isSync);

				removeLiveAnimAndView(position, 0);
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
		if (isResetData) {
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
		if (mPlayVideoDataList.size() > position && position >= 0) {
			tempPlayVideoData = mPlayVideoDataList.get(position);
			if (!tempPlayVideoData.isUsed())
				tempPlayVideoData = null;
		}
		if (tempPlayVideoData == null) {
			return;
		}
		if (mScDevice != null) {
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
		final String startRecordTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
		for (int i = 0, length = showViews; i < length; i++) {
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


    /**
     * Stops recording on every used, recording pane of the current page and toasts once if any
     * stopped.
     */
    private void stopALLRecordState() {
        // 外部存储不可用时直接返回
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            showToast(getString(R.string.nostorage));
            return;
        }

        boolean isShowRecordDone = false;

        for (int i = 0; i < showViews; i++) {
            int index = mCurrPageIndex + i;
            if (mPlayVideoDataList.size() > index && index >= 0) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(index);
                if (playVideoData == null || (!playVideoData.isUsed())) {
                    continue;
                }

                if (null != mScDevice) {
                    final int dvrId = playVideoData.getDvrId();
                    final int channel = playVideoData.getChannel();

                    if (playVideoData.isRecording()) {
                        playVideoData.setRecording(false);
                        new Thread() {
                            public void run() {
                                mScDevice.liveStopRecord(dvrId, channel);
                            };
                        }.start();

                        isShowRecordDone = true;
                    }
                }
            }
        }
        if (isShowRecordDone) {
            showToast(R.string.record_done);
        }

        showOperationBtnInWindow();
    }

    /**
     * Refreshes the overlay button of each pane on the page.
     */
    private void showOperationBtnInWindow() {
        for (int i = 0; i < showViews; i++) {
            showOperationBtnInWindow(i);
        }
    }

    /**
     * The overlay button shows only for used panes in snapshot (0) or record (1) mode; in record
     * mode its icon tells whether that pane is recording.
     */
    private void showOperationBtnInWindow(int index) {
        ButtonIcon btn = ((VideoViewerLayout) mDragGridViewAdapter
                .getItem(index)).getmOperationBtn();

        PlayVideoData playVideoData = mPlayVideoDataList.get(index);
        if (playVideoData.isUsed()) {
            if (!(isShowBarType == 0 || isShowBarType == 1)) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
                if (isShowBarType == 1) {
                    if (playVideoData.isRecording()) {
                        btn.getIcon()
                                .setImageResource(R.drawable.record_btn_pre_selector);
                    } else {
                        btn.getIcon()
                                .setImageResource(R.drawable.record_btn_selector);
                    }
                } else if (isShowBarType == 0) {
                    btn.getIcon().setImageResource(
                            R.drawable.snapshot_btn_selector);
                }
            }
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * onActivityResult runs before onResume, so the observer is registered here first. A null
     * intent, as from a cancelled selection, changes nothing. A result without sel_list plays one
     * channel into the selected pane; a list stops all panes and, outside sync mode, plays item i
     * into pane i.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(!isRegister){
            mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
            isRegister = true;
        }
        if (data == null) {
            return;
        }
        isHaveOneChannelNoRight = false;
        isPopToast = false;

        Bundle bundle = data.getExtras();
        boolean isFavorite = bundle.getBoolean("isFavorite");
        int year = bundle.getInt("year");
        int month = bundle.getInt("month");
        int day = bundle.getInt("day");
        // Missing keys default to alarm type -1 and count 1.
        int alarmType = bundle.getInt("alarm_type",-1);
        int count = bundle.getInt("count",1);
        ArrayList<ChildInfo> list = bundle.getParcelableArrayList("sel_list");
        if(null != list){
            // Number of selected channels; stopPlayByNoData counts it down and shows the
            // no-recording toast when it reaches 0.
            mSelVideosNum = list.size();
        }else{
            mSelVideosNum = 1;
        }

        // Sync counters restart for each result.
        countSyncPlay = 0;
        countPlay = 0;

        if(list == null){
            int dvrID = bundle.getInt("dvrId");
            String devName = bundle.getString("devicename");
            int channel = bundle.getInt("channel");

            PlayVideoData playVideoData = new PlayVideoData();
            playVideoData.setDvrId(dvrID);
            playVideoData.setDeviceName(devName);
            playVideoData.setChannel(channel);
            playVideoData.setAlarmType(alarmType);
            playVideoData.setYear(year);
            playVideoData.setMonth(month);
            playVideoData.setDay(day);

            if(isSync){
                onViewStopDragSync(playVideoData,count, true);
                return;
            }
            onViewStopDrag(playVideoData, mCurrPosition,count,true);
            return;

        }else{
            stopAllPlayVideoViews();

            if(!isSync){
                int size  = list.size();
                for(int i=0; i<size; i++){
                    PlayVideoData playVideoData = new PlayVideoData();
                    ChildInfo childInfo = list.get(i);
                    playVideoData.setDvrId(childInfo.getDvrId());
                    playVideoData.setDeviceName(childInfo.getDeviceName());
                    playVideoData.setChannel(childInfo.getChannel());
                    playVideoData.setAlarmType(alarmType);
                    playVideoData.setYear(year);
                    playVideoData.setMonth(month);
                    playVideoData.setDay(day);
                    onViewStopDrag(playVideoData, i,count, true);
                }
            }
        }
    }

    /**
     * Sync variant. A device that is not logged in gets message 147 for the target pane, or for
     * count panes from mCurrPageIndex. With count 1 it frees any other pane on the same channel,
     * copies the choice in, sets countSyncPlay to the played-pane count, stops the pane and
     * restarts every played pane one by one.
     */
    public void onViewStopDragSync(PlayVideoData playVideoData,int count, boolean isPlay){
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int position = getPlayVideoDataPos(playVideoData.getDvrId()
                ,playVideoData.getChannel(), playVideoData.getFlag());
        if(!device.isLogined()){
            if (mLiveHandler != null) {
                if(count == 1){
                    Message msg = mLiveHandler.obtainMessage();
                    msg.what = 147;
                    msg.arg1 = position;
                    mLiveHandler.sendMessage(msg);
                }else if(count >1){
                    for(int i=0; i<count; i++){
                        position = mCurrPageIndex + i;
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = 147;
                        msg.arg1 = position;
                        mLiveHandler.sendMessage(msg);
                    }
                }
            }
            return;
        }
        if(isSync && count == 1){
            stopExistLiveMiniView(playVideoData.getDeviceName(),
                    playVideoData.getChannel(),mCurrPosition);

            setPlayVideoData(playVideoData, position, isPlay);
            countSyncPlay = getAllVideoViewPlayedCount();
            countPlay  = 0;
            stopPlayVideo(false, position);
            for(int i=0; i<4; i++){
                PlayVideoData playVideoData2 = mPlayVideoDataList.get(i);
                if(playVideoData2.isPlayed()){
                    playVideoData2.setPause(false);
                    playVideoData2.setProgressDrag(false);
                    playVideoData2.setProgressDragRun(false);
                    onViewStopDrag(playVideoData2, i,1, isPlay);
                }
            }
        }
    }


    /**
     * 开始播放
     */

    public void onViewStopDrag(PlayVideoData playVideoData, int position,int count, boolean isPlay) {
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        if(!device.isLogined()){
            if (mLiveHandler != null) {
                if(count == 1){
                    Message msg = mLiveHandler.obtainMessage();
                    msg.what = 147;
                    msg.arg1 = position;
                    mLiveHandler.sendMessage(msg);
                }else if(count >1){
                    for(int i=0; i<count; i++){
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = 147;
                        msg.arg1 = mCurrPageIndex + i;
                        mLiveHandler.sendMessage(msg);
                    }
                }
            }
            return;
        }

        if(isPlay){
            // 一次最多刷新4个窗口
            int playCount = count;
            // At most four panes are prepared; a count of 6 becomes 4.
            if(playCount>4){
                playCount = 4;
            }
            for(int i=0; i<playCount; i++){
                PlayVideoData playVideoData2;
                int index;
                if(playCount == 1){
                    int channel = playVideoData.getChannel();
                    playVideoData2 = getPlayVideoData(position);

                    if(playVideoData2 != null && !playVideoData2.isReopen()){
                        // A single full start first frees any other pane showing the same device
                        // and channel.
                        if(playVideoData2.isNotOnlyShowTime() && playCount == 1){
                            stopExistLiveMiniView(playVideoData.getDeviceName(),
                                    channel,position);
                        }
                    }
                    index = position;
                }else{
                    index = mCurrPageIndex + i;
                    playVideoData2 = getPlayVideoData(index);
                }
                playVideoData2.setPush(false);
                playVideoData2.setPlayCount(10);
                playVideoData2.setLoading(true);
                playVideoData2.setDragingTimeBar(false);
                playVideoData2.setProgressDrag(false);
                playVideoData2.setProgressDragRun(false);
                playVideoData2.setPlaySuccessful(false);
                VideoViewerLayout videoViewLayout = getVideoViewerLayout(
                        index);
                videoViewLayout.getVideoViewer().loadingRefresh(-1,-1,"");
            }
            if(count>1){
                if(isSync){
                    mScDevice.stopPlaySync(true);
                }
                // When several windows are filled, played windows from count up to 35 are stopped.
                // getPlayVideoData returns null past the end of the list, and those slots are skipped.
                for(int i=count; i<36; i++){
                    PlayVideoData playVideoData2 = getPlayVideoData(i);
                    if(playVideoData2 != null && playVideoData2.isPlayed()){
                        if(playVideoData2.isNotOnlyShowTime()){
                            // Played full-mode panes beyond the requested count are emptied.
                            stopPlayVideoView(i, false, true, true);
                        }
                    }
                }
            }

            // playVoide receives the capped count.
            playVoide(playVideoData, position,playCount, isPlay);
        }else{
            playVoide(playVideoData, position, count, isPlay);
        }
    }

    // 判断当前页面视频播放窗口是否有时间轴停止的窗口
    private boolean checkCurrPageVideoViewIsPause() {
        int playVideosSize = mPlayVideoDataList.size();
        int totalViews = mCurrPageIndex + showViews;
        if (playVideosSize > 0 && playVideosSize >= totalViews) {
            for (int i = mCurrPageIndex; i < totalViews; i++) {
                final PlayVideoData playData = mPlayVideoDataList.get(i);
                if (playData.isPlayed()
                        && playData.isStop()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plays favorite channels from the database into the first panes. The page size comes from
     * getPageViews, and panes from the favorite count up to 3 are stopped. A missing device or a
     * user without playback right ends the loop. For 3 favorites the page has 4 panes: panes 0 to
     * 2 load and pane 3 is stopped.
     */
    private void progressFavoriteListPlay() {
        EyeHomeDevice[] devices = mDevManager.getAllDevices();
        if (devices == null || devices.length <= 0) {
            return;
        }


        List<ChildInfo> list = mDBhelper.loadFavoriteChannels(devices);
        if(list == null){
            return;
        }
        int remoteSize = list.size();
        oldPage = 0;
        showViews = getPageViews(remoteSize);
        oldShowViews = showViews;
        mPages = 1;
        mTotalViews = showViews * mPages;
        mCurrPageIndex = 0;
        setAllVideoViewsToNormalScreen();

        if (mLiveViewPager.getCurrentItem() != 0) {
            mLiveViewPager.setCurrentItem(0);
        }

        if(remoteSize > mTotalViews){
            remoteSize = mTotalViews;
        }
        int getCount = showViews;
        if(remoteSize<showViews){
            getCount = remoteSize;
        }
        // Frees the panes after the last favorite.
        for(int i=remoteSize; i<4; i++){
            stopPreVideoView(i, false);
        }

        for(int i=0; i<remoteSize; i++){
            ChildInfo childInfo = list.get(i);
            EyeHomeDevice device = mDevManager
                    .getEyeHomeDeviceByDevName(childInfo.getDeviceName());

            int playType = 1;
            if(device != null && device.getDeviceType() == 2){
                playType = 2;
            }
            if( device == null){
                return;
            }
            UserRightParam userRight = device.getUsrRight();
            if(null != userRight){
                if(0 == userRight.UserPlayBack){
                    toastUserAuthorized();
                    return;
                }
            }

            if( i < getCount){
                playVideoAfterStopPreVideo(i,
                        childInfo.getDeviceName(),
                        childInfo.getChannel(), true, true, playType);
            }else {
                playVideoAfterStopPreVideo(i,
                        childInfo.getDeviceName(),
                        childInfo.getChannel(), false, false, playType);
            }
        }
    }

    /**
     * Plays a given channel list like progressFavoriteListPlay, but stops all panes first, skips
     * devices that are missing or not logged in, and never goes past pane 3.
     */
    private void progressPlayVideoList(ArrayList<ChildInfo> dvrParamList) {
        EyeHomeDevice[] devices = mDevManager.getAllDevices();
        if (devices == null || devices.length <= 0) {
            return;
        }

        int remoteSize = dvrParamList.size();
        if (remoteSize <= 0) {
            return;
        }

        oldPage = 0;
        showViews = getPageViews(remoteSize);
        oldShowViews = showViews;
        mPages = 1;
        mTotalViews = showViews * mPages;
        mCurrPageIndex = 0;
        setAllVideoViewsToNormalScreen();

        if (mLiveViewPager.getCurrentItem() != 0) {
            mLiveViewPager.setCurrentItem(0);
        }

        if(remoteSize > mTotalViews){
            remoteSize = mTotalViews;
        }
        int getCount = showViews;
        if(remoteSize<showViews){
            getCount = remoteSize;
        }

        stopAllLiveVideoViews(true);

        for(int i=0; i<remoteSize; i++) {
            ChildInfo childInfo = dvrParamList.get(i);
            EyeHomeDevice device = mDevManager
                    .getEyeHomeDeviceByDvrID(childInfo.getDvrId());
            if(device == null || !device.isLogined()){
                continue;
            }
            int playType = 1;
            if(device != null && device.getDeviceType() == 2){
                playType = 2;
            }

            UserRightParam userRight = device.getUsrRight();
            if(null != userRight){
                if(0 == userRight.UserPlayBack){
                    toastUserAuthorized();
                    return;
                }
            }
            if(i<4){
                if( i < getCount){
                    playVideoAfterStopPreVideo(i,
                            device.getDeviceName(),
                            childInfo.getChannel(), true, true, playType);
                }else {
                    playVideoAfterStopPreVideo(i,
                            device.getDeviceName(),
                            childInfo.getChannel(), false, false, playType);
                }
            }else{
                return;
            }
        }

    }

    // 停止页面已经回放的视频
    private void stopAllLiveVideoViews(boolean isSetLoadImage) {
        if (showChannelInfoText != null && showDevInfoText != null) {
            showDevInfoText.setText("");
            showChannelInfoText.setText("");
        }
        String speedString =getSpeedInfo(4);
        playbackSpeedText.setText(speedString);
        stopAllRelayTimerTask();

        int playVideoSize = mPlayVideoDataList.size();

        if (null != mScDevice) {

            if(isSync) mScDevice.stopPlaySync(true);
            for (int i = 0; i < playVideoSize; i++) {
                final PlayVideoData playVideoData = mPlayVideoDataList.get(i);

                if (playVideoData.isUsed()) {
                    stopLivePlay(i, isSetLoadImage);
                }
            }
        }
    }

    /**
     * Same as stopAllLiveVideoViews except that the pane at position keeps playing and only the
     * channel text is cleared.
     */
    private void stopAppointedLiveVideoViews(boolean isSetLoadImage, int position) {
        if(showChannelInfoText != null){
            showChannelInfoText.setText("");
        }
        String speedString =getSpeedInfo(4);
        playbackSpeedText.setText(speedString);
        stopAllRelayTimerTask();

        int playVideoSize = mPlayVideoDataList.size();

        if (null != mScDevice) {

            if(isSync) mScDevice.stopPlaySync(true);
            for (int i = 0; i < playVideoSize; i++) {
                if(i != position){
                    final PlayVideoData playVideoData = mPlayVideoDataList.get(i);

                    if (playVideoData.isUsed()) {
                        stopLivePlay(i, isSetLoadImage);
                    }
                }
            }
        }
    }

    // 停止定时器任务
    private void stopAllRelayTimerTask() {
        mTimerTaskManager.clearTimerTask();
    }

    /**
     * Issues the actual playStart for a full pane, from hour:minute:second to 23:59:59 of the
     * pane's date, after giving it a fresh flag so later device reports match this start. It then
     * updates the sync count, posts 204 when the source changed, and sets the sound button and
     * audio for the selected pane.
     */
    private void startPlayVideo(PlayVideoData playVideoData, int hour, int minute,
                                int second, boolean isSeekPlay) {
        int playback = 0;
        EyeHomeDevice device = mDevManager
                .getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        if (null != device && device.getLoginRsp() != null) {
            playback = device.getLoginRsp().getDevPlayBackCap();
        }
        playVideoData.setFlag(System.currentTimeMillis());
        if(playVideoData.isNotOnlyShowTime()){

            mScDevice.playStart(playVideoData
                    .getDvrId(), playVideoData.getChannel(),
                    playVideoData.getYear(), playVideoData
                            .getMonth(), playVideoData.getDay(), hour,
                    minute, second, 23, 59, 59,
                    isSync,playVideoData.getFlag(),playVideoData.getAlarmType(),
                    playback,0);
        }
        // Each sync start counts toward countSyncPlay; outside sync the count stays 0.
        if(isSync){
            countPlay++;
        }else{
            countPlay = 0;
        }
        playSync(playVideoData.isNotOnlyShowTime());

        int position = getPlayVideoDataPos(
                playVideoData.getDvrId(), playVideoData.getChannel(),playVideoData.getFlag());

        // A changed device, channel or date posts 204 to rebuild the bar; the position is compared
        // with mCurrPageIndex here.
        if(isSeekPlay){
            if ((playVideoData.getDvrId() != playVideoData.getOldDvrId()
                    || playVideoData.getChannel() != playVideoData.getOldChannel()
                    || playVideoData.getYear() != playVideoData.getOldYear()
                    || playVideoData.getMonth() != playVideoData.getOldMonth()
                    || playVideoData.getDay() != playVideoData.getOldDay())
                    && mLiveHandler != null && position == mCurrPageIndex) {
                Message reStartMsg = mLiveHandler.obtainMessage();
                reStartMsg.what = 204;
                reStartMsg.arg1 = position;
                mLiveHandler.sendMessage(reStartMsg);
            }
        }

        if(playVideoData.isNotOnlyShowTime() && position == mCurrPosition){
            PlayVideoData pvd = getPlayVideoData(position);
            if (pvd == null){
                return;
            }

            EyeHomeDevice pvdDevice = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int deviceType = AppUtil.getDeviceType(pvdDevice);

            int volume = 0;
            if(!isOpenAudio){
                volume = -1;
            }
            if(deviceType == 1){
                mLiveHandler.sendEmptyMessage(170);
            }else{
                mLiveHandler.sendEmptyMessage(169);
                if(isOpenAudio) mScDevice.playMute(
                        playVideoData.getDvrId(), playVideoData.getChannel(), volume);
            }

        }
    }

    /**
     * Starts the sync session once the number of starts reaches the expected count. With 3 played
     * panes countSyncPlay is 3; if one fails it drops to 2, and the second start then calls
     * startPlaySync and resets countPlay.
     */
    private void playSync(boolean isStart){
        if(countSyncPlay == countPlay && isSync){
            if(isStart) mScDevice.startPlaySync();
            countPlay = 0;
        }
    }

    public int getPlayVideoDataPos(int dvrId, int channel, long flag) {
        PlayVideoData playVideoData = null;
        int playVideoListSize = mPlayVideoDataList.size();
        for (int i = 0; i < playVideoListSize; i++) {
            playVideoData = mPlayVideoDataList.get(i);
            if (dvrId == playVideoData.getDvrId()
                    && channel == playVideoData.getChannel()
                    && flag == playVideoData.getFlag()
                    ) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns null for positions outside the list instead of throwing.
     */
    public PlayVideoData getPlayVideoData(int pos) {

        if (mPlayVideoDataList.size() <= pos || pos < 0) {
            return null;
        }

        return mPlayVideoDataList.get(pos);
    }

    /**
     * First pane showing this device and channel, ignoring the flag; searchDayDetail uses it to
     * spot an outdated report.
     */
    public PlayVideoData getPlayVideoData(int dvrID, int channel) {
        PlayVideoData playVideoData = null;
        int playVideoListSize = mPlayVideoDataList.size();

        for (int i = 0; i < playVideoListSize; i++) {
            playVideoData = mPlayVideoDataList.get(i);
            if (dvrID == playVideoData.getDvrId()
                    && channel == playVideoData.getChannel()) {
                return playVideoData;
            }
        }

        return null;
    }

    public PlayVideoData getPlayVideoData(int dvrID, int channel,long flag) {
        PlayVideoData playVideoData = null;
        int playVideoListSize = mPlayVideoDataList.size();

        for (int i = 0; i < playVideoListSize; i++) {
            playVideoData = mPlayVideoDataList.get(i);
            if (dvrID == playVideoData.getDvrId()
                    && channel == playVideoData.getChannel()
                    && flag == playVideoData.getFlag()) {
                return playVideoData;
            }
        }

        return null;
    }

    // 停止指定位置的已在回放的视频，释放状态及连接
    private void stopPreVideoView(int position, boolean isSetLoadImage) {

        if (position == mCurrPosition) {
            if (showChannelInfoText != null && showDevInfoText != null) {
                showDevInfoText.setText("");
                showChannelInfoText.setText("");
            }
            String speedString =getSpeedInfo(4);
            playbackSpeedText.setText(speedString);
        }

        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(position);
        videoViewerLayout.hidePTZArrowTool();
        PlayVideoData playVideoData = mPlayVideoDataList.get(position);
        if(playVideoData != null){
            playVideoData.setPlaySuccessful(false);
        }

        if (isSetLoadImage) {
            videoViewerLayout.getVideoViewer().loadingRefresh(-1,-1,null);
        } else {
            videoViewerLayout.getVideoViewer().stopRefresh(-1,-1);
        }

        EyeHomeDevice device = null;
        if ((playVideoData.isUsed() || playVideoData.isLoading()) && null != mScDevice) {
            device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            final int dvrID = playVideoData.getDvrId();
            final int channel = playVideoData.getChannel();

            if(playVideoData.isRecording()){
                changeRecordState(position,false);
            }
            if(mCurrPosition == position){
                mScDevice.playMute(dvrID, channel, -1);
            }

            mScDevice.playStop(dvrID, channel, false);

            if(device != null && device.isUseDDNSid()){
                String ddnsId = device.getDdnsid();
                int count = 0;
                for(int i=0; i<mTotalViews; i++){
                    PlayVideoData playVideoDataTmp = mPlayVideoDataList.get(i);
                    if(playVideoDataTmp.isUsed()){
                        if(i != position){
                            EyeHomeDevice deviceTmp = mDevManager.getEyeHomeDeviceByDvrID(playVideoDataTmp.getDvrId());
                            if(deviceTmp.isUseDDNSid()&&ddnsId.equalsIgnoreCase(deviceTmp.getDdnsid())){
                                count++;
                            }
                        }
                    }
                }

                if(count == 0 && mTimerTaskManager.isTimerTaskExist(ddnsId)){
                    mTimerTaskManager.removeTimerTask(ddnsId);
                }
            }
        }

        playVideoData.setUsed(false);

        if (isSetLoadImage) {
            playVideoData.setLoading(true);
            playVideoData.setPlayed(true);
        } else {
            playVideoData.setLoading(false);
            playVideoData.setPlayed(false);
        }
        playVideoData.setChannel(-1);
        if(device != null){
            // The device's cached user right is cleared, so the next start queries it again.
            device.setUsrRight(null);
        }
        playVideoData.setDvrId(-1);
        playVideoData.setStop(true);
    }

    /**
     * Replaces pane content: stops the pane, optionally frees other panes on the same channel,
     * fills the new name and channel with a fresh flag, and finishes in handleLiveStart on a
     * worker thread.
     */
    private void playVideoAfterStopPreVideo(final int position, final String devName, final int channel,
                                            boolean isLoading, boolean isStopAutoFind, final int streamType) {

        stopPreVideoView(position, isLoading);

        if (isStopAutoFind) {
            checkAndStopSameVideoView(devName, channel);
        }

        PlayVideoData playVideoData = mPlayVideoDataList.get(position);
        playVideoData.setChannel(channel);
        playVideoData.setDeviceName(devName);
        playVideoData.setPlayed(true);
        playVideoData.setStop(false);
        playVideoData.setFlag(System.currentTimeMillis());

        new Thread() {
            @Override
            public void run() {
                handleLiveStart(devName, channel, position, isLoading, streamType);
                super.run();
            }

        }.start();
    }

    //检查和中断其他的分屏（同一个通道）
    private void checkAndStopSameVideoView(String devName, int channel) {
        int size = mPlayVideoDataList.size();
        for (int i = 0; i < size; i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            int ch = playVideoData.getChannel();
            String devName1 = playVideoData.getDeviceName();

            if (ch == channel && devName1.equalsIgnoreCase(devName)) { // 图表上有相同的则中断所显示图表
                stopPreVideoView(i, false);
                break;
            }
        }
    }

    /**
     * Runs on a worker thread. When loading, marks the pane used and posts 0x7f with the pane
     * index, waits in 500 ms steps for the device login while the pane stays used, checks user and
     * channel rights, sets the stream type and applies the audio choice to the selected pane.
     */
    private void handleLiveStart(String devName, int channel, int position, boolean isLoading,
                                 int streamType) {
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDevName(devName);
        int dvrID = device.getDvrId();
        PlayVideoData playVideoData = mPlayVideoDataList.get(position);
        if (playVideoData != null) {
            playVideoData.setPlaySuccessful(false);
        }
        playVideoData.setDvrId(dvrID);

        if (isLoading) {
            playVideoData.setUsed(true);
            if (mLiveHandler != null) {
                Message msg = mLiveHandler.obtainMessage();
                msg.what = 0x7f;
                Bundle data = new Bundle();
                data.putInt("view", position);
                msg.setData(data);
                mLiveHandler.sendMessage(msg);
            }
        }


        if (isLoading) {
            while (!device.isLogined()) {
                if (!playVideoData.isUsed()) {
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException exception) {
                }
            }

            checkUserAuthority(device, position, dvrID, channel, playVideoData);
            if (!AppUtil.checkChannelRight(device, channel, 1)) {
                toastHideVideoView(position);
                if(!isHaveOneChannelNoRight){
                    toastChannelAuthorized();
                }
                playVideoData.setLoading(false);
                playVideoData.setUsed(false);
                isHaveOneChannelNoRight = true;
                return;
            }

            playVideoData.setStreamType(streamType);
            if (position == mCurrPosition) {
                int isMute = isOpenAudio ? 0 : -1;
                mScDevice.playMute(dvrID, channel, isMute);
            }

        }

    }

    /**
     * Fetches the user right when the device has none cached: up to 10 tries about 500 ms apart,
     * stopping early once the pane is no longer used. A right without playback hides the pane with
     * a toast; after 10 failures message 128 is posted with the pane, dvrId and channel.
     */
    private void checkUserAuthority(EyeHomeDevice device, int position, int dvrID, int channel, PlayVideoData playVideoData) {
        if (device.getUsrRight() == null) {
            UserRightParam mUserRightParam = getUserRight(device.getDvrId());
            int times = 0;
            while (times != 10) {
                times++;
                if (mUserRightParam != null) {
                    device.setUsrRight(mUserRightParam);
                    if (mUserRightParam.UserPlayBack == 0) {
                        toastHideVideoView(position);
                        toastUserAuthorized();
                        playVideoData.setLoading(false);
                        playVideoData.setUsed(false);
                        return;
                    }
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException exception) {
                }
                if (!playVideoData.isUsed()) {
                    return;
                }
                mUserRightParam = getUserRight(device.getDvrId());
            }
            if (mLiveHandler != null) {
                Message msg = mLiveHandler.obtainMessage();
                msg.what = 128;
                Bundle data = new Bundle();
                data.putInt("view", position);
                data.putInt("dvrId", dvrID);
                data.putInt("channel", channel);
                msg.setData(data);
                mLiveHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 0x69 is 105, which the handler routes to removeLiveAnimAndView for arg1.
     */
    private void toastHideVideoView(int position) {
        if (mLiveHandler != null) {
            Message msgMsg = mLiveHandler.obtainMessage();
            msgMsg.what = 0x69;
            msgMsg.arg1 = position;
            mLiveHandler.sendMessage(msgMsg);
        }
    }

    /**
     * 0x6b is 107, shown as the channel-limited toast.
     */
    private void toastChannelAuthorized() {
        if (mLiveHandler != null) {
            mLiveHandler.sendEmptyMessage(0x6b);
        }
    }

    /**
     * 0x6a is 106, shown as the no-authority toast.
     */
    private void toastUserAuthorized() {
        if (mLiveHandler != null) {
            mLiveHandler.sendEmptyMessage(0x6a);
        }
    }

    /**
     * Stops the pane's view refresh, optionally returns a full-screen viewer, and resets the pane
     * state through resetLiveMiniView.
     */
    public void stopPlayVideoView(int position, boolean checkIsFull, boolean isPop, boolean isResetData) {
        VideoViewerLayout videoViewerLayout = getVideoViewerLayout(position);
        PlayVideoData playVideoData = getPlayVideoData(position);
        int dvrId = playVideoData.getDvrId();
        int channel = playVideoData.getChannel();
        videoViewerLayout.getVideoViewer().stopRefresh(dvrId, channel);

        if (checkIsFull) {
            videoViewerLayout.pushVideoViewer();
        }
        resetLiveMiniView(position, isPop, isResetData, false);
    }

    public VideoViewerLayout getVideoViewerLayout(int position) {
        if (mDragGridViewAdapter == null) {
            return null;
        }
        if (position < 0) {
            return null;
        }
        return (VideoViewerLayout) mDragGridViewAdapter.getItem(position);
    }

    /**
     * Ends playback for a pane that is used, loading or played. When this is the device's only
     * pane and it uses relay through DDNS with login type 1, its relay timer is removed.
     * isResetData empties the pane; otherwise device and channel stay, and isKeepState false also
     * marks it stopped and unused.
     */
    private void resetLiveMiniView(int position, boolean isPop, boolean isResetData, boolean isKeepState) {
        PlayVideoData playVideoData = getPlayVideoData(position);

        if (null != playVideoData) {
            playVideoData.setPlaySuccessful(false);
        } else {
            return;
        }
        if (!playVideoData.isUsed() && !playVideoData.isLoading() && !playVideoData.isPlayed()) {
            return;
        }

        if (mCurrPosition == position) {
            mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
        }

        // The count includes this pane, so 1 means no other pane shows the same device name.
        int currVideoCount = getLiveMiniViewByName(playVideoData.getDeviceName());

        if (currVideoCount == 1) {
            EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
            if (null != device && device.isUseDDNSid()) {
                if (device.getLoginType() == 1
                        && device.getConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
                    String ddnsId = device.getDdnsid();
                    removeRelayPlayTimerTask(ddnsId);
                }
            }
        }

        if (playVideoData.isRecording()) {
            stopRecord(playVideoData);
        }

        if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
            mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), isSync);
        }

        if (isResetData) {
            playVideoData.setDeviceName("");
            playVideoData.setDvrId(-1);
            playVideoData.setChannel(-1);
            playVideoData.setOldDvrId(-1);
            playVideoData.setOldChannel(-1);
            playVideoData.setStop(true);
            playVideoData.setPlayed(false);
            playVideoData.setUsed(false);
            playVideoData.setLoading(false);
            playVideoData.setRecording(false);
            playVideoData.setPause(false);
            playVideoData.setSingleFrame(false);
            playVideoData.setYear(0);
            playVideoData.setMonth(0);
            playVideoData.setDay(0);
            playVideoData.setOldYear(0);
            playVideoData.setOldMonth(0);
            playVideoData.setOldDay(0);
            playVideoData.setSearchChannelObjects(null);
            playVideoData.setStreamType(-1);
            playVideoData.setOldStreamType(-1);
            playVideoData.setPosition(-1);
            playVideoData.setProgressDrag(false);
            playVideoData.setPlaySpeedIndex(4);
            playVideoData.setPush(false);
        } else {
            if (isKeepState == false) {
                playVideoData.setStop(true);
                playVideoData.setUsed(false);
                playVideoData.setLoading(false);
            }

            playVideoData.setRecording(false);
            playVideoData.setPlaySpeedIndex(4);
            playVideoData.setPush(false);
        }
        // Every reset leaves the pane in full-play mode and clears reopen.
        playVideoData.setNotOnlyShowTime(true);
        if (playVideoData.isReopen()) {
            playVideoData.setReopen(false);
        }
    }

    /**
     * Counts panes whose device name matches, ignoring case.
     */
    public int getLiveMiniViewByName(String devName) {
        int count = 0;
        int size = mPlayVideoDataList.size();
        for (int i = 0; i < size; i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            String name = playVideoData.getDeviceName();
            if (devName.equalsIgnoreCase(name)) {
                count++;
            }
        }
        return count;
    }

    public void removeRelayPlayTimerTask(String ddnsID) {
        if (ddnsID == null || ddnsID.equals("")) {
            return;
        }
        mTimerTaskManager.removeTimerTask(ddnsID);
    }

    public void stopRecord(PlayVideoData playVideoData) {
        playVideoData.setRecording(false);
        mScDevice.playRecordStop(playVideoData.getDvrId(), playVideoData.getChannel());
    }

    //第一步就要判断是否存在相同通道在播放
    private void stopExistLiveMiniView(String devName, int channel, int position) {
        int size = mPlayVideoDataList.size();

        if (isSync) {
            mScDevice.stopPlaySync(true);
        }

        for (int i = 0; i < size; i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            if (position == i) {
                continue;
            }

            String deviceName = playVideoData.getDeviceName();
            if (devName.equals(deviceName)) {
                if (channel == playVideoData.getChannel()) {

                    stopPlayVideoView(i, false, true, true);
                    break;
                }
            }
        }
    }

    /**
     * Copies a selection into the pane, saving its current device, channel and date as the old
     * values first so startPlayVideo can tell whether the source changed. Only a full start marks
     * the pane used and unpaused.
     */
    private void setPlayVideoData(PlayVideoData playVideoData, int position
            , boolean isNotOnlyShowTime) {
        PlayVideoData playVideoData2 = mPlayVideoDataList.get(position);

        playVideoData2.setOldChannel(playVideoData2.getChannel());
        playVideoData2.setOldDvrId(playVideoData2.getDvrId());
        playVideoData2.setOldYear(playVideoData2.getYear());
        playVideoData2.setOldMonth(playVideoData2.getMonth());
        playVideoData2.setOldDay(playVideoData2.getDay());

        if (isNotOnlyShowTime) {
            playVideoData2.setUsed(true);
        }
        playVideoData2.setPlayed(true);
        playVideoData2.setDvrId(playVideoData.getDvrId());
        playVideoData2.setChannel(playVideoData.getChannel());
        playVideoData2.setDeviceName(playVideoData.getDeviceName());
        playVideoData2.setYear(playVideoData.getYear());
        playVideoData2.setMonth(playVideoData.getMonth());
        playVideoData2.setDay(playVideoData.getDay());
        playVideoData2.setAlarmType(playVideoData.getAlarmType());
        playVideoData2.setSingleFrame(false);
        if (isNotOnlyShowTime) {
            playVideoData2.setPause(false);
        }

        playVideoData2.setNotOnlyShowTime(isNotOnlyShowTime);
    }

    public int getAllVideoViewPlayedCount() {
        int playedCount = 0;
        PlayVideoData playVideoData;
        int size = mPlayVideoDataList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isPlayed()) {
                    playedCount++;
                }
            }
            return playedCount;
        } else {
            return playedCount;
        }
    }

    /**
     * Returns true when at least one pane was played in the all-pane or sync case, or the single
     * pane's result otherwise. Sync mode ends the session, stops all four panes and resets the
     * sync speed to x1.
     */
    public boolean stopPlayVideo(boolean isAllVideoView,
                                 int position) {
        boolean result = true;
        if (isSync) {
            mScDevice.stopPlaySync(true);
            result = this.checkAllVideoViewIsPlayed();
            for (int i = 0; i < 4; i++) {
                stopPlayVideo(i);
            }
            mScDevice.playFFSync(playSpeeds[4]);
        } else {
            if (isAllVideoView) {
                result = this.checkAllVideoViewIsPlayed();
                for (int i = 0; i < 4; i++) {
                    stopPlayVideo(i);
                }
            } else {
                result = stopPlayVideo(position);
            }
        }
        return result;
    }

    public boolean checkAllVideoViewIsPlayed() {
        PlayVideoData playVideoData;
        boolean isAllPlayed = false;
        int size = mPlayVideoDataList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isPlayed()) {
                    isAllPlayed = true;
                    break;
                }
            }
        }

        return isAllPlayed;
    }

    /**
     * Stops a played pane but keeps its device, channel and date, marks it paused at x1 and resets
     * the selected time when it is the selected pane; returns false for a pane never played.
     */
    public boolean stopPlayVideo(int position) {
        mTimeBarHorizontalScrollView.scrollTo(0, 0);
        PlayVideoData playVideoData = getPlayVideoData(position);
        EyeHomeDevice   device = mDevManager.getEyeHomeDeviceByDvrID(
                playVideoData.getDvrId());
        int playBackCap=0;
        if(device != null&&device.getLoginRsp()!=null){
            playBackCap= device.getLoginRsp().getDevPlayBackCap();
        }
        if (playVideoData != null && playVideoData.isPlayed()) {
            if(!isSync){
                mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], playBackCap);
            }
            playVideoData.setPlaySpeedIndex(4);
            stopPlayVideoView(position, false, true, false);
            playVideoData.setPause(true);
            playVideoData.setSingleFrame(false);
            if(position == mCurrPosition){
                mTimeBarUtil.resetSelectTime();
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * A template without a positive dvrId plays nothing. One pane plays at position; several panes
     * each start at mCurrPageIndex + i from the same template.
     */
    private void playVoide(PlayVideoData playVideoData, int position, int nums, boolean isNotOnlyShowTime) {
        if (playVideoData == null || playVideoData.getDvrId() <= 0) {
            return;
        }
        if (nums == 1) {
            startPlayVideo(playVideoData, position, isNotOnlyShowTime);
        } else if (nums > 1) {
            for (int i = 0; i < nums; i++) {
                startPlayVideo(playVideoData, mCurrPageIndex + i, isNotOnlyShowTime);
            }
        }
    }

    /**
     * Checks rights and prepares one pane, then a worker thread waits for login and posts 0xd6
     * (214) after 1000 ms, which runs the day search. Rights are fetched up to ten times back to
     * back; a missing playback or channel right stops the pane and shows each toast once per
     * batch. Each failure path lowers countSyncPlay in sync mode so playSync is not blocked.
     */
    private void startPlayVideo(PlayVideoData playVideoData, int playPosition, boolean isNotOnlyShowTime) {
        PlayVideoData pvData = getPlayVideoData(playPosition);
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        boolean isPlayBack = false;
        UserRightParam userRight = null;
        userRight = getUsrRight(playVideoData.getDvrId());
        int times = 0;
        while (times != 10) {
            times++;
            if (userRight != null) {
                device.setUsrRight(userRight);
                isPlayBack = userRight.UserPlayBack == 0 ? false : true;
                if (!isPlayBack) {
                    stopPlayVideoView(playPosition, false, true, true);
                    if (mLiveHandler != null) {
                        if (!isPopToast) {
                            mLiveHandler.sendEmptyMessage(0x6a);

                        }

                    }
                    isPopToast = true;
                    if (isSync) {
                        countSyncPlay--;
                    }
                    playSync(isNotOnlyShowTime);
                    return;
                }

                if (!AppUtil.checkChannelRight(device, playVideoData.getChannel(), 1)) {
                    stopPlayVideoView(playPosition, false, true, true);
                    if (mLiveHandler != null) {

                        if (!isHaveOneChannelNoRight) {
                            mLiveHandler.sendEmptyMessage(0x6b);

                        }
                    }
                    isHaveOneChannelNoRight = true;
                    if (isSync) {
                        countSyncPlay--;
                    }
                    playSync(isNotOnlyShowTime);
                    return;
                }
                if (isNotOnlyShowTime && mCurrPosition == playPosition && pvData.isRecording()) {
                    stopRecord(pvData);
                }
                // The pane's old playback stops before its data is replaced.
                if (isNotOnlyShowTime && pvData.isUsed()) {
                    mScDevice.playStop(pvData.getDvrId(), pvData.getChannel(), isSync);


                }

                setPlayVideoData(playVideoData, playPosition, isNotOnlyShowTime);
                // A push start marks pane 0 as pushed once, so searchDayDetail starts it at
                // pushPlayTime.
                if (isNotOnlyShowTime && playPosition == 0 && isPush) {
                    pvData.setPush(true);
                    isPush = false;
                }
                // wait for the device login, then ask the handler to start playback
                new Thread() {
                    int mTimes = 0;

                    @Override
                    public void run() {
                        while (true) {
                            // After ten polls, about 4.5 s, without login a full start posts 0x93
                            // (147), which stops the pane and shows the connection failure toast.
                            if (mTimes == 10) {
                                if (isNotOnlyShowTime && mLiveHandler != null) {
                                    Message msg = mLiveHandler.obtainMessage();
                                    msg.what = 0x93;
                                    msg.arg1 = playPosition;
                                    mLiveHandler.sendMessage(msg);
                                    if (isSync) {
                                        countSyncPlay--;
                                    }
                                    playSync(isNotOnlyShowTime);
                                }

                                break;
                            }
                            mTimes++;
                            if (device.isLogined()) {
                                if (mLiveHandler != null) {
                                    Message msg = mLiveHandler.obtainMessage();
                                    msg.what = 0xd6;
                                    msg.arg1 = playPosition;
                                    mLiveHandler.sendMessageDelayed(msg, 1000);
                                }
                                break;
                            }
                            // The pane was stopped meanwhile, so polling ends.
                            if (!pvData.isUsed()) {
                                break;
                            }

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                        super.run();
                    }

                }.start();
                return;
            }
            userRight = getUsrRight(playVideoData.getDvrId());
        }
        // All ten right lookups failed.
        if (isNotOnlyShowTime && mLiveHandler != null) {
            Message msg = mLiveHandler.obtainMessage();
            msg.what = 0x93;
            msg.arg1 = playPosition;
            mLiveHandler.sendMessage(msg);
        }
        if (isSync) {
            countSyncPlay--;
        }
        playSync(isNotOnlyShowTime);
    }

    /**
     * Returns null when SCDevice is absent or getUserRight returns a negative result.
     */
    public UserRightParam getUsrRight(int dvrid) {
        if (mScDevice != null) {
            UserRightParam userRightParam = new UserRightParam();

            int result = mScDevice.getUserRight(dvrid, userRightParam);
            if (result < 0) {
                return null;
            }
            return userRightParam;
        }
        return null;
    }

    private void searchPlayTimeByChannel(int position) {
        PlayVideoData playVideoData;
        playVideoData = getPlayVideoData(position);
        if (playVideoData == null) {
            return;
        }
        searchDay(position);
    }

    /**
     * Removes the first cached day whose channel matches, whatever its device or date.
     */
    private void delSelectVideoOneDayInfo(int selectedChannel) {
        int removePos = -1;
        int total = mVideoOneDayInfoList.size();
        for (int i = 0; i < total; i++) {
            VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
            if (videoOneDayInfo.getChannel() == selectedChannel) {
                removePos = i;
                break;
            }
        }
        if (removePos != -1&&removePos<total) {
            mVideoOneDayInfoList.remove(removePos);
        }
    }


    /**
     * Each search gets a new flag; the detail report is accepted later only while the pane still
     * carries it.
     */
    public void searchDay(int position) {
        PlayVideoData playVideoData = getPlayVideoData(position);
        playVideoData.setFlag(System.currentTimeMillis());
        mScDevice.searchDay(playVideoData.getDvrId(), playVideoData.getChannel(),
                playVideoData.getYear(), playVideoData.getMonth(),
                playVideoData.getDay(), playVideoData.getAlarmType(), playVideoData.getFlag(), 0);
    }

    /**
     * Handles a day-search report. If the pane's flag changed since the search, the report is
     * outdated and stopPlayByNoData finds no pane for it. An empty day stops the pane; otherwise
     * playback starts at the push time for a pushed pane, else at 00:00:00. Each failure lowers
     * countSyncPlay so sync can still start.
     */
    public void searchDayDetail(PlayVideoData playVideoData) {
        PlayVideoData pv = getPlayVideoData(playVideoData.getDvrId(),
                playVideoData.getChannel());
        if (null != pv) {
            if (playVideoData.getFlag() != pv.getFlag()) {
                stopPlayByNoData(playVideoData);
                if (isSync) {
                    countSyncPlay--;
                }
                playSync(true);
                return;
            }

            VideoOneDayInfo videoOneDayInfo = getVideoOneDayInfosList(true, pv, 3);

            if (videoOneDayInfo == null||(videoOneDayInfo!=null&&videoOneDayInfo.getVideoHourOfDayInfoList().size()<=0)) {
                stopPlayByNoData(playVideoData);
                if (isSync) {
                    countSyncPlay--;
                }
                playSync(pv.isNotOnlyShowTime());
                return;
            } else {
                if (pv.isPush()) {
                    Calendar instance = Calendar.getInstance();
                    if (pushPlayTime > 0) {
                        instance.setTimeInMillis(pushPlayTime);
                        startPlayVideo(pv, instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), instance.get(Calendar.SECOND), true);
                    } else {
                        startPlayVideo(pv, 0, 0, 0, true);
                    }

                    pv.setPush(false);
                } else {
                    startPlayVideo(pv, 0, 0, 0, true);
                }
            }
        } else {
            stopPlayByNoData(playVideoData);
            if (isSync) {
                countSyncPlay--;
            }
            playSync(true);
        }
    }

	/**
	 * Builds the day's recording segments from SCDevice.searchDayDetail and replaces the cached
	 * entry. Records are walked in order with one running segment: a record inside it is skipped,
	 * an overlapping or adjacent record extends it when the type matches or closes it when the
	 * type differs, and a gap closes it. The running segment is added after the last record.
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

		// No detail list returns null and leaves the cache alone; an empty list caches a day with
		// no segments.
		if (searchChannelObjectList == null)
			return null;

		curVideoOneDayInfo = new VideoOneDayInfo(dvrId, channelNo, year,
				month, day);

		SearchChannelObject scoHero = new SearchChannelObject();
		SearchChannelObject sco2 = null;

		// With values from TimeBarUtil.getSecondes, records of type A 0-100, A 101-200, B 150-300
		// and A 400-500 give three segments: A 0-200, B 150-300 and A 400-500.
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
				// not merged; the last-record flush below still runs.
				// Records are merged when the next one starts at or before the running end, or
				// exactly one unit after it. For example, an end of 100 and a start of 101 count
				// as continuous, but a start of 102 opens a new segment.
				if (heroEndTime >= sco2EndTime) {
					// covered by the running segment
				} else if (heroEndTime >= sco2StartTime || heroEndTime + 1 == sco2StartTime) {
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

		VideoOneDayInfo oldVideoOneDayInfo;
		// Drops every cached entry with segments for the same key before adding the new one, so
		// each key keeps one such entry.
		while ((oldVideoOneDayInfo = getExistVideoOneDayInfosList(dvrId, channelNo, year, month, day)) != null) {
			mVideoOneDayInfoList.remove(oldVideoOneDayInfo);
		}
		mVideoOneDayInfoList.add(curVideoOneDayInfo);

		return curVideoOneDayInfo;
	}

	/**
	 * Acts only when a pane still matches the report's dvrId, channel and flag: empties the pane,
	 * clears the bar and counts mSelVideosNum down. With 3 selected channels and no recordings the
	 * toast shows once, at the third report.
	 */
	private void stopPlayByNoData(PlayVideoData data) {
		int pos = getPlayVideoDataPos(data.getDvrId(), data.getChannel(), data.getFlag());

		if(pos != -1) {
			stopPlayVideoView(pos, false, false, true);
			buildTimeBar(pos,
					mNormalScreenWidth,
					mNormalScreenHeight,
					false);
			mSelVideosNum --;
			if(mSelVideosNum == 0) {
				showToast(R.string.msg_pb_video_nofound);
			}
		}
	}

	/**
	 * Marks the next start as pushed and stores its time.
	 */
	public void setPushPlayTime(long time) {
		isPush = true;
		this.pushPlayTime = time;
	}

	/**
	 * Ends the sync session, resets every pane that is used, loading or played, and shows today's
	 * empty bar.
	 */
	public void stopAllPlayVideoViews() {
		if(isSync) {
			mScDevice.stopPlaySync(true);
		}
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

	/**
	 * Stores the bundle for onResume, which calls initReusltData while isPush is set.
	 */
	public void setPlayVideoBundle(Bundle playVideoBundle) {
		this.playVideoBundle = playVideoBundle;

		isPush = playVideoBundle.getBoolean("push", false);
	}

	/** true屏幕常亮 */
	private void keepScreenOn(boolean on) {
		if (on) {
			if(getActivity() != null && getActivity().getWindow() != null){
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			if(getActivity() != null && getActivity().getWindow() != null){
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}        // 前一页视频的个数
	private void setViewPagePortWidthAndHeight() {
	}


	// 点击单个view改变播放状态
	private void pageViewClickPausePlayVideo(boolean allView, int position) {
		int isPause = pageViewPausePlayVideo(allView, position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int devPlayBackCap = 0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			devPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}
		if (isPause == 1) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
			String info = getString(R.string.msg_pause);
			playbackSpeedText.setText(info);
		} else if (isPause == 0) {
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

	// 点击暂停播放按钮
	public int pageViewPausePlayVideo(int position) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int devPlayBackCap = 0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			devPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}

		if (playVideoData == null || playVideoData.isLoading()
				|| !playVideoData.isPlayed()) {
			return -1;
		}

		playVideoData.setNotOnlyShowTime(true);

		if (playVideoData.isUsed()) {
			if (playVideoData.isPause()) {

				mScDevice.playFF(playVideoData.getDvrId(),
						playVideoData.getChannel(), playSpeeds[4], devPlayBackCap);

				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPause(false);
				playVideoData.setSingleFrame(false);

				mScDevice.playResume(playVideoData.getDvrId(),
						playVideoData.getChannel());


				if (position == mCurrPosition) {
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

			onViewStopDrag(playVideoData, position, 1, true);
			return 0;
		}
	}

	// 暂停播放按钮操作
	// position 等于页中的第几个视频 =0,1、2、3
	public int pageViewPausePlayVideo(boolean isAllVideOpteration, int position) {	
		if(isSync) {
			int isPause = !checkAllVideoViewIsPause() ? 1 : 0;
			if (checkAllVideoViewIsUsed()) {
				mScDevice.playFFSync(playSpeeds[4]);
				if(isPause == 0) {
					mScDevice.playResumeSync();
				} else {
					mScDevice.playPauseSync();
					isPause = 1;
				}
			} else {
				isPause = 0;
			}

			for (int k = 0; k < 4; ++k) {
				pausePlayVideo(k);
			}

			return isPause;
		} else {
			if (isAllVideOpteration) {
				int isPause = !checkAllVideoViewIsPause() ? 1 : 0;

				for (int i = 0; i < 4; ++i) {
					pausePlayVideo(i);
				}

				return isPause;
			} else {
				return pageViewPausePlayVideo(position);
			}
		}
	}
	
	// 当页模式被选择
	private void selectedPageModeAndRefreshViews(int pageViewNum,
			boolean isShowData) {
		oldPage = 0;
		this.showViews = pageViewNum;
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

		if (pageViewNum == 4) {
			for (int i = 0; i < pageViewNum; i++) {
				if (mPlayVideoDataList.get(i).isPause() == true) {
					this.pageViewClickPausePlayVideo(false, i);
				}
			}
		}

		oldShowViews = pageViewNum;
	}

	/**
	 * Re-applies the active mode's icon after the toolbar was rebuilt.
	 */
	private void changePlayToolBtnColor() {
		if (isShowBarType == 0) {
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot_pre);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
			if (mVideoScaleBtn != null) {
				mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
			}
		} else if (isShowBarType == 1) {
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord_pre);
		} else if (isShowBarType == 2) {

		} else if (isShowBarType == 3) {
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale_on);
		}
	}

	/**
	 * Toggles one pane and updates the toolbar like clickPausePlayVideo; onResume uses it for
	 * paused panes.
	 */
	private void pauseOrPlayVideo(int position) {
		int isPause = pausePlayVideo(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		EyeHomeDevice eyeHomeDevice = mDevManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int devPlayBackCap = 0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			devPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}
		if (isPause == 1) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
			String info = getString(R.string.msg_pause);
			playbackSpeedText.setText(info);
		} else if (isPause == 0) {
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
		CustomToast.showToast(getActivity(), resId, Color.WHITE);
	}

	@Override
	protected void showToast(String msg) {
		CustomToast.showToast(getActivity(), msg, Color.WHITE);
	}

	/**
	 * Panes per page for a channel count: 0 to 4 give 4, 5 to 6 give 6, 7 to 8 give 8, 9 gives 9,
	 * above 9 gives 16, and a negative count gives 4.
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
	 * Label for a playSpeeds index; any index outside 0 to 8 gives an empty string.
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

	/**
	 * Keeps mCurrPageIndex in step with the pager when a drag begins (state 1).
	 */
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

	/**
	 * Holder for a start time and whether it is set; all fields start at zero and false.
	 */
	class PlayHourInfo {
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
	 * Dispatches the numbered messages on the thread that created it in onActivityCreated. The
	 * fragment is held through a WeakReference so queued messages do not keep it alive; when it is
	 * gone, the message is dropped and CrashHandler records a marker.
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

			// Rebuilds the bar for the selected pane's date; buildTimeBar ignores it when arg1 is
			// not the selected pane.
			case 204: {
				PlayVideoData data = activity.mPlayVideoDataList.get(activity.mCurrPosition);
				Calendar cal = Calendar.getInstance();
				if (data.isUsed()) {
					cal.set(Calendar.YEAR, data.getYear());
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
			case TimeBarHorizontalScrollView.MSG_DRAG_STOP: {
				// The user released the time bar: seek the selected pane, or every pane in sync
				// mode.
				activity.dragStopToPlay(activity.mCurrPosition);
			}
				break;
			case TimeBarHorizontalScrollView.MSG_DRAG_START: {
				// While dragging, startRender and refreshSelectVideoTimeBar leave the bar alone.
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
				// Keeps the screen on while any pane is not stopped and releases it otherwise.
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
				// An overlay button was pressed: arg1 is its tag, mapped to the adapter index;
				// snapshot mode captures and record mode toggles recording.
				int position = activity.getOperationPos(msg.arg1);
				switch (activity.isShowBarType) {
				case 0: {
					activity.saveSnapshot(position);
				}
					break;

				case 1: {
					activity.changeRecordState(position, true);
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
				// Empties the pane, then shows the connection failure toast.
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
			    // arg1 0 means obj is a LinearLayout whose first child is an ImageView; otherwise
			    // obj is an ImageView and arg2 its image resource.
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

			// A pane reported an undecodable channel; if it still matches, its channel joins the
			// dialog and the hide timer restarts.
			case 167: {
				PlayVideoData playVideoData = (PlayVideoData) msg.obj;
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

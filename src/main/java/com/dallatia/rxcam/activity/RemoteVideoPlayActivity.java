package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.DisableDecodeData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Remote video playback screen: views, playback controls, timebar parts,
 * playback state flags and data holders.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {

	/**
	 * Static, so one value is shared by every instance of this screen and outlives any single
	 * instance while the class stays loaded.
	 */
	public static boolean isOnLine;

	private static final int MAX_COUNT = 4;
	private static final String TAG = "RemoteVideoPlayActivity";

	private ArrayList<View> viewList;
	private List<MultiViewLayout> mPageViews;

	private LayoutInflater inflater;

	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private boolean isPopToast = false;
	private DevicesManager mDevManager;
	private int mTotalViews;
	private int showViews = 0;
	private int oldShowViews = 0;
	private int mPages = 0;
	private int oldPage = 0;
	private int mOldCurrPosition = 0;
	private int mCurrPosition = 0;
	private int mCurrPageIndex = 0;
	private int mSelVideosNum = 0;

	private int mNormalScreenWidth;
	private int mNormalScreenHeight;
    
	private DragGridViewAdapter mDragGridViewAdapter;
	private VideoViewerLayoutGroup mLiveViewPager;
	private FrameLayout mLiveViewPagerLayout;

    private int countPlay = 0;
    private int countSyncPlay = 0;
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
	private ResideMenu resideMenu;

	private boolean isSync = false;

	private float mRawX;

	/**
	 * Final with no initializer, so every constructor must assign it exactly once, and Java
	 * rejects any constructor path that leaves it unset.
	 */
	private final int FLING_MIN_DISTANCE;
	private LayoutEffectManager mLayoutEffectManager;

	private int dvrId;
	private int channel;
	private boolean isPush = false;
	private DBhelper mDBhelper;
	private PlayVideoData playVideoData;
	private Bundle playVideoBundle;
	private boolean isOnPauseBackground = false;
	private View parentView;
	private boolean isFullScreen = false;
	private int isShowBarType;
	private TimeBarUtil mTimeBarUtil;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private LinearLayout mPlaybackScreenLayout;
	private RelativeLayout mPlaybackMenuLandLayout;
	private LinearLayout mTimeBarLayout;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private boolean isSetTimeBarWidth = false;
	private Calendar mCurrCalendar;
	private Date mCurrDate;
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	private ViewPager mToolBarViewPager;
	private LinearLayout progressLayout;

	private Timer relayStopTimer;
	private boolean isStopThread = false;
	/**
	 * No initializer, so it starts false, as Java defaults boolean fields.
	 */
	private boolean isRegister;
	private LayoutInflater mInflater;
	private boolean isOpenAudio = false;
	private LinearLayout mPlaybackMenuTopLandLayout;
	/**
	 * Starts true, unlike the other state flags here, which start false.
	 */
	private boolean isPlaybackToStop = true;
	private List<VideoOneDayInfo> mVideoOneDayInfoList;
	private int mDevPlayBackCap;
	private boolean isFromProgressPlaySuccessful;
	private DataUpdater mDataUpdater;
	private SCDevice mScDevice;
	private TimerTaskManager mTimerTaskManager;
	private int multiple;
	private boolean isHaveOneChannelNoRight;
	private int[] playSpeeds;
	private Handler mLiveHandler;
	private Dialog mWarningDialog;
	private boolean isOnSnapShotAll;
	private TimerTask mSCreenOnTask;
	/**
	 * Final, so this Timer reference is set once per instance and never replaced. A cancelled
	 * java.util.Timer accepts no further tasks, so cancelling it ends timer scheduling for this
	 * instance.
	 */
	private final Timer mSCreenOnTimer;

	View.OnClickListener onLivePlusImageBtnClickListener;
	View.OnTouchListener onLivePlusImageBtnTouchListener;
	int mViewPageWidthPort;
	int mViewPageHeightPort;
	private List<ButtonIcon> toolLayoutsList;
	int mViewPageWidthLand;
	int mViewPageHeightLand;
	int mLand;
	View.OnClickListener onClickListener;
	Comparator<Integer> comparator;

	/**
	 * Final with no initializer, like FLING_MIN_DISTANCE, so each constructor must assign it once.
	 */
	private final int totalSeconds;

	private ArrayList<DisableDecodeData> disableDecodeChannelList;

	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;

	private ViewGroup container;



}

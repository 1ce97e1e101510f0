package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.DisableDecodeData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class RemoteVideoPlayActivity extends AppBaseFragment {

	/*************************************************** 常量定义区 ***************************************************************************************************/
	private final int FLING_MIN_DISTANCE = 10;

	private final Timer mSCreenOnTimer = new Timer();

	private View parentView;
	private LayoutInflater inflater;
	private ViewGroup container;
	private boolean isOnPauseBackground = false;
	private boolean isOpenAudio = false;

	/***************************************** slide+switch screen ********************************************************************/
	private int isShowBarType = -1;

	/** 设备管理类 */
	private DevicesManager mDevManager;

	private SCDevice mScDevice = null;

	public static boolean isOnLine;

	/*********************************** timebar ********************************************************************/
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;

	private boolean isSetTimeBarWidth = false;
	private TimeBarUtil mTimeBarUtil;
	private List<ButtonIcon> toolLayoutsList = new ArrayList<ButtonIcon>();
	private LayoutEffectManager mLayoutEffectManager;

	private Calendar mCurrCalendar = Calendar.getInstance();
	private Date mCurrDate = new Date();

	private Handler mLiveHandler = null;

	private Timer relayStopTimer = new Timer();

	private boolean isPlaybackToStop = true;
	private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();

	private int oldPage = 0, oldShowViews = 4, showViews = 4, mPages = 1, mTotalViews = 4;
	private int mOldCurrPosition = 0, mCurrPosition = 0, mCurrPageIndex = 0;

	// 选择台数
	private int mSelVideosNum = -1;

	/*********************************** slide+switch screen ********************************************************************/
	private VideoViewerLayoutGroup mLiveViewPager;

	/** 工具栏翻页 */
	private ViewPager mToolBarViewPager;

	private ButtonIcon mPauseBtn;

	private TextView playbackSpeedText;

	/** 画面比例按钮：拉伸、原始、4:3、16:9 */
	private ButtonBGTextFlat mStretchBtn;
	private ButtonBGTextFlat mOriginBtn;
	private ButtonBGTextFlat mFourThreeBtn;
	private ButtonBGTextFlat mSixteenNineBtn;

	/** 屏幕正常情况下的宽、高 */
	private int mNormalScreenWidth, mNormalScreenHeight;

	/** 不解码的通道列表 */
	private ArrayList<DisableDecodeData> disableDecodeChannelList = new ArrayList<DisableDecodeData>();

	private boolean isFromProgressPlaySuccessful;

	private boolean isRegister = false;

	private boolean isPush = false;

	private boolean isStopThread = true;

	private DragGridViewAdapter mDragGridViewAdapter;

	/** 一天的毫秒数 */
	private final int totalSeconds = 86399 * 1000;

	/**
	 * Index 4 holds speed 1, which is normal playback. The selection listener tests playSpeedIndex
	 * == 4 to decide whether to restore sound, so inserting or removing entries changes which
	 * index means normal speed.
	 */
	private int playSpeeds[] = new int[] { -16, -8, -4, -2, 1, 2, 4, 8, 16 };

	/** 某台播放视频的录像信息 */
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();

	private boolean isOnSnapShotAll = false;

	/*************************************************************************************************** View 定义区 ***********************************************************************************************/

	View.OnClickListener onLivePlusImageBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Cleared before leaving for the channel picker. onActivityCreated sets it back to
			// true.
			isPlaybackToStop = false;

			// 更换显示通道的Activity
			Intent intent = new Intent(RemoteVideoPlayActivity.this.getActivity(),
					RemotePlaybackSelChannelActivity.class);
			Bundle bundle = new Bundle();
			// The same request code, 2, is passed both in the extras and to
			// startActivityForResult.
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
				// The view's tag must be an Integer slot index. A missing or differently typed tag
				// throws here.
				int position = (Integer) v.getTag();
				int operationPos = getOperationPos(position);

				onDragMultiViewListener.itemPositionClick(operationPos);

				break;

			}
			// Returning false leaves the touch unconsumed, so the view's click listener still
			// fires after the selection change.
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
			// Every toolbar action is ignored while the selected position has no PlayVideoData.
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
				// Only a return of 1 switches the pause button to the play icon and shows the
				// single-frame label.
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
				buildTimeBar(mCurrPosition, mNormalScreenWidth, mNormalScreenHeight, true);

				long currentSelectTime = mTimeBarUtil.getSelectTime().getTimeInMillis()
						- mTimeBarUtil.getStartTime().getTimeInMillis();
				mTimeBarHorizontalScrollView.setRefresh(true);
				// Scroll offset is whole seconds since the bar start times the width of one
				// second. For example, 90,500 ms with a width of 2 gives 90 × 2 = 180 px. Leftover
				// milliseconds are dropped before scaling.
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
				// Renderer types 0 to 3 map to stretch, origin, 4:3 and 16:9. The loop always
				// touches four adapter items, so the adapter must hold at least four.
				for (int i = 0; i < 4; i++) {
					((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView()
							.getRenderer().setType(0);
				}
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

			// Runs after every branch above, including ids that matched none of them.
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};

	Comparator<Integer> comparator = new Comparator<Integer>() {

		@Override
		public int compare(Integer lhs, Integer rhs) {
			// Plain ascending order of the integers.
			return lhs.compareTo(rhs);
		}
	};

	/**
	 * Adapter翻页监听
	 */
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener = new VideoViewerLayoutGroup.OnDragMultiViewListener() {

		@Override
		public void itemPositionClick(int position) {

			// The old position is kept so a change of selection can be detected below.
			mOldCurrPosition = mCurrPosition;
			mLiveViewPager.getCurrentItem();
			mCurrPageIndex = mLiveViewPager.getCurrPageIndex();
			mCurrPosition = position;

			/******** 显示当前播放标志 ***********/
			setSelectedVideoViewsBGColor();

			/*************** 显示当前画面标题 ******************/
			setChannelMsg(mCurrPosition);

			setCurrPauseIcon();

			if (mOldCurrPosition != mCurrPosition) {

				// mPlayVideoDataList always holds exactly the four slots created in
				// onActivityCreated, so both positions must be 0 to 3 or get() throws.
				PlayVideoData bean = mPlayVideoDataList.get(mOldCurrPosition);

				// Mutes the previously selected channel (-1) before the new one may be unmuted, so
				// at most one slot plays sound.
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
				if (bean.isUsed()) {

					cal.set(Calendar.YEAR, bean.getYear());
					// Calendar.MONTH is zero-based while the stored month is one-based, e.g. a
					// stored month of 3 becomes Calendar.MONTH 2, which is March.
					cal.set(Calendar.MONTH, bean.getMonth() - 1);
					cal.set(Calendar.DATE, bean.getDay());
				}

				mTimeBarUtil.setStartDate(cal);
				buildTimeBar(position, mNormalScreenWidth, mNormalScreenHeight, (bean.isUsed()));

			} else if (isFromProgressPlaySuccessful) {

				/************** 刷新任务条 **********************/
				PlayVideoData bean = mPlayVideoDataList.get(mCurrPosition);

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

					// A device of type 1 and an empty slot both send message 170. Any other device
					// sends 169.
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

		// The inflated view is not attached here. The fragment framework adds the returned view to
		// the container.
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
		// Creates the four fixed playback slots that every position index refers to.
		for (int i = 0; i < 4; i++) {
			PlayVideoData localPlayVideoData = new PlayVideoData();
			mPlayVideoDataList.add(localPlayVideoData);
		}

		// The handler must exist before any selection callback can post messages to it.
		mLiveHandler = new ProcessHandler(this);

		initDevice();

		initPageView();

		// 竖屏布局加载
		if (isOrientationPort())
			initPortView();
		if (isOrientationLand())
			// 横屏布局加载
			initLandView();

		// The time bar is set up only after the page and orientation views exist.
		initTimbar();

		isOnLine = true;
		isPlaybackToStop = true;
		isOnPauseBackground = false;
		// Starts every visible view in stretch mode (type 0), matching the stretch button's
		// selected colour.
		for (int i = 0; i < showViews; i++) {
			((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView().getRenderer()
					.setType(0);
		}

	}
}

package com.dallatia.rxcam.activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RemoteVideoPlayActivity extends AppBaseFragment {

	private ArrayList<PlayVideoData> mPlayVideoDataList;

	private FrameLayout mLiveViewPagerLayout;
	private LinearLayout mTimeBarLayout;
	private LinearLayout mPlaybackScreenLayout;
	private RelativeLayout mPlaybackMenuLandLayout;
	private LinearLayout mPlaybackMenuTopLandLayout;
	private LinearLayout mPlaybackToolBarLayout;
	private FrameLayout progressbarInnerFrameLayout;
	private LinearLayout progressLayout;
	private TextView showDevInfoText;
	private TextView showChannelInfoText;

	private ViewPager mToolBarViewPager;
	private ArrayList<View> viewList;
	private List<ButtonIcon> toolLayoutsList;

	private VideoViewerLayoutGroup mLiveViewPager;
	private DragGridViewAdapter mDragGridViewAdapter;
	private DevicesManager mDevManager;

	private float mRawX;

	private boolean isOpenAudio = false;
	private int isShowBarType;
	private View parentView;

	private SCDevice mScDevice;
	private boolean isSetTimeBarWidth;

	private ButtonIcon mToolArrowLeftBtn;
	private ButtonIcon mToolArrowRightBtn;

	private ButtonIcon mStepBtn;
	private ButtonIcon mPauseBtn;
	private ButtonIcon mSoundBtn;

	private ButtonIcon mSlowBtn;
	private ButtonIcon mFastBtn;
	private TextView playbackSpeedText;

	private ButtonIcon mStopBtn;
	private ButtonIcon mSnapshotBtn;
	private ButtonIcon mRecordBtn;
	private ButtonIcon mListBtn;
	private ButtonIcon mVideoScaleBtn;
	private ButtonIcon mScaleBtn;
	private ButtonIcon mReduceBtn;

	private ButtonBGTextFlat mStretchBtn;
	private ButtonBGTextFlat mOriginBtn;
	private ButtonBGTextFlat mFourThreeBtn;
	private ButtonBGTextFlat mSixteenNineBtn;
	private LayoutInflater mInflater;
	private Handler mLiveHandler;

	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private CalendarProgressBar mCalendarProgressBar;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private int mCurrPosition;

	private List<MultiViewLayout> mPageViews;

	int mViewPageWidthPort;
	int mViewPageHeightPort;
	int mViewPageWidthLand;
	int mViewPageHeightLand;
	int mLand;

	View.OnClickListener onLivePlusImageBtnClickListener;
	View.OnTouchListener onLivePlusImageBtnTouchListener;
	View.OnClickListener onClickListener;
	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;

	/**
	 * Builds the views that survive orientation changes: the video pager and the time bar stack.
	 * The listener and handler fields must already be set, because they are handed to the adapter
	 * and pager here.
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
		// Shares the scroll view's MATCH_PARENT params. Added later to the same FrameLayout, it is
		// drawn on top of the scrolling calendar bar.
		mShowTimeProgressBar.setLayoutParams(mLayoutParams);

		progressbarInnerFrameLayout.addView(mShowTimeProgressBar);
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no root, so the layout params of the XML root are not applied until it is
		// added to a parent.
		progressLayout = (LinearLayout) mInflater.inflate(R.layout.progress,
				null);
	}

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
	 * Old containers are emptied first because mLiveViewPager and progressbarInnerFrameLayout are
	 * reused. A view that still has a parent cannot be added to the newly found containers.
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

		// A width of 0 means the portrait container has not been measured yet. Its size is only
		// known after the first layout pass.
		if (mViewPageWidthPort == 0) {
			// measure the container once it has been laid out
			mLiveViewPagerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The listener is never removed here, so this check keeps later layout
							// passes from overwriting the first measurement.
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
		isSetTimeBarWidth = false;
		initPlayTool();

		changePlayToolBtnColor();
	}

	private void initPlayTool() {
		mPlaybackToolBarLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_tool_bar);
		// initPlayTool runs on every portrait or landscape rebuild, so the list is cleared to
		// avoid adding the buttons twice.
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

		// List order is the on-screen order. Landscape starts with the list button and portrait
		// ends with the video-scale button, so both hold 9 buttons.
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

		// Drops the previous pager or buttons before the bar is refilled for the current
		// orientation.
		mPlaybackToolBarLayout.removeAllViews();
		int listSize = toolLayoutsList.size();
		// Portrait splits the buttons over two pager pages. With 9 buttons, page 0 holds buttons 0
		// to 4 plus the right arrow. Page 1 holds the left arrow, buttons 5 to 8 and one empty
		// filler (5 - 4 = 1), so both pages have 6 slots.
		if (isOrientationPort()) {
			viewList.clear();
			mToolBarViewPager = new ViewPager(getActivity());
			// Swaps the pager's private mScroller for a FixedScroller to change the page-turn
			// animation. The field name must match the support library's. Any failure is swallowed
			// and the default scroller stays.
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

			// Assumes at least 5 buttons in the list; fewer would throw IndexOutOfBoundsException.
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

			// Each page view is its own key: instantiateItem returns the view, so isViewFromObject
			// compares by identity. The default getItemPosition keeps pages in place when data
			// changes.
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
			mToolBarViewPager.setAdapter((PagerAdapter) pagerAdapter);

			mPlaybackToolBarLayout.addView(mToolBarViewPager);

			mScaleBtn = (ButtonIcon) parentView.findViewById(R.id.scale_button);
			mScaleBtn.setOnClickListener(onClickListener);

			mReduceBtn = (ButtonIcon) parentView.findViewById(R.id.reduce_button);
			mReduceBtn.setOnClickListener(onClickListener);

		} else {
			// Landscape has no paging: every button goes straight into the bar, in list order.
			mPlaybackToolBarLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < listSize; i++) {
				ButtonIcon mViewButton = toolLayoutsList.get(i);
				mViewButton.setVisibility(View.VISIBLE);
				mPlaybackToolBarLayout.addView(mViewButton);
			}
		}
		mPlaybackToolBarLayout.requestLayout();
		mTimeBarHorizontalScrollView.setBackgroundResource(R.color.time_bar_bg);
		setButtonState();
	}

	/**
	 * Device type 1 gets a greyed, unclickable sound button. For other types the icon is switched
	 * on only when audio is open; it is not set back to off here. mCurrPosition must be a valid
	 * index into mPlayVideoDataList.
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

	private void initLandView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Landscape size comes from the full display metrics, not from the container's measured
		// size.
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
		// mLand is 0 until the landscape container has been measured once. After that the stored
		// width is reused and no new listener is added.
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
	 * Counts as a tap only when x moved less than 10 px from the x saved by setTouchDown; vertical
	 * movement is not checked. In landscape a tap shows the hidden menu, or hides a shown menu
	 * when the tap falls outside both bars.
	 */
	public void setTouchUp(float x, float y) {
		if (Math.abs(x - mRawX) < 10) {
			if (isOrientationLand()) {

				if (mPlaybackMenuLandLayout.isShown()) {
					Rect frame = new Rect();
					Rect toolFrame = new Rect();
					mPlaybackMenuTopLandLayout.getHitRect(frame);
					mPlaybackToolBarLayout.getHitRect(toolFrame);
					// Hit rects are in parent coordinates, so y is shifted up by the status bar
					// height and clamped at 0. With y = 30 and a 50 px bar the result is 0.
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

	/**
	 * Must be called on touch down before setTouchUp for the same gesture, since setTouchUp
	 * measures movement against this x.
	 */
	public void setTouchDown(float x) {
		this.mRawX = x;
	}

	class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case 0:
				break;
			// Records the pager's current page index when the scroll state becomes 1.
			case 1:
				mLiveViewPager.getCurrentItem();
				mCurrPageIndex = mLiveViewPager.getCurrPageIndex();
				break;
			case 2:
				break;
			}
		}
	}

	private void setCurrPauseIcon() {
		PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);

		// Single-frame stepping counts as paused, so the button offers play.
		if (playVideoData.isPause() || playVideoData.isSingleFrame()) {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_play);
		} else {
			mPauseBtn.getIcon().setImageResource(R.drawable.play_pause);
		}
	}

	/**
	 * The UI is reset only when the stop succeeds: play icon, speed label for index 4, and the
	 * scale bar closed (isShowBarType -1).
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
	 * The flag and icon always toggle. The mute command (0 opens, 1 mutes) is sent to the device
	 * only when the speed index is 4; at other speeds only the flag changes.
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
	 * isShowBarType 3 means the aspect-ratio bar is open, and this toggles it. In portrait the bar
	 * takes the time bar's place, so exactly one of the two is visible. Opening it also resets the
	 * snapshot and record icons.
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
}

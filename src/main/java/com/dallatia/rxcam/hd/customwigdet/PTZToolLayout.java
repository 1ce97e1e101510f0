/*
 * Builds a control panel for the live video view. It has hold-to-repeat direction, zoom, focus,
 * iris and revolve buttons, a speed slider, and three number pickers with set, call and delete
 * buttons. One shared repeat listener handles every repeat button: it checks channel authorization
 * on the injected PlayVideoViewerManager, shows the matching arrow overlay inside that manager's
 * current viewer layout, and forwards the button id, the speed and a stop flag. The preset buttons
 * build a number from the three pickers and pass it on with an action code.
 * setLiveVideoViewerManager must be called before any button is pressed.
 */
package com.dallatia.rxcam.hd.customwigdet;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomNumberPicker;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.util.AppUtil;

public class PTZToolLayout extends LinearLayout {

	private final static String TAG = "PTZToolLayout";

	private Context mContext;

	// 云台控制（放大、缩小、聚焦、旋转）
	private RepeatingImageButton mZoomDown, mZoomUp, mFocusDown, mFocusUp, mIrisDown, mIrisUp, mRightArrow,
			mRightDownArrow, mRightUpArrow, mLeftArrow, mLeftDownArrow, mLeftUpArrow, mDownArrow, mUpArrow, mRevolve;

	// Seekbar
	private SeekBar mSeekBar;

	// set、call、del
	private ButtonIconText mSetBtn, mCallBtn, mDelBtn;

	/**
	 * Arrow overlays found inside the current video viewer layout, not inside this panel; they
	 * stay null until the first repeat event calls initArrow.
	 */
	private ImageView mArrowLeft, mArrowLeftUp, mArrowLeftDown, mArrowRight, mArrowRightUp, mArrowRightDown, mArrowUp,
			mArrowDown;

	// 云台速度
	private int ptzSpeed = 50;

	/**
	 * The three pickers give the digits of the preset number, read left to right by PTZCloudClick.
	 */
	private CustomNumberPicker numberPicker0;
	private CustomNumberPicker numberPicker1;
	private CustomNumberPicker numberPicker2;

	/**
	 * Injected from outside and never created here; the button handlers dereference it without a
	 * null check, so it must be set before the panel is used.
	 */
	private PlayVideoViewerManager mLiveVideoViewerManager;
	private DevicesManager mDevicesManager;

	public PTZToolLayout(Context context) {
		this(context, null);
	}

	public PTZToolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// The layout is inflated with this view as its root, so the findViewById calls in initView
		// search the inflated children.
		LayoutInflater.from(context).inflate(R.layout.ptz_tool_layout, this, true);

		initView();

		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(context);
		}
	}

	private void initView() {

		mZoomDown = (RepeatingImageButton) findViewById(R.id.ptz_tool_zoom_down);
		mZoomUp = (RepeatingImageButton) findViewById(R.id.ptz_tool_zoom_up);

		mFocusDown = (RepeatingImageButton) findViewById(R.id.ptz_tool_focus_down);
		mFocusUp = (RepeatingImageButton) findViewById(R.id.ptz_tool_focus_up);

		mIrisDown = (RepeatingImageButton) findViewById(R.id.ptz_tool_iris_down);
		mIrisUp = (RepeatingImageButton) findViewById(R.id.ptz_tool_iris_up);

		mRightArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_right);
		mRightDownArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_right_down);
		mRightUpArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_right_up);

		mLeftArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_left);
		mLeftDownArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_left_down);
		mLeftUpArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_left_up);

		mDownArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_down);

		mUpArrow = (RepeatingImageButton) findViewById(R.id.ptz_tool_arrow_up);

		mRevolve = (RepeatingImageButton) findViewById(R.id.ptz_tool_revolve_imageview);

		mSeekBar = (SeekBar) findViewById(R.id.ptz_tool_seekbar);

		mSetBtn = (ButtonIconText) findViewById(R.id.ptzset_set);
		mCallBtn = (ButtonIconText) findViewById(R.id.ptzset_call);
		mDelBtn = (ButtonIconText) findViewById(R.id.ptzset_del);

		PTZCloudListener ptzListener = new PTZCloudListener();
		mZoomDown.setRepeatListener(ptzListener);
		mZoomUp.setRepeatListener(ptzListener);

		mFocusDown.setRepeatListener(ptzListener);
		mFocusUp.setRepeatListener(ptzListener);

		mIrisDown.setRepeatListener(ptzListener);
		mIrisUp.setRepeatListener(ptzListener);

		mRightArrow.setRepeatListener(ptzListener);
		mRightArrow.setRepeatListener(ptzListener);

		mRightDownArrow.setRepeatListener(ptzListener);
		mRightDownArrow.setRepeatListener(ptzListener);

		mRightUpArrow.setRepeatListener(ptzListener);
		mRightUpArrow.setRepeatListener(ptzListener);

		mLeftArrow.setRepeatListener(ptzListener);
		mLeftArrow.setRepeatListener(ptzListener);

		mLeftDownArrow.setRepeatListener(ptzListener);
		mLeftDownArrow.setRepeatListener(ptzListener);

		mLeftUpArrow.setRepeatListener(ptzListener);
		mLeftUpArrow.setRepeatListener(ptzListener);

		mDownArrow.setRepeatListener(ptzListener);
		mDownArrow.setRepeatListener(ptzListener);

		mUpArrow.setRepeatListener(ptzListener);
		mUpArrow.setRepeatListener(ptzListener);

		mRevolve.setRepeatListener(ptzListener);

		PTZCloudClick ptzClick = new PTZCloudClick();
		mSetBtn.setOnClickListener(ptzClick);
		mCallBtn.setOnClickListener(ptzClick);
		mDelBtn.setOnClickListener(ptzClick);

		// The progress is set before the listener is attached, so this initial value does not pass
		// through the listener; ptzSpeed already holds the same 50.
		mSeekBar.setProgress(ptzSpeed);
		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

		/** 选取数字控件 **/
		numberPicker0 = (CustomNumberPicker) findViewById(R.id.numberPicker0);
		numberPicker1 = (CustomNumberPicker) findViewById(R.id.numberPicker1);
		numberPicker2 = (CustomNumberPicker) findViewById(R.id.numberPicker2);

		if (((EditText) numberPicker0.getChildAt(1)) != null) {
			if ((EditText) numberPicker0.getChildAt(1) != null) {
				if ((EditText) numberPicker0.getChildAt(1) != null) {
					((EditText) numberPicker0.getChildAt(1)).setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View arg0, boolean arg1) {
						}
					});

					((EditText) numberPicker0.getChildAt(1)).setInputType(InputType.TYPE_NULL);

					((EditText) numberPicker1.getChildAt(1)).setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View arg0, boolean arg1) {
						}
					});

					((EditText) numberPicker1.getChildAt(1)).setInputType(InputType.TYPE_NULL);

					((EditText) numberPicker2.getChildAt(1)).setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View arg0, boolean arg1) {
						}
					});

					((EditText) numberPicker2.getChildAt(1)).setInputType(InputType.TYPE_NULL);
				}
			}
		}
	}

	/**
	 * The lookups run against the given parent, so the arrows belong to whichever viewer layout is
	 * passed in; calling this again rebinds the fields to that layout.
	 */
	private void initArrow(View parent) {
		mArrowLeft = (ImageView) parent.findViewById(R.id.arrow_left);
		mArrowLeftUp = (ImageView) parent.findViewById(R.id.arrow_left_up);
		mArrowLeftDown = (ImageView) parent.findViewById(R.id.arrow_left_down);
		mArrowRight = (ImageView) parent.findViewById(R.id.arrow_right);
		mArrowRightUp = (ImageView) parent.findViewById(R.id.arrow_right_up);
		mArrowRightDown = (ImageView) parent.findViewById(R.id.arrow_right_down);
		mArrowUp = (ImageView) parent.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) parent.findViewById(R.id.arrow_down);
	}

	/**
	 * Needs initArrow to have run first; otherwise the fields are null.
	 */
	private void hideAllArrow() {
		mArrowLeft.setVisibility(View.GONE);
		mArrowLeftUp.setVisibility(View.GONE);
		mArrowLeftDown.setVisibility(View.GONE);
		mArrowRight.setVisibility(View.GONE);
		mArrowRightUp.setVisibility(View.GONE);
		mArrowRightDown.setVisibility(View.GONE);
		mArrowUp.setVisibility(View.GONE);
		mArrowDown.setVisibility(View.GONE);
	}

	/**
	 * Maps a panel button id to its overlay arrow. Zoom, focus, iris and revolve ids match no
	 * branch, so for those buttons every arrow stays hidden after hideAllArrow.
	 */
	private void setArrowViewVisible(int id, boolean isVisible) {
		if (id == R.id.ptz_tool_arrow_right) {
			if (isVisible)
				mArrowRight.setVisibility(View.VISIBLE);
			else
				mArrowRight.setVisibility(View.GONE);
		}

		if (id == R.id.ptz_tool_arrow_right_down) {
			if (isVisible)
				mArrowRightDown.setVisibility(View.VISIBLE);
			else
				mArrowRightDown.setVisibility(View.GONE);
		}

		if (id == R.id.ptz_tool_arrow_right_up) {
			if (isVisible)
				mArrowRightUp.setVisibility(View.VISIBLE);
			else
				mArrowRightUp.setVisibility(View.GONE);
		}

		if (id == R.id.ptz_tool_arrow_left) {
			if (isVisible)
				mArrowLeft.setVisibility(View.VISIBLE);
			else
				mArrowLeft.setVisibility(View.GONE);

		}

		if (id == R.id.ptz_tool_arrow_left_down) {
			if (isVisible)
				mArrowLeftDown.setVisibility(View.VISIBLE);
			else
				mArrowLeftDown.setVisibility(View.GONE);
		}

		if (id == R.id.ptz_tool_arrow_left_up) {
			if (isVisible)
				mArrowLeftUp.setVisibility(View.VISIBLE);
			else
				mArrowLeftUp.setVisibility(View.GONE);
		}

		if (id == R.id.ptz_tool_arrow_down) {
			if (isVisible)
				mArrowDown.setVisibility(View.VISIBLE);
			else
				mArrowDown.setVisibility(View.GONE);
		}

		if (id == R.id.ptz_tool_arrow_up) {
			if (isVisible)
				mArrowUp.setVisibility(View.VISIBLE);
			else
				mArrowUp.setVisibility(View.GONE);
		}
	}

	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Reading the speed only on release means a drag in progress does not change the speed
			// of commands already repeating; only commands sent after the finger lifts use the new
			// value.
			ptzSpeed = seekBar.getProgress();
		}
	};

	class PTZCloudListener implements RepeatingImageButton.RepeatListener {

		@Override
		public void onRepeat(ImageView clickButton, boolean mStop) {
			// If the channel is not authorized, nothing is changed: the arrows are not touched and
			// no command is sent.
			if (!mLiveVideoViewerManager.checkChannelAuthorizedInPTZ())
				return;

			// The arrows are looked up again on every event so they follow whichever viewer is
			// current at that moment.
			initArrow(mLiveVideoViewerManager.getCurrVideoViewerLayout());
			hideAllArrow();

			// The stop code is inverted from the boolean. For example, holding the left arrow
			// gives mStop false, which shows arrow_left and sends operateDirection(leftId, 50, 0);
			// releasing it gives mStop true, which hides the arrow and sends iStop 1.
			int iStop = 1;
			if (mStop) {
				setArrowViewVisible(clickButton.getId(), false);
			} else {
				setArrowViewVisible(clickButton.getId(), true);
				iStop = 0;
			}
			// This list contains every id registered with this listener, so each repeat from these
			// buttons reaches operateDirection.
			if (clickButton.getId() == R.id.ptz_tool_zoom_down || clickButton.getId() == R.id.ptz_tool_zoom_up
					|| clickButton.getId() == R.id.ptz_tool_focus_down || clickButton.getId() == R.id.ptz_tool_focus_up
					|| clickButton.getId() == R.id.ptz_tool_iris_down || clickButton.getId() == R.id.ptz_tool_iris_up
					|| clickButton.getId() == R.id.ptz_tool_arrow_right
					|| clickButton.getId() == R.id.ptz_tool_arrow_right_down
					|| clickButton.getId() == R.id.ptz_tool_arrow_right_up
					|| clickButton.getId() == R.id.ptz_tool_arrow_left
					|| clickButton.getId() == R.id.ptz_tool_arrow_left_down
					|| clickButton.getId() == R.id.ptz_tool_arrow_left_up
					|| clickButton.getId() == R.id.ptz_tool_arrow_down || clickButton.getId() == R.id.ptz_tool_arrow_up
					|| clickButton.getId() == R.id.ptz_tool_revolve_imageview) {
				mLiveVideoViewerManager.operateDirection(clickButton.getId(), ptzSpeed, iStop);
			}
		}
	}

	public void setLiveVideoViewerManager(PlayVideoViewerManager playVideoViewerManager) {
		mLiveVideoViewerManager = playVideoViewerManager;
	}

	class PTZCloudClick implements OnClickListener {
		@Override
		public void onClick(View clickButton) {
			if (clickButton.getId() == R.id.ptzset_set) {
				if (!mLiveVideoViewerManager.checkChannelAuthorizedInPTZ())
					return;
				// The preset number is the decimal text of the three picker values joined
				// together. For example, 0, 1 and 2 give "012", which parses to 12; a picker value
				// of two digits makes the string longer, as in 1, 10 and 3 giving "1103".
				String ptzslidpositionnumber = String.valueOf(numberPicker0.getValue())
						+ String.valueOf(numberPicker1.getValue()) + String.valueOf(numberPicker2.getValue());

				// String.valueOf of an int is never empty, so the length test cannot fail here;
				// the AppUtil check decides whether the text is parsed.
				if (ptzslidpositionnumber.length() == 0 || !AppUtil.checkStrIsNum(ptzslidpositionnumber)) {
					return;
				}
				
				int preNo = Integer.parseInt(ptzslidpositionnumber);
				// The second argument is the action code: 1 here for set, 2 for call and 3 for
				// delete in the branches below. The button id and a trailing 0 are passed with it.
				mLiveVideoViewerManager.operatePrePoint(clickButton.getId(), 1, preNo, 0);
			} else if (clickButton.getId() == R.id.ptzset_call) {
				if (!mLiveVideoViewerManager.checkChannelAuthorizedInPTZ())
					return;
				
				String ptzslidpositionnumber = String.valueOf(numberPicker0.getValue())
						+ String.valueOf(numberPicker1.getValue()) + String.valueOf(numberPicker2.getValue());

				if (ptzslidpositionnumber.length() == 0 || !AppUtil.checkStrIsNum(ptzslidpositionnumber)) {
					return;
				}

				int preNo = Integer.parseInt(ptzslidpositionnumber);
				mLiveVideoViewerManager.operatePrePoint(clickButton.getId(), 2, preNo, 0);
			} else if (clickButton.getId() == R.id.ptzset_del) {
				if (!mLiveVideoViewerManager.checkChannelAuthorizedInPTZ())
					return;
				String ptzslidpositionnumber = String.valueOf(numberPicker0.getValue())
						+ String.valueOf(numberPicker1.getValue()) + String.valueOf(numberPicker2.getValue());

				if (ptzslidpositionnumber.length() == 0 || !AppUtil.checkStrIsNum(ptzslidpositionnumber)) {
					return;
				}
				int preNo = Integer.parseInt(ptzslidpositionnumber);
				mLiveVideoViewerManager.operatePrePoint(clickButton.getId(), 3, preNo, 0);
			}
		}
	}

	// 隐藏系统键盘
	private void hideIME() {
		// The context is cast to Activity, so this needs the panel to have been built with an
		// Activity context. isActive avoids a hide request when no input method is active.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			View localView = ((Activity) mContext).getCurrentFocus();
			if (localView != null) {
				IBinder localIBinder = localView.getApplicationWindowToken();
				if (localIBinder != null)
					imm.hideSoftInputFromWindow(localIBinder, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}

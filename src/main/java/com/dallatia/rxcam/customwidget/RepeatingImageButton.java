package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * An image button for controls that act while held (PTZ). Pressing it calls the repeat listener
 * at once with stop = false, then again every REPEAT_INTERVAL ms while it stays held; lifting the
 * finger (or a cancelled touch) calls it once with stop = true.
 */
public class RepeatingImageButton extends ImageButton {
	public static final long REPEAT_INTERVAL = 500;

	public interface RepeatListener {
		void onRepeat(ImageView clickButton, boolean mStop);
	}

	private RepeatListener mRepeatListener;
	private boolean mHeld = false;

	private Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			if (mHeld) {
				repeat(false);
				postDelayed(this, REPEAT_INTERVAL);
			}
		}
	};

	public RepeatingImageButton(Context context) {
		this(context, null);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setLongClickable(false);
	}

	public void setRepeatListener(RepeatListener listener) {
		mRepeatListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHeld = true;
			setPressed(true);
			repeat(false);
			removeCallbacks(mRepeater);
			postDelayed(mRepeater, REPEAT_INTERVAL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHeld) {
				mHeld = false;
				removeCallbacks(mRepeater);
				setPressed(false);
				repeat(true);
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHeld = false;
		removeCallbacks(mRepeater);
		super.onDetachedFromWindow();
	}

	private void repeat(boolean stop) {
		if (mRepeatListener != null) {
			mRepeatListener.onRepeat(this, stop);
		}
	}
}

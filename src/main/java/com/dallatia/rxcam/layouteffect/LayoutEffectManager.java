package com.dallatia.rxcam.layouteffect;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;

/**
 * Press effect of the tool-bar buttons: a pressed icon button hides its icon on a pressed
 * background and takes no clicks for a moment. A linear button is then restored by the handler
 * (10004, arg1 0, obj the button); any other button restores itself.
 */
public class LayoutEffectManager {
	private static final int EFFECT_TIME = 200;

	private Handler mHandler;
	private Activity mActivity;

	public void init(Handler handler, Activity activity) {
		mHandler = handler;
		mActivity = activity;
	}

	/**
	 * Only buttons whose first child is their icon get the effect.
	 */
	public void delayTimeAndHideIcon(View v) {
		if (mActivity == null || !(v instanceof ViewGroup)) {
			return;
		}
		final ViewGroup button = (ViewGroup) v;
		if (button.getChildCount() == 0 || !(button.getChildAt(0) instanceof ImageView)) {
			return;
		}
		final Drawable background = button.getBackground();
		final boolean isClickable = button.isClickable();
		button.setClickable(false);
		button.getChildAt(0).setVisibility(View.INVISIBLE);
		button.setBackground(new ColorDrawable(mActivity.getResources().getColor(R.color.button_pressed)));
		if (button instanceof LinearLayout && mHandler != null) {
			Message msg = mHandler.obtainMessage(10004, 0, 0, button);
			mHandler.sendMessageDelayed(msg, EFFECT_TIME);
		} else {
			button.postDelayed(new Runnable() {
				@Override
				public void run() {
					button.setBackground(background);
					button.getChildAt(0).setVisibility(View.VISIBLE);
					button.setClickable(isClickable);
				}
			}, EFFECT_TIME);
		}
	}
}

/*
 * Shows one alarm in a dialog pinned to the bottom, full width and content height, with no dimming
 * and with touches outside it passed to the window behind. show arms a one-shot dismiss task on
 * mHandler; dismiss, whether called by that task, a tap on the content or the owner, cancels the
 * task first.
 */
package com.dallatia.rxcam.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.viewdata.AlarmInfo;

/**
 * A bar at the bottom of the screen announcing one alarm (its type and message). It leaves the
 * screen behind it usable, and closes when tapped or after SHOW_TIME ms.
 */
public class SnackBar extends Dialog {
	private static final long SHOW_TIME = 5000;

	/**
	 * Created with the constructing thread's looper, so the timeout runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable mDismissTask = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	public SnackBar(Activity activity, AlarmInfo alarmInfo) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View content = LayoutInflater.from(activity).inflate(R.layout.snack_bar, null);
		setContentView(content);
		TextView title = (TextView) content.findViewById(R.id.snack_bar_title);
		TextView msg = (TextView) content.findViewById(R.id.snack_bar_msg);
		// A null alarm keeps the layout's own texts.
		if (alarmInfo != null) {
			title.setText(alarmInfo.getAlarmTypeMsg());
			msg.setText(alarmInfo.getMsg());
		}
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}

	@Override
	public void show() {
		super.show();
		// Removing before posting makes a repeated show restart the 5000 ms wait rather than keep
		// an earlier timer.
		mHandler.removeCallbacks(mDismissTask);
		mHandler.postDelayed(mDismissTask, SHOW_TIME);
	}

	@Override
	public void dismiss() {
		mHandler.removeCallbacks(mDismissTask);
		super.dismiss();
	}
}

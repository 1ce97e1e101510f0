package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A row of the phone side menu (root of R.layout.menulist). When a finger goes down on it, it
 * asks the menu's owner to highlight it: message 10007 with arg1 = this row's id.
 */
public class MenuItemLinearLayout extends LinearLayout {
	private Handler mHandler;

	public MenuItemLinearLayout(Context context) {
		super(context);
	}

	public MenuItemLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mHandler != null) {
			mHandler.obtainMessage(10007, getId(), 0).sendToTarget();
		}
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * Horizontal bar that inflates the delete-button layout into itself and measures the button and
 * its background during construction. This lets the button's natural width be read through
 * getmWidth before the bar has been laid out. The getters hand out the button and background views
 * so callers can attach listeners or move them.
 */
package com.dallatia.rxcam.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;

public class DeleteBtnViewBar extends LinearLayout {
	private static final String TAG = "DeleteBtnViewBar";
	private View mDelBtnBg;
	private Button mLiveDelBtn;
	private int mWidth;
	private Context context = null;

	public DeleteBtnViewBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.delete_bar_framelayout, this, true);
		this.context = context;
		mLiveDelBtn = (Button) findViewById(R.id.live_delete_button);
		mDelBtnBg = findViewById(R.id.live_delete_button_background);
		// An UNSPECIFIED width lets the button report its natural width. h is a plain pixel count
		// from y17, which MeasureSpec reads as mode UNSPECIFIED with that size because its mode
		// bits are zero.
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = getResources().getDimensionPixelOffset(R.dimen.y17);
		mLiveDelBtn.measure(w, h);
		mDelBtnBg.measure(w, h);
		// Only the button's measured width is kept; the background's measurement is not read.
		mWidth = mLiveDelBtn.getMeasuredWidth();
		
	}

	public DeleteBtnViewBar(Context context) {
		this(context, null);
	}

	public int getmWidth() {
		return mWidth;
	}

	public Button getmLiveDelBtn() {
		return mLiveDelBtn;
	}
	
	public View getmDelBtnBg(){
		return mDelBtnBg;
	}

}

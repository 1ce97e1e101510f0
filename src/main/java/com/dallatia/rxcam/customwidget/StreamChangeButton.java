/*
 * Inflates R.layout.stream_change_button into a vertical, centred, clickable box and gives setters
 * for its two lines; the owner marks the stream in use by recolouring the content line.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;

/**
 * A button for one stream quality: a title over a content line (the stream's name), whose
 * colour marks the stream in use.
 */
public class StreamChangeButton extends LinearLayout {
	private TextView mTitleText;
	private TextView mContentText;

	public StreamChangeButton(Context context) {
		this(context, null);
	}

	public StreamChangeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Lets the box itself take taps and show the pressed state.
		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.stream_change_button, this, true);
		mTitleText = (TextView) findViewById(R.id.stream_change_title);
		mContentText = (TextView) findViewById(R.id.stream_change_content);
	}

	public void setTitleText(int textRes) {
		mTitleText.setText(textRes);
	}

	public void setContentText(int textRes) {
		mContentText.setText(textRes);
	}

	/**
	 * color is a colour value such as 0xFFFF0000, not a resource id; it goes straight to
	 * setTextColor.
	 */
	public void setContentTextColor(int color) {
		mContentText.setTextColor(color);
	}
}

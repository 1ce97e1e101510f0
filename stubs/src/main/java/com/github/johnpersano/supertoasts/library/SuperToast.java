// Stand-in for SuperToast of the com.github.johnpersano.supertoasts library, which no registry here
// serves. Written from the app's calls: a toast with the given text, text colour, background colour
// and duration, shown through android.widget.Toast. Frame, animations and priority are accepted
// and have no visible effect here.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class SuperToast {
	protected final Context mContext;
	protected CharSequence mText = "";
	protected int mTextColor = Color.WHITE;
	protected int mColor = Color.DKGRAY;
	protected int mDuration = 2000;
	protected int mFrame;
	protected int mAnimations;
	protected int mPriorityLevel;

	protected SuperToast(Context context) {
		mContext = context;
	}

	public static SuperToast create(Context context, String text, int duration) {
		SuperToast toast = new SuperToast(context);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}

	public SuperToast setText(String text) {
		mText = text;
		return this;
	}

	/** A string resource id. */
	public SuperToast setText(int textRes) {
		mText = mContext.getString(textRes);
		return this;
	}

	public SuperToast setTextColor(int color) {
		mTextColor = color;
		return this;
	}

	/** The background colour. */
	public SuperToast setColor(int color) {
		mColor = color;
		return this;
	}

	/** In milliseconds. */
	public SuperToast setDuration(int duration) {
		mDuration = duration;
		return this;
	}

	public SuperToast setFrame(int frame) {
		mFrame = frame;
		return this;
	}

	public SuperToast setAnimations(int animations) {
		mAnimations = animations;
		return this;
	}

	public SuperToast setPriorityLevel(int priorityLevel) {
		mPriorityLevel = priorityLevel;
		return this;
	}

	/** The text on a rounded background of the toast's colour. */
	protected TextView createTextView() {
		int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		TextView textView = new TextView(mContext);
		textView.setText(mText);
		textView.setTextColor(mTextColor);
		textView.setPadding(pad, pad / 2, pad, pad / 2);
		return textView;
	}

	protected void applyBackground(View view) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(mColor);
		background.setCornerRadius(8 * mContext.getResources().getDisplayMetrics().density);
		view.setBackground(background);
	}

	public void show() {
		TextView textView = createTextView();
		applyBackground(textView);
		Toast toast = new Toast(mContext);
		toast.setView(textView);
		toast.setDuration(mDuration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}

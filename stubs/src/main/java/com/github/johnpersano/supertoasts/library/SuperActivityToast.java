// Stand-in for SuperActivityToast of the com.github.johnpersano.supertoasts library, which no
// registry here serves. Written from the app's calls: a toast placed inside the activity (in the
// view whose id is given, or the activity's content), with an optional button that calls its
// listener, removed after its duration or when the button is tapped. Type 2 shows the button;
// other types show the text only. The progress bar colour is accepted and not drawn.
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SuperActivityToast extends SuperToast {
	public static final int TYPE_BUTTON = 2;

	public interface OnButtonClickListener {
		void onClick(View view, Parcelable token);
	}

	private int mType;
	private int mContainerId;
	private String mButtonText;
	private int mButtonIconRes;
	private String mButtonTag;
	private Parcelable mButtonToken;
	private OnButtonClickListener mOnButtonClickListener;
	private int mProgressBarColor;

	private SuperActivityToast(Context context) {
		super(context);
	}

	/** context must be an Activity; containerId 0 means the activity's content view. */
	public static SuperActivityToast create(Context context, Style style, int type, int containerId) {
		SuperActivityToast toast = new SuperActivityToast(context);
		toast.mType = type;
		toast.mContainerId = containerId;
		return toast;
	}

	public SuperActivityToast setButtonText(String buttonText) {
		mButtonText = buttonText;
		return this;
	}

	public SuperActivityToast setButtonIconResource(int iconRes) {
		mButtonIconRes = iconRes;
		return this;
	}

	public SuperActivityToast setOnButtonClickListener(String tag, Parcelable token,
			OnButtonClickListener listener) {
		mButtonTag = tag;
		mButtonToken = token;
		mOnButtonClickListener = listener;
		return this;
	}

	public SuperActivityToast setProgressBarColor(int color) {
		mProgressBarColor = color;
		return this;
	}

	@Override
	public void show() {
		Activity activity = (Activity) mContext;
		ViewGroup container = (ViewGroup) activity.findViewById(
				mContainerId != 0 ? mContainerId : android.R.id.content);
		final LinearLayout toastView = new LinearLayout(mContext);
		toastView.setOrientation(LinearLayout.HORIZONTAL);
		toastView.setGravity(Gravity.CENTER_VERTICAL);
		applyBackground(toastView);
		toastView.addView(createTextView());
		final ViewGroup parent = container;
		if (mType == TYPE_BUTTON && mButtonText != null) {
			Button button = new Button(mContext);
			button.setText(mButtonText);
			button.setTag(mButtonTag);
			if (mButtonIconRes != 0) {
				button.setCompoundDrawablesWithIntrinsicBounds(mButtonIconRes, 0, 0, 0);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.removeView(toastView);
					if (mOnButtonClickListener != null) {
						mOnButtonClickListener.onClick(v, mButtonToken);
					}
				}
			});
			toastView.addView(button);
		}
		if (container instanceof FrameLayout) {
			container.addView(toastView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		} else {
			container.addView(toastView);
		}
		toastView.postDelayed(new Runnable() {
			@Override
			public void run() {
				parent.removeView(toastView);
			}
		}, mDuration);
	}
}

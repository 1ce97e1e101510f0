// Stand-in for Dialog of the (customised) com.gc.materialdesign library, which no registry here
// serves. Written from the app's calls: a real android Dialog with a title, a message and up to
// two buttons (cancel, accept; a null text leaves that button out). A button closes the dialog and
// then calls its listener.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {
	private TextView mTitleView;
	private TextView mMessageView;
	private Button mCancelButton;
	private Button mAcceptButton;
	private View.OnClickListener mOnAcceptListener;
	private View.OnClickListener mOnCancelListener;

	public Dialog(Context context, String title, String message, String cancelText, String acceptText) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);

		mTitleView = new TextView(context);
		mTitleView.setTextSize(18);
		mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleView.setText(title);
		mTitleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		root.addView(mTitleView);

		mMessageView = new TextView(context);
		mMessageView.setTextSize(15);
		mMessageView.setPadding(0, pad / 2, 0, pad / 2);
		mMessageView.setText(message);
		root.addView(mMessageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.RIGHT);
		mCancelButton = addButton(buttons, cancelText);
		mAcceptButton = addButton(buttons, acceptText);
		root.addView(buttons);
		setContentView(root);

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnCancelListener != null) {
					mOnCancelListener.onClick(v);
				}
			}
		});
		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnAcceptListener != null) {
					mOnAcceptListener.onClick(v);
				}
			}
		});
	}

	private Button addButton(LinearLayout parent, String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
		parent.addView(button);
		return button;
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
		mOnAcceptListener = listener;
	}

	public void setOnCancelButtonClickListener(View.OnClickListener listener) {
		mOnCancelListener = listener;
	}

	/**
	 * 1: a warning, its title shown in red; 0: a plain dialog (the default).
	 */
	public void setStyle(int style) {
		mTitleView.setTextColor(style == 1 ? Color.RED : mMessageView.getCurrentTextColor());
	}

	public void setMessage(String message) {
		mMessageView.setText(message);
	}
}

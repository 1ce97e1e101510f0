package com.dallatia.rxcam.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dallatia.rxcam.R;

/**
 * A wait dialog: a spinner and, once setMsgText has been given a string, a message beside it.
 */
public class ProgressDialog extends Dialog {
	private TextView mMsgText;

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		mMsgText = (TextView) findViewById(R.id.progress_dialog_msg);
	}

	/**
	 * @param msgRes a string resource id; 0 shows the spinner alone
	 */
	public void setMsgText(int msgRes) {
		if (msgRes != 0) {
			mMsgText.setText(msgRes);
			mMsgText.setVisibility(View.VISIBLE);
		} else {
			mMsgText.setVisibility(View.GONE);
		}
	}
}

/*
 * A modal prompt dialog with a title, a message, and OK and Cancel buttons, used in three ways.
 * The command form posts a Message to the given Handler when OK is pressed, with what set to
 * cmdType, arg1 to position and obj to flag. The alarm form instead sends a local broadcast
 * carrying the device name, channel and alarm index. The bare form starts with empty texts and is
 * filled by setDialogInfo. Every form closes itself after OK or Cancel.
 */
package com.dallatia.rxcam.hd.customwigdet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;

public class PromptDialog extends Dialog {

	// 当前界面context
	private Context mContext;

	// 消息处理
	private Handler mHandler;
	/**
	 * The OK and Cancel buttons are created in initBtn, which every constructor reaches, so
	 * setDialogInfo can use them.
	 */
	private ButtonIconText mOkBtn, mCancelBtn;
	private TextView mTitleTextView;
	private TextView mMsgTextView;
	// 告警弹窗播放告警录像所需要用到的参数
	private String mDeviceName;
	private int mChannel, mIndex;

	// 发送给handler的命令类型
	private int cmdType;

	// 标志位，是否是告警弹窗
	private boolean isAlarmDialog = false;

	// 随消息发送的位置
	private int position;

	// 随消息发送的标志位
	private boolean flag = false;

	/**
	 * mHandler is stored by init rather than here; position is kept so it comes back as arg1 of
	 * the OK message.
	 */
	public PromptDialog(Context context, int position, Handler mHandler, int title, int message, int cmdType) {
		super(context, R.style.updatepasswdDialog);
		this.position = position;
		this.cmdType = cmdType;
		this.isAlarmDialog = false;
		init(context, mHandler, title, message);
	}

	/**
	 * position stays 0 in this form, so the OK message carries arg1 = 0.
	 */
	public PromptDialog(Context context, Handler mHandler, int title, int message, int cmdType) {
		super(context, R.style.updatepasswdDialog);
		this.mHandler = mHandler;
		this.cmdType = cmdType;
		this.isAlarmDialog = false;
		init(context, mHandler, title, message);
	}

	public PromptDialog(Context context) {
		super(context, R.style.updatepasswdDialog);
		init(context);
	}

	private void init(Context context, Handler mHandler, int title, int message) {
		this.mHandler = mHandler;
		setContentView(R.layout.prompt_dialog);
		initView(title, message);
		// Taps outside the dialog do not dismiss it, so the user has to choose one of the buttons.
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams wLayoutParams = getWindow().getAttributes();
		// Sizing the window to its content makes the dialog fit its text rather than fill the
		// screen width.
		wLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(wLayoutParams);
	}

	private void init(Context context) {
		setContentView(R.layout.prompt_dialog);
		initView("", "");
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams wLayoutParams = getWindow().getAttributes();
		wLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(wLayoutParams);
	}

	@Override
	public void show() {
		// A repeated show while the dialog is already visible does nothing.
		if (!isShowing()) {
			super.show();
		}
	}

	private void initView(int title, int message) {
		mTitleTextView = (TextView) findViewById(R.id.prompt_dialog_title);
		mTitleTextView.setText(title);
		mMsgTextView = (TextView) findViewById(R.id.prompt_dialog_msg);
		mMsgTextView.setText(message);
		initBtn();
	}

	private void initView(String title, String message) {
		mTitleTextView = (TextView) findViewById(R.id.prompt_dialog_title);
		mTitleTextView.setText(title);
		mMsgTextView = (TextView) findViewById(R.id.prompt_dialog_msg);
		mMsgTextView.setText(message);
		initBtn();
	}

	private void initBtn() {
		mOkBtn = (ButtonIconText) findViewById(R.id.delete_device_ok);
		mCancelBtn = (ButtonIconText) findViewById(R.id.delete_device_cancel);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the non-alarm form with no Handler, OK only dismisses the dialog.
				if (!isAlarmDialog) {
					if (mHandler != null) {
						// 向handler发送消息，来进行命令处理
						Message msg = mHandler.obtainMessage();
						msg.what = cmdType;
						msg.arg1 = position;
						// flag is stored as a Boolean object, so the receiver must cast obj back
						// to read it.
						msg.obj = flag;
						mHandler.sendMessage(msg);
					}

				} else {
					// 发送播放告警录像的广播
					Intent intent = new Intent();
					intent.setAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
					Bundle bundle = new Bundle();
					bundle.putBoolean("push", true);
					bundle.putString("devicename", mDeviceName);
					bundle.putInt("channel", mChannel);
					bundle.putInt("alarmindex", mIndex);
					intent.putExtras(bundle);
					// mContext is assigned only by the alarm constructor, and this is the only
					// branch that reads it.
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
				dismiss();
			}
		});
	}

	public void setDialogInfo(int title, int message, int okTextId, int cancelTextId, int cmdType, boolean flag,
			Handler mHandler) {
		mTitleTextView.setText(title);
		mMsgTextView.setText(message);
		mOkBtn.getTextView().setText(okTextId);
		mCancelBtn.getTextView().setText(cancelTextId);
		// position is set to the message resource id, so the Message sent on OK carries that id in
		// arg1.
		this.position = message;
		this.cmdType = cmdType;
		this.flag = flag;
		this.mHandler = mHandler;
	}

	// 告警提示框的构造函数
	public PromptDialog(Context context, String title, String message, String deviceName, int channel, int index) {
		super(context, R.style.updatepasswdDialog);
		this.mDeviceName = deviceName;
		this.mChannel = channel;
		this.mIndex = index;
		this.isAlarmDialog = true;
		this.mContext = context;
		init(title, message);
	}

	private void init(String title, String message) {
		setContentView(R.layout.prompt_dialog);
		initView(title, message);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams wLayoutParams = getWindow().getAttributes();
		wLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(wLayoutParams);
	}
}

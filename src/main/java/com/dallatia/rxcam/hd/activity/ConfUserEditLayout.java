/*
 * Edits one entry of a device's user list. onResume finds the device by name and picks the user at
 * the given position, and changePassword writes into that same list element. Save then sends the
 * whole list on a new thread. Its outcome returns as message 1109 to ProcessHandler, which closes
 * the wait dialog and shows a success or failure toast.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.customwigdet.UpdatePasswdDialog;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfUserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One user of the list ConfUserLayout hands over (message 918). "Change password" opens
 * UpdatePasswdDialog in its user-edit form, whose 136 reaches the host, which calls
 * changePassword; Save writes the whole user list back to the device.
 */
public class ConfUserEditLayout extends BaseLinearLayout {
	private Context mContext;
	private Handler mHandler;
	private Handler mLocalHandler;
	private ProgressDialog waitDialog;

	private EyeHomeDevice mCurrEyeHomeDevice;
	private ArrayList<ConfUserData> mConfUserDatas;
	private ConfUserData mCurrUser;

	private TextView mUserNameText;
	private TextView mPasswordText;

	public ConfUserEditLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_user_edit_layout, this, true);
		mContext = context;
		mHandler = handler;
		mLocalHandler = new ProcessHandler(this);
		waitDialog = new ProgressDialog(context);
		waitDialog.setCancelable(true);
		initView();
	}

	private void initView() {
		mUserNameText = (TextView) findViewById(R.id.conf_user_edit_name);
		mPasswordText = (TextView) findViewById(R.id.conf_user_edit_password);
		findViewById(R.id.conf_user_edit_passwd_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reports to mHandler (the host) and not to this layout, so the new
				// password returns only through the host calling changePassword.
				new UpdatePasswdDialog(mContext, true, mHandler).show();
			}
		});
		findViewById(R.id.conf_user_edit_save_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveUsers();
			}
		});
	}

	/**
	 * bundle: "position" into "user_list" (ArrayList of ConfUserData), "devicename".
	 */
	@SuppressWarnings("unchecked")
	public void onResume(Bundle bundle) {
		// This is null when no device has that name; saveUsers then refuses with a connect-fail
		// toast.
		mCurrEyeHomeDevice = DevicesManager.getInstance(mContext).getEyeHomeDeviceByDevName(
				bundle.getString("devicename"));
		mConfUserDatas = (ArrayList<ConfUserData>) bundle.getSerializable("user_list");
		// mCurrUser is the list element itself and not a copy, so a password change is part of the
		// list that saveUsers sends.
		mCurrUser = mConfUserDatas.get(bundle.getInt("position"));
		mUserNameText.setText(AppUtil.byteToUTF8Str(mCurrUser.getUserName()));
		mPasswordText.setText("");
	}

	/**
	 * Keeps the new password in the user until Save; a mismatch changes nothing.
	 */
	public void changePassword(String password, String checkPassword) {
		if (mCurrUser == null || password == null || !password.equals(checkPassword)) {
			return;
		}
		// The bytes use the platform default charset. Nothing reaches the device until Save.
		mCurrUser.setPassword(password.getBytes());
		mPasswordText.setText(R.string.conf_user_edit_password_changed);
	}

	private void saveUsers() {
		// Writing users needs a logged-in device; without one, nothing is sent and the wait dialog
		// is not shown.
		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || mConfUserDatas == null) {
			showToast(mContext, R.string.connect_fail);
			return;
		}
		waitDialog.show();
		final int dvrId = mCurrEyeHomeDevice.getDvrId();
		// The thread keeps this list reference, so a later onResume that replaces mConfUserDatas
		// does not alter what this save sends.
		final ArrayList<ConfUserData> users = mConfUserDatas;
		new Thread() {
			public void run() {
				int ret = SCDevice.getInstance().setUserParameter(dvrId, users);
				// Only a positive return counts as saved. arg1 carries the string resource of the
				// toast to show.
				mLocalHandler.sendMessage(mLocalHandler.obtainMessage(1109,
						ret > 0 ? R.string.msg_save_success : R.string.msg_save_failed, 0));
			}
		}.start();
	}

	static class ProcessHandler extends Handler {
		/**
		 * The weak reference keeps a pending 1109 from holding a discarded layout alive; such a
		 * message is then ignored.
		 */
		WeakReference<ConfUserEditLayout> mWeakReference;

		public ProcessHandler(ConfUserEditLayout layout) {
			mWeakReference = new WeakReference<ConfUserEditLayout>(layout);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfUserEditLayout layout = mWeakReference.get();
			if (layout == null) {
				return;
			}
			if (msg.what == 1109) {
				layout.waitDialog.dismiss();
				layout.showToast(layout.mContext, msg.arg1);
			}
		}
	}
}

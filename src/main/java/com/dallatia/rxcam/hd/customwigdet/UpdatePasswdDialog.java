/*
 * Shows a dialog that asks for a new password twice, checks it locally, and then either hands it
 * straight to the caller's Handler or first sends it to the device through SCDevice on a worker
 * thread. Results go back as Messages. The caller's mHandler gets 134 or 135 on cancel and 136
 * with a Bundle on success. The internal ProcessHandler gets 302 or 304, which show the failure
 * text or close the dialog. The first constructor fills the device fields for the device path, and
 * the second sets isUserEdit and leaves those fields at their defaults.
 */
package com.dallatia.rxcam.hd.customwigdet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.network.SCDevice;

import java.lang.ref.WeakReference;

/**
 * 更改密码对话框
 *
 */
public class UpdatePasswdDialog extends Dialog {
    private static final String TAG = "UpdatePasswdDialog";
    private Context mContext;
    private EditText mPasswdEditText;
    private EditText mCheckPasswordEditText;
    private ButtonIconText mCancelBtn;
    private ButtonIconText mOkBtn;
    private Handler localHandler;
    private Handler mHandler;
    private TextView mShowErrorTextView;
    private int deviceId;
    private String deviceName;
    private int channel;
    private int count;
    private int position;
    private boolean isNotOnlyShowTime;

    /**
     * When true, the OK button skips the device call and only reports the password to mHandler;
     * only the second constructor sets it.
     */
    private boolean isUserEdit = false;

    public UpdatePasswdDialog(Context context, int deviceId, String devName, int channel,
            int nCount, int position, boolean isNotOnlyShowTime, Handler mHandler) {
        super(context, R.style.updatepasswdDialog);
        this.mContext = context;
        this.deviceId = deviceId;
        this.deviceName = devName;
        this.channel = channel;
        this.position = position;
        this.count = nCount;
        this.isNotOnlyShowTime = isNotOnlyShowTime;
        this.mHandler = mHandler;
        setContentView(R.layout.update_passwd_dialog);
        // ProcessHandler binds to the looper of the thread running the constructor, so the worker
        // thread's 302/304 messages are handled there, where the dialog views can be touched.
        localHandler = new ProcessHandler(this);
        initView();
        setCanceledOnTouchOutside(false);

        // The window is sized to 60% of the host Activity's display width, e.g. 1280 px gives 768
        // once the compound assignment truncates back to int; the cast requires context to be an
        // Activity.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        p.width *= 0.6;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
    }

    /**
     * Used for editing without a device: count stays 0, so Cancel sends 134, and OK never calls
     * SCDevice.
     */
    public UpdatePasswdDialog(Context context, boolean isUserEdit, Handler mHandler) {
        super(context, R.style.updatepasswdDialog);
        this.mContext = context;
        this.mHandler = mHandler;
        this.isUserEdit = isUserEdit;
        setContentView(R.layout.update_passwd_dialog);
        localHandler = new ProcessHandler(this);
        initView();
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        p.width *= 0.6;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        mPasswdEditText = (EditText) findViewById(R.id.update_password);
        mCheckPasswordEditText = (EditText) findViewById(R.id.update_check_password);
        // Caps typing at 13 characters, matching the upper bound checked on OK.
        mPasswdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        mCheckPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});

        mShowErrorTextView = (TextView) findViewById(R.id.show_error);
        // Hidden until a validation or device error is set.
        mShowErrorTextView.setVisibility(View.GONE);

        mOkBtn = (ButtonIconText) findViewById(R.id.updatepasswd_ok);
        mCancelBtn = (ButtonIconText) findViewById(R.id.updatepasswd_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mHandler) {
                    // Only the first constructor can make count 1; then 135 carries position in
                    // arg1 instead of the plain 134.
                    if (1 == count) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 135;
                        msg.arg1 = position;
                        mHandler.sendMessage(msg);
                    }
                    else {
                        mHandler.sendEmptyMessage(134);
                    }
                }
                // The dialog closes whether or not a handler was supplied.
                dismiss();
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String password = mPasswdEditText.getText().toString();
                final String checkPassword = mCheckPasswordEditText.getText().toString();

                // Checks run in order and the first failing one sets the error text; empty input
                // in either field is reported here before any length check.
                if (null == password || "".equals(password) || "00000000".equalsIgnoreCase(password) || null == checkPassword
                        || "".equals(checkPassword)) {
                    mShowErrorTextView.setText(R.string.label_password_placeholder);
                    mShowErrorTextView.setVisibility(View.VISIBLE);
                }
                else if (mPasswdEditText != null
                        && (mPasswdEditText.length() < 8 || mPasswdEditText.length() > 13)) {
                    StringBuffer strTips = new StringBuffer();
                    strTips.append(mContext.getString(R.string.limit_password_length_before));
                    strTips.append(8).append("~").append(13);
                    strTips.append(mContext.getString(R.string.limit_password_length_after));
                    mShowErrorTextView.setText(strTips.toString());
                    mShowErrorTextView.setVisibility(View.VISIBLE);
                    return;
                }
                else if (mCheckPasswordEditText != null
                        && (mCheckPasswordEditText.length() < 8 || mCheckPasswordEditText.length() > 13)) {
                    StringBuffer strTips = new StringBuffer();
                    strTips.append(mContext.getString(R.string.limit_password_length_before));
                    strTips.append(8).append("~").append(13);
                    strTips.append(mContext.getString(R.string.limit_password_length_after));
                    mShowErrorTextView.setText(strTips.toString());
                    mShowErrorTextView.setVisibility(View.VISIBLE);
                    return;
                }
                else if (!password.equals(checkPassword)) {
                    mShowErrorTextView.setText(R.string.msg_change_password);
                    mShowErrorTextView.setVisibility(View.VISIBLE);
                }
                else {
                    // In user-edit mode the password is reported and the dialog is closed right
                    // away, with no device call.
                    if (isUserEdit) {
                        if (null != mHandler) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 136;
                            Bundle bundle = new Bundle();
                            bundle.putString("passwd", password);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                        if (null != localHandler) {
                            localHandler.sendEmptyMessage(304);
                        }
                    }
                    else {
                        // The device call runs off the calling thread; every view change after it
                        // goes through localHandler instead of touching the dialog directly.
                        new Thread() {
                            public void run() {
                                final SCDevice device = SCDevice.getInstance();
                                // The confirm field's text is sent, which equals password once the
                                // check above has passed; any non-zero result counts as failure.
                                int iResult = device.resetUserPassword(deviceId, checkPassword);
                                if (iResult == 0) {
                                    if (null != mHandler) {
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = 136;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("passwd", password);
                                        // Unlike the user-edit path, this bundle also echoes the
                                        // constructor's device fields back to the caller.
                                        bundle.putString("deviceName", deviceName);
                                        bundle.putInt("channel", channel);
                                        bundle.putInt("count", count);
                                        bundle.putInt("position", position);
                                        bundle.putBoolean("isNotOnlyShowTime",
                                                isNotOnlyShowTime);
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    }
                                    if (null != localHandler) {
                                        localHandler
                                                .sendEmptyMessage(304);
                                    }
                                }
                                else {
                                    if (null != localHandler) {
                                        // On failure the dialog stays open and shows the failure
                                        // text so the user can try again.
                                        localHandler.sendEmptyMessage(302);
                                    }
                                }
                            };
                        }.start();
                    }
                }
            }
        });
    }

    /**
     * Static with a weak reference so a queued message does not keep a dismissed dialog alive; if
     * the dialog has been collected the message is dropped, and codes other than 302 and 304 are
     * ignored.
     */
    static class ProcessHandler extends Handler {

        WeakReference<UpdatePasswdDialog> mWeakReference;

        public ProcessHandler(UpdatePasswdDialog updatePasswdDialog) {
            mWeakReference = new WeakReference<UpdatePasswdDialog>(updatePasswdDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdatePasswdDialog updatePasswdDialog = mWeakReference.get();
            if (null == updatePasswdDialog) {
                return;
            }
            switch (msg.what) {
                case 302:
                    updatePasswdDialog.mShowErrorTextView.setText(R.string.msg_change_password_failed);
                    updatePasswdDialog.mShowErrorTextView.setVisibility(View.VISIBLE);
                    break;
                case 304:
                    updatePasswdDialog.dismiss();
                    break;
            }
        }
    };
}

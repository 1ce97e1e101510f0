/*
 * Acts only as a host for a password dialog and turns its outcome into an activity result.
 * onCreate reads the extras, builds the dialog with a ProcessHandler tied to this activity, and
 * shows it. From then on, the handler's messages and the dialog's cancel listener are the only
 * paths that finish it. mDevName and mChannel are kept in fields so the handler can send them back
 * with the new password.
 */
package com.dallatia.rxcam.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.dallatia.rxcam.hd.customwigdet.UpdatePasswdDialog;

import java.lang.ref.WeakReference;

/**
 * Changes a device's password with UpdatePasswdDialog (extras "dvrId", "devicename", "channel").
 * On success it answers result code 200 with "passwd", "devicename" and "channel"; cancelled, it
 * answers RESULT_CANCELED.
 */
public class UpdatePasswdActivity extends AppBaseActivity {

    private String mDevName;
    private int mChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras the dialog still opens, with id 0, a null name and channel 0.
        int dvrId = 0;
        if (extras != null) {
            dvrId = extras.getInt("dvrId");
            mDevName = extras.getString("devicename");
            mChannel = extras.getInt("channel");
        }
        UpdatePasswdDialog dialog = new UpdatePasswdDialog(this, dvrId, mDevName, mChannel, 1, 0, true,
                new ProcessHandler(this));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Static, and holds the activity only weakly, so a queued message does not keep a finished
     * activity alive.
     */
    static class ProcessHandler extends Handler {
        WeakReference<UpdatePasswdActivity> mWeakReference;

        ProcessHandler(UpdatePasswdActivity activity) {
            mWeakReference = new WeakReference<UpdatePasswdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdatePasswdActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            // 136: the device took the new password; 134/135: the dialog's cancel button.
            if (msg.what == 136) {
                Intent intent = new Intent();
                intent.putExtra("passwd", msg.getData().getString("passwd"));
                intent.putExtra("devicename", activity.mDevName);
                intent.putExtra("channel", activity.mChannel);
                activity.setResult(200, intent);
                activity.finish();
            } else if (msg.what == 134 || msg.what == 135) {
                activity.setResult(RESULT_CANCELED);
                activity.finish();
            }
        }
    }
}

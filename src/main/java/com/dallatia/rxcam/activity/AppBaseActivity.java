/*
 * Base activity that keeps a ProgressDialog, a header and a local broadcast receiver for its
 * subclasses. Subclasses call initBroadcastReceiver, for example in onResume, and onPause always
 * unregisters, so the receiver is live only between those calls. The receiver handles two actions:
 * one refreshes the header alarm icon, the other shows an alarm SnackBar. The SnackBar is a static
 * shared by all activities, and each instance remembers the one it created so that onDestroy only
 * dismisses its own.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.SnackBar;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcam.viewdata.AlarmInfo;

/**
 * 主体，集成android中的activity，若要使用此方法，必须继承本类
 *
 */
public class AppBaseActivity extends Activity {
    protected ProgressDialog waitDialog;
    protected BroadcastReceiver mBroadcastReceiver;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected IntentFilter mIntentFilter;
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered.
     */
    protected boolean isRegister = false;
    protected HeadLayout mHead;

    protected CrashApplication application = null;
    /**
     * Shared across all instances, so a new alarm replaces the SnackBar shown by any activity.
     */
    public static SnackBar mSnackBar;
    /**
     * The SnackBar this instance created; onDestroy compares it with mSnackBar.
     */
    private SnackBar mOwnSnackBar;

    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions added in initBroadcastReceiver are delivered to this receiver.
            if (action.equals("com.dallatia.intent.action.REFRESH_ALARM_MSG")) {
                if (mHead != null) {
                    mHead.refreshAlarmIcon();
                }
            } else if (action.equals("com.dallatia.intent.action.SHOW_ALARM_DIALOG")) {
                showNotificationDialog(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // application and waitDialog are set before super.onCreate, so they are ready for any code
        // that runs during it.
        application = (CrashApplication) this.getApplication();
        waitDialog = new ProgressDialog(this);
        waitDialog.setCancelable(true);
        super.onCreate(savedInstanceState);
    }

    protected void onResume() {
        if (mHead != null) {
            mHead.refreshAlarmIcon();
        }
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void onPause() {
        // Releases the receiver registered by initBroadcastReceiver on every pause.
        unregisterReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses and clears the shared SnackBar only while it is still the one this activity
        // showed; a SnackBar from another activity is left alone.
        if (mOwnSnackBar != null && mSnackBar == mOwnSnackBar) {
            if (mSnackBar.isShowing()) {
                mSnackBar.dismiss();
            }
            mSnackBar = null;
        }
        mOwnSnackBar = null;
        super.onDestroy();
    }

    protected void initBroadcastReceiver() {
        if (mLocalBroadcastManager == null) {
            // Uses the application context so the manager is not tied to this activity.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        }
        if (!isRegister) {
            mBroadcastReceiver = new LocalBroadcastReceiver();
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.dallatia.intent.action.REFRESH_ALARM_MSG");
            mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
            mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
            isRegister = true;
        }
    }

    protected void unregisterReceiver() {
        if (isRegister) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
            isRegister = false;
        }
    }

    /**
     * 显示对话框
     *
     * @param intent
     */
    protected void showNotificationDialog(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // Only one alarm SnackBar shows at a time: any visible one is dismissed before the new one
        // is built from the "alarmInfo" extra.
        if (mSnackBar != null && mSnackBar.isShowing()) {
            mSnackBar.dismiss();
        }
        mSnackBar = new SnackBar(AppBaseActivity.this, (AlarmInfo) bundle.getSerializable("alarmInfo"));
        mOwnSnackBar = mSnackBar;
        mSnackBar.show();
    }

    protected void showToast(int msg_id) {
        CustomToast.showToast(this, msg_id, Color.BLACK);
    }

    protected void showToast(String msg) {
        CustomToast.showToast(this, msg, Color.BLACK);
    }

}

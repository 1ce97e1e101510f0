/*
 * Shows the alarm push switches for each device under a head bar. onCreate builds the head, the
 * AlarmManagerLayout and a receiver with its filter for the four bind and unbind actions. onResume
 * refreshes the layout and registers the receiver with the local broadcast manager, and onPause
 * unregisters it. Progress broadcasts therefore reach the layout only while the screen is in the
 * foreground.
 */
package com.dallatia.rxcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.hd.activity.AlarmManagerLayout;

/**
 * Alarm push on or off per device: the tablet's AlarmManagerLayout under a head bar, with the
 * push service's bind/unbind progress broadcasts routed to it.
 */
public class AlarmManagerActivity extends AppBaseActivity {

    private AlarmManagerLayout mAlarmManagerLayout;
    private BroadcastReceiver mBindReceiver;
    private IntentFilter mBindFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the window feature to be requested before content is set, so this runs
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_manager_activity);
        mHead = (HeadLayout) findViewById(R.id.alarm_manager_head);
        mHead.setTitle(R.string.undo, R.string.menu_alarm_title, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mAlarmManagerLayout = new AlarmManagerLayout(this);
        ((FrameLayout) findViewById(R.id.alarm_manager_content)).addView(mAlarmManagerLayout);
        // Every intent that matches the filter goes unchanged to the layout, which receives the
        // action along with it.
        mBindReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mAlarmManagerLayout.progressReceive(intent);
            }
        };
        // The filter is built once here and reused by every registration in onResume.
        mBindFilter = new IntentFilter();
        mBindFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_START");
        mBindFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_START");
        mBindFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_END");
        mBindFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_END");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAlarmManagerLayout.onResume();
        initBroadcastReceiver();
        // Registration in onResume is paired with the unregistration in onPause, so the receiver
        // is never registered twice across pause and resume cycles.
        mLocalBroadcastManager.registerReceiver(mBindReceiver, mBindFilter);
    }

    @Override
    protected void onPause() {
        mLocalBroadcastManager.unregisterReceiver(mBindReceiver);
        super.onPause();
    }
}

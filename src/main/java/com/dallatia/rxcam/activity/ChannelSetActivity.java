/*
 * Hosts a ChannelSelLayout screen for picking device channels and turns the layout's Handler
 * messages into results or further screens. onCreate parses the "dataList" extra into
 * PlayVideoData entries, then hands them to the layout along with requestCode and isFavorite;
 * lifecycle calls are forwarded to the layout. Messages 154 and 156 return the chosen device and
 * channel data through setResult and finish, 155 goes back, and 200 and 300 open
 * UpdatePasswdActivity and DeviceAddActivity for a result. Any result that comes back also ends
 * this screen.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ChannelSelLayout;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 通道设置界面
 *
 */
public class ChannelSetActivity extends AppBaseActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "ChannelSetActivity";
    private Handler handler;
    private ChannelSelLayout mChannelSetLayout;
    /**
     * Stays -1 until it is read from the extras.
     */
    private int requestCode = -1;
    private boolean isFavorite = false;
    private List<PlayVideoData> mPlayVideoDataList = new ArrayList<>();
    private List<GroupInfo> groupList = new ArrayList<>();
    private EyeHomeDevice[] devices = null;
    private SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Full screen only in landscape; onConfigurationChanged repeats this check.
        if (isOrientationPort()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.channel_sel_layout);
        // The handler must exist before initView, which passes it to the layout.
        handler = new ProcessHandler(ChannelSetActivity.this);
        initData();
        initView(true);
    }

    private void initData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            requestCode = bundle.getInt("requestCode");
            isFavorite = bundle.getBoolean("isFavorite");
            String dataStr = bundle.getString("dataList");
            // dataList holds entries split by ";", each in the form "channel:deviceName:stop". For
            // example, "2:cam1:false;0:cam2:true" gives two entries: channel 2 of cam1 not stopped
            // and channel 0 of cam2 stopped. A non-numeric channel throws NumberFormatException,
            // and an entry with fewer than three fields throws ArrayIndexOutOfBoundsException.
            if (dataStr != null && !"".equals(dataStr)) {
                String[] playDataStr = dataStr.split(";");
                if (playDataStr.length > 0) {
                    for (String aPlayDataStr : playDataStr) {
                        String[] dataServer = aPlayDataStr.split(":");
                        PlayVideoData playVideoData = new PlayVideoData();
                        playVideoData.setChannel(Integer.valueOf(dataServer[0]));
                        playVideoData.setDeviceName(dataServer[1]);
                        playVideoData.setStop(Boolean.valueOf(dataServer[2]));
                        mPlayVideoDataList.add(playVideoData);
                    }
                }
            }
        }
    }

    /**
     * isRegister is passed straight through to the layout: true on creation, false when the layout
     * is rebuilt after a configuration change.
     */
    private void initView(boolean isRegister) {
        mChannelSetLayout = (ChannelSelLayout) findViewById(R.id.channel_sel_view);
        mChannelSetLayout.initView(requestCode, isFavorite, mPlayVideoDataList, groupList, handler, true, isRegister);
        mChannelSetLayout.onResume();
        // The header comes from the layout so that AppBaseActivity can refresh its alarm icon.
        mHead = mChannelSetLayout.getmHead();
    }

    protected void onResume() {
        application.addActivity(this);
        // Registered again on each resume because AppBaseActivity.onPause unregisters it.
        initBroadcastReceiver();
        mChannelSetLayout.onReInit();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mChannelSetLayout.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        // Cleared before the layout is destroyed; ProcessHandler itself holds only a weak
        // reference.
        handler = null;
        mChannelSetLayout.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mChannelSetLayout.onActivityResult(requestCode, resultCode, intent);
        // Whatever result arrives, it is passed to the layout and then this screen closes.
        finish();
    }

    static class ProcessHandler extends Handler {
        /**
         * Weak reference so that a pending message does not keep a finished activity alive;
         * messages for a collected activity are dropped.
         */
        WeakReference<ChannelSetActivity> mWeakReference;

        public ProcessHandler(ChannelSetActivity channelSetActivity) {
            mWeakReference = new WeakReference<>(channelSetActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelSetActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            Intent intent;
            Bundle bundle;
            Bundle msgData;
            switch (msg.what) {
                case 154:
                    // return the device with its selected channel list
                    msgData = msg.getData();
                    bundle = new Bundle();
                    bundle.putString("devicename", msgData.getString("devicename"));
                    bundle.putInt("channel", 0);
                    bundle.putBoolean("isFavorite", false);
                    bundle.putParcelableArrayList("sel_list", msgData.getParcelableArrayList("sel_list"));
                    // msg.arg1 becomes the result code; in this case channel is always 0 and
                    // isFavorite always false.
                    activity.setResult(msg.arg1, new Intent().putExtras(bundle));
                    activity.finish();
                    break;
                case 155:
                    // Same as the back key, which just finishes.
                    activity.onBackPressed();
                    break;
                case 156:
                    // return a single device channel
                    msgData = msg.getData();
                    bundle = new Bundle();
                    bundle.putString("devicename", msgData.getString("devicename"));
                    bundle.putInt("channel", msgData.getInt("channel"));
                    bundle.putBoolean("isFavorite", msgData.getBoolean("isFavorite"));
                    activity.setResult(msg.arg1, new Intent().putExtras(bundle));
                    activity.finish();
                    break;
                case 200:
                    // Opens the password screen with the message data as extras; its result comes
                    // back through onActivityResult.
                    intent = new Intent(activity, UpdatePasswdActivity.class);
                    intent.putExtras(msg.getData());
                    activity.startActivityForResult(intent, 200);
                    break;
                case 300:
                    intent = new Intent();
                    intent.putExtras(msg.getData());
                    intent.setClass(activity, DeviceAddActivity.class);
                    activity.startActivityForResult(intent, 300);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 是否是竖屏的
     */
    private boolean isOrientationPort() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isOrientationPort()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The layout is inflated again for the new orientation, so initView must look up the
        // layout view and header again.
        setContentView(R.layout.channel_sel_layout);
        initView(false);
        super.onConfigurationChanged(newConfig);
    }
}

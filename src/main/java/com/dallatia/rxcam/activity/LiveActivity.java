package com.dallatia.rxcam.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.hd.activity.LiveFragment;
import com.dallatia.rxcam.hd.activity.MainFragmentActivity;

/**
 * Phone live view (menu_live): the tablet's LiveFragment under a head bar whose left button opens
 * the side menu. Its layout also holds the rxcam_titlebar and menu_layout views LiveFragment looks
 * up in the activity. A play request set before the view is shown runs when it resumes.
 */
public class LiveActivity extends LiveFragment {

    /**
     * Request from MainActivity not yet acted on: a device just added ("name", "count") or an
     * alarm ("devicename", "channel" as a String, "push", "pushType").
     */
    private Bundle mPlayVideoBundle;
    private float mTouchDownX;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_activity, container, false);
        mHead = (HeadLayout) view.findViewById(R.id.live_head);
        mHead.setTitle(R.string.home, R.string.title_menu_live, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity()).getResideMenu().openMenu(R.drawable.menu_live);
            }
        });
        // The grid starts on the whole width; the tool bar's list button shows the device list.
        view.findViewById(R.id.live_devicelist_layout).setVisibility(View.GONE);
        // The tablet's popups size themselves from the tablet activity's screen width, taking a
        // third of it; on the phone they take the whole width.
        if (MainFragmentActivity.width == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            MainFragmentActivity.width = dm.widthPixels * 3;
            MainFragmentActivity.height = dm.heightPixels;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayVideoBundle != null) {
            if (mPlayVideoBundle.getString("name") != null) {
                playVideoForDeviceLogined();
            } else {
                playVideoByNotification();
            }
        }
    }

    /**
     * MainActivity replaces this screen, unlike the tablet's tab: what it left pending (the 4 s
     * restore) is taken back with it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setPlayVideoBundle(Bundle bundle) {
        mPlayVideoBundle = bundle;
    }

    /**
     * Plays every channel of the device in the bundle; an alarm bundle goes to
     * playVideoByNotification.
     */
    public void playVideoForDeviceLogined() {
        Bundle bundle = mPlayVideoBundle;
        if (bundle == null || !isResumed()) {
            return;
        }
        if (bundle.getString("name") == null) {
            playVideoByNotification();
            return;
        }
        mPlayVideoBundle = null;
        playVideoByNotification(bundle.getString("name"), "", false, 0, true);
    }

    /**
     * Plays the alarm's channel ("channel" empty or missing plays every channel of the device).
     */
    public void playVideoByNotification() {
        Bundle bundle = mPlayVideoBundle;
        if (bundle == null || !isResumed() || bundle.getString("devicename") == null) {
            return;
        }
        mPlayVideoBundle = null;
        String channel = bundle.getString("channel");
        playVideoByNotification(bundle.getString("devicename"), channel == null ? "" : channel,
                bundle.getBoolean("push"), bundle.getInt("pushType"), false);
    }

    public void setTouchDown(float x) {
        mTouchDownX = x;
    }

    /**
     * In landscape a tap (under 10 px of horizontal movement) shows or hides the tool bar.
     */
    public void setTouchUp(float x, float y) {
        if (Math.abs(x - mTouchDownX) < 10
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View toolBar = getView().findViewById(R.id.live_tool_bar);
            toolBar.setVisibility(toolBar.isShown() ? View.GONE : View.VISIBLE);
        }
    }
}

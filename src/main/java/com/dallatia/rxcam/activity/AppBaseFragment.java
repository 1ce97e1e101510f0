/*
 * Base fragment that gives subclasses a cancelable ProgressDialog, a header whose alarm icon is
 * refreshed on each resume, and black toast helpers; mHead stays null until a subclass assigns it.
 */
package com.dallatia.rxcam.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ProgressDialog;

/**
 * 主体，集成fragment，若要使用此方法，必须继承本类
 *
 */
public class AppBaseFragment extends Fragment {
    protected ProgressDialog waitDialog;
    protected HeadLayout mHead;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so getActivity() must already return the attached activity.
        waitDialog = new ProgressDialog(getActivity());
        waitDialog.setCancelable(true);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume on every resume, and does nothing while mHead is null.
        refreshAlarmIcon();
        super.onResume();
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void onStop() {
        super.onStop();
    }

    public void refreshAlarmIcon() {
        if (mHead != null) {
            mHead.refreshAlarmIcon();
        }
    }

    protected void showToast(int msg_id) {
        CustomToast.showToast(getActivity(), msg_id, Color.BLACK);
    }

    protected void showToast(String msg) {
        CustomToast.showToast(getActivity(), msg, Color.BLACK);
    }
}

/*
 * Runs the phone's settings as a stack of pages with one page shown at a time. Every page gets the
 * same handler and posts codes back to it. ProcessHandler passes each code to progressMessage,
 * which builds the page for that code and shows it through showPage; showPage records the page's
 * code, view and title. goBack uses the current code to pick the parent page: the device list, the
 * configuration menu, the user list or the page the copy was started from. Before showing the copy
 * page (911), the current page is saved so that 912 can hand the copy result to that same view
 * instance.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.hd.activity.ConfCopyChannelLayout;
import com.dallatia.rxcam.hd.activity.ConfIPCStreamLayout;
import com.dallatia.rxcam.hd.activity.ConfInfoLayout;
import com.dallatia.rxcam.hd.activity.ConfLiveLayout;
import com.dallatia.rxcam.hd.activity.ConfMainStreamLayout;
import com.dallatia.rxcam.hd.activity.ConfNVRLiveLayout;
import com.dallatia.rxcam.hd.activity.ConfNVRStreamLayout;
import com.dallatia.rxcam.hd.activity.ConfNetworkLayout;
import com.dallatia.rxcam.hd.activity.ConfScheduleHalfHourLayout;
import com.dallatia.rxcam.hd.activity.ConfScheduleLayout;
import com.dallatia.rxcam.hd.activity.ConfSelDeviceLayout;
import com.dallatia.rxcam.hd.activity.ConfSubStreamLayout;
import com.dallatia.rxcam.hd.activity.ConfUserBrowseLayout;
import com.dallatia.rxcam.hd.activity.ConfUserEditLayout;
import com.dallatia.rxcam.hd.activity.ConfUserLayout;
import com.dallatia.rxcam.hd.activity.ConfigurationLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Phone device configuration (menu_settting): pick a logged-in device (ConfSelDeviceLayout), then
 * its configuration menu (ConfigurationLayout) and pages, all tablet classes driven by the same
 * handler codes as the tablet's settings (908-924, 911/912 copy, 136 user password). The head's
 * left button goes back one page, and from the device list opens the side menu.
 */
public class ConfSelDeviceActivity extends AppBaseFragment {

    /**
     * Holds exactly one page view, because showPage clears it before adding the next one.
     */
    private FrameLayout mContent;
    /**
     * Passed to every page so each page can post its navigation codes back to progressMessage.
     */
    private Handler mHandler;
    /**
     * Created once and then reused each time the device list is shown again.
     */
    private DeviceList mDeviceList;
    /** 0 on the device list, otherwise the code of the page shown. */
    private int mCurrPage = 0;
    /**
     * Kept together with the page code and title so that a 911 message can remember which page the
     * copy screen returns to.
     */
    private View mCurrPageView;
    private int mCurrTitle;
    /**
     * Set by message 908, then reused to rebuild the configuration and user pages when going back.
     */
    private String mCurrDevName;
    /**
     * Taken from arg1 of message 917. A value above 0 gives the editable user list, anything else
     * the browse-only list; goBack from 918 uses it again.
     */
    private int mIsAdmin;
    /**
     * Kept so that a later 136 message can pass the new password to the edit page built for 918.
     */
    private ConfUserEditLayout mConfUserEditLayout;
    /**
     * Kept so the head's confirm button can start the copy while page 911 is shown.
     */
    private ConfCopyChannelLayout mConfCopyChannelLayout;
    /** The page, code and title the copy page returns to. */
    private View mCopySourceView;
    private int mCopySourcePage;
    private int mCopySourceTitle;

    /** Makes ConfSelDeviceLayout's protected refresh reachable; the fragment's head replaces its own. */
    static class DeviceList extends ConfSelDeviceLayout {
        DeviceList(Context context, Handler handler) {
            super(context, handler);
            findViewById(R.id.devicemanager_head).setVisibility(View.GONE);
            // The multi-select bar is hidden as well as the head.
            findViewById(R.id.device_multiselect_bar).setVisibility(View.GONE);
        }

        void refresh() {
            onResume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conf_sel_device_activity, container, false);
        mContent = (FrameLayout) view.findViewById(R.id.conf_sel_device_content);
        // The handler holds the fragment only weakly, so messages it has queued do not keep a
        // destroyed fragment alive.
        mHandler = new ProcessHandler(this);
        mHead = (HeadLayout) view.findViewById(R.id.conf_sel_device_head);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        // The right text button does something only on page 911, the only page that showPage gives
        // a confirm label.
        mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCurrPage == 911) {
                    mConfCopyChannelLayout.doCopyAction();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt only when it is the current page, so a deeper page keeps its state
        // across a pause and resume.
        if (mCurrPage == 0) {
            showDeviceList();
        }
    }

    private void showDeviceList() {
        // Built lazily because getActivity and mHandler exist only after onCreateView.
        if (mDeviceList == null) {
            mDeviceList = new DeviceList(getActivity(), mHandler);
        }
        // Refreshed every time it is shown, including on the way back from the configuration menu.
        mDeviceList.refresh();
        showPage(0, mDeviceList, R.string.title_config_device);
    }

    private void showPage(int page, View view, int titleRes) {
        mCurrPage = page;
        mCurrPageView = view;
        mCurrTitle = titleRes;
        // The container is emptied first so that only the new page remains in it.
        mContent.removeAllViews();
        // addView throws if the view still has a parent, so the view is first detached from any
        // other parent that still holds it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mContent.addView(view);
        // The left button reads home on the device list, where goBack opens the side menu, and
        // undo on every other page. Only page 911 gets a confirm label on the right.
        mHead.setTitle(page == 0 ? R.string.home : R.string.undo, titleRes, page == 911 ? R.string.confirm : 0, 0);
    }

    private void showConfiguration() {
        // The configuration menu is rebuilt on every visit, seeded with the saved device name,
        // instead of being cached.
        ConfigurationLayout layout = new ConfigurationLayout(getActivity(), mHandler);
        Bundle bundle = new Bundle();
        bundle.putString("devicename", mCurrDevName);
        layout.onResume(bundle);
        showPage(908, layout, R.string.title_config_view);
    }

    private void showUsers() {
        // mIsAdmin keeps the value from the last 917 message, so going back from the edit page
        // rebuilds the same kind of list.
        if (mIsAdmin > 0) {
            ConfUserLayout layout = new ConfUserLayout(getActivity(), mHandler);
            layout.onResume(mCurrDevName);
            showPage(917, layout, R.string.lable_users);
        } else {
            ConfUserBrowseLayout layout = new ConfUserBrowseLayout(getActivity(), mHandler);
            layout.onResume(mCurrDevName);
            showPage(917, layout, R.string.lable_users);
        }
    }

    private void goBack() {
        // Back navigation works by code: 0 opens the side menu, 908 returns to the device list,
        // 918 to the users, and 911 to the saved copy source. Every other page code goes to the
        // configuration menu; for example, back from 914 (main stream) rebuilds the 908 menu.
        if (mCurrPage == 0) {
            ((MainActivity) getActivity()).getResideMenu().openMenu(R.drawable.menu_settting);
        } else if (mCurrPage == 908) {
            showDeviceList();
        } else if (mCurrPage == 918) {
            showUsers();
        } else if (mCurrPage == 911) {
            showPage(mCopySourcePage, mCopySourceView, mCopySourceTitle);
        } else {
            showConfiguration();
        }
    }

    /**
     * Maps a stream type to a title: 1 gives the sub stream, 2 the mobile stream, and any other
     * value gives the main stream. A missing stream_type key reads as 0 and so also gives the main
     * stream.
     */
    private static int streamTitle(int streamType) {
        if (streamType == 1) {
            return R.string.lable_sub_stream;
        } else if (streamType == 2) {
            return R.string.conf_menu_mobilestream;
        }
        return R.string.lable_main_stream;
    }

    @SuppressWarnings("unchecked")
    private void progressMessage(Message msg) {
        // Message.getData creates an empty Bundle when none was attached, so data is never null
        // here.
        Bundle data = msg.getData();
        switch (msg.what) {
            case 908:
                // The device name is saved so that later back steps can rebuild the configuration
                // and user pages for the same device.
                mCurrDevName = data.getString("devicename");
                showConfiguration();
                break;
            case 909: {
                ConfInfoLayout layout = new ConfInfoLayout(getActivity(), mHandler);
                layout.onResume(data);
                showPage(msg.what, layout, R.string.lable_system_info);
                break;
            }
            case 910: {
                ConfLiveLayout layout = new ConfLiveLayout(getActivity(), mHandler);
                // This page gets only the device name; the other pages get the whole bundle.
                layout.onResume(data.getString("devicename"));
                showPage(msg.what, layout, R.string.lable_preview_set);
                break;
            }
            case 919: {
                ConfNVRLiveLayout layout = new ConfNVRLiveLayout(getActivity(), mHandler);
                layout.onResume(data);
                showPage(msg.what, layout, R.string.lable_preview_set);
                break;
            }
            case 913: {
                ConfSubStreamLayout layout = new ConfSubStreamLayout(getActivity(), mHandler);
                layout.onResume(data);
                showPage(msg.what, layout, R.string.lable_sub_stream);
                break;
            }
            case 914: {
                ConfMainStreamLayout layout = new ConfMainStreamLayout(getActivity(), mHandler);
                layout.onResume(data);
                showPage(msg.what, layout, R.string.lable_main_stream);
                break;
            }
            case 920:
            case 922: {
                ConfNVRStreamLayout layout = new ConfNVRStreamLayout(getActivity(), mHandler);
                layout.onResume(data);
                // Codes 920 and 922 share one layout class and take their title from the bundle's
                // stream_type.
                showPage(msg.what, layout, streamTitle(data.getInt("stream_type")));
                break;
            }
            case 921:
            case 923: {
                ConfIPCStreamLayout layout = new ConfIPCStreamLayout(getActivity(), mHandler);
                layout.onResume(data);
                showPage(msg.what, layout, streamTitle(data.getInt("stream_type")));
                break;
            }
            case 915: {
                ConfScheduleLayout layout = new ConfScheduleLayout(getActivity(), mHandler);
                layout.onResume(data);
                showPage(msg.what, layout, R.string.lable_record_schedule);
                break;
            }
            case 924: {
                ConfScheduleHalfHourLayout layout = new ConfScheduleHalfHourLayout(getActivity(), mHandler);
                layout.onResume(data);
                showPage(msg.what, layout, R.string.lable_record_schedule);
                break;
            }
            case 916: {
                ConfNetworkLayout layout = new ConfNetworkLayout(getActivity(), mHandler);
                layout.onResume(data);
                showPage(msg.what, layout, R.string.lable_network);
                break;
            }
            // Code 917 is handled through showUsers, so the back path from 918 builds the same
            // list.
            case 917:
                mIsAdmin = msg.arg1;
                showUsers();
                break;
            case 918:
                // Each 918 message builds a new edit page and replaces the reference used by 136.
                mConfUserEditLayout = new ConfUserEditLayout(getActivity(), mHandler);
                mConfUserEditLayout.onResume(data);
                showPage(msg.what, mConfUserEditLayout, R.string.conf_menu_user_edit);
                break;
            case 136:
                // Code 136 does nothing until an edit page has been built, and nothing if the
                // bundle has no passwd.
                if (mConfUserEditLayout != null && data.getString("passwd") != null) {
                    mConfUserEditLayout.changePassword(data.getString("passwd"), data.getString("passwd"));
                }
                break;
            case 911:
                // The current view, code and title are saved before the switch, so that 912 or
                // back can restore the same page instance together with its edits.
                mCopySourceView = mCurrPageView;
                mCopySourcePage = mCurrPage;
                mCopySourceTitle = mCurrTitle;
                mConfCopyChannelLayout = new ConfCopyChannelLayout(getActivity(), mHandler);
                // The copy page gets arg1, arg2, the bundle's flag and the list carried in
                // msg.obj. The cast to ArrayList<Integer> is unchecked.
                mConfCopyChannelLayout.onResume(msg.arg1, msg.arg2, data.getInt("flag"), (ArrayList<Integer>) msg.obj);
                showPage(msg.what, mConfCopyChannelLayout, R.string.menu_copy_title);
                break;
            case 912:
                // The copy result is handed to the saved page first, and then that page is shown
                // again under its saved code and title.
                setCopyResult(mCopySourceView, msg.arg1, (ArrayList<Integer>) msg.obj);
                showPage(mCopySourcePage, mCopySourceView, mCopySourceTitle);
                break;
            default:
                break;
        }
    }

    /**
     * Only the five page types listed here receive a copy result; for any other view the call does
     * nothing.
     */
    private static void setCopyResult(View page, int requestCode, ArrayList<Integer> list) {
        if (page instanceof ConfNVRStreamLayout) {
            ((ConfNVRStreamLayout) page).setResult(requestCode, list);
        } else if (page instanceof ConfLiveLayout) {
            ((ConfLiveLayout) page).setResult(requestCode, list);
        } else if (page instanceof ConfNVRLiveLayout) {
            ((ConfNVRLiveLayout) page).setResult(requestCode, list);
        } else if (page instanceof ConfScheduleLayout) {
            ((ConfScheduleLayout) page).setResult(requestCode, list);
        } else if (page instanceof ConfScheduleHalfHourLayout) {
            ((ConfScheduleHalfHourLayout) page).setResult(requestCode, list);
        }
    }

    static class ProcessHandler extends Handler {
        WeakReference<ConfSelDeviceActivity> mWeakReference;

        ProcessHandler(ConfSelDeviceActivity fragment) {
            mWeakReference = new WeakReference<ConfSelDeviceActivity>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfSelDeviceActivity fragment = mWeakReference.get();
            // The message is dropped if the fragment has been collected or is detached, because
            // building a page needs getActivity.
            if (fragment != null && fragment.getActivity() != null) {
                fragment.progressMessage(msg);
            }
        }
    }
}

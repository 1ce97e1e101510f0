/*
 * Shows and edits the per-channel live-view overlay settings of a recorder. These settings are the
 * channel name, whether the name and the date/time are shown, the date and time formats, and
 * flicker control. Settings are loaded and saved on worker threads through the SCDevice singleton.
 * Each thread posts a 1102 or 1111 message to the inner ProcessHandler, which closes the wait
 * dialog and shows the outcome on the UI thread. Edits live in mConfNVRLiveDatas and are copied
 * back from the widgets by saveCurrLiveData before a save or a copy, so widget changes are not
 * lost. The copy feature sends a 911 message to the host handler, and the chosen target channels
 * return through setResult.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.BottomLineEditText;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;
import com.dallatia.rxcam.viewdata.ConfNVRLiveData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfNVRLiveLayout extends BaseLinearLayout {
    private final static String TAG = "ConfNVRLiveLayout";
    private Context mContext;
    private Spinner mLiveChannelSpinner;
    private Spinner mLiveShowNameSpinner;
    private Spinner mLiveShowTimeSpinner;
    private Spinner mLiveDateFormatSpinner;
    private Spinner mLiveTimeFormatSpinner;
    private Spinner mLiveFlickerControlSpinner;

    private List<String> mChannelsList = new ArrayList<>();
    public SCDevice mScDevice;

    private EyeHomeDevice mCurrEyeHomeDevice;
    private DevicesManager mDevManager;
    private BottomLineEditText mLiveNameTextView;
    private ButtonIconText mLiveCopyBtn;
    private ButtonIconText mLiveRefreshBtn;
    private ButtonIconText mLiveSaveBtn;
    protected ProgressDialog waitDialog;
    private ArrayList<ConfNVRLiveData> mConfNVRLiveDatas;
    private ConfLiveOsdSetData mConfLiveOsdSetData;
    /**
     * Host-supplied handler, used only to ask the host to show the copy-to-channels selection
     * (message 911).
     */
    private Handler mHandler;
    private ArrayList<Integer> mCopySelList;
    /**
     * Set by onResume from AppUtil.getDeviceType. The value 1 turns on a per-channel permission
     * check before a channel's settings are shown.
     */
    private int mDevType = 0;
    /**
     * Last channel position that passed the permission check, used to roll the spinner back when a
     * channel is refused.
     */
    private int mCurrChannelPos = 0;
    /**
     * Receives the 1102 and 1111 completion messages from the worker threads so the UI is updated
     * on the main thread.
     */
    private Handler mLocalHandler;

    public ConfNVRLiveLayout(Context context, Handler handler) {
        super(context, null);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.conf_nvr_live, this, true);
        mContext = context;
        mHandler = handler;
        // initDevice runs first so the handler and managers exist before any listener wired in
        // initView can fire. At this point no device is chosen, so the channel list starts empty.
        initDevice();
        initView();
    }

    /**
     * Expects the device name under the "devicename" key. The device type is only updated when the
     * device has a login response, so otherwise the previous value stays. refreshView runs even
     * without a bundle and then reloads the last device or toasts a connection failure.
     */
    public void onResume(Bundle bundle) {
        if (bundle != null) {
            String deviceName = bundle.getString("devicename");
            if (deviceName != null) {
                mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
                if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getLoginRsp() != null)
                    mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
                resetChannelList();
            }
        }
        refreshView();
    }

    /**
     * Builds labels from 1, not 0, so a device with 4 channels gets the text resource followed by
     * 1, 2, 3 and 4. Spinner position p then maps to channel data index p. With no device or zero
     * channels the adapter is empty.
     */
    private void resetChannelList() {
        mChannelsList.clear();
        if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0) {
            String channelsName = mContext.getString(R.string.conf_dev_channel_name_text);
            for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++)
                mChannelsList.add(channelsName + i);
        }
        ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item, mChannelsList.toArray(new String[mChannelsList.size()]));
        channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveChannelSpinner.setAdapter(channelAdapter);
        // A new adapter always starts at the first item, so the remembered position is reset to
        // match.
        mCurrChannelPos = 0;
    }

    private void initView() {
        waitDialog = new ProgressDialog(mContext);
        waitDialog.setCancelable(true);
        mLiveChannelSpinner = (Spinner) findViewById(R.id.live_channel_spinner);
        mLiveShowNameSpinner = (Spinner) findViewById(R.id.live_show_name_spinner);
        mLiveShowTimeSpinner = (Spinner) findViewById(R.id.live_show_time_spinner);
        mLiveDateFormatSpinner = (Spinner) findViewById(R.id.live_date_format_spinner);
        mLiveTimeFormatSpinner = (Spinner) findViewById(R.id.live_time_format_spinner);
        mLiveFlickerControlSpinner = (Spinner) findViewById(R.id.live_flicker_ctrl_spinner);
        mLiveNameTextView = (BottomLineEditText) findViewById(R.id.live_name_edittext);
        mLiveCopyBtn = (ButtonIconText) findViewById(R.id.live_copy_channels_info);
        mLiveRefreshBtn = (ButtonIconText) findViewById(R.id.live_ref_channels_info);
        mLiveSaveBtn = (ButtonIconText) findViewById(R.id.live_save_channels_info);

        resetChannelList();
        mLiveChannelSpinner.setSelection(0);
        mLiveChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // For device type 1, checkStatusRight is asked about this channel with code 3.
                // When it refuses, the old selection is restored and mCurrChannelPos is left
                // unchanged. Restoring fires this listener again for the old, already permitted
                // channel.
                if (mDevType == 1) {
                    if (mDevManager != null) {
                        boolean rightRtn = mDevManager.checkStatusRight(mCurrEyeHomeDevice.getDvrId(), position, 3);
                        if (!rightRtn) {
                            showToast(mContext, R.string.ids_stream_not_support);
                            if (mCurrChannelPos != position)
                                mLiveChannelSpinner.setSelection(mCurrChannelPos);

                            return;
                        }
                        resetLive(position);
                    }
                } else resetLive(position);

                // Only reached when the channel was accepted, or when the check was skipped
                // because mDevManager is null or the device type is not 1.
                mCurrChannelPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The show-name and show-time spinners share one option array, so the stored flag value is
        // simply the chosen position.
        ArrayAdapter<String> showNameAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item, getResources().
                getStringArray(R.array.conf_use_arr_sel));
        showNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveShowNameSpinner.setAdapter(showNameAdapter);

        ArrayAdapter<String> showTimeAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item, getResources().
                getStringArray(R.array.conf_use_arr_sel));
        showTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveShowTimeSpinner.setAdapter(showTimeAdapter);
        mLiveShowTimeSpinner.setSelection(0);

        ArrayAdapter<String> liveDateFormatAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item, getResources().getStringArray(
                R.array.live_date_format_arr_sel));
        liveDateFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveDateFormatSpinner.setAdapter(liveDateFormatAdapter);

        ArrayAdapter<String> liveTimeFormatAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item, getResources().getStringArray(
                R.array.live_time_format_arr_sel));
        liveTimeFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveTimeFormatSpinner.setAdapter(liveTimeFormatAdapter);

        ArrayAdapter<String> liveFlickerCtrlAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item, getResources().getStringArray(
                R.array.live_flicker_ctrl_arr_sel));
        liveFlickerCtrlAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveFlickerControlSpinner.setAdapter(liveFlickerCtrlAdapter);

        mLiveCopyBtn.setOnClickListener(onClickListener);
        mLiveRefreshBtn.setOnClickListener(onClickListener);
        mLiveSaveBtn.setOnClickListener(onClickListener);
    }

    /**
     * Runs on a worker thread and returns 1 on success and 0 if any step fails, that is a negative
     * init result or a null OSD or channel list. It also returns 1 when mScDevice is null, without
     * loading anything. The fields it sets are read later on the UI thread.
     */
    private int initConfLiveData() {
        if (mScDevice != null) {
            int result = mScDevice.initNVRLiveParameter(mCurrEyeHomeDevice.getDvrId());
            if (result < 0)
                return 0;

            mConfLiveOsdSetData = mScDevice.getNVRConfLiveOsdSetData(mCurrEyeHomeDevice.getDvrId());
            if (mConfLiveOsdSetData == null)
                return 0;

            // The list is requested with the device's channel count, and spinner positions are
            // used as indexes into it.
            mConfNVRLiveDatas = mScDevice.getNVRConfLiveDataList(mCurrEyeHomeDevice.getDvrId(), mCurrEyeHomeDevice.getChannelNum());
            if (mConfNVRLiveDatas == null)
                return 0;
        }
        return 1;
    }

    /**
     * Does nothing until a load has produced both the OSD data and a non-empty channel list. Each
     * stored value is used directly as a spinner position, so a date mode of 2 selects the third
     * date format entry.
     */
    private void resetLive(int position) {
        if (mConfLiveOsdSetData == null || mConfNVRLiveDatas == null || mConfNVRLiveDatas.size() <= 0)
            return;

        ConfNVRLiveData liveData = mConfNVRLiveDatas.get(position);
        mLiveNameTextView.setText(AppUtil.byteToUTF8Str(liveData.getChnName()));
        mLiveShowNameSpinner.setSelection(liveData.getShowChnNameFlag());
        mLiveShowTimeSpinner.setSelection(liveData.getShowDateTimeFlag());
        mLiveDateFormatSpinner.setSelection(liveData.getDateMode());
        mLiveTimeFormatSpinner.setSelection(liveData.getTimeMode());
        mLiveFlickerControlSpinner.setSelection(liveData.getFlickerCtrl());
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a removed layout
     * alive. Messages that arrive after the layout is gone are dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<ConfNVRLiveLayout> mWeakReference;

        public ProcessHandler(ConfNVRLiveLayout linearLayout) {
            mWeakReference = new WeakReference<ConfNVRLiveLayout>(linearLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfNVRLiveLayout linearLayout = mWeakReference.get();
            if (linearLayout == null) {
                return;
            }

            switch (msg.what) {
                // refresh of the live parameters finished
                case 1102:
                    linearLayout.waitDialog.dismiss();
                    // setSelection(0) on a spinner already at 0 does not call the item listener,
                    // so the data is filled in directly in that case. Otherwise the listener loads
                    // channel 0, including the type-1 permission check.
                    if (linearLayout.mLiveChannelSpinner.getSelectedItemPosition() == 0)
                        linearLayout.resetLive(0);
                    else
                        linearLayout.mLiveChannelSpinner.setSelection(0);
                    // arg1 carries the 0 or 1 returned by initConfLiveData.
                    if (msg.arg1 == 0)
                        linearLayout.showToast(linearLayout.mContext, R.string.msg_refresh_failed);
                    break;
                // saving of the live parameters finished
                case 1111:
                    linearLayout.waitDialog.dismiss();
                    // arg1 is the value returned by setNVRLiveParameter, and any value of zero or
                    // less counts as a failure.
                    if (msg.arg1 > 0)
                        linearLayout.showToast(linearLayout.mContext, R.string.msg_save_success);
                    else
                        linearLayout.showToast(linearLayout.mContext, R.string.msg_save_failed);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Both managers are shared singletons, and the null checks keep a value that is already set.
     */
    private void initDevice() {
        mLocalHandler = new ConfNVRLiveLayout.ProcessHandler(this);
        if (mDevManager == null)
            mDevManager = DevicesManager.getInstance(mContext);

        if (mScDevice == null)
            mScDevice = SCDevice.getInstance();

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The three buttons share one listener and are told apart by view id.
            if (view.getId() == R.id.live_copy_channels_info) {
                copySelLiveData();
            } else if (view.getId() == R.id.live_ref_channels_info) {
                refreshView();
            } else if (view.getId() == R.id.live_save_channels_info) {
                saveLiveDatas();
            }
        }
    };

    private void copySelLiveData() {

        // Copying needs a logged-in device with at least one channel.
        if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || mCurrEyeHomeDevice.getChannelNum() <= 0) {
            showToast(mContext, R.string.connect_fail);
            return;
        }

        if (mHandler != null) {
            // Asks the host to show the channel picker. arg2 gives the channel count, obj passes
            // the current selection, and the bundle's "flag" holds a title string resource id.
            Message msg = mHandler.obtainMessage();
            msg.what = 911;
            msg.arg1 = 0;
            msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
            msg.obj = mCopySelList;
            Bundle bundle = new Bundle();
            bundle.putInt("flag",
                    R.string.lable_preview_set);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Loading runs off the UI thread. The dialog opened here is closed by the 1102 message, which
     * then shows channel 0.
     */
    private void refreshView() {
        if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
            showToast(mContext, R.string.connect_fail);
        } else {
            waitDialog.show();

            new Thread() {
                @Override
                public void run() {
                    int result = initConfLiveData();
                    mLocalHandler.sendMessage(mLocalHandler.
                            obtainMessage(1102, result, 0));
                }
            }.start();
        }

        // Runs whether or not the reload started, so any pending copy selection is discarded.
        if (mCopySelList != null && mCopySelList.size() > 0)
            mCopySelList.clear();
    }

    /**
     * First writes the visible widgets into the current channel's entry so the upload includes
     * unsaved edits. Then it sends every channel's data together with the OSD settings on a worker
     * thread, and the 1111 message reports the result.
     */
    private synchronized void saveLiveDatas() {
        if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
            showToast(mContext, R.string.connect_fail);
            return;
        }

        saveCurrLiveData();

        waitDialog.show();
        new Thread() {
            @Override
            public void run() {
                int result = mScDevice.setNVRLiveParameter(mCurrEyeHomeDevice.getDvrId(),
                        mConfNVRLiveDatas, mConfLiveOsdSetData);

                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(
                        1111, result, 0));
            }
        }.start();
    }

    /**
     * Does nothing when no channel is selected or the data is not loaded yet. The name is trimmed
     * and encoded with the platform default charset, while resetLive decodes it with
     * AppUtil.byteToUTF8Str.
     */
    private void saveCurrLiveData() {
        int position = mLiveChannelSpinner.getSelectedItemPosition();
        if (position < 0 || mConfNVRLiveDatas == null || position >= mConfNVRLiveDatas.size())
            return;
        ConfNVRLiveData liveData = mConfNVRLiveDatas.get(position);

        liveData.setChnName(mLiveNameTextView.getText().toString().trim().getBytes());
        liveData.setShowChnNameFlag(mLiveShowNameSpinner.getSelectedItemPosition());
        liveData.setShowDateTimeFlag(mLiveShowTimeSpinner.getSelectedItemPosition());
        liveData.setDateMode(mLiveDateFormatSpinner.getSelectedItemPosition());
        liveData.setTimeMode(mLiveTimeFormatSpinner.getSelectedItemPosition());
        liveData.setFlickerCtrl(mLiveFlickerControlSpinner.getSelectedItemPosition());
    }

    /**
     * Request code 10001 carries the chosen target channel indexes. The on-screen values are first
     * saved into the selected channel. Its fields are then copied into each listed index, so with
     * channel 2 selected and the list [0, 3], channels 1 and 4 receive channel 2's name and flags.
     * Nothing is uploaded until save is pressed.
     */
    public void setResult(int requestCode, ArrayList<Integer> list) {
        saveCurrLiveData();
        if (requestCode == 10001) {
            mCopySelList = list;
            if (mCopySelList != null && mCopySelList.size() > 0) {
                int selSize = mCopySelList.size();
                int selPosition = mLiveChannelSpinner.getSelectedItemPosition();
                if (selPosition < 0 || mConfNVRLiveDatas == null || selPosition >= mConfNVRLiveDatas.size())
                    return;

                ConfNVRLiveData baseData = mConfNVRLiveDatas.get(selPosition);
                for (int j = 0; j < selSize; j++) {
                    int setPos = mCopySelList.get(j);
                    // Indexes from the list are used without a bounds check, so they must be valid
                    // positions in mConfNVRLiveDatas.
                    ConfNVRLiveData liveData = mConfNVRLiveDatas.get(setPos);
                    liveData.setChnName(baseData.getChnName());
                    liveData.setShowChnNameFlag(baseData.getShowChnNameFlag());
                    liveData.setShowDateTimeFlag(baseData.getShowDateTimeFlag());
                    liveData.setDateMode(baseData.getDateMode());
                    liveData.setTimeMode(baseData.getTimeMode());
                    liveData.setFlickerCtrl(baseData.getFlickerCtrl());
                }
            }
        }
    }

    /**
     * Only passes the change to the superclass, and the views are not rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newCfg) {
        super.onConfigurationChanged(newCfg);
    }
}

/*
 * Edits a device's recording schedule. For each channel and each entry of the day spinner it keeps
 * three integer hour masks (normal, motion and alarm) in mConfScheduleDatas, and shows one
 * channel/day slice at a time in the HourLayout grid. Loading and saving go through SCDevice on
 * worker threads, which report back to ProcessHandler with codes 1107 and 1111. Every spinner
 * change first writes the grid back into the slice last shown, then loads the newly chosen one, so
 * edits build up locally until Save sends the whole list. Nothing loads until onResume supplies a
 * device name, and copy results come in through setResult.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cellview.HourLayout;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfScheduleData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfScheduleLayout extends BaseLinearLayout {

    private static final String TAG = "ConfScheduleLayout";

    private Context mContext;
    /**
     * Outer handler that receives message 911 to open the copy screen; when it is null the copy
     * buttons do nothing after their connection check.
     */
    private Handler mHandler;

    /**
     * Null until onResume finds a device by name; every button action checks it and shows a
     * connection-failure toast when it is null or not logged in.
     */
    private EyeHomeDevice mCurrEyeHomeDevice;
    private DevicesManager mDevManager;
    public SCDevice mScDevice;

    protected ProgressDialog waitDialog;

    private List<String> mChannelsList = new ArrayList<String>();
    private Spinner mScheduleChannelSpinner;
    private Spinner mScheduleWeekSpinner;
    private HourLayout mChannelLayout;
    private ButtonIconText mCopyWeekBtn;
    private ButtonIconText mCopyChannelBtn;
    private ButtonIconText mRefreshViewBtn;
    private ButtonIconText mSaveBtn;
    /**
     * One entry per channel, indexed by the channel spinner position. It is replaced as a whole by
     * initConfScheduleData on a worker thread, then read and modified on the handler thread.
     */
    private ArrayList<ConfScheduleData> mConfScheduleDatas;

    /**
     * Last targets chosen on the copy screen. They are passed back to that screen as msg.obj,
     * replaced by setResult and emptied by refreshView.
     */
    private ArrayList<Integer> mCopySelChannelList;
    private ArrayList<Integer> mCopySelWeekList;
    /**
     * Limits the layout-listener load in refreshView so that it tries to show channel 0, day 0 at
     * most once for this instance.
     */
    private boolean isInitConfScheduleInfo = false;
    // Channel and week day whose hours the grid currently shows, or -1 when none.
    private int mShownChannelPos = -1;
    private int mShownWeekPos = -1;

    /**
     * Receives the completion codes from the save and refresh worker threads.
     */
    private Handler mLocalHandler;

    public ConfScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the layout and wires up the widgets. No device is set yet, so the channel spinner
     * starts empty until onResume rebuilds it.
     */
    public ConfScheduleLayout(Context context, Handler handler) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.conf_schedule, this, true);
        this.mContext = context;
        this.mHandler = handler;
        initDevice();
        initView();
    }

    private void initDevice() {
        // A Handler built without a Looper binds to the calling thread's looper, so this
        // constructor must run on the UI thread for handleMessage to be allowed to touch views.
        mLocalHandler = new ProcessHandler(this);
        if (null == mDevManager) {
            mDevManager = DevicesManager.getInstance(mContext);
        }
        if (null == mScDevice) {
            mScDevice = SCDevice.getInstance();
        }
    }

    private void initView() {

        waitDialog = new ProgressDialog(mContext);
        waitDialog.setCancelable(true);
        mScheduleChannelSpinner = (Spinner) findViewById(R.id.schedule_channel_spinner);
        mScheduleWeekSpinner = (Spinner) findViewById(R.id.schedule_week_spinner);
        mChannelLayout = (HourLayout) findViewById(R.id.channel_layout);

        mCopyWeekBtn = (ButtonIconText) findViewById(R.id.schedule_copy_week_btn);
        mCopyChannelBtn = (ButtonIconText) findViewById(R.id.schedule_copy_channel_btn);
        mRefreshViewBtn = (ButtonIconText) findViewById(R.id.schedule_ref_channels_info);
        mSaveBtn = (ButtonIconText) findViewById(R.id.schedule_save_channels_info);

        mCopyWeekBtn.setOnClickListener(mCopyOnClickListener);
        mCopyChannelBtn.setOnClickListener(mCopyOnClickListener);
        mRefreshViewBtn.setOnClickListener(mCopyOnClickListener);
        mSaveBtn.setOnClickListener(mCopyOnClickListener);

        refreshChannelSpinner();
        mScheduleChannelSpinner.setSelection(0);
        mScheduleChannelSpinner.setOnItemSelectedListener(onItemSelectedListener);

        ArrayAdapter<String> spinnerAdapterWeek = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item, getResources().getStringArray(
                        R.array.schedule_week_arr_sel));
        spinnerAdapterWeek.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mScheduleWeekSpinner.setAdapter(spinnerAdapterWeek);
        mScheduleWeekSpinner.setSelection(0);
        mScheduleWeekSpinner.setOnItemSelectedListener(onItemSelectedListener);

    }

    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner has already moved when this fires, so the grid still holds the previous
            // slice. That slice is written back to mShownChannelPos/mShownWeekPos first; otherwise
            // switching away would discard unsaved edits.
            commitShownSchedule();
            if (parent.getId() == R.id.schedule_channel_spinner) {
                // A new channel always starts at the first day. If the day spinner was elsewhere,
                // this can raise a second callback for the day spinner, which commits and reloads
                // the same slice.
                mScheduleWeekSpinner.setSelection(0);
                resetConfScheduleInfo(position, 0);
            } else if (parent.getId() == R.id.schedule_week_spinner) {
                resetConfScheduleInfo(mScheduleChannelSpinner.getSelectedItemPosition(), position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * One listener serves all four buttons, told apart by view id.
     */
    View.OnClickListener mCopyOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.schedule_copy_week_btn) {
                doCopyWeek();

            } else if (v.getId() == R.id.schedule_copy_channel_btn) {
                doCopyChannels();

            } else if (v.getId() == R.id.schedule_ref_channels_info) {
                refreshView();

            } else if (v.getId() == R.id.schedule_save_channels_info) {
                doSave();

            }
        }
    };

    /**
     * Requires a logged-in device with at least one channel. It sends 911 with arg1 1 and arg2 0,
     * the previous day selection as the payload, and the schedule label resource under "flag".
     */
    private void doCopyWeek() {
        if ((null == mCurrEyeHomeDevice || !mCurrEyeHomeDevice.isLogined())
                || mCurrEyeHomeDevice.getChannelNum() <= 0) {
            showToast(mContext, R.string.connect_fail);
            return;
        }
        if (null != mHandler) {
            Message msg = mHandler.obtainMessage();
            // open the copy selection screen
            msg.what = 911;
            msg.arg1 = 1;
            msg.arg2 = 0;
            msg.obj = mCopySelWeekList;
            Bundle data = new Bundle();
            data.putInt("flag", R.string.lable_record_schedule);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Same request as doCopyWeek, but with arg1 0, the device's channel count in arg2 and the
     * previous channel selection as the payload.
     */
    private void doCopyChannels() {
        if ((null == mCurrEyeHomeDevice || !mCurrEyeHomeDevice.isLogined())
                || mCurrEyeHomeDevice.getChannelNum() <= 0) {
            showToast(mContext, R.string.connect_fail);
            return;
        }
        if (null != mHandler) {
            Message msg = mHandler.obtainMessage();
            // open the copy selection screen
            msg.what = 911;
            msg.arg1 = 0;
            msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
            msg.obj = mCopySelChannelList;
            Bundle data = new Bundle();
            data.putInt("flag", R.string.lable_record_schedule);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

    }

    private void doSave() {
        if (null == mCurrEyeHomeDevice || !mCurrEyeHomeDevice.isLogined()) {
            showToast(mContext, R.string.connect_fail);
            return;
        }
        // The grid is read here because commitShownSchedule runs only on spinner changes, so the
        // slice on screen may hold edits not yet in the list.
        byte[] currNormalTypeHours = mChannelLayout.getMainView().getNormalHourBytes();
        byte[] currMotionTypeHours = mChannelLayout.getMainView().getMotionHourBytes();
        byte[] currAlarmTypeHours = mChannelLayout.getMainView().getAlarmHourBytes();
        int channelPos = mScheduleChannelSpinner.getSelectedItemPosition();
        if (null == mConfScheduleDatas || channelPos < 0 || channelPos >= mConfScheduleDatas.size()) {
            showToast(mContext, R.string.msg_save_failed);
            return;
        }
        ConfScheduleData currScheduleData = mConfScheduleDatas.get(channelPos);
        int weekPos = mScheduleWeekSpinner.getSelectedItemPosition();
        currScheduleData.getNormalHourList()[weekPos] = AppUtil.bytes2Int(currNormalTypeHours);
        currScheduleData.getMotionHourList()[weekPos] = AppUtil.bytes2Int(currMotionTypeHours);
        currScheduleData.getAlarmHourList()[weekPos] = AppUtil.bytes2Int(currAlarmTypeHours);
        waitDialog.show();
        // The network call runs off the UI thread. The handler dismisses the dialog and treats any
        // positive result as success.
        new Thread() {
            public void run() {
                // Sends every channel's data, not only the one shown, so copies made through
                // setResult are saved here too.
                int result = mScDevice.setScheduleParameter(mCurrEyeHomeDevice.getDvrId(),
                        mConfScheduleDatas);
                // 1111: save finished
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(
                        1111, result, 0));
            }
        }.start();

    }

    private void refreshView() {
        if (null == mCurrEyeHomeDevice || !mCurrEyeHomeDevice.isLogined()) {
            showToast(mContext, R.string.connect_fail);
        } else {
            // The worker posts 1107 with arg1 set to the 1 or 0 returned by initConfScheduleData.
            waitDialog.show();
            new Thread() {
                public void run() {

                    int result = initConfScheduleData();
                    // 1107: refresh finished
                    mLocalHandler.sendMessage(mLocalHandler.obtainMessage(
                            1107, result, 0));
                }
            }.start();
        }
        // Registered even when the device is offline. It fires after the next layout pass and
        // removes itself. Only on its first run for this instance does it try to show channel 0,
        // day 0, which does nothing while mConfScheduleDatas is still null.
        mChannelLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mChannelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (!isInitConfScheduleInfo) {
                            isInitConfScheduleInfo = true;
                            resetConfScheduleInfo(0, 0);
                        }

                    }
                });
        // Clearing the previous copy targets means the next copy screen opens without earlier
        // choices after a reload.
        if (null != mCopySelChannelList && mCopySelChannelList.size() > 0) {
            mCopySelChannelList.clear();
        }
        if (null != mCopySelWeekList && mCopySelWeekList.size() > 0) {
            mCopySelWeekList.clear();
        }
    }

    /**
     * Loads the schedule data from the device.
     * 
     * @return 1 on success, 0 on failure
     */
    private int initConfScheduleData() {
        // When mScDevice is null the method reports success without loading anything. Otherwise, a
        // negative result from initScheduleParameter or a null list counts as failure; in the
        // null-list case mConfScheduleDatas has already been set to null. The caller has checked
        // that mCurrEyeHomeDevice is non-null.
        if (null != mScDevice) {
            int result = mScDevice.initScheduleParameter(mCurrEyeHomeDevice.getDvrId());
            if (result < 0) {
                return 0;
            }
            mConfScheduleDatas = mScDevice.getScheduleParameter(mCurrEyeHomeDevice.getDvrId());
            if (null == mConfScheduleDatas) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Unpacks each of the three masks for the given day with AppUtil.int2Bytes and pushes them to
     * the grid. The shown position is recorded only when a slice is actually displayed, so an
     * out-of-range channel or a null entry leaves the previous one in place. weekPos must be a
     * valid index into the day arrays.
     */
    private void resetConfScheduleInfo(int channelPos, int weekPos) {
        if (null == mConfScheduleDatas || channelPos < 0 || mConfScheduleDatas.size() <= channelPos) {
            return;
        }
        ConfScheduleData data = mConfScheduleDatas.get(channelPos);
        if (null != data) {
            byte[] normalTypeHours = AppUtil.int2Bytes(data.getNormalHourList()[weekPos]);
            byte[] motionTypeHours = AppUtil.int2Bytes(data.getMotionHourList()[weekPos]);
            byte[] alarmTypeHours = AppUtil.int2Bytes(data.getAlarmHourList()[weekPos]);
            mChannelLayout.getMainView().setHourCellDataAndRefreshUI(normalTypeHours,
                    motionTypeHours,
                    alarmTypeHours);
            mShownChannelPos = channelPos;
            mShownWeekPos = weekPos;
        }
    }

    /**
     * Inverse of resetConfScheduleInfo: it packs the grid back into ints with AppUtil.bytes2Int.
     * It uses the recorded shown position rather than the spinners. For example, when the grid
     * shows channel 2 and the user picks channel 3, the callback sees position 3, but the edits
     * still go into channel 2. It writes nothing while no slice is shown (-1).
     */
    private void commitShownSchedule() {
        if (null == mConfScheduleDatas || mShownChannelPos < 0
                || mShownChannelPos >= mConfScheduleDatas.size() || mShownWeekPos < 0) {
            return;
        }
        ConfScheduleData data = mConfScheduleDatas.get(mShownChannelPos);
        if (null == data) {
            return;
        }
        data.getNormalHourList()[mShownWeekPos] = AppUtil.bytes2Int(mChannelLayout.getMainView().getNormalHourBytes());
        data.getMotionHourList()[mShownWeekPos] = AppUtil.bytes2Int(mChannelLayout.getMainView().getMotionHourBytes());
        data.getAlarmHourList()[mShownWeekPos] = AppUtil.bytes2Int(mChannelLayout.getMainView().getAlarmHourBytes());
    }

    /**
     * Labels are the channel text followed by a 1-based number, so a four-channel device gets
     * labels ending 1 to 4. With no device, channelNum is 0 and the adapter is empty.
     */
    private void refreshChannelSpinner() {
        mChannelsList.clear();
        int channelNum = null != mCurrEyeHomeDevice ? mCurrEyeHomeDevice.getChannelNum() : 0;
        String channel_text = mContext.getString(R.string.conf_dev_channel_name_text);
        for (int index = 1; index <= channelNum; index++) {
            mChannelsList.add(channel_text + index);
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item, mChannelsList.toArray(new String[channelNum]));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mScheduleChannelSpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Holds the layout through a WeakReference so queued messages do not keep it alive; a message
     * that arrives after the layout is collected is dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<ConfScheduleLayout> mWeakReference;

        public ProcessHandler(ConfScheduleLayout weakReference) {
            mWeakReference = new WeakReference<ConfScheduleLayout>(weakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfScheduleLayout instance = mWeakReference.get();
            if (null == instance) {
                return;
            }
            switch (msg.what) {
                case 1111:
                    instance.waitDialog.dismiss();
                    if (msg.arg1 > 0) {
                        instance.showToast(instance.mContext, R.string.msg_save_success);
                    } else {
                        instance.showToast(instance.mContext, R.string.msg_save_failed);
                    }
                    break;
                case 1107:
                    instance.waitDialog.dismiss();
                    // Clearing the shown slice stops the selection callback below from writing the
                    // old grid contents into the freshly loaded data.
                    instance.mShownChannelPos = -1;
                    instance.mShownWeekPos = -1;
                    // setSelection fires the listener only when the position changes. So when
                    // channel 0 is already selected, the first slice is loaded directly and the
                    // day spinner is reset.
                    if (instance.mScheduleChannelSpinner.getSelectedItemPosition() != 0) {
                        instance.mScheduleChannelSpinner.setSelection(0);
                    } else {
                        instance.resetConfScheduleInfo(0, 0);
                        instance.mScheduleWeekSpinner.setSelection(0);
                    }
                    // Only failure is reported; a successful reload gives no toast.
                    if (msg.arg1 == 0) {
                        instance.showToast(instance.mContext, R.string.msg_refresh_failed);
                    }
                    break;
            }
        }

    }

    /**
     * The "devicename" key matches the one ConfSelDeviceLayout puts in its 908 message; a missing
     * bundle or key keeps the previous device. The channel list is rebuilt before refreshView
     * starts the reload.
     */
    public void onResume(Bundle bundle) {
        if (bundle != null) {
            String devName = bundle.getString("devicename");
            if (devName != null) {
                mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
            }
        }
        refreshChannelSpinner();
        refreshView();
    }

    /**
     * Like doSave, it first stores the grid into the selected slice so that copies use what is on
     * screen. All changes stay local until Save, and an empty or null selection returns early.
     */
    public void setResult(int requestCode, ArrayList<Integer> checkedList) {
        byte[] currNormalTypeHours = mChannelLayout.getMainView().getNormalHourBytes();
        byte[] currMotionTypeHours = mChannelLayout.getMainView().getMotionHourBytes();
        byte[] currAlarmTypeHours = mChannelLayout.getMainView().getAlarmHourBytes();
        int channelPos = mScheduleChannelSpinner.getSelectedItemPosition();
        if (null == mConfScheduleDatas || channelPos < 0 || channelPos >= mConfScheduleDatas.size()) {
            return;
        }
        ConfScheduleData currScheduleData = mConfScheduleDatas.get(channelPos);
        int weekPos = mScheduleWeekSpinner.getSelectedItemPosition();
        currScheduleData.getNormalHourList()[weekPos] = AppUtil.bytes2Int(currNormalTypeHours);
        currScheduleData.getMotionHourList()[weekPos] = AppUtil.bytes2Int(currMotionTypeHours);
        currScheduleData.getAlarmHourList()[weekPos] = AppUtil.bytes2Int(currAlarmTypeHours);

        // 10001: copy to selected channels, 10002: copy to selected week days
        if (requestCode == 10001) {
            // Code 10001 copies indexes 0 to 6 of all three arrays from the current channel into
            // each selected channel; the selected values are used directly as positions in
            // mConfScheduleDatas.
            this.mCopySelChannelList = checkedList;
            int size = null != this.mCopySelChannelList ? this.mCopySelChannelList.size() : 0;
            if (size == 0) {
                return;
            }
            for (int index = 0; index < size; index++) {
                int tempChannelPos = this.mCopySelChannelList.get(index);
                ConfScheduleData tempScheduleData = mConfScheduleDatas.get(tempChannelPos);
                for (int i = 0; i < 7; i++) {
                    tempScheduleData.getNormalHourList()[i] = currScheduleData.getNormalHourList()[i];
                    tempScheduleData.getMotionHourList()[i] = currScheduleData.getMotionHourList()[i];
                    tempScheduleData.getAlarmHourList()[i] = currScheduleData.getAlarmHourList()[i];
                }
            }
        } else if (requestCode == 10002) {
            // Code 10002 gives each selected day of the current channel the current day's masks.
            // For example, current day 2 with selection [4, 5] sets days 4 and 5 to day 2's three
            // values.
            mCopySelWeekList = checkedList;
            int size = mCopySelWeekList != null ? mCopySelWeekList.size() : 0;
            if (size == 0) {
                return;
            }
            channelPos = mScheduleChannelSpinner.getSelectedItemPosition();
            ConfScheduleData tempScheduleData = mConfScheduleDatas.get(channelPos);
            for (int index = 0; index < size; index++) {
                int tempWeekPos = mCopySelWeekList.get(index);
                tempScheduleData.getNormalHourList()[tempWeekPos] = currScheduleData
                        .getNormalHourList()[weekPos];
                tempScheduleData.getMotionHourList()[tempWeekPos] = currScheduleData
                        .getMotionHourList()[weekPos];
                tempScheduleData.getAlarmHourList()[tempWeekPos] = currScheduleData
                        .getAlarmHourList()[weekPos];
            }
        }

    }
}

/*
 * Edits the live-view settings of one device, channel by channel, and writes them back. onResume
 * reads mUiType from the login response, fills the channel spinner and calls refreshView.
 * refreshView posts 1102 to localHandler, whose ProcessHandler runs initConfLiveData to load the
 * shared OSD record and the per-channel list from the SCDevice singleton and to show channel 0.
 * Choosing a channel calls resetLive. The copy button asks the outer handler (message 911) for a
 * channel selection, which returns through setResult. The save button writes the screen values
 * into the selected channels, the current channel and the OSD record, then sends them all to the
 * device.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfLiveLayout extends BaseLinearLayout {

    private static final String TAG = ConfLiveLayout.class.getSimpleName();

    private Context mContext;
    private Handler mHandler;
    private Handler localHandler;
    private DevicesManager mDevManager;
    private EyeHomeDevice mCurrEyeHomeDevice;
    public SCDevice mScDevice;

    /**
     * Holds the settings shared by all channels, including the preview and record time settings
     * when mUiType is not 3.
     */
    private ConfLiveOsdSetData mConfLiveOsdSetData;
    /**
     * Holds one entry per channel, indexed by position in the channel spinner.
     */
    private ArrayList<ConfLiveData> mConfLiveDatas;
    /**
     * Holds the channel indices chosen for copying, stored by setResult. When it is null or empty,
     * a save writes only the current channel; refreshView clears it.
     */
    private ArrayList<Integer> mCopySelList;

    // 设备的UIType; 为3时预览/录像时间按通道设置，否则为全局设置
    private int mUiType = 0;

    private Spinner mLiveChannelSpinner;
    private Spinner mLivePositionSpinner;
    private Spinner mLiveCovertSpinner;
    private Spinner mLiveShowTimeSpinner;
    private Spinner mLiveRecordTimeSpinner;

    private TextView mLiveNameTextView;

    private ButtonIconText mLiveCopyBtn;
    private ButtonIconText mLiveRefreshBtn;
    private ButtonIconText mLiveSaveBtn;

    private List<String> mChannelsList = new ArrayList<String>();

    /**
     * Routes the three buttons by view id: copy opens the channel selection, refresh reloads from
     * the device, and save writes the screen to the device.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.live_copy_channels_info) {
                copySelLiveData();
            } else if (v.getId() == R.id.live_ref_channels_info) {
                refreshView();
            } else if (v.getId() == R.id.live_save_channels_info) {
                saveLiveDatas();
            }
        }
    };

    /**
     * Inflates conf_live first so that initView can find its views.
     */
    public ConfLiveLayout(Context context, Handler handler) {
        super(context, null);

        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.conf_live, this, true);

        mContext = context;
        mHandler = handler;

        initDevice();
        initView();
    }

    public ConfLiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        mLiveChannelSpinner = (Spinner) findViewById(R.id.live_channel_spinner);
        mLivePositionSpinner = (Spinner) findViewById(R.id.live_position_spinner);
        mLiveCovertSpinner = (Spinner) findViewById(R.id.live_covert_spinner);
        mLiveShowTimeSpinner = (Spinner) findViewById(R.id.live_show_time_spinner);
        mLiveRecordTimeSpinner = (Spinner) findViewById(R.id.live_record_time_spinner);

        mLiveNameTextView = (TextView) findViewById(R.id.live_name_edittext);

        mLiveCopyBtn = (ButtonIconText) findViewById(R.id.live_copy_channels_info);
        mLiveRefreshBtn = (ButtonIconText) findViewById(R.id.live_ref_channels_info);
        mLiveSaveBtn = (ButtonIconText) findViewById(R.id.live_save_channels_info);

        // Selecting a channel shows that channel's stored values; before any data is loaded,
        // resetLive returns without changing anything.
        mLiveChannelSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                            long id) {
                        resetLive(position);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        
        // Position
        ArrayAdapter<String> positionAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.live_position_arr_sel));
        positionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 设置Adapter到Spinner
        mLivePositionSpinner.setAdapter(positionAdapter);
        mLivePositionSpinner.setSelection(0);
        
        // Covert
        ArrayAdapter<String> covertAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.conf_use_arr_sel));
        covertAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 设置Adapter到Spinner
        mLiveCovertSpinner.setAdapter(covertAdapter);
        mLiveCovertSpinner.setSelection(0);
        
        // Show time
        ArrayAdapter<String> showTimeAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.conf_use_arr_sel));
        showTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 设置Adapter到Spinner
        mLiveShowTimeSpinner.setAdapter(showTimeAdapter);
        mLiveShowTimeSpinner.setSelection(0);
        
        // Record time
        ArrayAdapter<String> recordTimeAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.conf_use_arr_sel));
        recordTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 设置Adapter到Spinner
        mLiveRecordTimeSpinner.setAdapter(recordTimeAdapter);
        mLiveRecordTimeSpinner.setSelection(0);

        mLiveCopyBtn.setOnClickListener(onClickListener);
        mLiveRefreshBtn.setOnClickListener(onClickListener);
        mLiveSaveBtn.setOnClickListener(onClickListener);
    }

    /**
     * Returns 0 when initLiveParameter is negative or when either fetch returns null. Otherwise it
     * returns 1, including when mScDevice is null.
     */
    private int initConfLiveData() {
        int ret = 0;

        if (mScDevice != null) {
            // 初始化config-live数据
            int initParamer = mScDevice.initLiveParameter(mCurrEyeHomeDevice.getDvrId());
            
            if (initParamer < 0) {
                return ret;
            }

            // 获取联机状态下的config-live对象
            int dvrId = mCurrEyeHomeDevice.getDvrId();
            mConfLiveOsdSetData = mScDevice.getConfLiveOsdSetData(dvrId);
            if (mConfLiveOsdSetData == null) {
                return ret;
            }

            mConfLiveDatas = mScDevice.getConfLiveDataList(dvrId);
            if (mConfLiveDatas == null) {
                return ret;
            }

            // Moves the channel spinner back to the first channel and shows that channel's values,
            // so the screen matches the data just loaded.
            mLiveChannelSpinner.setSelection(0);
            if (mConfLiveDatas.size() > 0) {
                resetLive(0);
           }
        }
        ret = 1;
        return ret;
    }

    /**
     * Maps stored values to spinner positions: position is used as it is; preview 0 selects covert
     * entry 1, and any other value selects entry 0. iChannel must be below the size of
     * mConfLiveDatas.
     */
    private void  resetLive(int iChannel) {

        if (mConfLiveOsdSetData == null || mConfLiveDatas == null || mConfLiveDatas.size() <= 0 ) {
            return;
        }
        ConfLiveData conf = mConfLiveDatas.get(iChannel);

        mLiveNameTextView.setText(AppUtil.byteToUTF8Str(conf.getChannelName()));

        mLivePositionSpinner.setSelection(conf.getPosition());

        if (conf.getPreview() == 0) {
            mLiveCovertSpinner.setSelection(1);
        } else {
            mLiveCovertSpinner.setSelection(0);
        }

        // With mUiType 3 the time spinners show this channel's own settings; otherwise they show
        // the shared OSD values, which are the same for every channel.
        if (mUiType != 3){
            mLiveShowTimeSpinner.setSelection(mConfLiveOsdSetData.getPreviewTimeSet());
            mLiveRecordTimeSpinner.setSelection(mConfLiveOsdSetData.getRecordTimeSet());
        } else {
            mLiveShowTimeSpinner.setSelection(conf.getPreviewTimeSet());
            mLiveRecordTimeSpinner.setSelection(conf.getRecordTimeSet());
        }
    }

    private void initDevice() {
        // localHandler uses the looper of the thread that builds the layout, so initConfLiveData
        // later runs on that thread.
        localHandler = new ProcessHandler(this);

        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(mContext);
        }

        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
        }
    }

    /**
     * A null name keeps the previous device and mUiType; a device that is not logged in also keeps
     * the previous mUiType.
     */
    public void onResume(String deviceName) {

        if (deviceName != null) {
            mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);

            if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
                mUiType = mCurrEyeHomeDevice.getLoginRsp().getUiType();
            }
        
        }

        //初始化通道spinner
        mChannelsList.clear();
        if (mCurrEyeHomeDevice!= null && mCurrEyeHomeDevice.getChannelNum() > 0) {
            String channelNameText = mContext.getString(R.string.conf_dev_channel_name_text);
            // Each label is the conf_dev_channel_name_text string followed by a number starting at
            // 1. For 4 channels the entries end in 1 to 4, and spinner position p stands for list
            // index p.
            for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
                mChannelsList.add(channelNameText + i);
            }

        }
        // len equals the list size, so toArray fills the array it is given; with no device both
        // are 0 and the spinner is empty.
        int len = mCurrEyeHomeDevice != null ? mCurrEyeHomeDevice.getChannelNum() : 0;
        ArrayAdapter<String> livAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                mChannelsList.toArray(new String[len]));
        livAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLiveChannelSpinner.setAdapter(livAdapter);
        mLiveChannelSpinner.setSelection(0);

        refreshView();
    }

    /**
     * Needs a logged-in device with at least one channel; otherwise connect_fail is shown.
     */
    private void copySelLiveData() {
        if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()
                && mCurrEyeHomeDevice.getChannelNum() > 0) {
            if (mHandler != null) {
                // 911: open channel selection
                Message msg = mHandler.obtainMessage();
                // Message 911 carries 0 in arg1, the channel count in arg2, the current selection
                // (possibly null) in obj, and the string id lable_preview_set under "flag".
                msg.what = 911;
                msg.arg1 = 0;
                msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
                msg.obj = mCopySelList;
                Bundle bundle = new Bundle();
                bundle.putInt("flag", R.string.lable_preview_set);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } else {
            showToast(mContext, R.string.connect_fail);
        }
    }

    /**
     * 刷新预览配置界面
     */
    private void refreshView() {
        // The reload is posted rather than run here, so it happens after this call returns; a
        // device that is not logged in only gets the toast.
        if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
            localHandler.sendEmptyMessage(1102);
        } else {
            showToast(mContext, R.string.connect_fail);
        }

        // Clearing the copy selection means a later save applies only to the current channel until
        // a new selection arrives.
        if (mCopySelList != null && mCopySelList.size() > 0) {
            mCopySelList.clear();
        }
    }

    /**
     * Applies the on-screen values to every selected channel. With UIType 3 the time settings are
     * stored per channel; otherwise they go into the shared OSD object. If mConfLiveDatas or
     * mConfLiveOsdSetData is not loaded, the save reports failure.
     */
    private void saveLiveDatas() {
        if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
            if (mConfLiveDatas == null || mConfLiveOsdSetData == null) {
                showToast(mContext, R.string.msg_save_failed);
                return;
            }

            boolean bChannelLiveSel = false;
            // Each selected index must be a valid index into mConfLiveDatas. Each selected channel
            // gets the position and covert values, and gets per-channel times only when mUiType is
            // 3.
            if (mCopySelList != null && mCopySelList.size() > 0) {
                int currIndex = mLiveChannelSpinner.getSelectedItemPosition();
                int selLength = mCopySelList.size();
                for (int i = 0; i < selLength; i++) {
                    int index = mCopySelList.get(i);
                    if (currIndex == index) {
                        bChannelLiveSel = true;
                    }

                    ConfLiveData liveData = mConfLiveDatas.get(index);

                    liveData.setPosition(mLivePositionSpinner.getSelectedItemPosition());

                    // Reverses the mapping in resetLive: covert entry 0 stores preview 1, and any
                    // other entry stores preview 0.
                    if (mLiveCovertSpinner.getSelectedItemPosition() == 0) {
                        liveData.setPreview(1);
                    } else {
                        liveData.setPreview(0);
                    }

                    if (mUiType == 3) {
                        liveData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
                        liveData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
                    }

                }
            }

            if (mUiType != 3) {
                mConfLiveOsdSetData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
                mConfLiveOsdSetData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
            }

            // Example: with selection [0, 2] and channel 1 shown, the loop updates channels 0 and
            // 2, then this step writes channel 1. With channel 2 shown, this step is skipped
            // because the loop already wrote it.
            if (!bChannelLiveSel) {
                saveCurrLiveData();
            }

            // Sends the whole list and the OSD record, so channels not written here keep the
            // values loaded at refresh; any result above 0 counts as success.
            int ret = mScDevice.setLiveParameter(mCurrEyeHomeDevice.getDvrId(), mConfLiveDatas, mConfLiveOsdSetData);

            if (ret > 0) {
                showToast(mContext, R.string.msg_save_success);
            } else {
                showToast(mContext, R.string.msg_save_failed);
            }
        } else {
            showToast(mContext, R.string.connect_fail);
        }

    }

    /**
     * Writes the shown values into the current channel, including the per-channel times whatever
     * mUiType is.
     */
    private void saveCurrLiveData() {
        int iChannelId = mLiveChannelSpinner.getSelectedItemPosition();
        ConfLiveData liveData = mConfLiveDatas.get(iChannelId);

        liveData.setPosition(mLivePositionSpinner.getSelectedItemPosition());
        
        if (mLiveCovertSpinner.getSelectedItemPosition() == 0) {
            liveData.setPreview(1);
        } else {
            liveData.setPreview(0);
        }

        liveData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
        liveData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
    }

    /**
     * Holds the layout weakly, so queued messages do not keep it reachable; a message that arrives
     * after it is collected is dropped. Only 1102 is handled.
     */
    static class ProcessHandler extends Handler {

        WeakReference<ConfLiveLayout> mWeakReference;

        public ProcessHandler(ConfLiveLayout layout) {
            mWeakReference = new WeakReference<ConfLiveLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfLiveLayout theLayout = mWeakReference.get();

            if (theLayout == null) {
                return;
            }

            int ret = 0;
            if (msg.what == 1102) {
                ret = theLayout.initConfLiveData();
                if (ret == 0) {
                    theLayout.showToast(theLayout.mContext, R.string.msg_refresh_failed);
                }
            }
        }

    }

    /**
     * Only requestCode 10001 stores the given list itself, replacing any earlier selection; other
     * codes are ignored.
     */
    public void setResult(int requestCode, ArrayList<Integer> result) {
        switch (requestCode) {
            case 10001:
                mCopySelList = result;
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}

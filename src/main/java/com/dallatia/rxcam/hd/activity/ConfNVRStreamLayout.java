/*
 * Shows and edits per-channel video stream settings (resolution, frame rate, bitrate, bitrate
 * mode, audio and an optional video switch) for one multi-channel device, for the stream type
 * given at resume. onResume looks up the device and calls refreshView, which loads every channel's
 * ConfStreamData on a worker thread and posts message 1103 to ProcessHandler. The handler fills
 * the form for channel 0 through refreshDataInfo, which rebuilds the resolution list, and
 * autoRefreshFPSBitrate then rebuilds the frame rate and bitrate lists for the chosen resolution.
 * Saving copies the form back into the shared mConfStreamDatas entries of the current and
 * copy-selected channels, then sends the whole list to the device on another worker thread. Both
 * worker threads report back only through messages to ProcessHandler.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfRateRangeData;
import com.dallatia.rxcam.viewdata.ConfStreamData;
import com.dallatia.rxcam.viewdata.PairData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConfNVRStreamLayout extends BaseLinearLayout {

    /**
     * Current device; stays null until onResume receives a "devicename" that DevicesManager can
     * resolve.
     */
    private static final String TAG = "ConfNVRStreamLayout";
    private Context mContext;
    private EyeHomeDevice mCurrEyeHomeDevice;
    private DevicesManager mDevManager;

    /**
     * Settings for every channel, indexed by channel position and shared by the load, display and
     * save paths; null until the first successful load.
     */
    private ArrayList<ConfStreamData> mConfStreamDatas;
    public SCDevice mScDevice;
    /**
     * These lists are the backing data of their spinner adapters, so they are cleared and refilled
     * in place and the adapters are then notified, never replaced.
     */
    private ArrayList<String> mResolutionList = new ArrayList<String>();
    private ArrayList<String> mFpsList = new ArrayList<String>();
    private ArrayList<String> mBitrateList = new ArrayList<String>();
    private List<PairData> mChannelsList = new ArrayList<PairData>();

    /**
     * Device type from AppUtil; -1 until a device with a login response is resumed. It selects the
     * channel support check (type 1) and the default bitrate tables (types 2 to 4).
     */
    private int mDevType = -1;
    /**
     * Stream type: 0, 1 or 2. It picks the bitrate resource array and is passed to the device on
     * load and save, and type 2 alone shows the video switch.
     */
    private int mStreamType = 0;
    /**
     * Full ordered bitrate table for the stream type. Stored bitrates are indexes into this list,
     * and the bits of a range mask select entries from it.
     */
    private ArrayList<String> mBitrateValueList = new ArrayList<String>();

    /**
     * One-shot flag that makes the resolution listener ignore the selection event caused by
     * refreshDataInfo setting the stored resolution.
     */
    private boolean isInit = false;
    /**
     * Last channel accepted by the channel spinner listener, used to roll the selection back when
     * a channel is rejected.
     */
    private int mCurrChannelPos = 0;

    private EditText mBitrateEditText;
    private Spinner mMainStreamChannelSpinner;
    private Spinner mMainStreamResolutionSpinner;
    private Spinner mMainStreamFpsSpinner;
    private Spinner mMainStreamBitrateSpinner;
    private Spinner mMainStreamAudioSpinner;
    private Spinner mMainStreamBitrateModeSpinner;
    private ButtonIconText mMainStreamCopyBtn;
    private ButtonIconText mMainStreamRefreshBtn;
    private ButtonIconText mMainStreamSaveBtn;
    private CheckBox mVideoSwitchCheckBox;


    private TextView mBitrateTextView;
    private TableRow mBitrateEditeTableRow;
    private TableRow mBitrateSpinnerTableRow;

    private ArrayAdapter<String> mResolutionAdapter;
    private ArrayAdapter<String> mFpsAdapter;
    private ArrayAdapter<String> mBitrateAdapter;

    /**
     * Channel positions chosen for copying; assigned by setResult and emptied by refreshView.
     */
    private ArrayList<Integer> mCopySelList;
    protected ProgressDialog waitDialog;
    /**
     * mLocalHandler receives this layout's own worker results; mHandler is supplied by the owner
     * and receives the copy request.
     */
    private Handler mLocalHandler;
    private Handler mHandler;

    /**
     * Views and adapters are built here while mStreamType is still 0, so the first bitrate table
     * is the main stream one; onResume replaces it when a different type arrives.
     */
    public ConfNVRStreamLayout(Context context, Handler handler) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.conf_nvr_stream, this, true);
        mContext = context;
        mHandler = handler;
        initDevice();
        initView();
    }

    /**
     * Each resume re-reads the device and stream type, rebuilds the channel list and starts a
     * fresh load. A stream type outside 0 to 2 keeps the previous bitrate table, and a missing
     * login response keeps the previous mDevType.
     */
    public void onResume(Bundle bundle) {
        // Clears any pending one-shot skip left from the previous display.
        isInit = false;
        if (bundle != null) {
            String devname = bundle.getString("devicename");
            mStreamType = bundle.getInt("stream_type", 0);
            mVideoSwitchCheckBox.setVisibility(mStreamType == 2 ? View.VISIBLE : View.GONE);
            if (mStreamType >= 0 && mStreamType <= 2) {
                mBitrateValueList.clear();
                Collections.addAll(mBitrateValueList, getResources().getStringArray(mStreamType == 0
                        ? R.array.ipc_mainstream_bitrate_arr_sel : mStreamType == 1
                        ? R.array.ipc_substream_bitrate_arr_sel : R.array.ipc_mobilestream_bitrate_arr_sel));
            }
            if (devname != null) {
                mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devname);
                if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getLoginRsp() != null) {
                    mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
                }
            }
        }
        // The channel adapter holds mChannelsList itself, so refilling the list and notifying is
        // enough to update the spinner.
        fillChannelsList();
        ((ArrayAdapter<?>) mMainStreamChannelSpinner.getAdapter()).notifyDataSetChanged();
        refreshView();
    }

    /**
     * Builds one PairData per channel, keyed by its zero-based index and labelled with the channel
     * text plus a one-based number, so index 0 appears with "1" and index 3 with "4". The list is
     * left empty when there is no device or it has no channels.
     */
    private void fillChannelsList() {
        mChannelsList.clear();
        if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0) {
            int channelsCount = mCurrEyeHomeDevice.getChannelNum();
            String cnstr = mContext.getString(R.string.conf_dev_channel_name_text);
            for (int i = 0; i < channelsCount; i++) {
                mChannelsList.add(new PairData(i, cnstr + (i + 1)));
            }
        }
    }

    /**
     * Handler with no Looper argument binds to the constructing thread's Looper, so results posted
     * from worker threads are handled on that thread.
     */
    private void initDevice() {
        mLocalHandler = new ProcessHandler(this);
        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(mContext);
        }

        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
        }
    }

    private void initView() {
        waitDialog = new ProgressDialog(mContext);
        waitDialog.setCancelable(true);

        // Uses mStreamType's construction value of 0 here, so the checkbox starts hidden; onResume
        // sets its real visibility.
        mVideoSwitchCheckBox = (CheckBox) ConfNVRStreamLayout.this
                .findViewById(R.id.mainstream_video_switch_checkbox);
        if (mStreamType == 2) {
            mVideoSwitchCheckBox.setVisibility(View.VISIBLE);
        } else {
            mVideoSwitchCheckBox.setVisibility(View.GONE);
        }
        // Checking the box enables every setting control and unchecking disables them all;
        // refreshDataInfo sets the state from each channel's stored video switch.
        mVideoSwitchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMainStreamResolutionSpinner.setEnabled(true);
                    mMainStreamFpsSpinner.setEnabled(true);
                    mMainStreamBitrateSpinner.setEnabled(true);
                    mMainStreamAudioSpinner.setEnabled(true);
                    mMainStreamBitrateModeSpinner.setEnabled(true);
                    mBitrateEditText.setEnabled(true);
                    mVideoSwitchCheckBox.setText(R.string.label_enable);
                } else {
                    mMainStreamResolutionSpinner.setEnabled(false);
                    mMainStreamFpsSpinner.setEnabled(false);
                    mMainStreamBitrateSpinner.setEnabled(false);
                    mMainStreamAudioSpinner.setEnabled(false);
                    mMainStreamBitrateModeSpinner.setEnabled(false);
                    mBitrateEditText.setEnabled(false);
                    mVideoSwitchCheckBox.setText(R.string.mobliestream_disable_text);
                }
            }
        });

        // 初始化码率数据
        if (mStreamType == 0) {
            String[] bitrateStrings = getResources().getStringArray(R.array.ipc_mainstream_bitrate_arr_sel);
            int size = bitrateStrings.length;
            mBitrateValueList.clear();
            for (int i = 0; i < size; i++) {
                mBitrateValueList.add(bitrateStrings[i]);
            }
        } else if (mStreamType == 1) {
            String[] bitrateStrings = getResources().getStringArray(R.array.ipc_substream_bitrate_arr_sel);
            int size = bitrateStrings.length;
            mBitrateValueList.clear();
            for (int i = 0; i < size; i++) {
                mBitrateValueList.add(bitrateStrings[i]);
            }
        } else if (mStreamType == 2) {
            String[] bitrateStrings = getResources().getStringArray(R.array.ipc_mobilestream_bitrate_arr_sel);
            int size = bitrateStrings.length;
            mBitrateValueList.clear();
            for (int i = 0; i < size; i++) {
                mBitrateValueList.add(bitrateStrings[i]);
            }
        }

        mMainStreamChannelSpinner = (Spinner) ConfNVRStreamLayout.this
                .findViewById(R.id.mainstream_channel_spinner);
        mMainStreamResolutionSpinner = (Spinner) ConfNVRStreamLayout.this
                .findViewById(R.id.mainstream_resolution_spinner);
        mMainStreamFpsSpinner = (Spinner) ConfNVRStreamLayout.this
                .findViewById(R.id.mainstream_fps_spinner);
        mMainStreamBitrateSpinner = (Spinner) ConfNVRStreamLayout.this
                .findViewById(R.id.mainstream_bitrate_spinner);
        mMainStreamAudioSpinner = (Spinner) ConfNVRStreamLayout.this
                .findViewById(R.id.mainstream_audio_spinner);
        mMainStreamBitrateModeSpinner = (Spinner) ConfNVRStreamLayout.this
                .findViewById(R.id.mainstream_bitrate_mode_spinner);
        mMainStreamCopyBtn = (ButtonIconText) ConfNVRStreamLayout.this
                .findViewById(R.id.mainstream_copy_channels_info);
        mMainStreamRefreshBtn = (ButtonIconText) ConfNVRStreamLayout.this
                .findViewById(R.id.mainstream_ref_channels_info);
        mMainStreamSaveBtn = (ButtonIconText) ConfNVRStreamLayout.this
                .findViewById(R.id.mainstream_save_channels_info);
        mBitrateEditText = (EditText) ConfNVRStreamLayout.this.findViewById(
                R.id.mainstream_bitrate_edit);
        mBitrateTextView = (TextView) ConfNVRStreamLayout.this.findViewById(
                R.id.mainstream_bitrate_textview);
        mBitrateEditeTableRow = (TableRow) ConfNVRStreamLayout.this.findViewById(
                R.id.mainstream_bitrate_edit_tablerow);
        mBitrateSpinnerTableRow = (TableRow) ConfNVRStreamLayout.this.findViewById(
                R.id.mainstream_bitrate_spinner_tablerow);

        // 通道数据
        fillChannelsList();
        int count = 0;
        if (mCurrEyeHomeDevice != null) {
            count = mCurrEyeHomeDevice.getChannelNum();
        }

        ArrayAdapter<PairData> mChannelAdapter = new ArrayAdapter<PairData>(mContext, R.layout.custom_spinner_item,
                mChannelsList);
        mChannelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMainStreamChannelSpinner.setAdapter(mChannelAdapter);
        mMainStreamChannelSpinner.setSelection(0);

        mMainStreamChannelSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
                        // For device type 1, each channel must support this stream type. If it
                        // does not, the selection goes back to the last accepted channel and
                        // mCurrChannelPos keeps its old value.
                        if (mDevType == 1) {
                            // 检查多码流支持
                            if (mDevManager != null) {
                                // Passes mStreamType through unchanged when it is 0, 1 or 2, and 0
                                // for any other value.
                                int streamType = 0;
                                if (mStreamType == 0) {
                                    streamType = 0;
                                } else if (mStreamType == 1) {
                                    streamType = 1;
                                } else if (mStreamType == 2) {
                                    streamType = 2;
                                }
                                // Asks DevicesManager whether this channel position supports the
                                // stream type; mCurrEyeHomeDevice must be non-null by the time a
                                // channel is selected.
                                boolean isEnable = mDevManager.checkStatusRight(
                                        mCurrEyeHomeDevice.getDvrId(),
                                        position, streamType);
                                if (!isEnable) {
                                    showToast(mContext, R.string.ids_stream_not_support);
                                    mMainStreamChannelSpinner.setSelection(mCurrChannelPos);
                                    return;
                                }
                                resetMainStreamInfo(position);
                            }
                        } else {
                            resetMainStreamInfo(position);
                        }
                        // Reached only when the channel was accepted, so a rejected channel leaves
                        // the rollback target unchanged.
                        mCurrChannelPos = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // 分辨率值数据
        mResolutionAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                mResolutionList);
        mResolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMainStreamResolutionSpinner.setAdapter(mResolutionAdapter);
        mMainStreamResolutionSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Consumes the skip set by refreshDataInfo, because that call has already
                        // filled frame rate and bitrate with the stored values for this
                        // resolution.
                        if (isInit) {
                            isInit = false;
                            return;
                        }

                        if (mConfStreamDatas != null) {
                            // A user-chosen resolution rebuilds frame rate and bitrate with
                            // default values (isInitFlag false) instead of the stored ones.
                            autoRefreshFPSBitrate(position, false);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // FPS值数据
        mFpsAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                mFpsList);
        mFpsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMainStreamFpsSpinner.setAdapter(mFpsAdapter);

        // 码率值数据
        mBitrateAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                mBitrateList);
        mBitrateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMainStreamBitrateSpinner.setAdapter(mBitrateAdapter);

        // 码率控制模式值数据
        ArrayAdapter<String> mBitrateModeAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.mainstream_bitrate_mode_arr_sel));
        mBitrateModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMainStreamBitrateModeSpinner.setAdapter(mBitrateModeAdapter);
        mMainStreamBitrateModeSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Position 0 of the bitrate mode array uses the bitrate spinner; any other
                        // position uses the free text field, and isCustomBitrateValid and
                        // saveCurrConfMainStreamData make the same split.
                        if (position == 0) {
                            mBitrateSpinnerTableRow.setVisibility(View.VISIBLE);
                            mBitrateEditeTableRow.setVisibility(View.GONE);
                        } else {
                            mBitrateSpinnerTableRow.setVisibility(View.GONE);
                            mBitrateEditeTableRow.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // 音频值数据
        ArrayAdapter<String> mAudioAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.conf_use_arr_sel));
        mAudioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMainStreamAudioSpinner.setAdapter(mAudioAdapter);

        mMainStreamCopyBtn.setOnClickListener(onClickListener);
        mMainStreamRefreshBtn.setOnClickListener(onClickListener);
        mMainStreamSaveBtn.setOnClickListener(onClickListener);
    }

    /**
     * Does nothing until the channel data is loaded, and otherwise shows the given channel's
     * stored values.
     */
    private void resetMainStreamInfo(int position) {
        if (mConfStreamDatas == null || mConfStreamDatas.size() < position) {
            return;
        }

        refreshDataInfo(position);
    }

    /**
     * Linear search in the filtered, sorted bitrate list, returning the first match and 0 when
     * there is none. For ["256","512","1024"], "1024" gives 2, while "3000" or an empty string
     * gives 0, which is the lowest bitrate.
     */
    private int getBitrateIndex(String value) {
        int k = 0;
        int listSize = mBitrateList.size();
        for (int i = 0; i < listSize; i++) {
            if (value.equals(mBitrateList.get(i))) {
                k = i;
                break;
            }
        }
        return k;
    }

    /**
     * Same search over the full bitrate table; it turns a displayed bitrate back into the stored
     * index. A value that is not in the table maps to 0.
     */
    private int getBitrateValueIndex(String value) {
        int k = 0;
        int listSize = mBitrateValueList.size();
        for (int i = 0; i < listSize; i++) {
            if (value.equals(mBitrateValueList.get(i))) {
                k = i;
                break;
            }
        }
        return k;
    }

    /**
     * Runs on the refreshView worker thread and returns 1 on success and 0 on failure. A negative
     * result from initStreamParameter or a null parameter list counts as failure. On success the
     * UI update is posted as message 1103 and not done here, because views must be touched on the
     * handler's thread.
     */
    private int initConfMainStreamData() {
        if (mScDevice != null) {
            if (mScDevice.initStreamParameter(mStreamType, mCurrEyeHomeDevice.getChannelNum(),
                    mCurrEyeHomeDevice.getDvrId()) < 0) {
                return 0;
            }
            mConfStreamDatas = mScDevice.getStreamParameter(mCurrEyeHomeDevice.getChannelNum(),
                    mCurrEyeHomeDevice.getDvrId());
            if (mConfStreamDatas == null) {
                return 0;
            }
            mLocalHandler.sendEmptyMessage(1103);
            return 1;
        }
        return 0;
    }

    /**
     * Fills the form from one channel's stored settings. Resolutions are listed as width " x "
     * height, for example 1920 and 1080 give "1920 x 1080", and getNum entries are read from the
     * range list.
     */
    private void refreshDataInfo(int position) {
        if (mConfStreamDatas == null) {
            return;
        }

        mResolutionList.clear();
        ConfStreamData confStream = mConfStreamDatas.get(position);
        if (confStream.getVideoSwitch() == 1) {
            mVideoSwitchCheckBox.setChecked(true);
        } else {
            mVideoSwitchCheckBox.setChecked(false);
        }
        mMainStreamAudioSpinner.setSelection(confStream.getAudioSwitch());

        mMainStreamBitrateModeSpinner.setSelection(confStream.getBitRateMode());
        mMainStreamAudioSpinner.setSelection(confStream.getAudioSwitch());
        if (confStream != null && confStream.getRangeList() != null) {
            int ilen = confStream.getNum();
            for (int i = 0; i < ilen; i++) {
                ConfRateRangeData rangeData = confStream.getRangeList().get(i);
                String strReso = rangeData.getResolutionWidth() + " x "
                        + rangeData.getResolutionHight();
                mResolutionList.add(strReso);
            }

            mResolutionAdapter.notifyDataSetChanged();
            // Arms the skip only when the selected position will actually change. Setting the same
            // position again raises no selection event, and a flag armed in that case would
            // swallow the user's next resolution choice.
            isInit = mMainStreamResolutionSpinner.getSelectedItemPosition()
                    != confStream.getResolutionsetIndex();
            mMainStreamResolutionSpinner.setSelection(confStream.getResolutionsetIndex());

            // 自动更新fps值和bitrate值
            autoRefreshFPSBitrate(confStream.getResolutionsetIndex(), true);
        }
    }

    /**
     * Orders bitrate strings by numeric value, so "512" sorts before "1024", which plain string
     * order would not do. Every entry must parse as an int.
     */
    Comparator<String> mComp = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return (Integer.parseInt(lhs) - Integer.parseInt(rhs));
        }
    };

    /**
     * Rebuilds the frame rate and bitrate lists for one resolution of the channel currently
     * selected in the channel spinner. isInitFlag true restores the channel's stored values; false
     * chooses defaults for a resolution change.
     */
    private void autoRefreshFPSBitrate(int position, boolean isInitFlag) {
        mFpsList.clear();
        mBitrateList.clear();

        ConfStreamData confStream = mConfStreamDatas.get(mMainStreamChannelSpinner
                .getSelectedItemPosition());
        ConfRateRangeData rangeData = confStream.getRangeList().get(position);

        int iselindex = 0;
        int index = 0;
        int frMin = rangeData.getFrameRateMin();
        int frMax = rangeData.getFrameRateMax();
        // Lists every frame rate from min to max inclusive. With 1 to 25 and a stored fps of 15,
        // the list has 25 entries and index 14 is selected; a stored fps outside the range leaves
        // index 0.
        for (int i = frMin; i <= frMax; i++) {
            mFpsList.add(String.valueOf(i));
            if (confStream.getFps() == i) {
                iselindex = index;
            }
            index++;
        }
        mFpsAdapter.notifyDataSetChanged();
        mMainStreamFpsSpinner.setSelection(iselindex);

        index = 0;
        // A range of -1 offers the whole bitrate table; any other value is a mask converted to
        // bytes by AppUtil.int2Bytes.
        if (rangeData.getBitrateRange() == -1) {
            mBitrateList.addAll(mBitrateValueList);
        } else {
            byte[] numbers = AppUtil.int2Bytes(rangeData.getBitrateRange());
            int arrlen = numbers.length;
            // 过滤支持的码率值
            for (int i = arrlen - 1; i >= 0; i--) {
                if (numbers[i] == 0x31) {
                    mBitrateList.add(mBitrateValueList.get(index));
                }
                index++;
            }
        }

        // 对码率list进行排序
        Collections.sort(mBitrateList, mComp);
        mBitrateAdapter.notifyDataSetChanged();

        int bitrateValueIndex = 0;
        if (isInitFlag) {
            // The stored bitrate is an index into the full table, so it is turned into a value and
            // then found in the filtered list. For stored index 2 mapping to "1024" and a filtered
            // list ["512","1024"], position 1 is selected.
            int bitrateIndex = getBitrateIndex(mBitrateValueList.get(confStream.getBitrate()));
            mBitrateEditText.setText(mBitrateList.get(bitrateIndex));
            mMainStreamBitrateSpinner.setSelection(bitrateIndex);
        } else {
            // 切换分辨率时，按设备类型、码流类型和分辨率宽度选择默认码率
            String defbitrate = "";
            if (mDevType == 2) {
                if (mStreamType == 0) {
                    if (rangeData.getResolutionWidth() == 640
                            || rangeData.getResolutionWidth() == 704) {
                        defbitrate = "2048";
                    } else if (rangeData.getResolutionWidth() == 1280) {
                        defbitrate = "3072";
                    } else if (rangeData.getResolutionWidth() == 1920) {
                        defbitrate = "4096";
                    }
                } else if (mStreamType == 1) {
                    if (rangeData.getResolutionWidth() == 320 ||
                            rangeData.getResolutionWidth() == 352) {
                        defbitrate = "256";
                    } else if (rangeData.getResolutionWidth() == 640) {
                        defbitrate = "1024";
                    }
                } else if (mStreamType == 2) {
                    if (rangeData.getResolutionWidth() == 320) {
                        defbitrate = "128";
                    }
                }
            } else if (mDevType == 3) {
                if (mStreamType == 0) {
                    if (rangeData.getResolutionWidth() == 640
                            || rangeData.getResolutionWidth() == 704) {
                        defbitrate = "2048";
                    } else if (rangeData.getResolutionWidth() == 1280) {
                        defbitrate = "3072";
                    } else if (rangeData.getResolutionWidth() == 1920) {
                        defbitrate = "4096";
                    }
                } else if (mStreamType == 1) {
                    if (rangeData.getResolutionWidth() == 320 ||
                            rangeData.getResolutionWidth() == 352) {
                        defbitrate = "256";
                    } else if (rangeData.getResolutionWidth() == 640) {
                        defbitrate = "1024";
                    } else if (rangeData.getResolutionWidth() == 704) {
                        defbitrate = "2048";
                    }
                } else if (mStreamType == 2) {
                    if (rangeData.getResolutionWidth() == 320) {
                        defbitrate = "128";
                    }
                }
            } else if (mDevType == 4) {
                if (mStreamType == 0) {
                    if (rangeData.getResolutionWidth() == 640
                            || rangeData.getResolutionWidth() == 704) {
                        defbitrate = "2048";
                    } else if (rangeData.getResolutionWidth() == 1280) {
                        defbitrate = "3072";
                    } else if (rangeData.getResolutionWidth() == 1920) {
                        defbitrate = "4096";
                    }
                } else if (mStreamType == 1) {
                    if (rangeData.getResolutionWidth() == 320 ||
                            rangeData.getResolutionWidth() == 352) {
                        defbitrate = "256";
                    } else if (rangeData.getResolutionWidth() == 640) {
                        defbitrate = "1024";
                    } else if (rangeData.getResolutionWidth() == 704) {
                        defbitrate = "2048";
                    }
                } else if (mStreamType == 2) {
                    if (rangeData.getResolutionWidth() == 320) {
                        defbitrate = "128";
                    }
                }
            }
            // A default that the mask filtered out also falls back to position 0, which is the
            // smallest allowed bitrate.
            bitrateValueIndex = getBitrateIndex(defbitrate);
            mBitrateEditText.setText(mBitrateList.get(bitrateValueIndex));
            mMainStreamBitrateSpinner.setSelection(bitrateValueIndex);
        }
    }

    /**
     * copy 主码流数据
     */
    private synchronized void copySelMainStreamData() {
        // Only a logged-in device with at least one channel can start a copy; otherwise a
        // connection failure toast is shown.
        if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined() &&
                mCurrEyeHomeDevice.getChannelNum() > 0) {

            if (mHandler != null) {
                // Message 911 hands the owner the stream flag 0 in arg1, the channel count in
                // arg2, the current selection as obj and a label id under "flag".
                Message msg = mHandler.obtainMessage();
                msg.what = 911;
                // 主码流为 0
                msg.arg1 = 0;
                msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
                msg.obj = mCopySelList;
                Bundle bundle = new Bundle();
                bundle.putInt("flag", R.string.lable_main_stream);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

        } else {
            showToast(mContext, R.string.connect_fail);
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.mainstream_copy_channels_info) {
                copySelMainStreamData();
            } else if (v.getId() == R.id.mainstream_ref_channels_info) {
                refreshView();
            } else if (v.getId() == R.id.mainstream_save_channels_info) {
                saveMainStreamDatas();
            }
        }
    };

    /**
     * 刷新视图
     */
    private void refreshView() {
        // Shows the wait dialog and loads on a new thread. Success is reported by
        // initConfMainStreamData's 1103 message and failure by 1109 carrying the refresh-failed
        // string id, and both close the dialog in ProcessHandler.
        if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
            waitDialog.show();
            new Thread() {
                public void run() {
                    int ret = initConfMainStreamData();
                    if (ret == 0) {
                        Message msg = mLocalHandler.obtainMessage(
                                1109,
                                R.string.msg_refresh_failed, 0);
                        mLocalHandler.sendMessage(msg);
                        return;
                    }
                }

            }.start();
        } else {
            showToast(mContext, R.string.connect_fail);
        }

        // Runs at once on the calling thread, whether or not a load was started, and empties the
        // list object that setResult stored.
        if (mCopySelList != null && mCopySelList.size() > 0) {
            mCopySelList.clear();
        }
    }

    /**
     * 保存主码流数据
     */
    private synchronized void saveMainStreamDatas() {
        // Does nothing before channel data is loaded; a bad custom bitrate also stops the save
        // before any channel entry is changed.
        if (mConfStreamDatas == null || mConfStreamDatas.size() <= 0) {
            return;
        }

        if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
            if (!isCustomBitrateValid()) {
                return;
            }
            boolean isSame = false;
            // Writes the form into every copy-selected channel and then into the current channel
            // unless it was among them. With channel 0 current and copies [1,2], channels 1, 2 and
            // 0 are written; with copies [0,3], only 0 and 3 are written.
            if (mCopySelList != null && mCopySelList.size() > 0) {
                int pos = mMainStreamChannelSpinner.getSelectedItemPosition();
                int siz = mCopySelList.size();
                for (int i = 0; i < siz; i++) {
                    int index = mCopySelList.get(i);
                    if (pos == index) {
                        isSame = true;
                    }
                    saveCurrConfMainStreamData(index);
                }
            }
            if (!isSame) {
                saveCurrConfMainStreamData(mMainStreamChannelSpinner.getSelectedItemPosition());
            }

            // The whole channel list is sent, including channels not edited in this session, and
            // the result comes back as message 1109 with a success or failure string id.
            waitDialog.show();
            new Thread() {
                public void run() {
                    // 请求设置码流参数
                    int setRet = mScDevice.setStreamParameter(mStreamType,
                            mCurrEyeHomeDevice.getDvrId(),
                            mConfStreamDatas);
                    if (setRet > 0) {
                        Message msg = mLocalHandler.obtainMessage(
                                1109,
                                R.string.msg_save_success, 0);
                        mLocalHandler.sendMessage(msg);
                    } else {
                        Message msg = mLocalHandler.obtainMessage(
                                1109,
                                R.string.msg_save_failed, 0);
                        mLocalHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            showToast(mContext, R.string.connect_fail);
        }

    }

    /**
     * Spinner mode (position 0) always passes. Otherwise the text must parse and lie between the
     * first and last entries of the sorted list, inclusive. With 256 to 4096, "5000" or "abc"
     * shows the error text followed by "256~4096" and returns false.
     */
    private boolean isCustomBitrateValid() {
        if (mMainStreamBitrateModeSpinner.getSelectedItemPosition() == 0) {
            return true;
        }
        try {
            int value = Integer.parseInt(mBitrateEditText.getText().toString().trim());
            if (value >= Integer.parseInt(mBitrateList.get(0))
                    && value <= Integer.parseInt(mBitrateList.get(mBitrateList.size() - 1))) {
                return true;
            }
        } catch (NumberFormatException e) {
            // falls through to the range message below
        }
        showToast(mContext,
                mContext.getString(R.string.save_mainstream_bitrate_size_err)
                        + mBitrateList.get(0) + "~"
                        + mBitrateList.get(mBitrateList.size() - 1));
        return false;
    }

    /**
     * Copies the form into one channel's ConfStreamData. The bitrate is kept both as an index into
     * the full table and as an integer custom bitrate. The custom bitrate comes from that table
     * entry in spinner mode and from the text field in any other mode.
     */
    private void saveCurrConfMainStreamData(int index) {
        ConfStreamData confStreamData = mConfStreamDatas.get(index);
        confStreamData.setBitRateMode(mMainStreamBitrateModeSpinner.getSelectedItemPosition());

        int selectedPos = mMainStreamBitrateSpinner.getSelectedItemPosition();
        int bitrateIndex = getBitrateValueIndex(mBitrateList.get(selectedPos));
        confStreamData.setBitrate(bitrateIndex);

        String bitRateStr;
        if (confStreamData.getBitRateMode() == 0) {
            bitRateStr = mBitrateValueList.get(bitrateIndex);
        } else {
            bitRateStr = mBitrateEditText.getText().toString().trim();
        }
        if (Integer.parseInt(bitRateStr) < Integer.parseInt(mBitrateList.get(0))
                || Integer.parseInt(bitRateStr) > Integer.parseInt(mBitrateList
                .get(mBitrateList.size() - 1))) {
            showToast(mContext,
                    mContext.getString(R.string.save_mainstream_bitrate_size_err)
                            + mBitrateList.get(0) + "~"
                            + mBitrateList.get(mBitrateList.size() - 1));
        }
        confStreamData.setCustomBitrate(Integer.parseInt(bitRateStr));

        confStreamData.setAudioSwitch(mMainStreamAudioSpinner.getSelectedItemPosition());

        int fpsIndex = mMainStreamFpsSpinner.getSelectedItemPosition();
        // Frame rate is stored as the value itself, while resolution is stored as a position in
        // the range list.
        confStreamData.setFps(Integer.parseInt(mFpsList.get(fpsIndex)));
        confStreamData.setResolutionsetIndex(mMainStreamResolutionSpinner
                .getSelectedItemPosition());
        // Only stream type 2 shows the switch, so only that type writes the video switch; other
        // types keep their loaded value.
        if (mStreamType == 2) {
            if (mVideoSwitchCheckBox.isChecked()) {
                confStreamData.setVideoSwitch(1);
            } else {
                confStreamData.setVideoSwitch(0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // copy 选择后返回的参数
    public void setResult(int requestCode, ArrayList<Integer> selSet) {
        if (requestCode == 10001) {
            mCopySelList = selSet;
        }
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep the layout
     * reachable. A message that arrives after the layout has been collected is dropped.
     */
    static class ProcessHandler extends Handler {

        WeakReference<ConfNVRStreamLayout> ob;

        public ProcessHandler(ConfNVRStreamLayout layout) {
            ob = new WeakReference<ConfNVRStreamLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfNVRStreamLayout layout = ob.get();
            if (layout == null) {
                return;
            }
            switch (msg.what) {
                // Load finished: channel 0 is selected and its settings are shown directly,
                // matching the handler's own choice of channel 0.
                case 1103:
                    layout.waitDialog.dismiss();
                    layout.mMainStreamChannelSpinner.setSelection(0);
                    layout.refreshDataInfo(0);
                    break;
                // Result of a worker step: arg1 carries the string resource id that is shown as a
                // toast.
                case 1109:
                    layout.waitDialog.dismiss();
                    layout.showToast(layout.mContext, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Lets the user pick device channels or weekdays as targets for a copy, then reports the choice
 * through a Handler. onResume must run first: it fills the row labels, creates a fresh selection
 * list and seeds it with earlier picks. Row taps, row checkboxes and the select-all row all edit
 * mSelChannelsList, which holds zero-based row positions. doCopyAction sends that list in a
 * message.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfCopyChannelLayout extends LinearLayout {
    private static final String TAG = "ConfCopyChannelLayout";

    private Context mContext;
    /**
     * Receives the message built by doCopyAction; when null, nothing is sent.
     */
    private Handler mHandler;
    // 0为设备通道，其他为星期
    private int mType = 0;
    // 拷贝的标志
    private int mFlag;
    // 总通道数
    private int mChannelNum;
    private ChannelAdapter mChannelAdapter = null;
    private ListView mChannelsListView = null;
    private LinearLayout mConfAllLinearLayout = null;
    private List<String> mChannelsList = new ArrayList<String>();
    private ArrayList<Integer> mSelChannelsList;

    public ConfCopyChannelLayout(Context context, Handler h) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.conf_copy_channel_view, this, true);
        mContext = context;
        mHandler = h;

        mConfAllLinearLayout = (LinearLayout) findViewById(R.id.conf_all_channel_layout);
        mChannelsListView = (ListView) findViewById(R.id.conf_copy_channel_listview);

        mConfAllLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selAllChannels();
            }
        });

        mChannelAdapter = new ChannelAdapter(mContext);
        mChannelsListView.setAdapter(mChannelAdapter);
        // Tapping a row toggles its position in or out. Removing by the Integer object deletes
        // that value, not the element at that index.
        mChannelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mSelChannelsList.contains(position)) {
                    mSelChannelsList.add(position);
                } else if (mSelChannelsList.contains(position)) {
                    mSelChannelsList.remove((Integer) position);
                }
                mChannelAdapter.notifyDataSetChanged();
            }
        });
    }

    public ConfCopyChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For type 0 the labels are the channel prefix followed by 1 to channelNum; channelNum 4 gives
     * four labels ending in 1 to 4 at positions 0 to 3. Any other type uses seven weekday labels
     * from resources and ignores channelNum. Earlier picks are copied into a new list, so later
     * edits here leave the caller's list unchanged.
     */
    public void onResume(int type, int channelNum, int flag, ArrayList<Integer> checdChannelsList) {
        mSelChannelsList = new ArrayList<Integer>();

        mType = type;
        mFlag = flag;
        if (mType == 0) {
            mChannelNum = channelNum;
            mChannelsList.clear();
            String preStr = mContext.getString(R.string.conf_dev_channel_name_text);
            for (int i = 1; i <= mChannelNum; i++) {
                mChannelsList.add(preStr + i);
            }
            if (checdChannelsList != null) {
                mSelChannelsList.addAll(checdChannelsList);
            }
        } else {
            mChannelNum = 7;
            mChannelsList.clear();
            mChannelsList.addAll(Arrays.asList(getResources().getStringArray(R.array.schedule_week_arr_sel)));
            if (checdChannelsList != null) {
                mSelChannelsList.addAll(checdChannelsList);
            }
        }
        mChannelAdapter.notifyDataSetChanged();
    }

    /**
     * Sends what 912, with arg1 10001 for channels or 10002 for weekdays, arg2 the copy flag, and
     * obj the live selection list itself, so later edits here also show in the object the receiver
     * holds.
     */
    public void doCopyAction() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 912;
            if (mType == 0) {
                msg.arg1 = 10001;
            } else {
                msg.arg1 = 10002;
            }
            msg.arg2 = mFlag;
            msg.obj = mSelChannelsList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Works as a toggle: if the selection size equals the row count, it clears everything;
     * otherwise it selects 0 to mChannelNum-1. With 7 weekdays and 3 picked, one press selects all
     * 7 and the next press clears them.
     */
    private void selAllChannels() {
        if (mSelChannelsList.size() == mChannelNum) {
            mSelChannelsList.clear();
        } else {
            mSelChannelsList.clear();
            for (int i = 0; i < mChannelNum; i++) {
                mSelChannelsList.add(i);
            }
        }
        mChannelAdapter.notifyDataSetChanged();
    }

    public int getmFlag() {
        return mFlag;
    }

    class ChannelAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public ChannelAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mChannelsList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.conf_channel_item, null);
                holder = new ViewHolder();
                holder.channelNameTextView = (TextView) view.findViewById(R.id.conf_live_channel_name);
                holder.channelCheckBox = (CheckBox) view.findViewById(R.id.conf_live_channel_checkbox);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.channelNameTextView.setText(mChannelsList.get(pos));

            // A fresh listener bound to this pos replaces the one a recycled row carried. The
            // setChecked below may fire it, but only with the state the selection already has, so
            // that call changes nothing.
            holder.channelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!mSelChannelsList.contains(pos)) {
                            mSelChannelsList.add(pos);
                        }
                    } else {
                        if (mSelChannelsList.contains(pos)) {
                            mSelChannelsList.remove((Integer) pos);
                        }
                    }
                }
            });

            // The box mirrors the selection; after that, the listener above keeps the selection in
            // step with user clicks on the box.
            holder.channelCheckBox.setChecked(mSelChannelsList.contains(pos));

            return view;
        }

        class ViewHolder {
            TextView channelNameTextView;
            CheckBox channelCheckBox;
        }
    }

}

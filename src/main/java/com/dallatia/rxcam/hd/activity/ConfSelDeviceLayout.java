/*
 * Lists every stored device in a ListView and lets the user pick one for configuration. onResume
 * creates the adapter on first use, reloads the device names from DevicesManager into groupList,
 * and refreshes the list. The adapter reads groupList directly and looks each device up by name
 * while drawing its row, showing either its address and port or its device id, plus a login-status
 * icon. Tapping a logged-in device sends message 908 to the outer handler with the name under
 * "devicename", the key ConfScheduleLayout.onResume reads.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择设备界面
 */
public class ConfSelDeviceLayout extends LinearLayout {

    private Context mContext;
    /**
     * Outer handler for the 908 message; when it is null, taps do nothing.
     */
    private Handler mHandler;

    /** 显示设备列表 */
    private ListView listView = null;
    /** 设备适配器 */
    private DeviceAdapter deviceAdapter = null;

    /** 设备列表名称 */
    private List<String> groupList = new ArrayList<String>();

    /** 设备id的结合 */
    private List<Integer> deviceIDList = new LinkedList<Integer>();

    /** 设备管理类 */
    private DevicesManager devManager = null;

    /** 设备名称 */
    private String deviceName = "";
    private DBhelper helper = null;

    /**
     * Only this constructor inflates the layout and attaches the click listener; the AttributeSet
     * constructor does neither.
     */
    public ConfSelDeviceLayout(Context context, Handler handler) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.devicemanager, this, true);
        this.mContext = context;
        this.mHandler = handler;

        if (null == devManager) {
            devManager = DevicesManager.getInstance(mContext);
        }
        if (null == helper) {
            helper = DBhelper.getInstance(mContext);
        }
        selectChildEvent();
    }

    public ConfSelDeviceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 选中列表中某一项
     */
    private void selectChildEvent() {
        listView = (ListView) findViewById(R.id.devicelistview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped row, which indexes groupList because the adapter draws
                // groupList in order.
                deviceName = groupList.get(arg2);
                EyeHomeDevice tempDevice = devManager.getEyeHomeDeviceByDevName(deviceName);
                // Taps on a device that is not found or not logged in are ignored without
                // feedback.
                if (null != mHandler && tempDevice != null && tempDevice.isLogined()) {
                    Message msg = mHandler.obtainMessage();
                    // device chosen
                    msg.what = 908;
                    Bundle bundle = new Bundle();
                    bundle.putString("devicename", deviceName);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 设备列表值的添加
     */
    private void getDevices() {
        groupList.clear();
        // Row order follows the array returned by getAllDevices; a null array leaves the list
        // empty.
        EyeHomeDevice[] eyeHomDevicelist = devManager.getAllDevices();

        if (eyeHomDevicelist != null) {

            for (int i = 0; i < eyeHomDevicelist.length; i++) {
                groupList.add(eyeHomDevicelist[i].getDeviceName());
            }
        }
    }

    /**
     * 刷新设备列表显示
     */
    public void changeState() {
        // Does nothing before the first onResume, since the adapter is created there.
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 界面恢复
     */
    protected void onResume() {

        // The adapter is created once; later resumes reuse it and only refill the data.
        if (this.deviceAdapter == null) {
            this.deviceAdapter = new DeviceAdapter(mContext);
            listView.setAdapter(deviceAdapter);
        }
        /** 为列表添加值 */
        getDevices();
        // Runs after getDevices so the list redraws with the refilled names.
        changeState();
    }

    /**
     * 界面停止
     */
    protected void onStop() {
    }

    /**
     * 设备适配器
     */
    class DeviceAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public DeviceAdapter(Context mContext) {
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return groupList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {

            // Returns the row position itself, not a device.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);
                holder = new ViewHolder();
                holder.devStatusImg = (ImageView) convertView
                        .findViewById(R.id.device_status_img);
                holder.deviceText = (TextView) convertView
                        .findViewById(R.id.multiselect_listview_name_text);
                holder.deviceipText = (TextView) convertView
                        .findViewById(R.id.multiselect_listview_deviceip);
                holder.deviceportText = (TextView) convertView
                        .findViewById(R.id.multiselect_listview_deviceport);
                holder.arrowImage = (ImageView) convertView
                        .findViewById(R.id.multiselect_listview_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String currDevName = groupList.get(position);
            EyeHomeDevice device = devManager.getEyeHomeDeviceByDevName(currDevName);

            holder.deviceText.setText(device.getDeviceName());
            if (device.isUseDDNSid()) {
                holder.deviceipText.setText(mContext.getString(R.string.label_device_id) + ":"
                        + device.getDdnsid());
                // Cleared so that a recycled row does not keep another device's port.
                holder.deviceportText.setText("");
            } else {
                holder.deviceipText.setText(device.getDeviceIP());
                holder.deviceportText.setText(String.valueOf(device.getDevicePort()));
            }

            if (device.isLogined()) {
                holder.devStatusImg.setImageResource(R.drawable.list_device);
            } else {
                holder.devStatusImg.setImageResource(R.drawable.list_device_off);
            }
            holder.arrowImage.setVisibility(View.VISIBLE);
            return convertView;
        }

        class ViewHolder {
            TextView deviceText;
            TextView deviceipText;
            TextView deviceportText;
            ImageView arrowImage;
            ImageView devStatusImg;
        }

    }

}

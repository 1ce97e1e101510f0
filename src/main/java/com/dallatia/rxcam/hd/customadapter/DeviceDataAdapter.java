/*
 * Lists the stored devices from DevicesManager in a ListView and handles their deletion. The
 * constructor copies the array from getAllDevices into a new list, refreshList reloads it the same
 * way, and addDeviceInfo appends to it. Each row shows the device name, a login-state icon and a
 * connection summary. Deleting starts with a PromptDialog carrying code 143 and the adapter's
 * handler. ProcessHandler then drops the device from the list at once and runs delAndLogout on a
 * new thread, which renames the device's stored pictures and videos, deletes its records, logs it
 * out, strips its live-status entries and deletes the device.
 */
package com.dallatia.rxcam.hd.customadapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.customwigdet.PromptDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceDataAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = "DeviceDataAdapter";

	private Context mContext;

	/**
	 * This is the adapter's own ArrayList, built by loadDevicesInfo. It is null when the manager
	 * returns no array, which getCount treats as empty.
	 */
	private List<EyeHomeDevice> mDevicesInfoList;

	private DevicesManager mDevicesManager;
	private DBhelper mDBhelper;

	public class ViewHolder {
		public ImageView mItemImg;
		public TextView mTVItemName;
		public TextView mTVItemInfo;
	}

	private ViewHolder mViewHolder;

	private Handler mHandler;

	public DeviceDataAdapter(Context context) {

		this.mContext = context;
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}
		this.mDevicesInfoList = loadDevicesInfo();
		this.mHandler = new ProcessHandler(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mViewHolder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.device_item_info, null);

			mViewHolder.mItemImg = (ImageView) convertView.findViewById(R.id.item_img);
			mViewHolder.mTVItemName = (TextView) convertView.findViewById(R.id.item_device_name);
			mViewHolder.mTVItemInfo = (TextView) convertView.findViewById(R.id.item_info);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		final EyeHomeDevice item = (EyeHomeDevice) getItem(position);
		mViewHolder.mTVItemName.setText(item.getDeviceName());
		// Picks one of three formats from the DDNS and product-id flags. Each is a label, the
		// address or id, a comma, then the channel label and count. For example, a product-id
		// device with 4 channels reads '<product id label>:<id>,<channels label>:4'.
		String info = "";
		if (!item.isUseDDNSid()) {
			// 当前添加的服务器不需要注册服务器
			if (!item.isUseProductId()) {
				// 使用IP+PORT方式连接
				info = mContext.getString(R.string.label_ip_address) + ":";
				info = info + item.getDeviceIP() + ":" + item.getDevicePort() + ",";
				info = info + mContext.getString(R.string.label_channels_count) + ":";
				info = info + item.getChannelNum();
			} else {
				// 使用产品ID方式连接
				info = mContext.getString(R.string.label_device_reg_product_id) + ":";
				info = info + item.getProductId() + ",";
				info = info + mContext.getString(R.string.label_channels_count) + ":";
				info = info + item.getChannelNum();
			}
		} else {
			info = mContext.getString(R.string.label_device_id) + ":";
			info = info + item.getDdnsid() + ",";
			info = info + mContext.getString(R.string.label_channels_count) + ":";
			info = info + item.getChannelNum();
		}
		// Logged-in devices get list_device and all others get list_device_off; it is set on every
		// call because rows are recycled.
		if (item.isLogined()) {
			mViewHolder.mItemImg.setImageResource(R.drawable.list_device);
		} else {
			mViewHolder.mItemImg.setImageResource(R.drawable.list_device_off);
		}

		mViewHolder.mTVItemInfo.setText(info);

		return convertView;
	}

	public void showDelDialog(int selePosition) {
		PromptDialog dialog = new PromptDialog(mContext, selePosition, mHandler, R.string.bt_delete,
				R.string.msg_confirm_delete_devices, 143);
		dialog.show();
	}

	@Override
	public int getCount() {

		if (null == mDevicesInfoList) {
			return 0;
		}
		return mDevicesInfoList.size();
	}

	@Override
	public Object getItem(int position) {

		if (null == mDevicesInfoList) {
			return null;
		}

		return mDevicesInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	/**
	 * handler to process
	 */
	static class ProcessHandler extends Handler {

		/**
		 * Weak so that pending messages do not keep the adapter alive.
		 */
		WeakReference<DeviceDataAdapter> mWeakReference;

		public ProcessHandler(DeviceDataAdapter adapter) {
			this.mWeakReference = new WeakReference<DeviceDataAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			final DeviceDataAdapter mDeviceDataAdapter = mWeakReference.get();

			switch (msg.what) {

			case 143:

				// 删除设备
				final EyeHomeDevice deviceInfo = (EyeHomeDevice) mDeviceDataAdapter.getItem(msg.arg1);
				if (deviceInfo.getPushId() != null && !deviceInfo.getPushId().equals("")
						&& !deviceInfo.getPushId().equals("null")) {
					deviceInfo.isUsedPush();
				}
				// 启动一个线程注销用户，删除设备
				new Thread() {
					public void run() {
						// 注销与删除设备
						mDeviceDataAdapter.delAndLogout(deviceInfo);
						super.run();
					};
				}.start();
				// Removes the device object fetched at arg1, using remove(Object), which matches
				// by equals. This happens straight away, while delAndLogout may still be running
				// on its own thread.
				mDeviceDataAdapter.mDevicesInfoList.remove(deviceInfo);
				mDeviceDataAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	public void addDeviceInfo(EyeHomeDevice deviceInfo) {
		mDevicesInfoList.add(deviceInfo);
	}

	/**
	 * Copies the manager's array into a fresh list, so additions and removals here do not touch
	 * the array. It returns null, not an empty list, when the array is null.
	 */
	private List<EyeHomeDevice> loadDevicesInfo() {
		List<EyeHomeDevice> mDevices = new ArrayList<EyeHomeDevice>();

		EyeHomeDevice[] mDevice = mDevicesManager.getAllDevices();

		if (null == mDevice) {
			return null;
		}

		for (int i = 0; i < mDevice.length; i++) {
			mDevices.add(mDevice[i]);
		}

		return mDevices;
	}

	/** 刷新列表 */
	public void refreshList() {
		mDevicesInfoList = loadDevicesInfo();
		notifyDataSetChanged();
	}

	/**
	 * 注销用户、删除设备，删除设备关联的抓拍和录像
	 * @param device 设备
	 */
	private void delAndLogout(final EyeHomeDevice device) {
		if (mDBhelper != null) {
			// The counter in del_dvr_name_count is incremented and committed before use, so each
			// deletion gets a new number, which persists across app restarts.
			SharedPreferences sp = mContext.getSharedPreferences("del_dvr_name_count", 0);
			int count = sp.getInt("count", 0);
			SharedPreferences.Editor ed = sp.edit();
			count = count + 1;
			ed.putInt("count", count);
			ed.commit();
			String idStr = String.valueOf(count);

			// Left-pads the count with zeros to eight digits, so count 7 gives '00000007' and a
			// name of dvr_def_name followed by that; longer counts are left as they are.
			for (int i = idStr.length(); i < 8; i++) {
				idStr = "0" + idStr;
			}

			String name = mContext.getString(R.string.dvr_def_name) + idStr;
			// 录像与抓拍的DeviceID
			mDBhelper.updataPictureName(name, device.getDeviceName());
			// 录像的DeviceID
			mDBhelper.updataVideoName(name, device.getDeviceName());
			// 删除设备的所有录像与抓拍表
			mDBhelper.delDevice(device.getDeviceName());
		}

		// 设备注销
		mDevicesManager.deviceLogout(device);
		// 删除设备关联的直播状态
		deleteLiveStatus(device.getDeviceName());
		// 删除设备
		mDevicesManager.deleteDevices(device);
	}

	/**
	 * 删除设备关联的直播状态
	 * @param deviceId 设备名称
	 */
	private void deleteLiveStatus(String deviceId) {
		SharedPreferences live = mContext.getSharedPreferences("live", 0);
		// Entries are separated by ';'. Any entry containing deviceId anywhere in its text is
		// dropped, so an id that is a substring of another device's entry removes that entry too.
		// For example, 'camA:1;camB:2' with deviceId 'camA' is saved as 'camB:2;'.
		String datalist = live.getString("datalist", "").trim();
		// An empty or missing list is left untouched.
		if (!datalist.equalsIgnoreCase("")) {
			String[] strs = datalist.split(";");
			int len = strs.length;
			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < len; i++) {
				if (!strs[i].contains(deviceId)) {
					strBuffer.append(strs[i]);
					strBuffer.append(";");
				}
			}
			SharedPreferences.Editor ed = live.edit();
			ed.putString("datalist", strBuffer.toString());
			ed.commit();
		}
	}
}

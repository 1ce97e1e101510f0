/*
 * Lists every stored device with a switch that turns push alarms on or off for it. groupList holds
 * device names and is the adapter's data, and each row looks its device up again by name in
 * DevicesManager. onResume must run before the list or the dialog is used: it attaches the
 * adapter, reloads the names, checks Google Play services and creates the wait dialog. Toggling a
 * switch checks the device's push setup and then starts PushRegisterIntentService with an enable
 * or disable action. progressReceive shows the wait dialog while a bind or unbind runs.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.Switch;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AlarmManagerLayout extends BaseLinearLayout {

	private static final String TAG = "AlarmManagerLayout";

	private Context mContext;
	private DeviceAdapter deviceAdapter;
	private DevicesManager devManager;
	/**
	 * Device names in row order; a row position indexes straight into this list.
	 */
	private List<String> groupList = new ArrayList<String>();
	private ListView listView;
	private ProgressDialog mWaitDialog;

	public AlarmManagerLayout(Context context) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.alarm_manager, this, true);
		mContext = context;
		devManager = DevicesManager.getInstance(mContext);
		listView = (ListView) findViewById(R.id.alarmlistview);
	}

	public AlarmManagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds groupList from all stored devices; a null result leaves it empty.
	 */
	private void getDevices() {
		groupList.clear();

		EyeHomeDevice[] devices = devManager.getAllDevices();
		if (devices != null) {
			for (int i = 0; i < devices.length; i++) {
				groupList.add(devices[i].getDeviceName());
			}
		}
	}

	private void changeState() {
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter is created once and reused, but a new wait dialog is built on every call,
	 * replacing the previous one.
	 */
	public void onResume() {
		if (deviceAdapter == null) {
			deviceAdapter = new DeviceAdapter(mContext);
		}
		listView.setAdapter(deviceAdapter);

		getDevices();
		changeState();
		checkPlayServices();
		this.initWaitDialog();
	}

	/**
	 * Its result is not used by onResume; a missing or failed Play services check only shows a
	 * toast.
	 */
	private boolean checkPlayServices() {
		// 检查GooglePlayServices是否存在
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        // 如果成功则返回0
        if (resultCode != ConnectionResult.SUCCESS) {
        	showToast(mContext, R.string.no_play_services);
            return false;
        }
        return true;
	}

	/**
	 * Start actions show the wait dialog and end actions dismiss it; any other action is ignored.
	 * mWaitDialog must already exist, so onResume has to have run first.
	 */
	public void progressReceive(Intent intent) {
		if (intent.getAction().equals(
				"com.dallatia.intent.action.DEVICE_BIND_START")
				|| intent.getAction().equals(
						"com.dallatia.intent.action.DEVICE_UNBIND_START")) {
			mWaitDialog.show();
		}
		if (intent.getAction()
				.equals("com.dallatia.intent.action.DEVICE_BIND_END")
				|| intent.getAction().equals(
						"com.dallatia.intent.action.DEVICE_UNBIND_END")) {
			mWaitDialog.dismiss();
		}
	}

	/**
	 * Adds the device for dvrID only if its name is not already listed, so repeated calls add no
	 * duplicate; an unknown dvrID changes nothing.
	 */
	public void refreshDevicesData(int dvrID) {
		int count = groupList.size();
		EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(dvrID);
		if (device == null)
			return;

		if (count != 0) {
			boolean flag = false;
			for (int i = 0; i < count; i++) {
				String item = groupList.get(i);

				if (device.getDeviceName().equals(item)) {
					flag = true;
					break;
				}
			}
			if (!flag)
				groupList.add(device.getDeviceName());

		} else {
			groupList.add(device.getDeviceName());
		}

		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	private void initWaitDialog() {
		mWaitDialog = new ProgressDialog(mContext);
		mWaitDialog.setMsgText(0);
	}

	/**
	 * Adapter over groupList; getItem and getItemId both return the position itself.
	 */
	class DeviceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return groupList.size();
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alarm_listview_item,
						null);

				holder = new ViewHolder();
				holder.devStatusImg = (ImageView) convertView
						.findViewById(R.id.device_status_img);
				holder.deviceText = (TextView) convertView
						.findViewById(R.id.alarm_device_name_text);
				holder.deviceipText = (TextView) convertView
						.findViewById(R.id.alarm_deviceip);
				holder.pushSwitcher = (Switch) convertView
						.findViewById(R.id.alarm_push_switch);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// recycled rows must point at the current position
			holder.pushSwitcher.setTag(position);
			// The device is fetched by name on every bind, so each refresh shows its current login
			// and push state.
			EyeHomeDevice dev = devManager
					.getEyeHomeDeviceByDevName(groupList.get(position));
			holder.deviceText.setText(dev.getDeviceName());
			String ipORID;
			// A directly addressed device shows its IP; one using a DDNS id shows its push id
			// instead.
			if (!dev.isUseDDNSid()) {
				ipORID = mContext
						.getString(R.string.label_ip_address)
						+ ":" + dev.getDeviceIP();
			} else {
				ipORID = mContext.getString(R.string.label_device_id) + ":"
						+ dev.getPushId();
			}
			holder.deviceipText.setText(ipORID);
			// The switch is enabled only for logged-in devices, and the status icon reflects the
			// same state.
			if (dev.isLogined()) {
				holder.pushSwitcher.setEnabled(true);
				holder.devStatusImg.setBackgroundResource(R.drawable.list_device);
			} else {
				holder.pushSwitcher.setEnabled(false);
				holder.devStatusImg
						.setBackgroundResource(R.drawable.list_device_off);
			}
			// While the wait dialog is showing, the switch is left as it is, so a bind or unbind
			// in progress is not reverted by a refresh. The listener is removed before setChecked,
			// so syncing the switch to the stored state does not fire onCheckedChanged and start
			// the service.
			if (!mWaitDialog.isShowing()) {
				if (holder.pushSwitcher.isChecked() != dev.isUsedPush()) {
					holder.pushSwitcher.setOnCheckedChangeListener(null);
					holder.pushSwitcher.setChecked(dev.isUsedPush());
				}
			}
			// The shared listener is reattached after any sync, so only user toggles reach it.
			holder.pushSwitcher.setOnCheckedChangeListener(onCheckedChangeListener);
			return convertView;
		}

		class ViewHolder {
			ImageView devStatusImg;
			TextView deviceText;
			TextView deviceipText;
			Switch pushSwitcher;
		}
	}

	/**
	 * Handles a user toggle; the row comes from the position tag that getView put on the switch.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean ischecked) {
			int position = (Integer) button.getTag();
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupList.get(position));
			// Turning push on is refused for a device that is not logged in. Turning it off goes
			// ahead.
			if (!dev.isLogined() && ischecked) {
				showToast(mContext, R.string.msg_connect_failed);
				return;
			}
			// The login response's push type picks the check. Type 1 needs the Baidu binding and a
			// non-empty token. Any other nonzero type refreshes the list and continues. A missing
			// response or type 0 needs a push id that is not null, empty or the text "null". A
			// failed check refreshes the list so getView resets the switch to the stored state.
			if (dev
					.getLoginRsp() != null
					&& dev.getLoginRsp().getPushType() != 0) {
				if (dev.getLoginRsp() != null
						&& dev.getLoginRsp().getPushType() == 1) {
					if (!Utils.hasBind(mContext)
							|| PushRegisterIntentService.baiduToken == null
							|| PushRegisterIntentService.baiduToken
									.equals("")) {
						showToast(mContext,
								R.string.baidu_init_error_msg);
						if (null != deviceAdapter) {
							deviceAdapter.notifyDataSetChanged();
						}
						return;
					}
				} else {
					if (null != deviceAdapter) {
						deviceAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (dev.getPushId() == null
						|| dev.getPushId().equals("")
						|| dev.getPushId().equals("null")) {
					showToast(mContext,
							R.string.push_notsupport);
					if (null != deviceAdapter) {
						deviceAdapter.notifyDataSetChanged();
					}
					return;
				}
			}

			Intent pushIntent = new Intent(mContext, PushRegisterIntentService.class);
			Bundle bundle = new Bundle();
			// For push type 1 the id sent is the device MAC from the login response, converted to
			// a UTF-8 string; otherwise it is the stored push id. pushtype is 0 when there is no
			// login response.
			if (dev.getLoginRsp() != null && dev.getLoginRsp()
					.getPushType() == 1) {
				bundle.putString(
						"pushid",
						AppUtil.byteToUTF8Str(dev
								.getLoginRsp().getMacAddr()));
			} else {
				bundle.putString("pushid", dev.getPushId());
			}
			bundle.putInt("dvrId", dev.getDvrId());
			bundle.putInt("pushtype", dev.getLoginRsp() == null ? 0 : dev
					.getLoginRsp().getPushType());
			bundle.putString("devicename", dev.getDeviceName());
			// The service is started only when the switch differs from the stored isUsedPush flag,
			// so toggling to the state already stored sends nothing. Disable also passes del_flag
			// as false.
			if (ischecked) {
				if (!dev.isUsedPush()) {

					pushIntent.putExtras(bundle);
					pushIntent.setAction("com.dallatia.intent.action.ENABLE_DEVICE_PUSH");
					mContext.startService(pushIntent);
				}
			} else {
				if (dev.isUsedPush()) {

					bundle.putBoolean("del_flag", false);
					pushIntent.putExtras(bundle);
					pushIntent.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
					mContext.startService(pushIntent);
				}
			}
		}
	};
}

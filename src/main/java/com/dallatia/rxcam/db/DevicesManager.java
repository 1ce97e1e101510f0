package com.dallatia.rxcam.db;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.DevAbility;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory device list (loaded from dvr_usr) and the login/logout of those devices through
 * SCDevice. Login results go to the add-dev handler as 601 (arg2 = dvrId, "res" = 1) or 602
 * (arg1 = PlayInfo code, arg2 = dvrId), and to everyone as the LOGIN_DATA_CHANGE broadcast.
 */
public class DevicesManager {

	public static final String ACTION_LOGIN_DATA_CHANGE = "com.dallatia.rxcamhd.LOGIN_DATA_CHANGE";

	private static DevicesManager sInstance = null;

	private Context mContext;
	private final List<EyeHomeDevice> mDevices = new ArrayList<EyeHomeDevice>();
	// Handed out by getAllDevices until the set changes, so callers can compare references.
	private EyeHomeDevice[] mDevicesArray = null;
	private volatile Handler mAddDevHandler = null;
	private volatile Handler mPlayHandler = null;
	// Sequence of the newest deviceLogin per dvrId; an older login is superseded.
	private final Map<Integer, Integer> mLoginSeq = new HashMap<Integer, Integer>();

	private DevicesManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DevicesManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DevicesManager(context);
		}
		return sInstance;
	}

	public void setAddDevHandler(Handler handler) {
		mAddDevHandler = handler;
	}

	public void setPlayHandler(Handler handler) {
		mPlayHandler = handler;
	}

	/** The same array object until a device is added or removed; null when there is none. */
	public synchronized EyeHomeDevice[] getAllDevices() {
		if (mDevices.isEmpty()) {
			return null;
		}
		if (mDevicesArray == null) {
			mDevicesArray = mDevices.toArray(new EyeHomeDevice[mDevices.size()]);
		}
		return mDevicesArray;
	}

	/** A device with the same dvrId is replaced in place. */
	public synchronized void insertDevice(EyeHomeDevice device) {
		if (device == null) {
			return;
		}
		int pos = getEyeHomeDeviceInPos(device.getDvrId());
		if (pos >= 0) {
			mDevices.set(pos, device);
		} else {
			mDevices.add(device);
		}
		mDevicesArray = null;
	}

	public synchronized void insertDevices(EyeHomeDevice[] devices) {
		if (devices == null) {
			return;
		}
		for (EyeHomeDevice device : devices) {
			insertDevice(device);
		}
	}

	public synchronized void deleteDevices(EyeHomeDevice device) {
		if (device == null) {
			return;
		}
		if (!mDevices.remove(device)) {
			int pos = getEyeHomeDeviceInPos(device.getDvrId());
			if (pos < 0) {
				return;
			}
			mDevices.remove(pos);
		}
		mDevicesArray = null;
	}

	public synchronized void deleteAllDevices() {
		mDevices.clear();
		mDevicesArray = null;
	}

	public synchronized EyeHomeDevice getEyeHomeDeviceByDvrID(int dvrId) {
		int pos = getEyeHomeDeviceInPos(dvrId);
		return pos >= 0 ? mDevices.get(pos) : null;
	}

	public synchronized EyeHomeDevice getEyeHomeDeviceByDevName(String name) {
		for (EyeHomeDevice device : mDevices) {
			if (device.getDeviceName().equals(name)) {
				return device;
			}
		}
		return null;
	}

	public synchronized EyeHomeDevice getEyeHomeDeviceByDDNSID(String ddnsid) {
		for (EyeHomeDevice device : mDevices) {
			if (!"".equals(device.getDdnsid()) && device.getDdnsid().equals(ddnsid)) {
				return device;
			}
		}
		return null;
	}

	/** Index in getAllDevices() order, -1 if absent. */
	public synchronized int getEyeHomeDeviceInPos(int dvrId) {
		for (int i = 0; i < mDevices.size(); i++) {
			if (mDevices.get(i).getDvrId() == dvrId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Blocks on the caller's worker thread. Returns -1 when the device cannot be logged in at all
	 * (no device, no database id); otherwise 0, after the outcome went out as 601/602 and the
	 * broadcast. isLoginThreadRunning() is true meanwhile; setLoginThreadStop(true) drops the
	 * outcome of this login, since a newer one is about to replace it.
	 */
	public int deviceLogin(EyeHomeDevice device) {
		if (device == null || device.getDvrId() <= 0) {
			return -1;
		}
		int seq = beginLogin(device);
		try {
			device.setLoginThreadStop(false);
			SCDevice scDevice = SCDevice.getInstance();
			int result = scDevice.login(device);
			if (device.isLoginThreadStop() || !isCurrentLogin(device, seq)) {
				return 0;
			}
			int dvrId = device.getDvrId();
			if (result == PlayInfo.NetMsgLoginSuccess.getValue()) {
				LoginRsp loginRsp = scDevice.getLoginRsp(dvrId);
				device.setLoginRsp(loginRsp);
				if (loginRsp != null) {
					device.setChannelNum(loginRsp.getChannelNum());
				}
				device.setDevAbility(SCDevice.getDevAbility(dvrId));
				device.setChnStatusList(buildChannelStatus(device.getChannelNum()));
				device.setLogined(true);
				Message msg = Message.obtain();
				msg.what = 601;
				msg.arg2 = dvrId;
				msg.getData().putInt("res", 1);
				sendTo(mAddDevHandler, msg);
			} else {
				device.setLogined(false);
				device.setChnStatusList(new ArrayList<Integer>());
				Message msg = Message.obtain();
				msg.what = 602;
				msg.arg1 = result;
				msg.arg2 = dvrId;
				sendTo(mAddDevHandler, Message.obtain(msg));
				sendTo(mPlayHandler, msg);
			}
			sendLoginDataChange(dvrId, result);
			return 0;
		} finally {
			endLogin(device, seq);
		}
	}

	private synchronized int beginLogin(EyeHomeDevice device) {
		Integer last = mLoginSeq.get(device.getDvrId());
		int seq = last == null ? 1 : last + 1;
		mLoginSeq.put(device.getDvrId(), seq);
		device.setLoginThreadRunning(true);
		return seq;
	}

	private synchronized boolean isCurrentLogin(EyeHomeDevice device, int seq) {
		Integer last = mLoginSeq.get(device.getDvrId());
		return last != null && last == seq;
	}

	private synchronized void endLogin(EyeHomeDevice device, int seq) {
		if (isCurrentLogin(device, seq)) {
			device.setLoginThreadRunning(false);
		}
	}

	/** The p2p arguments describe the session; SCDevice closes it by dvrId. */
	public void deviceLogout(int dvrId, boolean useDDNSid, int p2pType, String ddnsid, boolean flag) {
		SCDevice.getInstance().logoutDevice(dvrId);
		EyeHomeDevice device = getEyeHomeDeviceByDvrID(dvrId);
		if (device != null) {
			device.setLogined(false);
			device.setChnStatusList(new ArrayList<Integer>());
		}
	}

	public void deviceLogout(EyeHomeDevice device) {
		if (device == null) {
			return;
		}
		deviceLogout(device.getDvrId(), device.isUseDDNSid(), device.getP2pType(), device.getDdnsid(), false);
	}

	/**
	 * True when the channel may be played: the device is known and the channel is online. A device
	 * without per-channel status (empty list, or a channel beyond it) counts as online.
	 */
	public boolean checkChannleIsOnline(int dvrId, int channel) {
		EyeHomeDevice device = getEyeHomeDeviceByDvrID(dvrId);
		if (device == null) {
			return false;
		}
		List<Integer> status = device.getChnStatusList();
		if (channel < 0 || channel >= status.size()) {
			return true;
		}
		return status.get(channel) == 1;
	}

	/** Type 0 main, 1 sub, 2 snap stream, 3 live/OSD settings, from the recorder's DevAbility. */
	public boolean checkStatusRight(int dvrId, int channel, int type) {
		EyeHomeDevice device = getEyeHomeDeviceByDvrID(dvrId);
		if (device == null || !device.isLogined() || !checkChannleIsOnline(dvrId, channel)) {
			return false;
		}
		DevAbility ability = device.getDevAbility();
		// A recorder that reports no abilities is not limited.
		if (ability == null) {
			return true;
		}
		switch (type) {
		case 0:
			return ability.isMainStreamAbility();
		case 1:
			return ability.isSubStreamAbility();
		case 2:
			return ability.isSnapStreamAbility();
		case 3:
			return ability.isOSDAbility();
		default:
			return false;
		}
	}

	/** Stream type 0 main, 1 sub, 2 mobile/snap. */
	public boolean checkSupportStreamType(int dvrId, int channel, int streamType) {
		if (streamType < 0 || streamType > 2) {
			return false;
		}
		return checkStatusRight(dvrId, channel, streamType);
	}

	/** Rebuilds the per-channel status of a logged-in device (every channel of the login online). */
	public void getChanneslStatus(int dvrId) {
		EyeHomeDevice device = getEyeHomeDeviceByDvrID(dvrId);
		if (device == null) {
			return;
		}
		if (device.isLogined()) {
			device.setChnStatusList(buildChannelStatus(device.getChannelNum()));
		} else {
			device.setChnStatusList(new ArrayList<Integer>());
		}
	}

	/** A status report for one device: its channel list is refreshed the same way. */
	public void getOneChannelStatus(int dvrId) {
		getChanneslStatus(dvrId);
	}

	private List<Integer> buildChannelStatus(int channelNum) {
		List<Integer> status = new ArrayList<Integer>();
		for (int i = 0; i < channelNum; i++) {
			status.add(1);
		}
		return status;
	}

	private void sendTo(Handler handler, Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			msg.recycle();
		}
	}

	private void sendLoginDataChange(int dvrId, int status) {
		Intent intent = new Intent(ACTION_LOGIN_DATA_CHANGE);
		Bundle bundle = new Bundle();
		bundle.putInt("dvrId", dvrId);
		bundle.putInt("status", status);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}

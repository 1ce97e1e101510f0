/*
 * Read-only record of a recorder's login answer: channel counts, several flag and type values, the
 * push type, the MAC bytes and the device type. All of them have getters only and are zero or null
 * until filled.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

/**
 * What a recorder reports on login (SCDevice.getLoginRsp). Device type: 0 DVR, 1 NVR, 2-4 IPC
 * kinds, 6 hybrid with getAnalogChNum analog channels.
 */
public class LoginRsp implements Serializable {
	/**
	 * Fixed so that a serialized copy stays readable while the field list is unchanged; adding or
	 * removing a field calls for a new value.
	 */
	private static final long serialVersionUID = 1L;

	private int mChannelNum;
	private int mAnalogChNum;
	private int mDevPlayBackCap;
	private int mDualtalkShowTag;
	private int mUiType;
	private int mIsAdmin;
	private int mC3GFlagSwitch;
	private int mC3GFlag;
	private int mPushType;
	private byte[] mMacAddr;
	private int mDeviceType;

	public int getChannelNum() {
		return mChannelNum;
	}

	public int getAnalogChNum() {
		return mAnalogChNum;
	}

	public int getDevPlayBackCap() {
		return mDevPlayBackCap;
	}

	public int getDualtalkShowTag() {
		return mDualtalkShowTag;
	}

	public int getUiType() {
		return mUiType;
	}

	public int getIsAdmin() {
		return mIsAdmin;
	}

	public int getC3GFlagSwitch() {
		return mC3GFlagSwitch;
	}

	public int getC3GFlag() {
		return mC3GFlag;
	}

	public int getPushType() {
		return mPushType;
	}

	public byte[] getMacAddr() {
		return mMacAddr;
	}

	public int getDeviceType() {
		return mDeviceType;
	}
}

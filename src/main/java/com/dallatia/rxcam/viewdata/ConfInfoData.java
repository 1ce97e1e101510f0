/*
 * Read-only holder of a recorder's identity, versions, addresses, disk status and ports. Every
 * field has a getter, and none has a setter or constructor argument, so a new instance holds nulls
 * and zeros until something else fills it.
 */
package com.dallatia.rxcam.viewdata;

/**
 * Recorder information shown by the info screen (SCDevice.getInfoParameter); text is UTF-8.
 */
public class ConfInfoData {
	/**
	 * The getters return these arrays themselves, not copies, so changing a returned array changes
	 * this object.
	 */
	private byte[] mDeviceName;
	private int mDeviceId;
	private byte[] mDeviceType;
	private byte[] mHardwareVer;
	private byte[] mSoftwareVer;
	private byte[] mIeClientVer;
	private byte[] mIpAddr;
	private byte[] mMacAddress;
	private byte[] mHddStatus;
	private int mTvSystem;
	private int mPort;
	private int mWebPort;
	private byte[] mP2pUID;

	public byte[] getDeviceName() {
		return mDeviceName;
	}

	public int getDeviceId() {
		return mDeviceId;
	}

	public byte[] getDeviceType() {
		return mDeviceType;
	}

	public byte[] getHardwareVer() {
		return mHardwareVer;
	}

	public byte[] getSoftwareVer() {
		return mSoftwareVer;
	}

	public byte[] getIeClientVer() {
		return mIeClientVer;
	}

	public byte[] getIpAddr() {
		return mIpAddr;
	}

	public byte[] getMacAddress() {
		return mMacAddress;
	}

	public byte[] getHddStatus() {
		return mHddStatus;
	}

	public int getTvSystem() {
		return mTvSystem;
	}

	public int getPort() {
		return mPort;
	}

	public int getWebPort() {
		return mWebPort;
	}

	public byte[] getP2pUID() {
		return mP2pUID;
	}
}

/*
 * Mutable holder of a recorder's network settings, with ports and modes as ints and addresses,
 * names and credentials as byte arrays, each with a plain getter and setter. No field is checked
 * or copied, so the object holds exactly what was last stored, and null or 0 at first.
 */
package com.dallatia.rxcam.viewdata;

/**
 * Network settings of a recorder; addresses are 4 bytes, names UTF-8.
 */
public class ConfNetworkData {
	private int mNetworkMode;
	private int mPort;
	private int mWebPort;
	private int mMobilePort;
	/**
	 * These are kept as raw bytes; turning an address into dotted text is left to callers.
	 */
	private byte[] mIpAddress;
	private byte[] mNetMask;
	private byte[] mGateway;
	private byte[] mDns1;
	private byte[] mDns2;
	private int mUseUPNP;
	private byte[] mPPPOEuser;
	private byte[] mPassword;
	private byte[] mApn;
	private byte[] mDialCode;
	private byte[] mWirelessUser;
	private byte[] mWirelessPwd;

	public int getNetworkMode() {
		return mNetworkMode;
	}

	public void setNetworkMode(int networkMode) {
		mNetworkMode = networkMode;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public int getWebPort() {
		return mWebPort;
	}

	public void setWebPort(int webPort) {
		mWebPort = webPort;
	}

	public int getMobilePort() {
		return mMobilePort;
	}

	public void setMobilePort(int mobilePort) {
		mMobilePort = mobilePort;
	}

	public byte[] getIpAddress() {
		return mIpAddress;
	}

	/**
	 * Stores the caller's array itself, so filling that array again afterwards changes this object
	 * too.
	 */
	public void setIpAddress(byte[] ipAddress) {
		mIpAddress = ipAddress;
	}

	public byte[] getNetMask() {
		return mNetMask;
	}

	public void setNetMask(byte[] netMask) {
		mNetMask = netMask;
	}

	public byte[] getGateway() {
		return mGateway;
	}

	public void setGateway(byte[] gateway) {
		mGateway = gateway;
	}

	public byte[] getDns1() {
		return mDns1;
	}

	public void setDns1(byte[] dns1) {
		mDns1 = dns1;
	}

	public byte[] getDns2() {
		return mDns2;
	}

	public void setDns2(byte[] dns2) {
		mDns2 = dns2;
	}

	public int getUseUPNP() {
		return mUseUPNP;
	}

	public void setUseUPNP(int useUPNP) {
		mUseUPNP = useUPNP;
	}

	/**
	 * The accessors for mPPPOEuser are spelled getpPPOEuser and setpPPOEuser, and callers must use
	 * these exact names.
	 */
	public byte[] getpPPOEuser() {
		return mPPPOEuser;
	}

	public void setpPPOEuser(byte[] pPPOEuser) {
		mPPPOEuser = pPPOEuser;
	}

	public byte[] getPassword() {
		return mPassword;
	}

	/**
	 * The password is held as a plain byte array and is returned as it is.
	 */
	public void setPassword(byte[] password) {
		mPassword = password;
	}

	public byte[] getApn() {
		return mApn;
	}

	public void setApn(byte[] apn) {
		mApn = apn;
	}

	public byte[] getDialCode() {
		return mDialCode;
	}

	public void setDialCode(byte[] dialCode) {
		mDialCode = dialCode;
	}

	public byte[] getWirelessUser() {
		return mWirelessUser;
	}

	public void setWirelessUser(byte[] wirelessUser) {
		mWirelessUser = wirelessUser;
	}

	public byte[] getWirelessPwd() {
		return mWirelessPwd;
	}

	public void setWirelessPwd(byte[] wirelessPwd) {
		mWirelessPwd = wirelessPwd;
	}
}

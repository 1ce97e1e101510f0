/*
 * One recorder account: the name and two flags are read-only, and only the password can be set.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

/**
 * One user account of a recorder.
 */
public class ConfUserData implements Serializable {
	/**
	 * Fixed so that serialized copies stay compatible as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private byte[] mUserName;
	private int mHaveUser;
	private int mHaveSwitch;
	private byte[] mPassword;

	public byte[] getUserName() {
		return mUserName;
	}

	public int getHaveUser() {
		return mHaveUser;
	}

	public int getHaveSwitch() {
		return mHaveSwitch;
	}

	public void setPassword(byte[] password) {
		mPassword = password;
	}
}

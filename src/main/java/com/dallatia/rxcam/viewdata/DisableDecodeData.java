/*
 * Pairs a device name with a list of channel numbers; the name is fixed at construction, and the
 * list can be replaced whole.
 */
package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;

/**
 * The channels of one device whose stream cannot be decoded.
 */
public class DisableDecodeData {

	private String mDeviceName;
	private ArrayList<Integer> mChannels;

	public DisableDecodeData(String deviceName, ArrayList<Integer> channels) {
		mDeviceName = deviceName;
		// The list is stored by reference, not copied.
		mChannels = channels;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public ArrayList<Integer> getChannels() {
		return mChannels;
	}

	public void setChannels(ArrayList<Integer> channels) {
		mChannels = channels;
	}
}

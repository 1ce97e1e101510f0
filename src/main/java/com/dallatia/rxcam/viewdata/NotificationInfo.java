package com.dallatia.rxcam.viewdata;

/**
 * One shown alarm notification: its device, channel (may be null) and notification id.
 */
public class NotificationInfo {

	public String deviceName;
	public String channel;
	public int alarmIndex;
}

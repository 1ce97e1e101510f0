package com.dallatia.rxcam.util;

import java.util.TimerTask;

/**
 * Stops a relayed (P2P relay) playback after a while; callers supply run(). Kept in
 * TimerTaskManager under its DDNS id.
 */
public abstract class RalayStopTimerTask extends TimerTask {

	private final String mDdnsid;

	public RalayStopTimerTask(String ddnsid) {
		mDdnsid = ddnsid;
	}

	public String getDdnsid() {
		return mDdnsid;
	}
}

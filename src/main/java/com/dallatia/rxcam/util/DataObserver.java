package com.dallatia.rxcam.util;

/**
 * Receiver of device and player events, fanned out by customwidget.DataUpdater.
 */
public interface DataObserver {

	/** One rendered frame: (dvrId, channel, flag) from a device, (handle, type, time) from the player. */
	void viewUpdate(int a, int b, long c);

	/** A preview, playback, search or player event. */
	void viewInfoUpdate(int a, int b, int c, int d, int e, long f);
}

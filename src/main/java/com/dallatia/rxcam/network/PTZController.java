/*
 * Turns each pan, tilt, zoom, focus, iris and auto-scan button into one NetSdk.ptz call through
 * move. Move looks up the device's SDK handle with SCDevice.handleOf, then passes a fixed command
 * code with the caller's channel, speed and stop flag. Preset actions go to NetSdk.preset instead.
 * The controller keeps nothing but the SCDevice it was built with.
 */
package com.dallatia.rxcam.network;

import dvr.sdk.NetSdk;

/**
 * Pan/tilt/zoom of a channel of a logged-in device. Each move takes the speed (0-100) and a stop
 * flag (0 while the button is held, 1 on release). Presets: action 1 sets, 2 calls, 3 deletes.
 */
public class PTZController {
	/**
	 * Command codes for NetSdk.ptz, one for each public method. Each method sends only its own
	 * code, so changing a number here changes what that button asks of the device.
	 */
	private static final int UP = 1;
	private static final int DOWN = 2;
	private static final int LEFT = 3;
	private static final int RIGHT = 4;
	private static final int LEFT_UP = 5;
	private static final int RIGHT_UP = 6;
	private static final int LEFT_DOWN = 7;
	private static final int RIGHT_DOWN = 8;
	private static final int AUTO_SCAN = 9;
	private static final int ZOOM_IN = 10;
	private static final int ZOOM_OUT = 11;
	private static final int FOCUS_NEAR = 12;
	private static final int FOCUS_FAR = 13;
	private static final int IRIS_OPEN = 14;
	private static final int IRIS_CLOSE = 15;

	/**
	 * Used only to turn a dvrId into the SDK handle, which is looked up on every call rather than
	 * stored here.
	 */
	private final SCDevice mScDevice;

	public PTZController(SCDevice scDevice) {
		mScDevice = scDevice;
	}

	public void directionUp(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, UP, speed, stop);
	}

	public void directionDown(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, DOWN, speed, stop);
	}

	public void directionLeft(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, LEFT, speed, stop);
	}

	public void directionRight(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, RIGHT, speed, stop);
	}

	public void directionLeftUp(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, LEFT_UP, speed, stop);
	}

	public void directionRightUp(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, RIGHT_UP, speed, stop);
	}

	public void directionLeftDown(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, LEFT_DOWN, speed, stop);
	}

	public void directionRightDown(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, RIGHT_DOWN, speed, stop);
	}

	public void directionAutoScan(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, AUTO_SCAN, speed, stop);
	}

	public void cameraZoomin(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, ZOOM_IN, speed, stop);
	}

	public void cameraZoomout(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, ZOOM_OUT, speed, stop);
	}

	public void cameraFocusNear(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, FOCUS_NEAR, speed, stop);
	}

	public void cameraFocusFar(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, FOCUS_FAR, speed, stop);
	}

	public void cameraIrisOpen(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, IRIS_OPEN, speed, stop);
	}

	public void cameraIrisClose(int dvrId, int channel, int speed, int stop) {
		move(dvrId, channel, IRIS_CLOSE, speed, stop);
	}

	/**
	 * Unlike the moves, this passes no speed or stop flag; action and presetNo reach NetSdk.preset
	 * as given, with no range check here.
	 */
	public void presetPoint(int dvrId, int channel, int action, int presetNo, int speed) {
		NetSdk.preset(mScDevice.handleOf(dvrId), channel, action, presetNo);
	}

	/**
	 * Speed and stop pass through unchanged; for example, directionLeft(d, 2, 50, 0) becomes
	 * NetSdk.ptz(handleOf(d), 2, 3, 50, 0).
	 */
	private void move(int dvrId, int channel, int command, int speed, int stop) {
		NetSdk.ptz(mScDevice.handleOf(dvrId), channel, command, speed, stop);
	}
}

package com.dallatia.rxcam.customwidget;

/**
 * Process-wide start-up flags, written from worker threads.
 */
public class Intents {

	/** AppUtil.init and loadAllDevicesFromDB have run. */
	public static volatile boolean isInitLib = false;

	/** The exit teardown has run. */
	public static volatile boolean isDeInitLib = false;

	/** AppUtil.startInit has run (cleared when the main screen is destroyed). */
	public static volatile boolean isStartInit = false;
}

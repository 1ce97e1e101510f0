package com.dallatia.rxcam.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The pending relay stop tasks, one per DDNS id.
 */
public class TimerTaskManager {

	private static final TimerTaskManager sInstance = new TimerTaskManager();

	private final Map<String, RalayStopTimerTask> mTasks = new HashMap<String, RalayStopTimerTask>();

	private TimerTaskManager() {
	}

	public static TimerTaskManager getInstance() {
		return sInstance;
	}

	/** A task already kept for the same id is cancelled and replaced. */
	public synchronized void insertTimerTask(RalayStopTimerTask task) {
		RalayStopTimerTask old = mTasks.put(task.getDdnsid(), task);
		if (old != null && old != task) {
			old.cancel();
		}
	}

	public synchronized boolean isTimerTaskExist(String ddnsid) {
		return mTasks.containsKey(ddnsid);
	}

	public synchronized void removeTimerTask(String ddnsid) {
		RalayStopTimerTask task = mTasks.remove(ddnsid);
		if (task != null) {
			task.cancel();
		}
	}

	public synchronized void clearTimerTask() {
		for (RalayStopTimerTask task : mTasks.values()) {
			task.cancel();
		}
		mTasks.clear();
	}
}

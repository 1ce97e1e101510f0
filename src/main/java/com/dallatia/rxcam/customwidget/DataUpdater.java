package com.dallatia.rxcam.customwidget;

import com.dallatia.rxcam.util.DataObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one fan-out point between SCDevice / SCMediaPlayer and the screens: every call reaches each
 * registered observer once, on the caller's thread.
 */
public class DataUpdater implements DataObserver {

	private static final DataUpdater sInstance = new DataUpdater();

	private final CopyOnWriteArrayList<DataObserver> mObservers = new CopyOnWriteArrayList<DataObserver>();

	private DataUpdater() {
	}

	public static DataUpdater getInstance() {
		return sInstance;
	}

	public void registerObserver(DataObserver observer) {
		if (observer != null) {
			mObservers.addIfAbsent(observer);
		}
	}

	public void unRegisterObserver(DataObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public void viewUpdate(int a, int b, long c) {
		for (DataObserver observer : mObservers) {
			observer.viewUpdate(a, b, c);
		}
	}

	@Override
	public void viewInfoUpdate(int a, int b, int c, int d, int e, long f) {
		for (DataObserver observer : mObservers) {
			observer.viewInfoUpdate(a, b, c, d, e, f);
		}
	}
}

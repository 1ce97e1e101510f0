package com.dallatia.rxcam.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the app folders, installs CrashHandler and keeps the open activities.
 */
public class CrashApplication extends Application {

	static CrashApplication sApplication = null;

	private final List<Activity> mActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		AppUtil.initProgramName(this);
		CrashHandler.getInstance().init();
	}

	/** Called on every resume, so an activity is kept only once. */
	public synchronized void addActivity(Activity activity) {
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}
}

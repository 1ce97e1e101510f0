package com.dallatia.rxcam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.util.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The host's part of running the app under Robolectric, as Android and a user at the system's
 * questions would do it: it starts the manifest's launcher activity, answers the permission
 * question with Allow, lets time pass, and starts each activity the app asks for. It creates no
 * class of the app beyond the activities the app itself starts.
 */
public final class AppHost {

	/** Screen qualifiers of a tablet; the phone is Robolectric's default screen. */
	public static final String TABLET = "sw800dp-w1280dp-h800dp-land";

	private static ActivityController<? extends Activity> sCurrent;

	private AppHost() {
	}

	/** Starts the launcher activity and returns it, once the user has allowed the permissions. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = start(launcher);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null) {
			// The system's question is an activity of its own; the user taps Allow there, and the
			// activity comes back from behind it.
			shadowOf(app).getNextStartedActivity();
			shadowOf(app).grantPermissions(request.requestedPermissions);
			sCurrent.pause().resume();
		}
		return activity;
	}

	/** The screen shown now, to be taken through its life cycle as the user leaves and returns. */
	public static ActivityController<? extends Activity> current() {
		return sCurrent;
	}

	/**
	 * Waits up to timeoutMs for the app to start another activity, starts it as Android would (the
	 * one that called finish() is destroyed) and returns it; null when none was asked for.
	 */
	public static Activity next(long timeoutMs) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + timeoutMs;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				return null;
			}
			Thread.sleep(50);
			idle();
		}
		if (sCurrent != null && sCurrent.get().isFinishing()) {
			sCurrent.pause().stop().destroy();
		}
		return start(intent);
	}

	/**
	 * The app as in a new process that has run the splash's folder set-up once before: its statics
	 * and singletons released as the app's own exit releases them, an empty database, the terms
	 * accepted, and the shared storage mounted as on a device (Robolectric reports it removed).
	 */
	public static void freshProcess() {
		Application app = RuntimeEnvironment.getApplication();
		Intents.isInitLib = false;
		Intents.isStartInit = false;
		Intents.isDeInitLib = false;
		// receivers and observers of earlier tests' screens stay in these process-wide objects
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		((List<?>) ReflectionHelpers.getField(DataUpdater.getInstance(), "mObservers")).clear();
		PlayVideoViewerManager.mLiveVideoViewerManager = null;
		PNotificationService.mAlarmInfoList.clear();
		PNotificationService.mNotificationInfoList.clear();
		DevicesManager.getInstance(app).deleteAllDevices();
		DevicesManager.getInstance(app).setAddDevHandler(null);
		DevicesManager.getInstance(app).setPlayHandler(null);
		SCDevice.destroyAll();
		DBhelper.getInstance(app).destroy();
		AppUtil.startInit(app);
		AppUtil.copyDatabase(app, true);
		app.getSharedPreferences("first_in", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Something a test waits for. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Lets time pass, the main looper's clock following real time, until the condition holds (10 s at most). */
	public static void waitUntil(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		sCurrent = Robolectric.buildActivity(type, intent).setup();
		idle();
		return sCurrent.get();
	}
}

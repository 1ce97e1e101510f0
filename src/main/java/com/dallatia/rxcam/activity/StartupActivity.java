/*
 * Splash screen that first asks for storage, audio and camera permissions, then sends the user to
 * the terms screen on a first launch or to the main screen. When all three are granted, a Timer
 * waits timerDelay milliseconds, runs AppUtil.startInit on the timer's background thread, and
 * posts message 100 to ProcessHandler on the main thread. The handler initialises the device
 * library once per process, clears the first-launch flag and starts the next screen. If the
 * activity stops while the timer is pending, onStop cancels the timer and sets initPending, and
 * onResume then asks for the permissions again.
 */
package com.dallatia.rxcam.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.hd.activity.MainFragmentActivity;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends FragmentActivity {
	private static final String TAG = "StartupActivity";

	/**
	 * Created in onCreate on the main thread, so messages sent from the timer thread are handled
	 * on the main thread.
	 */
	private Handler mainHandler = null;
	/**
	 * Non-null from the moment a grant schedules initialisation until onStop cancels it.
	 */
	private Timer completedTimer = null;

	/**
	 * Read once in onCreate from the "first_in" preferences; the handler reads it to decide
	 * whether the terms screen comes next.
	 */
	private static boolean isFirstIn = false;

	private boolean initPending = false;

	private final String dbName = "equipment.db";

	/**
	 * Splash wait in milliseconds before initialisation; it drops to 0 after a rationale dialog,
	 * so a later grant proceeds at once.
	 */
	long timerDelay = 2500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 添加全屏设置
		setContentView(R.layout.welcome);
		AppUtil.initTable(this);
		if (AppUtil.isTable) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// A missing key means the app has never got past this screen, so it defaults to true.
		SharedPreferences preferences = getSharedPreferences("first_in", Context.MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = preferences.getBoolean("isFirstIn", true);

		mainHandler = new ProcessHandler(this);
		requestPermissionList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initPending) {
			initPending = false;
			requestPermissionList();
		}
	}

	private void requestPermissionList() {
		RxPermissions mRxPermissions = new RxPermissions(this);
		// requestEachCombined emits a single Permission for all three: granted only if each one is
		// granted, and a rationale flag if any denied one may still be asked again.
		mRxPermissions.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							completedTimer = new Timer();
							// The task runs on the Timer's own thread, off the UI thread, and
							// hands control back through mainHandler.
							completedTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									AppUtil.startInit(getApplicationContext());
									if (mainHandler != null) {
										mainHandler.sendEmptyMessage(100);
									}
								}
							}, timerDelay);
							// all permissions already granted
						} else if (permission.shouldShowRequestPermissionRationale) {
							showDialogWithoutNeverAgain();
							timerDelay = 0;
							// Denied permission without ask never again
						} else {
							showDialogWithSetting();
							// Denied permission with ask never again
							// Need to go to the settings
						}
					}
				});
	}

	/**
	 * Used when a permission is denied with "never ask again", so only the system settings can
	 * grant it; either button closes this screen.
	 */
	private void showDialogWithSetting() {
		Dialog dialog = new Dialog(this, getString(R.string.title_notice),
				getString(R.string.permission_denied), getString(R.string.exip_app),
				getString(R.string.go_to_setup));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				// The "package" URI opens this app's own details page in settings.
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
				finish();
			}
		});
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Used when the user may still be asked, so the accept button re-runs the request and shows
	 * the system prompt again.
	 */
	private void showDialogWithoutNeverAgain() {
		Dialog dialog = new Dialog(this, getString(R.string.title_notice),
				getString(R.string.permission_denied), null,
				getString(R.string.next_step));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPermissionList();
			}
		});
		dialog.show();
	}

	@Override
	protected void onStop() {
		// Cancelling a pending timer keeps initialisation from running while the activity is
		// stopped; initPending lets onResume start over.
		if (completedTimer != null) {
			completedTimer.cancel();
			completedTimer = null;
			initPending = true;
		}
		super.onStop();
	}

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
	 * a cleared reference drops the message.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<StartupActivity> mWeakReference;

		public ProcessHandler(StartupActivity activity) {
			mWeakReference = new WeakReference<StartupActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			StartupActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}
			if (msg.what == 100) {
				if (activity.completedTimer != null) {
					activity.completedTimer.cancel();
				}
				SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
				// Intents.isInitLib is also checked by TermsActivity, so whichever screen runs
				// first does the library setup and device load.
				if (!Intents.isInitLib) {
					AppUtil.init(activity);
					AppUtil.loadAllDevicesFromDB(activity);
					Intents.isInitLib = true;
				}

				SharedPreferences regStatusPref = activity.getSharedPreferences("reg_status",
						Context.MODE_PRIVATE);
				@SuppressWarnings("unused")
				int regStatus = regStatusPref.getInt("reg_status", 0);

						Intent intent = new Intent();
						// For example, isFirstIn true goes to TermsActivity, otherwise a tablet
						// gets MainFragmentActivity and a phone gets MainActivity.
						if (isFirstIn) {
							intent.setClass(activity, TermsActivity.class);
						} else if(AppUtil.isTable){
							intent.setClass(activity, MainFragmentActivity.class);
						}else{
							intent.setClass(activity, MainActivity.class);
						}

						// isFirstIn is set false once the next screen is opened.
						SharedPreferences preferences = activity.getSharedPreferences("first_in", Context.MODE_PRIVATE);
						// The flag is committed as false before leaving, and TermsActivity writes
						// it back to true on reject or back, so the terms show again on the next
						// launch.
						SharedPreferences.Editor editor = preferences.edit();
						// 存入数据
						editor.putBoolean("isFirstIn", false);
						// 提交修改
						editor.commit();
						activity.startActivity(intent);
						activity.finish();

			}
		}
	}
}

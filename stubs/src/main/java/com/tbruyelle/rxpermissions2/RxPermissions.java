// Stand-in for RxPermissions of the com.tbruyelle.rxpermissions2 library, which no registry here
// serves. Written from the app's calls, on rxjava 2: requestEachCombined emits one Permission for
// all the names, granted when every one is granted. When one is not granted yet it asks the system
// through the activity's own requestPermissions and answers once the activity is resumed after the
// system's question (the question pauses the activity): granted if all are granted by then, else
// denied, with the rationale flag set when the activity should show a rationale for a denied one.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
	private static final int REQUEST_CODE = 42;

	private final FragmentActivity mActivity;

	public RxPermissions(FragmentActivity activity) {
		mActivity = activity;
	}

	public Observable<Permission> requestEachCombined(final String... permissions) {
		return Observable.create(new ObservableOnSubscribe<Permission>() {
			@Override
			public void subscribe(final ObservableEmitter<Permission> emitter) {
				List<String> missing = missing(permissions);
				if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
					emitter.onNext(combined(permissions));
					emitter.onComplete();
					return;
				}
				final Application application = mActivity.getApplication();
				application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					private boolean mPaused;

					@Override
					public void onActivityPaused(Activity activity) {
						if (activity == mActivity) {
							mPaused = true;
						}
					}

					@Override
					public void onActivityResumed(Activity activity) {
						// A resume before the system's question (no pause yet) only answers
						// when everything is already granted.
						if (activity != mActivity || (!mPaused && !missing(permissions).isEmpty())) {
							return;
						}
						application.unregisterActivityLifecycleCallbacks(this);
						emitter.onNext(combined(permissions));
						emitter.onComplete();
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
						if (activity == mActivity) {
							application.unregisterActivityLifecycleCallbacks(this);
							emitter.onComplete();
						}
					}

					@Override
					public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					}

					@Override
					public void onActivityStarted(Activity activity) {
					}

					@Override
					public void onActivityStopped(Activity activity) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					}
				});
				mActivity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
			}
		});
	}

	private boolean isGranted(String permission) {
		return mActivity.checkPermission(permission, Process.myPid(), Process.myUid())
				== PackageManager.PERMISSION_GRANTED;
	}

	private List<String> missing(String[] permissions) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (!isGranted(permission)) {
				missing.add(permission);
			}
		}
		return missing;
	}

	private Permission combined(String[] permissions) {
		boolean granted = true;
		boolean rationale = false;
		for (String permission : permissions) {
			if (!isGranted(permission)) {
				granted = false;
				if (Build.VERSION.SDK_INT >= 23
						&& mActivity.shouldShowRequestPermissionRationale(permission)) {
					rationale = true;
				}
			}
		}
		return new Permission(TextUtils.join(", ", permissions), granted, rationale);
	}
}

/*
 * Sends one JPEG file with a subject and body text through an ACTION_SEND intent, which is wrapped
 * in the system chooser and started from the application context rather than from an activity.
 */
package com.dallatia.rxcam.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Sends a picture by e-mail through the system chooser.
 */
public class ShareUtil {

	public static void sharePicture(String chooserTitle, String subject, String body, File picture) {
		Context context = CrashApplication.sApplication;
		if (context == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
		Intent chooser = Intent.createChooser(intent, chooserTitle);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
		// an activity, and throws without it.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}

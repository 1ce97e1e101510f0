/*
 * Puts crash logging in front of whatever default handler was installed before. init records the
 * current default handler and installs this singleton in its place. uncaughtException writes the
 * stack trace through saveCrashInfo2File, then passes the exception on to the recorded handler.
 * saveCrashInfo2File appends to one file per day in the crash folder and swallows every error.
 */
package com.dallatia.rxcam.util;

import com.dallatia.rxcam.db.ApplicationAttr;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes uncaught exceptions (and notes the app logs itself) to a file in the crash-log folder,
 * then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler sInstance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would record this instance as its own previous
		// handler, and uncaughtException would then call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		saveCrashInfo2File(writer.toString());
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** Appends a time-stamped entry to crash-&lt;day&gt;.log; never throws. */
	public static void saveCrashInfo2File(String info) {
		String dir = ApplicationAttr.getCrashLogSaveDir();
		// With no crash folder known, there is nowhere to write, so the entry is dropped.
		if (dir == null) {
			return;
		}
		Date now = new Date();
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
		FileWriter out = null;
		try {
			// The true flag opens the file for append, so all entries of one day collect in one
			// file; the folder path already ends with a separator, as makeDir returns it.
			out = new FileWriter(dir + "crash-" + day + ".log", true);
			out.write(time + " " + info + "\n");
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}

package com.dallatia.rxcam.db;

/**
 * App-wide folders, set by AppUtil.initProgramName / initDBPath. Every value ends with a
 * separator, because callers append file names directly. All of them are null until set.
 */
public class ApplicationAttr {

	/** Read directly by SnapShotManagerActivity; getSnapshotImageDir() returns this same field. */
	public static String SnapshotImageDir = null;

	private static String mRecordVideoDir = null;
	private static String mCrashLogSaveDir = null;
	private static String mEyehomedbdir = null;

	public static String getSnapshotImageDir() {
		return SnapshotImageDir;
	}

	public static String getRecordVideoDir() {
		return mRecordVideoDir;
	}

	public static String getCrashLogSaveDir() {
		return mCrashLogSaveDir;
	}

	public static String getEyehomedbdir() {
		return mEyehomedbdir;
	}

	public static void setSnapshotImageDir(String dir) {
		SnapshotImageDir = dir;
	}

	public static void setRecordVideoDir(String dir) {
		mRecordVideoDir = dir;
	}

	public static void setCrashLogSaveDir(String dir) {
		mCrashLogSaveDir = dir;
	}

	public static void setEyehomedbdir(String dir) {
		mEyehomedbdir = dir;
	}
}

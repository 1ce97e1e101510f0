/*
 * Two int settings, each with a getter and setter that store and return the value unchanged;
 * unlike ConfLiveData, they are not tied to a channel.
 */
package com.dallatia.rxcam.viewdata;

/**
 * Recorder-wide OSD switches for preview time and record time.
 */
public class ConfLiveOsdSetData {
	private int mPreviewTimeSet;
	private int mRecordTimeSet;

	public int getPreviewTimeSet() {
		return mPreviewTimeSet;
	}

	public void setPreviewTimeSet(int previewTimeSet) {
		mPreviewTimeSet = previewTimeSet;
	}

	public int getRecordTimeSet() {
		return mRecordTimeSet;
	}

	public void setRecordTimeSet(int recordTimeSet) {
		mRecordTimeSet = recordTimeSet;
	}
}

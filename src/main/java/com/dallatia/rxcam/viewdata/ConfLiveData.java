/*
 * Per-channel live display settings: the channel name is read-only, while the position, preview
 * and two time-display values have setters, so they can be changed and read back.
 */
package com.dallatia.rxcam.viewdata;

/**
 * Live display settings of one channel; positions and flags are spinner indices.
 */
public class ConfLiveData {
	private byte[] mChannelName;
	private int mPosition;
	private int mPreview;
	private int mPreviewTimeSet;
	private int mRecordTimeSet;

	public byte[] getChannelName() {
		return mChannelName;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * Stores the index as given; nothing here checks it against the spinner's item count.
	 */
	public void setPosition(int position) {
		mPosition = position;
	}

	public int getPreview() {
		return mPreview;
	}

	public void setPreview(int preview) {
		mPreview = preview;
	}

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

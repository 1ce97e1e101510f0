package com.dallatia.rxcam.viewdata;

/**
 * An id with its label, for spinners: toString() is the label.
 */
public class PairData {

	private int mId;
	private String mLabel;

	public PairData(int id, String label) {
		mId = id;
		mLabel = label;
	}

	@Override
	public String toString() {
		return mLabel;
	}
}

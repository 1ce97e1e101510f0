package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of an expandable list: a device (or the favourites pseudo-group) and its channels.
 */
public class GroupInfo {

	private String mDeviceName;
	private int mDvrId = -1;
	private boolean mFavorite = false;
	private boolean mSelect = false;
	private final List<ChildInfo> mListChilds = new ArrayList<ChildInfo>();

	public GroupInfo(String deviceName) {
		mDeviceName = deviceName;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public int getDvrId() {
		return mDvrId;
	}

	public void setDvrId(int dvrId) {
		mDvrId = dvrId;
	}

	public boolean isFavorite() {
		return mFavorite;
	}

	public void setFavorite(boolean favorite) {
		mFavorite = favorite;
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean select) {
		mSelect = select;
	}

	/** Never null; callers add to it right after construction. */
	public List<ChildInfo> getListChilds() {
		return mListChilds;
	}
}

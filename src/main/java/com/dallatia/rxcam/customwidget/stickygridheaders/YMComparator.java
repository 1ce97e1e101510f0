package com.dallatia.rxcam.customwidget.stickygridheaders;

import com.dallatia.rxcam.viewdata.MediaInfo;

import java.util.Comparator;

/**
 * Order of a device's pictures in the snapshot grid and the full-screen viewer: newest first, so
 * the pictures of a month stay together under its header; pictures of the same moment (a batch)
 * by file name.
 */
public class YMComparator implements Comparator<MediaInfo> {

	@Override
	public int compare(MediaInfo lhs, MediaInfo rhs) {
		if (lhs.getTime() != rhs.getTime()) {
			return lhs.getTime() > rhs.getTime() ? -1 : 1;
		}
		String lname = lhs.getImageName() == null ? "" : lhs.getImageName();
		String rname = rhs.getImageName() == null ? "" : rhs.getImageName();
		return lname.compareTo(rname);
	}
}

package com.dallatia.rxcam.viewdata;

/**
 * One view of a "snapshot all" batch. imagepath holds the file name only.
 */
public class SnapshotInfo {

	public int dvrId;
	public int channel;
	public String devName;
	public String imagepath;
	public boolean gotPic = false;
}

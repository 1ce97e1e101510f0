package com.dallatia.rxcam.network;

/**
 * One recording segment of a searched day: its recording type and its start and end time.
 */
public class SearchChannelObject {
	public int type;
	public int startHour;
	public int startMin;
	public int startSec;
	public int endHour;
	public int endMin;
	public int endSec;
}

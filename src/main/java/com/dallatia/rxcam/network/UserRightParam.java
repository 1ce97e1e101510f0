package com.dallatia.rxcam.network;

/**
 * Rights of the logged-in user, filled by SCDevice.getUserRight. 0 forbids preview, playback or
 * PTZ; the masks allow them per channel (bit n = channel n).
 */
public class UserRightParam {
	public int UserPreview;
	public int UserPlayBack;
	public int UserPtzControl;
	public long PreviewChannel;
	public long PlayBackChannel;
	public long PtzControlChannel;
}

package com.dallatia.rxcam.mediamanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.network.SCDevice;

/**
 * Two-way talk with one device at a time through SCDevice. Posts 163 to the live screen (arg1 0 =
 * idle, 1 = talking; arg2 1 = show the talk button on the views, else hide it) and 165 when the
 * device is busy talking with another client.
 */
public class DualTalkManager {

	private static DualTalkManager sInstance;

	private Handler mHandler;
	private SCDevice mScDevice;
	private int mTalkDvrId = -1;

	private DualTalkManager() {
	}

	public static synchronized DualTalkManager getInstance() {
		if (sInstance == null) {
			sInstance = new DualTalkManager();
		}
		return sInstance;
	}

	public void init(Handler handler, Context context, SCDevice scDevice) {
		mHandler = handler;
		mScDevice = scDevice;
	}

	/** Ends a running talk and shows the idle state. */
	public void resetDualTalker() {
		stopTalk();
		send(163, 0, 0);
	}

	/** Starts talking with the device, or stops when it is already the one talking. */
	public void doDualtalk(int dvrId) {
		boolean wasTalking = mTalkDvrId == dvrId;
		stopTalk();
		if (wasTalking) {
			send(163, 0, 0);
		} else if (mScDevice.talkStart(dvrId) < 0) {
			send(165, 0, 0);
			send(163, 0, 0);
		} else {
			mTalkDvrId = dvrId;
			send(163, 1, 1);
		}
	}

	private void stopTalk() {
		if (mTalkDvrId != -1 && mScDevice != null) {
			mScDevice.talkStop(mTalkDvrId);
		}
		mTalkDvrId = -1;
	}

	private void send(int what, int arg1, int arg2) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			mHandler.sendMessage(msg);
		}
	}
}

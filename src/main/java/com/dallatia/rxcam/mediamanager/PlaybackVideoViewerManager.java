package com.dallatia.rxcam.mediamanager;

import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.PlayVideoData;

/**
 * Observer of the phone's remote playback. It only posts messages, with
 * obj = new PlayVideoData(dvrId, channel, flag), so the fragment handles them on its own thread:
 * 109 for each frame, 26 / 27 / 28 when a recorded stream opened, failed or was refused because
 * the recorder is busy with another playback, and 208 when a day search is done. Live and month
 * events are not the phone playback's and are dropped.
 */
public class PlaybackVideoViewerManager implements DataObserver {
	private Handler mHandler;

	public PlaybackVideoViewerManager(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {
		post(109, dvrId, channel, flag);
	}

	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
		if (type == 2) {
			if (data == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()) {
				post(26, dvrId, channel, flag);
			} else if (data == PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue()) {
				post(27, dvrId, channel, flag);
			} else if (data == PlayInfo.NetMsgRecordPlayMutexPlayback.getValue()) {
				post(28, dvrId, channel, flag);
			}
		} else if (type == PlayInfo.NetMsgSearchDayDone.getValue()) {
			post(208, dvrId, channel, flag);
		}
	}

	private void post(int what, int dvrId, int channel, long flag) {
		Handler handler = mHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage(what, new PlayVideoData(dvrId, channel, flag));
			handler.sendMessage(msg);
		}
	}
}

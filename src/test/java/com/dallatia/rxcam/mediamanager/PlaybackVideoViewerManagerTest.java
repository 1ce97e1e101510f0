/*
 * Feeds DataUpdater the frame and info events a device would send, and checks which ones the
 * registered PlaybackVideoViewerManager turns into handler messages. Each message carries a
 * PlayVideoData whose dvrId, channel and flag the handler records beside the message code.
 * Main-looper messages run only when the looper is idled, so all events are sent first and then
 * compared at once as one string.
 */
package com.dallatia.rxcam.mediamanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Device events reaching the phone playback handler through the DataUpdater. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackVideoViewerManagerTest {

	@Test
	public void eventsBecomeThePlaybackHandlerCodes() {
		final List<String> received = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				PlayVideoData data = (PlayVideoData) msg.obj;
				// Each entry reads code:dvrId/channel/flag, the same format as the expected list
				// below.
				received.add(msg.what + ":" + data.getDvrId() + "/" + data.getChannel() + "/" + data.getFlag());
			}
		};
		PlaybackVideoViewerManager manager = new PlaybackVideoViewerManager(handler);
		DataUpdater updater = DataUpdater.getInstance();
		updater.registerObserver(manager);
		try {
			updater.viewUpdate(3, 1, 77L);
			// Type 2 events with the record-play open success, open fail and mutex codes each map
			// to their own handler code, keeping the dvrId, channel and flag given here.
			updater.viewInfoUpdate(2, PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue(), 0, 3, 1, 77L);
			updater.viewInfoUpdate(2, PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue(), 0, 3, 2, 78L);
			updater.viewInfoUpdate(2, PlayInfo.NetMsgRecordPlayMutexPlayback.getValue(), 0, 3, 0, 79L);
			// Day-search done comes as its own type, with dvrId 4 and channel 1 in the fourth and
			// fifth arguments.
			updater.viewInfoUpdate(PlayInfo.NetMsgSearchDayDone.getValue(), 0, 0, 4, 1, 80L);
			// live and month events are not the phone playback's
			updater.viewInfoUpdate(1, PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue(), 0, 3, 1, 81L);
			updater.viewInfoUpdate(PlayInfo.NetMsgSearchMonthDone.getValue(), 5, 0, 4, 1, 82L);
		} finally {
			// Unregistering in finally keeps the manager out of the shared DataUpdater singleton
			// even when a call throws.
			updater.unRegisterObserver(manager);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The frame comes first, as 109. Five of the seven events produce a message; the live
		// type-1 event and the month search add nothing.
		assertEquals("[109:3/1/77, 26:3/1/77, 27:3/2/78, 28:3/0/79, 208:4/1/80]", received.toString());
	}
}

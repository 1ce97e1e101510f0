/*
 * Records a live stream from a logged-in device into a temporary file, then plays that file with
 * the local player and checks its frame times. The anonymous observer turns frame callbacks and
 * the media-end event into entries of one blocking queue. nextTime waits on that queue, so the
 * test can step through callbacks in the order they arrived. Recording stops after four frames.
 * Playback must cover those frames' times, give strictly rising times inside its range and end on
 * the range's last time. tearDown removes the observer, stops local play and destroys all devices,
 * so the singletons start each test fresh.
 */
package com.dallatia.rxcam.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.DataObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A live recording made through SCDevice, played by the local player to its end. */
@RunWith(RobolectricTestRunner.class)
public class SCMediaPlayerTest {

	/** Frame times in arrival order; the end of the media arrives as -1. */
	private final LinkedBlockingQueue<Long> mTimes = new LinkedBlockingQueue<Long>();
	private final DataObserver mObserver = new DataObserver() {
		@Override
		public void viewUpdate(int a, int b, long time) {
			// Only the time is kept and the first two arguments are dropped, so frames from any
			// source land in the same queue.
			mTimes.add(time);
		}

		@Override
		public void viewInfoUpdate(int type, int b, int c, int d, int e, long f) {
			// Other info types, such as a live stream's open answer, are ignored, so the queue
			// holds only frame times and the end marker.
			if (type == PlayInfo.PlayMsgMediaEnd.getValue()) {
				mTimes.add(-1L);
			}
		}
	};

	@After
	public void tearDown() {
		// The observer is removed first, so it no longer hears the player or the devices while
		// they are stopped and destroyed.
		DataUpdater.getInstance().unRegisterObserver(mObserver);
		SCMediaPlayer.getInstance().localStop();
		SCDevice.destroyAll();
	}

	private long nextTime() throws InterruptedException {
		// Waits at most five seconds; a null result means no callback came in that time, and the
		// test fails instead of hanging.
		Long time = mTimes.poll(5, TimeUnit.SECONDS);
		assertNotNull("no callback", time);
		return time;
	}

	@Test
	public void liveRecordingPlaysToItsEnd() throws Exception {
		EyeHomeDevice device = new EyeHomeDevice();
		device.setDvrId(21);
		device.setDeviceName("shop");
		device.setDeviceIP("127.0.0.1");
		device.setDevicePort(9000);
		device.setUsrName("admin");
		device.setUsrPassword("admin1234");
		// The login goes through DevicesManager as the app does it, and isLogined confirms it
		// before any stream is opened.
		DevicesManager.getInstance(RuntimeEnvironment.getApplication()).deviceLogin(device);
		assertTrue(device.isLogined());

		SCDevice scDevice = SCDevice.getInstance();
		scDevice.setDataUpdater(DataUpdater.getInstance());
		DataUpdater.getInstance().registerObserver(mObserver);
		File file = File.createTempFile("VIDEO", ".rec");
		// Channel 1 of dvr 21 is opened and then recorded into the temp file.
		scDevice.liveStart(21, 1, 1, 1L);
		scDevice.liveStartRecord(21, 1, file.getPath());
		ArrayList<Long> recorded = new ArrayList<Long>();
		// Each frame callback triggers a sample of the device's play time and the callback value
		// itself is discarded; four samples mark the span the recording must cover.
		while (recorded.size() < 4) {
			nextTime();
			recorded.add(scDevice.getPlayTime(21, 1));
		}
		scDevice.liveStopRecord(21, 1);
		scDevice.liveStop(21, 1);
		// Removed here and cleared below, so recording callbacks cannot be mistaken for playback
		// ones.
		DataUpdater.getInstance().unRegisterObserver(mObserver);

		SCMediaPlayer player = SCMediaPlayer.getInstance();
		player.setDataUpdater(DataUpdater.getInstance());
		// A path that does not exist must return -1 before the real file is opened.
		assertEquals(-1, player.localStart(file.getPath() + ".missing"));
		mTimes.clear();
		DataUpdater.getInstance().registerObserver(mObserver);
		// A positive return means the recorded file opened; getLocalRange then holds the first
		// time at index 0 and the last at index 1.
		assertTrue(player.localStart(file.getPath()) > 0);
		ArrayList<Long> range = player.getLocalRange();
		// The range must enclose the first and fourth sampled times; for example, samples 100 to
		// 400 accept a range of 90 to 400.
		assertTrue(range.get(0) <= recorded.get(0));
		assertTrue(range.get(1) >= recorded.get(3));

		long last = 0;
		int frames = 0;
		// Reads callbacks until the -1 marker. Each time must rise, stay within the range and not
		// be ahead of getLocalTime when it is read.
		for (long time = nextTime(); time != -1; time = nextTime()) {
			assertTrue(time > last && time <= range.get(1));
			assertTrue(player.getLocalTime() >= time);
			last = time;
			frames++;
		}
		// The last frame before the end marker must carry exactly the range's end time, and at
		// least as many frames as were sampled must play.
		assertEquals(range.get(1).longValue(), last);
		assertTrue(frames >= 4);
		file.delete();
	}
}

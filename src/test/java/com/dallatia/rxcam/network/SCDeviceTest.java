/*
 * Drives the SCDevice singleton through DevicesManager logins, live streams, record search and
 * playback, device settings and snapshots, and checks what each step reports. Every callback
 * SCDevice sends through DataUpdater lands in the Events queue as a long array. Tests therefore
 * read answers and frames in arrival order, and fail after five seconds of silence. Login replies
 * come through a main-looper handler that setUp installs on DevicesManager, and login() reads the
 * copied messages after idling the looper. tearDown unregisters the queue and destroys all
 * devices, so each test logs in again.
 */
package com.dallatia.rxcam.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.dallatia.rxcam.viewdata.ConfStreamData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Login, live, search, playback, settings and snapshots as the screens drive SCDevice. */
@RunWith(RobolectricTestRunner.class)
public class SCDeviceTest {

	/** Events in arrival order: a frame is {0, dvrId, channel, flag, play time}, an event {type, data, dvrId, channel, flag}. */
	static class Events implements DataObserver {
		final LinkedBlockingQueue<long[]> mQueue = new LinkedBlockingQueue<long[]>();

		@Override
		public void viewUpdate(int dvrId, int channel, long flag) {
			// The play time is read when the callback runs, so it gives the channel's position at
			// the moment the frame was delivered.
			mQueue.add(new long[] { 0, dvrId, channel, flag, SCDevice.getInstance().getPlayTime(dvrId, channel) });
		}

		@Override
		public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
			// The reserve argument is dropped. dvrId therefore sits at index 2 for info events but
			// at index 1 for frames.
			mQueue.add(new long[] { type, data, dvrId, channel, flag });
		}

		long[] next() throws InterruptedException {
			long[] event = mQueue.poll(5, TimeUnit.SECONDS);
			assertNotNull("no callback", event);
			return event;
		}

		/** The next event that is not a frame. */
		long[] nextInfo() throws InterruptedException {
			long[] event = next();
			// A frame has 0 at index 0, so this loop skips frames until an info event comes.
			while (event[0] == 0) {
				event = next();
			}
			return event;
		}
	}

	private final SCDevice mScDevice = SCDevice.getInstance();
	private final Events mEvents = new Events();
	private final ArrayList<Message> mMessages = new ArrayList<Message>();

	@Before
	public void setUp() {
		// Connects SCDevice to the shared DataUpdater and subscribes the queue before any test
		// call reports through it.
		mScDevice.setDataUpdater(DataUpdater.getInstance());
		DataUpdater.getInstance().registerObserver(mEvents);
		DevicesManager.getInstance(RuntimeEnvironment.getApplication()).setAddDevHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) takes a copy, because the looper recycles the original once
				// handleMessage returns.
				mMessages.add(Message.obtain(msg));
			}
		});
	}

	@After
	public void tearDown() {
		DataUpdater.getInstance().unRegisterObserver(mEvents);
		SCDevice.destroyAll();
	}

	static EyeHomeDevice dvr(int dvrId, String user, String password) {
		EyeHomeDevice device = new EyeHomeDevice();
		device.setDvrId(dvrId);
		device.setDeviceName("dvr" + dvrId);
		device.setDeviceIP("127.0.0.1");
		device.setDevicePort(9000);
		device.setUsrName(user);
		device.setUsrPassword(password);
		return device;
	}

	/** DevicesManager.deviceLogin as the device screens call it; the message it posted. */
	private Message login(EyeHomeDevice device) {
		// Cleared first, so the single-message check below counts only this login's reply.
		mMessages.clear();
		DevicesManager.getInstance(RuntimeEnvironment.getApplication()).deviceLogin(device);
		// The reply is posted to the main looper and runs only once the looper is idled here.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mMessages.size());
		// arg2 of the reply carries the device's dvrId, which ties the message to this login.
		assertEquals(device.getDvrId(), mMessages.get(0).arg2);
		return mMessages.get(0);
	}

	private void assertLoginFails(EyeHomeDevice device, PlayInfo expected) {
		Message msg = login(device);
		// A failed login posts 602, with arg1 set to the PlayInfo failure code, and leaves the
		// device not logged in.
		assertEquals(602, msg.what);
		assertEquals(expected.getValue(), msg.arg1);
		assertTrue(!device.isLogined());
	}

	@Test
	public void loginByAddressDeviceIdAndProductIdAndEachFailure() {
		EyeHomeDevice admin = dvr(11, "admin", "admin1234");
		Message ok = login(admin);
		// A good login posts 601 with res 1 in its bundle, and fills the device with its channel
		// count and login reply.
		assertEquals(601, ok.what);
		assertEquals(1, ok.getData().getInt("res"));
		assertTrue(admin.isLogined());
		assertEquals(4, admin.getChannelNum());
		assertEquals(0, admin.getLoginRsp().getDeviceType());
		UserRightParam right = new UserRightParam();
		assertTrue(mScDevice.getUserRight(11, right) >= 0);
		// 0xF is four set bits, as many as the channels reported above, and admin gets it for both
		// preview and PTZ.
		assertEquals(0xF, right.PreviewChannel);
		assertEquals(0xF, right.PtzControlChannel);

		// Wrong password, unknown user and wrong port each fail with their own code on dvrId 12,
		// which stays free for the next login.
		assertLoginFails(dvr(12, "admin", "admin12345"), PlayInfo.NetMsgLoginPasswordError);
		assertLoginFails(dvr(12, "nobody", "admin1234"), PlayInfo.NetMsgLoginNoUserName);
		EyeHomeDevice otherPort = dvr(12, "admin", "admin1234");
		otherPort.setDevicePort(9001);
		assertLoginFails(otherPort, PlayInfo.NetMsgConnectFail);
		// the DVR takes two logins at a time
		assertEquals(601, login(dvr(12, "guest", "guest1234")).what);
		assertTrue(mScDevice.getUserRight(12, right) >= 0);
		// The guest login gets no PTZ channels, where admin got 0xF.
		assertEquals(0, right.PtzControlChannel);
		// With dvr 11 and 12 logged in, a third login is refused until 12 logs out.
		assertLoginFails(dvr(13, "admin", "admin1234"), PlayInfo.NetMsgOverMaxUser);
		mScDevice.logoutDevice(12);
		assertEquals(601, login(dvr(13, "admin", "admin1234")).what);

		EyeHomeDevice nvr = dvr(14, "admin", "nvradmin88");
		// Logging in by DDNS id reaches a device that reports type 1, eight channel statuses and
		// an ability status.
		nvr.setUseDDNSid(true);
		nvr.setDdnsid("NVR20240008");
		assertEquals(601, login(nvr).what);
		assertEquals(1, nvr.getLoginRsp().getDeviceType());
		assertEquals(8, nvr.getChnStatusList().size());
		assertTrue(nvr.getDevAbility().isStatus());

		EyeHomeDevice hybrid = dvr(15, "admin", "hybrid2024");
		// Logging in by product id reaches a device that reports four analog channels.
		hybrid.setUseProductId(true);
		hybrid.setProductId("PID80066001");
		assertEquals(601, login(hybrid).what);
		assertEquals(4, hybrid.getLoginRsp().getAnalogChNum());
	}

	@Test
	public void liveStartAnswersThenSendsFramesWithTheFlag() throws Exception {
		login(dvr(11, "admin", "admin1234"));
		long flag = System.currentTimeMillis();
		// The current time is used as the flag, so the answer and each frame can be matched to
		// this call.
		mScDevice.liveStart(11, 2, 1, flag);
		long[] answer = mEvents.next();
		// The first event is the type-1 open answer: success code, dvrId 11, channel 2 and the
		// flag.
		assertEquals(1, answer[0]);
		assertEquals(PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue(), answer[1]);
		assertEquals(11, answer[2]);
		assertEquals(2, answer[3]);
		assertEquals(flag, answer[4]);
		long last = 0;
		for (int i = 0; i < 3; i++) {
			long[] frame = mEvents.next();
			assertEquals(0, frame[0]);
			assertEquals(11, frame[1]);
			assertEquals(2, frame[2]);
			assertEquals(flag, frame[3]);
			// Play times must rise strictly from frame to frame.
			assertTrue(frame[4] > last);
			last = frame[4];
		}
		mScDevice.liveStop(11, 2);
		// Once liveStop has run, the channel reports -1 as its play time.
		assertEquals(-1, mScDevice.getPlayTime(11, 2));

		// An unknown dvrId 99 still answers, with the open-fail code; nextInfo skips any channel-2
		// frames still queued.
		mScDevice.liveStart(99, 0, 1, flag);
		assertEquals(PlayInfo.NetMsgPreviewOpenStreamFail.getValue(), mEvents.nextInfo()[1]);
	}

	@Test
	public void searchGivesDayMaskAndOrderedSegmentsThatPlayBack() throws Exception {
		login(dvr(11, "admin", "admin1234"));
		// The month search returns a day mask in the data slot and carries the flag 5 in the last
		// slot.
		mScDevice.searchMonth(11, 1, 2024, 3, 0xFF, 5L, 0);
		long[] month = mEvents.next();
		assertEquals(PlayInfo.NetMsgSearchMonthDone.getValue(), month[0]);
		assertEquals(5L, month[4]);
		int days = (int) month[1];
		// Excluding 0 and 0x7FFFFFFF guarantees both a day with records and a day without in the
		// mask's low 31 bits.
		assertTrue(days != 0 && days != 0x7FFFFFFF);
		// Bit n stands for day n+1. Trailing zeros of the mask give the first recorded day, and
		// those of its complement the first day without. For example, mask 0b1100 gives day 3 with
		// records and day 1 without.
		int withRecords = Integer.numberOfTrailingZeros(days) + 1;
		int without = Integer.numberOfTrailingZeros(~days) + 1;

		mScDevice.searchDay(11, 0, 2024, 3, without, 0xFF, 6L, 0);
		assertEquals(PlayInfo.NetMsgSearchDayDone.getValue(), mEvents.next()[0]);
		// A day without records still sends the done event but yields no segments.
		assertTrue(mScDevice.searchDayDetail(11, 0).isEmpty());

		mScDevice.searchDay(11, 0, 2024, 3, withRecords, -1, 7L, 0);
		long[] day = mEvents.next();
		assertEquals(PlayInfo.NetMsgSearchDayDone.getValue(), day[0]);
		assertEquals(7L, day[4]);
		ArrayList<SearchChannelObject> segments = mScDevice.searchDayDetail(11, 0);
		// More than one segment is required, so the ordering check below compares at least two.
		assertTrue(segments.size() > 1);
		int end = -1;
		for (SearchChannelObject s : segments) {
			// Times become seconds of the day; for example, 10:30:05 is 37805. Each segment must
			// start after the previous one ended and must not end before it starts.
			int start = s.startHour * 3600 + s.startMin * 60 + s.startSec;
			assertTrue(start > end);
			end = s.endHour * 3600 + s.endMin * 60 + s.endSec;
			assertTrue(end >= start);
		}

		// playback from 00:00:00 starts at the first segment
		mScDevice.playStart(11, 0, 2024, 3, withRecords, 0, 0, 0, 23, 59, 59, false, 8L, -1, 4, 0);
		long[] answer = mEvents.next();
		// Playback answers are type 2, and flag 8 is carried on into the frames.
		assertEquals(2, answer[0]);
		assertEquals(PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue(), answer[1]);
		long[] frame = mEvents.next();
		assertEquals(8L, frame[3]);
		Calendar first = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() drops the current time's fields. Calendar months count from 0, so the month
		// given here is one less than the one passed to the search.
		first.clear();
		first.set(2024, 2, withRecords, segments.get(0).startHour, segments.get(0).startMin, segments.get(0).startSec);
		// Play times are in microseconds, so the calendar's milliseconds are multiplied by 1000.
		assertEquals(first.getTimeInMillis() * 1000, frame[4]);
		assertTrue(mEvents.next()[4] > frame[4]);
	}

	@Test
	public void settingsWrittenAreReadBackFromTheDevice() {
		EyeHomeDevice device = dvr(11, "admin", "admin1234");
		login(device);
		// initNetworkParameter must read the device's settings before getNetworkParameter returns
		// them.
		assertTrue(mScDevice.initNetworkParameter(11) >= 0);
		ConfNetworkData network = mScDevice.getNetworkParameter(11);
		// The web port is moved by one, so the read-back can tell the written value from the old
		// one.
		int port = network.getWebPort() + 1;
		network.setWebPort(port);
		network.setDns2(new byte[] { 9, 9, 9, 9 });
		assertTrue(mScDevice.setNetworkParameter(11, network) >= 0);

		// Four stream entries are loaded for dvr 11; only entry 2 gets a new frame rate before the
		// list is written back.
		assertTrue(mScDevice.initStreamParameter(1, 4, 11) > 0);
		ArrayList<ConfStreamData> sub = mScDevice.getStreamParameter(4, 11);
		assertEquals(4, sub.size());
		sub.get(2).setFps(7);
		assertTrue(mScDevice.setStreamParameter(1, 11, sub) > 0);

		// a new login starts without cached settings
		mScDevice.logoutDevice(11);
		login(device);
		mScDevice.initNetworkParameter(11);
		// After logging out and in again, the written port and DNS byte come back from the device.
		assertEquals(port, mScDevice.getNetworkParameter(11).getWebPort());
		assertEquals(9, mScDevice.getNetworkParameter(11).getDns2()[3]);
		mScDevice.initStreamParameter(1, 4, 11);
		assertEquals(7, mScDevice.getStreamParameter(4, 11).get(2).getFps());
		// Entry 1 keeps its own rate, and the set read with first argument 0 does not show the
		// write made under 1.
		assertTrue(mScDevice.getStreamParameter(4, 11).get(1).getFps() != 7);
		mScDevice.initStreamParameter(0, 4, 11);
		assertTrue(mScDevice.getStreamParameter(4, 11).get(2).getFps() != 7);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void snapshotWritesThePublishedFrameAsJpeg() throws Exception {
		// A solid blue 64x48 bitmap is published as the current frame of dvr 11, channel 1.
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		SCDevice.setRenderFrame(11, 1, frame);
		File file = File.createTempFile("snap", ".jpg");
		assertEquals(1, SCDevice.snapshot(11, 1, file.getPath(), 0));
		FileInputStream in = new FileInputStream(file);
		// A JPEG file begins with the bytes 0xFF 0xD8.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
		// Channel 2 has no published frame, so snapshot returns -1.
		assertEquals(-1, SCDevice.snapshot(11, 2, file.getPath(), 0));

		// a batch keeps the frames of the moment it began
		SCDevice.snapshotCapture();
		SCDevice.setRenderFrame(11, 1, null);
		// With last argument 1, the snapshot uses the frame held by snapshotCapture even though
		// the live frame was cleared; after release it fails.
		assertEquals(1, SCDevice.snapshot(11, 1, file.getPath(), 1));
		SCDevice.releaseSnapshotCapture();
		assertEquals(-1, SCDevice.snapshot(11, 1, file.getPath(), 1));
		file.delete();
	}
}

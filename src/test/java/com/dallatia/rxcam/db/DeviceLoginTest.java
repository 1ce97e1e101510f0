/*
 * Checks DevicesManager login and logout, and how each outcome reaches three listeners: the
 * add-device handler, the play handler and a local broadcast. Each test stores a device row
 * through DBhelper and registers that row with the manager. It then calls deviceLogin and drains
 * the main looper so the posted messages and broadcasts arrive before the asserts. setUp and
 * tearDown share the singleton manager and database. setUp clears the manager's devices and
 * installs recording listeners, and tearDown removes them, logs out and clears again so one test's
 * device does not leak into the next.
 */
package com.dallatia.rxcam.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dallatia.rxcam.network.PlayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** DevicesManager.deviceLogin against the stand-in 4-channel DVR at 127.0.0.1:9000. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {

	private Context mContext;
	private DBhelper mDb;
	private DevicesManager mDevices;
	/**
	 * Filled only by the handlers from recorder(), and only when the main looper is idled, so the
	 * lists stay empty until a test calls idle().
	 */
	private final List<Message> mAddDevMessages = new ArrayList<Message>();
	private final List<Message> mPlayMessages = new ArrayList<Message>();
	/**
	 * Every LOGIN_DATA_CHANGE intent sent locally; the tests read its dvrId and status extras.
	 */
	private final List<Intent> mBroadcasts = new ArrayList<Intent>();
	private BroadcastReceiver mReceiver;

	/**
	 * The handler runs on the main looper, so under Robolectric a message sent to it is handled
	 * only when the test idles that looper.
	 */
	private Handler recorder(final List<Message> into) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles the original
				// once handleMessage returns and its fields would be cleared.
				into.add(Message.obtain(msg));
			}
		};
	}

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mDb = DBhelper.getInstance(mContext);
		mDevices = DevicesManager.getInstance(mContext);
		// The manager is a shared instance, so devices registered by an earlier test are dropped
		// before new handlers are set.
		mDevices.deleteAllDevices();
		mDevices.setAddDevHandler(recorder(mAddDevMessages));
		mDevices.setPlayHandler(recorder(mPlayMessages));
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mBroadcasts.add(intent);
			}
		};
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
				new IntentFilter("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE"));
	}

	@After
	public void tearDown() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		// Handlers are detached first, so messages produced by the logout below never reach the
		// lists.
		mDevices.setAddDevHandler(null);
		mDevices.setPlayHandler(null);
		// getAllDevices can be null when nothing is registered; each test registers one device, so
		// only index 0 is logged out.
		if (mDevices.getAllDevices() != null) {
			mDevices.deviceLogout(mDevices.getAllDevices()[0]);
		}
		mDevices.deleteAllDevices();
		mDb.destroy();
	}

	private EyeHomeDevice storedDvr(String password) {
		// Only the password varies; the row is read back so the device carries the id the database
		// assigned, which the messages and broadcasts report as dvrId.
		mDb.insertEyeHomeDevice("DVR", "127.0.0.1", 9000, "", "admin", password, 0, 0, "", "", 0);
		EyeHomeDevice device = mDb.getAllDevices()[0];
		mDevices.insertDevice(device);
		return device;
	}

	@Test
	public void loginFillsTheDeviceAndReportsSuccess() {
		EyeHomeDevice device = storedDvr("admin1234");
		// ChannelSelLayout reloads only when the array reference changes.
		assertSame(mDevices.getAllDevices(), mDevices.getAllDevices());

		// A return of 0 means the login was accepted, not that it succeeded; the outcome is
		// checked only after idle() delivers what was posted.
		assertEquals(0, mDevices.deviceLogin(device));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(device.isLogined());
		assertFalse(device.isLoginThreadRunning());
		assertNotNull(device.getLoginRsp());
		assertEquals(4, device.getChannelNum());
		assertEquals(4, device.getChnStatusList().size());
		// Success sends exactly one add-device message: what 601, arg2 the device id, and res 1 in
		// its Bundle. The play handler gets nothing.
		assertEquals(1, mAddDevMessages.size());
		Message msg = mAddDevMessages.get(0);
		assertEquals(601, msg.what);
		assertEquals(device.getDvrId(), msg.arg2);
		assertEquals(1, msg.getData().getInt("res"));
		assertTrue(mPlayMessages.isEmpty());
		assertEquals(1, mBroadcasts.size());
		assertEquals(device.getDvrId(), mBroadcasts.get(0).getIntExtra("dvrId", -1));
		assertEquals(PlayInfo.NetMsgLoginSuccess.getValue(), mBroadcasts.get(0).getIntExtra("status", -1));

		// Channel 3 is the last of the four (0 to 3). An id one past the device's own matches no
		// registered device, so the check is false.
		assertTrue(mDevices.checkChannleIsOnline(device.getDvrId(), 3));
		assertFalse(mDevices.checkChannleIsOnline(device.getDvrId() + 1, 0));
		assertTrue(mDevices.checkSupportStreamType(device.getDvrId(), 0, 1));

		// After logout the stream-type check turns false, so it depends on the login response the
		// device held.
		mDevices.deviceLogout(device.getDvrId(), false, 0, "", false);
		assertFalse(device.isLogined());
		assertFalse(mDevices.checkSupportStreamType(device.getDvrId(), 0, 1));
	}

	@Test
	public void wrongPasswordAndUnsavedDeviceFail() {
		EyeHomeDevice device = storedDvr("wrong-pass");
		// A wrong password still returns 0. The failure arrives later as what 602 on both
		// handlers, with the password-error code in arg1 and in the broadcast status.
		assertEquals(0, mDevices.deviceLogin(device));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(device.isLogined());
		// No channel list is filled when the login fails.
		assertTrue(device.getChnStatusList().isEmpty());
		assertEquals(602, mAddDevMessages.get(0).what);
		assertEquals(PlayInfo.NetMsgLoginPasswordError.getValue(), mAddDevMessages.get(0).arg1);
		assertEquals(device.getDvrId(), mAddDevMessages.get(0).arg2);
		assertEquals(602, mPlayMessages.get(0).what);
		assertEquals(PlayInfo.NetMsgLoginPasswordError.getValue(), mBroadcasts.get(0).getIntExtra("status", -1));

		// A device without a database row cannot log in; the caller reports -1 itself.
		EyeHomeDevice unsaved = new EyeHomeDevice();
		unsaved.setDeviceIP("127.0.0.1");
		unsaved.setUsrPassword("admin1234");
		// Without a database row, the call fails at once with -1, and the device stays logged out.
		assertEquals(-1, mDevices.deviceLogin(unsaved));
		assertFalse(unsaved.isLogined());
	}
}

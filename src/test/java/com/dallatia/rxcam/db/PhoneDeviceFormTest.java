package com.dallatia.rxcam.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.DeviceAddActivity;
import com.dallatia.rxcam.customwidget.HeadLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone form (DeviceAddActivity, its own positional SQL on getSqlDB()) adding and renaming a
 * device. Its favourites do not follow a rename: DeviceAddActivity:963 passes the old name twice.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDeviceFormTest {

	private Context mContext;
	private DBhelper mDb;
	private DevicesManager mDevices;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mDb = DBhelper.getInstance(mContext);
		mDevices = DevicesManager.getInstance(mContext);
		mDevices.deleteAllDevices();
	}

	@After
	public void tearDown() {
		EyeHomeDevice[] devices = mDevices.getAllDevices();
		if (devices != null) {
			for (EyeHomeDevice device : devices) {
				mDevices.deviceLogout(device);
			}
		}
		mDevices.setAddDevHandler(null);
		mDevices.deleteAllDevices();
		mDb.destroy();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void save(Activity activity) {
		((HeadLayout) activity.findViewById(R.id.deviceadd_head)).mNextTextBtn.performClick();
	}

	private static void awaitLogin(EyeHomeDevice device) throws InterruptedException {
		for (int i = 0; i < 100 && !(device.isLogined() && !device.isLoginThreadRunning()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addThenRenameKeepsRowAndMedia() throws InterruptedException {
		String name = "Joe's 50%_DVR";
		DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
		type(add, R.id.dev_name_text, name);
		type(add, R.id.dev_ip_text, "127.0.0.1");
		type(add, R.id.dev_port_text, "9000");
		type(add, R.id.dev_username_text, "admin");
		type(add, R.id.dev_passwd_text, "admin1234");
		save(add);

		EyeHomeDevice device = mDevices.getEyeHomeDeviceByDevName(name);
		assertNotNull(device);
		int dvrId = mDb.getDBid(name);
		assertTrue(dvrId > 0);
		assertEquals(dvrId, device.getDvrId());
		EyeHomeDevice row = mDb.getAllDevices()[0];
		assertEquals(name, row.getDeviceName());
		assertEquals("127.0.0.1", row.getDeviceIP());
		assertEquals(9000, row.getDevicePort());
		assertEquals("admin", row.getUsrName());
		assertEquals("admin1234", row.getUsrPassword());
		assertFalse(row.isUseDDNSid());
		assertFalse(row.isUseProductId());
		awaitLogin(device);
		assertTrue(device.isLogined());
		assertEquals(4, device.getChannelNum());

		mDb.savePicture(name, 0, "IMAGE_a.jpg", "5");
		mDb.saveRecord(name, 0, "VIDEO_a.rec", "IMAGE_b.jpg", "6");

		String newName = "Joe's Garage";
		Intent edit = new Intent(mContext, DeviceAddActivity.class).putExtra("devicename", name);
		DeviceAddActivity editor = Robolectric.buildActivity(DeviceAddActivity.class, edit).setup().get();
		type(editor, R.id.dev_name_text, newName);
		save(editor);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(dvrId, mDb.getDBid(newName));
		assertEquals(-1, mDb.getDBid(name));
		assertEquals(1, mDb.getAllDevices().length);
		assertEquals(device, mDevices.getEyeHomeDeviceByDevName(newName));
		assertEquals(1, mDb.getImageMediaInfos(mContext, newName).size());
		assertEquals(1, mDb.getRecordMediaInfos(mContext, newName).size());
		assertTrue(mDb.getImageMediaInfos(mContext, name).isEmpty());
	}
}

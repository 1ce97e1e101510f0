/*
 * Robolectric tests of DBhelper and DevicesManager against the SQLite database. The device list is
 * emptied before each test, and again after it before the database is destroyed, so a check such
 * as getAllDevices()[0] or null sees only this test's rows. The tests cover adding, renaming and
 * deleting a device with quotes in its names and passwords, along with its favourites, pictures
 * and records. They also cover per-channel favourite flags, and a database copy that must keep the
 * same open handle.
 */
package com.dallatia.rxcam.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Devices, favourites and media as the tablet form and the device list store them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDbTest {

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
		mDevices.deleteAllDevices();
		mDb.destroy();
	}

	@Test
	public void tabletFormAddRenameDelete() {
		// The apostrophe checks that names are quoted correctly in the SQL.
		String name = "Bob's DVR";
		// SettingDeviceLinearLayout.doSaveDevice, add: raw values, flags as 1/0.
		assertFalse(mDb.isDeviceNameDuplicate(name));
		// Stored with 0 channels; the edit below raises that to 4.
		mDb.insertEyeHomeDevice(name, "127.0.0.1", 9000, "", "admin", "pa'ss1234", 0, 0, "", "", 0);
		// getDBid matches the whole name and returns -1 for an unknown one, as with the prefix
		// "Bob" below.
		int dvrId = mDb.getDBid(name);
		assertTrue(dvrId > 0);
		assertTrue(mDb.isDeviceNameDuplicate(name));
		assertEquals(-1, mDb.getDBid("Bob"));

		EyeHomeDevice stored = mDb.getAllDevices()[0];
		assertEquals(dvrId, stored.getDvrId());
		assertEquals(name, stored.getDeviceName());
		assertEquals("pa'ss1234", stored.getUsrPassword());
		assertFalse(stored.isUseDDNSid());
		// Adds the device to the in-memory list, which loadFavoriteChannels reads later.
		mDevices.insertDevice(stored);

		mDb.saveFavorite(name, 2);
		// Saving the same favourite twice must still leave one row, as the count of 1 below shows.
		mDb.saveFavorite(name, 2);
		mDb.savePicture(name, 1, "IMAGE_1.jpg", "1000");
		mDb.saveRecord(name, 1, "VIDEO_1.rec", "IMAGE_2.jpg", "2000");

		// Edit with a rename, in the tablet form's order.
		String newName = "Al's \"NVR\"";
		// The row is found by dvrId, so its name, channel count and other fields can all change in
		// one call.
		mDb.updateEyeHomeDevice(newName, "127.0.0.1", 9000, "", "admin", "pa'ss1234", 4, 0, "", dvrId, "", 0);
		// Media and favourite rows are keyed by device name, so each table is renamed separately
		// from the old name to the new one.
		mDb.updataPictureName(newName, name);
		mDb.updataVideoName(newName, name);
		mDb.updateFavorite(newName, name);
		// The in-memory device gets the new name too, because favourites are joined against the
		// manager's devices.
		stored.setDeviceName(newName);
		mDb.updataPasswd("n'ew12345", dvrId);

		assertEquals(dvrId, mDb.getDBid(newName));
		assertEquals(-1, mDb.getDBid(name));
		EyeHomeDevice reloaded = mDb.getAllDevices()[0];
		assertEquals(4, reloaded.getChannelNum());
		assertEquals("n'ew12345", reloaded.getUsrPassword());
		// After the rename no favourite is left under the old name.
		assertFalse(mDb.isFavorite(name, 2));
		List<ChildInfo> favorites = mDb.loadFavoriteChannels(mDevices.getAllDevices());
		assertEquals(1, favorites.size());
		assertEquals(newName, favorites.get(0).getDeviceName());
		assertEquals(2, favorites.get(0).getChannel());
		assertEquals(dvrId, favorites.get(0).getDvrId());

		List<GroupInfo> pictures = mDb.loadPictureData();
		assertEquals(1, pictures.size());
		assertEquals(newName, pictures.get(0).getDeviceName());
		ChildInfo channel = pictures.get(0).getListChilds().get(0);
		assertEquals(1, channel.getChannel());
		assertEquals("IMAGE_1.jpg", channel.getMediaInfoList().get(0).getImageName());
		// A record row keeps its video file and its thumbnail image side by side.
		MediaInfo video = mDb.loadLocalVideoData().get(0).getListChilds().get(0).getMediaInfoList().get(0);
		assertEquals(newName, video.getDeviceName());
		assertEquals("VIDEO_1.rec", video.getVideoName());
		assertEquals("IMAGE_2.jpg", video.getImageName());

		// Delete as DeviceDataAdapter does: media keep a default name, the device goes.
		String keptName = "DVR00000001";
		// Media are renamed to a kept name before the device row is deleted, so they survive
		// without the device.
		mDb.updataPictureName(keptName, newName);
		mDb.updataVideoName(keptName, newName);
		mDb.delDevice(newName);
		mDevices.deviceLogout(stored);
		mDevices.deleteDevices(stored);

		// Both lists return null rather than an empty array once no device remains.
		assertNull(mDb.getAllDevices());
		assertNull(mDevices.getAllDevices());
		assertFalse(mDb.isFavorite(newName, 2));
		// Each kept-name lookup finds the one picture and one record saved earlier.
		assertEquals(1, mDb.getImageMediaInfos(mContext, keptName).size());
		assertEquals(1, mDb.getRecordMediaInfos(mContext, keptName).size());
		assertTrue(mDb.getImageMediaInfos(mContext, newName).isEmpty());
	}

	@Test
	public void favouriteFlagsPerChannel() {
		EyeHomeDevice device = new EyeHomeDevice();
		device.setDvrId(7);
		device.setDeviceName("Cam 'A'");
		device.setChannelNum(4);
		// The device exists only in the manager's list, with id 7 and 4 channels; no table row is
		// written for it.
		mDevices.insertDevice(device);
		mDb.saveFavorite("Cam 'A'", 3);
		// A favourite for a name the manager does not know must not appear below.
		mDb.saveFavorite("other", 0);

		// One group per managed device with one child per channel; only channel 3 has its flag at
		// 1.
		List<GroupInfo> groups = mDb.loadAllChannelInFavorite(mDevices.getAllDevices());
		assertEquals(1, groups.size());
		List<ChildInfo> children = groups.get(0).getListChilds();
		assertEquals(4, children.size());
		assertEquals(0, children.get(0).getFavoriteFlag());
		assertEquals(1, children.get(3).getFavoriteFlag());
		assertEquals(7, children.get(3).getDvrId());
		// Live lists: one child per channel, 0-based, labelled 1-based.
		List<ChildInfo> channels = mDb.loadChannelInfo("Cam 'A'", 4);
		// Channels are 0-based, while the label ends with the 1-based number, so index 3 is
		// labelled 04.
		assertEquals(3, channels.get(3).getChannel());
		assertTrue(channels.get(3).getName().endsWith("04"));
		// Favourites of devices that are not in the list stay out.
		assertEquals(1, mDb.loadFavoriteChannels(mDevices.getAllDevices()).size());

		// After deleteFavorite, isFavorite must report false for that device and channel.
		mDb.deleteFavorite("Cam 'A'", 3);
		assertFalse(mDb.isFavorite("Cam 'A'", 3));
	}

	@Test
	public void replacedDatabaseKeepsTheOpenHandle() {
		// The handle is taken before the copy, as a caller might hold it.
		SQLiteDatabase handle = mDb.getSqlDB();
		mDb.insertEyeHomeDevice("old", "10.0.0.1", 9000, "", "admin", "12345678", 0, 0, "", "", 0);
		// DeviceAddActivity retries its insert on the handle it fetched before the copy.
		AppUtil.copyDatabase(mContext, true);
		// The copy keeps the same open handle object, and the earlier row is gone.
		assertSame(handle, mDb.getSqlDB());
		assertTrue(handle.isOpen());
		assertNull(mDb.getAllDevices());
		// Inserts through that same handle still work after the copy.
		mDb.insertEyeHomeDevice("new", "10.0.0.2", 9000, "", "admin", "12345678", 0, 0, "", "", 0);
		assertEquals(1, mDb.getAllDevices().length);
	}
}

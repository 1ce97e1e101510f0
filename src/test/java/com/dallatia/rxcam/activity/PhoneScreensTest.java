package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomTypePicker;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.activity.ConfigurationLayout;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;

import dvr.sdk.NetSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** The phone screens MainActivity's side menu opens, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

	private static final String DVR = "DVR-4CH";

	private MainActivity mActivity;

	/** A fresh database (with the 4-channel stand-in DVR logged in when asked), as the splash leaves it. */
	private void startPhone(boolean withDvr) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intents.isInitLib = false;
		Intents.isStartInit = false;
		Intents.isDeInitLib = false;
		// Receivers and broadcasts of earlier tests' activities stay in the process-wide manager.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		DevicesManager.getInstance(app).deleteAllDevices();
		// Login results would still go to the handlers of earlier tests' screens.
		DevicesManager.getInstance(app).setAddDevHandler(null);
		DevicesManager.getInstance(app).setPlayHandler(null);
		SCDevice.destroyAll();
		DBhelper.getInstance(app).destroy();
		AppUtil.startInit(app);
		AppUtil.copyDatabase(app, true);
		if (withDvr) {
			DBhelper.getInstance(app).insertEyeHomeDevice(DVR, "127.0.0.1", 9000, "", "admin", "admin1234", 4, 0, "", "", 0);
		}
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		AppUtil.init(app);
		AppUtil.loadAllDevicesFromDB(app);
		Intents.isInitLib = true;
		if (withDvr) {
			final EyeHomeDevice dvr = DevicesManager.getInstance(app).getEyeHomeDeviceByDevName(DVR);
			waitUntil(new Condition() {
				public boolean holds() {
					return dvr.isLogined();
				}
			});
		}
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	private static void waitUntil(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Delayed messages run as the looper's clock moves on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the side-menu row of menuId, or sends its id when the menu has no such row. */
	private Fragment openMenu(int menuId) {
		BaseAdapter menu = ReflectionHelpers.getField(mActivity, "mMainMenuAdapter");
		View row = null;
		for (int i = 0; i < menu.getCount(); i++) {
			View view = menu.getView(i, null, null);
			if (view.getId() == menuId) {
				row = view;
			}
		}
		if (row == null) {
			row = new View(mActivity);
			row.setId(menuId);
			row.setOnClickListener(mActivity.onClickListener);
		}
		row.performClick();
		idle();
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	private static void clickRow(AdapterView<?> list, int position) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.performItemClick(adapter.getView(position, null, (ViewGroup) list), position, adapter.getItemId(position));
		idle();
	}

	@Test
	public void eachMenuRowOpensItsScreenWithAMenuButton() throws Exception {
		startPhone(true);
		int[] menus = { R.drawable.menu_live, R.drawable.menu_playback, R.drawable.menu_record, R.drawable.menu_image,
				R.drawable.menu_device, R.drawable.menu_about, R.drawable.menu_settting, R.drawable.menu_alarm };
		Class<?>[] screens = { LiveActivity.class, RemoteVideoPlayActivity.class, RecordManagerActivity.class,
				SnapShotManagerActivity.class, DeviceManagerActivity.class, HelpMenuFragment.class,
				ConfSelDeviceActivity.class, AlarmMsgManagerActivity.class };
		for (int i = 0; i < menus.length; i++) {
			// menu_live is already shown at start, so it is checked before any other row is tapped.
			Fragment shown = i == 0 ? mActivity.getSupportFragmentManager().findFragmentById(R.id.main_fragment)
					: openMenu(menus[i]);
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown) && shown.isResumed());
			((AppBaseFragment) shown).mHead.mUndoBtn.performClick();
			idle();
			assertTrue(screens[i].getSimpleName(), mActivity.getResideMenu().isOpened());
			mActivity.getResideMenu().closeMenu(menus[i]);
			idle();
		}

		// The configuration screen (no menu row) shows a logged-in device's menu, and goes back.
		Fragment config = openMenu(R.drawable.menu_settting);
		ViewGroup content = (ViewGroup) config.getView().findViewById(R.id.conf_sel_device_content);
		clickRow((AdapterView<?>) content.getChildAt(0).findViewById(R.id.devicelistview), 0);
		assertTrue(content.getChildAt(0) instanceof ConfigurationLayout);
		((AppBaseFragment) config).mHead.mUndoBtn.performClick();
		idle();
		assertNotNull(content.getChildAt(0).findViewById(R.id.devicelistview));
	}

	@Test
	public void deviceAddedThroughTheDeviceListIsListedAndPlaysLive() throws Exception {
		startPhone(false);
		DeviceManagerActivity devices = (DeviceManagerActivity) openMenu(R.drawable.menu_device);
		AdapterView<?> list = (AdapterView<?>) devices.getView().findViewById(R.id.devicelistview);
		assertEquals(0, list.getAdapter().getCount());
		devices.mHead.mNextBtn.performClick();
		Intent addIntent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(DeviceAddActivity.class.getName(), addIntent.getComponent().getClassName());

		final DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.dev_name_text)).setText("Shop");
		((EditText) add.findViewById(R.id.dev_ip_text)).setText("127.0.0.1");
		((EditText) add.findViewById(R.id.dev_port_text)).setText("9000");
		((EditText) add.findViewById(R.id.dev_username_text)).setText("admin");
		((EditText) add.findViewById(R.id.dev_passwd_text)).setText("admin1234");
		add.mHead.mNextTextBtn.performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return add.isFinishing();
			}
		});
		idle();

		// The login broadcast switched the screen to live, which plays the new device.
		final Fragment live = mActivity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		assertTrue(live instanceof LiveActivity);
		final EyeHomeDevice shop = DevicesManager.getInstance(mActivity).getEyeHomeDeviceByDevName("Shop");
		waitUntil(new Condition() {
			public boolean holds() {
				for (PlayVideoData data : PlayVideoViewerManager.getInstance().mPlayVideoDataList) {
					if ("Shop".equals(data.getDeviceName()) && SCDevice.getInstance().getPlayTime(shop.getDvrId(), data.getChannel()) > 0) {
						return true;
					}
				}
				return false;
			}
		});

		devices = (DeviceManagerActivity) openMenu(R.drawable.menu_device);
		list = (AdapterView<?>) devices.getView().findViewById(R.id.devicelistview);
		assertEquals(1, list.getAdapter().getCount());
		EyeHomeDevice listed = (EyeHomeDevice) list.getAdapter().getItem(0);
		assertEquals("Shop", listed.getDeviceName());
		assertTrue(listed.isLogined());
	}

	@Test
	public void snapshotGridOpensTheTappedPictureFullScreen() throws Exception {
		startPhone(true);
		DBhelper db = DBhelper.getInstance(mActivity);
		long now = System.currentTimeMillis();
		String[] names = { "IMAGE_a.jpg", "IMAGE_b.jpg", "IMAGE_c.jpg" };
		for (int i = 0; i < names.length; i++) {
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg",
					new File(ApplicationAttr.getSnapshotImageDir() + names[i]));
			db.savePicture(DVR, i, names[i], String.valueOf(now - (names.length - i) * 60000L));
		}
		Fragment manager = openMenu(R.drawable.menu_image);
		clickRow((AdapterView<?>) manager.getView().findViewById(R.id.recordmainlistview), 0);
		Intent gridIntent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(SnapShotGridActivity.class.getName(), gridIntent.getComponent().getClassName());

		SnapShotGridActivity grid = Robolectric.buildActivity(SnapShotGridActivity.class, gridIntent).setup().get();
		AdapterView<?> gridView = (AdapterView<?>) grid.findViewById(R.id.snapshot_gridview);
		assertEquals(3, gridView.getAdapter().getCount());
		clickRow(gridView, 0);
		Intent displayIntent = shadowOf(grid).getNextStartedActivity();
		assertEquals(SnapshotDisplayActivity.class.getName(), displayIntent.getComponent().getClassName());
		// Newest first, in the viewer's order.
		assertEquals("IMAGE_c.jpg", displayIntent.getStringExtra("imagename"));

		SnapshotDisplayActivity display = Robolectric.buildActivity(SnapshotDisplayActivity.class, displayIntent).setup().get();
		assertEquals("IMAGE_c.jpg", ((TextView) display.findViewById(R.id.image_name_text)).getText().toString());
		assertEquals("1/3", ((TextView) display.findViewById(R.id.image_position_text)).getText().toString());

		// Select and delete: a long press selects, the bar deletes the picture and its file.
		gridView.getOnItemLongClickListener().onItemLongClick(gridView, null, 2, 0);
		grid.findViewById(R.id.snapshot_grid_delete_btn).performClick();
		assertEquals(2, gridView.getAdapter().getCount());
		assertTrue(!new File(ApplicationAttr.getSnapshotImageDir() + "IMAGE_a.jpg").exists());
		assertEquals(2, db.getImageMediaInfos(grid, DVR).size());
	}

	@Test
	public void playbackPickerReturnsTheDayTypeAndChannelThatThenPlay() throws Exception {
		startPhone(true);
		final RemoteVideoPlayActivity playback = (RemoteVideoPlayActivity) openMenu(R.drawable.menu_playback);
		Intent pick = new Intent(mActivity, RemotePlaybackSelChannelActivity.class);
		pick.putExtra("requestCode", 2);
		RemotePlaybackSelChannelActivity picker = Robolectric.buildActivity(RemotePlaybackSelChannelActivity.class, pick).setup().get();

		// A past day on which the stand-in DVR made normal recordings of channel 2 (it leaves some days empty).
		Calendar day = Calendar.getInstance();
		int handle = NetSdk.login(NetSdk.BY_ADDRESS, "127.0.0.1", 9000, "admin", "admin1234");
		do {
			day.add(Calendar.DAY_OF_MONTH, -1);
		} while (NetSdk.searchDay(handle, 1, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH), 1).isEmpty());
		NetSdk.logout(handle);
		picker.findViewById(R.id.playback_day_btn).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((CustomTypePicker) picker.findViewById(R.id.playback_type_picker)).setValue(1);

		ExpandableListView channels = (ExpandableListView) picker.findViewById(R.id.playbacklistview);
		channels.expandGroup(0);
		// Row 0 is the device, row 2 its second channel.
		channels.performItemClick(new View(picker), 2, 0);
		idle();
		assertTrue(picker.isFinishing());
		assertEquals(2, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		Bundle extras = result.getExtras();
		final int dvrId = DevicesManager.getInstance(mActivity).getEyeHomeDeviceByDevName(DVR).getDvrId();
		assertEquals(dvrId, extras.getInt("dvrId"));
		assertEquals(DVR, extras.getString("devicename"));
		assertEquals(1, extras.getInt("channel"));
		assertEquals(day.get(Calendar.YEAR), extras.getInt("year"));
		assertEquals(day.get(Calendar.MONTH) + 1, extras.getInt("month"));
		assertEquals(day.get(Calendar.DAY_OF_MONTH), extras.getInt("day"));
		assertEquals(1, extras.getInt("alarm_type"));
		assertEquals(1, extras.getInt("count"));

		// The playback screen plays that day's recording of the channel.
		playback.onActivityResult(2, 2, result);
		waitUntil(new Condition() {
			public boolean holds() {
				return SCDevice.getInstance().getPlayTime(dvrId, 1) > 0;
			}
		});
	}
	@Test
	public void alarmPushSwitchBindsTheDeviceThroughThePushService() throws Exception {
		startPhone(true);
		final EyeHomeDevice dvr = DevicesManager.getInstance(mActivity).getEyeHomeDeviceByDevName(DVR);
		dvr.setPushId("DVR0001");
		AlarmMsgManagerActivity alarms = (AlarmMsgManagerActivity) openMenu(R.drawable.menu_alarm);
		alarms.mHead.mNextBtn.performClick();
		AlarmManagerActivity screen = Robolectric.buildActivity(AlarmManagerActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.alarmlistview);
		View row = ((ListAdapter) list.getAdapter()).getView(0, null, (ViewGroup) list);
		((CompoundButton) row.findViewById(R.id.alarm_push_switch)).setChecked(true);
		Intent enable = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.dallatia.intent.action.ENABLE_DEVICE_PUSH", enable.getAction());
		Robolectric.buildService(PushRegisterIntentService.class, enable).create().startCommand(0, 1);
		waitUntil(new Condition() {
			public boolean holds() {
				return dvr.isUsedPush();
			}
		});
		// The service's START and END broadcasts reached the screen: its wait dialog opened and closed.
		idle();
		Object layout = ((ViewGroup) screen.findViewById(R.id.alarm_manager_content)).getChildAt(0);
		android.app.Dialog wait = ReflectionHelpers.getField(layout, "mWaitDialog");
		assertTrue(ShadowDialog.getShownDialogs().contains(wait) && !wait.isShowing());
	}
}

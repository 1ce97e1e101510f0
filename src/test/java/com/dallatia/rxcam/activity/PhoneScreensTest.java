/*
 * Robolectric tests that open MainActivity's side-menu screens the way a user does and check what
 * each one shows. startPhone must run first in every test: it stores one 4-channel device, loads
 * it, waits for its login and only then builds the activity into mActivity. openMenu and clickRow
 * fire clicks and then drain the paused main looper, so the fragment or list they act on has
 * finished its posted work before any assertion. The tests cover these flows: each menu row and
 * its Menu button; the configuration drill-down; a left-edge swipe; a quick Live round trip; the
 * alarm push switch through PushRegisterIntentService.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;

import com.dallatia.rxcam.AppHost;
import com.dallatia.rxcam.AppHost.Condition;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.activity.ConfigurationLayout;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;


/**
 * The phone screens MainActivity's side menu opens, as a user reaches them (the phone's jobs are in
 * PhoneJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

	/**
	 * Device name used both when inserting the row and when looking the device up again, so the
	 * two must stay equal.
	 */
	private static final String DVR = "DVR-4CH";

	/**
	 * Assigned only at the end of startPhone, so it stays null in a test that skips that call.
	 */
	private MainActivity mActivity;

	/** A fresh database with the 4-channel stand-in DVR logged in, as the splash leaves it. */
	private void startPhone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.freshProcess();
		// The 4 after the password is the channel count, as DeviceDbTest reads it back through
		// getChannelNum.
		DBhelper.getInstance(app).insertEyeHomeDevice(DVR, "127.0.0.1", 9000, "", "admin", "admin1234", 4, 0, "", "", 0);
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		AppUtil.init(app);
		AppUtil.loadAllDevicesFromDB(app);
		Intents.isInitLib = true;
		final EyeHomeDevice dvr = DevicesManager.getInstance(app).getEyeHomeDeviceByDevName(DVR);
		// The activity is built only after the device reports a login, because the configuration
		// check later opens a logged-in device's menu.
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return dvr.isLogined();
			}
		});
		// setup() drives the activity through create, start and resume, so its side menu and first
		// fragment exist on return.
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}



	/**
	 * Clicks and fragment transactions post work to the paused main looper; this runs everything
	 * queued there so assertions see the result.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the side-menu row of menuId, or sends its id when the menu has no such row. */
	private Fragment openMenu(int menuId) {
		// Read by reflection, so renaming the private adapter field breaks every menu test at
		// runtime.
		BaseAdapter menu = ReflectionHelpers.getField(mActivity, "mMainMenuAdapter");
		View row = null;
		// The loop does not break, so if two rows carried the same id the last one would be
		// tapped.
		for (int i = 0; i < menu.getCount(); i++) {
			View view = menu.getView(i, null, null);
			if (view.getId() == menuId) {
				row = view;
			}
		}
		// For an id with no row, such as menu_settting, a bare view with that id is sent through
		// the activity's own click listener, which switches screens by id.
		if (row == null) {
			row = new View(mActivity);
			row.setId(menuId);
			row.setOnClickListener(mActivity.onClickListener);
		}
		row.performClick();
		idle();
		// Returns whatever sits in main_fragment after the looper drains, which is the old
		// fragment if the click changed nothing.
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	private static void clickRow(AdapterView<?> list, int position) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// Builds a fresh row view from the adapter and fires the list's item-click listener with
		// that position and item id, without any touch.
		list.performItemClick(adapter.getView(position, null, (ViewGroup) list), position, adapter.getItemId(position));
		idle();
	}

	@Test
	public void eachMenuRowOpensItsScreenWithAMenuButton() throws Exception {
		startPhone();
		// menus and screens are parallel arrays: menus[i] must open screens[i], so both need the
		// same length and order.
		int[] menus = { R.drawable.menu_live, R.drawable.menu_playback, R.drawable.menu_record, R.drawable.menu_image,
				R.drawable.menu_device, R.drawable.menu_about, R.drawable.menu_settting, R.drawable.menu_alarm };
		Class<?>[] screens = { LiveActivity.class, RemoteVideoPlayActivity.class, RecordManagerActivity.class,
				SnapShotManagerActivity.class, DeviceManagerActivity.class, HelpMenuFragment.class,
				ConfSelDeviceActivity.class, AlarmMsgManagerActivity.class };
		for (int i = 0; i < menus.length; i++) {
			// menu_live is already shown at start, so it is checked before any other row is tapped.
			Fragment shown = i == 0 ? mActivity.getSupportFragmentManager().findFragmentById(R.id.main_fragment)
					: openMenu(menus[i]);
			// isInstance is false for null, and && then skips isResumed, so a missing fragment
			// fails with the screen's name instead of throwing.
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown) && shown.isResumed());
			((AppBaseFragment) shown).mHead.mUndoBtn.performClick();
			idle();
			// The Menu button in each screen's head bar must open the side menu, and this holds
			// for every one of the eight screens.
			assertTrue(screens[i].getSimpleName(), mActivity.getResideMenu().isOpened());
			// Closing the menu before the next loop step, so openMenu starts each time from a
			// closed menu.
			mActivity.getResideMenu().closeMenu(menus[i]);
			idle();
		}

		// The configuration screen (no menu row) shows a logged-in device's menu, and goes back.
		Fragment config = openMenu(R.drawable.menu_settting);
		ViewGroup content = (ViewGroup) config.getView().findViewById(R.id.conf_sel_device_content);
		// Taps row 0 of the device list, which is the one device that startPhone logged in.
		clickRow((AdapterView<?>) content.getChildAt(0).findViewById(R.id.devicelistview), 0);
		assertTrue(content.getChildAt(0) instanceof ConfigurationLayout);
		((AppBaseFragment) config).mHead.mUndoBtn.performClick();
		idle();
		// The Menu button here acts as Back: the device list is shown again rather than the side
		// menu opening.
		assertNotNull(content.getChildAt(0).findViewById(R.id.devicelistview));

		// after Playback's Menu button, a swipe from the left edge still opens the menu
		openMenu(R.drawable.menu_live);
		View menu = mActivity.getResideMenu();
		// Swipe: down at x = 5, five moves spaced 20 ms each a tenth of the menu's width further
		// right, and the up at half the width at 120 ms. For example, at a width of 480 the moves
		// reach 53, 101, 149, 197 and 245, and the up is at 245.
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
		for (int i = 1; i <= 5; i++) {
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 5 + i * menu.getWidth() / 10f, 300, 0));
		}
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 5 + menu.getWidth() / 2f, 300, 0));
		idle();
		assertTrue(mActivity.getResideMenu().isOpened());
	}

	@Test
	public void leavingLiveAtOnceAndComingBackLeavesNothingPending() throws Exception {
		startPhone();
		// A weak reference lets the loop below tell whether the first Live fragment has been
		// collected.
		WeakReference<Fragment> left = new WeakReference<Fragment>(mActivity.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
		openMenu(R.drawable.menu_device);
		openMenu(R.drawable.menu_live);
		// At most 20 collections about 50 ms apart; the test goes on even if the fragment is still
		// reachable.
		for (int i = 0; i < 20 && left.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		// the first Live's 4 s restore would now reach a screen that is gone
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		// Five seconds of queued work have run past the old Live's restore, and the Live screen
		// now shown must still be resumed.
		assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.main_fragment).isResumed());
	}

	@Test
	public void alarmPushSwitchBindsTheDeviceThroughThePushService() throws Exception {
		startPhone();
		final EyeHomeDevice dvr = DevicesManager.getInstance(mActivity).getEyeHomeDeviceByDevName(DVR);
		// The push id is set before the alarm screens open, so the row built below already carries
		// it.
		dvr.setPushId("DVR0001");
		AlarmMsgManagerActivity alarms = (AlarmMsgManagerActivity) openMenu(R.drawable.menu_alarm);
		alarms.mHead.mNextBtn.performClick();
		AlarmManagerActivity screen = Robolectric.buildActivity(AlarmManagerActivity.class,
				shadowOf(mActivity).getNextStartedActivity()).setup().get();
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.alarmlistview);
		// Row 0 is the single stored device.
		View row = ((ListAdapter) list.getAdapter()).getView(0, null, (ViewGroup) list);
		((CompoundButton) row.findViewById(R.id.alarm_push_switch)).setChecked(true);
		// Robolectric records the started service rather than running it, so the intent is taken
		// here and its action is checked.
		Intent enable = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.dallatia.intent.action.ENABLE_DEVICE_PUSH", enable.getAction());
		// Runs the service by hand on the recorded intent, with flags 0 and start id 1.
		Robolectric.buildService(PushRegisterIntentService.class, enable).create().startCommand(0, 1);
		// Blocks until the device reports push in use.
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return dvr.isUsedPush();
			}
		});
		// The service's START and END broadcasts reached the screen: its wait dialog opened and closed.
		idle();
		Object layout = ((ViewGroup) screen.findViewById(R.id.alarm_manager_content)).getChildAt(0);
		android.app.Dialog wait = ReflectionHelpers.getField(layout, "mWaitDialog");
		// getShownDialogs holds every dialog that was shown, so the pair of checks means the wait
		// dialog opened and was then dismissed.
		assertTrue(ShadowDialog.getShownDialogs().contains(wait) && !wait.isShowing());
	}
}

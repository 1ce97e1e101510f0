package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatia.rxcam.AppHost;
import com.dallatia.rxcam.AppHost.Condition;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomTypePicker;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.MediaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * The phone's jobs, driven from its main screen (MainActivity: side menu rows, head buttons) with
 * taps on the screens' own views; the stand-in recorders are the devices.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
	private static final String DVR = "DVR-4CH";
	private static final String NVR = "NVR-8CH";
	private static final String HVR = "HVR-8CH";

	private Application mApp;
	private MainActivity mMain;


	/** What one process run starts with: no devices, sessions, screens or broadcasts. */
	@Before
	public void freshProcess() {
		mApp = RuntimeEnvironment.getApplication();
		AppHost.freshProcess();
	}

	/** The main screen (started with intent) after the splash's start-up work, these recorders stored and logged in. */
	private void main(Intent intent, final String... recorders) throws Exception {
		for (String name : recorders) {
			if (name.equals(DVR)) {
				DBhelper.getInstance(mApp).insertEyeHomeDevice(DVR, "127.0.0.1", 9000, "", "admin", "admin1234", 4, 0, "", "", 0);
			} else {
				DBhelper.getInstance(mApp).insertEyeHomeDevice(NVR, "", 9000, "NVR20240008", "admin", "nvradmin88", 8, 1, "NVR20240008", "", 0);
			}
		}
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		AppUtil.init(mApp);
		AppUtil.loadAllDevicesFromDB(mApp);
		Intents.isInitLib = true;
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				for (String name : recorders) {
					if (!device(name).isLogined()) {
						return false;
					}
				}
				return true;
			}
		});
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		mMain = main.get();
		mScreens.add(main);
		idle();
	}

	private void main(String... recorders) throws Exception {
		main(new Intent(mApp, MainActivity.class), recorders);
	}

	private EyeHomeDevice device(String name) {
		return DevicesManager.getInstance(mApp).getEyeHomeDeviceByDevName(name);
	}


	private static void sleep(long ms) throws Exception {
		AppHost.waitUntil(new Condition() {
			final long mEnd = System.currentTimeMillis() + ms;

			public boolean holds() {
				return System.currentTimeMillis() >= mEnd;
			}
		});
	}

	private static void idle() {
		AppHost.idle();
	}

	private Fragment shown() {
		return mMain.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/** Opens the side menu with the shown screen's home button and taps the row of menuId. */
	private Fragment menu(int menuId) {
		((AppBaseFragment) shown()).mHead.mUndoBtn.performClick();
		idle();
		assertTrue(mMain.getResideMenu().isOpened());
		ListView rows = (ListView) mMain.findViewById(R.id.reside_menu_listview);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i).getId() == menuId) {
				rows.getChildAt(i).performClick();
			}
		}
		idle();
		return shown();
	}

	/** A tap (finger down and up) in the middle of a view. */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
	}

	/** Every text shown under a view, one per line. */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.isShown() && view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** How the pictures screen counts a device's pictures. */
	private String count(int pictures) {
		return pictures + " " + mApp.getString(R.string.images);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type, List<T> all) {
		if (type.isInstance(view)) {
			all.add((T) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, all);
			}
		}
		return all.isEmpty() ? null : all.get(0);
	}

	/** The screens shown, the main screen first, each with the intent that started it. */
	private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Intent> mIntents = new ArrayList<Intent>();

	private Activity top() {
		return mScreens.get(mScreens.size() - 1).get();
	}

	/** Android starts the screen the app asked for over the top screen, which stops meanwhile. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T over(Class<T> type) {
		ActivityController<? extends Activity> under = mScreens.get(mScreens.size() - 1);
		Intent intent = shadowOf(under.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		under.pause();
		mScreens.add(Robolectric.buildActivity(type, intent).setup());
		mIntents.add(intent);
		under.stop();
		idle();
		return (T) top();
	}

	/** The top screen has finished: its result goes back to the one under it, which resumes. */
	private void back() {
		ActivityController<? extends Activity> child = mScreens.remove(mScreens.size() - 1);
		Intent intent = mIntents.remove(mIntents.size() - 1);
		ActivityController<? extends Activity> under = mScreens.get(mScreens.size() - 1);
		assertTrue(child.get().isFinishing());
		child.pause();
		under.restart();
		if (shadowOf(child.get()).getResultIntent() != null) {
			shadowOf(under.get()).receiveResult(intent, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
		}
		under.resume();
		child.stop().destroy();
		idle();
	}

	/** The live screen shows frames of exactly these channels of the device. */
	private void playsLive(String name, int... channels) throws Exception {
		final EyeHomeDevice dev = device(name);
		final List<Integer> want = new ArrayList<Integer>();
		for (int ch : channels) {
			want.add(ch);
		}
		assertTrue(shown() instanceof LiveActivity);
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				for (int ch = 0; ch < dev.getChannelNum(); ch++) {
					if ((SCDevice.getInstance().getPlayTime(dev.getDvrId(), ch) > 0) != want.contains(ch)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void rejectingTheTermsLeavesTheAppAndKeepsTheFirstRun() throws Exception {
		mApp.getSharedPreferences("first_in", Context.MODE_PRIVATE).edit().clear().commit();
		AppHost.launch();
		// the user leaves the splash during its delay, which keeps the first run, and comes back to it
		AppHost.current().pause().stop();
		assertTrue(mApp.getSharedPreferences("first_in", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		AppHost.current().restart().resume();
		Activity terms = AppHost.next(10000);
		assertTrue(terms instanceof TermsActivity);
		click(terms, R.id.bt_reject_terms);
		assertTrue(terms.isFinishing());
		assertNull(AppHost.next(500));
		assertTrue(mApp.getSharedPreferences("first_in", Context.MODE_PRIVATE).getBoolean("isFirstIn", false));
	}

	/** Saves the device form from the head; the form takes one save in 3 s. */
	private void save(DeviceAddActivity form, boolean again) throws Exception {
		if (again) {
			sleep(3100);
		}
		form.mHead.mNextTextBtn.performClick();
		idle();
	}

	/** Devices row, head "+": the form, in login mode 0 (address), 1 (device id) or 2 (product id). */
	private DeviceAddActivity newDeviceForm(int mode) {
		DeviceManagerActivity devices = (DeviceManagerActivity) menu(R.drawable.menu_device);
		devices.mHead.mNextBtn.performClick();
		DeviceAddActivity form = over(DeviceAddActivity.class);
		((Spinner) form.findViewById(R.id.dev_login_mode_spinner)).setSelection(mode);
		idle();
		return form;
	}

	private void awaitStatus(final DeviceAddActivity form, final int status) throws Exception {
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return form.getString(status).equals(text(form.getWindow().getDecorView(), R.id.dev_connect_status_text));
			}
		});
	}

	@Test
	public void addDevicesByAddressIdAndProductIdEachPlaysLiveAndIsListed() throws Exception {
		main();
		// by address, with an empty name first, then a short password
		DeviceAddActivity form = newDeviceForm(0);
		assertEquals(form.getString(R.string.dvr_def_name) + "1", text(form.getWindow().getDecorView(), R.id.dev_name_text));
		type(form, R.id.dev_name_text, " ");
		type(form, R.id.dev_ip_text, "127.0.0.1");
		type(form, R.id.dev_username_text, "admin");
		type(form, R.id.dev_passwd_text, "admin12");
		save(form, false);
		assertEquals(form.getString(R.string.msg_validate_info), toast());
		type(form, R.id.dev_name_text, DVR);
		save(form, true);
		assertEquals(form.getString(R.string.limit_password_length_before) + "8~13" + form.getString(R.string.limit_password_length_after), toast());
		assertNull(DBhelper.getInstance(mApp).getAllDevices());
		type(form, R.id.dev_passwd_text, "admin1234");
		save(form, true);
		awaitStatus(form, R.string.msg_device_connect);
		assertEquals("4", text(form.getWindow().getDecorView(), R.id.dev_chnum_text));
		back();
		// the login's broadcast has switched the main screen to live, which plays the new device
		playsLive(DVR, 0, 1, 2, 3);

		// by device id, with a wrong password first
		form = newDeviceForm(1);
		type(form, R.id.dev_name_text, NVR);
		type(form, R.id.dev_ddns_id_text, "NVR20240008");
		type(form, R.id.dev_username_text, "admin");
		type(form, R.id.dev_passwd_text, "nvradmin99");
		save(form, false);
		awaitStatus(form, R.string.msg_connect_passworderror);
		assertFalse(form.isFinishing());
		// the user leaves the form and comes back, then saves the right password: the device is
		// not taken for a copy of itself
		mScreens.get(mScreens.size() - 1).pause().resume();
		type(form, R.id.dev_passwd_text, "nvradmin88");
		save(form, true);
		awaitStatus(form, R.string.msg_device_connect);
		back();
		playsLive(NVR, 0, 1, 2, 3, 4, 5, 6, 7);

		// by product id, typed first as a device id, which clears and hides the port
		form = newDeviceForm(1);
		type(form, R.id.dev_ddns_id_text, "PID80066001");
		((Spinner) form.findViewById(R.id.dev_login_mode_spinner)).setSelection(2);
		idle();
		type(form, R.id.dev_name_text, HVR);
		type(form, R.id.dev_product_id_text, "PID80066001");
		type(form, R.id.dev_username_text, "admin");
		type(form, R.id.dev_passwd_text, "hybrid2024");
		save(form, false);
		awaitStatus(form, R.string.msg_device_connect);
		back();

		DeviceManagerActivity devices = (DeviceManagerActivity) menu(R.drawable.menu_device);
		String list = texts(devices.getView().findViewById(R.id.devicelistview));
		assertTrue(list, list.contains(DVR) && list.contains("127.0.0.1:9000") && list.contains(NVR)
				&& list.contains("NVR20240008") && list.contains(HVR) && list.contains("PID80066001"));
		for (String name : new String[] { DVR, NVR, HVR }) {
			assertTrue(name, device(name).isLogined());
		}
		assertEquals(3, DBhelper.getInstance(mApp).getAllDevices().length);
	}

	private static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		idle();
	}

	@Test
	public void editRenamesTheDeviceWithItsMediaAndFavouritesThenDeleteRemovesIt() throws Exception {
		main(DVR, NVR);
		DBhelper db = DBhelper.getInstance(mApp);
		int dvrId = db.getDBid(DVR);
		db.savePicture(DVR, 0, "IMAGE_a.jpg", "5");
		db.saveRecord(DVR, 1, "VIDEO_a.rec", "IMAGE_b.jpg", "6");
		db.saveFavorite(DVR, 2);
		db.saveFavorite(DVR, 3);
		DeviceManagerActivity devices = (DeviceManagerActivity) menu(R.drawable.menu_device);
		clickRow((AdapterView<?>) devices.getView().findViewById(R.id.devicelistview), 0);
		DeviceAddActivity form = over(DeviceAddActivity.class);
		View page = form.getWindow().getDecorView();
		assertEquals(form.getString(R.string.title_edit_device), text(page, R.id.head_title));
		assertEquals(form.getString(R.string.msg_device_connect), text(page, R.id.dev_connect_status_text));
		final String name = "Joe's 50%_DVR";
		type(form, R.id.dev_name_text, name);
		save(form, false);
		back();

		assertEquals(dvrId, db.getDBid(name));
		assertEquals(-1, db.getDBid(DVR));
		assertEquals(2, db.getAllDevices().length);
		assertEquals("4 channels shown, and kept for the next start", 4, db.getAllDevices()[0].getChannelNum());
		assertTrue(device(name).isLogined());
		assertEquals(1, db.getImageMediaInfos(mApp, name).size());
		assertEquals(1, db.getRecordMediaInfos(mApp, name).size());
		assertTrue(db.isFavorite(name, 2) && db.isFavorite(name, 3) && !db.isFavorite(DVR, 2));
		String pictures = texts(menu(R.drawable.menu_image).getView());
		assertTrue(pictures, pictures.contains(name + "\n" + count(1)));

		// delete: a long press on the row, then the prompt's OK
		devices = (DeviceManagerActivity) menu(R.drawable.menu_device);
		final AdapterView<?> list = (AdapterView<?>) devices.getView().findViewById(R.id.devicelistview);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_device_ok).performClick();
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return DBhelper.getInstance(mApp).getAllDevices().length == 1 && device(name) == null;
			}
		});
		assertEquals(NVR, ((EyeHomeDevice) list.getAdapter().getItem(0)).getDeviceName());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(db.getImageMediaInfos(mApp, name).isEmpty());
		assertFalse(db.isFavorite(name, 2));
	}

	/** A day on which the stand-in DVR recorded on every channel; its channel 2 from 00:05:04 on (normal recordings). */
	private static final int YEAR = 2024, MONTH = 3, DAY = 5;

	/** The playback picker the playback screen asked for, on the picked day and record type, the DVR's channels shown. */
	private ExpandableListView picker(int type) {
		RemotePlaybackSelChannelActivity picker = over(RemotePlaybackSelChannelActivity.class);
		click(picker, R.id.playback_day_btn);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(YEAR, MONTH - 1, DAY);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(String.format("%04d-%02d-%02d", YEAR, MONTH, DAY), text(picker.getWindow().getDecorView(), R.id.playback_day_btn));
		((CustomTypePicker) picker.findViewById(R.id.playback_type_picker)).setValue(type);
		ExpandableListView channels = (ExpandableListView) picker.findViewById(R.id.playbacklistview);
		channels.expandGroup(0);
		idle();
		return channels;
	}

	private static Calendar utc(long ms) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(ms);
		return c;
	}

	/** The second of the day of the last frame of the DVR's channel, waiting for one from the picked day. */
	private int playing(final int channel) throws Exception {
		final int dvrId = device(DVR).getDvrId();
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				Calendar c = utc(SCDevice.getInstance().getPlayTime(dvrId, channel) / 1000);
				return c.get(Calendar.YEAR) == YEAR && c.get(Calendar.MONTH) == MONTH - 1 && c.get(Calendar.DAY_OF_MONTH) == DAY;
			}
		});
		Calendar c = utc(SCDevice.getInstance().getPlayTime(dvrId, channel) / 1000);
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	private String speed(View screen) {
		return text(screen, R.id.playback_Playff_text);
	}

	@Test
	public void playbackOfADayInOnePaneWithItsControlsThenInSeveralPanes() throws Exception {
		main(DVR);
		RemoteVideoPlayActivity playback = (RemoteVideoPlayActivity) menu(R.drawable.menu_playback);
		final View screen = playback.getView();
		List<VideoViewerLayout> panes = new ArrayList<VideoViewerLayout>();
		find(screen, VideoViewerLayout.class, panes);
		tap(panes.get(0).findViewById(R.id.video_viewer_plus));
		ExpandableListView channels = picker(1);
		// row 0 is the DVR, row 2 its second channel
		clickRow(channels, 2);
		back();
		int start = playing(1);
		assertTrue("from " + start, start >= 304 && start < 400);
		assertEquals(DVR, text(screen, R.id.playback_devinfo_text));
		assertEquals(mMain.getString(R.string.channel) + " 02", text(screen, R.id.playback_channelinfo_text));
		assertEquals(View.GONE, panes.get(0).findViewById(R.id.video_viewer_plus).getVisibility());
		// the time bar holds the day's normal recordings of the channel
		List<VideoHourOfDayInfo> segments = playback.getExistVideoOneDayInfosList(device(DVR).getDvrId(), 1, YEAR, MONTH, DAY)
				.getVideoHourOfDayInfoList();
		assertEquals(304, segments.get(0).getStartSeconds());
		for (VideoHourOfDayInfo segment : segments) {
			assertEquals(1, segment.getType());
		}

		// pause, resume, slower, faster, a single frame
		click(mMain, R.id.playback_pause_btn);
		assertEquals(mMain.getString(R.string.msg_pause), speed(screen));
		sleep(300);
		final int paused = playing(1);
		sleep(600);
		assertEquals(paused, playing(1));
		click(mMain, R.id.playback_pause_btn);
		assertEquals("x1", speed(screen));
		AppHost.waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return playing(1) > paused;
			}
		});
		click(mMain, R.id.playback_play_slow_btn);
		assertEquals("x1/2", speed(screen));
		click(mMain, R.id.playback_play_fast_btn);
		click(mMain, R.id.playback_play_fast_btn);
		assertEquals("x2", speed(screen));
		click(mMain, R.id.playstep_btn);
		assertEquals(mMain.getString(R.string.msg_sing_fram), speed(screen));
		click(mMain, R.id.playback_pause_btn);
		assertEquals("x1", speed(screen));

		// seek: the finger drags the time bar 300 px to the left, later in the day
		final int before = playing(1);
		TimeBarHorizontalScrollView bar = find(screen, TimeBarHorizontalScrollView.class, new ArrayList<TimeBarHorizontalScrollView>());
		long t = SystemClock.uptimeMillis();
		int x = bar.getWidth() / 2;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 30, 10, 0));
		}
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x - 300, 10, 0));
		AppHost.waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return playing(1) > before + 60;
			}
		});

		// a snapshot and a recording of the pane
		click(mMain, R.id.playback_snapshot_btn);
		panes.get(0).getmOperationBtn().performClick();
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return mMain.getString(R.string.msg_screenshot_save_succeed).equals(toast());
			}
		});
		List<MediaInfo> pictures = DBhelper.getInstance(mApp).getImageMediaInfos(mApp, DVR);
		assertEquals(1, pictures.size());
		assertTrue(new File(ApplicationAttr.getSnapshotImageDir() + pictures.get(0).getImageName()).length() > 0);
		click(mMain, R.id.playback_record_btn);
		panes.get(0).getmOperationBtn().performClick();
		sleep(1000);
		panes.get(0).getmOperationBtn().performClick();
		idle();
		assertEquals(mMain.getString(R.string.record_done), toast());
		final List<MediaInfo> records = DBhelper.getInstance(mApp).getRecordMediaInfos(mApp, DVR);
		assertEquals(1, records.size());
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return new File(ApplicationAttr.getRecordVideoDir() + records.get(0).getVideoName()).length() > 0;
			}
		});

		// several channels: the head's button, then channels 1 and 3 of the DVR, each in its pane
		playback.mHead.mNextBtn.performClick();
		channels = picker(0);
		for (int row : new int[] { 1, 3 }) {
			channels.getChildAt(row).performClick();
			idle();
		}
		click(top(), R.id.select_btn);
		back();
		for (int ch : new int[] { 0, 2 }) {
			assertTrue(playing(ch) >= 0);
		}
		for (int i = 0; i < 4; i++) {
			assertEquals(i >= 2 ? View.VISIBLE : View.GONE, panes.get(i).findViewById(R.id.video_viewer_plus).getVisibility());
		}

		// the phone turned to landscape: the same main screen shows the landscape layout at full
		// screen, and the video goes on; then back
		turn("land");
		assertNotNull(mMain.findViewById(R.id.playback_menu_layout_land));
		assertTrue((mMain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		final int turned = playing(0);
		AppHost.waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return playing(0) > turned;
			}
		});
		turn("port");
		assertNull(mMain.findViewById(R.id.playback_menu_layout_land));
	}

	@Test
	public void playbackFirstOpenedInLandscapeChoosesAPaneAndTakesItsSnapshot() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		main(DVR);
		RemoteVideoPlayActivity playback = (RemoteVideoPlayActivity) menu(R.drawable.menu_playback);
		List<VideoViewerLayout> panes = new ArrayList<VideoViewerLayout>();
		find(playback.getView(), VideoViewerLayout.class, panes);
		tap(panes.get(0).findViewById(R.id.video_viewer_plus));
		clickRow(picker(1), 2);
		back();
		playing(1);
		// landscape has no device and channel labels: the pane is still chosen, and its snapshot taken
		tap(panes.get(0));
		assertEquals("x1", speed(playback.getView()));
		click(mMain, R.id.playback_snapshot_btn);
		panes.get(0).getmOperationBtn().performClick();
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return mMain.getString(R.string.msg_screenshot_save_succeed).equals(toast());
			}
		});
	}

	/** The phone turned: Android hands the new orientation to the main screen, which stays the same. */
	private void turn(String orientation) {
		RuntimeEnvironment.setQualifiers("+" + orientation);
		assertSame(mMain, mScreens.get(0).configurationChange().get());
		idle();
	}

	/** Taps the button of the latest dialog that shows label. */
	private static void press(String label) {
		List<Button> buttons = new ArrayList<Button>();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, buttons);
		for (Button button : buttons) {
			if (label.equals(button.getText().toString())) {
				button.performClick();
			}
		}
		idle();
	}

	/** A finger swipes from right to left across a view. */
	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		int w = view.getWidth(), y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.8f - i * 0.06f), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
		idle();
	}

	@Test
	public void picturesByDeviceInAGridThenFullScreenWithSwipeSlideshowAndDelete() throws Exception {
		main(DVR);
		DBhelper db = DBhelper.getInstance(mApp);
		long now = System.currentTimeMillis();
		String[] names = { "IMAGE_a.jpg", "IMAGE_b.jpg", "IMAGE_c.jpg", "IMAGE_d.jpg", "IMAGE_e.jpg" };
		for (int i = 0; i < names.length; i++) {
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(ApplicationAttr.getSnapshotImageDir() + names[i]));
			db.savePicture(i < 4 ? DVR : "Shop", i % 4, names[i], String.valueOf(now - (names.length - i) * 60000L));
		}
		Fragment pictures = menu(R.drawable.menu_image);
		String rows = texts(pictures.getView());
		assertTrue(rows, rows.contains(DVR + "\n" + count(4)) && rows.contains("Shop\n" + count(1)));
		clickRow((AdapterView<?>) pictures.getView().findViewById(R.id.recordmainlistview), 0);
		SnapShotGridActivity grid = over(SnapShotGridActivity.class);
		AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.snapshot_gridview);
		assertEquals(4, cells.getAdapter().getCount());
		// a long press selects, the bar deletes the picture and its file
		cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(3), 3, 0);
		click(grid, R.id.snapshot_grid_delete_btn);
		assertEquals(3, cells.getAdapter().getCount());
		assertFalse(new File(ApplicationAttr.getSnapshotImageDir() + "IMAGE_a.jpg").exists());

		// full screen, newest first; a swipe shows the next
		clickRow(cells, 0);
		SnapshotDisplayActivity display = over(SnapshotDisplayActivity.class);
		final View page = display.getWindow().getDecorView();
		assertEquals("IMAGE_d.jpg\n1/3", text(page, R.id.image_name_text) + "\n" + text(page, R.id.image_position_text));
		// channels are stored 0-based and shown 1-based, on the page and in the mail
		assertEquals("Channel4", text(page, R.id.image_channel_text));
		click(display, R.id.image_send_btn);
		Intent mail = shadowOf(mApp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Channel : 4"));
		swipeLeft(display.findViewById(R.id.snapshot_viewpager));
		assertEquals("IMAGE_c.jpg\n2/3", text(page, R.id.image_name_text) + "\n" + text(page, R.id.image_position_text));
		// the slideshow goes on to the last, then round to the first
		click(display, R.id.image_play_btn);
		for (final String shown : new String[] { "3/3", "1/3" }) {
			AppHost.waitUntil(new Condition() {
				public boolean holds() {
					return shown.equals(text(page, R.id.image_position_text));
				}
			});
		}
		click(display, R.id.image_play_btn);
		// delete the middle one, after the question: the next one takes its place
		swipeLeft(display.findViewById(R.id.snapshot_viewpager));
		click(display, R.id.image_delete_btn);
		press(display.getString(R.string.confirm));
		assertFalse(new File(ApplicationAttr.getSnapshotImageDir() + "IMAGE_c.jpg").exists());
		assertEquals(2, db.getImageMediaInfos(mApp, DVR).size());
		assertEquals("IMAGE_b.jpg\nChannel2\n2/2", text(page, R.id.image_name_text) + "\n"
				+ text(page, R.id.image_channel_text) + "\n" + text(page, R.id.image_position_text));
		display.findViewById(R.id.head_undo_btn).performClick();
		back();
		assertEquals(2, cells.getAdapter().getCount());
		grid.findViewById(R.id.head_undo_btn).performClick();
		back();
		rows = texts(pictures.getView());
		assertTrue(rows, rows.contains(DVR + "\n" + count(2)));
	}

	@Test
	public void alarmPlaysItsChannelLiveThenItsRecordingOfThatDay() throws Exception {
		// from a notification: the main screen starts with the alarm
		main(new Intent(mApp, MainActivity.class).putExtra("devicename", DVR).putExtra("title_str", "Motion")
				.putExtra("channel", "2").putExtra("msg_str", "CH 03").putExtra("pushType", 0), DVR);
		playsLive(DVR, 2);
		assertEquals(1, PNotificationService.mAlarmInfoList.size());
		assertEquals("2", PNotificationService.mAlarmInfoList.get(0).getChannel());

		// in the foreground: an alarm with its time plays back that day
		Calendar at = Calendar.getInstance();
		at.clear();
		at.set(YEAR, MONTH - 1, DAY, 10, 0);
		Intent alarm = new Intent("com.dallatia.intent.action.PLAY_ALARM_VIDEO").putExtra("devicename", DVR)
				.putExtra("channel", "1").putExtra("play_time", at.getTimeInMillis()).putExtra("push", true)
				.putExtra("isPlayLive", false).putExtra("type", -1);
		LocalBroadcastManager.getInstance(mApp).sendBroadcast(alarm);
		idle();
		assertTrue(shown() instanceof RemoteVideoPlayActivity);
		// from the alarm's time, not from the start of the day
		assertTrue(playing(1) >= 10 * 3600);
		View screen = shown().getView();
		// the first window shows the channel's frames, and its time bar the alarm's time
		VideoViewerLayout pane = find(screen, VideoViewerLayout.class, new ArrayList<VideoViewerLayout>());
		assertEquals(View.GONE, pane.findViewById(R.id.video_viewer_plus).getVisibility());
		final String frame = File.createTempFile("frame", ".jpg").getPath();
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return SCDevice.snapshot(device(DVR).getDvrId(), 1, frame, 0) == 1;
			}
		});
		View bar = find(screen, TimeBarHorizontalScrollView.class, new ArrayList<TimeBarHorizontalScrollView>());
		final TimeBarUtil util = ReflectionHelpers.getField(bar, "mTimeBarUtil");
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return util.getSelectTime().get(Calendar.HOUR_OF_DAY) == 10;
			}
		});
		assertEquals(DVR, text(screen, R.id.playback_devinfo_text));
		assertEquals(mMain.getString(R.string.channel) + " 02", text(screen, R.id.playback_channelinfo_text));
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceWithinThreeSecondsTearsDownAndEndsTheProcess() throws Exception {
		main(DVR, NVR);
		mMain.onBackPressed();
		assertEquals(mMain.getString(R.string.press_twotime_quit), toast());
		assertFalse(mMain.isFinishing());
		DBhelper db = DBhelper.getInstance(mApp);
		final int[] exit = { -1 };
		SecurityManager system = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			mMain.onBackPressed();
			idle();
		} catch (RuntimeException e) {
			// the end of the process, stopped
		} finally {
			System.setSecurityManager(system);
		}
		assertEquals(0, exit[0]);
		assertTrue(mMain.isFinishing());
		assertTrue(Intents.isDeInitLib && !Intents.isInitLib);
		assertNull(DevicesManager.getInstance(mApp).getAllDevices());
		assertNull(db.getSqlDB());
	}
}

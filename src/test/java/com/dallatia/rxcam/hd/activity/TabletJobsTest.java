package com.dallatia.rxcam.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.AppHost;
import com.dallatia.rxcam.AppHost.Condition;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.customwigdet.DragExpandableListView;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.hd.timebar.CalendarProgressBar;
import com.dallatia.rxcam.hd.timebar.TimeBarsLayout;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.viewdata.AlarmInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;
import com.dallatia.rxcam.viewdata.NotificationInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import com.gc.materialdesign.views.ButtonIconText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** The tablet's jobs, driven from its start screen or main screen as a user drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TABLET)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabletJobsTest {
	private static final String DVR = "DVR-4CH";
	private static final String NVR = "NVR-8CH";

	private Application mApp;
	private MainFragmentActivity mActivity;
	private ActivityController<MainFragmentActivity> mMain;
	private long mLastSave;


	/** What one process run would start with: no devices, no open sessions, no screens. */
	@Before
	public void freshProcess() {
		mApp = RuntimeEnvironment.getApplication();
		AppHost.freshProcess();
	}

	/** The main screen after the splash's start-up work (as StartupActivity does it). */
	private void mainScreen() {
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		mMain = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		mActivity = mMain.get();
	}

	/** The main screen after the splash's start-up work, with the two recorders stored and logged in. */
	private void mainWithRecorders() throws Exception {
		DBhelper db = db();
		db.insertEyeHomeDevice(DVR, "127.0.0.1", 9000, "", "admin", "admin1234", 4, 0, "", "", 0);
		db.insertEyeHomeDevice(NVR, "", 9000, "NVR20240008", "admin", "nvradmin88", 8, 1, "NVR20240008", "", 0);
		mainScreen();
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return device(DVR).isLogined() && device(NVR).isLogined();
			}
		});
		// the Live tab restores the last session 4 s after it opens (there is none yet)
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
	}

	private EyeHomeDevice device(String name) {
		return DevicesManager.getInstance(mApp).getEyeHomeDeviceByDevName(name);
	}

	/** Lets ms pass; the main thread's clock goes along with the real one. */
	private static void pass(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
	}


	private View view(int id) {
		View v = mActivity.findViewById(id);
		assertNotNull(v);
		return v;
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	private void click(int id) {
		view(id).performClick();
		AppHost.idle();
	}

	/** The picture in this file, or null when there is none. */
	private static Bitmap picture(String path) throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** Waits for a toast with this text. */
	private void waitToast(final String text) throws Exception {
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return ShadowToast.showedCustomToast(text, R.id.toast_message);
			}
		});
	}

	private TabHost tabs() {
		return (TabHost) view(android.R.id.tabhost);
	}

	/** Taps a tab of the side bar. */
	private void tab(String tag) {
		int index = Arrays.asList("live", "playback", "localplay", "picture", "setting", "help").indexOf(tag);
		tabs().getTabWidget().getChildTabViewAt(index).performClick();
		AppHost.idle();
		assertEquals(tag, tabs().getCurrentTabTag());
	}

	private String str(int id) {
		return mActivity.getString(id);
	}

	private DBhelper db() {
		return DBhelper.getInstance(mApp);
	}

	/** Taps OK in the confirmation shown and returns its question. */
	private String confirm() {
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.delete_device_ok).performClick();
		AppHost.idle();
		return ((TextView) prompt.findViewById(R.id.prompt_dialog_msg)).getText().toString();
	}

	@Test
	public void startsOnTheLiveTabInLandscape() throws Exception {
		Activity splash = AppHost.launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, splash.getRequestedOrientation());
		Activity main = AppHost.next(10000);
		assertTrue(main instanceof MainFragmentActivity);
		mActivity = (MainFragmentActivity) main;
		assertEquals("live", tabs().getCurrentTabTag());
		assertEquals(str(R.string.title_menu_live), text(R.id.navigationbar_module_title));
		assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("live"));
		assertEquals(View.VISIBLE, view(R.id.device_list_expandble).getVisibility());
	}

	/** Saves the form from the head bar; the app takes one save in 3 s. */
	private void save() throws Exception {
		long wait = mLastSave + 3100 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		click(R.id.action_btn);
		mLastSave = System.currentTimeMillis();
		AppHost.idle();
	}

	private View settingPage() {
		return ((ViewGroup) view(R.id.setting_items_content)).getChildAt(0);
	}

	/** The camera's scan of this id comes back to the main screen. */
	private void scanned(String id) {
		shadowOf(mActivity).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("decode_content", id));
		AppHost.idle();
	}

	/** Fills the add form: login mode 0 address, 1 device id, 2 product id. */
	private void fillForm(String name, int mode, String address, String password) {
		type(R.id.dev_name_text, name);
		((Spinner) view(R.id.dev_login_mode_spinner)).setSelection(mode);
		AppHost.idle();
		type(mode == 0 ? R.id.dev_ip_text : mode == 1 ? R.id.dev_ddns_id_text : R.id.dev_product_id_text, address);
		type(R.id.dev_passwd_text, password);
	}

	/** A login from the form opens the Live tab playing the device; the user comes back to Settings. */
	private void waitLiveThenSettings() throws Exception {
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return "live".equals(tabs().getCurrentTabTag());
			}
		});
		tab("setting");
	}

	private void touch(View v, int action, float x, float y, long at) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now + at, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
		AppHost.idle();
	}

	/** A finger put down at (x, y) and lifted dx further on. */
	private void tap(View v, float x, float y, float dx) {
		touch(v, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(v, MotionEvent.ACTION_UP, x + dx, y, 50);
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
	}

	/** The rows of the Settings device list as shown, one a line. */
	private String rows(ListView list) {
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown += ((TextView) row.findViewById(R.id.item_device_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.item_info)).getText() + "\n";
		}
		return shown;
	}

	@Test
	public void addEditAndDeleteDevicesInSettings() throws Exception {
		mainScreen();
		tab("setting");
		click(R.id.action_btn);
		// the camera's scan comes back to the screen made anew meanwhile (as after a configuration
		// change), which shows Live: the form it was for is gone
		click(R.id.openCameraBut);
		mActivity = mMain.recreate().get();
		scanned("NVR20240008");
		assertEquals("live", tabs().getCurrentTabTag());
		tab("setting");
		click(R.id.action_btn);
		assertEquals(str(R.string.title_config_new_devices), text(R.id.setting_head_title));
		// by address, with a too short password first
		fillForm(DVR, 0, "127.0.0.1", "admin12");
		save();
		waitToast(str(R.string.limit_password_length_before) + "8~13" + str(R.string.limit_password_length_after));
		type(R.id.dev_passwd_text, "admin1234");
		save();
		waitLiveThenSettings();
		// by device id, with a wrong password first
		click(R.id.action_btn);
		fillForm(NVR, 1, "", "wrongpass1");
		click(R.id.openCameraBut);
		scanned("NVR20240008");
		assertEquals("NVR20240008", text(R.id.dev_ddns_id_text));
		assertEquals(View.GONE, view(R.id.dev_port_text_row).getVisibility());
		save();
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return text(R.id.dev_connect_status_text).equals(str(R.string.msg_connect_passworderror));
			}
		});
		assertTrue(!device(NVR).isLogined());
		type(R.id.dev_passwd_text, "nvradmin88");
		save();
		waitLiveThenSettings();
		assertEquals("nvradmin88", db().getAllDevices()[1].getUsrPassword());
		// by product id
		click(R.id.action_btn);
		fillForm("HVR-8CH", 2, "PID80066001", "hybrid2024");
		save();
		waitLiveThenSettings();

		ListView list = (ListView) settingPage();
		String count = "," + str(R.string.label_channels_count);
		assertEquals(DVR + " " + str(R.string.label_ip_address) + ":127.0.0.1:9000" + count + ":4\n"
				+ NVR + " " + str(R.string.label_device_id) + ":NVR20240008" + count + ":8\n"
				+ "HVR-8CH " + str(R.string.label_device_reg_product_id) + ":PID80066001" + count + ":8\n", rows(list));
		assertEquals(3, db().getAllDevices().length);

		// edit: rename the hybrid recorder, which logs in as it is and plays again
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		AppHost.idle();
		assertEquals(str(R.string.title_edit_device), text(R.id.setting_head_title));
		assertEquals("PID80066001", text(R.id.dev_product_id_text));
		type(R.id.dev_name_text, "HVR-Hall");
		save();
		waitLiveThenSettings();
		assertEquals("HVR-Hall", db().getAllDevices()[2].getDeviceName());
		assertTrue(device("HVR-Hall").isLogined());

		// delete the DVR: swipe its row, tap the menu's delete, confirm
		list = (ListView) settingPage();
		swipeDelete(list, 0);
		assertEquals(str(R.string.msg_confirm_delete_devices), confirm());
		assertEquals(2, list.getAdapter().getCount());
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return db().getAllDevices().length == 2 && device(DVR) == null;
			}
		});
		assertEquals(NVR, db().getAllDevices()[0].getDeviceName());
	}

	/** Swipes the row at this position to the left and taps the delete item its menu shows. */
	private void swipeDelete(AbsListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() * 0.8f, y, 0);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() * 0.5f, y, 30);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() * 0.2f, y, 60);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() * 0.2f, y, 90);
		tap(list, list.getWidth() - 5, y, 0);
	}

	private ViewGroup grid() {
		return (ViewGroup) view(R.id.pager);
	}

	private PlayVideoData cell(int position) {
		return PlayVideoViewerManager.getInstance().getPlayVideoData(position);
	}

	/** Long-presses a row of the device list and drags it onto the grid at (gx, gy) of the grid. */
	private void drag(int flatPosition, float gx, float gy) {
		DragExpandableListView list = (DragExpandableListView) view(R.id.device_list_expandble);
		View row = list.getChildAt(flatPosition - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y, 0);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		for (int i = 1; i <= 4; i++) {
			touch(list, MotionEvent.ACTION_MOVE, x + (list.getRight() + gx - x) * i / 4, y + (gy - y) * i / 4, 1000 + i * 30);
		}
		touch(list, MotionEvent.ACTION_UP, list.getRight() + gx, gy, 1200);
	}

	private static Bitmap shot(View view) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	/** Whether a video surface shows black in its middle, as it does with no frame. */
	private static boolean black(View surface) {
		return shot(surface).getPixel(surface.getWidth() / 2, surface.getHeight() / 2) == Color.BLACK;
	}

	/** The window at this position plays its stream and shows a drawn frame, not black. */
	private void waitPlaying(final int position) throws Exception {
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				if (!cell(position).isPlaySuccessful()) {
					return false;
				}
				return !black(grid().getChildAt(position).findViewById(R.id.video_viewer_surface));
			}
		});
	}

	/** Drags the DVR onto the grid; its four channels play in the first four windows. */
	private void dragDvr() throws Exception {
		drag(0, 100, 100);
		Set<Integer> channels = new TreeSet<Integer>();
		for (int position = 0; position < 4; position++) {
			waitPlaying(position);
			assertEquals(DVR, cell(position).getDeviceName());
			channels.add(cell(position).getChannel());
		}
		assertEquals("[0, 1, 2, 3]", channels.toString());
	}

	@Test
	public void liveViewOfADevicesChannelsDraggedOntoTheGrid() throws Exception {
		mainWithRecorders();
		// the whole DVR onto the grid: its four channels fill the page
		dragDvr();
		// one NVR channel onto the window after them, which the full grid grew to offer
		ExpandableListView list = (ExpandableListView) view(R.id.device_list_expandble);
		list.expandGroup(1);
		AppHost.idle();
		View target = grid().getChildAt(4);
		drag(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)),
				target.getLeft() + target.getWidth() / 2f - grid().getScrollX(), target.getTop() + target.getHeight() / 2f);
		waitPlaying(4);
		assertEquals(NVR, cell(4).getDeviceName());
		assertEquals(2, cell(4).getChannel());
		assertEquals(6, PlayVideoViewerManager.getInstance().getShowViews());
	}

	/** The main screen with the DVR's four channels playing in the grid. */
	private void liveDvr() throws Exception {
		mainWithRecorders();
		dragDvr();
	}

	/** Taps a window of the grid's page once, or twice as a user enlarges it or brings the grid back. */
	private void tapCell(int position, int taps) throws Exception {
		View target = grid().getChildAt(position);
		float x = target.getLeft() + target.getWidth() / 2f - grid().getScrollX();
		float y = target.getTop() + target.getHeight() / 2f;
		for (int i = 0; i < taps; i++) {
			touch(grid(), MotionEvent.ACTION_DOWN, x, y, i * 150);
			touch(grid(), MotionEvent.ACTION_UP, x, y, i * 150 + 50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	@Test
	public void snapshotAndRecordDuringLive() throws Exception {
		liveDvr();
		tapCell(1, 1);
		click(R.id.live_capture_btn);
		tapCell(2, 1);
		click(R.id.live_capture_btn);
		record(3);
		waitToast(str(R.string.msg_screenshot_save_succeed));
		waitToast(str(R.string.record_done));
		DBhelper db = db();
		List<MediaInfo> pictures = db.getImageMediaInfos(mApp, DVR);
		assertEquals(2, pictures.size());
		assertEquals(cell(1).getChannel(), pictures.get(0).getChannel());
		assertEquals(cell(2).getChannel(), pictures.get(1).getChannel());
		List<MediaInfo> records = db.getRecordMediaInfos(mApp, DVR);
		assertEquals(1, records.size());
		assertEquals(cell(3).getChannel(), records.get(0).getChannel());
		assertTrue(new File(ApplicationAttr.getRecordVideoDir() + records.get(0).getVideoName()).length() > 0);
		// the snapshots and the recording's thumbnail are JPEG pictures of the drawn frames
		final String[] images = { pictures.get(0).getImageName(), pictures.get(1).getImageName(), records.get(0).getImageName() };
		AppHost.waitUntil(new Condition() {
			public boolean holds() throws IOException {
				for (String image : images) {
					if (picture(ApplicationAttr.getSnapshotImageDir() + image) == null) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Taps a button of the tool bar's stream-quality choice; window 1 plays that stream again. */
	private void chooseQuality(int buttonId, final int stream) throws Exception {
		click(R.id.live_quality_btn);
		View popup = shadowOf(mApp).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, popup.findViewById(buttonId).getVisibility());
		popup.findViewById(buttonId).performClick();
		AppHost.idle();
		click(R.id.live_quality_btn);
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return cell(1).getStreamType() == stream;
			}
		});
		waitPlaying(1);
	}

	@Test
	public void streamQualityRestartsTheSelectedWindow() throws Exception {
		liveDvr();
		int channel = cell(1).getChannel();
		// the DVR's windows play its sub stream; one enlarged window offers the main stream too
		assertEquals(1, cell(1).getStreamType());
		tapCell(1, 2);
		assertEquals(1, PlayVideoViewerManager.getInstance().getShowViews());
		chooseQuality(R.id.live_clear_button, 0);
		chooseQuality(R.id.live_balance_button, 1);
		assertEquals(channel, cell(1).getChannel());
		// the other windows kept their streams
		assertEquals(1, cell(2).getStreamType());
		assertTrue(cell(2).isPlaySuccessful());
	}

	/** The first group of the Live tab's device list as shown: its title and its channels. */
	private String firstGroup() {
		ExpandableListView list = (ExpandableListView) view(R.id.device_list_expandble);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder(((TextView) adapter.getGroupView(0, true, null, list)
				.findViewById(R.id.setting_item_name)).getText());
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			shown.append(i == 0 ? ": " : ", ").append(((TextView) adapter.getChildView(0, i, false, null, list)
					.findViewById(R.id.live_devicelist_channel_text)).getText());
		}
		return shown.toString();
	}

	/** Taps the row at this flat position of a list, as laid out on the screen. */
	private void tapRow(AbsListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		AppHost.idle();
	}

	private String channelName(int channel) {
		return str(R.string.channel) + String.format(" %02d", channel + 1);
	}

	@Test
	public void favouritesFromLiveAndFromTheSettingsPage() throws Exception {
		liveDvr();
		DBhelper db = db();
		int one = cell(1).getChannel();
		int two = cell(2).getChannel();
		tapCell(1, 1);
		click(R.id.live_favorite_btn);
		waitToast(str(R.string.msg_favorite_add));
		tapCell(2, 1);
		click(R.id.live_favorite_btn);
		assertEquals(str(R.string.title_favorites) + ": " + channelName(one) + ", " + channelName(two), firstGroup());
		// a second tap takes the first one out again
		tapCell(1, 1);
		click(R.id.live_favorite_btn);
		waitToast(str(R.string.msg_favorite_del));
		assertTrue(!db.isFavorite(DVR, one) && db.isFavorite(DVR, two));
		assertEquals(str(R.string.title_favorites) + ": " + channelName(two), firstGroup());

		// the Settings page lists every channel with a check box; a tap adds NVR channel 6
		tab("setting");
		ListView items = (ListView) view(R.id.setting_itemlist);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (items.getChildAt(i).getId() == R.drawable.setting_myfavorites) {
				tapRow(items, i);
			}
		}
		assertEquals(str(R.string.title_favorites), text(R.id.setting_head_title));
		ExpandableListView page = (ExpandableListView) view(R.id.favorite_channel_listview);
		tapRow(page, 0);
		View row = page.getChildAt(page.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, two)));
		assertTrue(((CheckBox) row.findViewById(R.id.favorite_channel_check)).isChecked());
		tapRow(page, page.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
		int nvrRow = page.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 5));
		tapRow(page, nvrRow);
		assertTrue(((CheckBox) page.getChildAt(nvrRow).findViewById(R.id.favorite_channel_check)).isChecked());
		assertTrue(db.isFavorite(NVR, 5));

		// back in Live, the Favourites group dragged onto the grid plays both
		tab("live");
		assertEquals(str(R.string.title_favorites) + ": " + channelName(two) + ", " + channelName(5), firstGroup());
		drag(0, 100, 100);
		waitPlaying(0);
		waitPlaying(1);
		assertEquals(DVR + two, cell(0).getDeviceName() + cell(0).getChannel());
		assertEquals(NVR + 5, cell(1).getDeviceName() + cell(1).getChannel());
	}

	/** Where the calendar draws this day of the month it shows (its cells are a 7 x 6 grid). */
	private static float[] dayCentre(CalendarView calendar, int day) {
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(calendar.getYear(), calendar.getMonth() - 1, 1);
		int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		float w = calendar.getWidth() / 7f;
		float h = calendar.getHeight() / 6f;
		return new float[] { (index % 7) * w + w / 2, (index / 7) * h + h / 2, Math.min(w, h) };
	}

	/** Taps (or with dx swipes across) the calendar's cell of this day. */
	private void touchDay(CalendarView calendar, int day, float dx) {
		float[] at = dayCentre(calendar, day);
		tap(calendar, at[0], at[1], dx);
	}

	/** The days the calendar shows marked (a disc behind the number) as having recordings. */
	private Set<Integer> markedDays(CalendarView calendar) {
		Bitmap shot = shot(calendar);
		Calendar month = Calendar.getInstance();
		month.set(calendar.getYear(), calendar.getMonth() - 1, 1);
		Set<Integer> marked = new TreeSet<Integer>();
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			float[] at = dayCentre(calendar, day);
			if (shot.getPixel((int) (at[0] - at[2] * 0.3f), (int) at[1]) == mActivity.getResources().getColor(R.color.calendar_video_day)) {
				marked.add(day);
			}
		}
		return marked;
	}

	/** Taps a channel of the playback device list: its month is searched and it is chosen. */
	private Set<Integer> tapChannel(ExpandableListView list, CalendarView calendar, int channel) throws Exception {
		View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, channel)));
		tap(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
		Set<Integer> marked = new TreeSet<Integer>();
		long end = System.currentTimeMillis() + 5000;
		while (marked.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			AppHost.idle();
			marked = markedDays(calendar);
		}
		return marked;
	}

	private long barSeconds(int window) {
		TimeBarsLayout bars = (TimeBarsLayout) view(R.id.playback_progressbar);
		return bars.getTimeBarUtil(window).getSelectTime().getTimeInMillis() / 1000;
	}

	/** Lets 3 s of playing pass; the window's bar time moves on, or stays. */
	private void waitBarMoves(int window, boolean moves) throws Exception {
		long start = barSeconds(window);
		pass(3000);
		assertEquals(moves, barSeconds(window) > start);
	}

	@Test
	public void playbackOfTwoChannelsOnADayOfLastMonth() throws Exception {
		mainWithRecorders();
		tab("playback");
		// the page is made anew each time its tab is chosen; the one left is let go, not kept
		Fragment left = mActivity.getSupportFragmentManager().findFragmentByTag("playback");
		tab("picture");
		tab("playback");
		assertNull(left.getActivity());
		CalendarView calendar = ((CalendarLayout) view(R.id.mycalendar)).getMainView();
		// a swipe to the right shows the month before
		int month = calendar.getMonth();
		touchDay(calendar, 15, calendar.getWidth() / 2f);
		assertEquals(month == 1 ? 12 : month - 1, calendar.getMonth());
		ExpandableListView list = (ExpandableListView) view(R.id.playback_devicelist_expandble);
		tapRow(list, 0);
		Set<Integer> days = tapChannel(list, calendar, 1);
		Set<Integer> both = new TreeSet<Integer>(days);
		both.retainAll(tapChannel(list, calendar, 2));
		assertTrue(both.size() > 0);
		final int day = both.iterator().next();
		touchDay(calendar, day, 0);
		assertEquals(day, calendar.getmTouchedCell().getDayOfMonth());
		// the chosen channels' recordings of that day are searched: each window's bar draws them
		click(R.id.playback_search_channels_time);
		final int[] bars = { R.id.playback_progress_bar_one, R.id.playback_progress_bar_two };
		for (int window = 0; window < 2; window++) {
			final CalendarProgressBar bar = (CalendarProgressBar) view(bars[window]);
			final int channel = window + 1;
			AppHost.waitUntil(new Condition() {
				public boolean holds() {
					VideoOneDayInfo info = bar.getmVideoOneDayInfo();
					return info != null && info.getDay() == day && info.getChannel() == channel
							&& info.getVideoHourOfDayInfoList().size() > 0;
				}
			});
		}
		// then played
		click(R.id.playback_playall_btn);
		waitPlaying(0);
		waitPlaying(1);
		assertEquals(DVR + 1, cell(0).getDeviceName() + cell(0).getChannel());
		assertEquals(DVR + 2, cell(1).getDeviceName() + cell(1).getChannel());
		// play, pause and play again: the first window's bar follows the played time
		tapCell(0, 1);
		waitBarMoves(0, true);
		click(R.id.playback_pause_btn);
		assertEquals(str(R.string.msg_pause), text(R.id.playback_speed_text));
		waitBarMoves(0, false);
		click(R.id.playback_start_btn);
		assertEquals("x1", text(R.id.playback_speed_text));
		waitBarMoves(0, true);
		// speed up twice, down twice
		click(R.id.playback_fast_btn);
		click(R.id.playback_fast_btn);
		assertEquals("x4", text(R.id.playback_speed_text));
		click(R.id.playback_flow_btn);
		assertEquals("x2", text(R.id.playback_speed_text));
		click(R.id.playback_flow_btn);
		assertEquals("x1", text(R.id.playback_speed_text));
		// seek: the bar dragged an hour or more on, playback goes on from there
		final long before = barSeconds(0);
		dragBar(-200);
		final long target = barSeconds(0);
		assertTrue(target - before > 3600);
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return barSeconds(0) > target + 2;
			}
		});
		// synced: the windows play one timeline, and one whose channel recorded nothing at that
		// moment draws no frame of it
		click(R.id.playback_sync_checkbox);
		click(R.id.playback_playall_btn);
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return SCDevice.getInstance().getPlayTimeSync() > 0;
			}
		});
		click(R.id.playback_pause_btn);
		pass(500);
		long clock = SCDevice.getInstance().getPlayTimeSync();
		for (int channel = 1; channel <= 2; channel++) {
			long shown = shownTime(channel);
			assertTrue(shown + " at " + clock, shown == -1 || shown == clock);
		}
		// a seek on the bar to a moment both channels recorded: both windows show it
		click(R.id.playback_start_btn);
		final int middle = bothRecorded();
		float dx = (middle - barSeconds(0) % 86400) * ((TimeBarsLayout) view(R.id.playback_progressbar)).getTimeBarUtil(0).getOneSecWidth();
		dragBar(-dx - Math.signum(dx) * ViewConfiguration.get(mActivity).getScaledTouchSlop());
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return Math.abs(shownTime(1) / 1000000 % 86400 - middle) < 600 && Math.abs(shownTime(2) / 1000000 % 86400 - middle) < 600;
			}
		});
		click(R.id.playback_pause_btn);
		pass(500);
		assertEquals(shownTime(1), shownTime(2));
	}

	/** The frame time the window of this DVR channel draws. */
	private long shownTime(int channel) {
		return SCDevice.getInstance().getPlayTime(cell(0).getDvrId(), channel);
	}

	/** The middle, in seconds of the day, of the first half hour or more that both windows' channels recorded. */
	private int bothRecorded() {
		List<VideoHourOfDayInfo> two = ((CalendarProgressBar) view(R.id.playback_progress_bar_two)).getmVideoOneDayInfo().getVideoHourOfDayInfoList();
		for (VideoHourOfDayInfo a : ((CalendarProgressBar) view(R.id.playback_progress_bar_one)).getmVideoOneDayInfo().getVideoHourOfDayInfoList()) {
			for (VideoHourOfDayInfo b : two) {
				int start = Math.max(a.getStartSeconds(), b.getStartSeconds());
				int end = Math.min(a.getEndSeconds(), b.getEndSeconds());
				if (end - start >= 1800) {
					return (start + end) / 2;
				}
			}
		}
		throw new AssertionError("no half hour recorded on both");
	}

	/** A finger drags the first window's time bar dx to the side, slowly, and lifts. */
	private void dragBar(float dx) {
		View bar = view(R.id.timebar_horizontalscrollview_one);
		float y = bar.getHeight() / 2f;
		touch(bar, MotionEvent.ACTION_DOWN, 600, y, 0);
		for (int i = 1; i <= 10; i++) {
			touch(bar, MotionEvent.ACTION_MOVE, 600 + i * dx / 10, y, i * 20);
		}
		touch(bar, MotionEvent.ACTION_UP, 600 + dx, y, 1500);
	}

	/** Records the window at this position for about 1.5 s. */
	private void record(int position) throws Exception {
		tapCell(position, 1);
		click(R.id.live_record_btn);
		Thread.sleep(1500);
		click(R.id.live_record_btn);
	}

	/** Long-presses the item at this position of a grid, as a user starts choosing. */
	private void longPress(AbsListView list, int position) {
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y, 0);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		touch(list, MotionEvent.ACTION_UP, x, y, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
	}

	@Test
	public void recordingsPlayToTheirEndAndAreDeleted() throws Exception {
		liveDvr();
		record(1);
		record(2);
		waitToast(str(R.string.record_done));
		final List<MediaInfo> records = db().getRecordMediaInfos(mApp, DVR);
		assertEquals(2, records.size());
		tab("localplay");
		ExpandableListView list = (ExpandableListView) view(R.id.picture_list_expandble);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		tapRow(list, 0);
		// a channel's recordings, then the first one played
		tapRow(list, 1);
		GridView videos = (GridView) view(R.id.picture_gridview);
		assertEquals(1, videos.getCount());
		tapRow(videos, 0);
		assertEquals(View.GONE, view(R.id.picture_list_layout).getVisibility());
		final View surface = view(R.id.video_view);
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return !black(surface);
			}
		});
		assertTrue(text(R.id.localplay_durationtime_text).matches("00:00:0[1-9]"));
		// at its end the player stops: a blank picture and the bar back at the start
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return black(surface);
			}
		});
		assertEquals(0, ((SeekBar) view(R.id.localplayseekbar)).getProgress());
		click(R.id.localplay_goback_btn);
		// the other channel's recording, deleted by a swipe on its row while the first one's grid shows
		swipeDelete(list, 2);
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return db().getRecordMediaInfos(mApp, DVR).size() == 1
						&& !new File(ApplicationAttr.getRecordVideoDir() + records.get(1).getVideoName()).exists();
			}
		});
		assertEquals(records.get(0).getVideoName(), db().getRecordMediaInfos(mApp, DVR).get(0).getVideoName());
		assertTrue(new File(ApplicationAttr.getRecordVideoDir() + records.get(0).getVideoName()).exists());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		// the first channel's recording: chosen in the grid and deleted
		tapRow(list, 1);
		videos = (GridView) view(R.id.picture_gridview);
		longPress(videos, 0);
		// the long press shows the tool bar and, as the finger lifts, chooses the video
		assertEquals(View.VISIBLE, view(R.id.picture_tool).getVisibility());
		assertEquals(str(R.string.bt_delete) + "(1)", ((ButtonIconText) view(R.id.delete_picture)).getTextView().getText().toString());
		click(R.id.delete_picture);
		assertEquals(str(R.string.msg_confirm_delete_file), confirm());
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return db().getRecordMediaInfos(mApp, DVR).isEmpty()
						&& !new File(ApplicationAttr.getRecordVideoDir() + records.get(0).getVideoName()).exists();
			}
		});
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void picturesBrowsedInTheGalleryAndDeleted() throws Exception {
		liveDvr();
		// two snapshots of one window, one of another
		tapCell(1, 1);
		click(R.id.live_capture_btn);
		click(R.id.live_capture_btn);
		tapCell(2, 1);
		click(R.id.live_capture_btn);
		List<MediaInfo> pictures = db().getImageMediaInfos(mApp, DVR);
		assertEquals(3, pictures.size());
		int first = cell(1).getChannel();
		int child = first < cell(2).getChannel() ? 0 : 1;
		tab("picture");
		ExpandableListView list = (ExpandableListView) view(R.id.picture_list_expandble);
		tapRow(list, 0);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)));
		GridView grid = (GridView) view(R.id.picture_gridview);
		assertEquals(2, grid.getCount());
		// the second picture opens in the gallery
		tapRow(grid, 1);
		assertEquals(View.GONE, view(R.id.picture_list_layout).getVisibility());
		assertEquals("2/2", text(R.id.picture_index));
		final ViewPager pages = (ViewPager) view(R.id.image_viewpager);
		assertEquals(1, pages.getCurrentItem());
		// its pages show the snapshots themselves (frames of 352 x 288), not the placeholder
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				for (int i = 0; i < pages.getChildCount(); i++) {
					Drawable shown = ((ImageView) pages.getChildAt(i).findViewById(R.id.image)).getDrawable();
					if (shown == null || shown.getIntrinsicWidth() != 352 || shown.getIntrinsicHeight() != 288) {
						return false;
					}
				}
				return pages.getChildCount() == 2;
			}
		});
		click(R.id.delete_gallery_picture);
		confirm();
		assertEquals("1/1", text(R.id.picture_index));
		assertEquals(2, db().getImageMediaInfos(mApp, DVR).size());
		assertTrue(!new File(ApplicationAttr.getSnapshotImageDir() + pictures.get(1).getImageName()).exists());
		click(R.id.goback_btn);
		assertEquals(View.VISIBLE, view(R.id.picture_list_layout).getVisibility());
		assertEquals(1, ((GridView) view(R.id.picture_gridview)).getCount());
		// a swipe Delete on the other channel's row, while this grid shows, deletes only its picture
		List<MediaInfo> left = db().getImageMediaInfos(mApp, DVR);
		final MediaInfo other = left.get(left.get(0).getChannel() == first ? 1 : 0);
		swipeDelete(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1 - child)));
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return db().getImageMediaInfos(mApp, DVR).size() == 1
						&& !new File(ApplicationAttr.getSnapshotImageDir() + other.getImageName()).exists();
			}
		});
		MediaInfo kept = db().getImageMediaInfos(mApp, DVR).get(0);
		assertEquals(first, kept.getChannel());
		assertTrue(new File(ApplicationAttr.getSnapshotImageDir() + kept.getImageName()).exists());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void helpTabShowsEachTopicPage() throws Exception {
		mainScreen();
		tab("help");
		AdapterView<?> topics = (AdapterView<?>) view(R.id.help_menu_list);
		WebView page = (WebView) view(R.id.aboutdesc);
		assertEquals("file:///android_asset/help-pad/help_doc_pad_en/Overview_pad.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(6, topics.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			tapRow((AbsListView) topics, i);
			String url = shadowOf(page).getLastLoadedUrl();
			assertTrue(url, url.startsWith("file:///android_asset/help-pad/help_doc_pad_en/"));
			InputStream in = mActivity.getAssets().open(url.substring("file:///android_asset/".length()));
			String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			TextView topic = (TextView) topics.getChildAt(i).findViewById(R.id.setting_item_name);
			assertTrue(url, html.contains("<h2>" + topic.getText()));
		}
	}

	/** An alarm of the DVR in the Settings alarm list, tapped: the request goes to the alarm service. */
	private void tapAlarm(String channel, long playTime) {
		PNotificationService.mAlarmInfoList.clear();
		PNotificationService.mAlarmInfoList.add(new AlarmInfo(DVR, "Motion", channel, "Motion", false, playTime, 4, true, 0));
		tab("setting");
		SettingFragment settings = (SettingFragment) mActivity.getSupportFragmentManager().findFragmentByTag("setting");
		// the list has no alarm row of its own: its handler is given one
		View alarmRow = new View(mActivity);
		alarmRow.setId(R.drawable.menu_alarm);
		settings.mItemListListener.onItemClick(null, alarmRow, 0, 0);
		AppHost.idle();
		tapRow((AbsListView) settingPage(), 0);
		Intent request = shadowOf(mApp).getNextStartedService();
		assertEquals(channel, request.getStringExtra("channel"));
		Robolectric.buildService(PNotificationService.class, request).create().startCommand(0, 1);
		AppHost.idle();
	}

	@Test
	public void alarmsOpenPlaybackAtTheirTimeOrLive() throws Exception {
		mainWithRecorders();
		// an alarm with a time: its recording plays in one full-screen window from that time
		Calendar alarm = Calendar.getInstance();
		alarm.clear();
		alarm.set(2024, Calendar.MARCH, 1, 10, 0, 0);
		final long at = alarm.getTimeInMillis() / 1000;
		tapAlarm("1", alarm.getTimeInMillis());
		assertEquals("playback", tabs().getCurrentTabTag());
		waitPlaying(0);
		assertEquals(DVR + 1, cell(0).getDeviceName() + cell(0).getChannel());
		assertEquals(1, PlayVideoViewerManager.getInstance().getShowViews());
		assertEquals(View.GONE, view(R.id.list_linearlayout).getVisibility());
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return barSeconds(0) >= at && barSeconds(0) < at + 60;
			}
		});
		// one without: the live view of its channel
		tapAlarm("2", 0);
		assertEquals("live", tabs().getCurrentTabTag());
		waitPlaying(0);
		assertEquals(DVR + 2, cell(0).getDeviceName() + cell(0).getChannel());
		// one that reaches the running screen as a new intent, as from a notification: played once
		mMain.pause().newIntent(new Intent().putExtra("devicename", DVR).putExtra("channel", "3")
				.putExtra("push", true).putExtra("isPlayLive", true)).resume();
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return cell(0).getChannel() == 3;
			}
		});
		waitPlaying(0);
		tab("picture");
		mMain.pause().resume();
		pass(2000);
		assertEquals("picture", tabs().getCurrentTabTag());
	}

	@Test
	public void exitAsksThenSavesAndReleasesEverything() throws Exception {
		liveDvr();
		NotificationInfo shown = new NotificationInfo();
		shown.deviceName = DVR;
		shown.alarmIndex = 7;
		PNotificationService.mNotificationInfoList.add(shown);
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(DVR, 7, new Notification.Builder(mApp, "alarm").setContentTitle(DVR).build());
		DBhelper db = db();

		mActivity.onBackPressed();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.exit_msg), ((TextView) prompt.findViewById(R.id.prompt_dialog_msg)).getText().toString());
		// the app ends its process with System.exit(0): stopped here before it ends the tests
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(noExit);
		String stopped = null;
		try {
			prompt.findViewById(R.id.delete_device_ok).performClick();
			AppHost.idle();
		} catch (SecurityException e) {
			stopped = e.getMessage();
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("exit 0", stopped);
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return Intents.isDeInitLib;
			}
		});
		// the live windows were saved for the next start, everything else released
		String saved = mApp.getSharedPreferences("live", Context.MODE_PRIVATE).getString("datalist", "");
		assertEquals(4, saved.split(";").length);
		assertTrue(saved, saved.contains(DVR));
		assertTrue(db.getSqlDB() == null);
		assertTrue(DevicesManager.getInstance(mApp).getAllDevices() == null || DevicesManager.getInstance(mApp).getAllDevices().length == 0);
		assertEquals(0, shadowOf(notifications).size());
	}
}

/*
 * Runs the tablet settings screens end to end under Robolectric at a large landscape
 * configuration. Each test resets the process state, inserts one 4-channel recorder into the
 * database, starts MainFragmentActivity, waits until that device reports a login and opens the
 * setting tab. Pages are reached by clicking rows built from the lists' own adapters, or by
 * posting messages into SettingFragment's private handler, which is read by reflection. Edits go
 * through the pages' own buttons. Success is judged by polling SCDevice until the recorder reports
 * the new value, so a recorder must answer at the host and port given in startTablet.
 */
package com.dallatia.rxcam.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.AppHost;
import com.dallatia.rxcam.AppHost.Condition;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.hd.customwigdet.SettingHeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ConfStreamData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/** The tablet's stream and user configuration pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletScreensTest {

	/**
	 * The device name is used to insert the recorder, to look it up again through DevicesManager
	 * and to name it in handler messages.
	 */
	private static final String DVR = "DVR-4CH";

	private MainFragmentActivity mActivity;
	private TabHost mTabHost;

	/** A fresh database holding the 4-channel stand-in DVR, and the tablet main screen logged in to it. */
	private void startTablet() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This runs before any database access, so the insert below lands in the fresh state that
		// the method's comment describes.
		AppHost.freshProcess();
		DBhelper.getInstance(app).insertEyeHomeDevice(DVR, "127.0.0.1", 9000, "", "admin", "admin1234", 4, 0, "", "", 0);
		// The shared DataUpdater is attached to the SCDevice singleton before the activity is
		// built, so it is already in place during startup.
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
		mActivity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		mTabHost = (TabHost) mActivity.findViewById(android.R.id.tabhost);
		// The activity logs in without help from the test. Polling isLogined blocks until that
		// happens, and every later step assumes the device is logged in.
		final EyeHomeDevice dvr = DevicesManager.getInstance(app).getEyeHomeDeviceByDevName(DVR);
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return dvr.isLogined();
			}
		});
	}



	/**
	 * The row view given to performItemClick is built fresh from the adapter rather than taken
	 * from the list's children. Idling the main looper afterwards runs any work the click posted
	 * before the caller reads the next page.
	 */
	private static void clickRow(AdapterView<?> list, int position) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.performItemClick(adapter.getView(position, null, (ViewGroup) list), position, adapter.getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SettingFragment openSettings() {
		// Switching tabs by tag queues the fragment transaction. Idling the looper lets it finish,
		// so findFragmentByTag finds the fragment instead of returning null.
		mTabHost.setCurrentTabByTag("setting");
		shadowOf(Looper.getMainLooper()).idle();
		return (SettingFragment) mActivity.getSupportFragmentManager().findFragmentByTag("setting");
	}

	private View settingPage() {
		// Each settings page replaces the single child of setting_items_content, so child 0 is the
		// page now shown. Callers read it again after every navigation step.
		return ((ViewGroup) mActivity.findViewById(R.id.setting_items_content)).getChildAt(0);
	}

	/** Changes the frame rate of channel 1 on the page shown, saves, and reads it back from the recorder. */
	private void changeFpsAndSave(final int streamType) throws Exception {
		final View page = settingPage();
		// The filled resolution spinner is taken as the sign that the page's stream data has
		// loaded from the recorder.
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return ((Spinner) page.findViewById(R.id.mainstream_resolution_spinner)).getCount() > 0;
			}
		});
		Spinner fps = (Spinner) page.findViewById(R.id.mainstream_fps_spinner);
		// This chooses the next frame-rate entry and wraps to the start. With 5 entries and
		// position 4 selected, the index is (4+1)%5 = 0, so a different position is chosen
		// whenever there are at least two entries.
		int index = (fps.getSelectedItemPosition() + 1) % fps.getCount();
		fps.setSelection(index);
		// The entries are numeric strings, and the parsed number is what the recorder must report
		// after the save.
		final int expected = Integer.parseInt((String) fps.getItemAtPosition(index));
		page.findViewById(R.id.mainstream_save_channels_info).performClick();
		final int dvrId = DevicesManager.getInstance(mActivity).getEyeHomeDeviceByDevName(DVR).getDvrId();
		// Each poll fetches the parameters of all 4 channels for the given stream type again and
		// reads index 0, which is channel 1. It stops once the fps matches the chosen value.
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				SCDevice device = SCDevice.getInstance();
				device.initStreamParameter(streamType, 4, dvrId);
				ConfStreamData saved = device.getStreamParameter(4, dvrId).get(0);
				return saved.getFps() == expected;
			}
		});
	}

	@Test
	public void streamPagesLoadFromAndSaveToTheRecorder() throws Exception {
		SettingFragment settings = openSettingsWithDvr();
		// The fragment's handler is private, so it is read by reflection to let the test post page
		// messages to it directly.
		Handler handler = ReflectionHelpers.getField(settings, "mHandler");
		// Message 907 is handled on the main looper. The page it leaves shown must hold
		// devicelistview for the click below.
		handler.sendEmptyMessage(907);
		shadowOf(Looper.getMainLooper()).idle();
		clickRow((AdapterView<?>) settingPage().findViewById(R.id.devicelistview), 0);
		// Clicking device row 0 leaves a ConfigurationLayout menu as the shown page.
		ConfigurationLayout menu = (ConfigurationLayout) settingPage();

		clickMenuRow(menu, R.string.lable_main_stream);
		assertTrue(settingPage() instanceof ConfMainStreamLayout);
		assertEquals(4, ((Spinner) settingPage().findViewById(R.id.mainstream_channel_spinner)).getCount());
		// Stream type 0 is read back for the main stream page, 1 for the sub stream and 2 for the
		// IPC page.
		changeFpsAndSave(0);

		// The header's back button returns from the stream page to the device's configuration
		// menu, so the sub stream row can be clicked.
		ReflectionHelpers.<SettingHeadLayout>getField(settings, "mSettingHeadbar").gobackDeviceBtn.performClick();
		clickMenuRow((ConfigurationLayout) settingPage(), R.string.lable_sub_stream);
		assertTrue(settingPage() instanceof ConfSubStreamLayout);
		changeFpsAndSave(1);

		// The stand-in has no recorder of types 2 to 4, so the menu's request for their mobile stream is sent as is.
		Message msg = handler.obtainMessage(923);
		// The handler finds the target device by name and reads the stream type from the message
		// bundle. With type 2, ConfIPCStreamLayout is shown.
		msg.getData().putString("devicename", DVR);
		msg.getData().putInt("stream_type", 2);
		handler.sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settingPage() instanceof ConfIPCStreamLayout);
		assertEquals(View.VISIBLE, settingPage().findViewById(R.id.mainstream_video_switch_checkbox).getVisibility());
		changeFpsAndSave(2);
	}

	private SettingFragment openSettingsWithDvr() throws Exception {
		startTablet();
		return openSettings();
	}

	/**
	 * A menu row is found by comparing its view id with the label's string id, and the item id
	 * passed to the click is its position. When no row matches, an AssertionError is thrown that
	 * names the label id, so a missing menu entry fails the test plainly.
	 */
	private static void clickMenuRow(ConfigurationLayout menu, int labelId) {
		AdapterView<?> list = (AdapterView<?>) menu.findViewById(R.id.mainmenulistview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = ((ListAdapter) list.getAdapter()).getView(i, null, (ViewGroup) list);
			if (row.getId() == labelId) {
				list.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + labelId);
	}

	@Test
	public void userPasswordChangeIsSavedToTheRecorder() throws Exception {
		SettingFragment settings = openSettingsWithDvr();
		Handler handler = ReflectionHelpers.getField(settings, "mHandler");
		// Message 917 carries arg1 1 and the device name in its bundle. The page it shows holds
		// conf_user_list, and row 1 of that list is the guest user, as the check below confirms.
		Message msg = handler.obtainMessage(917, 1, 0);
		msg.getData().putString("devicename", DVR);
		handler.sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
		clickRow((AdapterView<?>) settingPage().findViewById(R.id.conf_user_list), 1);
		View edit = settingPage();
		assertTrue(edit instanceof ConfUserEditLayout);
		assertEquals("guest", ((TextView) edit.findViewById(R.id.conf_user_edit_name)).getText().toString());

		// The password button opens a dialog, and ShadowDialog hands back the latest one. Both of
		// its fields get the same new password before OK is pressed.
		edit.findViewById(R.id.conf_user_edit_passwd_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.update_password)).setText("guestNew99");
		((EditText) dialog.findViewById(R.id.update_check_password)).setText("guestNew99");
		dialog.findViewById(R.id.updatepasswd_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Save sends the edited user to the recorder. The result is checked only by logging in
		// with the new password.
		edit.findViewById(R.id.conf_user_edit_save_btn).performClick();

		// A separate device record with id 9999 is built in memory, never inserted in the
		// database, and used only to log in as the guest.
		final EyeHomeDevice guest = new EyeHomeDevice();
		guest.setDvrId(9999);
		guest.setDeviceName("guest login");
		guest.setDeviceIP("127.0.0.1");
		guest.setDevicePort(9000);
		guest.setUsrName("guest");
		guest.setUsrPassword("guestNew99");
		// The login is retried until it succeeds, which shows the save has reached the recorder
		// before the password is set back.
		AppHost.waitUntil(new Condition() {
			public boolean holds() {
				return SCDevice.getInstance().login(guest) == PlayInfo.NetMsgLoginSuccess.getValue();
			}
		});
		// The stand-in recorder outlives the test: the guest password goes back.
		assertEquals(0, SCDevice.getInstance().resetUserPassword(9999, "guest1234"));
		// This logs out the 9999 session that the polling loop opened.
		SCDevice.getInstance().logoutDevice(9999);
	}
}

/*
 * Shows devices as groups and their channels as children in an expandable list, and reports what
 * the user picks to the owner's Handler as messages. initView stores the caller's Handler and
 * lists, wires the header and buttons and can rebuild groupList from DevicesManager. onResume then
 * registers a ProcessHandler with DevicesManager and builds the ExpandableAdapter, so initView
 * must run first. Device status messages come back through ProcessHandler and rebuild one device's
 * channels. A password result in onActivityResult logs the device in on a background thread before
 * the choice is sent back. groupList and mPlayVideoDataList are the caller's own lists, held by
 * reference.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.ExpandableAdapter;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.activity.BaseLinearLayout;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelSelLayout extends BaseLinearLayout {
	private static final String TAG = "ChannelSelLayout";

	private Context mContext;
	private ExpandableListView exListView = null;
	private ExpandableAdapter exAdapter = null;

	private View mGoBackView;
	private LinearLayout mSelectChnlayout;
	private ButtonIconText mSelectBtn;

	private HeadLayout mHead;
	private Handler mHandler;
	/**
	 * The login thread started in onActivityResult reads this field while onReInit and onPause
	 * replace it. A null value means that thread's result is dropped.
	 */
	private volatile Handler mLocalHandler;
	/**
	 * Code 4 shows the multi-select bar and makes the adapter select for editing. Codes 2 and 5
	 * let a single channel click report back.
	 */
	private int requestCode = -1;
	private boolean isFavorite = false;

	private List<PlayVideoData> mPlayVideoDataList;
	private List<GroupInfo> groupList;
	private DevicesManager devManager = null;
	private DataUpdater mDataUpdater;
	public SCDevice scDevice;

	private EyeHomeDevice[] devices = null;
	private SQLiteDatabase db = null;
	private DBhelper dbhelper = null;

	public ChannelSelLayout(Context pContext) {
		super(pContext);
	}

	public ChannelSelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.remoteplayback, this,
				true);
	}

	/**
	 * With reFreshDevice true, groupList is cleared and rebuilt from DevicesManager; otherwise the
	 * caller's groups are shown as given. On a first call exAdapter is still null, because
	 * onResume creates it.
	 */
	public void initView(int pRequestCode, boolean showBtn, List<PlayVideoData> pPlayVideoDataList, 
			List<GroupInfo> pGroupInfos,Handler handler, boolean showHead, boolean reFreshDevice) {
		this.mHandler = handler;
		this.requestCode = pRequestCode;
		this.mPlayVideoDataList = pPlayVideoDataList;
		this.groupList = pGroupInfos;

		exListView = (ExpandableListView) findViewById(R.id.playbacklistview);
		mSelectChnlayout = (LinearLayout) findViewById(R.id.select_chn_layout);
		if (requestCode == 4) {
			mSelectChnlayout.setVisibility(View.VISIBLE);
			mSelectBtn = (ButtonIconText) findViewById(R.id.select_btn);
			mSelectBtn.getTextView().setTextColor(
					getResources().getColor(R.color.sel_channel_text_color));
			mSelectBtn.setOnClickListener(onClickListener);
		} else {
			mSelectChnlayout.setVisibility(View.GONE);
		}

		// The back view is wired only in landscape; there, as with the header's undo button, it
		// sends message 155.
		if (isOrientationLand()) {
			mGoBackView = (View) findViewById(R.id.goback_view);
			mGoBackView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(155);
					}
				}
			});
		}

		// 初始化控件
		initHeadListener(showHead);
		// 初始化设备
		initDevice();
		if (reFreshDevice) {
			getDeviceFromManager();
		}

		if (exAdapter != null) {
			exAdapter.notifyDataSetChanged();
		}
	}

	private boolean isOrientationLand() {
		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;
		
		return (ori == Configuration.ORIENTATION_LANDSCAPE);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_btn:
				progressSelDevs();
				break;
			}
		}
	};

	/**
	 * Gathers only selected children that sit inside selected groups; a selected child under an
	 * unselected group is skipped. Any hits go out as message 154, with arg1 set to requestCode
	 * and the list under "sel_list". With no hits a toast is shown instead.
	 */
	private void progressSelDevs() {
		List<ChildInfo> selChnlist = new ArrayList<ChildInfo>();
		for (int i = 0, len = groupList.size(); i < len; i++) {
			GroupInfo groupInfo = groupList.get(i);
			if (groupInfo.isSelect()) {
				List<ChildInfo> childList = groupInfo.getListChilds();
				for (int j = 0, len2 = childList.size(); j < len2; j++) {
					ChildInfo childInfo = childList.get(j);
					if (childInfo.isSelect()) {
						selChnlist.add(childInfo);
					}
				}
			}
		}

		if (selChnlist.size() > 0) {
			if (exAdapter != null) {
				exAdapter.notifyDataSetChanged();
			}

			if (mHandler != null) {
				Message msgMessage = mHandler.obtainMessage();
				msgMessage.what = 154;
				msgMessage.arg1 = requestCode;
				Bundle bundle = new Bundle();
				bundle.putString("devicename", "");
				bundle.putInt("channel", 0);
				bundle.putBoolean("isFavorite", false);
				bundle.putParcelableArrayList("sel_list",
						(ArrayList<ChildInfo>) selChnlist);
				msgMessage.setData(bundle);
				mHandler.sendMessage(msgMessage);
			}
		} else {
			showToast(mContext, R.string.no_selected_devices);
		}
	}

	/**
	 * onReInit runs first, so the ProcessHandler is registered before the list appears. The
	 * adapter is created only once.
	 */
	public void onResume() {
		onReInit();
		if (ApplicationAttr.getEyehomedbdir() == null
				|| ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {
			AppUtil.initDBPath(mContext);
		}
		selectChildEvent();
		// 如果需要回调到编辑框
		boolean isSelectForEdit = (requestCode == 4) ? true
				: false;

		if (exAdapter == null) {
			exAdapter = new ExpandableAdapter(mContext, groupList, false,
					isSelectForEdit, false);
			exListView.setAdapter(exAdapter);
		}
		exAdapter.notifyDataSetChanged();
	}

	public void onReInit() {
		// The handler holds this layout weakly, so DevicesManager keeping it does not keep the
		// view alive. devManager must already be set by initView.
		mLocalHandler = new ProcessHandler(this);
		devManager.setAddDevHandler(mLocalHandler);
	}

	public void onPause() {
		mLocalHandler = null;
	}

	public void onDestroy() {
		// This empties the caller's own list, since groupList is the list passed to initView.
		groupList.clear();
		exAdapter = null;
		exListView = null;
	}

	/**
	 * The singletons are fetched only once. devices is re-read whenever DevicesManager returns a
	 * different array object.
	 */
	private void initDevice() {
		if (devManager == null)
			devManager = DevicesManager.getInstance(mContext);

		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}

		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}

		if (dbhelper == null) {
			dbhelper = DBhelper.getInstance(mContext);
		}

		if (devices == null) {
			devices = devManager.getAllDevices();
		} else if (devices != devManager.getAllDevices()) {
			devices = devManager.getAllDevices();
		}
	}

	/**
	 * With showHead false the header is hidden and no listeners are set. Otherwise the next button
	 * sends message 300 with "source" true, and undo sends 155.
	 */
	private void initHeadListener(boolean showHead) {
		mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
		if (!showHead) {
			mHead.setVisibility(View.GONE);
			return;
		}
		mHead.mNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 300;
					Bundle bundle = new Bundle();
					bundle.putBoolean("source", true);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});

		mHead.setTitle(R.string.undo, R.string.title_config_device, 0,
				R.drawable.dev_add);

		mHead.mUndoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(155);
				}
			}
		});
	}

	// 从DevicesManager获取设备
	private void getDeviceFromManager() {
		// Builds one favourite-false group per device, in array order. Channels are added only for
		// logged-in devices, so a device that is not logged in shows as an empty group. The analog
		// count stays 0 unless a login response exists and the device type is 6.
		groupList.clear();

		if (devices != null) {
			int len = devices.length;
			for (int i = 0; i < len; i++) {
				EyeHomeDevice edevice = devices[i];

				GroupInfo groupInfo = new GroupInfo(edevice.getDeviceName());
				groupInfo.setDvrId(edevice.getDvrId());
				groupInfo.setFavorite(false);

				int chNum = 0;
				int analogChNum = 0;
				chNum = edevice.getChannelNum();

				if (edevice.getLoginRsp() != null) {
					if (AppUtil.getDeviceType(edevice) == 6) {
						analogChNum = edevice.getLoginRsp().getAnalogChNum();
					}
				}

				// 添加登陆的设备
				if (edevice.isLogined()) {
					for (int j = 0; j < chNum; j++) {

						String channelString = AppUtil.getChannelName(mContext, j, analogChNum);
						
						ChildInfo childInfo = new ChildInfo(
								edevice.getDeviceName(), channelString, j, null);
						childInfo.setDvrId(groupInfo.getDvrId());
						childInfo
								.setStop(checkChannleIsPlay(
										edevice.getDeviceName(), j));
						childInfo.setOnline(devManager.checkChannleIsOnline(
								edevice.getDvrId(), j));

						groupInfo.getListChilds().add(childInfo);
					}
				}
				groupList.add(groupInfo);
			}
		}
	}

	/**
	 * Touches only the non-favourite group whose dvr id matches. It is skipped if DevicesManager
	 * lost the id or the name changed. Children are rebuilt only when their count differs from the
	 * channel count. A device that is not logged in loses all its children.
	 */
	private void refreshDevicesData(int dvrId) {
		for (int i = 0, len = groupList.size(); i < len; i++) {
			GroupInfo groupInfo = groupList.get(i);
			if (groupInfo.isFavorite())
				continue;

			if (groupInfo.getDvrId() == dvrId) {
				EyeHomeDevice edevice = null;
				edevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
				if (edevice == null)
					continue;
				if (!groupInfo.getDeviceName()
						.equals(edevice.getDeviceName())) {
					continue;
				}
				if (edevice.isLogined()) {
					int channelCount = edevice.getChannelNum();
					String sChannelName = null;

					if (groupInfo.getListChilds().size() != channelCount) {
						groupInfo.getListChilds().clear();

						for (int channel_index = 0; channel_index < channelCount; channel_index++) {
							// Names are 1-based and padded to two digits: index 0 gives "01" and
							// index 11 gives "12". Each is prefixed by the channel string and a
							// space.
							int count = channel_index + 1;
							sChannelName = String.valueOf(count);
							if ((count) < 10) {
								sChannelName = "0" + count;
							}
							sChannelName = getResources().getString(
									R.string.channel) + " " + sChannelName;

							ChildInfo childInfo = new ChildInfo(
									edevice.getDeviceName(), sChannelName,
									channel_index, null);
							childInfo.setDvrId(groupInfo.getDvrId());
							childInfo.setOnline(devManager.checkChannleIsOnline(
									edevice.getDvrId(), channel_index));

							childInfo
									.setStop(checkChannleIsPlay(
											edevice.getDeviceName(),
											channel_index));
							groupInfo.getListChilds().add(childInfo);
						}
					}
				} else {
					groupInfo.getListChilds().clear();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (200 == resultCode) {
			Bundle rbundle = data.getExtras();
			String passwd = rbundle.getString("passwd");
			final String devicename = rbundle.getString("devicename");
			final int channel = rbundle.getInt("channel");

			final EyeHomeDevice dev = devManager
					.getEyeHomeDeviceByDevName(devicename);
			if (dev == null) {
				return;
			}
			// The password is saved to dvr_usr and to the device object before the login below
			// uses it.
			dbhelper.getSqlDB().execSQL(
					"update dvr_usr set usrpwd=? where devicename=?",
					new Object[] { passwd, devicename });
			dev.setUsrPassword(passwd);

			// The wait runs off the UI thread. It asks any running login thread to stop, checking
			// once a second, then logs in again and posts 600 with the device name and channel.
			new Thread() {
				@Override
				public void run() {
					while (dev.isLoginThreadRunning()) {
						dev.setLoginThreadStop(true);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}

					devManager.deviceLogin(dev);
					// The volatile field is read once, so onPause cannot null it between the check
					// and the use.
					Handler localHandler = mLocalHandler;
					if (localHandler != null) {
						Message msgMessage = localHandler.obtainMessage();
						msgMessage.what = 600;
						Bundle bundle = new Bundle();
						bundle.putString("deviceName", devicename);
						bundle.putInt("channel", channel);
						msgMessage.setData(bundle);
						localHandler.sendMessage(msgMessage);
					}
				}

			}.start();

		} else if (300 == resultCode) {
			devices = devManager.getAllDevices();
			getDeviceFromManager();
			exAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only request codes 2 and 5 report a clicked channel back, and only when it is not already
	 * playing and its device is logged in. Returning true consumes every click.
	 */
	private void selectChildEvent() {
		if (exListView != null) {
			exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					if (groupList.size() > 0) {

						if (requestCode == 2
								|| requestCode == 5) {
							ChildInfo childInfo = groupList
									.get(groupPosition).getListChilds()
									.get(childPosition);
							if (!checkChannleIsPlay(
									childInfo.getDeviceName(),
									childInfo.getChannel())) {
								checkLoginStatus(childInfo.getDeviceName(),
										childInfo.getChannel(), false);
							}
						}
					}
					return true;
				}
			});
		}
	}

	private void checkLoginStatusInFavorite() {
		List<ChildInfo> childList = dbhelper.loadFavoriteChannels(devices);
		if (childList != null && childList.size() > 0) {
			final int size = childList.size();
			StringBuffer buf = new StringBuffer();
			ChildInfo childInfo;
			List<String> failLoginDeviceName = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				childInfo = childList.get(i);
				EyeHomeDevice dev = devManager
						.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
				if (dev == null) {
					return;
				}
				if (dev.isLogined()) {
					// 已经登录成功
					String password = dev.getUsrPassword();
				}
			}
			sendbackResult("", 0, true);
		}
	}

	private void checkLoginStatus(String deviceName, int channel,
			boolean isFavorite) {
		EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
		if (dev == null) {
			return;
		}
		if (dev.isLogined()) {
			String password = dev.getUsrPassword();
			sendbackResult(deviceName, channel, isFavorite);
		}

	}

	/**
	 * The list is refreshed, then message 156 carries requestCode in arg1 plus the name, channel
	 * and favourite flag. Nothing is sent without a Handler.
	 */
	public void sendbackResult(String deviceName, int channel,
			boolean isFavorite) {
		if (exAdapter != null) {// 刷新显示
			exAdapter.notifyDataSetChanged();
		}

		if (mHandler != null) {
			Message msgMessage = mHandler.obtainMessage();
			msgMessage.what = 156;
			msgMessage.arg1 = requestCode;
			Bundle bundle = new Bundle();
			bundle.putString("devicename", deviceName);
			bundle.putInt("channel", channel);
			bundle.putBoolean("isFavorite", isFavorite);
			msgMessage.setData(bundle);
			mHandler.sendMessage(msgMessage);
		}
	}

	/** 判断通道是否正在播放 **/
	private boolean checkChannleIsPlay(String devName, int channel) {
		// Names match after trimming and ignoring case, so " Cam1" matches "cam1"; the channel
		// must match exactly. An empty list gives false.
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData video = mPlayVideoDataList.get(i);

				String devnameStr = devName.trim();
				String videnameStr = video.getDeviceName().trim();

				boolean isEqualDeviceName = devnameStr
						.equalsIgnoreCase(videnameStr);

				int videoChannel = video.getChannel();
				boolean isEqualChnnel = (channel == videoChannel);

				if (isEqualDeviceName && isEqualChnnel) {
					return true;
				}
			}
		}
		return false;
	}

	public HeadLayout getmHead() {
		return mHead;
	}

	/**
	 * Static and weakly bound, so queued messages do not keep the layout alive; once it is
	 * collected, messages are ignored.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ChannelSelLayout> mWeakReference;

		public ProcessHandler(ChannelSelLayout layout) {
			mWeakReference = new WeakReference<ChannelSelLayout>(layout);
		}

		@Override
		public void handleMessage(Message mgs) {
			ChannelSelLayout selLayout = mWeakReference.get();
			if (selLayout == null) {
				return;
			}

			switch (mgs.what) {
			// These carry the dvr id in arg2 and refresh only that device.
			case 601:
			case 602:
				selLayout.refreshDevicesData(mgs.arg2);
				if (selLayout.exAdapter != null) {
					selLayout.exAdapter.notifyDataSetChanged();
				}
				break;
			// This comes from the login thread and is forwarded as a non-favourite result.
			case 600:
				Bundle rbundle = mgs.getData();
				final String devicename = rbundle.getString("deviceName");
				final int channel = rbundle.getInt("channel");
				selLayout.sendbackResult(devicename, channel, false);
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Lets the user add a new camera or edit a saved one, reaching it by IP address and port, by
 * device ID, or by product ID, chosen with a spinner that shows only the matching form rows.
 * Saving validates the form and checks for duplicates, then writes the dvr_usr row and rebuilds
 * the channelinfo rows with SQL. It then either reuses a login that is still valid or starts a
 * background login through DevicesManager. Login outcomes come back as messages to ProcessHandler,
 * which is registered in onResume; it updates the status line and, on success, broadcasts a play
 * request and closes the screen. mOldEyeHomeDevice holds the values last loaded or saved and is
 * compared with mCurrDevice to decide whether a new login, a rename or a channel rebuild is
 * needed.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.BottomLineEditText;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/*************************************************
 * 类名称：DeviceAddActivity
 * 类描述：添加设备界面
 **************************************************/

public class DeviceAddActivity extends AppBaseActivity
{
	private static final String TAG = "DeviceAddActivity";

	private DBhelper mDBhelper;
	private DevicesManager mDevManager;
	/**
	 * The device this screen works on: loaded from DevicesManager in initDeviceInfo when editing,
	 * otherwise a new EyeHomeDevice created in onCreate. Its dvrId is compared with each handler
	 * message's arg2, so status updates for other devices do not touch this screen.
	 */
	EyeHomeDevice mCurrDevice;
	/**
	 * Snapshot of the values last loaded or saved. saveDeviceInfo, checkIsDuplicate and
	 * isLoginMsgSame compare against it to detect renames, channel-count changes and changed login
	 * data.
	 */
	private EyeHomeDevice mOldEyeHomeDevice;
	/**
	 * Device list fetched in onResume; the device-ID, IP-port and product-ID duplicate checks scan
	 * it instead of the database.
	 */
	private EyeHomeDevice[] mAllEyeHomeDevice;

	private SCDevice mSCDevice;
	private boolean isExist;
	/**
	 * True when editing an existing device. saveDeviceInfo also sets it after a first insert, so a
	 * second Save on the same screen updates that row instead of inserting a new one.
	 */
	private boolean isFromDevice = false;
	/**
	 * Together with isProductId this encodes the spinner choice: both false means IP and port, and
	 * at most one of them is true at a time.
	 */
	private boolean isDDNSMode = false;
	private boolean isProductId = false;
	/**
	 * isPasswordChanged and onPasswordChanging gate what progressLoginSuccessful does after a
	 * login; toLivePlayPage marks that a Save asked for playback once the login succeeds.
	 */
	private boolean isPasswordChanged;
	private boolean toLivePlayPage;
	private boolean onPasswordChanging;
	private String mDeviceName = "";
	private String mDeviceDDNSID = "";
	private String mDevicePushID = "";
	private BottomLineEditText mDeviceDDNSidText;
	private BottomLineEditText mDevicePushIdText;

	private BottomLineEditText mDeviceNameText;
	private TableRow mLoginPushIdRow;
	private TableRow mLoginPushIDRow;
	private Spinner mLoginModeSpinner = null;
	private BottomLineEditText mDeviceIPText;
	private TableRow mLoginModeRow;
	private TableRow mLoginAddressRow;
	private String mDeviceIP = "";
	private String mDeviceProductId = "";
	private TableRow mLoginProductIdRow;
	private BottomLineEditText mDeviceProductIdText;
	/**
	 * Last parsed port. checkDataCorrect overwrites it only when the current mode reads a port.
	 */
	private int mDevicePort = 0;
	private BottomLineEditText mDevicePortText;
	private TableRow mLoginPortRow;
	private String mUsrName = "";
	private BottomLineEditText mUsrNameText;
	private String mUsrPassword = "";
	private BottomLineEditText mUsrPasswordText;
	private int mChnum = 0;
	private BottomLineEditText mChnumText;
	/**
	 * Database id of the device row: taken from mCurrDevice when editing, and looked up by name
	 * after an insert, which gives -1 if no row matches.
	 */
	private int mCurrDvrId;
	private TextView mDevConnStatusText;

	private ArrayAdapter<String> mLoginModeSpinnerAdapter = null;

	private ImageButton mDdnsidOpenCameraBut, mIPOpenCameraBut, mPushIdOpenCameraBut;

	/**
	 * Created in onResume and set to null in onPause and onDestroy. Every sender checks for null,
	 * so messages are dropped while the screen is paused; the login threads copy the field to a
	 * local before checking it.
	 */
	private Handler mLocalHandler = null;
	/**
	 * Count stored in the devices_count preferences. Default names are built from it plus one, and
	 * it advances only when a saved name equals one of those defaults.
	 */
	private int mDevicesCount = 0;
	private boolean isFromChannelSet = false;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Time of the last accepted Save tap, used to ignore repeat taps within 3000 ms.
	 */
	private long mBeforeClickTime = 0L;

	/**
	 * Opens the QR scanner with request code 100 and a scan_id that names the field the result
	 * should fill: 10001 the IP field, 10002 the device ID, 10003 the push ID. onActivityResult
	 * reads scan_id back from the result intent to choose the field.
	 */
	View.OnClickListener openCameraButListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent openCameraIntent = new Intent(DeviceAddActivity.this, CaptureActivity.class);
			switch (v.getId())
			{
			case R.id.ip_opencamerabut:
				openCameraIntent.putExtra("scan_id", 10001);

				break;
			case R.id.ddns_id_opencamerabut:
				openCameraIntent.putExtra("scan_id", 10002);
				break;
			case R.id.push_id_opencamerabut:
				openCameraIntent.putExtra("scan_id", 10003);
				break;
			default:
				break;
			}
			startActivityForResult(openCameraIntent, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before any content view is set, so it comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceadd);
		// The screen width is kept so setEditTextsWidth can size the input fields;
		// onConfigurationChanged reads it again after rotation.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;

		if (mDBhelper == null)
		{
			mDBhelper = DBhelper.getInstance(DeviceAddActivity.this);
		}
		if (mDevManager == null)
		{
			mDevManager = DevicesManager.getInstance(DeviceAddActivity.this);
		}
		// initView must run before initDeviceInfo, because initDeviceInfo fills the views that
		// initView looks up.
		initView();

		Intent addDevIntent = getIntent();
		Bundle extras = addDevIntent.getExtras();
		mOldEyeHomeDevice = new EyeHomeDevice();
		// An extra "source" of true marks a call from channel settings: the form starts as a new
		// device, and a successful playback sets result 300. Any other extras mean editing the
		// device named by "devicename". With no extras at all, the screen adds a new device.
		if (extras != null)
		{
			isFromChannelSet = extras.getBoolean("source", false);
			if (!isFromChannelSet)
			{
				isFromDevice = true;
				mDeviceName = extras.getString("devicename");
				initDeviceInfo(mDeviceName);
			}
		}

		// Shared SCDevice instance; progressLoginSuccessful asks it for the login response when
		// mCurrDevice has none cached.
		mSCDevice = SCDevice.getInstance();
		mSCDevice.init();
		// When editing, initDeviceInfo has already set mCurrDevice; only a new device gets an
		// empty object here.
		if (!isFromDevice)
		{
			mCurrDevice = new EyeHomeDevice();
		}

		// The play handler on DevicesManager is cleared here; onResume then registers this
		// screen's handler through setAddDevHandler.
		mDevManager.setPlayHandler(null);
		setHeadListener();
	}

	@Override
	protected void onResume()
	{
		application.addActivity(this);
		initBroadcastReceiver();
		// A new handler is built on each resume because onPause drops the reference. The device
		// list is reloaded so the duplicate checks see devices changed on other screens.
		mLocalHandler = new ProcessHandler(DeviceAddActivity.this);
		mDevManager.setAddDevHandler(mLocalHandler);
		mAllEyeHomeDevice = mDevManager.getAllDevices();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// With the handler gone, login results and duplicate toasts sent while the screen is
		// paused are dropped, since every sender checks for null first.
		mLocalHandler = null;
		super.onPause();
	}

	/**
	 * Shows or hides the port row according to the device ID text and records the ID type on
	 * mCurrDevice. Text that is empty or one character long shows the row. Longer text is
	 * classified by AppUtil.checkDDNSIDType: types 0 and 2 clear and hide the port, and any other
	 * type shows it. When the row reappears for a new device, the port is reset to 9000; when
	 * editing, the existing text is kept. Example: after "A" the row is visible and p2pType is
	 * unchanged; if a second character makes the type 2, the port text is cleared and the row
	 * hidden.
	 */
	private void resetPortText(String tmpIdStr)
	{
		if (tmpIdStr.equals("") || tmpIdStr.length() < 2)
		{
			if (mLoginPortRow.getVisibility() == View.GONE)
			{
				if (!isFromDevice)
				{
					mDevicePortText.setText("9000");
				}

				mLoginPortRow.setVisibility(View.VISIBLE);
			}
		} else
		{
			int nettype = AppUtil.checkDDNSIDType(tmpIdStr);
			if (nettype == 0 || nettype == 2)
			{
				if (mLoginPortRow.getVisibility() == View.VISIBLE)
				{
					mDevicePortText.setText("");
					mLoginPortRow.setVisibility(View.GONE);
				}
			} else
			{
				if (mLoginPortRow.getVisibility() == View.GONE)
				{
					if (!isFromDevice)
					{
						mDevicePortText.setText("9000");
					}
					mLoginPortRow.setVisibility(View.VISIBLE);
				}
			}
			mCurrDevice.setP2pType(nettype);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// RESULT_OK carries a scanner result. Result code 200 comes from the password screen. Any
		// other result while a password change is pending cancels that change.
		if (Activity.RESULT_OK == resultCode)
		{
			int scanType = intent.getIntExtra("scan_id", 0);
			Bundle bundle = intent.getExtras();
			String scanResult = bundle.getString("decode_content");
			// 扫描ip地址
			if (scanType == 10001)
			{
				mDeviceIPText.setText(scanResult);

			}// 扫描设备ID（域名）
			else if (scanType == 10002)
			{
				mDeviceDDNSidText.setText(scanResult);
				// 扫描信息
			} else if (scanType == 10003)
			{
				mDevicePushIdText.setText(scanResult);
			}
		} else if (200 == resultCode)
		{
			// The confirmed new password is written to dvr_usr for the named device and copied
			// into the form and mCurrDevice. The change is then marked done and a fresh login
			// starts with it.
			Bundle bundle = intent.getExtras();
			String newPassword = bundle.getString("passwd");
			String newDeviceName = bundle.getString("devicename");
			String escapedPassword = AppUtil.sqliteEscape(newPassword);
			String escapedDeviceName = AppUtil.sqliteEscape(newDeviceName);
			SQLiteDatabase db = mDBhelper.getSqlDB();
			db.execSQL("update dvr_usr set usrpwd='" + escapedPassword + "' where devicename='"
					+ escapedDeviceName + "'");
			mUsrPasswordText.setText(newPassword);
			mUsrPassword = newPassword;
			mCurrDevice.setUsrPassword(newPassword);
			isPasswordChanged = true;
			onPasswordChanging = false;
			loginDevice();
		} else if (onPasswordChanging)
		{
			isPasswordChanged = false;
			onPasswordChanging = false;
		}
		// Returning from any child screen clears the playback request, so a later login result
		// only updates the status until Save is pressed again.
		toLivePlayPage = false;
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Sets up the header: Undo finishes the screen, and the title reads edit or new according to
	 * isFromDevice, so this must run after initDeviceInfo has set that flag.
	 */
	private void setHeadListener()
	{
		mHead = (HeadLayout) findViewById(R.id.deviceadd_head);
		int rightRes = R.string.bt_save;
		int titleId = R.string.title_edit_device;
		if (!isFromDevice)
		{
			titleId = R.string.title_config_new_devices;
		}

		mHead.setTitle(R.string.undo, titleId, rightRes, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DeviceAddActivity.this.finish();
			}
		});

		mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Taps within 3 seconds of the last accepted tap are ignored, and the time is
				// stored only when a tap is accepted. Example: taps at 0 ms and 2500 ms save once;
				// a third tap at 3500 ms saves again.
				long currentTime = Calendar.getInstance().getTimeInMillis();
				if (currentTime - mBeforeClickTime > 3000)
				{
					if (!isLoginMsgSame())
					{
						mDevConnStatusText.setText(R.string.msg_device_disconnect);
					}
					doSaveDevice();
					mBeforeClickTime = currentTime;

				}
			}
		});

	}

	/**
	 * Saves the device and then chooses how to continue. isLoginMsgSame runs after saveDeviceInfo
	 * has copied the form into mCurrDevice, so it compares the new values with the snapshot. If
	 * the device is already logged in with unchanged login data, a 604 message is posted so the
	 * handler treats it as a fresh success and opens playback. If the save failed, the failure
	 * status is shown. Otherwise a new login starts with playback requested. With a null handler,
	 * the unchanged case also falls through to a new login.
	 */
	private void doSaveDevice()
	{
		int result = saveDeviceInfo();
		if (isLoginMsgSame() && result != -1 && mLocalHandler != null)
		{
			toLivePlayPage = true;
			Message msg = mLocalHandler.obtainMessage();
			msg.what = 604;
			msg.arg2 = mCurrDevice.getDvrId();
			mLocalHandler.sendMessage(msg);
		} else if (result == -1)
		{
			mDevConnStatusText.setText(R.string.msg_connect_failed);
		} else
		{
			toLivePlayPage = true;
			loginDevice();
		}
	}

	/**
	 * Device-ID mode: shows the ID row and hides the address and product-ID rows. resetPortText
	 * decides the port row from the current ID, and the row is shown when the ID is empty.
	 */
	private void showDDNS()
	{
		mLoginModeRow.setVisibility(View.VISIBLE);
		mLoginAddressRow.setVisibility(View.GONE);
		mLoginProductIdRow.setVisibility(View.GONE);
		if (mDeviceDDNSidText != null && !"".equals(mDeviceDDNSidText.getText().toString().trim()))
		{
			resetPortText(mDeviceDDNSidText.getText().toString().trim());
		} else
		{
			mLoginPortRow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * IP mode shows the address and port rows only.
	 */
	private void showDevIP()
	{
		mLoginModeRow.setVisibility(View.GONE);
		mLoginAddressRow.setVisibility(View.VISIBLE);
		mLoginPortRow.setVisibility(View.VISIBLE);
		mLoginProductIdRow.setVisibility(View.GONE);
	}

	/**
	 * Product-ID mode hides the port row, so checkDataCorrect takes a port only if one was typed.
	 */
	private void showProductId()
	{
		mLoginModeRow.setVisibility(View.GONE);
		mLoginAddressRow.setVisibility(View.GONE);
		mLoginPortRow.setVisibility(View.GONE);
		mLoginProductIdRow.setVisibility(View.VISIBLE);
	}

	private void initView()
	{
		mDeviceNameText = (BottomLineEditText) findViewById(R.id.dev_name_text);

		// The suggested name is the dvr_def_name string followed by the stored count plus one; for
		// example, a stored count of 2 suggests that prefix followed by 3.
		SharedPreferences sharePre = getSharedPreferences("devices_count", Context.MODE_PRIVATE);
		mDevicesCount = sharePre.getInt("count", 0);
		String defdvrname = getString(R.string.dvr_def_name) + (mDevicesCount + 1);
		mDeviceNameText.setText(defdvrname);

		mLoginModeSpinner = (Spinner) findViewById(R.id.dev_login_mode_spinner);
		mLoginModeSpinnerAdapter = new ArrayAdapter<String>(DeviceAddActivity.this, R.layout.simple_spinner_item, getResources()
				.getStringArray(R.array.loginModeArray));
		mLoginModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);
		mLoginModeSpinner.setSelection(0);
		// Spinner positions map to modes: 0 is IP address, 1 is device ID, and any other position
		// is product ID. On a switch, the value stored on mCurrDevice for that mode is restored
		// when it is non-empty. Then the mode flags read by checkDataCorrect and saveDeviceInfo
		// are set.
		mLoginModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (position == 0)
				{
					if (!"".equals(mCurrDevice.getDeviceIP()))
					{
						mDeviceIPText.setText(mCurrDevice.getDeviceIP());
					}
					showDevIP();
					isDDNSMode = false;
					isProductId = false;
				} else if (position == 1)
				{
					if (!"".equals(mCurrDevice.getDdnsid()))
					{
						mDeviceDDNSidText.setText(mCurrDevice.getDdnsid());
					}
					showDDNS();
					isDDNSMode = true;
					isProductId = false;
				} else
				{
					if (!"".equals(mCurrDevice.getProductId()))
					{
						mDeviceProductIdText.setText(mCurrDevice.getProductId());
					}
					showProductId();
					isDDNSMode = false;
					isProductId = true;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		mLoginModeRow = (TableRow) findViewById(R.id.login_ddns_id_row);
		mLoginAddressRow = (TableRow) findViewById(R.id.dev_ip_text_row);
		mLoginPortRow = (TableRow) findViewById(R.id.dev_port_text_row);
		mLoginProductIdRow = (TableRow) findViewById(R.id.dev_product_id_text_row);

		mDeviceDDNSidText = (BottomLineEditText) findViewById(R.id.dev_ddns_id_text);
		// Every edit of the device ID runs resetPortText again, so the port row follows the ID
		// type while it is typed.
		mDeviceDDNSidText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String newText = s.toString();
				resetPortText(newText);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
			}
		});

		mLoginPushIDRow = (TableRow) findViewById(R.id.login_push_id_row);
		mDevicePushIdText = (BottomLineEditText) findViewById(R.id.dev_push_id_text);
		/*推送信息不显示*/
		mLoginPushIDRow.setVisibility(View.GONE);
		
		mDeviceIPText = (BottomLineEditText) findViewById(R.id.dev_ip_text);
		mDevicePortText = (BottomLineEditText) findViewById(R.id.dev_port_text);
		mDeviceProductIdText = (BottomLineEditText) findViewById(R.id.dev_product_id_text);
		// 9000 is the default port for a new device; initDeviceInfo replaces it when editing.
		mDevicePortText.setText("9000");
		// Warns with a toast while typing once the value exceeds 65535, for example when the fifth
		// digit of 70000 is entered. The text is kept and saving is not blocked here.
		mDevicePortText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String portStr = s.toString();
				if (portStr.equals(""))
				{
					return;
				}
				int port = Integer.parseInt(portStr);
				if (port > 65535)
				{
					showToast(R.string.label_client_port_placeholder);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
			}
		});

		mUsrNameText = (BottomLineEditText) findViewById(R.id.dev_username_text);
		mUsrPasswordText = (BottomLineEditText) findViewById(R.id.dev_passwd_text);
		// The field accepts at most 13 characters, the upper bound checkDataCorrect also enforces;
		// the 8-character minimum is checked only on Save.
		InputFilter[] filters = { new InputFilter.LengthFilter(13) };
		mUsrPasswordText.setFilters(filters);
		mChnumText = (BottomLineEditText) findViewById(R.id.dev_chnum_text);
		mDevConnStatusText = (TextView) findViewById(R.id.dev_connect_status_text);

		mDdnsidOpenCameraBut = (ImageButton) findViewById(R.id.ddns_id_opencamerabut);
		mDdnsidOpenCameraBut.setOnClickListener(openCameraButListener);
		mPushIdOpenCameraBut = (ImageButton) findViewById(R.id.push_id_opencamerabut);
		mPushIdOpenCameraBut.setOnClickListener(openCameraButListener);
		mIPOpenCameraBut = (ImageButton) findViewById(R.id.ip_opencamerabut);
		mIPOpenCameraBut.setOnClickListener(openCameraButListener);
		// The IP scan button keeps its space in the layout but is not shown.
		mIPOpenCameraBut.setVisibility(View.INVISIBLE);
		setEditTextsWidth();
	}

	/**
	 * Passes the current screen width to each BottomLineEditText; called from initView and after
	 * configuration changes.
	 */
	private void setEditTextsWidth()
	{
		mDeviceNameText.setmWidth(mWidth);
		mDeviceDDNSidText.setmWidth(mWidth);
		mDevicePushIdText.setmWidth(mWidth);
		mDeviceIPText.setmWidth(mWidth);
		mDevicePortText.setmWidth(mWidth);
		mUsrNameText.setmWidth(mWidth);
		mUsrPasswordText.setmWidth(mWidth);
		mChnumText.setmWidth(mWidth);
		mDeviceProductIdText.setmWidth(mWidth);
	}

	/**
	 * Clears the channel-count display, then logs in on a new thread. Each thread first asks any
	 * running login for mCurrDevice to stop, polling once a second until none is running, and then
	 * calls DevicesManager.deviceLogin. Only a failure return is reported here, as a 602
	 * login-fail message; other outcomes reach ProcessHandler as messages.
	 */
	private void loginDevice()
	{
		mChnumText.setHint(R.string.label_channel_num_placeholder);
		mChnumText.setText("");
		mChnumText.setTextColor(getResources().getColor(R.color.mainbg));

		// The device-ID path with type 0 clears the stop flag after waiting and treats only -1 as
		// failure. The other path does not clear the flag and treats any negative result as
		// failure.
		if (isDDNSMode && mCurrDevice.getP2pType() == 0)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					while (true)
					{
						if (mCurrDevice.isLoginThreadRunning())
						{
							mCurrDevice.setLoginThreadStop(true);
							try
							{
								Thread.sleep(1000);
							} catch (InterruptedException e)
							{
							}
						} else
						{
							break;
						}
					}
					mCurrDevice.setLoginThreadStop(false);

					int result = mDevManager.deviceLogin(mCurrDevice);

					if (result == -1)
					{
						// The field is copied to a local so that a null written by onPause between
						// the check and the send cannot reach sendMessage.
						Handler handler = mLocalHandler;
						if (handler != null)
						{
							Message msg = handler.obtainMessage();
							msg.what = 602;
							msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
							msg.arg2 = mCurrDevice.getDvrId();
							handler.sendMessage(msg);
						}
					}

					return;
				}
			}.start();
		} else
		{
			new Thread()
			{
				@Override
				public void run()
				{
					while (true)
					{
						if (mCurrDevice.isLoginThreadRunning())
						{
							mCurrDevice.setLoginThreadStop(true);
							try
							{
								Thread.sleep(1000);
							} catch (InterruptedException e)
							{
							}

						} else
						{
							break;
						}

					}

					int result = mDevManager.deviceLogin(mCurrDevice);

					if (result < 0)
					{
						Handler handler = mLocalHandler;
						if (handler != null)
						{
							Message msg = handler.obtainMessage();
							msg.what = 602;
							msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
							msg.arg2 = mCurrDevice.getDvrId();
							handler.sendMessage(msg);
						}
					}
					return;
				}
			}.start();
		}
		// The status is set right away on the UI thread while the login thread is still running.
		mDevConnStatusText.setText(R.string.msg_connect_start);
		return;
	}

	/**
	 * Handles a login success for argDvrId and ignores any other device. The channel count comes
	 * from the login response, either cached on mCurrDevice or fetched from SCDevice by
	 * mCurrDvrId, and a positive count is shown. If the save asked for playback and no password
	 * change is pending, it broadcasts DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO locally with the name and
	 * channel count. It then sets result 300 when opened from channel settings, and finishes.
	 */
	private void progressLoginSuccessful(int argDvrId)
	{
		if (mCurrDevice.getDvrId() != argDvrId)
		{
			return;
		}

		mDevConnStatusText.setText(R.string.msg_device_connect);
		if (mCurrDevice.getLoginRsp() == null)
		{
			LoginRsp loginRsp = mSCDevice.getLoginRsp(mCurrDvrId);
			mCurrDevice.setLoginRsp(loginRsp);
		}
		if (null != mCurrDevice.getLoginRsp())
		{
			mCurrDevice.setChannelNum(mCurrDevice.getLoginRsp().getChannelNum());
		}
		if (mCurrDevice.getChannelNum() > 0)
		{
			// isFromDevice is also true after a first save, so the snapshot takes the reported
			// count and login state there too, and the next save compares against them.
			if (isFromDevice)
			{
				mOldEyeHomeDevice.setChannelNum(mCurrDevice.getChannelNum());
				mOldEyeHomeDevice.setDvrId(mCurrDvrId);
				mOldEyeHomeDevice.setDeviceName(mCurrDevice.getDeviceName());
				mOldEyeHomeDevice.setLogined(mCurrDevice.isLogined());
			}
			mChnumText.setText(String.valueOf(mCurrDevice.getChannelNum()));
			mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));

		}
		// While a password change is pending and not yet confirmed, the screen stays open and only
		// the status and count change.
		if (!isPasswordChanged && onPasswordChanging)
		{
			// do nothing
		} else if (!onPasswordChanging && toLivePlayPage)
		{
			Intent intent = new Intent();
			intent.setAction("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
			Bundle bundle = new Bundle();
			bundle.putString("name", mCurrDevice.getDeviceName());
			bundle.putInt("count", mCurrDevice.getChannelNum());
			intent.putExtras(bundle);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			if (isFromChannelSet)
			{
				setResult(300);
			}
			finish();
		}
	}

	/**
	 * Reads the form into the m* fields and validates it, returning 0, or -1 after a toast. The
	 * name must be non-empty and not "ERROR" in any letter case. The field for the chosen mode
	 * must be non-empty, and a device ID must also pass AppUtil.checkStrIsNumChar. The password
	 * must have 8 to 13 characters: 7 fails, 13 passes. The duplicate checks run last and show
	 * their own toasts.
	 */
	private int checkDataCorrect()
	{
		mDeviceName = mDeviceNameText.getText().toString().trim();
		if ("".equals(mDeviceName) || "ERROR".equalsIgnoreCase(mDeviceName))
		{
			showToast(R.string.msg_validate_info);
			return -1;
		}

		if (isDDNSMode)
		{
			mDeviceDDNSID = mDeviceDDNSidText.getText().toString().trim();
			if ((mDeviceDDNSID.length() == 0) || (!AppUtil.checkStrIsNumChar(mDeviceDDNSID)))
			{
				showToast(R.string.msg_validate_info);

				return -1;
			}
		} else if (!isProductId)
		{
			mDeviceIP = mDeviceIPText.getText().toString().trim();
			if (mDeviceIP.length() == 0)
			{
				showToast(R.string.msg_validate_info);

				return -1;
			}

		} else
		{
			mDeviceProductId = mDeviceProductIdText.getText().toString().trim();
			if (mDeviceProductId.length() == 0)
			{
				showToast(R.string.msg_validate_info);
				return -1;
			}

		}
		if (mDeviceDDNSID == null)
		{
			mDeviceDDNSID = "";
		}
		// In device-ID mode the push ID always equals the device ID. In other modes an empty push
		// field also falls back to mDeviceDDNSID.
		mDevicePushID = mDevicePushIdText.getText().toString().trim();
		if (isDDNSMode)
		{
			mDevicePushID = mDeviceDDNSID;
		}
		if (mDevicePushID == null || "".equals(mDevicePushID))
		{
			mDevicePushID = mDeviceDDNSID;
		}
		String devicePort = mDevicePortText.getText().toString().trim();
		// In DDNS mode the port is required only for ID types other than 0 and 2, which matches
		// resetPortText hiding the port row for those types. For types 0 and 2, mDevicePort keeps
		// its earlier value, as it does for an empty port under a product ID, whose row is hidden.
		if (isDDNSMode)
		{
			if ("".equals(devicePort) && mCurrDevice.getP2pType() != 0
					&& mCurrDevice.getP2pType() != 2)
			{
				showToast(R.string.msg_validate_info);
				return -1;
			} else if (mCurrDevice.getP2pType() != 0
					&& mCurrDevice.getP2pType() != 2)
			{
				mDevicePort = Integer.parseInt(devicePort);
			}
		} else if (!isProductId || !"".equals(devicePort))
		{
			// Reached in IP mode, or in product-ID mode when a port was typed; both then require
			// and parse the port.
			if ("".equals(devicePort))
			{
				showToast(R.string.msg_validate_info);

				return -1;
			}
			mDevicePort = Integer.parseInt(devicePort);
		}

		mUsrName = mUsrNameText.getText().toString().trim();
		if ("".equals(mUsrName))
		{
			showToast(R.string.msg_validate_info);

			return -1;
		}

		// An empty password shows the length message too. Lengths 1 to 7 fail the second test; the
		// field filter already stops more than 13.
		mUsrPassword = mUsrPasswordText.getText().toString().trim();
		if (mUsrPassword == null || "".equals(mUsrPassword))
		{
			showPasswdError();
			return -1;
		} else if (mUsrPassword.length() != 0
				&& (mUsrPassword.length() < 8 || mUsrPassword.length() > 13))
		{
			showPasswdError();
			return -1;
		}
		// The channel count comes from mCurrDevice, where a login stores it, not from the channel
		// text field.
		mChnum = mCurrDevice.getChannelNum();

		if (checkIsDuplicate())
		{
			return -1;
		}

		return 0;
	}

	/**
	 * Builds the message from the two resource strings placed around the range "8~13".
	 */
	private void showPasswdError()
	{
		StringBuffer sufBuffer = new StringBuffer();
		String msg = sufBuffer.append(getString(R.string.limit_password_length_before))
				.append(8).append("~").append(13)
				.append(getString(R.string.limit_password_length_after)).toString();
		showToast(msg);
	}

	/**
	 * Counts dvr_usr rows with this name after escaping it. One or more posts 603, which shows the
	 * name-exists toast, and returns true. A query that throws leaves the cursor null and counts
	 * as no duplicate.
	 */
	private boolean isDeviceNameDuplicate(String argdevname)
	{
		String devnamePara = AppUtil.sqliteEscape(argdevname);
		String sql = "select count(*) from dvr_usr where devicename=" + "'" + devnamePara + "'";
		Cursor cursor = null;

		try
		{
			SQLiteDatabase db = mDBhelper.getSqlDB();
			cursor = db.rawQuery(sql, null);
		} catch (Exception e)
		{
		}

		if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()
				&& cursor.getInt(0) >= 1)
		{
			cursor.close();
			if (mLocalHandler != null)
			{
				mLocalHandler.sendEmptyMessage(603);
			}

			return true;
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return false;
	}

	/**
	 * Returns the id column of the first dvr_usr row with this name, or -1 when none matches.
	 * After an insert this finds the new row, because the duplicate check keeps names distinct.
	 */
	private int getDeviceDBid(String argdevname)
	{
		int deviceid = -1;
		String devnamePara = AppUtil.sqliteEscape(argdevname);
		String sql = "select id from dvr_usr where devicename=" + "'" + devnamePara + "'";
		Cursor cursor = null;
		SQLiteDatabase db = mDBhelper.getSqlDB();
		cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst())
		{
			deviceid = cursor.getInt(0);
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return deviceid;

	}

	/**
	 * Validates, then writes the device. Editing updates the dvr_usr row by id for the chosen
	 * mode, rebuilds channelinfo rows when the name or channel count changed, and moves or drops
	 * favourites. It also renames picture and video records and refreshes mCurrDevice and the
	 * snapshot. Adding inserts a row and its channel rows, registers mCurrDevice with
	 * DevicesManager, and switches to edit mode. Returns 0 on success and -1 on invalid or
	 * duplicate input.
	 */
	private int saveDeviceInfo()
	{
		int result = checkDataCorrect();
		if (result == -1)
		{
			return -1;
		}
		// 设备名称存入数据库当中前转义
		String devName = AppUtil.sqliteEscape(this.mDeviceName);
		// 设备登录用户名存入数据库当中前转义
		String userName = AppUtil.sqliteEscape(this.mUsrName);
		// 设备登录密码存入数据库当中前转义
		String usrPwd = AppUtil.sqliteEscape(this.mUsrPassword);
		// 地址、产品ID、推送ID中的单引号转义后再拼入SQL
		String deviceIp = this.mDeviceIP.replace("'", "''");
		String productId = this.mDeviceProductId.replace("'", "''");
		String pushId = this.mDevicePushID.replace("'", "''");

		// Stored in the useproductid column as 1 or 0.
		int useProductId = isProductId ? 1 : 0;
		String sql = null;
		SQLiteDatabase database = mDBhelper.getSqlDB();

		if (isFromDevice == true)
		{
			if (!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName()))
			{
				if (isDeviceNameDuplicate(mDeviceName))
				{
					return -1;
				}
			}
			if (isDDNSMode)
			{
				// The device-ID update sets useddnsid=1 and leaves the deviceip, productid and
				// useproductid columns as stored.
				sql = "update dvr_usr set devicename='" + devName + "',deviceport=" + this.mDevicePort
						+ ",usrname='" + userName + "',usrpwd='" + usrPwd + "',chnum=" + this.mChnum
						+ ",ddnsid='" + mDeviceDDNSID + "',pushid='" + pushId
						+ "',useddnsid=1 where id=" + "'" + mCurrDevice.getDvrId() + "'";
				mCurrDevice.setDdnsid(mDeviceDDNSID);
				mCurrDevice.setUseDDNSid(true);
				mCurrDevice.setUseProductId(false);
			} else
			{
				if (!isProductId)
				{

					// The IP update clears ddnsid and sets useddnsid=0 and useproductid=0, leaving
					// productid as stored.
					sql = "update dvr_usr set devicename='" + devName + "',deviceip='" + deviceIp
							+ "',deviceport=" + this.mDevicePort + ",usrname='" + userName
							+ "',usrpwd='" + usrPwd + "',chnum=" + this.mChnum + ",useproductid="
							+ useProductId + ", ddnsid='',useddnsid=0 ,pushid='" + pushId
							+ "' where id=" + "'" + mCurrDevice.getDvrId() + "'";
					mCurrDevice.setDeviceIP(mDeviceIP);
					mCurrDevice.setUseProductId(false);
				} else
				{
					// The product-ID update also clears ddnsid and keeps deviceip as stored.
					sql = "update dvr_usr set devicename='" + devName + "',productid='" + productId
							+ "',deviceport=" + this.mDevicePort + ",usrname='" + userName
							+ "',usrpwd='" + usrPwd + "',chnum=" + this.mChnum + ",useproductid="
							+ useProductId + ", ddnsid='',useddnsid=0 ,pushid='" + pushId
							+ "' where id=" + "'" + mCurrDevice.getDvrId() + "'";
					mCurrDevice.setProductId(mDeviceProductId);
					mCurrDevice.setUseProductId(true);
				}
				mCurrDevice.setUseDDNSid(false);

			}
			database.execSQL(sql);

			// Channel rows are keyed by device name, so a rename or a new count deletes the old
			// name's rows and inserts rows 1..mChnum under the new name; for example, mChnum 4
			// inserts channels 1 to 4.
			if (!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName())
					|| mChnum != mOldEyeHomeDevice.getChannelNum())
			{
				database.execSQL("delete from channelinfo where devicename='"
						+ AppUtil.sqliteEscape(mOldEyeHomeDevice.getDeviceName()) + "';");
				for (int i = 1; i <= mChnum; i++)
				{
					database.execSQL("insert into channelinfo values(null,'"
							+ devName + "', '" + i + "', '" + i + "', '','','','','','');");
				}
			}

			// Favourites follow a rename only when both the IP and the device ID are unchanged;
			// otherwise the old name's favourites are deleted.
			if (mCurrDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())
					&& mCurrDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid()))
			{
				mDBhelper.updateFavorite(mDeviceName,
						mOldEyeHomeDevice.getDeviceName());
			} else
			{
				mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());
			}
			isFromDevice = true;
			mCurrDevice.setPushId(mDevicePushID);
			mCurrDevice.setDeviceName(mDeviceName);
			if (!mCurrDevice.isUseProductId())
			{
				mCurrDevice.setDevicePort(mDevicePort);
			}
			mCurrDevice.setUsrName(mUsrName);
			mCurrDevice.setUsrPassword(mUsrPassword);
			mCurrDevice.setChannelNum(mChnum);

			// Picture and video records are moved from the old device name to the new one.
			mDBhelper.updataPictureName(mCurrDevice.getDeviceName(),
					mOldEyeHomeDevice.getDeviceName());
			mDBhelper.updataVideoName(mCurrDevice.getDeviceName(),
					mOldEyeHomeDevice.getDeviceName());

			// The snapshot now holds the saved name, count, id and push ID. Its IP, device ID and
			// credentials stay as loaded, so isLoginMsgSame still compares against them.
			mOldEyeHomeDevice.setDeviceName(mDeviceName);
			mOldEyeHomeDevice.setChannelNum(mChnum);
			mOldEyeHomeDevice.setDvrId(mCurrDvrId);
			mOldEyeHomeDevice.setPushId(mDevicePushID);
		} else
		{
			// The default names for this slot; below, they decide whether the name counter
			// advances.
			String defaultDeviceName = getString(R.string.dvr_def_name)
					+ (mDevicesCount + 1);
			String defaultNVRName = getString(R.string.nvr_def_name)
					+ (mDevicesCount + 1);
			if (isDeviceNameDuplicate(mDeviceName))
			{
				return -1;
			}
			if (isDDNSMode)
			{
				// Values are positional, so their order must match the dvr_usr columns. The three
				// insert branches differ only in the IP, device ID, mode flags and product ID they
				// store.
				sql = "insert into dvr_usr values(null,'" + devName
						+ "','','" + this.mDevicePort + "','" + userName + "','" + usrPwd + "','"
						+ this.mChnum + "','" + mDeviceDDNSID + "','"
						+ "1" + "','" + pushId + "','0','0','" + productId
						+ "','" + "0');" + " ";
				mCurrDevice.setDdnsid(mDeviceDDNSID);
				mCurrDevice.setUseDDNSid(true);
			} else
			{
				if (!isProductId)
				{
					sql = "insert into dvr_usr values(null,'" + devName
							+ "','" + deviceIp + "','" + this.mDevicePort + "','" + userName
							+ "','" + usrPwd + "','" + this.mChnum + "','','" + "0" + "','"
							+ pushId + "','0','0','" + productId + "','" + "0');"
							+ " ";
					mCurrDevice.setDeviceIP(mDeviceIP);
					mCurrDevice.setUseProductId(false);
				} else
				{
					sql = "insert into dvr_usr values(null,'" + devName
							+ "','" + deviceIp + "','" + this.mDevicePort + "','" + userName
							+ "','" + usrPwd + "','" + this.mChnum + "','','" + "0" + "','"
							+ pushId + "','0','0','" + productId + "','" + "1');"
							+ " ";
					mCurrDevice.setUseProductId(true);
					mCurrDevice.setProductId(mDeviceProductId);
				}
				mCurrDevice.setUseDDNSid(false);
			}
			// If the insert throws, AppUtil.copyDatabase is called with true and the same insert
			// runs once more; a second failure propagates.
			try
			{
				database.execSQL(sql);
			} catch (Exception e)
			{
				AppUtil.copyDatabase(this, true);
				database.execSQL(sql);
			}

			// Any channel rows left under this name are removed before rows 1..mChnum are
			// inserted.
			database.execSQL("delete from channelinfo where devicename='" + devName + "';");

			for (int i = 1; i <= mChnum; i++)
			{
				database.execSQL("insert into channelinfo values(null,'"
						+ devName + "', '" + i + "', '" + i + "', '','','','','','');");
			}

			mCurrDevice.setPushId(mDevicePushID);
			mCurrDevice.setDeviceName(mDeviceName);
			if (!mCurrDevice.isUseProductId())
			{
				mCurrDevice.setDevicePort(mDevicePort);
			}
			mCurrDevice.setUsrName(mUsrName);
			mCurrDevice.setUsrPassword(mUsrPassword);
			// The in-memory count stays 0 until a login reports the real count.
			mCurrDevice.setChannelNum(0);

			// execSQL returns no row id, so the new id is looked up by name. A result of -1 leaves
			// the id on mCurrDevice as it was.
			mCurrDvrId = getDeviceDBid(mDeviceName);
			if (mCurrDvrId != -1)
			{
				mCurrDevice.setDvrId(mCurrDvrId);
			}

			mDevManager.insertDevice(mCurrDevice);
			isFromDevice = true;
			mOldEyeHomeDevice.setDeviceName(mDeviceName);
			mOldEyeHomeDevice.setChannelNum(0);
			mOldEyeHomeDevice.setDvrId(mCurrDvrId);
			mOldEyeHomeDevice.setPushId(mDevicePushID);
			// The counter advances only when a default name was kept. Example: with count 2,
			// saving the default prefix followed by 3 stores 3, so the next new device suggests 4.
			if (mDeviceName.equals(defaultDeviceName) || mDeviceName.equals(defaultNVRName))
			{
				SharedPreferences sharePre = getSharedPreferences("devices_count", Context.MODE_PRIVATE);
				SharedPreferences.Editor e = sharePre.edit();
				e.putInt("count", mDevicesCount + 1);
				e.commit();
			}
		}
		return 0;
	}

	/**
	 * Loads the named device from DevicesManager into the form and the snapshot, selects the
	 * spinner position for its mode, and shows its last known connection state. Setting the device
	 * ID text fires resetPortText, which may hide the port row before the port text is filled
	 * below. A stored port of 0 shows as an empty field.
	 */
	private void initDeviceInfo(String deviceName)
	{

		if (isFromDevice == true)
		{
			mCurrDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
			mCurrDvrId = mCurrDevice.getDvrId();
			mDeviceNameText.setText(mCurrDevice.getDeviceName());
			if (mCurrDevice.isUseDDNSid())
			{
				isDDNSMode = true;
				mLoginModeSpinner.setSelection(1);
				if (!"".equals(mCurrDevice.getDdnsid()))
				{
					mDeviceDDNSidText.setText(mCurrDevice.getDdnsid());
				}
				showDDNS();
			} else
			{
				isDDNSMode = false;
				if (!mCurrDevice.isUseProductId())
				{
					mDeviceIPText.setText(mCurrDevice.getDeviceIP());
					mLoginModeSpinner.setSelection(0);
					showDevIP();

				} else
				{
					mDeviceProductIdText.setText(mCurrDevice.getProductId());
					mLoginModeSpinner.setSelection(2);
					showProductId();
				}

			}
			mDevicePushIdText.setText(mCurrDevice.getPushId());
			if (mCurrDevice.getDevicePort() != 0)
			{
				mDevicePortText.setText(String.valueOf(mCurrDevice.getDevicePort()));
			} else
			{
				mDevicePortText.setText("");
			}

			mUsrNameText.setText(mCurrDevice.getUsrName());
			mUsrPasswordText.setText(mCurrDevice.getUsrPassword());
			mChnumText.setText(String.valueOf(mCurrDevice.getChannelNum()));
			mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));

			mOldEyeHomeDevice.setDeviceName(deviceName);
			mOldEyeHomeDevice.setChannelNum(mCurrDevice.getChannelNum());
			mOldEyeHomeDevice.setDvrId(mCurrDevice.getDvrId());
			mOldEyeHomeDevice.setPushId(mCurrDevice.getPushId());
			mOldEyeHomeDevice.setDeviceIP(mCurrDevice.getDeviceIP());
			mOldEyeHomeDevice.setDevicePort(mCurrDevice.getDevicePort());
			mOldEyeHomeDevice.setProductId(mCurrDevice.getProductId());
			mOldEyeHomeDevice.setDdnsid(mCurrDevice.getDdnsid());
			mOldEyeHomeDevice.setUsrName(mCurrDevice.getUsrName());
			mOldEyeHomeDevice.setUsrPassword(mCurrDevice.getUsrPassword());
			if (mCurrDevice.isLogined())
			{
				mDevConnStatusText.setText(R.string.msg_device_connect);
			} else
			{
				mDevConnStatusText.setText(R.string.msg_device_disconnect);
			}
		}
	}

	/**
	 * Reads the screen size again after rotation and resizes the fields.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		setEditTextsWidth();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy()
	{
		// The handler is cleared here as well, so messages that arrive after destruction are not
		// sent by this screen's senders.
		application.removeActivity(this);
		mLocalHandler = null;
		super.onDestroy();
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a closed screen
	 * alive, and drops messages once it is gone. arg2 carries the dvr id. 601 carries a raw
	 * result, 602 a failure whose reason is in arg1, 604 a success, and 603, 612, 613 and 614
	 * trigger duplicate toasts.
	 */
	static class ProcessHandler extends Handler
	{
		WeakReference<DeviceAddActivity> mWeakReference;

		public ProcessHandler(DeviceAddActivity activity)
		{
			mWeakReference = new WeakReference<DeviceAddActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{

			final DeviceAddActivity mDeviceAddActivity = mWeakReference.get();
			if (mDeviceAddActivity == null)
			{
				return;
			}
			Bundle mBundle = msg.getData();
			boolean isExit = mBundle.getBoolean("close", false);

			switch (msg.what)
			{
			// Runs on a worker thread and turns the "res" value into a follow-up message: 1 marks
			// the device logged in and posts 604; 2 or 3 posts 605; 4 posts 611; any other value
			// posts 602 with the login-fail reason.
			case 601:
				final int dvrId = msg.arg2;
				final int res = msg.getData().getInt("res");
				new Thread()
				{
					public void run()
					{

						if (res == 1)
						{
							EyeHomeDevice device = mDeviceAddActivity.mDevManager
									.getEyeHomeDeviceByDvrID(dvrId);
							if (device != null)
							{
								device.setLogined(true);
							}

							Handler handler = mDeviceAddActivity.mLocalHandler;
							if (handler != null)
							{
								Message msg = handler.obtainMessage();
								msg.what = 604;
								msg.arg2 = dvrId;
								handler.sendMessage(msg);
							}

						} else if (res == 2 || res == 3)
						{
							Handler handler = mDeviceAddActivity.mLocalHandler;
							if (handler != null)
							{
								Message msg = handler.obtainMessage();
								msg.what = 605;
								msg.arg2 = dvrId;
								handler.sendMessage(msg);
							}
						} else if (res == 4)
						{
							Handler handler = mDeviceAddActivity.mLocalHandler;
							if (handler != null)
							{
								Message msg = handler.obtainMessage();
								msg.what = 611;
								msg.arg2 = dvrId;
								handler.sendMessage(msg);
							}
						} else
						{
							Handler handler = mDeviceAddActivity.mLocalHandler;
							if (handler != null)
							{
								Message msg = handler.obtainMessage();
								msg.what = 602;
								msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
								msg.arg2 = dvrId;
								handler.sendMessage(msg);
							}
						}

						super.run();
					};
				}.start();
				break;
			case 604:
				int logindvrId = msg.arg2;
				mDeviceAddActivity.progressLoginSuccessful(logindvrId);
				break;
			// Logs the device out, marks it disconnected with connect status -1, and shows the
			// set-password status when it is the device on screen.
			case 605:
				final int loginID = msg.arg2;
				EyeHomeDevice curDevice2 = mDeviceAddActivity.mDevManager
						.getEyeHomeDeviceByDvrID(loginID);
				if (curDevice2 != null)
				{
					mDeviceAddActivity.mDevManager.deviceLogout(curDevice2.getDvrId(),
							curDevice2.isUseDDNSid(), curDevice2.getP2pType(),
							curDevice2.getDdnsid(), false);

				}
				if (curDevice2 != null)
				{
					curDevice2.setLogined(false);
					curDevice2.setConnectStatus(-1);
				}
				if (mDeviceAddActivity.mCurrDevice.getDvrId() == loginID)
				{
					mDeviceAddActivity.mDevConnStatusText
							.setText(R.string.msg_set_urmet_password);
				}
				break;
			case 603:
				mDeviceAddActivity.showToast(R.string.msg_device_name_exist);
				break;
			case 612:
				mDeviceAddActivity.showToast(R.string.msg_device_id);
				break;
			case 613:
				mDeviceAddActivity.showToast(R.string.msg_dev_addr_exists);
				break;
			case 614:
				mDeviceAddActivity.showToast(R.string.msg_product_id);
				break;
			// Only shows the invalid-login status for the device on screen; it does not log out.
			case 611:
				if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
				{
					mDeviceAddActivity.mDevConnStatusText.setText(R.string.invalid_login);
				}
				break;
			// Password, user-name and user-limit failures log the device out before showing their
			// status. Plain login and connect failures, and the connect-start notice, only update
			// the status. Every 602 then marks the device logged out and stores arg1 as its
			// connect status.
			case 602:
				int cdvrId = msg.arg2;
				EyeHomeDevice curDevice = mDeviceAddActivity.mDevManager
						.getEyeHomeDeviceByDvrID(cdvrId);
				if (msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue())
				{
					if (curDevice != null)
					{
						mDeviceAddActivity.mDevManager.deviceLogout(curDevice.getDvrId(),
								curDevice.isUseDDNSid(), curDevice.getP2pType(),
								curDevice.getDdnsid(), false);

					}
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
					{
						mDeviceAddActivity.mDevConnStatusText
								.setText(R.string.msg_connect_passworderror);
					}
				} else if (msg.arg1 == PlayInfo.NetMsgLoginNoUserName.getValue())
				{
					if (curDevice != null)
					{
						mDeviceAddActivity.mDevManager.deviceLogout(curDevice.getDvrId(),
								curDevice.isUseDDNSid(), curDevice.getP2pType(),
								curDevice.getDdnsid(), false);
					}
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
					{
						mDeviceAddActivity.mDevConnStatusText
								.setText(R.string.msg_connect_nousername);
					}
				} else if (msg.arg1 == PlayInfo.NetMsgLoginFail.getValue())
				{
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
					{
						mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_fail);
					}
				} else if (msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue())
				{
					if (curDevice != null)
					{
						mDeviceAddActivity.mDevManager.deviceLogout(curDevice.getDvrId(),
								curDevice.isUseDDNSid(), curDevice.getP2pType(),
								curDevice.getDdnsid(), false);
					}
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
					{
						mDeviceAddActivity.mDevConnStatusText
								.setText(R.string.msg_device_user_count);
					}
				} else if (msg.arg1 == PlayInfo.NetMsgConnectStart.getValue())
				{
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
					{
						mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_connect_start);
					}
				} else if (msg.arg1 == PlayInfo.NetMsgConnectFail.getValue())
				{
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
					{
						mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_fail);
					}
				}
				if (curDevice != null)
				{
					curDevice.setLogined(false);
					curDevice.setConnectStatus(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens UpdatePasswdActivity for the current device with request code 200; onActivityResult
	 * treats result code 200 as a confirmed new password and logs in with it.
	 */
	private class PasswordUpdateClickListener implements View.OnClickListener
	{
		final DeviceAddActivity activity;

		PasswordUpdateClickListener(final DeviceAddActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(activity, UpdatePasswdActivity.class);
			Bundle extra = new Bundle();
			extra.putInt("dvrId", activity.mCurrDevice.getDvrId());
			extra.putInt("pwdReqCode", 200);
			extra.putInt("playReqCode", 0);
			extra.putString("devicename", activity.mCurrDevice.getDeviceName());
			extra.putInt("channel", 0);
			intent.putExtras(extra);
			activity.startActivityForResult(intent, 200);
		}

	}

	/**
	 * True only when the device is already logged in and the login values for the current mode
	 * match the snapshot. Device-ID mode compares the ID, port, user and password; product-ID mode
	 * compares the product ID, user and password; IP mode compares the IP, port, user and
	 * password. The last two also require mCurrDevice's useProductId flag to match the mode.
	 */
	private boolean isLoginMsgSame()
	{
		if (isDDNSMode)
		{
			if (mCurrDevice.isLogined()
					&& mCurrDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())
					&& mCurrDevice.getUsrPassword().equals(mOldEyeHomeDevice.getUsrPassword())
					&& mCurrDevice.getDevicePort() == mOldEyeHomeDevice.getDevicePort()
					&& mCurrDevice.getUsrName().equals(mOldEyeHomeDevice.getUsrName()))
			{
				return true;
			}
		} else
		{
			if (isProductId)
			{
				if (mCurrDevice.isUseProductId()
						&& mCurrDevice.isLogined()
						&& mCurrDevice.getProductId().equals(mOldEyeHomeDevice.getProductId())
						&& mCurrDevice.getUsrPassword().equals(mOldEyeHomeDevice.getUsrPassword())
						&& mCurrDevice.getUsrName().equals(mOldEyeHomeDevice.getUsrName()))
				{
					return true;
				}
			} else
			{
				if (!mCurrDevice.isUseProductId()
						&& mCurrDevice.isLogined()
						&& mCurrDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())
						&& mCurrDevice.getUsrPassword().equals(mOldEyeHomeDevice.getUsrPassword())
						&& mCurrDevice.getDevicePort() == mOldEyeHomeDevice.getDevicePort()
						&& mCurrDevice.getUsrName().equals(mOldEyeHomeDevice.getUsrName()))
				{
					return true;
				}
			}
		}

		return false;
	}

	@Override
	protected void showToast(int res)
	{
		// Toasts from resource ids show white text through CustomToast.
		CustomToast.showToast(this, res, Color.WHITE);
	}

	/**
	 * When editing, a value is checked only if it differs from the snapshot: the name, then the
	 * device ID, the product ID, or the IP with port, depending on the mode. For a new device, all
	 * of them for the current mode are checked. Changing only the port, for example 9000 to 9001
	 * at the same IP, still triggers the IP-port check. The name check queries the database, the
	 * others scan mAllEyeHomeDevice, and each posts its own toast message.
	 */
	private boolean checkIsDuplicate()
	{
		if (this.isFromDevice)
		{
			if (!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName()))
			{
				if (isDeviceNameDuplicate(mDeviceName))
				{
					return true;
				}
			}
			if (isDDNSMode)
			{
				if (!mDeviceDDNSID.equals(mOldEyeHomeDevice.getDdnsid()))
				{
					if (isDevicIdDuplicate(mDeviceDDNSID))
					{
						return true;
					}
				}
			} else
			{
				if (isProductId)
				{
					if (!mDeviceProductId.equals(mOldEyeHomeDevice.getProductId()))
					{
						if (isProductIdDuplicate(mDeviceProductId))
						{
							return true;
						}
					}
				} else
				{
					if (!mDeviceIP.equals(mOldEyeHomeDevice.getDeviceIP())
							|| mDevicePort != mOldEyeHomeDevice.getDevicePort())
					{
						if (isDevicIpPortDuplicate(mDeviceIP, mDevicePort))
						{
							return true;
						}
					}
				}
			}
		} else
		{
			if (isDeviceNameDuplicate(mDeviceName))
			{
				return true;
			}
			if (isDDNSMode)
			{
				if (isDevicIdDuplicate(mDeviceDDNSID))
				{
					return true;
				}
			} else
			{
				if (isProductId)
				{
					if (isProductIdDuplicate(mDeviceProductId))
					{
						return true;
					}
				} else
				{
					if (isDevicIpPortDuplicate(mDeviceIP, mDevicePort))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Compares against the device list taken in onResume, where the device edited here does not
	 * count. An empty id never counts as a duplicate. A match posts 612 for the toast.
	 */
	private boolean isDevicIdDuplicate(String argDeviceId)
	{
		EyeHomeDevice[] argEyeHomeDevices = mAllEyeHomeDevice;
		if (argEyeHomeDevices != null && argEyeHomeDevices.length > 0)
		{
			for (EyeHomeDevice eyeHomeDevice : argEyeHomeDevices)
			{
				if (eyeHomeDevice != mCurrDevice && !"".equals(argDeviceId)
						&& eyeHomeDevice.getDdnsid().equals(argDeviceId))
				{
					if (mLocalHandler != null)
					{
						mLocalHandler.sendEmptyMessage(612);
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A match needs both an equal IP and an equal port, so the same IP at 9000 and 9001 is
	 * allowed. It skips the entry that is the same object as mCurrDevice, never matches an empty
	 * IP, and posts 613.
	 */
	private boolean isDevicIpPortDuplicate(String ip, int port)
	{
		EyeHomeDevice[] argEyeHomeDevices = mAllEyeHomeDevice;
		if (argEyeHomeDevices != null && argEyeHomeDevices.length > 0)
		{
			for (EyeHomeDevice eyeHomeDevice : argEyeHomeDevices)
			{
				if (eyeHomeDevice != mCurrDevice && !"".equals(ip)
						&& eyeHomeDevice.getDeviceIP().equals(ip)
						&& port == eyeHomeDevice.getDevicePort())
				{
					if (mLocalHandler != null)
					{
						mLocalHandler.sendEmptyMessage(613);
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The same scan as for device IDs but on product IDs: it skips the entry that is mCurrDevice,
	 * never matches an empty ID, and posts 614.
	 */
	private boolean isProductIdDuplicate(String productId)
	{
		EyeHomeDevice[] argEyeHomeDevices = mAllEyeHomeDevice;
		if (argEyeHomeDevices != null && argEyeHomeDevices.length > 0)
		{
			for (EyeHomeDevice eyeHomeDevice : argEyeHomeDevices)
			{
				if (eyeHomeDevice != mCurrDevice && !"".equals(productId)
						&& eyeHomeDevice.getProductId().equals(productId))
				{
					if (mLocalHandler != null)
					{
						mLocalHandler.sendEmptyMessage(614);
					}
					return true;
				}
			}
		}

		return false;
	}
}

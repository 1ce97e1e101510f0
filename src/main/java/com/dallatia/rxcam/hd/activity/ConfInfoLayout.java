/*
 * Shows a read-only summary of one device's information. onResume finds the device named in the
 * bundle and, if it is logged in, shows a wait dialog and starts a worker thread. That thread
 * fetches the info record from the SCDevice singleton into mConfInfoData and posts message 1101
 * with the result to localHandler. ProcessHandler then dismisses the dialog, copies the record
 * into the text fields through resetInfo, and shows a refresh-failed toast when the result is 0.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfInfoData;

import java.lang.ref.WeakReference;

public class ConfInfoLayout extends BaseLinearLayout {
	private static final String TAG = ConfInfoLayout.class.getSimpleName();
	private DevicesManager devManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	protected ProgressDialog waitDialog;
	private Context mContext;
	private Handler mHandler;
	private Handler localHandler;
	public SCDevice scDevice;
	
	private ConfInfoData mConfInfoData;
	
	private EditText mDeviceNameEditText;
	private EditText mDeviceIDEditText;
	private EditText mDeviceTypeEditText;
	private EditText mHardwareVerEditText;
	private EditText mSoftwareVerEditText;
	private EditText mIEClientVerEditText;
	private EditText mIPClientVerEditText;
	private EditText mMACAddressEditText;
	private EditText mHHDCapacityEditText;
	private EditText mVideoFormatEditText;
	private EditText mClientPortEditText;
	private EditText mHTTPPortEditText;
	private EditText mP2PIDEditText;

	/**
	 * Inflates conf_info into this layout before initView, because initView looks up the views
	 * that the inflate adds.
	 */
	public ConfInfoLayout(Context context, Handler handler) {
		super(context, null);

		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.conf_info, this, true);

		mContext = context;
		mHandler = handler;
		// localHandler runs on the looper of the thread that builds the layout, so results from
		// the worker thread are applied there.
		localHandler = new ProcessHandler(this);

		if (devManager == null) {
			devManager = DevicesManager.getInstance(mContext);
		}
		
		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
		}
		
		initView();
	}

	/**
	 * Inflates no layout and sets no fields; only the Handler constructor prepares the views and
	 * device references that onResume and resetInfo use.
	 */
	public ConfInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initView() {
		waitDialog = new ProgressDialog(mContext);
		waitDialog.setCancelable(true);
		
		mDeviceNameEditText = (EditText)findViewById(R.id.info_device_name_edittext);
		mDeviceIDEditText = (EditText)findViewById(R.id.info_device_id_edittext);
		mDeviceTypeEditText = (EditText)findViewById(R.id.info_device_type_edittext);
		mHardwareVerEditText = (EditText)findViewById(R.id.info_hardware_ver_edittext);
		mSoftwareVerEditText = (EditText)findViewById(R.id.info_software_ver_edittext);
		mIEClientVerEditText = (EditText)findViewById(R.id.info_ie_client_ver_edittext);
		mIPClientVerEditText = (EditText)findViewById(R.id.info_ip_client_ver_edittext);
		mMACAddressEditText  = (EditText)findViewById(R.id.info_mac_addr_edittext);
		mHHDCapacityEditText = (EditText)findViewById(R.id.info_hhd_capacity_edittext);
		mVideoFormatEditText = (EditText)findViewById(R.id.info_video_format_edittext);
		mClientPortEditText = (EditText)findViewById(R.id.info_client_port_edittext);
		mHTTPPortEditText = (EditText)findViewById(R.id.info_http_port_edittext);
		mP2PIDEditText = (EditText)findViewById(R.id.info_p2p_id_edittext);
	}
	
	/**
	 * Does nothing when the bundle or its devicename entry is missing. An unknown name, or a
	 * device that is not logged in, gives a connect_fail toast and no fetch.
	 */
	public void onResume(Bundle bundle) {
		if (bundle != null) {
			String deviceName = bundle.getString("devicename");
			
			if (deviceName != null) {
				mCurrEyeHomeDevice = devManager.getEyeHomeDeviceByDevName(deviceName);

				if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
					waitDialog.show();
					// The fetch runs off the calling thread, and its result reaches the views only
					// through the message to localHandler.
					new Thread(){
						@Override
						public void run() {
							int result = initConfInfoData();

							// 1101: refresh data message
							Message message = localHandler.obtainMessage();
							message.what = 1101;
							message.arg1 = result;
							localHandler.sendMessage(message);
						}
					}.start();
				} else {
					showToast(mContext, R.string.connect_fail);
				}
			}
		}
	}
		
	/**
	 * Returns 1 when getInfoParameter gives a record, and 0 when it gives null or scDevice is
	 * null. Needs mCurrEyeHomeDevice to be set, which onResume checks before starting the thread.
	 */
	private int initConfInfoData() {
		int ret = 0;
		
		if (scDevice != null) {
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			mConfInfoData = scDevice.getInfoParameter(dvrId);
			
			if (mConfInfoData == null) {
				return ret;
			}
			
			ret = 1;
		}
		
		return ret;
	}
	
	/**
	 * With no record loaded, the fields keep the text they last showed.
	 */
	private void resetInfo() {
		if (mConfInfoData == null) {
			return;
		}
		
		mDeviceNameEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceName()));
		String sDeviceId = String.valueOf(mConfInfoData.getDeviceId());
		
		// Left-pad the device id with zeros to six digits
		if (sDeviceId.length() < 6) {
			String sCidPlusZero = "";
			// Example: id 42 gives "42", zeroCount 4, and the field shows "000042"; ids of six or
			// more digits are shown unchanged.
			int zeroCount = 6 - sDeviceId.length();
			
			for (int i = 0; i < zeroCount; i++) {
				sCidPlusZero += "0";
			}
			
			sDeviceId = sCidPlusZero + sDeviceId;
		}
		
		mDeviceIDEditText.setText(sDeviceId);
		mDeviceTypeEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceType()));
		mHardwareVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getHardwareVer()));
		mSoftwareVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getSoftwareVer()));
		mIEClientVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getIeClientVer()));
		mIPClientVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getIpAddr()));
		mMACAddressEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getMacAddress()));
		mHHDCapacityEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getHddStatus()));
		
		// Any positive tvSystem selects the info_video_format_nal string; zero or a negative value
		// selects info_video_format_pal.
		if (mConfInfoData.getTvSystem() > 0) {
			mVideoFormatEditText.setText(R.string.info_video_format_nal);
		}else {
			mVideoFormatEditText.setText(R.string.info_video_format_pal);
		}
		
		mClientPortEditText.setText(String.valueOf(mConfInfoData.getPort()));
		mHTTPPortEditText.setText(String.valueOf(mConfInfoData.getWebPort()));
		mP2PIDEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getP2pUID()));
	}

	/**
	 * Holds the layout through a WeakReference, so a queued message does not keep it reachable;
	 * messages that arrive after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		
		WeakReference<ConfInfoLayout> mWeakReference;
		
		public ProcessHandler(ConfInfoLayout layout) {
			mWeakReference = new WeakReference<ConfInfoLayout>(layout);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConfInfoLayout theLayout = mWeakReference.get();
			
			if (theLayout == null) {
				return;
			}
			
			if (msg.what == 1101) {
				theLayout.waitDialog.dismiss();
				
				// resetInfo runs before the result check, so on a failed refresh the fields keep
				// their earlier values.
				theLayout.resetInfo();
				
				int ret = msg.arg1;
				if (ret == 0) {
					theLayout.showToast(theLayout.mContext, R.string.msg_refresh_failed);
				}
			}
		}
	}
}

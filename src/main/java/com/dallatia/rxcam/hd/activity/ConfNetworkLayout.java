/*
 * Shows one device's network settings in a form, lets the user edit them, and writes them back to
 * the device. onResume picks the device named in the saved state, builds the network type choices,
 * and calls refreshView. refreshView reads the settings on a worker thread and reports back
 * through ProcessHandler, which fills the form via resetNetworkInfo. refreshStatus shows and
 * enables the rows that fit the selected network type, both after a load and whenever the spinner
 * changes. saveNetworkInfo copies the form into the same shared mConfNetworkData object and sends
 * it on another worker thread, again reporting through ProcessHandler.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfNetworkLayout extends BaseLinearLayout {
	private static final String TAG = "ConfNetworkLayout";
	/**
	 * Worker threads post their results here. It is created in initDevice on the thread that
	 * constructs this layout, so handleMessage runs on that thread's looper, not on the worker.
	 */
	private Handler localHandler;
	/**
	 * Set by onResume. While it is null or not logged in, refreshView refuses to load.
	 */
	private EyeHomeDevice mCurrEyeHomeDevice;
	private DevicesManager mDevManager;
	private int mDevType;
	private Context mContext;
	private Handler mHandler;
	public SCDevice mScDevice;

	/**
	 * Settings last read from the device, shared by the load thread, resetNetworkInfo and
	 * saveNetworkInfo. A later load that fails in initNetworkParameter leaves the earlier object
	 * in place.
	 */
	private ConfNetworkData mConfNetworkData;

	private TableRow mUserNameTableRow;
	private TableRow mPasswdTableRow;

	private TableRow m3GUserNameTableRow;
	private TableRow m3GPasswdTableRow;

	private TableRow mIPAddrTableRow;
	private TableRow mSubnetMaskTableRow;
	private TableRow mGateWayTableRow;
	private TableRow mMobliePortTableRow;

	private TableRow mANPTableRow;
	private TableRow mDialCodeTableRow;
	

	private Spinner mNetworkTypeSpinner;

	private EditText mClientPortEditText;
	private EditText mHttpPortEditText;
	private EditText mMobilePortEditText;
	private EditText mIPAddrEditText;
	private EditText mSubnetMaskEditText;
	private EditText mGateWayEditText;
	private EditText mDNS1EditText;
	private EditText mDNS2EditText;
	private EditText mUserNameEditText;
	private EditText mPasswdEditText;
	private EditText m3GUserNameEditText;
	private EditText m3GPasswdEditText;
	private EditText mANPEditText;
	private EditText mDialCodeEditText;
	private ButtonIconText mSaveBtn;
	private ButtonIconText mRefreshBtn;
	private Spinner mUPNPSpinner;

	/**
	 * Holds the layout only through a WeakReference, so queued messages do not keep it alive; once
	 * it is collected, messages are dropped. Message 1111 carries the save result in arg1, where a
	 * negative value means failure. Message 1105 carries the load result from initConfNetwrokData,
	 * 1 or 0.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfNetworkLayout> mWeakReference;

		public ProcessHandler(ConfNetworkLayout wrf) {
			mWeakReference = new WeakReference<ConfNetworkLayout>(wrf);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfNetworkLayout wrlt = mWeakReference.get();
			if (wrlt == null)
				return;

			switch (msg.what) {
			case 1111:
				wrlt.waitDialog.dismiss();
				if (msg.arg1 < 0) {
					wrlt.showToast(wrlt.mContext,R.string.save_network_data_fail);
				} else {
					wrlt.showToast(wrlt.mContext,R.string.save_network_data_successful);
				}
				break;
			case 1105:
				wrlt.waitDialog.dismiss();
				// Runs even when the load failed. resetNetworkInfo returns at once on null data;
				// otherwise it redraws whatever mConfNetworkData holds, which can be values from
				// an earlier load.
				wrlt.resetNetworkInfo();
				if (msg.arg1 == 0) {
					wrlt.showToast(wrlt.mContext,R.string.msg_refresh_failed);
				}
				break;

			default:

				break;
			}

		}
	}

	public ConfNetworkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflates conf_network into this view before initView, because initView finds every child by
	 * id inside this layout.
	 */
	public ConfNetworkLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.conf_network, this, true);
		mContext = context;
		mHandler = handler;
		initDevice();
		initView();
	}

	/**
	 * <code>initDevice</code> initialize device
	 */
	private void initDevice() {
		localHandler = new ProcessHandler(ConfNetworkLayout.this);
		// Both lookups are lazy, so a repeated call keeps the instances already held.
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}

		if (null == mScDevice) {
			mScDevice = SCDevice.getInstance();
		}
	}

	protected ProgressDialog waitDialog;

	/**
	 * <code>initView</code> initialize View
	 */
	private void initView() {
		waitDialog = new ProgressDialog(mContext);
		// A cancelled dialog does not stop the worker thread; its message still arrives, dismisses
		// the dialog and shows the toast.
		waitDialog.setCancelable(true);
		mUserNameTableRow = (TableRow) findViewById(R.id.network_usename_tablerow);
		mPasswdTableRow = (TableRow) findViewById(R.id.network_password_tablerow);

		m3GUserNameTableRow = (TableRow) findViewById(R.id.network_3gusename_tablerow);
		m3GPasswdTableRow = (TableRow) findViewById(R.id.network_3gpassword_tablerow);

		mIPAddrTableRow = (TableRow) findViewById(R.id.network_ip_addr_tablerow);
		
		mSubnetMaskTableRow = (TableRow) findViewById(R.id.network_subnet_mask_tablerow);
		
		mGateWayTableRow = (TableRow) findViewById(R.id.network_gataway_tablerow);
		
		mMobliePortTableRow = (TableRow) findViewById(R.id.network_mobile_port_tablerow);

		mANPTableRow = (TableRow) findViewById(R.id.network_anp_tablerow);
		mDialCodeTableRow = (TableRow) findViewById(R.id.network_dialcode_tablerow);

		mNetworkTypeSpinner = (Spinner) findViewById(R.id.network_type_spinner);
		mNetworkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Changing the network type only rearranges rows and enabled fields;
						// nothing is sent to the device until save.
						refreshStatus();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		mClientPortEditText = (EditText) findViewById(R.id.network_clieat_port_edittext);
		mHttpPortEditText = (EditText) findViewById(R.id.network_http_port_edittext);
		mMobilePortEditText = (EditText) findViewById(R.id.network_mobile_port_edittext);
		mIPAddrEditText = (EditText) findViewById(R.id.network_ip_addr_edittext);
		mSubnetMaskEditText = (EditText) findViewById(R.id.network_subnet_mask_edittext);
		mGateWayEditText = (EditText) findViewById(R.id.network_gateway_edittext);
		mDNS1EditText = (EditText) findViewById(R.id.network_dns1_edittext);
		mDNS2EditText = (EditText) findViewById(R.id.network_dns2_edittext);

		mUserNameEditText = (EditText) findViewById(R.id.network_usename_edittext);
		mPasswdEditText = (EditText) findViewById(R.id.network_password_edittext);
		
		m3GUserNameEditText = (EditText) findViewById(R.id.network_3gusename_edittext);
		m3GPasswdEditText = (EditText) findViewById(R.id.network_3gpassword_edittext);

		mANPEditText = (EditText) findViewById(R.id.network_anp_edittext);
		mDialCodeEditText = (EditText) findViewById(R.id.network_dialcode_edittext);

		mSaveBtn = (ButtonIconText) findViewById(R.id.conf_network_save_channels_info);
		mRefreshBtn = (ButtonIconText) findViewById(R.id.conf_network_ref_channels_info);

		mUPNPSpinner = (Spinner) findViewById(R.id.network_upnp_spinner);
		// The selected position is itself the stored value (setSelection from getUseUPNP,
		// setUseUPNP from getSelectedItemPosition). The order of the conf_use_arr_sel entries
		// therefore decides what each choice means.
		final String[] upnpSpinnerIds = getResources().getStringArray(
				R.array.conf_use_arr_sel);

		ArrayAdapter<String> upnpSpinnerAdapter = new ArrayAdapter<String>(
				mContext, R.layout.custom_spinner_item, upnpSpinnerIds);
		upnpSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mUPNPSpinner.setAdapter(upnpSpinnerAdapter);
		mUPNPSpinner.setSelection(0);
		mUPNPSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mSaveBtn.setOnClickListener(onClickListener);
		mRefreshBtn.setOnClickListener(onClickListener);
	}

	/**
	 * Serves both the save and the refresh button, told apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.conf_network_ref_channels_info:
				refreshView();
				break;
			case R.id.conf_network_save_channels_info:
				saveNetworkInfo();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * <code>refreshView</code> refresh view
	 */
	private void refreshView() {
		// The login check runs on the UI thread before any worker starts, so initConfNetwrokData
		// can assume mCurrEyeHomeDevice is non-null.
		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
			showToast(mContext,R.string.connect_fail);
		} else {
			waitDialog.show();
			// The device call runs off the UI thread; its 1 or 0 result travels as arg1 of message
			// 1105.
			new Thread() {
				@Override
				public void run() {
					int result = initConfNetwrokData();
					Message msg = localHandler
							.obtainMessage(1105, result, 0);
					localHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * <code>onResume</code> execute onResume
	 * 
	 * @param inState
	 */
	public void onResume(Bundle inState) {
		 // If inState is null or has no "devicename", mCurrEyeHomeDevice keeps its previous value.
		 // mDevType is updated only when the found device has a login response.
		 if (inState != null) {
		 String deviceName = inState.getString("devicename");
		 if (deviceName != null) {
		 mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
		 if (mCurrEyeHomeDevice != null
		 	&& mCurrEyeHomeDevice.getLoginRsp() != null) {
			 mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
		 }
		 }
		 }
		List<String> networkType = new ArrayList<String>();	
		String[] basicNetworkType = getResources().getStringArray(R.array.network_type_arr_sel);
		for (String networkTypeItem : basicNetworkType) {
			networkType.add(networkTypeItem);
		}
		LoginRsp loginrsp = mCurrEyeHomeDevice != null ? mCurrEyeHomeDevice.getLoginRsp() : null;
		// The 3G entry is added only when both the switch flag and the flag equal 1. For example,
		// switch 1 with flag 0 leaves the list exactly as in network_type_arr_sel.
		boolean hasGprs = loginrsp != null && loginrsp.getC3GFlagSwitch() ==1 && loginrsp.getC3GFlag() == 1;
		if(hasGprs){
			networkType.add(mContext.getString(R.string.network_type_3g));
		}
		ArrayAdapter<String> networkTypeSpinnerAdapter = new ArrayAdapter<String>(
				mContext, R.layout.custom_spinner_item, networkType);
		networkTypeSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A new adapter and position 0 reset the choice. The device's real mode is applied later
		// by resetNetworkInfo once the load finishes.
		mNetworkTypeSpinner.setAdapter(networkTypeSpinnerAdapter);
		mNetworkTypeSpinner.setSelection(0);
		refreshView();
	}

	/**
	 * <code>initConfNetwrokData</code> initialize network parameters
	 * 
	 * @return 1: success 0 :fail
	 */
	private int initConfNetwrokData() {
		if (mScDevice != null) {
			// Two steps in order: initNetworkParameter must return zero or more before
			// getNetworkParameter is read. A negative result returns 0 without touching
			// mConfNetworkData. A null read also returns 0 but leaves mConfNetworkData null, which
			// disables save.
			int iInitResultValue = mScDevice.initNetworkParameter(mCurrEyeHomeDevice
					.getDvrId());
			if (iInitResultValue < 0) {
				return 0;
			}

			mConfNetworkData = mScDevice.getNetworkParameter(mCurrEyeHomeDevice
					.getDvrId());
			if (mConfNetworkData != null) {
				return 1;
			}
		}
		return 0;
	}

	private void resetNetworkInfo(){
		if (mConfNetworkData == null) {
			return;
		}
		// The stored mode is used directly as the spinner position. Spinner does not fire
		// onItemSelected when the position is unchanged, so the explicit refreshStatus call at the
		// end is what applies the row layout in that case.
		mNetworkTypeSpinner.setSelection(mConfNetworkData.getNetworkMode());
		
		mClientPortEditText.setText(String.valueOf(mConfNetworkData.getPort()));
		mHttpPortEditText.setText(String.valueOf(mConfNetworkData.getWebPort()));
		mMobilePortEditText.setText(String.valueOf(mConfNetworkData.getMobilePort()));
		// Addresses arrive as byte arrays and are shown as dotted strings through AppUtil; the
		// credential and dial fields are decoded as UTF-8 text.
		mIPAddrEditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getIpAddress()));
		mSubnetMaskEditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getNetMask()));
		mGateWayEditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getGateway()));
		mDNS1EditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getDns1()));
		mDNS2EditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getDns2()));
		mUPNPSpinner.setSelection(mConfNetworkData.getUseUPNP());
		
		mUserNameEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getpPPOEuser()));
		mPasswdEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getPassword()));
		mANPEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getApn()));
		mDialCodeEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getDialCode()));
		m3GUserNameEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getWirelessUser()));
		m3GPasswdEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getWirelessPwd()));
		
		refreshStatus();
	}

	/**
	 * <code>refreshStatus</code> shows the table rows and enables the
	 * fields that fit the selected network type
	 */
	private void refreshStatus() {
		// Position 0 is treated as DHCP, 1 as the type with user name and password rows, and 3 as
		// 3G. Any other position, such as 2, takes the final branch: user, APN and 3G rows hidden,
		// and every address field enabled.
		int iSelNetWorkType = mNetworkTypeSpinner.getSelectedItemPosition();
		if (iSelNetWorkType == 1) {
			mUserNameTableRow.setVisibility(View.VISIBLE);
			mPasswdTableRow.setVisibility(View.VISIBLE);
			
			mANPTableRow.setVisibility(View.GONE);
			mDialCodeTableRow.setVisibility(View.GONE);
			
			mSubnetMaskTableRow.setVisibility(View.VISIBLE);
			mGateWayTableRow.setVisibility(View.VISIBLE);
			
			m3GUserNameTableRow.setVisibility(View.GONE);
			m3GPasswdTableRow.setVisibility(View.GONE);
			
		} else if (iSelNetWorkType == 3) {
			mANPTableRow.setVisibility(View.VISIBLE);
			mDialCodeTableRow.setVisibility(View.VISIBLE);
			
			//3G网络时 隐藏子网掩码与网关配置
			mSubnetMaskTableRow.setVisibility(View.GONE);
			mGateWayTableRow.setVisibility(View.GONE);
			
			m3GUserNameTableRow.setVisibility(View.VISIBLE);
			m3GPasswdTableRow.setVisibility(View.VISIBLE);
			
			mUserNameTableRow.setVisibility(View.GONE);
			mPasswdTableRow.setVisibility(View.GONE);		
		}else {
			mUserNameTableRow.setVisibility(View.GONE);
			mPasswdTableRow.setVisibility(View.GONE);
			
			mANPTableRow.setVisibility(View.GONE);
			mDialCodeTableRow.setVisibility(View.GONE);
			
			mSubnetMaskTableRow.setVisibility(View.VISIBLE);
			mGateWayTableRow.setVisibility(View.VISIBLE);
			
			m3GUserNameTableRow.setVisibility(View.GONE);
			m3GPasswdTableRow.setVisibility(View.GONE);
		}
		
		// Hidden for every network type; the mobile port is never edited in this form.
		mMobliePortTableRow.setVisibility(View.GONE);

		if (iSelNetWorkType == 0) {// when select DHCP Network Type ,can not
									// set IpAddr Subnet Mask Gateway Dns1
			mIPAddrEditText.setFocusableInTouchMode(false);
			mIPAddrEditText.setFocusable(false);
			mIPAddrEditText.setEnabled(false);
			mSubnetMaskEditText.setFocusableInTouchMode(false);
			mSubnetMaskEditText.setFocusable(false);
			mSubnetMaskEditText.setEnabled(false);
			mGateWayEditText.setFocusableInTouchMode(false);
			mGateWayEditText.setFocusable(false);
			mGateWayEditText.setEnabled(false);
			mDNS1EditText.setFocusableInTouchMode(false);
			mDNS1EditText.setFocusable(false);
			mDNS1EditText.setEnabled(false);
			mDNS2EditText.setFocusableInTouchMode(true);
			mDNS2EditText.setFocusable(true);
			mDNS2EditText.setEnabled(true);
		} else if (iSelNetWorkType == 3) {//when select 3G Network Type, can not set IpAddr DNS1 DNS2
			mIPAddrEditText.setFocusableInTouchMode(false);
			mIPAddrEditText.setFocusable(false);
			mIPAddrEditText.setEnabled(false);
			mDNS1EditText.setFocusableInTouchMode(false);
			mDNS1EditText.setFocusable(false);
			mDNS1EditText.setEnabled(false);
			mDNS2EditText.setFocusableInTouchMode(false);
			mDNS2EditText.setFocusable(false);
			mDNS2EditText.setEnabled(false);
		} else {
			mIPAddrEditText.setFocusableInTouchMode(true);
			mIPAddrEditText.setFocusable(true);
			mIPAddrEditText.setEnabled(true);
			
			mSubnetMaskEditText.setFocusableInTouchMode(true);
			mSubnetMaskEditText.setFocusable(true);
			mSubnetMaskEditText.setEnabled(true);
			
			mGateWayEditText.setFocusableInTouchMode(true);
			mGateWayEditText.setFocusable(true);
			mGateWayEditText.setEnabled(true);
			
			mDNS1EditText.setFocusableInTouchMode(true);
			mDNS1EditText.setFocusable(true);
			mDNS1EditText.setEnabled(true);
			
			mDNS2EditText.setFocusableInTouchMode(true);
			mDNS2EditText.setFocusable(true);
			mDNS2EditText.setEnabled(true);
		}

	}

	/**
	 * <code>saveNetworkInfo</code> saveNetworkInfo
	 */
	private void saveNetworkInfo() {
		// Does nothing until a load has produced data, so a failed first load makes the save
		// button silent.
		if (mConfNetworkData == null) {
			return;
		}
		// Validation runs in a fixed order: client port, HTTP port, IP, mask, gateway, DNS1, DNS2.
		// The first empty field shows its toast and stops the save, but setters already called in
		// this pass stay applied to mConfNetworkData. For example, an empty gateway leaves mode,
		// ports, IP and mask updated in memory.
		int iSelNetWorkType = mNetworkTypeSpinner.getSelectedItemPosition();
		mConfNetworkData.setNetworkMode(mNetworkTypeSpinner.getSelectedItemPosition());

		String strPort = this.mClientPortEditText.getText().toString().trim();
		if ("".equals(strPort)) {
			showToast(mContext,R.string.save_network_client_port_null);
			return;
		}
		mConfNetworkData.setPort(Integer.valueOf(strPort));

		String strHttpPort = this.mHttpPortEditText.getText().toString()
				.trim();
		if ("".equals(strHttpPort)) {
			showToast(mContext,R.string.save_network_http_port_null);
			return;
		}
		
		// Both the web port and the mobile port take the HTTP port text, since the mobile port
		// field is never read here.
		mConfNetworkData.setWebPort(Integer.valueOf(strHttpPort));
		mConfNetworkData.setMobilePort(Integer.valueOf(strHttpPort));
		
		String strIPAddr = this.mIPAddrEditText.getText().toString().trim();
		if ("".equals(strIPAddr)) {
			showToast(mContext,R.string.save_network_ip_addr_null);
			return;
		}
		
		mConfNetworkData.setIpAddress(AppUtil.IPStrToByte(strIPAddr));
		
		String strSubnetMask = this.mSubnetMaskEditText.getText().toString()
				.trim();
		if ("".equals(strSubnetMask)) {
			showToast(mContext,R.string.save_network_subnet_mask_null);
			return;
		}
		mConfNetworkData.setNetMask(AppUtil.IPStrToByte(strSubnetMask));

		String strGateWay = this.mGateWayEditText.getText().toString()
				.trim();
		if ("".equals(strGateWay)) {
			showToast(mContext,R.string.save_network_gateway_null);
			return;
		}
		mConfNetworkData.setGateway(AppUtil.IPStrToByte(strGateWay));

		String strDNS1 = this.mDNS1EditText.getText().toString().trim();
		if ("".equals(strDNS1)) {
			showToast(mContext,R.string.save_network_dns1_null);
			return;
		}
		mConfNetworkData.setDns1(AppUtil.IPStrToByte(strDNS1));

		String strDNS2 = this.mDNS2EditText.getText().toString().trim();
		if ("".equals(strDNS2)) {
			showToast(mContext,R.string.save_network_dns2_null);
			return;
		}
		mConfNetworkData.setDns2(AppUtil.IPStrToByte(strDNS2));
		
		// As with loading, the UPNP spinner position is written as the value itself.
		mConfNetworkData.setUseUPNP(mUPNPSpinner.getSelectedItemPosition());

		// Credentials are copied only for positions 1 and 3. Other types leave the user, password,
		// APN, dial and wireless fields as last read from the device.
		if (iSelNetWorkType == 1){
			String strUserName = this.mUserNameEditText.getText().toString().trim();
			mConfNetworkData.setpPPOEuser(strUserName.getBytes());
			String strPasswd = this.mPasswdEditText.getText().toString().trim();
			mConfNetworkData.setPassword(strPasswd.getBytes());
		}else if(iSelNetWorkType == 3){
			//3g
			String strANP = this.mANPEditText.getText().toString().trim();
			mConfNetworkData.setApn(strANP.getBytes());
			String strDialCode = this.mDialCodeEditText.getText().toString().trim();
			mConfNetworkData.setDialCode(strDialCode.getBytes());
			String strWirelessPwd = this.m3GPasswdEditText.getText().toString().trim();
			mConfNetworkData.setWirelessPwd(strWirelessPwd.getBytes());
			String strWirelessUser = this.m3GUserNameEditText.getText().toString().trim();
			mConfNetworkData.setWirelessUser(strWirelessUser.getBytes());
		}

		waitDialog.show();
		// The whole mConfNetworkData object goes to setNetworkParameter on a worker thread. Its
		// result becomes arg1 of message 1111, which the handler reads as failure when negative.
		new Thread() {
			@Override
			public void run() {
				int result = mScDevice.setNetworkParameter(mCurrEyeHomeDevice
						.getDvrId(), mConfNetworkData);
				Message msg = localHandler.obtainMessage(1111, result,
						0);
				localHandler.sendMessage(msg);
			}
		}.start();
	}
}

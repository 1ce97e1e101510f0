/*
 * Builds the configuration menu for one device and turns a tapped item into a message for the
 * caller's handler. onResume reads the device name from its Bundle, fetches the device, derives a
 * device type with AppUtil.getDeviceType, and takes the UI type and admin flag from the login
 * response. It then rebuilds listText, the label string ids that ConfMenuAdapter shows. Each row's
 * view id is set to its label id, and the click listener switches on that id, choosing a message
 * code by device type and, for type 1, first checking the device's DevAbility. Every message sent
 * carries the device name in its Bundle.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.DevAbility;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationLayout extends BaseLinearLayout {
	private static final String TAG =  "ConfigurationLayout";
	private Context mContext;
	private Handler mHandler;
	private String mCurrDeviceName;
	private EyeHomeDevice mCurrEyeHomeDevice;
	private DevicesManager mDevManager;
	private SCDevice mSCDevice;
	private ConfMenuAdapter mConfMenuAdapter;
	/**
	 * Stays -1 until onResume finds a device with a login response; with -1 the menu includes
	 * mobile stream and omits record schedule.
	 */
	private int mDevType = -1;
	/**
	 * From the login response; a value of 2 makes record schedule send 924 instead of 915.
	 */
	private int mUiType = 0;
	/**
	 * From the login response; sent as arg1 of the users message 917.
	 */
	private int mIsAdmin;

	public ConfigurationLayout(Context context, Handler handler) {
		super(context, null);
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.menu, this, true);

		mContext = context;
		mHandler = handler;
		
		if(mDevManager == null){
			mDevManager = DevicesManager.getInstance(mContext);
		}
		
		if(mSCDevice == null){
			mSCDevice = SCDevice.getInstance();
		}
		initView();
	}
	   
	public ConfigurationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A null bundle leaves the menu as it was. If the device is not found or has no login
	 * response, mDevType, mUiType and mIsAdmin keep their earlier values.
	 */
	public void onResume(Bundle bundle) {
		if(bundle != null){
			mCurrDeviceName = bundle.getString("devicename");
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
			if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getLoginRsp() != null){
				mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
				if(mDevType == 1){
					// Type 1 devices also get their channel status initialised, using the channel
					// count from the login response.
					mSCDevice.initChanneslStatus(mCurrEyeHomeDevice.getDvrId(), mCurrEyeHomeDevice.getLoginRsp().getChannelNum());
				}
				mUiType = mCurrEyeHomeDevice.getLoginRsp().getUiType();
				mIsAdmin = mCurrEyeHomeDevice.getLoginRsp().getIsAdmin();
			}
			
			// Example: type 0 gives system info, preview, main stream, sub stream, record
			// schedule, network and users (7 rows); type 1 adds mobile stream for 8; types 2 and
			// up give 7, with mobile stream but no record schedule.
			listText.clear();
			listText.add(R.string.lable_system_info);
			listText.add(R.string.lable_preview_set);
			listText.add(R.string.lable_main_stream);
			listText.add(R.string.lable_sub_stream);
			if(mDevType != 0){
				listText.add(R.string.conf_menu_mobilestream);
			}
			if(mDevType == 0 || mDevType == 1) {
				listText.add(R.string.lable_record_schedule);
			}
			listText.add(R.string.lable_network);
			listText.add(R.string.lable_users);
			mConfMenuAdapter.notifyDataSetChanged();
		}
	}
	
	private void initView(){
		ListView listView = (ListView) findViewById(R.id.mainmenulistview);
		// The adapter is created here, so the constructor must run initView before onResume can
		// notify it.
		mConfMenuAdapter = new ConfMenuAdapter(mContext);
		listView.setAdapter(mConfMenuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	       	@Override
		   	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		   		// Clicks do nothing when no handler was supplied.
		   		if(mHandler == null){
		    		return;
		    	}
		   		  
		   		Message msg = mHandler.obtainMessage();
		   		// Clicks dereference mCurrEyeHomeDevice, so they are ignored until onResume has
		   		// found a device.
		   		if(mCurrEyeHomeDevice == null){
		   			return;
		   		}
		   		DevAbility devAbility = mCurrEyeHomeDevice.getDevAbility();
		   		Bundle bundle = new Bundle();
		   		bundle.putString("devicename", mCurrDeviceName);
		   		// Each menu item's view id is the string resource id of its label
		       	switch(view.getId()) {
		       	case R.string.lable_system_info:
		           	msg.what = 909;
		           	msg.setData(bundle);
		           	mHandler.sendMessage(msg);
		           	break;
		       	case R.string.lable_preview_set:
		       		// For type 1 the item is refused with a toast unless DevAbility exists,
		       		// reports OSD ability and has its status set; other types skip the check.
		       		if(mDevType == 1 && (devAbility == null || !devAbility.isOSDAbility() || !devAbility.isStatus())){
		       			showToast(mContext, R.string.title_has_notability);
		       		} else {
		       			// Type 0 sends 910; types 1 to 4 all send 919.
		       			if(mDevType == 0){
			           		msg.what = 910;
		       			} else if(mDevType == 1){
		       				msg.what = 919;
		       			} else if(mDevType == 2 || mDevType == 3 || mDevType == 4){
		       				msg.what = 919;
		       			}
			          	msg.setData(bundle);
			           	mHandler.sendMessage(msg);
		       		}
		           	break;
		       	case R.string.lable_main_stream:
		       		if(mDevType == 1 && (devAbility == null || !devAbility.isMainStreamAbility() || !devAbility.isStatus())){
		       			showToast(mContext, R.string.title_has_notability);
		       		} else {
		       			// Type 0 gets the whole LoginRsp in the Bundle; types 1 to 4 get
		       			// stream_type, which is 0 here, 1 for sub stream and 2 for mobile stream.
		       			if(mDevType == 0){
		       				bundle.putSerializable("LoginRsp", mCurrEyeHomeDevice.getLoginRsp());
		       				msg.what = 914;
		       			} else if(mDevType == 1){
		       				bundle.putInt("stream_type", 0);
		       				msg.what = 920;
		       			} else if(mDevType == 2 || mDevType == 3 || mDevType == 4){
		       				bundle.putInt("stream_type", 0);
		       				msg.what = 921;
		       			}
		       			msg.setData(bundle);
		           		mHandler.sendMessage(msg);
		       		}
					
					break;
				case R.string.lable_sub_stream:
					if(mDevType == 1 && (devAbility == null || !devAbility.isSubStreamAbility() || !devAbility.isStatus())){
		       			showToast(mContext, R.string.title_has_notability);
		       		} else{
		       			if(mDevType == 0){
		       				bundle.putSerializable("LoginRsp", mCurrEyeHomeDevice.getLoginRsp());
		       				msg.what = 913;
		       			} else if(mDevType == 1){
		       				bundle.putInt("stream_type", 1);
		       				msg.what = 922;
		       			} else if(mDevType == 2 || mDevType == 3 || mDevType == 4){	
		       				bundle.putInt("stream_type", 1);
		       				msg.what = 923;
		       			}
		       			msg.setData(bundle);
		           		mHandler.sendMessage(msg);
		       		}	           		
					break;
				case R.string.lable_record_schedule:
					// The record schedule message depends only on mUiType, not on device type.
					if(mUiType == 2){
						msg.what = 924;
					} else {
						msg.what = 915;
					}
		          	msg.setData(bundle);
		            mHandler.sendMessage(msg);
		            break;
				case R.string.lable_network:
					msg.what = 916;
		           	msg.setData(bundle);
		           	mHandler.sendMessage(msg);
					break;
				case R.string.lable_users:
					msg.what = 917;
					// The admin flag rides in arg1 rather than in the Bundle.
					msg.arg1 = mIsAdmin;
		           	msg.setData(bundle);
		           	mHandler.sendMessage(msg);
					break;
				case R.string.conf_menu_mobilestream:
					// Same ability gate as the other stream items, using the snap-stream ability.
					if(mDevType == 1 && (devAbility == null || !devAbility.isSnapStreamAbility() || !devAbility.isStatus())){
		       			showToast(mContext, R.string.title_has_notability);
		       		} else{
		       			if(mDevType == 0){
							msg.what = 913;
						} else if(mDevType == 1){
		       				bundle.putInt("stream_type", 2);
		       				msg.what = 922;
		       			} else if(mDevType == 2 || mDevType == 3 || mDevType == 4){	
		       				bundle.putInt("stream_type", 2);
		       				msg.what = 923;
		       			}
						msg.setData(bundle);
			           	mHandler.sendMessage(msg);
		       		}
					break;
				default:
					break;
		       	}
			}
		});
	}
    
    /**
     * Label string ids in display order, rebuilt by onResume and read by ConfMenuAdapter. As a
     * field initializer it is set before any constructor body runs, even though it is declared
     * further down.
     */
    private List<Integer> listText = new ArrayList<Integer>();
    
    class ConfMenuAdapter extends BaseAdapter{
    	private LayoutInflater mInflater;

    	public ConfMenuAdapter(Context context) {
    		mInflater = LayoutInflater.from(context);
    	}
    	@Override
    	public int getCount() {
    		return listText.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return position;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		if(convertView==null)
    		{
    			convertView=mInflater.inflate(R.layout.menulist, null);
    			holder=new ViewHolder();
    			holder.menuIcon =(ImageView)convertView.findViewById(R.id.icon);
    			holder.menuText=(TextView)convertView.findViewById(R.id.text);
    			// The icon is hidden once when the row is inflated, so recycled rows keep it
    			// hidden.
    			holder.menuIcon.setVisibility(View.GONE);
    			convertView.setTag(holder);
    		}else{
    			holder=(ViewHolder)convertView.getTag();
    		}
    		// The click listener switches on this id, so a recycled row must have it reset to the
    		// label of its new position.
    		convertView.setId(listText.get(position));
    		holder.menuText.setText(listText.get(position));
    		return convertView;
    	}

    	class ViewHolder{
    		ImageView menuIcon;
    		TextView menuText;
    	}
    }
}

/*
 * Lists a device's user names and forwards a tapped row to the handler passed in by the caller.
 * onResume looks up the device by name and, if it is logged in, posts 1108 to a ProcessHandler,
 * which calls initConfUserDatas to fetch the list from SCDevice and then attach or notify the
 * UserAdapter. A tap sends message 918 to mHandler with a Bundle holding the row position, device
 * name, channel count and the whole user list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfUserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ConfUserLayout extends BaseLinearLayout {
	private static final String TAG =  "ConfUserLayout";
	public SCDevice mScDevice;
	private Context mContext;
	private Handler mHandler;
	private Handler mLocalHandler;
	private DevicesManager mDevManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	/**
	 * Read by UserAdapter on every call and passed whole in the click Bundle.
	 */
	private ArrayList<ConfUserData> mConfUserDatas;
	
	private ListView mUserListView ;
	private UserAdapter mUserAdapter ;
	
	/**
	 * mContext is set before initDevice, which uses it for DevicesManager.getInstance.
	 */
	public ConfUserLayout(Context context, Handler handler) {
		super(context, null);
		final LayoutInflater layoutInflater=LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.conf_user,this, true);
		mContext = context;
		mHandler = handler;
		
		initDevice();
		initView();
	}

	/**
	 * Only calls the superclass; the handlers, managers and list view stay unset.
	 */
	public ConfUserLayout(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
	}
	
	private void initView(){
		mUserListView = (ListView) findViewById(R.id.conf_user_list);
		// Rows exist only after a successful load, which needs mCurrEyeHomeDevice, so a tap always
		// has a device to read.
		mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
  			@Override
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no caller handler a tap does nothing.
				if(mHandler != null){
					Message msg = mHandler.obtainMessage();
					// 918: open the configuration of the selected user
					msg.what = 918;
					Bundle bundle = new Bundle();
					// position indexes into the user_list list sent alongside it, so the receiver
					// can pick the tapped user from it.
					bundle.putInt("position", position);
					bundle.putString("devicename", mCurrEyeHomeDevice.getDeviceName());
					bundle.putInt("channel_num", mCurrEyeHomeDevice.getChannelNum());
			 		bundle.putSerializable("user_list", mConfUserDatas);
			 		msg.setData(bundle);
	            	mHandler.sendMessage(msg);
				}			
			}
	    });
	}

	private void initDevice(){
		mLocalHandler = new ProcessHandler(this);
		if(mDevManager == null){
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if(mScDevice == null){
			mScDevice = SCDevice.getInstance();
		}
	}
	
	/**
	 * Posting 1108 defers the load to the local handler's looper instead of running it inside
	 * onResume.
	 */
	private void refreshView(){
		if((mCurrEyeHomeDevice != null) && mCurrEyeHomeDevice.isLogined()) {
			// 1108: reload the user list
			mLocalHandler.sendEmptyMessage(1108);
		}else{
			showToast(mContext, R.string.connect_fail);
		}
	}

	/**
	 * Returns 0 when initUserParameter is negative or getUserParameter returns null, else 1; a
	 * null mScDevice also yields 1.
	 */
	private int initConfUserDatas(){
		if(mScDevice != null){
			if(mScDevice.initUserParameter(mCurrEyeHomeDevice.getDvrId()) < 0){
				return 0;
			}
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			mConfUserDatas = mScDevice.getUserParameter(dvrId);
			// On null the field is already cleared and the adapter is not notified; its getCount
			// reports 0 whenever the list next asks.
			if(mConfUserDatas == null){
				return 0;
			}
			// The adapter is attached once. Later loads swap the list it reads and notify it.
			if(mUserAdapter == null){
				mUserAdapter = new UserAdapter(mContext);
				mUserListView.setAdapter(mUserAdapter);
			}else{
				mUserAdapter.notifyDataSetChanged();
			}
		}
		return 1;
	}
	
	/**
	 * A null name reuses the device found earlier.
	 */
	public void onResume(String name){
		if(name != null){
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(name);
		}
		refreshView();
	}
	

	/**
	 * Holds the layout weakly so pending messages do not keep it alive; messages after collection
	 * are ignored.
	 */
	static class ProcessHandler extends Handler{
		WeakReference<ConfUserLayout> mWeakReference;
		public ProcessHandler(ConfUserLayout confSystem){
			mWeakReference = new WeakReference<ConfUserLayout>(confSystem);
		}
		
		@Override
		public void handleMessage(Message msg){
			ConfUserLayout confUserLayout = mWeakReference.get();
			if(confUserLayout == null){
				return;
			}
			switch(msg.what){
			case 1108:
				if(confUserLayout.initConfUserDatas() == 0){
					confUserLayout.showToast(confUserLayout.mContext, R.string.msg_refresh_failed);
				}
				break;
			}
		}
	}
	
	class UserAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public UserAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if(mConfUserDatas == null)
				return 0;
			return mConfUserDatas.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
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
			// A row is inflated and its name TextView cached in the tag only when no recycled view
			// is supplied.
			if(convertView==null)
			{
				convertView=mInflater.inflate(R.layout.user_listview_item, null);
				holder=new ViewHolder();
				holder.userNameText=(TextView)convertView.findViewById(R.id.user_listview_name_text);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}

			ConfUserData userData = mConfUserDatas.get(position);
			// Names are stored as bytes and decoded by AppUtil.byteToUTF8Str.
			holder.userNameText.setText(AppUtil.byteToUTF8Str(userData.getUserName()));
			return convertView;
		}

		class ViewHolder{
			TextView userNameText;
		}
	}
	
}

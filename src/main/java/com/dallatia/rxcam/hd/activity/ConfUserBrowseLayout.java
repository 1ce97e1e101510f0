/*
 * Shows a read-only list of a device's user accounts, one row per user with its position, name and
 * two Enable/Disable flags. onResume looks up the device by name in DevicesManager and, if it is
 * logged in, posts message 1108 to a local ProcessHandler. Handling that message calls
 * initConfUserDatas, which has SCDevice load the user parameters for the device's dvr id and
 * stores the returned list that UserAdapter reads. A failed load shows a refresh-failed toast, and
 * a device that is not logged in shows a connect-fail toast.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ConfUserBrowseLayout extends BaseLinearLayout {
	private static final String TAG = "ConfUserBrowseLayout";
	/**
	 * Set from SCDevice.getInstance() in initDevice, which only the (Context, Handler) constructor
	 * calls.
	 */
	public SCDevice mScDevice;
	private Context mContext;
	private Handler mHandler;
	private Handler mLocalHandler;
	private DevicesManager mDevManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	/**
	 * UserAdapter reads this field on every call, so assigning a new list changes what the rows
	 * show once the adapter is notified.
	 */
	private ArrayList<ConfUserData> mConfUserDatas;

	private ListView mUserListView;
	private UserAdapter mUserAdapter;

	/**
	 * mContext is assigned before initDevice and initView because both read it: one for
	 * DevicesManager.getInstance, the other for the divider colour.
	 */
	public ConfUserBrowseLayout(Context context, Handler handler) {
		super(context, null);
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.conf_user, this, true);
		mContext = context;
		mHandler = handler;
		initDevice();
		initView();
	}

	/**
	 * Only calls the superclass, so no layout is inflated and mDevManager, mLocalHandler and
	 * mUserListView stay null; onResume and refreshView need them.
	 */
	public ConfUserBrowseLayout(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
	}

	/**
	 * A null name keeps the device found by an earlier call; refreshView runs either way.
	 */
	public void onResume(String name) {
		if (name != null) {
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(name);
		}
		refreshView();
	}
	
	private void initView() {
		mUserListView = (ListView) findViewById(R.id.conf_user_list);
		mUserListView.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.black)));
		// A 1-pixel black line between rows.
		mUserListView.setDividerHeight(1);
	}

	private void initDevice() {
		mLocalHandler = new ProcessHandler(this);
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
	}

	/**
	 * The reload is posted to mLocalHandler rather than run inline, so initConfUserDatas runs
	 * later on the looper of the thread that built the layout.
	 */
	private void refreshView() {
		if ((mCurrEyeHomeDevice != null) && mCurrEyeHomeDevice.isLogined()) {
			// 1108: reload the user list
			mLocalHandler.sendEmptyMessage(1108);
		} else {
			showToast(mContext, R.string.connect_fail);
		}
	}

	/**
	 * Returns 0 when initUserParameter reports a negative result or getUserParameter returns null,
	 * and 1 otherwise, including when mScDevice is null. It needs mCurrEyeHomeDevice to be
	 * non-null, which refreshView checks before posting 1108.
	 */
	private int initConfUserDatas(){
		if (mScDevice != null) {
			if (mScDevice.initUserParameter(mCurrEyeHomeDevice.getDvrId()) < 0) {
				return 0;
			}
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			mConfUserDatas = mScDevice.getUserParameter(dvrId);
			// An attached adapter is notified here, before the null check, so a null result
			// redraws it with zero rows because getCount returns 0 for a null list.
			if (mUserAdapter != null) {
				mUserAdapter.notifyDataSetChanged();
			}

			if (mConfUserDatas == null) {
				return 0;
			}
			// The adapter is created and attached only on the first successful load. Later loads
			// replace mConfUserDatas, which the adapter reads directly, and notify the adapter.
			if (mUserAdapter == null) {
				mUserAdapter = new UserAdapter(mContext);
				mUserListView.setAdapter(mUserAdapter);
			}
		}
		return 1;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration){
		 super.onConfigurationChanged(configuration);
	}
	
	/**
	 * Static, and holding the layout only through a WeakReference, so a queued message does not
	 * keep the layout alive; a message arriving after collection is dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfUserBrowseLayout> mWeakReference;

		public ProcessHandler(ConfUserBrowseLayout confUserBrowseLayout) {
			mWeakReference = new WeakReference<ConfUserBrowseLayout>(
					confUserBrowseLayout);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfUserBrowseLayout confUserBrowseLayout = mWeakReference.get();

			if (confUserBrowseLayout == null) {
				return;
			}

			switch (msg.what) {
			case 1108:
				// A result of 1 needs no feedback; only 0 shows the toast.
				if (confUserBrowseLayout.initConfUserDatas() == 0) {
					confUserBrowseLayout.showToast(
							confUserBrowseLayout.mContext,
							R.string.msg_refresh_failed);
				}
				break;
			}
		}
	}

	/**
	 * An inner class, so it reads the outer mConfUserDatas field directly instead of keeping its
	 * own copy.
	 */
	class UserAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public UserAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (mConfUserDatas == null)
				return 0;
			return mConfUserDatas.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * getItem and getItemId both return the position itself, not the ConfUserData.
		 */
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
			// A row is inflated and its four TextViews cached in a ViewHolder tag only when no
			// recycled view is passed in.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.userbrowse_listview_item, null);
				holder = new ViewHolder();

				holder.userNameText = (TextView) convertView
						.findViewById(R.id.user_listview_username_text);
				holder.userPositionText = (TextView) convertView
						.findViewById(R.id.user_listview_position_text);
				holder.userPosswordText = (TextView) convertView
						.findViewById(R.id.user_listview_possword_text);
				holder.userActiveText = (TextView) convertView
						.findViewById(R.id.user_listview_active_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ConfUserData userData = mConfUserDatas.get(position);
			// Positions are shown 1-based: row 0 reads "1".
			holder.userPositionText.setText("" + (position + 1));
			// The user name is held as bytes and turned into text by AppUtil.byteToUTF8Str.
			holder.userNameText.setText(AppUtil.byteToUTF8Str(userData.getUserName()));
			
			// Any positive getHaveUser value shows Enable, and zero or negative shows Disable;
			// getHaveSwitch drives userPosswordText by the same rule.
			if (userData.getHaveUser() > 0 ) {
				holder.userActiveText.setText("Enable");
			} else {
				holder.userActiveText.setText("Disable");
			}
			
			if(userData.getHaveSwitch() > 0 ) {
				holder.userPosswordText.setText("Enable");
			} else {
				holder.userPosswordText.setText("Disable");
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView userNameText;
			TextView userPositionText;
			TextView userPosswordText;
			TextView userActiveText;
		}
	}
}

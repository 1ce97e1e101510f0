/*
 * Shows alarm notices in an Android ListView, reading them straight from the alarm list held
 * statically by PNotificationService, so the adapter and the service share one list object. Each
 * row shows the alarm type and message, coloured by the item's selection flag. Deleting starts
 * with a PromptDialog built with this adapter's handler and code 143. When ProcessHandler receives
 * that code, it removes the row at arg1, redraws the list and sends a local refresh broadcast.
 */
package com.dallatia.rxcam.hd.customadapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.hd.customwigdet.PromptDialog;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.viewdata.AlarmInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlarmMsgAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = "AlarmMsgAdapter";

	private Context mContext;

	/**
	 * This is the same reference as PNotificationService.mAlarmInfoList, not a copy, so removals
	 * here change the service's list too. A null list makes the adapter report no rows.
	 */
	private List<AlarmInfo> mDevicesInfoList;

	public class ViewHolder {
		public ImageView mItemImg;
		public TextView mTVItemName;
		public TextView mTVItemInfo;
	}

	/**
	 * Reassigned on every getView call; the holder that belongs to a row lives in that row view's
	 * tag.
	 */
	private ViewHolder mViewHolder;

	private Handler mHandler;

	public AlarmMsgAdapter(Context context) {

		this.mContext = context;
		this.mDevicesInfoList = PNotificationService.mAlarmInfoList;
		this.mHandler = new ProcessHandler(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mViewHolder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.device_item_info, null);

			mViewHolder.mItemImg = (ImageView) convertView.findViewById(R.id.item_img);
			mViewHolder.mTVItemName = (TextView) convertView.findViewById(R.id.item_device_name);
			mViewHolder.mTVItemInfo = (TextView) convertView.findViewById(R.id.item_info);

			convertView.setTag(mViewHolder);
		} else {
			// A recycled row reuses its holder instead of looking up its child views again.
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		final AlarmInfo item = (AlarmInfo) getItem(position);
		mViewHolder.mTVItemName.setText(item.getAlarmTypeMsg());

		mViewHolder.mTVItemInfo.setText(item.getMsg());
		// Selected alarms use item_text_color and all others use alarm_item_no_sel_color. Both
		// branches set the colour because a recycled view keeps whatever colour it had before.
		if (item.isSelect()) {
			mViewHolder.mTVItemName.setTextColor(mContext.getResources().getColor(R.color.item_text_color));
			mViewHolder.mTVItemInfo.setTextColor(mContext.getResources().getColor(R.color.item_text_color));
		} else {
			mViewHolder.mTVItemName.setTextColor(mContext.getResources().getColor(R.color.alarm_item_no_sel_color));
			mViewHolder.mTVItemInfo.setTextColor(mContext.getResources().getColor(R.color.alarm_item_no_sel_color));
		}

		return convertView;
	}

	/**
	 * selePosition is handed to the dialog together with code 143, which is the value
	 * ProcessHandler's switch matches.
	 */
	public void showDelDialog(int selePosition) {
		PromptDialog dialog = new PromptDialog(mContext, selePosition, mHandler, R.string.bt_delete,
				R.string.delete_alarm_msg, 143);
		dialog.show();
	}

	@Override
	public int getCount() {

		if (null == mDevicesInfoList) {
			return 0;
		}
		return mDevicesInfoList.size();
	}

	@Override
	public Object getItem(int position) {

		if (null == mDevicesInfoList) {
			return null;
		}

		return mDevicesInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, -1.
		return -1;
	}

	/**
	 * handler to process
	 */
	static class ProcessHandler extends Handler {

		/**
		 * Weak so that pending messages do not hold the adapter in memory.
		 */
		WeakReference<AlarmMsgAdapter> mWeakReference;

		public ProcessHandler(AlarmMsgAdapter adapter) {
			this.mWeakReference = new WeakReference<AlarmMsgAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {

			final AlarmMsgAdapter mAlarmMsgAdapter = mWeakReference.get();

			switch (msg.what) {
			case 143:
				// This is the int overload of List.remove, so arg1 must still be a valid row
				// index. The adapter is notified right after the removal, and the
				// REFRESH_ALARM_MSG broadcast lets other listeners refresh as well.
				mAlarmMsgAdapter.mDevicesInfoList.remove(msg.arg1);
				mAlarmMsgAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("com.dallatia.intent.action.REFRESH_ALARM_MSG");
				LocalBroadcastManager.getInstance(mAlarmMsgAdapter.mContext).sendBroadcast(intent);
				break;
			}
		}
	}

	/**
	 * Only notifies the view. Because the list is shared with the service, this shows whatever the
	 * service has changed in it.
	 */
	public void refreshList() {
		notifyDataSetChanged();
	}

}

/*
 * Adapter for a settings menu whose rows are built once, in the constructor, from the
 * str_arr_setting string array. Each row shows a name and an icon, and has a normal and a
 * highlighted icon. The selected row is identified by mSelectedTag, a string resource id compared
 * with each row's name. getView highlights the matching row with a background colour and its "on"
 * icon, and shows other rows with their normal icon. The alarm count badge in every row is hidden.
 */
package com.dallatia.rxcam.hd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.AlarmMsgTextLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingItemInfoAdapter extends BaseAdapter {
	private static final String TAG = "SettingItemInfoAdapter";
	private ViewHolder mViewHolder;
	List<SettingItem> itemList;
	private Context mContext;
	/**
	 * String resource id of the selected item's name; -1 means none, and only values above 0 turn
	 * on highlighting in getView.
	 */
	private int mSelectedTag = -1;
	private LayoutInflater mInflater;

	public SettingItemInfoAdapter(Context context) {
		this.mContext = context;
		itemList = getSettingItemList();
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList == null ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id -1.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.setting_item_info, null);
			mViewHolder.mItemImg = (ImageView) convertView.findViewById(R.id.setting_item_img);
			mViewHolder.mTVItemName = (TextView) convertView.findViewById(R.id.setting_item_name);
			mViewHolder.alarmCountIcon = (AlarmMsgTextLayout) convertView.findViewById(R.id.alarm_msg_count_icon_layout);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		SettingItem item = (SettingItem) getItem(position);
		// The row's view id becomes its normal icon's drawable id, so a click handler can tell
		// rows apart through getId.
		convertView.setId(item.itemImag);
		mViewHolder.mTVItemName.setText(item.itemName);
		// With no selection tag, neither background nor icon is set here, so a recycled row keeps
		// whatever the previous item left.
		if (mSelectedTag > 0) {
			// Names are matched case-insensitively against the selected string, e.g. tag
			// title_favorites highlights the favorites row.
			if (item.itemName.equalsIgnoreCase(mContext.getString(mSelectedTag))) {
				convertView.setBackgroundResource(R.color.live_list_sel_bg_color);
				mViewHolder.mItemImg.setImageResource(item.itemImageOn);
			} else {
				convertView.setBackgroundResource(R.color.transparent);
				mViewHolder.mItemImg.setImageResource(item.itemImag);
			}
		}
		int imageId = item.itemImag;
		// The alarm count badge is hidden for every row.
		mViewHolder.alarmCountIcon.setVisibility(View.GONE);
		return convertView;
	}

	public class SettingItem {
		public String itemName;
		public int itemImag;
		/**
		 * Icon shown in place of itemImag while the row is selected.
		 */
		private int itemImageOn;

		public SettingItem(String itemName, int itemImag, int itemImageOn) {
			this.itemName = itemName;
			this.itemImag = itemImag;
			this.itemImageOn = itemImageOn;
		}
	}

	public class ViewHolder {
		public TextView mTVItemName;
		public ImageView mItemImg;
		public AlarmMsgTextLayout alarmCountIcon;
	}

	/**
	 * Walks the settings string array in order. Device and favorites titles get their icon pairs,
	 * while alarm, help and config-view titles set item to null so nothing is added for them.
	 */
	private List<SettingItem> getSettingItemList() {
		SettingItem item = null;
		List<SettingItem> itemList = new ArrayList<SettingItem>();
		String[] array = mContext.getResources().getStringArray(R.array.str_arr_setting);

		for (int i = 0; i < array.length; i++) {
			if (mContext.getString(R.string.title_menu_device).equals(array[i])) {
				item = new SettingItem(array[i], R.drawable.setting_devicemanage, R.drawable.setting_devicemanage_on);
			} else if (mContext.getString(R.string.title_favorites).equals(array[i])) {
				item = new SettingItem(array[i], R.drawable.setting_myfavorites, R.drawable.setting_myfavorites_on);
			} else if (mContext.getString(R.string.title_menu_alarm).equals(array[i])) {
				item = null;
			} else if (mContext.getString(R.string.title_menu_help).equals(array[i])) {
				item = null;
			} else if (mContext.getString(R.string.title_config_view).equals(array[i])) {
				item = null;
			}
			// Only a non-null item is appended.
			if (item != null) {
				itemList.add(item);
			}
		}
		return itemList;
	}

	public int getmSelectedTag() {
		return mSelectedTag;
	}

	/**
	 * Takes effect on the next getView pass; no redraw is triggered here.
	 */
	public void setmSelectedTag(int mSelectedTag) {
		this.mSelectedTag = mSelectedTag;
	}

}

/*
 * Drives an expandable list of devices whose channel rows carry a checkbox that mirrors each
 * channel's favorite flag. Groups come from a GroupInfo list that setmListGroups can replace.
 * Group icons depend on the device's login state from DevicesManager, and the arrow follows the
 * expanded state.
 */
package com.dallatia.rxcam.hd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.List;

public class FavoriteChannelExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GroupInfo> mListGroups;
	private DBhelper mDBhelper;
	private DevicesManager mDevicesManager;
    
	public FavoriteChannelExpandableAdapter(Context context, List<GroupInfo> listGroup) {
		
		mContext = context;
		mListGroups = listGroup;
		mInflater = LayoutInflater.from(mContext);
		// Both fields start out null, so construction always fetches the shared DBhelper and
		// DevicesManager instances.
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}
		
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext);
		}
	}
	
	/**
	 * Only swaps the list; the caller has to call notifyDataSetChanged for the list to redraw.
	 */
	public void setmListGroups(List<GroupInfo> list) {
		mListGroups = list;
	}
	
	@Override
	public int getGroupCount() {
		if (mListGroups == null) {
			return 0;
		}
		return mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (mListGroups != null) {
			if (mListGroups.get(groupPosition).getListChilds()!= null) {
				return mListGroups.get(groupPosition).getListChilds().size();
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		List<ChildInfo> list = mListGroups.get(groupPosition).getListChilds();
		// Returns an empty string instead of a ChildInfo when the group has no child list or the
		// index is past its end.
		if (list == null || list.size() <= childPosition) {
			return "";
		}
		return list.get(childPosition);
	}

	/**
	 * Ids are plain positions, e.g. group 2 has id 2 and its first child has id 0.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Recycles rows through the tag-held holder, so the icon, name and arrow are set again on
		// every bind.
		GroupViewHolder gvh;
		
		if (convertView == null) {
			gvh = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_channel_group, null);
			gvh.deviceName = (TextView)convertView.findViewById(R.id.favorite_channel_group_name_text) ;
			gvh.img = (ImageView)convertView.findViewById(R.id.favorite_channel_group_img) ;
			gvh.deviceImage = (ImageView)convertView.findViewById(R.id.favorite_item_img) ;
			convertView.setTag(gvh);
		}else {
			gvh = (GroupViewHolder)convertView.getTag();
		}
		
		GroupInfo groupInfo = (GroupInfo)getGroup(groupPosition);
		gvh.deviceName.setText(groupInfo.getDeviceName());
		EyeHomeDevice currentDevice = mDevicesManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
		// Logged-in devices and offline favorites share the normal icon; only an offline
		// non-favorite gets the off icon.
		if (currentDevice!=null && currentDevice.isLogined()) {
			gvh.deviceImage.setImageResource(R.drawable.list_device);
		}else if(!groupInfo.isFavorite()){
			gvh.deviceImage.setImageResource(R.drawable.list_device_off);
		}else {
			gvh.deviceImage.setImageResource(R.drawable.list_device);
		}
		
		if (isExpanded) {
			gvh.img.setImageResource(R.drawable.device_arrow_down);
		}else {
			gvh.img.setImageResource(R.drawable.device_arrow_right);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cvh;
		ChildInfo childInfo;
		
		if (convertView == null) {
			cvh = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_channel_item, null);
			cvh.channelText = (TextView)convertView.findViewById(R.id.favorite_channel_name_text);
			cvh.check = (CheckBox)convertView.findViewById(R.id.favorite_channel_check);
			convertView.setTag(cvh);
		}else {
			cvh = (ChildViewHolder)convertView.getTag();
		}
		
		childInfo = (ChildInfo)getChild(groupPosition, childPosition);
		cvh.channelText.setText(childInfo.getName());
		
		// The box is checked only when the flag is exactly 1, and it is set on every bind so a
		// recycled row drops its old check state.
		if (childInfo.getFavoriteFlag()== 1) {
			cvh.check.setChecked(true);
		} else {
			cvh.check.setChecked(false);
		}
		
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class GroupViewHolder{
		TextView deviceName;
		ImageView img;
		ImageView deviceImage;
	}
	
	class ChildViewHolder{
		TextView channelText;
		CheckBox check;
	}
}

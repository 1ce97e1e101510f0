/*
 * Feeds an ExpandableListView whose groups are GroupInfo entries keyed by device name and whose
 * children are each group's ChildInfo items, drawn as file rows. For each group header, the device
 * name is looked up through the DevicesManager singleton so the second line can show the device's
 * DDNS id or IP. When no stored device has that name, the line shows a deleted-device message
 * instead. The group list passed in is used as given, so changes to it appear once the list view
 * refreshes. Views are recycled through per-row holders kept in each view's tag.
 */
package com.dallatia.rxcam.hd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.List;

/** 
 * 自定义ExpandableAdapter
 * 
 * @ClassName: CustomExpandableAdapter 
 */
public class CustomExpandableAdapter extends BaseExpandableListAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = "CustomExpandableAdapter";

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GroupInfo> mListGroups;
	private int mType = 0;
	private DevicesManager mDevicesManager;

	public CustomExpandableAdapter(Context context, List<GroupInfo> groups, int type) {
		this.mContext = context;
		this.mListGroups = groups;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.mType = type;
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(context);
		}
	}

	@Override
	public int getGroupCount() {
		if (null == mListGroups) {
			return 0;
		}
		return mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		if (null == mListGroups) {
			return 0;
		}
		// A group with a null child list counts as having no children.
		if (null != mListGroups.get(groupPosition).getListChilds()) {
			return mListGroups.get(groupPosition).getListChilds().size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Returns the empty string rather than a ChildInfo when the group has no child list or
		// childPosition is past its end, for example position 3 in a group of 3.
		List<ChildInfo> childs = mListGroups.get(groupPosition).getListChilds();
		if (null == childs) {
			return "";
		}
		if (childs.size() > childPosition) {
			return childs.get(childPosition);
		}
		return "";
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the positions themselves, so child ids repeat across groups: the first child of
		// every group has id 0.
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (null == convertView) {
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_channel_group, null);
			holder.deviceName = (TextView) convertView.findViewById(R.id.favorite_channel_group_name_text);
			holder.deviceInfo = (TextView) convertView.findViewById(R.id.favorite_channel_group_info);
			holder.deviceImage = (ImageView) convertView.findViewById(R.id.favorite_item_img);
			holder.deviceArrowImage = (ImageView) convertView.findViewById(R.id.favorite_channel_group_img);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		GroupInfo group = (GroupInfo) getGroup(groupPosition);

		// 设置组组名称与图标
		holder.deviceName.setText(group.getDeviceName());
		// The lookup is by the group's name, so a group whose device has been removed or renamed
		// falls through to the else branch.
		EyeHomeDevice mDevice = mDevicesManager.getEyeHomeDeviceByDevName(group.getDeviceName());

		if (mDevice != null) {
			// Shows the DDNS id for devices that connect through it, and the IP address otherwise.
			if (mDevice.isUseDDNSid()) {
				holder.deviceInfo.setText(mDevice.getDdnsid());
			} else {
				holder.deviceInfo.setText(mDevice.getDeviceIP());
			}
		} else {
			holder.deviceInfo.setText(mContext.getString(R.string.msg_device_delete));
		}
		holder.deviceImage.setImageResource(R.drawable.list_device);
		// The arrow points down for an expanded group and right for a collapsed one. It is set on
		// every call because the view may be recycled.
		if (isExpanded) {
			holder.deviceArrowImage.setImageResource(R.drawable.device_arrow_down);
		} else {
			holder.deviceArrowImage.setImageResource(R.drawable.device_arrow_right);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder holder;
		if (null == convertView) {
			holder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.picture_item, null);
			holder.pictureNameText = (TextView) convertView.findViewById(R.id.picture_name_text);
			holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.picture_image);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		ChildInfo child = (ChildInfo) getChild(groupPosition, childPosition);
		holder.pictureNameText.setText(child.getName());
		holder.imageViewIcon.setImageResource(R.drawable.file);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder {
		TextView deviceName;
		// 设备IP或者ID
		TextView deviceInfo;
		// 设备图标
		ImageView deviceImage;
		// 设备箭头图标
		ImageView deviceArrowImage;
	}

	class ChildViewHolder {
		ImageView imageViewIcon;
		TextView pictureNameText;
	}
}

package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.List;

/**
 * The phone's channel picker list: one group per device, one child per channel (offline channels
 * greyed). In select-for-edit mode each row has a check box: tapping a channel row toggles the
 * channel, and a device counts as selected while any of its channels is. With isGroupSelect the
 * device's own check box selects or clears all its channels. Outside that mode rows have no check
 * box and a channel tap goes to the list's child click listener.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<GroupInfo> mListGroups;
	private boolean isFavorite;
	private boolean isSelectForEdit;
	private boolean isGroupSelect;

	/**
	 * @param isFavorite      the groups are favourites: they show the favourite icon
	 * @param isSelectForEdit rows can be checked (multi-select)
	 * @param isGroupSelect   in select mode, a device's check box selects all its channels
	 */
	public ExpandableAdapter(Context context, List<GroupInfo> groups, boolean isFavorite,
			boolean isSelectForEdit, boolean isGroupSelect) {
		mInflater = LayoutInflater.from(context);
		mListGroups = groups;
		this.isFavorite = isFavorite;
		this.isSelectForEdit = isSelectForEdit;
		this.isGroupSelect = isGroupSelect;
	}

	@Override
	public int getGroupCount() {
		return (mListGroups == null) ? 0 : mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mListGroups.get(groupPosition).getListChilds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mListGroups.get(groupPosition).getListChilds().get(childPosition);
	}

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
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expandable_adapter_group, parent, false);
		}
		final GroupInfo group = mListGroups.get(groupPosition);
		ImageView icon = (ImageView) convertView.findViewById(R.id.expandable_group_icon);
		if (isFavorite) {
			icon.setImageResource(R.drawable.favorite_channel);
		} else {
			icon.setImageResource(group.getListChilds().isEmpty() ? R.drawable.list_device_off
					: R.drawable.list_device);
		}
		((TextView) convertView.findViewById(R.id.expandable_group_name)).setText(group.getDeviceName());
		((ImageView) convertView.findViewById(R.id.expandable_group_arrow)).setImageResource(
				isExpanded ? R.drawable.device_arrow_down : R.drawable.device_arrow_right);

		CheckBox check = (CheckBox) convertView.findViewById(R.id.expandable_group_check);
		check.setOnClickListener(null);
		check.setVisibility(isSelectForEdit ? View.VISIBLE : View.GONE);
		check.setChecked(group.isSelect());
		check.setClickable(isGroupSelect);
		if (isSelectForEdit && isGroupSelect) {
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean select = ((CheckBox) v).isChecked();
					for (ChildInfo child : group.getListChilds()) {
						child.setSelect(select);
					}
					group.setSelect(select);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expandable_adapter_child, parent, false);
		}
		final GroupInfo group = mListGroups.get(groupPosition);
		final ChildInfo child = group.getListChilds().get(childPosition);
		((ImageView) convertView.findViewById(R.id.expandable_child_icon)).setImageResource(
				child.isOnline() ? R.drawable.mini_channel : R.drawable.mini_channel_off);
		((TextView) convertView.findViewById(R.id.expandable_child_name)).setText(child.getName());

		CheckBox check = (CheckBox) convertView.findViewById(R.id.expandable_child_check);
		check.setVisibility(isSelectForEdit ? View.VISIBLE : View.GONE);
		check.setChecked(child.isSelect());
		if (isSelectForEdit) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					child.setSelect(!child.isSelect());
					boolean anySelected = false;
					for (ChildInfo info : group.getListChilds()) {
						anySelected |= info.isSelect();
					}
					group.setSelect(anySelected);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
}

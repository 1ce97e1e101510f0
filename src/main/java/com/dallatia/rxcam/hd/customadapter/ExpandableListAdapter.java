/*
 * Drives an expandable list where each group is a device and each child is one of its channels.
 * Status icons come from three pieces of shared state: the channels in use (devicesList), the
 * highlighted channel (selectedName/selectedChannel), and up to four channels picked for sync
 * playback (mSyncListChildList). Callers change that state through addInUsingData,
 * removeInUsingData, setSelectPosition, setSync and progressSyncListChild, and most of these call
 * notifyDataSetChanged so the list redraws. getChildView and getGroupView then read the state
 * back, together with each device's login state from DevicesManager. The isLive flag decides
 * whether offline channels are drawn as off and refused as selectable.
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

import java.util.ArrayList;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter{
	private LayoutInflater mInflater;
	private List<GroupInfo> mListGroups;
	private Context mContext;
	private final static String TAG = "ExpandableListAdapter";
	private DevicesManager mDevicesManager;
	
	/**
	 * Channels currently in use, each a device name plus channel number; addInUsingData keeps a
	 * pair from being added twice.
	 */
	private List<DevicesInfo> devicesList = new ArrayList<DevicesInfo>();
	
	/**
	 * An empty name together with channel -1 means nothing is highlighted; setSelectPosition("",
	 * -1) restores that state.
	 */
	private String selectedName = "";
	private int selectedChannel = -1;
	private boolean isSync = false;
	/**
	 * When true, offline channels are drawn as off and isChildSelectable rejects them; when false
	 * (playback), every channel is selectable.
	 */
	private boolean isLive = true;
	/**
	 * Channels picked for sync playback, matched by device name and channel and capped at four by
	 * progressSyncListChild.
	 */
	private List<ChildInfo> mSyncListChildList = new ArrayList<ChildInfo>();
	/**
	 * Set when a fifth sync channel is refused and cleared when any channel is removed from the
	 * sync list; read through getPlayChannelStatus.
	 */
	private boolean isPlaybackChannelFull = false;
	
	public ExpandableListAdapter(Context context, List<GroupInfo> listGroup){
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mListGroups = listGroup;
		
		// The field starts out null, so construction always fetches the shared DevicesManager
		// instance.
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext);
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition){
		List<ChildInfo> listChilds = mListGroups.get(groupPosition).getListChilds();
		
		// Returns null when the group has no child list or the index is past its end, e.g.
		// childPosition 3 on a group with three channels.
		if (listChilds==null || listChilds.size()<=childPosition) {
			return null;
		}
		return mListGroups.get(groupPosition).getListChilds().get(childPosition);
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

	/**
	 * Adds the name/channel pair only if it is not already present; the empty-list branch skips
	 * the lookup, which would find nothing anyway.
	 */
	public synchronized void addInUsingData(String name, int channel){
		if (devicesList.size() > 0) {
			if (!checkDeviceNameExist(name, channel)) {
				DevicesInfo devicesInfo = new DevicesInfo(name, channel);
				devicesList.add(devicesInfo);
			}
		}else {
			DevicesInfo devicesInfo = new DevicesInfo(name, channel);
			devicesList.add(devicesInfo);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first entry whose name (case-sensitive) and channel both match, then clears the
	 * highlight if it pointed at that channel. The highlight check ignores case, so removing
	 * ("Cam1", 2) while ("cam1", 2) is selected still clears it.
	 */
	public void removeInUsingData(String name, int channel){
		int nRemoveIndex = -1;
		DevicesInfo tempInfo = null;
		int len = devicesList.size();
		
		for (int index = 0; index < len; index++) {
			tempInfo = devicesList.get(index);
			if (tempInfo.getName().equals(name)) {
				if (tempInfo.getChannel() == channel) {
					nRemoveIndex = index;
					break;
				}
			}
		}
		
		if (nRemoveIndex != -1) {
			devicesList.remove(nRemoveIndex);
		}
		
		if (name.equalsIgnoreCase(selectedName) && selectedChannel == channel) {
			setSelectPosition("", -1);
		}
		
		// Redraws even when no entry matched.
		notifyDataSetChanged();
	}
	
	
	/**
	 * Empties only the in-use list; the highlight and the sync list are left as they are.
	 */
	public void removeAllUsingDatas() {
		devicesList.clear();
		notifyDataSetChanged();
	}
	
	public void setSelectPosition(String name, int channel){
		// Redraws only when the name or the channel actually changes, so repeated calls with the
		// same pair cost nothing.
		if(!selectedName.equals(name) || channel != selectedChannel){
			selectedName = name;
			selectedChannel = channel;
			
			notifyDataSetChanged();
		}
	}
	
	public void setSync(boolean isSync) {
		this.isSync = isSync;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not redraw; the new mode shows on the next refresh of the list.
	 */
	public void setFlagLiveOrPlayback(boolean value){
		isLive = value;
	}
	
	// Toggles the channel in the sync list; at most four channels can be selected.
	public void progressSyncListChild(int groupPosition, int childPosition) {
		ChildInfo currentChildInfo = (ChildInfo) getChild(groupPosition, childPosition);
		
		if (currentChildInfo ==null) {
			return;
		}
		
		String name = currentChildInfo.getDeviceName();
		int channel = currentChildInfo.getChannel();
		
		int index = 0;
		
		for (ChildInfo tempChildInfo : mSyncListChildList) {
			// Matches by device name and channel, not by object identity, so a fresh ChildInfo for
			// the same channel still toggles it off.
			if (tempChildInfo.getDeviceName().equals(name)) {
				if (tempChildInfo.getChannel() == channel) {
					// Returning right after the removal means the for-each iterator is never
					// advanced over the changed list.
					mSyncListChildList.remove(index);
					isPlaybackChannelFull = false;
					notifyDataSetChanged();
					return;
				}
			}
			index++;
		}
		
		// With four channels already picked, the new one is not added, the full flag is set and no
		// redraw happens.
		if (mSyncListChildList.size() < 4) {
			mSyncListChildList.add(currentChildInfo);
			notifyDataSetChanged();
		}else {
			isPlaybackChannelFull = true;
		}
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean arg2, View convertView, ViewGroup arg4) {
		// Recycles rows through the tag-held holder, so every branch below must reset any state a
		// previous channel may have left on the row.
		final ChildViewHolder holder;
		if(convertView == null){
			holder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.live_expandble_list_item, null);
			
			holder.channelText=(TextView)convertView.findViewById(R.id.live_devicelist_channel_text);
			holder.channelPlayStatus = (ImageView)convertView.findViewById(R.id.live_devicelist_channel_play_status);
			holder.channelIcon = (ImageView)convertView.findViewById(R.id.live_devicelist_channel_icon);
			convertView.setTag(holder);
		}else {
			holder = (ChildViewHolder)convertView.getTag();
		}
		
		final ChildInfo childInfo = (ChildInfo)getChild(groupPosition, childPosition);
		holder.channelText.setText((childInfo.getName()));
		holder.channelText.setTextColor(mContext.getResources().getColor(R.color.black));
		// Clears any deep-blue highlight left on a recycled row before it is decided again below.
		convertView.setBackgroundDrawable(null);
		
		EyeHomeDevice currentDevice = mDevicesManager.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
		// Channels of a device that is missing or not logged in are always drawn as off, with the
		// sync marker hidden.
		if (currentDevice != null && currentDevice.isLogined()) {
			// True unless the list is in live mode and the channel is offline.
			if (!(isLive && !childInfo.isOnline())) {
				if (checkDeviceNameExist(childInfo.getDeviceName(),childInfo.getChannel())) {
					holder.channelIcon.setBackgroundResource(R.drawable.mini_channel_playing);
					// The highlight needs the channel to be both in use and selected; the != -1
					// test keeps the empty selection from matching.
					if (selectedName.equals(childInfo.getDeviceName()) && selectedChannel == childInfo.getChannel() && selectedChannel != -1) {
						convertView.setBackgroundColor(mContext.getResources().getColor(R.color.deepblue));
					}
				} else {
					holder.channelIcon.setBackgroundResource(R.drawable.mini_channel);
					holder.channelPlayStatus.setVisibility(View.GONE);
				}
			}else {				
				holder.channelIcon.setBackgroundResource(R.drawable.mini_channel_off);
			}
			
			// Sync membership decides the marker last, so it can show the marker again after the
			// not-in-use branch hid it.
			if(isExistSyncListChild(childInfo)){
				holder.channelPlayStatus.setVisibility(View.VISIBLE);
				holder.channelPlayStatus.setBackgroundResource(R.drawable.channel_select);
			}else {
				holder.channelPlayStatus.setVisibility(View.GONE);
			}
		}else{
			holder.channelIcon.setBackgroundResource(R.drawable.mini_channel_off);
			holder.channelPlayStatus.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * True when the sync list holds an entry with the same device name and channel.
	 */
	private boolean isExistSyncListChild(ChildInfo currentChild) {
		for (ChildInfo tempChild : mSyncListChildList) {
			if (tempChild.getDeviceName().equals(currentChild.getDeviceName())) {
				if (tempChild.getChannel() == currentChild.getChannel()) {
					return true;
				}
			}
		}
		return false;
	}
	
	class ChildViewHolder{
		TextView channelText;
		ImageView channelPlayStatus;
		ImageView channelIcon;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		if (mListGroups == null) {
			return 0;
		}
		return mListGroups.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpaned, View convertView,
			ViewGroup arg3) {
		GroupViewHolder holder;
		if(convertView==null){
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.setting_item_info,null);
			holder.deviceArrowImage = (ImageView) convertView.findViewById(R.id.setting_item_arrow_img);
			holder.deviceImage = (ImageView) convertView.findViewById(R.id.setting_item_img);
			holder.deviceName = (TextView) convertView.findViewById(R.id.setting_item_name);
			holder.groupStatusImage = (ImageView)convertView.findViewById(R.id.live_devicelist_group_play_status);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}

		GroupInfo groupInfo = (GroupInfo)getGroup(groupPosition);
		EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
		// Icon choice: a logged-in device gets the normal icon; otherwise a non-favorite gets the
		// off icon and a favorite gets the favorite-channel icon.
		if (device!=null && device.isLogined()) {
			holder.deviceImage.setImageResource(R.drawable.list_device);
		}else if (!groupInfo.isFavorite()) {
			holder.deviceImage.setImageResource(R.drawable.list_device_off);
		}else {
			holder.deviceImage.setImageResource(R.drawable.favorite_channel);
		}
		
		holder.deviceName.setText(groupInfo.getDeviceName());
		holder.deviceArrowImage.setVisibility(View.VISIBLE);
		
		// The arrow points down only for an expanded, logged-in device; the group status image
		// ends up hidden on every path.
		if (device!=null && device.isLogined()) {
			if (isExpaned) {
				holder.deviceArrowImage.setImageResource(R.drawable.device_arrow_down);
				holder.groupStatusImage.setVisibility(View.GONE);
			} else {
				holder.deviceArrowImage.setImageResource(R.drawable.device_arrow_right);
				if (checkDeviceNameExist(groupInfo.getDeviceName())) {
					holder.groupStatusImage.setVisibility(View.GONE);
				}else {
					holder.groupStatusImage.setVisibility(View.GONE);
				}
			}
		}else {
			holder.deviceArrowImage.setImageResource(R.drawable.device_arrow_right);
			holder.groupStatusImage.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * True if any in-use entry has this device name, whatever its channel.
	 */
	private boolean checkDeviceNameExist(String name){
		
		boolean nIndex = false;
		DevicesInfo tempInfo = null;
		int len = devicesList.size();
		for (int index = 0; index < len; index++) {
			tempInfo = devicesList.get(index);
			if (tempInfo.getName().equals(name)) {
				nIndex = true;
				break;
			}
		}
		return nIndex;
	}

	/**
	 * True only when one in-use entry matches both the device name and the channel.
	 */
	private boolean checkDeviceNameExist(String name, int channel){
		
		boolean nIndex = false;
		DevicesInfo tempInfo = null;
		int len = devicesList.size();
		for (int index = 0; index < len; index++) {
			tempInfo = devicesList.get(index);
			if (tempInfo.getName().equals(name) 
					&& tempInfo.getChannel() == channel) {
				nIndex = true;
				break;
			}
		}
		return nIndex;
	}
	
	class GroupViewHolder{
		ImageView deviceArrowImage;
		ImageView deviceImage;
		ImageView groupStatusImage;
		TextView deviceName;
	}
	
	/**
	 * Name/channel pair for devicesList; the lookups compare its fields directly, as no equals is
	 * defined.
	 */
	class DevicesInfo{
		String name;
		int channel;
		
		public DevicesInfo(String name, int channel){
			this.name = name;
			this.channel = channel;
		}
		
		public String getName(){
			return name;
		}
		
		public int getChannel(){
			return channel;
		}
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		ChildInfo childInfo = (ChildInfo)getChild(arg0, arg1);
		// In live mode an offline channel cannot be selected; in playback mode every channel can.
		if(isLive && !childInfo.isOnline()){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Ids are the positions themselves, even though hasStableIds reports true.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	public boolean isSync() {
		return isSync;
	}
	
	/**
	 * Hands out the adapter's own list, so changes made by the caller change what getChildView
	 * draws.
	 */
	public List<ChildInfo> getmSyncListChildList() {
		return mSyncListChildList;
	}
	
	public boolean getPlayChannelStatus() {
		return isPlaybackChannelFull;
	}
}

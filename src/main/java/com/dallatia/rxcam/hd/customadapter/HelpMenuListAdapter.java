/*
 * Shows a fixed six-entry help menu in which each row pairs a string resource with the drawable at
 * the same index. A row is highlighted when its text matches the string resource last given to
 * setmSelectedTag.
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

public class HelpMenuListAdapter extends BaseAdapter{

	private final static String TAG = "HelpMenuListAdapter";
	
	private ViewHolder mViewHolder;
	/**
	 * Parallel lists: entry i of listText is drawn with entry i of listImage, so both must keep
	 * the same order and length.
	 */
	private List<Integer> listText = new ArrayList<Integer>();
	private List<Integer> listImage = new ArrayList<Integer>();
	private Context mContext;
	private int mSelectedTag = -1;
	
	private LayoutInflater mInflater;
	
	public HelpMenuListAdapter(Context context){
		mContext = context;
		
		listText.clear();
		listImage.clear();
		
		mInflater = LayoutInflater.from(mContext);
		
		listText.add(R.string.help_summary);
		listText.add(R.string.help_live);
		listText.add(R.string.help_remote_playback);
		listText.add(R.string.help_local_playback);
		listText.add(R.string.help_img_mgr);
		listText.add(R.string.help_system_mgr);
		
		listImage.add(R.drawable.helpmenu_overview);
		listImage.add(R.drawable.helpmenu_liveview);
		listImage.add(R.drawable.helpmenu_remote);
		listImage.add(R.drawable.helpmenu_local);
		listImage.add(R.drawable.helpmenu_image);
		listImage.add(R.drawable.helpmenu_config);
	}
	
	@Override
	public int getCount() {
		return listText.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns the position itself, not the row's resource id.
	 */
	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			
			mViewHolder = new ViewHolder();
			
			convertView=mInflater.inflate(R.layout.setting_item_info, null);
			mViewHolder.mItemImg=(ImageView) convertView.findViewById(R.id.setting_item_img);
			mViewHolder.mTVItemName=(TextView) convertView.findViewById(R.id.setting_item_name);
			mViewHolder.alarmCountIcon = (AlarmMsgTextLayout) convertView.findViewById(R.id.alarm_msg_count_icon_layout);
			// The shared row layout contains an alarm count badge, and help rows keep it hidden.
			mViewHolder.alarmCountIcon.setVisibility(View.GONE);
			// The view id is set only when the row is first inflated, to the string resource of
			// the row it was created for.
			convertView.setId(listText.get(index));
			
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.mTVItemName.setText(mContext.getResources().getString(listText.get(index)));
		
		// Clears any image drawable and shows the icon as the background; a row with no icon entry
		// has its image hidden.
		if (index < listImage.size()) {
			mViewHolder.mItemImg.setImageDrawable(null);
			mViewHolder.mItemImg.setBackgroundResource(listImage.get(index));
		}else {
			mViewHolder.mItemImg.setVisibility(View.INVISIBLE);
		}
		
		// Highlighting runs only when the tag is positive; the default -1 leaves row backgrounds
		// untouched. Rows are matched by their text, ignoring case, so two resources with the same
		// text would both be highlighted.
		if (mSelectedTag > 0) {
			if (mContext.getResources().getString(listText.get(index)).equalsIgnoreCase(mContext.getString(mSelectedTag))) {
				convertView.setBackgroundResource(R.color.live_list_sel_bg_color);
			}else {
				convertView.setBackgroundResource(R.color.transparent);
			}
		}
		
		return convertView;
	}
	
	/**
	 * The value is used as a string resource id by getView; setting it does not redraw the list.
	 */
	public void setmSelectedTag(int index) {
		mSelectedTag = index;
	}
	
	class ViewHolder{
		ImageView mItemImg;
		TextView mTVItemName;
		AlarmMsgTextLayout alarmCountIcon;
	}

}

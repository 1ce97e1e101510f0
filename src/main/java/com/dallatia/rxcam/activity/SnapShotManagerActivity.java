/*
 * Shows one list row per device that has snapshots, and opens that device's image grid when a row
 * is tapped. Each onResume reloads the groups from DBhelper.loadPictureData into mImagesList,
 * which the inner SnapshotInfoAdapter reads directly. A row shows a thumbnail of the last image of
 * the group's last child, the device name and the image count summed over all children.
 * onActivityCreated finds the list and header in the layout stored by onCreateView, and onResume
 * relies on mListView already being set there.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class SnapShotManagerActivity extends AppBaseFragment {
	private static final String TAG = SnapShotManagerActivity.class.getSimpleName();
	private ResideMenu mResideMenu;
	/**
	 * Shared with the adapter, which reads it by index; onResume clears and refills this same list
	 * instead of replacing it, so the adapter keeps seeing current data.
	 */
	private List<GroupInfo> mImagesList=new ArrayList<GroupInfo>();
	private SnapshotInfoAdapter mSnapshotInfoAdapter=null;
	private View mParentView;
	private ListView mListView=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because onActivityCreated and setHeadListener look up their views from it;
		// attachToRoot is false since the framework attaches the fragment's view itself.
		mParentView = inflater.inflate(R.layout.recordmanager, container, false);
		return mParentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeadListener();
		mListView = (ListView)mParentView.findViewById(R.id.recordmainlistview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Rows map one-to-one onto mImagesList, so the clicked position selects the group
				// whose device name is passed to the grid screen under the "devicename" key.
				bundle.putString("devicename",mImagesList.get(position).getDeviceName());
				intent.setClass(SnapShotManagerActivity.this.getActivity(), SnapShotGridActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	private void setHeadListener() {
        mHead = (HeadLayout) mParentView.findViewById(R.id.remoteplayback_head);
        mHead.setTitle(R.string.home, R.string.title_image_manager, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The menu is fetched on the first tap and cached; this assumes the host activity
                // is a MainActivity.
                if (mResideMenu == null) {
                    mResideMenu = ((MainActivity) getActivity())
                            .getResideMenu();
                }
                mResideMenu.openMenu(R.drawable.menu_image);
            }
        });
    }
	
	class SnapshotInfoAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		SnapshotInfoAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			if (mImagesList != null ) {
				return mImagesList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself rather than the group; getView reads mImagesList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView infoIMG;
			TextView infoNameText;
			TextView infoCountText;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.image_info, null);
				holder = new ViewHolder();
				holder.infoIMG = (ImageView) convertView.findViewById(R.id.info_img);
				holder.infoNameText = (TextView) convertView.findViewById(R.id.info_name_text);
				holder.infoCountText = (TextView) convertView.findViewById(R.id.info_counts_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int itemNum = getTotalCount(position);
			GroupInfo info = mImagesList.get(position);
			String imagePath = getLastPicPath(position);
			
			Bitmap jpgIMG = null;
			if (imagePath != null) {
				jpgIMG=BitmapFactory.decodeFile(imagePath);
			}

			if (jpgIMG != null) {
				// The full file is decoded and then center-cropped to a square of the x50
				// dimension; OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the large decoded
				// bitmap once the thumbnail exists.
				int thumbNailSize=getResources().getDimensionPixelSize(R.dimen.x50);
				Bitmap mBitmap= ThumbnailUtils.extractThumbnail(jpgIMG, thumbNailSize, thumbNailSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				holder.infoIMG.setImageBitmap(mBitmap);
			} else {
				// Cleared explicitly so a recycled row does not keep the previous group's
				// thumbnail when this group has no readable image.
				holder.infoIMG.setImageBitmap(null);
			}

			holder.infoNameText.setText(info.getDeviceName());
			holder.infoCountText.setText(itemNum + " " + getString(R.string.images));
			return convertView;
		}
		
		/**
		 * Sums the media list sizes of every child of the group, skipping null or empty lists; for
		 * example, children holding 3, none and 2 images give 5.
		 */
		private int getTotalCount(int position) {
			int count = 0;
			GroupInfo info = mImagesList.get(position);
			List<ChildInfo> listChilds = info.getListChilds();
			if (listChilds != null && listChilds.size() > 0) {
				int size = listChilds.size();
				for (int i = 0; i < size; i++) {
					List<MediaInfo> mediaList = listChilds.get(i).getMediaInfoList();
					if (mediaList != null && mediaList.size() > 0) {
						count += mediaList.size();
					}
				}
			}

			return count;
		}
		
		/**
		 * Looks only at the last media item of the last child, so it returns null when the group
		 * has no children or that last child has no media, even if earlier children do.
		 */
		private String getLastPicPath(int position) {
			String imagePath = null;
			GroupInfo info = mImagesList.get(position);
			List<ChildInfo> listChilds = info.getListChilds();
			if ( listChilds != null && listChilds.size()>0) {
				ChildInfo childInfo = listChilds.get(listChilds.size()-1);
				List<MediaInfo> mediaList = childInfo.getMediaInfoList();
				if (mediaList != null && mediaList.size() > 0) {
					MediaInfo mediaInfo = mediaList.get(mediaList.size() - 1);
					// The stored image name is appended straight to SnapshotImageDir, so any path
					// separator must come from the directory value or the name itself.
					imagePath = ApplicationAttr.SnapshotImageDir + mediaInfo.getImageName();
				}
			}
			return imagePath;
		}
	}

	@Override
	public void onResume() {
		// Reloading on every resume picks up snapshots taken or deleted while another screen was
		// shown.
		mImagesList.clear();
		DBhelper mhelper=DBhelper.getInstance(getActivity());
		List<GroupInfo> listGroupInfos = mhelper.loadPictureData();
		if (listGroupInfos != null && listGroupInfos.size() >0) {
			mImagesList.addAll(listGroupInfos);
		}

		// The adapter is created and attached only once; later resumes just notify it of the
		// refilled list.
		if (mSnapshotInfoAdapter == null) {
			mSnapshotInfoAdapter = new SnapshotInfoAdapter(getActivity());
			mListView.setAdapter(mSnapshotInfoAdapter);
		}
		mSnapshotInfoAdapter.notifyDataSetChanged();
		
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mResideMenu = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

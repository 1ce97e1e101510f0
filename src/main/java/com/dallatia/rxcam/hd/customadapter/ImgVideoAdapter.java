/*
 * Adapter that binds a list of media entries to rows of a list or grid. Each row shows a
 * thumbnail, the entry's name, and a background that marks whether the entry is selected. Glide
 * loads the thumbnail from a file URI built from the snapshot directory plus the entry's image
 * name. The constructor also builds Universal Image Loader display options, choosing the
 * placeholder by the type argument. clearCache empties that loader's memory and disk caches. Rows
 * are recycled through a ViewHolder stored in each view's tag.
 */
package com.dallatia.rxcam.hd.customadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.util.List;

public class ImgVideoAdapter extends BaseAdapter {
	private static final String TAG = "ImgVideoAdapter";
	private Context mContext;
	private List<MediaInfo> mMediaInfoList;
	private ViewHolder mViewHolder;
	/**
	 * 0 picks the defaultimage placeholders for the image loader options; any other value picks
	 * recordfile.
	 */
	private int mType = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ImgVideoAdapter(Context context, List<MediaInfo> list, int type) {
		this.mContext = context;
		this.mMediaInfoList = list;
		this.mType = type;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		if (mType == 0) {
			builder.showImageOnLoading(R.drawable.defaultimage);
			builder.showImageForEmptyUri(R.drawable.defaultimage);
			builder.showImageOnFail(R.drawable.defaultimage);
		} else {
			builder.showImageOnLoading(R.drawable.recordfile);
			builder.showImageForEmptyUri(R.drawable.recordfile);
			builder.showImageOnFail(R.drawable.recordfile);
		}
		builder.resetViewBeforeLoading(true);
		builder.cacheOnDisk(true);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory
		// but dropping alpha.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.considerExifParams(true);
		// Loaded images fade in over 300 ms.
		builder.displayer(new FadeInBitmapDisplayer(300));
		options = builder.build();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list asks for no rows.
		if (mMediaInfoList != null) {
			return mMediaInfoList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mMediaInfoList != null) {
			// position must lie in 0..size-1, or List.get throws.
			return mMediaInfoList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is made only when a new row is inflated and kept in its tag, so recycled rows
		// skip findViewById; mViewHolder always points at the row being bound in this call.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.picture_item_info, null);
			mViewHolder.mItemImg = (ImageView) convertView.findViewById(R.id.picture_item_img);
			mViewHolder.mName = (TextView) convertView.findViewById(R.id.picture_item_name);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final MediaInfo mediaInfo = (MediaInfo) getItem(position);
		String path = ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName();
		String uri = "file:///" + path;
		// Glide's placeholder and error image are always defaultimage, whatever mType is; both
		// overrides only call super.
		Glide.with(mContext).load(uri).asBitmap().placeholder(R.drawable.defaultimage).error(R.drawable.defaultimage).into(new BitmapImageViewTarget(mViewHolder.mItemImg) {
			@Override
			protected void setResource(Bitmap resource) {
				super.setResource(resource);
			}

			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				super.onResourceReady(resource, glideAnimation);
			}
		});
		// Both branches set a background because a recycled row still carries the colour of the
		// item it last showed.
		if (mediaInfo.isSelect()) {
			convertView.setBackgroundResource(R.color.sel_picture_color);
		} else {
			convertView.setBackgroundResource(R.color.white);

		}

		mViewHolder.mName.setText(mediaInfo.getName());
		return convertView;
	}

	/**
	 * Clears the Universal Image Loader caches; images Glide has cached are not touched.
	 */
	public void clearCache() {
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}

	public class ViewHolder {
		public ImageView mItemImg;
		public TextView mName;
	}

}

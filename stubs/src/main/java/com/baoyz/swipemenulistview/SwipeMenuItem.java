// Stand-in for SwipeMenuItem of the com.baoyz.swipemenulistview library, which no registry here
// serves. Written from the app's calls: one button of a swipe menu (background colour resource,
// width in pixels, title resource with colour and size in sp, icon resource).
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
	private Context mContext;
	private int mBackgroundRes;
	private int mWidth;
	private int mTitleRes;
	private int mTitleColor;
	private int mTitleSize;
	private int mIconRes;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/** A colour resource id. */
	public void setBackground(int colorRes) {
		mBackgroundRes = colorRes;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(int titleRes) {
		mTitleRes = titleRes;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	/** In sp. */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setIcon(int iconRes) {
		mIconRes = iconRes;
	}

	int getBackgroundRes() {
		return mBackgroundRes;
	}

	int getWidth() {
		return mWidth;
	}

	int getTitleRes() {
		return mTitleRes;
	}

	int getTitleColor() {
		return mTitleColor;
	}

	int getTitleSize() {
		return mTitleSize;
	}

	int getIconRes() {
		return mIconRes;
	}
}

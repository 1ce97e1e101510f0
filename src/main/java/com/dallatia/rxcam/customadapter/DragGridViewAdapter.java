package com.dallatia.rxcam.customadapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dallatia.rxcam.customwidget.VideoViewerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The video cells of a grid, indexed by window position. Cells are made once and keep their
 * identity; swap moves two of them when the grid exchanges two windows.
 */
public class DragGridViewAdapter extends BaseAdapter {
	/** Live on the tablet has 36 windows; its playback uses the first 4. */
	private static final int TABLET_COUNT = 36;
	/** The phone's remote playback has 4 windows. */
	private static final int PHONE_COUNT = 4;

	private List<VideoViewerLayout> mItems = new ArrayList<VideoViewerLayout>();

	/**
	 * Tablet cells: no add button, no operation handler.
	 */
	public DragGridViewAdapter(Activity activity) {
		for (int i = 0; i < TABLET_COUNT; i++) {
			mItems.add(new VideoViewerLayout(activity, i, null, null, null));
		}
	}

	/**
	 * Phone cells: the add button gets both listeners and the operation button posts 153 to the
	 * handler.
	 */
	public DragGridViewAdapter(Activity activity, View.OnTouchListener plusTouchListener,
			View.OnClickListener plusClickListener, Handler handler) {
		for (int i = 0; i < PHONE_COUNT; i++) {
			mItems.add(new VideoViewerLayout(activity, i, handler, plusTouchListener, plusClickListener));
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	/**
	 * The cell at a window position, or null past the last one.
	 */
	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= mItems.size()) {
			return null;
		}
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mItems.get(position);
	}

	public void swap(int from, int to) {
		VideoViewerLayout item = mItems.get(from);
		mItems.set(from, mItems.get(to));
		mItems.set(to, item);
	}
}

package com.dallatia.rxcam.hd.customwigdet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.util.List;

/**
 * The tablet's video grid for live (36 windows) and playback (4 windows). On top of the phone
 * grid it reports to PlayVideoViewerManager: a tap selects the window, a double tap enlarges one
 * window to the whole grid and back, a cell dragged onto another swaps the two windows, and a
 * channel, device or favourites group dragged from the device list starts playing in the window
 * it is dropped on.
 */
public class VideoViewerLayoutGroup extends com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup
		implements DragExpandableListView.DragPositionListener {
	private PlayVideoViewerManager mPlayVideoViewerManager;
	private int mOldShowViews = 1;
	private int mNormalViewPage = 0;
	private int mScreenCount = 0;
	private int mFullViewPageWidth = 0;
	private int mNormalViewPageWidth = 0;
	private boolean isDoubleClick = false;
	public boolean isScaledToFull = false;

	public VideoViewerLayoutGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmPlayVideoDataList(List<PlayVideoData> playVideoDataList) {
		mPlayVideoDataList = playVideoDataList;
		mShowPageCount = computePageCount();
	}

	public void setmPlayVideoViewerManager(PlayVideoViewerManager playVideoViewerManager) {
		mPlayVideoViewerManager = playVideoViewerManager;
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public void setmShowViews(int showViews) {
		changeShowViews(showViews);
	}

	public int getmShowViews() {
		return mShowViews;
	}

	public void setmShowPageCount(int showPageCount) {
		if (showPageCount > 0) {
			mShowPageCount = showPageCount;
		}
	}

	public int getmShowPageCount() {
		return mShowPageCount;
	}

	public void setmOldShowViews(int oldShowViews) {
		mOldShowViews = oldShowViews;
	}

	public int getmOldShowViews() {
		return mOldShowViews;
	}

	public void setmNormalViewPage(int normalViewPage) {
		mNormalViewPage = normalViewPage;
	}

	public int getmNormalViewPage() {
		return mNormalViewPage;
	}

	/**
	 * Number of played windows, kept for the saved live state.
	 */
	@Override
	public void setmScreenCount(int screenCount) {
		mScreenCount = screenCount;
	}

	public int getmScreenCount() {
		return mScreenCount;
	}

	public void setScaledToFull(boolean scaledToFull) {
		isScaledToFull = scaledToFull;
	}

	/**
	 * True while the grid reports its return from an enlarged window to the grid it came from.
	 */
	public boolean isDoubleClick() {
		return isDoubleClick;
	}

	public void setmFullViewPageWidth(int fullViewPageWidth) {
		mFullViewPageWidth = fullViewPageWidth;
	}

	public int getmFullViewPageWidth() {
		return mFullViewPageWidth;
	}

	/**
	 * Width of the grid at its first layout, beside the device list.
	 */
	public int getmNormalViewPageWidth() {
		return mNormalViewPageWidth;
	}

	@Override
	public void setCurrentItem(int page, int width) {
		super.setCurrentItem(page, width);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(137, width, 0);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void swapVideoViewer(int from, int to) {
		super.swapVideoViewer(from, to);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mNormalViewPageWidth == 0) {
			mNormalViewPageWidth = r - l;
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected boolean canDragItem(int position) {
		return mShowViews > 1;
	}

	@Override
	protected void onItemClick(int position) {
		if (mPlayVideoViewerManager != null) {
			mPlayVideoViewerManager.itemPositionClick(position);
		}
	}

	/**
	 * In full screen a tap shows or hides the tool bar (142).
	 */
	@Override
	protected void onItemSingleTapConfirmed(int position) {
		if (mHandler != null && mFullViewPageWidth > 0 && getWidth() >= mFullViewPageWidth) {
			mHandler.sendEmptyMessage(142);
		}
	}

	/**
	 * Enlarges the window to a one-cell grid on its own page, or returns from there to the grid of
	 * before, on the page holding the window shown.
	 */
	@Override
	protected void onItemDoubleClick(int position) {
		if (mPlayVideoViewerManager == null) {
			return;
		}
		int count = getChildCount();
		if (!isScaledToFull) {
			if (mShowViews == 1) {
				return;
			}
			for (int i = 0; i < count; i++) {
				((VideoViewerLayout) getChildAt(i)).setOldPageIndex(i / mShowViews);
			}
			mOldShowViews = mShowViews;
			mNormalViewPage = mCurrentPage;
			isScaledToFull = true;
			changeShowViews(1);
			mCurrentPage = clampPage(position);
		} else {
			int showViews = mOldShowViews > 1 ? mOldShowViews : 4;
			for (int i = 0; i < count; i++) {
				((VideoViewerLayout) getChildAt(i)).setOldPageIndex(i);
			}
			mOldShowViews = 1;
			isScaledToFull = false;
			changeShowViews(showViews);
			mCurrentPage = clampPage(position / showViews);
			mNormalViewPage = mCurrentPage;
			isDoubleClick = true;
		}
		requestLayout();
		firePageChanged(mCurrentPage);
		isDoubleClick = false;
		mPlayVideoViewerManager.itemPositionClick(position);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(157, mShowViews, 0);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * After a swap live reports the two windows (174), playback swaps their time bars. A cell put
	 * back on its own live window opens the stream-quality choice.
	 */
	@Override
	protected void onItemDropped(int from, int to) {
		if (mPlayVideoViewerManager == null) {
			return;
		}
		boolean isLive = mPlayVideoViewerManager.getmPlayMode() == 0;
		if (from != to) {
			if (isLive) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage(174, from, to);
					mHandler.sendMessage(msg);
				}
			} else {
				mPlayVideoViewerManager.exchangeTimeBarDate(from, to);
			}
		}
		mPlayVideoViewerManager.itemPositionClick(to);
		if (from == to && isLive) {
			mPlayVideoViewerManager.showPlaytypeWindow();
		}
	}

	/**
	 * A device group hovering over the grid sizes the grid for its channels.
	 */
	@Override
	public void draggingToPosition(int mX, int mY, boolean isGroupDrag, int idelsCount) {
		if (mPlayVideoViewerManager != null && isGroupDrag && idelsCount > 0) {
			mPlayVideoViewerManager.onViewDragging(true, idelsCount);
		}
	}

	/**
	 * One channel plays in the window under (mX, mY); a device's channels fill the current page
	 * from its first window. Live grows the grid by one step when every window is then used.
	 */
	@Override
	public void draggedToPosition(int mX, int mY, String deviceName, int channel, int chnCount, boolean isSync) {
		int position = getPositionByPoint(mX, mY);
		if (mPlayVideoViewerManager == null || position < 0 || chnCount <= 0) {
			return;
		}
		if (chnCount > 1) {
			position = getCurrPageIndex();
			mPlayVideoViewerManager.onViewStopDrag(deviceName, channel, chnCount, position, -1, true);
		} else if (isSync) {
			mPlayVideoViewerManager.onViewStopDragSync(deviceName, channel, 1, position, -1, true);
		} else {
			mPlayVideoViewerManager.onViewStopDrag(deviceName, channel, 1, position, -1, true);
		}
		mPlayVideoViewerManager.itemPositionClick(position);
		if (mPlayVideoViewerManager.getmPlayMode() == 0) {
			mPlayVideoViewerManager.onViewDragging(false, position);
		}
	}

	/**
	 * The favourite channels fill the current page from its first window.
	 */
	public void draggedToPosition(int mX, int mY, List<ChildInfo> childInfos) {
		if (mPlayVideoViewerManager == null || childInfos == null || getPositionByPoint(mX, mY) < 0) {
			return;
		}
		int start = getCurrPageIndex();
		int count = Math.min(childInfos.size(), Math.min(mShowViews, getChildCount() - start));
		for (int i = 0; i < count; i++) {
			ChildInfo childInfo = childInfos.get(i);
			mPlayVideoViewerManager.onViewStopDrag(childInfo.getDeviceName(), childInfo.getChannel(), 1, start + i,
					-1, true);
		}
		if (count > 0) {
			mPlayVideoViewerManager.itemPositionClick(start);
		}
	}
}

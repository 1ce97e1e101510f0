package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.util.Collections;
import java.util.List;

/**
 * Paged grid of video cells. Window position i is child i, adapter item i and entry i of the
 * PlayVideoData list; a page shows mShowViews cells (1, 4, 6, 8, 9, 16 or 36) and pages lie side by
 * side, the grid scrolling to the current one. A tap selects a cell, a horizontal swipe turns the
 * page, and a long press lifts a cell that is dropped on another to swap the two windows.
 */
public class VideoViewerLayoutGroup extends ViewGroup {
	protected DragGridViewAdapter mAdapter;
	protected List<PlayVideoData> mPlayVideoDataList;
	protected Handler mHandler;
	protected int mShowViews = 4;
	protected int mShowPageCount = 1;
	protected int mCurrentPage = 0;
	private boolean isRemotePlayType = false;
	private OnDragMultiViewListener mOnDragMultiViewListener;
	private OnPageChangeListener mOnPageChangeListener;

	private GestureDetector mGestureDetector;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean isSwiping = false;
	private int mDragFrom = -1;
	private final Rect mCellRect = new Rect();

	/**
	 * The phone's grid, made in code over the fragment's window list.
	 */
	public VideoViewerLayoutGroup(Context context, List<PlayVideoData> playVideoDataList, Handler handler) {
		super(context);
		mPlayVideoDataList = playVideoDataList;
		mHandler = handler;
		init(context);
	}

	public VideoViewerLayoutGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGestureDetector = new GestureDetector(context, new GestureListener());
		setChildrenDrawingOrderEnabled(true);
	}

	/**
	 * Adds the adapter's cells as children, one per window.
	 */
	public void setAdapter(DragGridViewAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		int count = getSlotCount();
		for (int i = 0; i < count; i++) {
			View item = (View) adapter.getItem(i);
			if (item.getParent() != null) {
				((ViewGroup) item.getParent()).removeView(item);
			}
			addView(item);
		}
		mShowPageCount = computePageCount();
		requestLayout();
	}

	/**
	 * In remote playback the windows can be rearranged by long-press dragging.
	 */
	public void setRemotePlayType(boolean remotePlayType) {
		isRemotePlayType = remotePlayType;
	}

	public void setOnDragMultiViewListener(OnDragMultiViewListener listener) {
		mOnDragMultiViewListener = listener;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	/**
	 * Number of cells on one page.
	 */
	public void setmScreenCount(int screenCount) {
		changeShowViews(screenCount);
	}

	public int getCurrentItem() {
		return mCurrentPage;
	}

	/**
	 * Window position of the first cell of the current page.
	 */
	public int getCurrPageIndex() {
		return mCurrentPage * mShowViews;
	}

	/**
	 * Shows a page; a change of page is reported to the page-change listener.
	 */
	public void setCurrentItem(int page) {
		int newPage = clampPage(page);
		if (newPage != mCurrentPage) {
			mCurrentPage = newPage;
			scrollToCurrentPage();
			firePageChanged(newPage);
		} else {
			scrollToCurrentPage();
		}
	}

	/**
	 * Shows a page after the grid was given a new width; the cells are laid out again.
	 */
	public void setCurrentItem(int page, int width) {
		setCurrentItem(page);
		requestLayout();
	}

	protected void changeShowViews(int showViews) {
		if (showViews <= 0) {
			return;
		}
		mShowViews = showViews;
		mShowPageCount = computePageCount();
		mCurrentPage = clampPage(mCurrentPage);
		requestLayout();
	}

	protected int getSlotCount() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (mPlayVideoDataList != null && mPlayVideoDataList.size() < count) {
			count = mPlayVideoDataList.size();
		}
		return count;
	}

	/**
	 * Only whole pages: with 36 windows 8 cells give 4 pages, so windows 32-35 have no page.
	 */
	protected int computePageCount() {
		int pages = getSlotCount() / mShowViews;
		return pages < 1 ? 1 : pages;
	}

	protected int clampPage(int page) {
		if (page >= mShowPageCount) {
			page = mShowPageCount - 1;
		}
		return page < 0 ? 0 : page;
	}

	protected void firePageChanged(int page) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(page);
			mOnPageChangeListener.onPageScrollStateChanged(0);
		}
	}

	private void scrollToCurrentPage() {
		scrollTo(mCurrentPage * getWidth(), 0);
	}

	/**
	 * Bounds of cell k of a page of showViews cells and size width x height. 6 and 8 cells have
	 * one big cell at the top left (2x2 of a 3x3 grid, 3x3 of a 4x4 grid); the others fill the
	 * remaining squares row by row. The other modes are square grids.
	 */
	public static void getCellRect(int showViews, int k, int width, int height, Rect rect) {
		int grid;
		int big = 1;
		if (showViews == 6) {
			grid = 3;
			big = 2;
		} else if (showViews == 8) {
			grid = 4;
			big = 3;
		} else {
			grid = (int) Math.ceil(Math.sqrt(showViews));
		}
		int index = 0;
		for (int row = 0; row < grid; row++) {
			for (int col = 0; col < grid; col++) {
				boolean isBig = row == 0 && col == 0;
				if (!isBig && row < big && col < big) {
					continue;
				}
				if (index == k) {
					int span = isBig ? big : 1;
					rect.set(col * width / grid, row * height / grid, (col + span) * width / grid,
							(row + span) * height / grid);
					return;
				}
				index++;
			}
		}
		rect.setEmpty();
	}

	/**
	 * Window position of the cell of the current page under (x, y), in this view's coordinates,
	 * or -1.
	 */
	protected int getPositionByPoint(int x, int y) {
		int width = getWidth();
		int height = getHeight();
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return -1;
		}
		for (int k = 0; k < mShowViews; k++) {
			getCellRect(mShowViews, k, width, height, mCellRect);
			if (mCellRect.contains(x, y)) {
				int position = getCurrPageIndex() + k;
				return position < getChildCount() ? position : -1;
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (i / mShowViews < mShowPageCount) {
				getCellRect(mShowViews, i % mShowViews, width, height, mCellRect);
			} else {
				mCellRect.setEmpty();
			}
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCellRect.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mCellRect.height(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			int page = i / mShowViews;
			if (page < mShowPageCount) {
				getCellRect(mShowViews, i % mShowViews, width, height, mCellRect);
				mCellRect.offset(page * width, 0);
			} else {
				mCellRect.setEmpty();
			}
			getChildAt(i).layout(mCellRect.left, mCellRect.top, mCellRect.right, mCellRect.bottom);
		}
		if (!isSwiping) {
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// the lifted cell is drawn last, above the others
		if (mDragFrom < 0 || mDragFrom >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return mDragFrom;
		}
		return i < mDragFrom ? i : i + 1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			isSwiping = false;
			mDragFrom = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragFrom >= 0) {
				View cell = getChildAt(mDragFrom);
				cell.setTranslationX(dx);
				cell.setTranslationY(ev.getY() - mDownY);
			} else if (!isSwiping && mShowPageCount > 1 && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				isSwiping = true;
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(1);
				}
			}
			if (isSwiping) {
				int width = getWidth();
				int scrollX = (int) (mCurrentPage * width - dx);
				scrollX = Math.max(0, Math.min(scrollX, (mShowPageCount - 1) * width));
				scrollTo(scrollX, 0);
				if (mOnPageChangeListener != null && width > 0) {
					mOnPageChangeListener.onPageScrolled(scrollX / width, (float) (scrollX % width) / width,
							scrollX % width);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragFrom >= 0) {
				finishDrag(getPositionByPoint((int) ev.getX(), (int) ev.getY()));
			} else if (isSwiping) {
				finishSwipe(dx);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragFrom >= 0) {
				finishDrag(-1);
			} else if (isSwiping) {
				finishSwipe(0);
			}
			break;
		default:
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isSwiping || mDragFrom >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	private void finishSwipe(float dx) {
		isSwiping = false;
		int page = mCurrentPage;
		if (dx < -getWidth() / 4) {
			page++;
		} else if (dx > getWidth() / 4) {
			page--;
		}
		page = clampPage(page);
		boolean changed = page != mCurrentPage;
		mCurrentPage = page;
		scrollToCurrentPage();
		if (mOnPageChangeListener != null) {
			if (changed) {
				mOnPageChangeListener.onPageSelected(page);
			}
			mOnPageChangeListener.onPageScrollStateChanged(0);
		}
	}

	private void finishDrag(int to) {
		int from = mDragFrom;
		mDragFrom = -1;
		View cell = getChildAt(from);
		cell.setTranslationX(0);
		cell.setTranslationY(0);
		invalidate();
		if (to < 0) {
			return;
		}
		if (to != from) {
			swapVideoViewer(from, to);
		}
		onItemDropped(from, to);
	}

	/**
	 * Exchanges two windows: their cells, adapter items and PlayVideoData entries.
	 */
	protected void swapVideoViewer(int from, int to) {
		int count = getChildCount();
		if (from == to || from < 0 || to < 0 || from >= count || to >= count) {
			return;
		}
		int low = Math.min(from, to);
		int high = Math.max(from, to);
		View lowView = getChildAt(low);
		View highView = getChildAt(high);
		removeViewAt(high);
		removeViewAt(low);
		addView(highView, low);
		addView(lowView, high);
		mAdapter.swap(from, to);
		if (mPlayVideoDataList != null) {
			Collections.swap(mPlayVideoDataList, from, to);
		}
		requestLayout();
	}

	/**
	 * A long press may lift a cell only in multi-cell grids.
	 */
	protected boolean canDragItem(int position) {
		return isRemotePlayType && mShowViews > 1;
	}

	/**
	 * A cell was tapped.
	 */
	protected void onItemClick(int position) {
		if (mOnDragMultiViewListener != null) {
			mOnDragMultiViewListener.itemPositionClick(position);
		}
	}

	/**
	 * A tap that was not the first of a double tap.
	 */
	protected void onItemSingleTapConfirmed(int position) {
	}

	protected void onItemDoubleClick(int position) {
	}

	/**
	 * A lifted cell was dropped on window to (from == to when it went back to its own place); the
	 * windows are already swapped. The dropped cell becomes the selected one.
	 */
	protected void onItemDropped(int from, int to) {
		onItemClick(to);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int position = getPositionByPoint((int) e.getX(), (int) e.getY());
			if (position >= 0) {
				onItemClick(position);
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int position = getPositionByPoint((int) e.getX(), (int) e.getY());
			if (position >= 0) {
				onItemSingleTapConfirmed(position);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			int position = getPositionByPoint((int) e.getX(), (int) e.getY());
			if (position >= 0) {
				onItemDoubleClick(position);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int position = getPositionByPoint((int) e.getX(), (int) e.getY());
			if (!isSwiping && position >= 0 && canDragItem(position)) {
				mDragFrom = position;
				invalidate();
			}
		}
	}

	/**
	 * Selection reports of the grid.
	 */
	public interface OnDragMultiViewListener {
		void itemPositionClick(int position);

		void itemsCountChange(int itemCounts);
	}

	/**
	 * Page reports, as a pager gives them: state 1 while the finger drags the pages, 0 when they
	 * rest.
	 */
	public interface OnPageChangeListener {
		void onPageScrollStateChanged(int state);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);
	}
}

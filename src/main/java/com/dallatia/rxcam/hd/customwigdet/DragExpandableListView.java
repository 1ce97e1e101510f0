/*
 * Expandable device/channel list where a press selects an item and a long press starts dragging it
 * onto a live-view pager. On ACTION_DOWN, onClickDown resolves the group and child under the
 * finger and highlights the item through the play manager. It then snapshots the row into a bitmap
 * shown in a floating window. The long-click listener sets isOnLongClick, which lets later move
 * events drive onDrag and the up event drive onDrop. Both report pager-relative coordinates to the
 * play manager's live view pager. setLiveVideoViewerManager must be called before any touch or
 * child click, and the list's adapter must be an ExpandableListAdapter.
 */
package com.dallatia.rxcam.hd.customwigdet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

public class DragExpandableListView extends ExpandableListView {
	private static final String TAG = "DragExpandableListView";
	private Context mContext;

	private ExpandableListAdapter mExpandableListAdapter;
	private ImageView mDdragImageView;
	private WindowManager mWindowManager;
	/**
	 * TOP|LEFT gravity makes x and y absolute screen offsets. The not-focusable and not-touchable
	 * flags let touches pass through the floating image to this list.
	 */
	private WindowManager.LayoutParams mWindowParams;
	/**
	 * Flat list position of the pressed row, or INVALID_POSITION when the press hit no row.
	 */
	private int mDragPosition;
	private int mDragListGroupPosition;
	/**
	 * -1 when the pressed row is a group header rather than a channel.
	 */
	private int mDragListChildPosition;
	private PlayVideoViewerManager mPlayVideoViewerManager;
	/**
	 * The list's right edge, taken when the drag starts; subtracting it gives x relative to that
	 * edge.
	 */
	private int mViewGetRight;
	/**
	 * Raw screen coordinate minus local coordinate, used to turn touch points inside the list into
	 * screen positions.
	 */
	private int mDragOffsetX;
	private int mDragOffsetY;
	private int mItemHalfWidth;
	private int mItemhalfHeight;
	/**
	 * Set by the long-click listener and cleared on up, cancel or detach; gates dragging and
	 * dropping.
	 */
	private boolean isOnLongClick = false;
	private String mSelDeviceName;
	private DevicesManager mDevicesManager;

	public DragExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.alpha = 1f;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		this.setOnItemLongClickListener(onItemLongClickListener);
		this.setOnChildClickListener(onChildClickListener);

		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext);
		}
	}


	public void setLiveVideoViewerManager(PlayVideoViewerManager manager) {
		this.mPlayVideoViewerManager = manager;
	}

	public void setSync(boolean isSync) {
		getDragExpandableAdapter().setSync(isSync);
	}

	OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			isOnLongClick = true;
			// Returning false leaves the long click unconsumed, so the event is still handled
			// elsewhere.
			return false;
		}
	};

	OnChildClickListener onChildClickListener = new OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Child clicks only act in play mode 1; in any other mode they are ignored.
			int mode = mPlayVideoViewerManager.getmPlayMode();
			if (mode != 1) {
				return false;
			}
			if (groupPosition != -1 && childPosition != -1) {
				mExpandableListAdapter.progressSyncListChild(groupPosition, childPosition);
				if (mExpandableListAdapter.getPlayChannelStatus()) {
					CustomToast.showToast(mContext, R.string.msg_4_channel_selected, Color.BLACK);
				}
			}

			return false;
		}
	};

	/**
	 * Removes any earlier floating image first, so at most one is attached to the window manager.
	 * For example, a touch at local (40,100), raw (240,300), on a 200×80 row gives
	 * x=40+200-100=140 and y=100+200-40=260, centring the image on the finger. It stays invisible
	 * until the first move.
	 */
	private void captureDragView(Bitmap bm, int x, int y) {

		stopDrag();
		mWindowParams.x = x + mDragOffsetX - mItemHalfWidth;
		mWindowParams.y = y + mDragOffsetY - mItemhalfHeight;
		ImageView dragView = new ImageView(getContext());
		dragView.setImageBitmap(bm);
		mDdragImageView = dragView;
		mDdragImageView.setVisibility(View.INVISIBLE);
		mWindowManager.addView(dragView, mWindowParams);
		mViewGetRight = this.getRight();
	}

	private void onDrag(int x, int y) {
		// dragging
		boolean isGroupDrag;
		int idelsCount;
		ExpandableListAdapter adapter = getDragExpandableAdapter();
		// A group drag carries all of that device's channels; a child drag carries one.
		if (mDragListChildPosition == -1) {
			isGroupDrag = true;
			idelsCount = adapter.getChildrenCount(mDragListGroupPosition);
		} else {
			isGroupDrag = false;
			idelsCount = 1;
		}

		mPlayVideoViewerManager.getmLiveViewPager().draggingToPosition(x - mViewGetRight, y, isGroupDrag, idelsCount);

		if (mDdragImageView != null) {
			mDdragImageView.setVisibility(View.VISIBLE);
			mWindowParams.x = x + mDragOffsetX - mItemHalfWidth;
			mWindowParams.y = y + mDragOffsetY - mItemhalfHeight;
			mWindowManager.updateViewLayout(mDdragImageView, mWindowParams);
		}
	}

	private ExpandableListAdapter getDragExpandableAdapter() {
		if (mExpandableListAdapter == null) {
			mExpandableListAdapter = (ExpandableListAdapter) this.getExpandableListAdapter();
		}
		return mExpandableListAdapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int x = (int) ev.getX();
		int y = (int) ev.getY();
		boolean bl = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			bl = onClickDown(ev.getX(), ev.getY(), ev.getRawX(), ev.getRawY());
			if (!bl) {
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// dragged
			if (isOnLongClick && mDdragImageView != null && mDragPosition != INVALID_POSITION) {
				stopDrag();
				onDrop(x, y);
			}
			stopDrag();
			isOnLongClick = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			isOnLongClick = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// dragging
			if (isOnLongClick && mDdragImageView != null && mDragPosition != INVALID_POSITION) {
				onDrag(x, y);
			}
			if(isOnLongClick)return false;
			break;

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Returns false when the press misses every row or lands on a logged-out non-favorite device,
	 * which makes onTouchEvent drop the gesture.
	 */
	private boolean onClickDown(float x, float y, float rawX, float rawY) {
		int ix = (int) x;
		int iy = (int) y;
		mDragPosition = pointToPosition(ix, iy);

		if (mDragPosition == INVALID_POSITION) {
			return false;
		}
		long expandablePosition = this.getExpandableListPosition(mDragPosition);
		mDragListGroupPosition = getPackedPositionGroup(expandablePosition);
		mDragListChildPosition = getPackedPositionChild(expandablePosition);
		GroupInfo groupInfo = (GroupInfo) getDragExpandableAdapter().getGroup(mDragListGroupPosition);
		// For a device group the child index is the channel. In a favorite group the stored
		// channel is 1-based, so channel 3 becomes index 2.
		int deviceChannel = mDragListChildPosition;
		if (mDragListChildPosition != -1) {
			ChildInfo child = (ChildInfo) getExpandableListAdapter().getChild(mDragListGroupPosition, mDragListChildPosition);
			mSelDeviceName = child.getDeviceName();
			if (groupInfo.isFavorite()) {
				deviceChannel = child.getChannel() - 1;
			}
		} else {
			mSelDeviceName = groupInfo.getDeviceName();
		}
		EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDevName(mSelDeviceName);
		// A device that cannot be found (null) or a favorite group still goes ahead.
		if (groupInfo.isFavorite() == false && device != null && device.isLogined() == false) {
			return false;
		}
		
		// highlight the selected item
		mPlayVideoViewerManager.selectDeviceItemBGColor(mSelDeviceName, deviceChannel);
		if (groupInfo.isFavorite() == false && device != null && device.isLogined()) {
			mPlayVideoViewerManager.searchDaysInMonth(mSelDeviceName, deviceChannel);
		}
		View itemView = getChildAt(mDragPosition - this.getFirstVisiblePosition());
		if (itemView != null) {
			mDragOffsetX = (int) (rawX - x);
			mDragOffsetY = (int) (rawY - y);
			mItemHalfWidth = itemView.getWidth() / 2;
			mItemhalfHeight = itemView.getHeight() / 2;
			// Destroying and then re-enabling the drawing cache forces a fresh snapshot;
			// createBitmap copies it so the drag image does not depend on the cache.
			itemView.destroyDrawingCache();
			itemView.setDrawingCacheEnabled(true);
			Bitmap bmp = Bitmap.createBitmap(itemView.getDrawingCache());
			captureDragView(bmp, ix, iy);
		}
		return true;
	}

	/**
	 * A favorite group drops its child list. A device group drops channels 0..count-1 and sets
	 * both check counters to 4. A single child drops one channel and sets the counters to 1. A
	 * favorite child passes its stored channel here without subtracting 1.
	 */
	private void onDrop(int x, int y) {

		ExpandableListAdapter adapter = getDragExpandableAdapter();
		GroupInfo group = (GroupInfo) adapter.getGroup(mDragListGroupPosition);
		int channel;
		ChildInfo childInfo;
		if (mDragListChildPosition == -1) {
			if (group.isFavorite()) {
				mPlayVideoViewerManager.resetCurrViewPage();
				// Returns early so the counters below stay untouched for a favorite group.
				mPlayVideoViewerManager.getmLiveViewPager().draggedToPosition(x - mViewGetRight, y, group.getListChilds());
				return;
			} else {
				int count = adapter.getChildrenCount(mDragListGroupPosition);
				mPlayVideoViewerManager.resetCurrViewPage();
				mPlayVideoViewerManager.getmLiveViewPager().draggedToPosition(x - mViewGetRight, y, mSelDeviceName, 0, count, false);
				mPlayVideoViewerManager.mSelVideosNumForCheckDate = 4;
				mPlayVideoViewerManager.mSelVideosNumForCheckVideoExist = 4;
				return;
			}
		} else {
			if (group.isFavorite()) {
				childInfo = (ChildInfo) adapter.getChild(mDragListGroupPosition, mDragListChildPosition);
				channel = childInfo.getChannel();
				mSelDeviceName = childInfo.getDeviceName();
			} else {
				channel = mDragListChildPosition;
			}
			// The drop carries the adapter's sync flag to the pager.
			if (mExpandableListAdapter.isSync()) {
				mPlayVideoViewerManager.getmLiveViewPager().draggedToPosition(x - mViewGetRight, y, mSelDeviceName, channel, 1, true);
			} else {
				mPlayVideoViewerManager.getmLiveViewPager().draggedToPosition(x - mViewGetRight, y, mSelDeviceName, channel, 1, false);
			}
		}
		mPlayVideoViewerManager.mSelVideosNumForCheckDate = 1;
		mPlayVideoViewerManager.mSelVideosNumForCheckVideoExist = 1;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the floating image here keeps it from staying in the window manager after the
		// list leaves the screen.
		stopDrag();
		isOnLongClick = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Safe to call repeatedly: it does nothing once the image has been removed and nulled.
	 */
	private void stopDrag() {
		if (mDdragImageView != null) {

			mWindowManager.removeView(mDdragImageView);
			mDdragImageView = null;
		}
	}

	/**
	 * Callbacks a pager implements to follow a drag: draggingToPosition for each move, and
	 * draggedToPosition on release with the device, first channel, channel count and sync flag.
	 */
	public interface DragPositionListener {
		void draggingToPosition(int mX, int mY, boolean isGroupDrag, int idelsCount);

		void draggedToPosition(int mX, int mY, String deviceName, int channel, int chnCount, boolean isSync);

	}

}

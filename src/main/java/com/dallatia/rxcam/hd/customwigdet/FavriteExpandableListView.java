/*
 * Expandable favorites list that refuses a touch from its very first event when the pressed row's
 * group belongs to a device that is known but not logged in. It does this by returning false for
 * ACTION_DOWN, so the list never sees the rest of that gesture. Every other event, and presses on
 * other rows, go to the normal ExpandableListView handling. The adapter is fetched lazily and must
 * be a FavoriteChannelExpandableAdapter.
 */
package com.dallatia.rxcam.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.customadapter.FavoriteChannelExpandableAdapter;
import com.dallatia.rxcam.viewdata.GroupInfo;

public class FavriteExpandableListView extends ExpandableListView {
	private static final String TAG = "FavriteExpandableListView";

	private FavoriteChannelExpandableAdapter mExpandableListAdapter;
	private DevicesManager mDevicesManager;

	public FavriteExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The field is always null here, so the shared DevicesManager instance is always fetched.
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(context);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int x = (int) ev.getX();
		int y = (int) ev.getY();
		boolean bl = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			bl = onClickDown(ev.getX(), ev.getY(), ev.getRawX(), ev.getRawY());
			// Returning false for ACTION_DOWN means no later events of this gesture arrive, so the
			// row cannot be clicked or expanded.
			if (!bl) {
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The adapter is cached after the first call, so replacing it later is not picked up; the cast
	 * throws if it is another type.
	 */
	private FavoriteChannelExpandableAdapter getDragExpandableAdapter() {
		if (mExpandableListAdapter == null) {
			mExpandableListAdapter = (FavoriteChannelExpandableAdapter) this.getExpandableListAdapter();
		}
		return mExpandableListAdapter;
	}

	private boolean onClickDown(float x, float y, float rawX, float rawY) {
		int ix = (int) x;
		int iy = (int) y;
		int mDragPosition = pointToPosition(ix, iy);
		if (mDragPosition == INVALID_POSITION) {
			return false;
		}
		long expandablePosition = this.getExpandableListPosition(mDragPosition);
		// Only the group is used, so a press on a child row is judged by its group's device.
		int mDragListGroupPosition = getPackedPositionGroup(expandablePosition);
		GroupInfo groupInfo = (GroupInfo) getDragExpandableAdapter().getGroup(mDragListGroupPosition);
		String mSelDeviceName = groupInfo.getDeviceName();
		EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDevName(mSelDeviceName);
		// A name with no matching device (null) lets the press through.
		if (device != null && !device.isLogined()) {
			return false;
		}
		return true;
	}

}

// Stand-in for SwipeMenuExpandableListView of the com.baoyz.swipemenulistview library (in the form
// this app calls it), which no registry here serves. Written from the app's calls: an
// ExpandableListView whose group and child rows, swiped to the left, show the menu the creator
// builds; a tap on a menu item calls the listener with the group position, the child position
// (-1 for a group row), whether the row is a group, and the item index.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class SwipeMenuExpandableListView extends ExpandableListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int groupPos, int childPos, SwipeMenu menu, boolean isGroup, int index);
	}

	private SwipeMenuTouch mSwipe;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public SwipeMenuExpandableListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mSwipe = new SwipeMenuTouch(this);
		mSwipe.setOnItemClick(new SwipeMenuTouch.OnItemClick() {
			@Override
			public void onItemClick(int flatPosition, SwipeMenu menu, int index) {
				long packed = getExpandableListPosition(flatPosition);
				int type = getPackedPositionType(packed);
				if (mOnMenuItemClickListener == null || type == PACKED_POSITION_TYPE_NULL) {
					return;
				}
				boolean isGroup = (type == PACKED_POSITION_TYPE_GROUP);
				mOnMenuItemClickListener.onMenuItemClick(getPackedPositionGroup(packed),
						isGroup ? -1 : getPackedPositionChild(packed), menu, isGroup, index);
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mSwipe.setMenuCreator(creator);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int result = mSwipe.onTouch(ev);
		if (result == SwipeMenuTouch.PASS) {
			return super.dispatchTouchEvent(ev);
		}
		if (result == SwipeMenuTouch.CANCEL_LIST) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		mSwipe.closeMenu();
		super.onDetachedFromWindow();
	}
}

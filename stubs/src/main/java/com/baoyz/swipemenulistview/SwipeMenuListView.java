// Stand-in for SwipeMenuListView of the com.baoyz.swipemenulistview library, which no registry
// here serves. Written from the app's calls: a ListView whose rows, swiped to the left, show the
// menu the creator builds; a tap on a menu item calls the listener with the row and item index.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuTouch mSwipe;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mSwipe = new SwipeMenuTouch(this);
		mSwipe.setOnItemClick(new SwipeMenuTouch.OnItemClick() {
			@Override
			public void onItemClick(int flatPosition, SwipeMenu menu, int index) {
				if (mOnMenuItemClickListener != null) {
					mOnMenuItemClickListener.onMenuItemClick(flatPosition - getHeaderViewsCount(), menu, index);
				}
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

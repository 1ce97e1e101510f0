// Stand-in part of the com.baoyz.swipemenulistview library, which no registry here serves: the
// swipe handling that SwipeMenuListView and SwipeMenuExpandableListView share. A row swiped to the
// left shows its created menu over its right end; a tap on a menu item closes the menu and reports
// the row and the item index; any other touch while the menu is open just closes it.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

class SwipeMenuTouch {
	/** The list handles the event itself. */
	static final int PASS = 0;
	/** The menu took the event. */
	static final int CONSUMED = 1;
	/** A swipe opened a menu: the list must cancel its own gesture (press, click). */
	static final int CANCEL_LIST = 2;

	interface OnItemClick {
		void onItemClick(int flatPosition, SwipeMenu menu, int index);
	}

	private final ListView mList;
	private final int mTouchSlop;
	private SwipeMenuCreator mCreator;
	private OnItemClick mOnItemClick;

	private float mDownX, mDownY;
	private int mDownPosition = AdapterView.INVALID_POSITION;
	private boolean mMenuGesture;
	private boolean mOpening;

	private LinearLayout mMenuView;
	private SwipeMenu mOpenMenu;
	private int mOpenPosition = AdapterView.INVALID_POSITION;

	SwipeMenuTouch(ListView list) {
		mList = list;
		mTouchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
	}

	void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	void setOnItemClick(OnItemClick onItemClick) {
		mOnItemClick = onItemClick;
	}

	int onTouch(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mOpening = false;
			// While a menu is open the whole gesture belongs to it.
			mMenuGesture = (mMenuView != null);
			mDownPosition = mList.pointToPosition((int) x, (int) y);
			return mMenuGesture ? CONSUMED : PASS;
		case MotionEvent.ACTION_MOVE:
			if (mMenuGesture) {
				return CONSUMED;
			}
			float dx = mDownX - x;
			if (mCreator != null && mDownPosition != AdapterView.INVALID_POSITION
					&& dx > mTouchSlop && dx > 2 * Math.abs(y - mDownY) && openMenu(mDownPosition)) {
				mMenuGesture = true;
				mOpening = true;
				return CANCEL_LIST;
			}
			return PASS;
		case MotionEvent.ACTION_UP:
			if (!mMenuGesture) {
				return PASS;
			}
			mMenuGesture = false;
			if (mOpening) {
				// The swipe that opened the menu ends; the menu stays open.
				mOpening = false;
				return CONSUMED;
			}
			boolean tap = Math.abs(x - mDownX) < mTouchSlop && Math.abs(y - mDownY) < mTouchSlop;
			int index = tap ? itemAt(x, y) : -1;
			int position = mOpenPosition;
			SwipeMenu menu = mOpenMenu;
			closeMenu();
			if (index >= 0 && mOnItemClick != null) {
				mOnItemClick.onItemClick(position, menu, index);
			}
			return CONSUMED;
		case MotionEvent.ACTION_CANCEL:
			if (!mMenuGesture) {
				return PASS;
			}
			mMenuGesture = false;
			mOpening = false;
			return CONSUMED;
		default:
			return mMenuGesture ? CONSUMED : PASS;
		}
	}

	private boolean openMenu(int flatPosition) {
		View row = mList.getChildAt(flatPosition - mList.getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		Context context = mList.getContext();
		SwipeMenu menu = new SwipeMenu(context);
		mCreator.create(menu);
		if (menu.getMenuItems().isEmpty()) {
			return false;
		}
		LinearLayout menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		int total = 0;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			TextView itemView = new TextView(context);
			itemView.setGravity(Gravity.CENTER);
			if (item.getBackgroundRes() != 0) {
				itemView.setBackgroundColor(context.getResources().getColor(item.getBackgroundRes()));
			}
			if (item.getIconRes() != 0) {
				itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
			}
			if (item.getTitleRes() != 0) {
				itemView.setText(item.getTitleRes());
			}
			if (item.getTitleColor() != 0) {
				itemView.setTextColor(item.getTitleColor());
			}
			if (item.getTitleSize() > 0) {
				itemView.setTextSize(item.getTitleSize());
			}
			int width = (item.getWidth() > 0) ? item.getWidth() : row.getHeight();
			menuView.addView(itemView, new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.MATCH_PARENT));
			total += width;
		}
		menuView.measure(View.MeasureSpec.makeMeasureSpec(total, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(row.getHeight(), View.MeasureSpec.EXACTLY));
		menuView.layout(row.getRight() - total, row.getTop(), row.getRight(), row.getBottom());
		mList.getOverlay().add(menuView);
		mMenuView = menuView;
		mOpenMenu = menu;
		mOpenPosition = flatPosition;
		mList.invalidate();
		return true;
	}

	private int itemAt(float x, float y) {
		if (mMenuView == null || y < mMenuView.getTop() || y >= mMenuView.getBottom()) {
			return -1;
		}
		float localX = x - mMenuView.getLeft();
		for (int i = 0; i < mMenuView.getChildCount(); i++) {
			View child = mMenuView.getChildAt(i);
			if (localX >= child.getLeft() && localX < child.getRight()) {
				return i;
			}
		}
		return -1;
	}

	void closeMenu() {
		if (mMenuView != null) {
			mList.getOverlay().remove(mMenuView);
			mMenuView = null;
			mOpenMenu = null;
			mOpenPosition = AdapterView.INVALID_POSITION;
			mList.invalidate();
		}
	}
}

package com.dallatia.rxcam.customwidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dallatia.rxcam.R;

/**
 * The phone's side menu. attachToActivity moves the activity's content into this view, above the
 * menu panel. Opening the menu shrinks the content to the scale value and slides it right by the
 * translation value (a fraction of the width), uncovering the menu list on the left; closing puts
 * the content back. While the menu is open, a tap on the content closes it. A swipe to the right
 * that starts at the left edge of the closed menu sends message 2002 to the handler the current
 * screen set (the screen then opens the menu for its own item), or opens the menu when no handler
 * is set. The menu item id given to openMenu/closeMenu is kept for that direct opening.
 */
public class ResideMenu extends FrameLayout {
	private static final long ANIMATION_DURATION = 250;
	/** Part of the width, from the left edge, where the opening swipe must start. */
	private static final float EDGE_FRACTION = 0.1f;
	/** Part of the width the opening swipe must cover. */
	private static final float SWIPE_FRACTION = 0.2f;

	private View mViewActivity;
	private View mMenuPanel;
	private ListView mMenuListView;
	private Handler mHandler;
	private float mScaleValue = 0.8f;
	private float mTranslationValue = 0.75f;
	private int mMenuWidth = 0;
	private int mMenuItemId = 0;
	private boolean mIsOpened = false;
	private boolean mIsAnimationEnd = true;
	private int mAnimationCount = 0;

	private int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mEdgeSwipe = false;
	private boolean mCloseOnUp = false;

	public ResideMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.reside_menu, this, true);
		mMenuPanel = findViewById(R.id.reside_menu_panel);
		mMenuListView = (ListView) findViewById(R.id.reside_menu_listview);
		setBackgroundResource(R.color.reside_menu_bg);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void attachToActivity(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		mViewActivity = decorView.getChildAt(0);
		decorView.removeViewAt(0);
		// The content keeps the window's background, so it covers the menu's background.
		if (mViewActivity.getBackground() == null) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.windowBackground });
			mViewActivity.setBackground(a.getDrawable(0));
			a.recycle();
		}
		addView(mViewActivity, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decorView.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param scale       size of the content while the menu is open, for example 0.8
	 * @param translation how far the content moves right, as a part of the width, for example 0.75
	 */
	public void setScaleAndTranslationValue(float scale, float translation) {
		mScaleValue = scale;
		mTranslationValue = translation;
		requestLayout();
	}

	public void setLeftMenuListAdapter(BaseAdapter adapter) {
		mMenuListView.setAdapter(adapter);
	}

	/**
	 * The screen width the menu is laid out against; the panel takes the translation part of it.
	 * Until set, the width of this view is used.
	 */
	public void setmMenuWidth(int width) {
		mMenuWidth = width;
		requestLayout();
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public boolean isOpened() {
		return mIsOpened;
	}

	public boolean isAnimationEnd() {
		return mIsAnimationEnd;
	}

	/**
	 * Puts the menu in its starting state at once: closed, content full size, no animation running.
	 */
	public void initMenuAnimation() {
		mAnimationCount++;
		mIsOpened = false;
		mIsAnimationEnd = true;
		mMenuPanel.setVisibility(View.INVISIBLE);
		if (mViewActivity != null) {
			mViewActivity.animate().cancel();
			mViewActivity.setScaleX(1f);
			mViewActivity.setScaleY(1f);
			mViewActivity.setTranslationX(0f);
		}
	}

	public void openMenu(int menuItemId) {
		mMenuItemId = menuItemId;
		mIsOpened = true;
		mMenuPanel.setVisibility(View.VISIBLE);
		animateContent(mScaleValue, getWidth() * mTranslationValue);
	}

	public void closeMenu(int menuItemId) {
		mMenuItemId = menuItemId;
		mIsOpened = false;
		animateContent(1f, 0f);
	}

	private void animateContent(float scale, float translation) {
		if (mViewActivity == null) {
			return;
		}
		final int animation = ++mAnimationCount;
		if (mIsAnimationEnd && mViewActivity.getScaleX() == scale
				&& mViewActivity.getTranslationX() == translation) {
			onAnimationEnd(animation);
			return;
		}
		mIsAnimationEnd = false;
		mViewActivity.setPivotX(0f);
		mViewActivity.setPivotY(mViewActivity.getHeight() / 2f);
		mViewActivity.animate().cancel();
		mViewActivity.animate().scaleX(scale).scaleY(scale).translationX(translation)
				.setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						ResideMenu.this.onAnimationEnd(animation);
					}
				});
	}

	private void onAnimationEnd(int animation) {
		// A newer animation has replaced this one.
		if (animation != mAnimationCount) {
			return;
		}
		mIsAnimationEnd = true;
		if (!mIsOpened) {
			mMenuPanel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (mMenuWidth > 0) ? mMenuWidth : MeasureSpec.getSize(widthMeasureSpec);
		mMenuPanel.getLayoutParams().width = (int) (width * mTranslationValue);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mCloseOnUp = mIsOpened && mViewActivity != null
					&& mDownX >= mViewActivity.getLeft() + mViewActivity.getTranslationX();
			mEdgeSwipe = !mIsOpened && mDownX < getWidth() * EDGE_FRACTION;
			return mCloseOnUp;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			return mEdgeSwipe && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mCloseOnUp || mEdgeSwipe;
		case MotionEvent.ACTION_UP:
			if (mCloseOnUp) {
				closeMenu(mMenuItemId);
			} else if (mEdgeSwipe && ev.getX() - mDownX > getWidth() * SWIPE_FRACTION) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(2002);
				} else {
					openMenu(mMenuItemId);
				}
			}
			mCloseOnUp = false;
			mEdgeSwipe = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mCloseOnUp = false;
			mEdgeSwipe = false;
			return true;
		default:
			return true;
		}
	}
}

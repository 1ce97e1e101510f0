/*
 * Adds to ViewPager a way to stop page swiping while the current MultiViewLayout page reports it
 * is being touched; the page list comes from initVideoPageView and is read only when intercepting
 * touches.
 */
package com.dallatia.rxcam.hd.customwigdet;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

public class VideoViewPager extends ViewPager {

    private static final String TAG = "VideoViewPager";

    private List<MultiViewLayout> pageViews;

    public VideoViewPager(Context context) {
        super(context);
    }

    public VideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the child views so the pager does not swipe; the
        // list must have an entry at the current item index. Before initVideoPageView is called,
        // the stock behaviour applies.
        if (null != pageViews && pageViews.get(getCurrentItem()).isOnTouch) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void initVideoPageView(List<MultiViewLayout> pageViews) {
        this.pageViews = pageViews;
    }
}

/*
 * Tests the paging, tiling, gestures and drops of VideoViewerLayoutGroup against a real
 * PlayVideoViewerManager and DragGridViewAdapter, joined through initViewPager. setUp resets the
 * manager singleton and stores one device, id 5, named dvr1. It also routes each handler message
 * into mMessages as a (what, arg1, arg2) triple, which the tests scan for message codes. Layout is
 * forced to exactly 1200x720 by layout(). Touches are built with times offset from mTime, and the
 * main looper is idled or advanced so that posted work and gesture timeouts run.
 */
package com.dallatia.rxcam.hd.customwigdet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The live grid joined to PlayVideoViewerManager as LiveFragment joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class VideoViewerLayoutGroupTest {
	/**
	 * Every layout pass uses this size. The per-page checks rely on each page being exactly W
	 * wide, so page p scrolls to p*W.
	 */
	private static final int W = 1200;
	private static final int H = 720;

	/**
	 * Each entry holds the what, arg1 and arg2 of one message handled on the main looper.
	 */
	private final List<int[]> mMessages = new ArrayList<int[]>();
	private PlayVideoViewerManager mManager;
	private VideoViewerLayoutGroup mGroup;
	private DragGridViewAdapter mAdapter;
	/**
	 * This is the down time of synthesized gestures. touch adds its offset to it, and doubleTap
	 * renews it.
	 */
	private long mTime;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mMessages.add(new int[] { msg.what, msg.arg1, msg.arg2 });
			}
		};
		EyeHomeDevice device = new EyeHomeDevice();
		device.setDvrId(5);
		device.setDeviceName("dvr1");
		// Clearing the table first leaves only the dvr1 record, which drop starts look up by name.
		DevicesManager.getInstance(activity).deleteAllDevices();
		DevicesManager.getInstance(activity).insertDevice(device);

		// The static instance is cleared so that getInstance does not hand back a manager left
		// over from an earlier test.
		PlayVideoViewerManager.mLiveVideoViewerManager = null;
		mManager = PlayVideoViewerManager.getInstance();
		mManager.init(handler, activity, 0);
		mGroup = new VideoViewerLayoutGroup(activity, null);
		mAdapter = new DragGridViewAdapter(activity);
		mManager.initViewPager(mGroup, mAdapter);
		layout();
		mTime = SystemClock.uptimeMillis();
	}

	@Test
	public void everyModeTilesWholePagesAndPagesTurn() {
		// These are parallel tables, one column per mode. grids gives the rows and columns of a
		// page, bigs the span of the first cell in grid units, and pages the whole pages out of 36
		// windows. For mode 6 that is a 3x3 grid whose first cell spans 2x2, on 36/6 = 6 pages.
		int[] modes = { 1, 4, 6, 8, 9, 16, 36 };
		int[] grids = { 1, 2, 3, 4, 3, 4, 6 };
		int[] bigs = { 1, 1, 2, 3, 1, 1, 1 };
		int[] pages = { 36, 9, 6, 4, 4, 2, 1 };
		for (int m = 0; m < modes.length; m++) {
			int n = modes[m];
			mManager.selectedModeAndRefreshViews(n, true, false, false);
			assertEquals(pages[m], mGroup.getmShowPageCount());
			int last = pages[m] - 1;
			mGroup.setCurrentItem(last);
			layout();
			// A page's first window is page times mode. For example, page 3 in mode 9 starts at
			// window 27.
			assertEquals(last * n, mGroup.getCurrPageIndex());
			assertEquals(last * W, mGroup.getScrollX());
			// the cells of the last page cover it exactly once
			long area = 0;
			for (int k = 0; k < n; k++) {
				View a = mGroup.getChildAt(last * n + k);
				// The cell areas add up to the page area, and no two cells overlap, which together
				// prove that the cells tile the page exactly.
				area += (long) a.getWidth() * a.getHeight();
				assertTrue(a.getLeft() >= last * W && a.getRight() <= (last + 1) * W && a.getBottom() <= H);
				for (int j = k + 1; j < n; j++) {
					View b = mGroup.getChildAt(last * n + j);
					// Two rectangles are disjoint when one lies fully left of, right of, above or
					// below the other. Shared edges count as disjoint.
					assertTrue(a.getRight() <= b.getLeft() || b.getRight() <= a.getLeft()
							|| a.getBottom() <= b.getTop() || b.getBottom() <= a.getTop());
				}
			}
			assertEquals((long) W * H, area);
			View first = mGroup.getChildAt(last * n);
			// The first cell spans bigs grid units. Mode 8 gives 3*1200/4 = 900 wide and 3*720/4 =
			// 540 high.
			assertEquals(bigs[m] * W / grids[m], first.getWidth());
			assertEquals(bigs[m] * H / grids[m], first.getHeight());
			// windows past the whole pages are not shown
			for (int i = pages[m] * n; i < 36; i++) {
				assertEquals(0, mGroup.getChildAt(i).getWidth());
			}
		}

		// a swipe to the left turns to the next page and selects its first window
		mManager.selectedModeAndRefreshViews(4, true, false, false);
		mGroup.setCurrentItem(0);
		layout();
		// A drag of 600 px to the left over 90 ms turns the page.
		touch(MotionEvent.ACTION_DOWN, 900, 300, 0);
		touch(MotionEvent.ACTION_MOVE, 600, 300, 30);
		touch(MotionEvent.ACTION_MOVE, 300, 300, 60);
		touch(MotionEvent.ACTION_UP, 300, 300, 90);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mGroup.getCurrentItem());
		// Page 1 in mode 4 starts at window 4, so the current position moves to the new page.
		assertEquals(4, mManager.getCurrPosition());

		// a double tap on window 7 enlarges it to its own page; another one brings the 4-cell page back
		doubleTap(900, 540);
		layout();
		assertEquals(1, mGroup.getmShowViews());
		assertEquals(7, mGroup.getCurrentItem());
		assertTrue(mGroup.isScaledToFull);
		// With one window per page, window 7 starts at 7*1200.
		assertEquals(7 * W, mGroup.getChildAt(7).getLeft());
		assertEquals(W, mGroup.getChildAt(7).getWidth());
		doubleTap(600, 360);
		layout();
		assertEquals(4, mGroup.getmShowViews());
		assertEquals(1, mGroup.getCurrentItem());
		assertEquals(7, mManager.getCurrPosition());
		// A tap at (900,540) on page 1 hits the bottom-right cell, window 7 of windows 4 to 7.
		// Back in mode 4, that cell's left edge is 1200 + 600.
		assertEquals(W + W / 2, mGroup.getChildAt(7).getLeft());
	}

	@Test
	public void dropsLandInTheWindowUnderTheFinger() {
		mManager.selectedModeAndRefreshViews(6, true, false, false);
		mGroup.setCurrentItem(1);
		layout();
		shadowOf(Looper.getMainLooper()).idle();
		mMessages.clear();

		// the device is not logged in, so each start is refused with 147 for its window
		mGroup.draggedToPosition(600, 600, "dvr1", 2, 1, false);
		mGroup.draggedToPosition(100, 100, "dvr1", 2, 1, false);
		// An x of -20 lies left of the group, yet it still resolves to window 6, the big first
		// cell.
		mGroup.draggedToPosition(-20, 100, "dvr1", 2, 1, false);
		List<ChildInfo> favorites = new ArrayList<ChildInfo>();
		favorites.add(new ChildInfo("dvr1", "CH1", 0, null));
		favorites.add(new ChildInfo("dvr1", "CH4", 3, null));
		// A two-channel favorites list dropped on the top-right cell yields a single refusal, for
		// window 7.
		mGroup.draggedToPosition(1000, 100, favorites);
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> refused = new ArrayList<Integer>();
		for (int[] msg : mMessages) {
			if (msg[0] == 147) {
				refused.add(msg[1]);
			}
		}
		// Drop points are relative to the shown page 1 (windows 6 to 11). (600,600) is bottom
		// middle, window 10, and (100,100) lies inside the big cell, window 6.
		assertEquals("[10, 6, 6, 7]", refused.toString());

		// window 6 (the big cell) pressed long and dropped on window 11 swaps the two windows
		Object cell6 = mAdapter.getItem(6);
		Object cell11 = mAdapter.getItem(11);
		PlayVideoData data6 = mManager.mPlayVideoDataList.get(6);
		mMessages.clear();
		touch(MotionEvent.ACTION_DOWN, 200, 200, 0);
		// Holding the finger down for 1000 ms lets the long-press timeout fire, which starts the
		// drag.
		shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_MOVE, 700, 500, 1010);
		// The finger is released over (1000,600), the bottom-right cell, which is window 11.
		touch(MotionEvent.ACTION_UP, 1000, 600, 1020);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(cell11, mAdapter.getItem(6));
		assertSame(cell6, mAdapter.getItem(11));
		// The view object itself moves to child index 11, not only the adapter item.
		assertSame(cell6, mGroup.getChildAt(11));
		assertSame(data6, mManager.mPlayVideoDataList.get(11));
		assertEquals(11, mManager.getCurrPosition());
		boolean reported = false;
		for (int[] msg : mMessages) {
			// Message 174 carries source window 6 in arg1 and target window 11 in arg2.
			reported |= msg[0] == 174 && msg[1] == 6 && msg[2] == 11;
		}
		assertTrue(reported);
	}

	private void layout() {
		mGroup.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		mGroup.layout(0, 0, W, H);
	}

	/**
	 * The down time stays mTime while the event time is mTime plus at, so all events of one
	 * gesture share a down time. Each event is recycled after dispatch.
	 */
	private void touch(int action, float x, float y, long at) {
		MotionEvent ev = MotionEvent.obtain(mTime, mTime + at, action, x, y, 0);
		mGroup.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * Two taps of 50 ms each, started 150 ms apart, fall inside the double-tap window, and the
	 * second pair gets its own down time. Advancing 1000 ms afterwards runs any pending tap
	 * timeout, and mTime is renewed so that later gestures start after it.
	 */
	private void doubleTap(float x, float y) {
		mTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, 0);
		touch(MotionEvent.ACTION_UP, x, y, 50);
		long second = mTime + 150;
		MotionEvent down = MotionEvent.obtain(second, second, MotionEvent.ACTION_DOWN, x, y, 0);
		mGroup.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(second, second + 50, MotionEvent.ACTION_UP, x, y, 0);
		mGroup.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
		mTime = SystemClock.uptimeMillis();
	}
}

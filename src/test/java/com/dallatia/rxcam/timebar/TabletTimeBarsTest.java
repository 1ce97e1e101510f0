/*
 * Builds the tablet TimeBarsLayout over a PlayVideoViewerManager at 800 px wide and marks windows
 * 0 and 1 as used and played. The tests then drag a bar with synthetic touches and check which
 * bars and window states change. selectSeconds turns each bar's selected time into seconds after
 * its first time, so an untouched bar reads 0. The handler records only 1001 messages, with their
 * arg1, so each test sees when a drag is reported and for which window.
 */
package com.dallatia.rxcam.timebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.hd.timebar.TimeBarsLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The four tablet bars of TimeBarsLayout, as PlaybackFragment sets them up. */
@RunWith(RobolectricTestRunner.class)
public class TabletTimeBarsTest {

	private final List<String> mMessages = new ArrayList<String>();
	private TimeBarsLayout mLayout;
	private PlayVideoViewerManager mManager;

	@Before
	public void setUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Other codes are dropped, so the list holds only the report the tests check.
				if (msg.what == 1001) {
					mMessages.add(msg.what + ":" + msg.arg1);
				}
			}
		};
		mManager = new PlayVideoViewerManager();
		mManager.init(handler, ctx, 1);
		mLayout = new TimeBarsLayout(ctx, null);
		mLayout.initTimeBarsLayout(handler, mManager);
		mLayout.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// buildTimeBar gets the 800 px width; the second measure and the layout settle the bars'
		// size before any touch is sent.
		mLayout.buildTimeBar(800, false);
		mLayout.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mLayout.layout(0, 0, 800, mLayout.getMeasuredHeight());
		for (int pos = 0; pos < 2; pos++) {
			// Windows 0 and 1 count as used and played, while windows 2 and 3 stay empty.
			mManager.getPlayVideoData(pos).setUsed(true);
			mManager.getPlayVideoData(pos).setPlayed(true);
		}
	}

	private void drag(int id, int dx) {
		View bar = mLayout.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// The touch starts at x 600 and moves dx in ten 20 ms steps, lifting 1.5 s after the down.
		// For example, dx -300 passes 570, 540 and so on down to 300.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 20, 0));
		for (int i = 1; i <= 10; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 600 + i * dx / 10, 20, 0));
		}
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 600 + dx, 20, 0));
	}

	private long selectSeconds(int pos) {
		TimeBarUtil util = mLayout.getTimeBarUtil(pos);
		// Milliseconds between the selected time and the first time, divided by 1000; for example,
		// 3 h in gives 10800.
		return (util.getSelectTime().getTimeInMillis() - util.getFirstTime().getTimeInMillis()) / 1000;
	}

	@Test
	public void dragReportsItsOwnWindowAndMovesOnlyItsBar() {
		drag(R.id.timebar_horizontalscrollview_two, -300);
		// Idling only 100 ms checks the state before the delayed report is posted.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(mManager.getPlayVideoData(1).isDragingTimeBar());
		assertFalse(mManager.getPlayVideoData(0).isDragingTimeBar());
		long seconds = selectSeconds(1);
		// a 6 h window of 800 px: 300 px less the touch slop is well over an hour
		assertTrue("seconds " + seconds, seconds > 3600 && seconds <= 300 * 6 * 3600 / 800);
		assertEquals(0, selectSeconds(0));
		assertEquals("[]", mMessages.toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After a further second the report arrives once, with arg1 1 for the dragged second
		// window.
		assertEquals("[1001:1]", mMessages.toString());
	}

	@Test
	public void syncDragMovesThePlayedWindowsTogetherAndReportsOnce() {
		// With sync on, dragging window 0 leaves bars 1 and 3 on the same seconds as bar 0.
		mManager.setSync(true);
		drag(R.id.timebar_horizontalscrollview_one, -300);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long seconds = selectSeconds(0);
		assertTrue(seconds > 3600);
		assertEquals(seconds, selectSeconds(1));
		assertEquals(seconds, selectSeconds(3));
		assertTrue(mManager.getPlayVideoData(0).isDragingTimeBar());
		assertTrue(mManager.getPlayVideoData(1).isDragingTimeBar());
		// an empty window is not marked: nothing would clear it
		assertFalse(mManager.getPlayVideoData(2).isDragingTimeBar());
		// One report is sent, with arg1 0 for the dragged window, rather than one for each bar
		// that moved.
		assertEquals("[1001:0]", mMessages.toString());
	}
}

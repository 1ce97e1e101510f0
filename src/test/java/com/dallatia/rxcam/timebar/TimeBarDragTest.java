/*
 * Assembles the phone time bar inside a FrameLayout: a TimeBarHorizontalScrollView holding a
 * CalendarProgressBar, with a ShowTimeProgressBar cursor laid over it. All three share one
 * TimeBarUtil set to a single start day. The bar is sized from the util for an 800 px view, and
 * the frame is laid out at 800 by 100 before the tests run. moveTo plays the caller's part by
 * setting the select time and scrolling to its pixel offset. cursorError measures how far the time
 * under the cursor is from that select time. Scrolls made this way must report nothing, while a
 * finger drag selects the time it brings under the cursor and posts two messages.
 */
package com.dallatia.rxcam.timebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The phone time bar put together as RemoteVideoPlayActivity does it. */
@RunWith(RobolectricTestRunner.class)
public class TimeBarDragTest {

	private static final int WIDTH = 800;

	private final List<String> mMessages = new ArrayList<String>();
	private TimeBarUtil mUtil;
	private TimeBarHorizontalScrollView mScroll;
	private CalendarProgressBar mBar;
	private ShowTimeProgressBar mCursor;
	private long mFirst;

	@Before
	public void setUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Every message code is recorded, not just one kind.
				mMessages.add(msg.what + "");
			}
		};
		FrameLayout frame = new FrameLayout(ctx);
		mScroll = new TimeBarHorizontalScrollView(ctx);
		LinearLayout inner = new LinearLayout(ctx);
		mBar = new CalendarProgressBar(ctx);
		inner.addView(mBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mScroll.addView(inner);
		frame.addView(mScroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mCursor = new ShowTimeProgressBar(ctx);
		frame.addView(mCursor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The bar, the cursor and the scroll view share this one util, so a select time set on it
		// is what all three draw and read.
		mUtil = new TimeBarUtil(2);
		mBar.setmTimeBarUtil(mUtil);
		mCursor.setMTimeBarUtil(mUtil);
		mScroll.init(mCursor, handler, mUtil);
		Calendar day = Calendar.getInstance();
		day.set(2024, Calendar.MARCH, 5);
		mUtil.setStartDate(day);
		// mFirst, the bar's first time after setStartDate, is the base for every time-to-pixel
		// conversion below.
		mFirst = mUtil.getFirstTime().getTimeInMillis();
		// buildTimeBar
		mUtil.setTimeBarWidth(WIDTH);
		ViewGroup.LayoutParams lp = mBar.getLayoutParams();
		lp.width = (int) mUtil.getmTimeBarWidth();
		// The bar's layout width comes from the util after setTimeBarWidth, rather than from the
		// view.
		mBar.setLayoutParams(lp);
		frame.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, WIDTH, 100);
	}

	/** moveTo: the caller scrolls to the selected time. */
	private void moveTo(long select) {
		mUtil.getSelectTime().setTimeInMillis(select);
		mScroll.setRefresh(true);
		// The offset in px is whole seconds since mFirst times one second's width; for example,
		// 10:30 in is 37800 s times getOneSecWidth.
		mScroll.scrollTo((int) ((select - mFirst) / 1000 * mUtil.getOneSecWidth()), 0);
	}

	/** How far (px) the time under the cursor is from the selected time. */
	private float cursorError() {
		// xOf gives the select time's x on the bar. Subtracting the scroll gives its place on
		// screen, which is compared with the cursor's x.
		return Math.abs(mBar.xOf(mUtil.getSelectTime().getTimeInMillis()) - mScroll.getScrollX() - mCursor.cursorX());
	}

	@Test
	public void scrollToATimePutsItUnderTheCursorWithoutReporting() {
		long select = mFirst + (10 * 3600 + 30 * 60) * 1000L;
		moveTo(select);
		// A positive scroll shows that 10:30 lies past the visible start.
		assertTrue(mScroll.getScrollX() > 0);
		assertTrue(cursorError() < 1);
		// the end of the day is still reachable
		moveTo(mUtil.getStopCalendar().getTimeInMillis());
		assertTrue(cursorError() < 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After idling, the end time is still selected, so nothing the scroll did replaced it.
		assertEquals(mUtil.getStopCalendar().getTimeInMillis(), mUtil.getSelectTime().getTimeInMillis());
		// Scrolls made through moveTo post no message.
		assertEquals("[]", mMessages.toString());
	}

	@Test
	public void dragSelectsTheTimeUnderTheCursorAndReportsTheStop() {
		long start = mFirst + (10 * 3600 + 30 * 60) * 1000L;
		moveTo(start);
		int startX = mScroll.getScrollX();
		long t = SystemClock.uptimeMillis();
		// Touches go to the scroll view: down at x 600, ten moves of 30 px to the left, and up at
		// 300 after 1.5 s.
		mScroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 50, 0));
		for (int i = 1; i <= 10; i++) {
			mScroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 600 - i * 30, 50, 0));
		}
		mScroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 300, 50, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// the finger went left 300 px: later in the day, by the scrolled pixels
		int scrolled = mScroll.getScrollX() - startX;
		// The scroll may come out shorter than the finger's path, so anything from 200 to 300 px
		// is accepted.
		assertTrue("scrolled " + scrolled, scrolled > 200 && scrolled <= 300);
		// Scrolled pixels divided by one second's width give seconds, rounded, then turned into
		// milliseconds; one second of slack is allowed in the check below.
		long expected = start + Math.round(scrolled / mUtil.getOneSecWidth()) * 1000L;
		assertTrue(Math.abs(mUtil.getSelectTime().getTimeInMillis() - expected) <= 1000);
		assertTrue(cursorError() < 1);
		// drag start at once, the seek only once the bar stands still
		assertEquals("[1002]", mMessages.toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Idling one more second lets the delayed 1001 post after the immediate 1002.
		assertEquals("[1002, 1001]", mMessages.toString());

		// playback ticks move the bar again without reporting
		moveTo(expected + 5000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The tick's time survives idling, and the list still holds only the drag's two messages.
		assertEquals(expected + 5000, mUtil.getSelectTime().getTimeInMillis());
		assertEquals("[1002, 1001]", mMessages.toString());
	}
}

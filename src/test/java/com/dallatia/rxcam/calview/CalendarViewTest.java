package com.dallatia.rxcam.calview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

	private CalendarView mView;
	private int mMonthChanges, mDayClicks;

	@Before
	public void setUp() {
		CalendarLayout layout = new CalendarLayout(RuntimeEnvironment.getApplication(), null);
		layout.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 700, 700);
		mView = layout.getMainView();
		mView.setMonthChangeListener(new CalendarView.OnMonthChangeListener() {
			@Override
			public void onMonthChanged() {
				mMonthChanges++;
				// as PlaybackFragment does: the marks of the old month go
				mView.setMonthData(0);
			}
		});
		layout.setDayClickListener(new CalendarLayout.OnDayClickListener() {
			@Override
			public void onDayClick() {
				mDayClicks++;
			}
		});
	}

	private static long time(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, 14, 5, 30);
		return c.getTimeInMillis();
	}

	private void touch(float downX, float downY, float upX, float upY) {
		long t = SystemClock.uptimeMillis();
		mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, downY, 0));
		mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, upX, upY, 0));
	}

	/** Taps the grid cell at (row, column), Sunday = column 0. */
	private void tap(int row, int column) {
		float w = mView.getWidth() / 7f, h = mView.getHeight() / 6f;
		touch(column * w + w / 2, row * h + h / 2, column * w + w / 2, row * h + h / 2);
	}

	@Test
	public void marksExactlyTheMaskDaysOfTheShownMonth() {
		// a push time in February 2024 shows that month with the 10th picked
		mView.setmTouchedCell(time(2024, Calendar.FEBRUARY, 10));
		assertEquals(2024, mView.getYear());
		assertEquals(2, mView.getMonth());
		assertEquals(1, mMonthChanges);
		assertEquals(10, mView.getmTouchedCell().getDayOfMonth());

		// days 1, 10 and 29; bit 30 (a 31st) does not exist in February
		mView.setMonthData((1 << 0) | (1 << 9) | (1 << 28) | (1 << 30));
		assertEquals(29, mView.mCells.size());
		for (Cell cell : mView.mCells) {
			int d = cell.getDayOfMonth();
			assertEquals("day " + d, d == 1 || d == 10 || d == 29, cell.mHasVideo);
		}
		mView.setMonthData(0);
		for (Cell cell : mView.mCells) {
			assertEquals("day " + cell.getDayOfMonth(), false, cell.mHasVideo);
		}
	}

	@Test
	public void tapPicksTheDayUnderTheFingerAndSwipesChangeMonth() {
		mView.setmTouchedCell(time(2024, Calendar.FEBRUARY, 20));
		// 1 February 2024 is a Thursday: row 0, column 4; the 13th is row 2, column 2
		tap(0, 4);
		Cell c = mView.getmTouchedCell();
		assertEquals(2024, c.getYear());
		assertEquals(2, c.getMonth());
		assertEquals(1, c.getDayOfMonth());
		tap(2, 2);
		assertEquals(13, mView.getmTouchedCell().getDayOfMonth());
		assertEquals(2, mDayClicks);
		// a blank cell before the 1st picks nothing new
		tap(0, 3);
		assertEquals(13, mView.getmTouchedCell().getDayOfMonth());
		assertEquals(2, mDayClicks);

		// swipe left: March, with no day picked
		touch(600, 300, 100, 320);
		assertEquals(3, mView.getMonth());
		assertEquals(2, mMonthChanges);
		assertNull(mView.getmTouchedCell());
		assertEquals(31, mView.mCells.size());
		// 1 March 2024 is a Friday
		tap(0, 5);
		assertEquals(3, mView.getmTouchedCell().getMonth());
		assertEquals(1, mView.getmTouchedCell().getDayOfMonth());

		// swipe right: back over the new year
		mView.setmTouchedCell(time(2024, Calendar.JANUARY, 5));
		touch(100, 300, 600, 300);
		assertEquals(2023, mView.getYear());
		assertEquals(12, mView.getMonth());
	}
}

/*
 * Robolectric tests of the schedule grids: each layout is sized to 1000 by 200, three masks
 * (normal, motion, alarm) are loaded, cells are tapped, and the masks are read back. The hour grid
 * takes 4-byte integer masks built with AppUtil.int2Bytes. The half-hour grid takes 48 bytes, one
 * ASCII '0' or '1' per slot.
 */
package com.dallatia.rxcam.cellview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dallatia.rxcam.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScheduleGridTest {

	private static void size(ViewGroup layout) {
		layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 1000, 200);
	}

	/** Taps row (0 normal, 1 motion, 2 alarm) at column; the grid has a label column of a tenth and a header row. */
	private static void tap(HourCellView grid, int row, int column, int columns) {
		// If the grid fills the whole layout, the label is 100 px wide, each of the 24 hour
		// columns is 37.5 px and each of the four rows is 50 px. Tapping row 1, column 5 then
		// lands at x = 306.25, y = 125.
		float label = grid.getWidth() / 10f, w = (grid.getWidth() - label) / columns, h = grid.getHeight() / 4f;
		float x = label + column * w + w / 2, y = (row + 1) * h + h / 2;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void hourTapTogglesThatHourBitOfThatType() {
		HourLayout layout = new HourLayout(RuntimeEnvironment.getApplication(), null);
		size(layout);
		HourCellView grid = layout.getMainView();
		// the masks as ConfScheduleLayout hands them over: 16:00-23:00 normal, 23:00 alarm
		grid.setHourCellDataAndRefreshUI(AppUtil.int2Bytes(0x00FF0000), AppUtil.int2Bytes(0),
				AppUtil.int2Bytes(1 << 23));
		// The taps turn on motion hour 5, turn off normal hour 16, turn off alarm hour 23 and turn
		// on alarm hour 0, which gives 0x00FE0000, 1 << 5 and 1 below.
		tap(grid, 1, 5, 24);
		tap(grid, 0, 16, 24);
		tap(grid, 2, 23, 24);
		tap(grid, 2, 0, 24);
		assertEquals(0x00FE0000, AppUtil.bytes2Int(grid.getNormalHourBytes()));
		assertEquals(1 << 5, AppUtil.bytes2Int(grid.getMotionHourBytes()));
		assertEquals(1, AppUtil.bytes2Int(grid.getAlarmHourBytes()));
	}

	@Test
	public void halfHourTapTogglesThatHalfHourOfThatType() {
		HalfHourLayout layout = new HalfHourLayout(RuntimeEnvironment.getApplication(), null);
		size(layout);
		HourCellView grid = layout.getMainView();
		byte[] off = new byte[48];
		// Fills the slots with the character '0' rather than the byte 0, since the half-hour masks
		// are text.
		Arrays.fill(off, (byte) '0');
		byte[] normal = off.clone();
		normal[47] = '1';
		grid.setHourCellDataAndRefreshUI(normal, off, off);
		// Turns on alarm slot 13 and turns off normal slot 47, so normal ends all '0' and alarm
		// has only slot 13 set.
		tap(grid, 2, 13, 48);
		tap(grid, 0, 47, 48);
		byte[] alarm = off.clone();
		alarm[13] = '1';
		assertEquals(new String(alarm), new String(grid.getAlarmHourBytes()));
		assertEquals(new String(off), new String(grid.getNormalHourBytes()));
		assertEquals(new String(off), new String(grid.getMotionHourBytes()));
	}
}

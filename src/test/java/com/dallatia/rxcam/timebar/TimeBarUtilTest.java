/*
 * Checks TimeBarUtil's zoom arithmetic, the day range it builds from a start date, and how a
 * recorder's microsecond timestamp becomes a local calendar. Each test starts a fresh util at type
 * 2 with a 720-pixel parent width. The expected pixel widths are computed by hand from hours shown
 * per parent width.
 */
package com.dallatia.rxcam.timebar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeBarUtilTest {

	@Test
	public void widthsFollowTheZoomType() {
		TimeBarUtil util = new TimeBarUtil(2);
		util.setTimeBarWidth(720);
		// Type 2 shows 6 hours across the parent width.
		assertEquals(720f / (6 * 3600), util.getOneSecWidth(), 1e-6);
		// The day plus half a parent width of margin on either side.
		assertEquals(24 * 3600 * util.getOneSecWidth() + 720, util.getmTimeBarWidth(), 0.01);

		// Zooming in (previous type) keeps the parent width and widens each second.
		util.init(util.getPreviousType());
		// One step in from type 2 shows 3 hours, so 720 / 10800 ≈ 0.0667 px per second.
		assertEquals(720f / (3 * 3600), util.getOneSecWidth(), 1e-6);
		util.setmUseType(util.getPreviousType());
		util.setmUseType(util.getPreviousType());
		// Two more steps reach type 0, and asking for the previous type there still gives 0.
		assertEquals(0, util.getPreviousType());
		// Type 0 shows one hour, so 720 / 3600 = 0.2 px per second.
		assertEquals(720f / 3600, util.getOneSecWidth(), 1e-6);
		// An out-of-range type is expected to behave as the widest zoom: next type 4 and 24 hours
		// across (720 / 86400 ≈ 0.0083 px per second).
		util.setmUseType(99);
		assertEquals(4, util.getNextType());
		assertEquals(720f / (24 * 3600), util.getOneSecWidth(), 1e-6);
	}

	@Test
	public void dayTimesAndScrollOffset() {
		TimeBarUtil util = new TimeBarUtil(2);
		util.setTimeBarWidth(720);
		Calendar day = Calendar.getInstance();
		// A time well past midnight shows that the first time is cut back to the start of the day.
		day.set(2024, Calendar.MARCH, 5, 17, 42, 10);
		util.setStartDate(day);
		// The caller's calendar is copied, not kept.
		day.set(Calendar.YEAR, 2000);

		Calendar first = util.getFirstTime();
		assertEquals(2024, first.get(Calendar.YEAR));
		// Hour, minute and second are all non-negative, so a sum of zero means midnight exactly.
		assertEquals(0, first.get(Calendar.HOUR_OF_DAY) + first.get(Calendar.MINUTE) + first.get(Calendar.SECOND));
		assertEquals(first.getTimeInMillis(), util.getStartTime().getTimeInMillis());
		assertEquals(first.getTimeInMillis(), util.getSelectTime().getTimeInMillis());
		assertEquals(23, util.getStopCalendar().get(Calendar.HOUR_OF_DAY));
		assertEquals(59, util.getStopCalendar().get(Calendar.SECOND));

		// TimeBarsLayout and the phone scroll to (select - first) whole seconds * one second width.
		util.getSelectTime().set(Calendar.HOUR_OF_DAY, 1);
		util.getSelectTime().set(Calendar.MINUTE, 30);
		util.getSelectTime().set(Calendar.SECOND, 15);
		long seconds = (util.getSelectTime().getTimeInMillis() - first.getTimeInMillis()) / 1000;
		assertEquals(TimeBarUtil.getSecondes(1, 30, 15), seconds);
		// 1:30:15 is 5415 s, and 5415 × 720 / 21600 = 180.5 px.
		assertEquals(180.5, seconds * util.getOneSecWidth(), 0.01);
		util.resetSelectTime();
		assertEquals(first.getTimeInMillis(), util.getSelectTime().getTimeInMillis());
	}

	@Test
	public void devicePlayTimeKeepsItsWallClock() {
		// 2024-03-05 08:15:30.250 on the recorder's clock, sent as UTC microseconds.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(2024, Calendar.MARCH, 5, 8, 15, 30);
		// The 250 ms are added before scaling, so the check on milliseconds proves they survive
		// the conversion.
		long micros = (utc.getTimeInMillis() + 250) * 1000;

		TimeZone saved = TimeZone.getDefault();
		// Tokyo is 9 hours ahead of UTC, so a plain conversion would read 17:15; the assertions
		// expect 08:15 on the same day. The finally block restores the default zone for the other
		// tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			Calendar local = Calendar.getInstance();
			local.setTimeInMillis(TimeBarUtil.getTimeInMillis(micros));
			assertEquals(8, local.get(Calendar.HOUR_OF_DAY));
			assertEquals(15, local.get(Calendar.MINUTE));
			assertEquals(30, local.get(Calendar.SECOND));
			assertEquals(250, local.get(Calendar.MILLISECOND));
			assertEquals(5, local.get(Calendar.DAY_OF_MONTH));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}

/*
 * A Robolectric test that puts a RepeatingImageButton into a bare activity and records the stop
 * flag of every onRepeat call. Touches are dispatched straight to the button. idleFor moves the
 * paused main looper's clock forward and runs the repeats that fall due.
 */
package com.dallatia.rxcam.customwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A held PTZ button keeps sending the move (stop = false) at a steady rate and sends one stop
 * (stop = true) when released, and nothing after that.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatingImageButtonTest {

	@Test
	public void repeatsWhileHeldAndStopsOnceOnRelease() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RepeatingImageButton button = new RepeatingImageButton(activity);
		activity.setContentView(button);
		final List<Boolean> stops = new ArrayList<Boolean>();
		button.setRepeatListener(new RepeatingImageButton.RepeatListener() {
			@Override
			public void onRepeat(ImageView clickButton, boolean mStop) {
				stops.add(mStop);
			}
		});

		touch(button, MotionEvent.ACTION_DOWN);
		// ACTION_DOWN sends the first move at once, before any looper time passes.
		assertEquals(Arrays.asList(false), stops);
		// Two intervals give two more moves; the extra 100 ms puts the second one well inside the
		// window.
		idleFor(2 * RepeatingImageButton.REPEAT_INTERVAL + 100);
		assertEquals(Arrays.asList(false, false, false), stops);

		touch(button, MotionEvent.ACTION_UP);
		// Three more intervals pass after release, yet only one stop is added, so no repeat
		// survives the up event.
		idleFor(3 * RepeatingImageButton.REPEAT_INTERVAL);
		assertEquals(Arrays.asList(false, false, false, true), stops);
	}

	private static void touch(ImageView view, int action) {
		long now = SystemClock.uptimeMillis();
		// Point (1, 1) lies inside the button; the event is recycled once it has been dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}

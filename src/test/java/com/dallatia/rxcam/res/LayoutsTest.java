package com.dallatia.rxcam.res;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dallatia.rxcam.AppHost;
import com.dallatia.rxcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Every layout of the app inflates, its custom views included, on a phone (portrait and
 * landscape) and on a tablet, each screen taking its own folder's copy.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflatesOnEachScreen() throws Exception {
		for (String qualifiers : new String[] { "port", "land", AppHost.TABLET }) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (Field layout : R.layout.class.getFields()) {
				try {
					// a <merge> layout needs the parent it merges into
					assertNotNull(inflater.inflate(layout.getInt(null), new FrameLayout(activity), true));
				} catch (RuntimeException e) {
					throw new AssertionError(layout.getName() + " on " + qualifiers, e);
				}
			}
		}
	}
}

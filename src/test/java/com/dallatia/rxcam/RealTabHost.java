package com.dallatia.rxcam;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabHost shadow keeps tabs in a list and adds each indicator to the
 * host itself, so the tablet's tab column would not show as Android shows it. These empty shadows
 * (named in robolectric.properties) leave Android's own TabHost code to run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

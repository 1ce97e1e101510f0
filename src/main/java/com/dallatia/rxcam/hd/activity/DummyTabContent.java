/*
 * Gives TabHost a new, empty View for each tab, whatever its tag, so tabs have no content of their
 * own.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}

}

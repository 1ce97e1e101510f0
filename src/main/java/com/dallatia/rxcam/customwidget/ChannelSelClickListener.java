/*
 * Keeps the ChannelSelLayout passed at construction in a final field; its onClick takes no action.
 */
package com.dallatia.rxcam.customwidget;

import android.view.View;

class ChannelSelClickListener implements View.OnClickListener {
	final ChannelSelLayout layout;
	
	ChannelSelClickListener(ChannelSelLayout pChannelSelLayout) {
		layout = pChannelSelLayout;
	}
	
	@Override
	public void onClick(View v) {
	}
}

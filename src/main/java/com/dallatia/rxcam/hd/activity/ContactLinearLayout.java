/*
 * Inflates contact_layout into this LinearLayout and hides its HeadLayout header, so the contact
 * content shows without that header bar.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;

public class ContactLinearLayout extends LinearLayout {	
	private Context mContext;

	public ContactLinearLayout(Context context) {
		super(context, null);
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.contact_layout, this, true);
		mContext = context;
		
		initView();
	}

	private void initView(){
		HeadLayout headLayout = (HeadLayout) findViewById(R.id.contact_head);
		headLayout.setVisibility(View.GONE);
	}

	/**
	 * Only calls the superclass: no layout is inflated and the header is not hidden.
	 */
	public ContactLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration){
		super.onConfigurationChanged(configuration);
	}

}

package com.dallatia.rxcam.hd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Help tab: the help topics and pages of HelpLinearLayout. The tab bar gives the title.
 */
public class HelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new HelpLinearLayout(getActivity(), null);
	}
}

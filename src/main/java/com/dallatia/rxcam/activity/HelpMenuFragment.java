/*
 * Shows the help screen: the head's left button opens the side menu, and a HelpLinearLayout fills
 * the content frame.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.hd.activity.HelpLinearLayout;

/**
 * Phone help (menu_about): the help topics and pages of HelpLinearLayout under a head bar whose
 * left button opens the side menu.
 */
public class HelpMenuFragment extends AppBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_menu_fragment, container, false);
        mHead = (HeadLayout) view.findViewById(R.id.help_menu_head);
        // The trailing zeros pass no right-hand text or icon.
        mHead.setTitle(R.string.home, R.string.title_menu_help, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity()).getResideMenu().openMenu(R.drawable.menu_about);
            }
        });
        ((FrameLayout) view.findViewById(R.id.help_menu_content)).addView(new HelpLinearLayout(getActivity(), null));
        return view;
    }
}

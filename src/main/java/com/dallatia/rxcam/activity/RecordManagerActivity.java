/*
 * Reuses all of LocalPlayFragment's behavior and only replaces onCreateView, to supply the phone
 * layout and the head bar.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.hd.activity.LocalPlayFragment;

/**
 * Phone local recordings (menu_record): the tablet's LocalPlayFragment under a head bar whose left
 * button opens the side menu.
 */
public class RecordManagerActivity extends LocalPlayFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_manager_activity, container, false);
        // mHead is an inherited field; it is assigned here from the phone layout.
        mHead = (HeadLayout) view.findViewById(R.id.record_manager_head);
        mHead.setTitle(R.string.home, R.string.title_menu_local_play, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity()).getResideMenu().openMenu(R.drawable.menu_record);
            }
        });
        return view;
    }
}

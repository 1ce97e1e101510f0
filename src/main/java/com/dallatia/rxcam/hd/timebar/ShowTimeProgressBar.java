/*
 * Adapts the phone cursor bar to tablet layouts, adding a tablet-style setter that hands the
 * time-bar helper to the phone bar's own setter.
 */
package com.dallatia.rxcam.hd.timebar;

import android.content.Context;
import android.util.AttributeSet;

import com.dallatia.rxcam.timebar.TimeBarUtil;

/**
 * The tablet form of the phone cursor bar.
 */
public class ShowTimeProgressBar extends com.dallatia.rxcam.timebar.ShowTimeProgressBar {

    public ShowTimeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmTimeBarUtil(TimeBarUtil timeBarUtil) {
        setMTimeBarUtil(timeBarUtil);
    }
}

package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Handler;

/**
 * Main stream page of a type-0 recorder: ConfNVRStreamLayout for the stream type the bundle gives
 * (none means 0, the main stream).
 */
public class ConfMainStreamLayout extends ConfNVRStreamLayout {

    public ConfMainStreamLayout(Context context, Handler handler) {
        super(context, handler);
    }
}

package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Handler;

/**
 * Main, sub and mobile stream page of recorder types 2, 3 and 4; the bundle's stream_type picks
 * the stream. ConfNVRStreamLayout already holds these types' default bitrates.
 */
public class ConfIPCStreamLayout extends ConfMainStreamLayout {

    public ConfIPCStreamLayout(Context context, Handler handler) {
        super(context, handler);
    }
}

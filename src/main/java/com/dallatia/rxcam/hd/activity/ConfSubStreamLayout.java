package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Sub stream page of a type-0 recorder: the stream page for stream type 1.
 */
public class ConfSubStreamLayout extends ConfMainStreamLayout {

    public ConfSubStreamLayout(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResume(Bundle bundle) {
        if (bundle != null) {
            bundle.putInt("stream_type", 1);
        }
        super.onResume(bundle);
    }
}

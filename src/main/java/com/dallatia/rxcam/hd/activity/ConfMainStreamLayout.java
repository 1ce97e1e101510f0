package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.PairData;

import java.util.ArrayList;
import java.util.List;

/**
 * Main stream page of a type-0 recorder: ConfNVRStreamLayout for the stream type the bundle gives
 * (none means 0, the main stream). The base builds its channel list and video-switch row from
 * construction-time state, so both are set here for the device of each onResume.
 */
public class ConfMainStreamLayout extends ConfNVRStreamLayout {

    public ConfMainStreamLayout(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResume(Bundle bundle) {
        if (bundle != null) {
            EyeHomeDevice device = DevicesManager.getInstance(getContext())
                    .getEyeHomeDeviceByDevName(bundle.getString("devicename"));
            if (device != null) {
                List<PairData> channels = new ArrayList<PairData>();
                String cnstr = getContext().getString(R.string.conf_dev_channel_name_text);
                for (int i = 0; i < device.getChannelNum(); i++) {
                    channels.add(new PairData(i, cnstr + (i + 1)));
                }
                ArrayAdapter<PairData> channelAdapter = new ArrayAdapter<PairData>(getContext(),
                        R.layout.custom_spinner_item, channels);
                channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((Spinner) findViewById(R.id.mainstream_channel_spinner)).setAdapter(channelAdapter);
            }
            // Only the mobile stream (type 2) has an on/off switch.
            findViewById(R.id.mainstream_video_switch_checkbox).setVisibility(
                    bundle.getInt("stream_type", 0) == 2 ? View.VISIBLE : View.GONE);
        }
        super.onResume(bundle);
    }
}

/*
 * Runs each push request on the IntentService worker thread, one at a time: the action picks bind
 * or unbind, a START broadcast goes out, a client token is registered if none is held yet, and the
 * provider binds or unbinds the request's "pushid". Only when the provider accepts does the
 * matching device's push flag change, and the END broadcast then reports that result. sendState
 * builds both broadcasts from the same request extras.
 */
package com.dallatia.rxcam.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

import net.pushstandin.PushClient;

/**
 * Turns alarm push of one recorder on (ENABLE_DEVICE_PUSH) or off (DISABLE_DEVICE_PUSH) with the
 * push provider. Each request is framed by DEVICE_BIND_START/END or DEVICE_UNBIND_START/END local
 * broadcasts; END carries "devicename", "dvrId" and "result" (true when the provider accepted).
 */
public class PushRegisterIntentService extends IntentService {

    /** The provider's client token, null until this app has registered. */
    public static String baiduToken;

    public PushRegisterIntentService() {
        super("PushRegisterIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests without extras are dropped before any START or END broadcast, so a screen
        // waiting for END gets none.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        boolean enable;
        if ("com.dallatia.intent.action.ENABLE_DEVICE_PUSH".equals(intent.getAction())) {
            enable = true;
        } else if ("com.dallatia.intent.action.DISABLE_DEVICE_PUSH".equals(intent.getAction())) {
            enable = false;
        } else {
            // Unknown actions also end silently, with no broadcast.
            return;
        }
        Bundle extras = intent.getExtras();
        String pushId = extras.getString("pushid");
        int dvrId = extras.getInt("dvrId");
        sendState(enable ? "com.dallatia.intent.action.DEVICE_BIND_START"
                : "com.dallatia.intent.action.DEVICE_UNBIND_START", extras, false);

        // The static token is shared by later requests; a null result from register leaves it to
        // be asked for again next time.
        if (baiduToken == null) {
            baiduToken = PushClient.register();
        }
        boolean result = enable ? PushClient.bind(baiduToken, pushId) : PushClient.unbind(baiduToken, pushId);
        // On failure the device's flag stays as it was, so it follows what the provider last
        // accepted.
        if (result) {
            EyeHomeDevice device = DevicesManager.getInstance(getApplicationContext()).getEyeHomeDeviceByDvrID(dvrId);
            if (device != null) {
                device.setUsedPush(enable);
            }
        }
        sendState(enable ? "com.dallatia.intent.action.DEVICE_BIND_END"
                : "com.dallatia.intent.action.DEVICE_UNBIND_END", extras, result);
    }

    private void sendState(String action, Bundle extras, boolean result) {
        Intent intent = new Intent(action);
        intent.putExtra("devicename", extras.getString("devicename"));
        // getInt gives 0 when "dvrId" is missing.
        intent.putExtra("dvrId", extras.getInt("dvrId"));
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}

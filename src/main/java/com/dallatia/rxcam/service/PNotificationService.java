package com.dallatia.rxcam.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dallatia.rxcam.viewdata.AlarmInfo;
import com.dallatia.rxcam.viewdata.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the alarm messages and posted alarm notifications shared by the screens, and plays an
 * alarm's video on request (action PROGRESS_PLAY_ALARM_VIDEO, sent by the alarm lists).
 */
public class PNotificationService extends Service {

    private static final String ACTION_PROGRESS_PLAY_ALARM_VIDEO = "com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO";

    public static List<AlarmInfo> mAlarmInfoList = new ArrayList<AlarmInfo>();
    public static List<NotificationInfo> mNotificationInfoList = new ArrayList<NotificationInfo>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PROGRESS_PLAY_ALARM_VIDEO.equals(intent.getAction())) {
            playAlarmVideo(intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * An alarm with a time plays its recording from that time (playback); one without a time
     * opens the live view of its channel. The request goes to the main screen (phone or tablet)
     * as the local broadcast PLAY_ALARM_VIDEO with "isPlayLive"; "channel" stays a String, "push"
     * marks it as an alarm, and playback searches every record type ("type" -1).
     */
    private void playAlarmVideo(Bundle extras) {
        if (extras == null || extras.getString("devicename") == null) {
            return;
        }
        Bundle bundle = new Bundle(extras);
        bundle.putBoolean("push", true);
        bundle.putBoolean("isPlayLive", extras.getLong("play_time") <= 0);
        bundle.putInt("type", -1);
        Intent intent = new Intent("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}

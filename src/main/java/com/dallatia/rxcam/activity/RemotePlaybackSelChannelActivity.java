/*
 * Lets the user choose what to play back. ChannelSelLayout does the channel picking and posts
 * codes to ProcessHandler: 154 for several channels, 156 for one, 155 to leave, and 200 or 300 to
 * open the password or add-device screen, whose results return to the layout through
 * onActivityResult. sendResult joins the picked channels with the day in mDay and the picker's
 * record type, sets the result and finishes. mDay starts at the current date and changes only
 * through the date dialog.
 */
package com.dallatia.rxcam.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ChannelSelLayout;
import com.dallatia.rxcam.customwidget.CustomTypePicker;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Playback picker of RemoteVideoPlayActivity: ChannelSelLayout picks one channel (requestCode 2)
 * or several (4), plus the day (playback_day_btn) and the record type (CustomTypePicker). The
 * result, with the request code as result code, carries "year", "month" (1-based), "day",
 * "alarm_type" (-1 = all types, else the type's bit), "count" (1), and "dvrId", "devicename",
 * "channel" for one channel or "sel_list" for several.
 */
public class RemotePlaybackSelChannelActivity extends AppBaseActivity {

    private ChannelSelLayout mChannelSelLayout;
    /**
     * Handed to the layout as its group list, and starts empty.
     */
    private final List<GroupInfo> mGroupList = new ArrayList<GroupInfo>();
    /**
     * Starts at the current date; only year, month and day are ever read.
     */
    private final Calendar mDay = Calendar.getInstance();
    private Button mDayBtn;
    private CustomTypePicker mTypePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_playback_sel_channel);
        // When the caller passes no requestCode, 2 is used, which picks one channel.
        int requestCode = getIntent().getIntExtra("requestCode", 2);
        mChannelSelLayout = (ChannelSelLayout) findViewById(R.id.channel_sel_view);
        mChannelSelLayout.initView(requestCode, false, new ArrayList<PlayVideoData>(), mGroupList,
                new ProcessHandler(this), true, true);
        mChannelSelLayout.onResume();
        // The head comes from inside ChannelSelLayout, not from this activity's own layout.
        mHead = mChannelSelLayout.getmHead();

        mTypePicker = (CustomTypePicker) findViewById(R.id.playback_type_picker);
        mDayBtn = (Button) findViewById(R.id.playback_day_btn);
        mDayBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(RemotePlaybackSelChannelActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker and Calendar.MONTH are both 0-based, so the month is stored
                        // as given; 1 is added only for display and in the result.
                        mDay.set(year, month, day);
                        showDay();
                    }
                }, mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH), mDay.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // The button shows the starting date before any pick is made.
        showDay();
    }

    private void showDay() {
        // Calendar.MONTH is 0-based, so month index 2 with day 5 prints as "-03-05".
        mDayBtn.setText(String.format("%04d-%02d-%02d", mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH) + 1,
                mDay.get(Calendar.DAY_OF_MONTH)));
    }

    @Override
    protected void onResume() {
        initBroadcastReceiver();
        mChannelSelLayout.onReInit();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy are forwarded to the layout before the activity's own handling.
        mChannelSelLayout.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mChannelSelLayout.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 300: a device was added, 200: a password was changed; the layout refreshes or logs in.
        mChannelSelLayout.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Picker index 0 is every record type (-1); index n is the type's bit 1 << (n - 1).
     */
    private int getAlarmType() {
        int index = mTypePicker.getValue();
        // For example, index 3 gives 1 << 2 = 4, and index 0 gives -1.
        return index == 0 ? -1 : 1 << (index - 1);
    }

    /**
     * resultCode is the arg1 of the layout's message. For a single channel the device is looked up
     * by name; if it is not found, the method returns without setting a result or finishing, and
     * the screen stays open.
     */
    private void sendResult(int resultCode, Bundle data, boolean isList) {
        Bundle bundle = new Bundle();
        bundle.putInt("year", mDay.get(Calendar.YEAR));
        bundle.putInt("month", mDay.get(Calendar.MONTH) + 1);
        bundle.putInt("day", mDay.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("alarm_type", getAlarmType());
        // count is always 1.
        bundle.putInt("count", 1);
        // isFavorite reads as false when the layout's bundle lacks it.
        bundle.putBoolean("isFavorite", data.getBoolean("isFavorite"));
        if (isList) {
            // For several channels the layout's sel_list is passed on without dvrId, devicename or
            // channel.
            bundle.putParcelableArrayList("sel_list", data.getParcelableArrayList("sel_list"));
        } else {
            String devName = data.getString("devicename");
            EyeHomeDevice device = DevicesManager.getInstance(this).getEyeHomeDeviceByDevName(devName);
            if (device == null) {
                return;
            }
            bundle.putInt("dvrId", device.getDvrId());
            bundle.putString("devicename", devName);
            bundle.putInt("channel", data.getInt("channel"));
        }
        // The result goes out with resultCode as its code, and finish returns to the caller.
        setResult(resultCode, new Intent().putExtras(bundle));
        finish();
    }

    static class ProcessHandler extends Handler {
        WeakReference<RemotePlaybackSelChannelActivity> mWeakReference;

        ProcessHandler(RemotePlaybackSelChannelActivity activity) {
            mWeakReference = new WeakReference<RemotePlaybackSelChannelActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are ignored.
            RemotePlaybackSelChannelActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            Intent intent;
            switch (msg.what) {
                case 154:
                    // 154 carries several channels and 156 a single one; in both, arg1 becomes the
                    // result code.
                    activity.sendResult(msg.arg1, msg.getData(), true);
                    break;
                case 156:
                    activity.sendResult(msg.arg1, msg.getData(), false);
                    break;
                case 155:
                    activity.onBackPressed();
                    break;
                case 200:
                    intent = new Intent(activity, UpdatePasswdActivity.class);
                    intent.putExtras(msg.getData());
                    // The request codes 200 and 300 are the ones the layout expects back through
                    // onActivityResult.
                    activity.startActivityForResult(intent, 200);
                    break;
                case 300:
                    intent = new Intent(activity, DeviceAddActivity.class);
                    intent.putExtras(msg.getData());
                    activity.startActivityForResult(intent, 300);
                    break;
                default:
                    break;
            }
        }
    }
}

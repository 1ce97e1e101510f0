/*
 * Shows the alarm messages held in the static PNotificationService.mAlarmInfoList as a list inside
 * a fragment, and lets the user open, delete or clear them. The adapter reads that shared list
 * directly on every draw. Each change made here (a single delete on long press, a full clear, or
 * removal of the entries gathered in selList) is therefore followed by changeState to redraw the
 * list and refreshAlarmIcon to update the header icon. Setup runs in onActivityCreated in a fixed
 * order: views first, then the header, then the list listeners; the adapter is attached later in
 * onResume. Tapping an entry marks it selected and asks PNotificationService to play its video.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.viewdata.AlarmInfo;

import java.util.ArrayList;
import java.util.List;

public class AlarmMsgManagerActivity extends AppBaseFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "AlarmMsgManagerActivity";
    /**
     * Root of the inflated layout; every findViewById in initView and setHeadListener goes through
     * it, so those methods must run after onCreateView.
     */
    private View parentView;
    private ListView listView = null;
    private DeviceAdapter deviceAdapter = null;
    private ButtonIconText device_del;
    private ButtonIconText device_clear;
    private ButtonIconText device_select_cancle;
    private LinearLayout multiSelectToolbar = null;
    /**
     * Alarm entries picked for partial deletion; filled by the row check boxes and consumed by
     * delDevice("PART"), and emptied only by delDevice("ALL").
     */
    private List<AlarmInfo> selList = new ArrayList<>();

    /**
     * Fetched lazily from the host on the first menu tap and dropped in onDestroy.
     */
    private ResideMenu resideMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The devicemanager layout is reused here; initView shows or hides its buttons to suit
        // alarm messages.
        parentView = inflater.inflate(R.layout.devicemanager, container, false);
        return parentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first: it assigns listView, and selectChildEvent returns without
        // attaching listeners while listView is still null.
        initView();
        setHeadListener();
        selectChildEvent();
    }

    private void setHeadListener() {
        // mHead belongs to AppBaseFragment, whose onResume and refreshAlarmIcon only act once it
        // is set here.
        mHead = (HeadLayout) parentView.findViewById(R.id.devicemanager_head);
        mHead.setTitle(R.string.home, R.string.title_menu_alarm, 0, R.drawable.alarm_setting);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (resideMenu == null) {
                    // The cast requires the host to be MainActivity; any other host throws
                    // ClassCastException on the first tap.
                    resideMenu = ((MainActivity) getActivity()).getResideMenu();
                }
                resideMenu.openMenu(R.drawable.menu_device);
            }
        });
        mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right header button opens the alarm settings screen.
                startActivity(new Intent(getActivity(), AlarmManagerActivity.class));
            }
        });
    }

    private void initView() {
        listView = (ListView) parentView.findViewById(R.id.devicelistview);
        multiSelectToolbar = (LinearLayout) parentView.findViewById(R.id.device_multiselect_bar);
        // The bar is shown with only the clear button visible; the delete and cancel buttons start
        // INVISIBLE, so they still keep their space in the row.
        multiSelectToolbar.setVisibility(View.VISIBLE);
        device_del = (ButtonIconText) parentView.findViewById(R.id.device_del_btn);
        device_del.setVisibility(View.INVISIBLE);
        device_clear = (ButtonIconText) parentView.findViewById(R.id.device_clear_btn);
        device_clear.setVisibility(View.VISIBLE);
        device_select_cancle = (ButtonIconText) parentView.findViewById(R.id.device_edit_cancle);
        device_select_cancle.setVisibility(View.INVISIBLE);
        device_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Removes the entries gathered in selList, then redraws the list and the header
                // icon; without changeState the adapter would keep showing removed rows.
                delDevice("PART");
                changeState();
                refreshAlarmIcon();
            }
        });

        device_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                // Clearing asks for confirmation first; the cancel listener is empty, so
                // cancelling just closes the dialog.
                final Dialog dialog = new Dialog(getActivity(), getString(R.string.del_alarm_title), getString(R.string.push_clearall),
                        getString(R.string.bt_cancel), getString(R.string.confirm));
                dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delDevice("ALL");
                        changeState();
                        refreshAlarmIcon();
                    }
                });
                dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.show();
            }
        });

        device_select_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the bar only if it is currently visible, then redraws the list.
                if (multiSelectToolbar.isShown() == true) {
                    multiSelectToolbar.setVisibility(View.GONE);
                }
                changeState();
            }
        });

    }

    private void selectChildEvent() {

        // Guard for when initView could not find the list view.
        if (listView == null)
            return;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

                Intent playIntent = new Intent(getActivity(), PNotificationService.class);

                Bundle bundle = new Bundle();
                // index is the row position, which matches the list position because the adapter
                // maps each row straight to mAlarmInfoList.
                AlarmInfo alarmInfo = PNotificationService.mAlarmInfoList.get(index);
                // Marking the entry selected switches its row to item_text_color the next time the
                // list is redrawn.
                alarmInfo.setSelect(true);
                bundle.putString("devicename", alarmInfo.getDeviceName());
                bundle.putString("channel", alarmInfo.getChannel());
                bundle.putLong("play_time", alarmInfo.getPlayTime());
                bundle.putString("title_str", alarmInfo.getAlarmTypeMsg());
                bundle.putString("msg_str", alarmInfo.getMsg());
                bundle.putBoolean("select", alarmInfo.isSelect());
                bundle.putInt("pushType", alarmInfo.getPushType());
                playIntent.putExtras(bundle);
                // The service reacts to this action string; the extras carry the entry's fields,
                // with select always true at this point.
                playIntent.setAction("com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
                getActivity().startService(playIntent);

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {

                // A long press asks before deleting the pressed row; returning true consumes the
                // event so the normal click does not also fire.
                final Dialog dialog = new Dialog(getActivity(), getString(R.string.del_alarm_title), getString(R.string.delete_alarm_msg),
                        getString(R.string.bt_cancel), getString(R.string.confirm));
                dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int size = PNotificationService.mAlarmInfoList.size();
                        // The list is shared and can shrink while the dialog is open, so the
                        // captured position is checked again; for example, with pos 4 and only 3
                        // entries left, nothing is removed.
                        if (pos < size) {
                            PNotificationService.mAlarmInfoList.remove(pos);
                            changeState();
                            refreshAlarmIcon();
                        }
                    }
                });
                dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    /**
     * Deletes from the shared alarm list according to flag: "ALL" empties it and selList, "PART"
     * removes at most one matching entry per element of selList, and any other flag does nothing.
     */
    private void delDevice(String flag) {

        if ("ALL".equals(flag)) {
            PNotificationService.mAlarmInfoList.clear();
            selList.clear();
        }

        if ("PART".equals(flag)) {
            if (selList.size() > 0) {
                for (AlarmInfo seldata : selList) {
                    for (AlarmInfo list_data : PNotificationService.mAlarmInfoList) {
                        // Two entries count as equal when device name, message, type text, type,
                        // channel and play time all match; TextUtils.equals lets a null channel
                        // match another null.
                        if (seldata.getDeviceName().equals(list_data.getDeviceName())
                                && seldata.getMsg().equals(list_data.getMsg())
                                && seldata.getAlarmTypeMsg().equals(list_data.getAlarmTypeMsg())
                                && seldata.getAlarmType() == list_data.getAlarmType()
                                && TextUtils.equals(seldata.getChannel(), list_data.getChannel())
                                && seldata.getPlayTime() == list_data.getPlayTime()) {
                            PNotificationService.mAlarmInfoList.remove(list_data);
                            // Leaving the inner loop right after the removal avoids
                            // ConcurrentModificationException from continuing the for-each. It
                            // also means that two identical list entries need two selected entries
                            // for both to go.
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Public so other code can ask for a redraw; it does nothing before onResume has created the
     * adapter.
     */
    public void changeState() {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created once, on the first resume, and then kept; later resumes just
        // redraw, so changes made while paused, such as new alarms, show up.
        if (deviceAdapter == null) {
            deviceAdapter = new DeviceAdapter(getActivity());
            listView.setAdapter(deviceAdapter);
        }
        changeState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        resideMenu = null;
        super.onDestroy();
    }

    /**
     * Adapter with no list of its own: the count and the rows come straight from
     * PNotificationService.mAlarmInfoList, so it reflects that list at each draw.
     */
    class DeviceAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public DeviceAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return PNotificationService.mAlarmInfoList.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position itself rather than the alarm entry; callers fetch entries from
            // mAlarmInfoList by index.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // A new row has its views looked up once and cached in a ViewHolder kept as the
                // view tag; recycled rows reuse that holder.
                convertView = mInflater.inflate(R.layout.alarmmsg_listview_item, null);
                holder = new ViewHolder();
                holder.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
                holder.deviceText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
                holder.deviceipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
                holder.deviceportText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
                holder.deviceportText.setVisibility(View.GONE);
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);
                holder.checkSelect = (CheckBox) convertView.findViewById(R.id.multiselect_listview_checkbox);
                holder.checkSelect.setSelected(false);
                // The position tag is set only when the row is first inflated, and the check box
                // listener reads its entry from this tag.
                holder.checkSelect.setTag(position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AlarmInfo info = PNotificationService.mAlarmInfoList.get(position);
            holder.deviceText.setText(info.getAlarmTypeMsg());
            holder.deviceipText.setText(info.getMsg());

            // Selected entries use item_text_color and all others use alarm_item_no_sel_color, for
            // both lines of text.
            if (info.isSelect()) {
                holder.deviceText.setTextColor(getResources().getColor(R.color.item_text_color));
                holder.deviceipText.setTextColor(getResources().getColor(R.color.item_text_color));
            } else {
                holder.deviceText.setTextColor(getResources().getColor(R.color.alarm_item_no_sel_color));
                holder.deviceipText.setTextColor(getResources().getColor(R.color.alarm_item_no_sel_color));
            }

            holder.checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

                    // Looks for an entry equal to this row's entry, using the same six-field match
                    // as delDevice.
                    boolean isSelected = false;
                    int Pos = (Integer) arg0.getTag();
                    AlarmInfo alarmInfo = PNotificationService.mAlarmInfoList.get(Pos);

                    for (AlarmInfo seldata : selList) {
                        if (seldata.getDeviceName().equals(alarmInfo.getDeviceName())
                                && seldata.getMsg().equals(alarmInfo.getMsg())
                                && seldata.getAlarmTypeMsg().equals(alarmInfo.getAlarmTypeMsg())
                                && seldata.getAlarmType() == alarmInfo.getAlarmType()
                                && TextUtils.equals(seldata.getChannel(), alarmInfo.getChannel())
                                && seldata.getPlayTime() == alarmInfo.getPlayTime()) {
                            isSelected = true;
                            break;
                        }
                    }

                    // A check adds the entry only if no equal one is listed; whenever an equal one
                    // is listed it is removed, whatever the value of isChecked.
                    if (isChecked && !isSelected) {
                        selList.add(alarmInfo);
                    } else if (isSelected) {
                        selList.remove(alarmInfo);
                    }
                }
            });
            // The check box is hidden and the arrow shown on every row.
            holder.checkSelect.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.VISIBLE);
            return convertView;
        }

        class ViewHolder {
            ImageView devStatusImg;
            TextView deviceText;
            TextView deviceipText;
            TextView deviceportText;
            ImageView arrowImage;
            CheckBox checkSelect;
        }
    }

}

/*
 * Shows the stored devices in a list. onCreateView inflates the layout, onActivityCreated wires
 * the head and the list, and onResume reloads the adapter. Row clicks read the device from the
 * adapter by position. Deletion is handed to the adapter's own dialog.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.customadapter.DeviceDataAdapter;

/**
 * Phone device list (menu_device). The head "+" adds a device and a row edits it, both in
 * DeviceAddActivity; a long press deletes the device after a prompt. The list and each device's
 * login status are reloaded on every resume.
 */
public class DeviceManagerActivity extends AppBaseFragment {

    private View mParentView;
    private DeviceDataAdapter mDeviceDataAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that onActivityCreated can find the head and the list after the view exists.
        mParentView = inflater.inflate(R.layout.devicemanager, container, false);
        return mParentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The wiring is done here, once the host activity exists, since the handlers cast
        // getActivity to MainActivity.
        mHead = (HeadLayout) mParentView.findViewById(R.id.devicemanager_head);
        mHead.setTitle(R.string.home, R.string.title_menu_device, 0, R.drawable.dev_add);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MainActivity) getActivity()).getResideMenu().openMenu(R.drawable.menu_device);
            }
        });
        mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The add button opens DeviceAddActivity with no extras; a row click opens it with
                // that device's devicename extra.
                startActivity(new Intent(getActivity(), DeviceAddActivity.class));
            }
        });
        // The shared devicemanager layout has a multi-select bar, which this screen hides.
        mParentView.findViewById(R.id.device_multiselect_bar).setVisibility(View.GONE);

        mDeviceDataAdapter = new DeviceDataAdapter(getActivity());
        ListView listView = (ListView) mParentView.findViewById(R.id.devicelistview);
        listView.setAdapter(mDeviceDataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DeviceAddActivity.class);
                // Relies on the adapter returning an EyeHomeDevice for each position.
                intent.putExtra("devicename", ((EyeHomeDevice) mDeviceDataAdapter.getItem(position)).getDeviceName());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mDeviceDataAdapter.showDelDialog(position);
                // Returning true consumes the long press, so no row click fires after it.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so changes made in DeviceAddActivity appear on
        // return.
        mDeviceDataAdapter.refreshList();
    }
}

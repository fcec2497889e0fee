/*
 * Adapts the caller's list of Device objects to a list view. A device_row layout is inflated
 * through the activity only when no recycled row is offered. Every row, new or reused, gets its
 * name and IP text set from the Device at that position, so no stale text survives recycling.
 */
package com.solderia.kds;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per device, showing its name and IP address. The list stays the caller's: after
 * changing it the caller calls notifyDataSetChanged().
 */
public class CustomAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<Device> devices;

    public CustomAdapter(Activity activity, ArrayList<Device> devices, Resources res) {
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id follows the row slot rather than the device in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Passing parent with attachToRoot false gives the row layout params from the parent,
            // while the list view adds the row itself.
            row = LayoutInflater.from(activity).inflate(R.layout.device_row, parent, false);
        }
        Device device = devices.get(position);
        ((TextView) row.findViewById(R.id.deviceName)).setText(device.deviceName);
        ((TextView) row.findViewById(R.id.deviceIP)).setText(device.deviceIP);
        return row;
    }
}

/*
 * Backs a list view with the caller's list of Screen objects. getView reuses a recycled row when
 * one is offered and sets only that row's header text, so the rows never hold any state of their
 * own.
 */
package com.solderia.kds;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per bumped order, showing its header.
 */
public class BumpedOrderAdapter extends BaseAdapter {

    private final ArrayList<Screen> orders;

    /**
     * The context and res arguments are not kept. The list is held by reference, so later changes
     * show only after notifyDataSetChanged().
     */
    public BumpedOrderAdapter(Context context, ArrayList<Screen> orders, Resources res) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot, not an order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.bumped_order_row, parent, false);
        }
        TextView header = (TextView) row.findViewById(R.id.bumpedOrderHeader);
        header.setText(orders.get(position).screenHeader);
        return row;
    }
}

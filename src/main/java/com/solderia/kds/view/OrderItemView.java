package com.solderia.kds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderia.kds.Itemattrib;
import com.solderia.kds.KdsApplication;
import com.solderia.kds.R;
import com.solderia.kds.Screen;

/**
 * A single item line of an order ticket.
 */
public class OrderItemView extends LinearLayout {

    private TextView item;
    private Screen current;
    private boolean strike=false;

    private int caution;
    private int late;
    private int dtCaution;
    private int dtLate;

    private LinearLayout itemLayout;

    public OrderItemView(Context context, AttributeSet attrs, int defStyle, Screen current, int position, Itemattrib itemattr, int textSize,int caution,int late,int dtCaution,int dtLate) {
        super(context, attrs, defStyle);
        setTag(String.valueOf(current.ticketID));

        this.caution = caution;
        this.late = late;
        this.dtCaution = dtCaution;
        this.dtLate = dtLate;

        LayoutInflater.from(context).inflate(R.layout.order_item, this);
        this.current = current;

        // Get our layout
        itemLayout = (LinearLayout) findViewById(R.id.itemlayout);
        // Get our text view
        item = (TextView) findViewById(R.id.item);
        item.setTextSize(KdsApplication.KitVideo.getPanelText());

        item.setTextColor( current.items.get(position).getColor(itemattr) );

        item.setText(current.items.get(position).formatItemName());
        // Set background of text view
        setTextViewBackgroundColor();
    }

    public void setTextViewBackgroundColor() {

        int sec = current.getSeconds();

        int bkgColor = R.drawable.border_order_default;

        // Check if this is a dt ticket
        if (this.current.screenHeader.toLowerCase().contains("dt-to-go") ||
            this.current.screenHeader.toLowerCase().contains("dt-to go") ||
            this.current.screenHeader.toLowerCase().contains("dt")) {
            // check if seconds are greater than the dt caution level
            if (sec > dtCaution) {
                // check if seconds are less than the dt late level
                if (sec < dtLate) {
                    bkgColor = R.drawable.border_order_caution;
                } else { // ticket is late
                    bkgColor = R.drawable.border_order_late;
                }
            }
        } else { // not a dt ticket, so use normal caution and late levels

            // check if seconds are greater than the ticket caution level
            if (sec > caution) {
                // check if seconds are less than the ticket late level
                if (sec < late) {
                    bkgColor = R.drawable.border_order_caution;
                } else { // ticket is late
                    bkgColor = R.drawable.border_order_late;
                }
            }
        }

        itemLayout.setBackgroundResource(bkgColor);
    }
}

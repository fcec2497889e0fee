/*
 * Builds one order card from R.layout.order. The constructor fills the name as location plus name,
 * sets the date and detail text, starts the timer and makes the name clickable. A click on the
 * name hands the constructor's tag to the listener set through setOnOrderBumpedListener.
 */
package com.solderia.kds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderia.kds.R;

/**
 * An order card showing its name, date, running timer and detail.
 */
public class OrderView extends LinearLayout implements View.OnClickListener {
 /*
  * Instances
  */
  private OnOrderBumpedListener mListener;
    public TextView textName;
    private TextView orderDetail;
    private TextView  textDate;
    private Chronometer textTime;

    public OrderView(Context context,
                                       AttributeSet attrs,
                                       int defStyle,
                                       Object ticketTag,
                                       int location,
                                       String name,
                                       String detail) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.order, this);

        textName = (TextView)findViewById(R.id.textName);
        textDate = (TextView)findViewById(R.id.textDate);
        textTime = (Chronometer)findViewById(R.id.textTime);
        orderDetail = (TextView)findViewById(R.id.orderDetail);

        // With location 3 and name "PATIO", the text reads "3: PATIO".
        textName.setText(String.valueOf(location) + ": " + name);
        // onClick receives this same view, so this tag is what reaches onOrderBumped.
        textName.setTag(ticketTag);
        textDate.setText("1/2/2015");
        orderDetail.setText(detail);

        // Started at construction, so the timer runs with no further call.
        textTime.start();
        textName.setOnClickListener(this);
    }

    public interface OnOrderBumpedListener {
        public void onOrderBumped(Object tag);
    }

    public void setOnOrderBumpedListener(OnOrderBumpedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(android.view.View v) {

        // Without a listener a click does nothing; when one is set, any animation is cleared
        // before it is told.
        if (mListener != null) {
            setAnimation(null);
            mListener.onOrderBumped(v.getTag());
        }
     }

    }

/*
 * Builds the header of one ticket from a Screen. The constructor inflates R.layout.order_header,
 * sizes the texts from the panel text size, fills in the name and time, and colors the background
 * by keywords in the screen header. After setTicketLocation, setChronOnTicketListener starts the
 * timer for location 1 and registers this view for ticks. Every fifth second the tick handler
 * compares the Screen's elapsed seconds with the caution and late limits, and posts
 * UPDATE_BACKGROUND on the default EventBus when the band changes. A click on the header layout
 * posts BUMPED for the ticket.
 */
package com.solderia.kds.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderia.kds.KdsApplication;
import com.solderia.kds.R;
import com.solderia.kds.Screen;
import com.solderia.kds.TicketEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Header of an order ticket showing its location, name, time and a running timer.
 */
public class OrderHeaderView extends LinearLayout implements View.OnClickListener, Chronometer.OnChronometerTickListener {
    private OnOrderBumpedListener mListener;
    /**
     * Last band reported for this ticket. The tick handler assigns only CAUTION or LATE, and posts
     * an event only when the value changes, so repeated ticks in the same band post nothing.
     */
    private int orderStatus = 0;
    private final int ON_TIME = 0, CAUTION = 1, LATE = 2;

    private int headerColor;
    private int location;
    /**
     * Regular caution and late limits in seconds, compared against Screen.getSeconds(); dtCaution
     * and dtLate replace them for headers containing "dt".
     */
    private int caution;
    private int late;
    private int dtCaution;
    private int dtLate;

    private TextView ticketLocation;
    private TextView txtName;
    private TextView txtDateTime;
    private Chronometer cronTime;
    private Screen current;
    /**
     * The default EventBus instance is shared across the process, so any subscriber registered on
     * it receives the bump and background events posted here.
     */
    private EventBus bus = EventBus.getDefault();

    // For our UI
    private LinearLayout headerLayout;

    public OrderHeaderView(Context context, AttributeSet attrs, int defStyle, Screen current, int textSize, int caution, int late, int dtCaution, int dtLate) {
        super(context, attrs, defStyle);
        // Inflates into this layout first so the findViewById calls below can resolve the header
        // children.
        LayoutInflater.from(context).inflate(R.layout.order_header, this);
        this.caution = caution;
        this.late = late;
        this.dtCaution = dtCaution;
        this.dtLate = dtLate;
        this.current = current;

        // Tag the view with its ticket id
        setTag(String.valueOf(current.ticketID));

        // Set header background
        headerLayout = (LinearLayout) findViewById(R.id.headerlayout);
        // The click target is the inner header layout, not this view itself.
        headerLayout.setOnClickListener(this);
        // Must run after headerLayout is assigned, because this is the view it colors.
        setHeaderBackgroundColor(current);

        ticketLocation = (TextView) findViewById(R.id.ticketLocation);
        txtName = (TextView) findViewById(R.id.txtName);
        txtDateTime = (TextView) findViewById(R.id.txtDateTime);
        cronTime = (Chronometer) findViewById(R.id.cronTime);
        // Sizes are relative to the panel text size: with 20 sp, the timer and name use 20, the
        // location 22 and the date-time 18.
        cronTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, KdsApplication.KitVideo.getPanelText());
        ticketLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, KdsApplication.KitVideo.getPanelText() + 2);
        txtDateTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, KdsApplication.KitVideo.getPanelText() - 2);
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, KdsApplication.KitVideo.getPanelText());
        // Upper-cased with Locale.US so the shown name does not vary with the device locale.
        txtName.setText(current.screenHeader.toUpperCase(Locale.US));
        txtDateTime.setText(current.timeStore);
        // The base comes from the Screen; setChronOnTicketListener sets it again before the tick
        // listener is attached.
        cronTime.setBase(current.getSecondsChro());
        Log.i("Order Header View", "Created");
    }

    /**
     * Keeps only the size bits of the configuration's screenLayout and maps them to a name; any
     * value outside the four known sizes gives "undefined".
     */
    private static String getSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * Call after setTicketLocation, because the timer is started only when location is already 1;
     * other locations get the base and listener but no start call.
     */
    public void setChronOnTicketListener() {
        if (this.location == 1)
            cronTime.start();
        // The base is refreshed from the Screen just before the listener is attached.
        cronTime.setBase(current.getSecondsChro());
        cronTime.setOnChronometerTickListener(this);
    }

    public void setTicketLocation(int location) {
        this.location = location;
        this.ticketLocation.setText(String.valueOf(this.location));
    }

    public int getTicketLocation() {
        return this.location;
    }

    public long getTicketID() {
        return this.current.ticketID;
    }

    public void setOnOrderBumpedListener(OnOrderBumpedListener listener) {
        mListener = listener;
    }

    public interface OnOrderBumpedListener {
        public void onOrderBumped(Object tag);
    }

    /**
     * Posts an event telling that the order header is clicked
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Reports the bump through the event bus, keyed by the ticket id.
        bus.post(new TicketEvent(current.ticketID, TicketEvent.BUMPED));
    }

    /**
     * Reactive function that is called every 1 second while the chronometer is running
     * @param chronometer
     */
    @Override
    public void onChronometerTick(Chronometer chronometer) {

       // Elapsed seconds come from the Screen, not from the chronometer's displayed text.
       int seconds = current.getSeconds();
        // Check the order status every 5 seconds
        if (seconds % 5 == 0) {
            Log.i("5", "Seconds");
            // Check if this is a dt-to-go order
            if (current.screenHeader.toLowerCase().contains("dt-to-go")
                    || current.screenHeader.toLowerCase().contains("dt-to go")
                    || current.screenHeader.toLowerCase().contains("dt")) { // This is a dt ticket
                // Check if seconds value is greater than the drive thru caution
                if (seconds > dtCaution) {
                    // Check if seconds value is less than the drive thru late
                    if (seconds < dtLate) {
                        // Example with dtCaution 120 and dtLate 300: at 125 seconds the status
                        // becomes CAUTION and one event is posted; at 300, which is not below
                        // dtLate, it becomes LATE.
                        if (orderStatus != CAUTION) {
                            orderStatus = CAUTION;
                            bus.post(new TicketEvent(current.ticketID, TicketEvent.UPDATE_BACKGROUND));
                        }
                    } else { // Ticket is marked late
                        if (orderStatus != LATE) {
                            orderStatus = LATE;
                            bus.post(new TicketEvent(current.ticketID, TicketEvent.UPDATE_BACKGROUND));
                        }
                    }
                }
            } else { // Not a dt ticket, so use regular caution and late levels

                // Check if seconds value is greater than regular ticket caution
                if (seconds > caution) {

                    // Check if seconds is less than regular ticket late
                    if (seconds < late) {
                        if (orderStatus != CAUTION) {
                            orderStatus = CAUTION;
                            bus.post(new TicketEvent(current.ticketID, TicketEvent.UPDATE_BACKGROUND));
                        }
                    } else { // Ticket is marked late
                        if (orderStatus != LATE) {
                            orderStatus = LATE;
                            bus.post(new TicketEvent(current.ticketID, TicketEvent.UPDATE_BACKGROUND));
                        }
                    }
                }
            }
        }
    }

    /**
     * The checks run in order and the first match wins. "dt" or "drive thru" comes first, so a "DT
     * TO GO" header is green. The pickup words come next, so "togoorder.com", which also contains
     * "togo", gets aqua rather than the to-go red. All other headers use the dine-in color.
     */
    public void setHeaderBackgroundColor(Screen current) {
        String header = current.screenHeader;
        // A null or empty header falls back to the dine-in color and skips the keyword checks.
        if (header == null || header.isEmpty()) {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.dinein));
            return;
        }

        if (header.toLowerCase().contains("dt") || header.toLowerCase(Locale.US).contains("drive thru")) { // DT ticket
            headerLayout.setBackgroundColor(getResources().getColor(R.color.dtgreen));
        } else if ( header.toLowerCase().contains("togoorder.com") ||
                    header.toLowerCase().contains("pre-paid") ||
                    header.toLowerCase().contains("pickup") ||
                    header.toLowerCase().contains("pick-up") ||
                    header.toLowerCase().contains("pick up")) { // pickup order
            headerLayout.setBackgroundColor(getResources().getColor(R.color.aqua));
        } else if ( header.toLowerCase().contains("togo") ||
                    header.toLowerCase().contains("to-go") ||
                    header.toLowerCase().contains("to go")) { // to go ticket
            headerLayout.setBackgroundColor(getResources().getColor(R.color.togored));
        } else {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.dinein));
        }
    }
}

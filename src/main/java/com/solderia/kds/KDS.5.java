/*
 * Sets up the column grid of an Android activity: it binds the per-column header, name, date,
 * timer and order-detail views from the current layout, then sizes and styles them from the
 * settings held in app.KitVideo. The settings used are the panel count, the split-screen flag, the
 * display width and the panel text size. With split screen on, only columns 1–5 are bound and
 * touched; otherwise columns 6–10 are handled as well. Every column gets the same width, which is
 * the display width divided by the panel count. The class also implements the TCP server, UDP
 * server, Google API client and location listener interfaces, so an instance can be registered to
 * receive those callbacks.
 */
package com.solderia.kds;

import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

/**
 * Every view field stays null until setupLargeTabletColumns runs, and the fields for columns 6 and
 * up stay null after it when split screen is on.
 */
@SuppressWarnings("deprecation")
public class KDS extends Activity implements TcpServer.Listener, UdpServer.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Static, so it is shared by every instance of the activity; it must be assigned before
     * setupLargeTabletColumns, because every step of that method reads app.KitVideo.
     */
    static KdsApplication app = null;

    /**
     * The number in each name is the column it belongs to; date views go up to 10 while name and
     * order-detail views go up to 12.
     */
    TextView orderDetail1, orderDetail2, orderDetail3,
    orderDetail4, orderDetail5, orderDetail6,
    orderDetail7, orderDetail8, orderDetail9,
    orderDetail10, orderDetail11, orderDetail12, textName1,textName2,textName3,textName4,textName5,textName6,textName7,textName8,textName9,textName10,
    textName11, textName12, textNameDate1,textNameDate2,textNameDate3,textNameDate4,textNameDate5,textNameDate6,
    textNameDate7, textNameDate8, textNameDate9,textNameDate10;

    /**
     * One timer per column, matched to the name and order-detail view with the same number.
     */
    Chronometer chroTime1,chroTime2,chroTime3,chroTime4,chroTime5,chroTime6,chroTime7,chroTime8,chroTime9,chroTime10,chroTime11,chroTime12;

    /**
     * layoutN is the whole column container that receives the computed width; headerNlayout is
     * only looked up here.
     */
    LinearLayout layout1,layout2,layout3,layout4,layout5,layout6,layout7,layout8,layout9,layout10,header1layout,header2layout,header3layout,header4layout,header5layout,header6layout,
    header7layout,header8layout,header9layout, header10layout;

    long id = 0L;

    /**
     * The layout holding these view IDs must already be the content view, or the lookups return
     * null. The panel count read here must be nonzero, since it is the divisor in the width
     * calculation and integer division by zero throws ArithmeticException.
     */
    public void setupLargeTabletColumns(){
        int panels = app.KitVideo.getNoPanels();

        textName1 = (TextView)findViewById(R.id.textName1);
        textNameDate1 = (TextView) findViewById(R.id.textDate1);
        textNameDate2 = (TextView) findViewById(R.id.textDate2);
        textNameDate3 = (TextView) findViewById(R.id.textDate3);
        textNameDate4 = (TextView) findViewById(R.id.textDate4);
        textNameDate5 = (TextView) findViewById(R.id.textDate5);

        // This split-screen check guards each block for columns 6–10, so no lookup or call touches
        // views that are left unbound in split mode.
        if(!app.KitVideo.getSplitScreen()){
            textNameDate6 = (TextView) findViewById(R.id.textDate6);
            textNameDate7 = (TextView) findViewById(R.id.textDate7);
            textNameDate8 = (TextView) findViewById(R.id.textDate8);
            textNameDate9 = (TextView) findViewById(R.id.textDate9);
            textNameDate10 = (TextView) findViewById(R.id.textDate10);
        }

        textName2 = (TextView)findViewById(R.id.textName2);
        textName3 = (TextView)findViewById(R.id.textName3);
        textName4 = (TextView)findViewById(R.id.textName4);
        textName5 = (TextView)findViewById(R.id.textName5);

        if(!app.KitVideo.getSplitScreen()){
            textName6 = (TextView)findViewById(R.id.textName6);
            textName7 = (TextView)findViewById(R.id.textName7);
            textName8 = (TextView)findViewById(R.id.textName8);
        }
        chroTime1 = (Chronometer) findViewById(R.id.textTime1);
        chroTime2 = (Chronometer)findViewById(R.id.textTime2);
        chroTime3 = (Chronometer)findViewById(R.id.textTime3);
        chroTime4 = (Chronometer)findViewById(R.id.textTime4);
        chroTime5 = (Chronometer)findViewById(R.id.textTime5);

        if(!app.KitVideo.getSplitScreen()){
            chroTime6 = (Chronometer)findViewById(R.id.textTime6);
            chroTime7 = (Chronometer)findViewById(R.id.textTime7);
            chroTime8 = (Chronometer)findViewById(R.id.textTime8);
        }

        // Fixed starting size for the first five timers; the panel text size applied further down
        // replaces it.
        chroTime1.setTextSize(12.0F);
        chroTime2.setTextSize(12.0F);
        chroTime3.setTextSize(12.0F);
        chroTime4.setTextSize(12.0F);
        chroTime5.setTextSize(12.0F);

        if(!app.KitVideo.getSplitScreen()){
            chroTime6.setTextSize(12.0F);
            chroTime7.setTextSize(12.0F);
            chroTime8.setTextSize(12.0F);
        }

        header1layout = (LinearLayout)findViewById(R.id.header1layout);
        header2layout = (LinearLayout)findViewById(R.id.header2layout);
        header3layout = (LinearLayout)findViewById(R.id.header3layout);
        header4layout = (LinearLayout)findViewById(R.id.header4layout);
        header5layout = (LinearLayout)findViewById(R.id.header5layout);

        if(!app.KitVideo.getSplitScreen()){
            header6layout = (LinearLayout)findViewById(R.id.header6layout);
            header7layout = (LinearLayout)findViewById(R.id.header7layout);
            header8layout = (LinearLayout)findViewById(R.id.header8layout);
        }

        layout1 = (LinearLayout)findViewById(R.id.layout1);
        layout2 = (LinearLayout)findViewById(R.id.layout2);
        layout3 = (LinearLayout)findViewById(R.id.layout3);
        layout4 = (LinearLayout)findViewById(R.id.layout4);
        layout5 = (LinearLayout)findViewById(R.id.layout5);

        if(!app.KitVideo.getSplitScreen()){
            layout6 = (LinearLayout)findViewById(R.id.layout6);
            layout7 = (LinearLayout)findViewById(R.id.layout7);
            layout8 = (LinearLayout)findViewById(R.id.layout8);
            layout9 = (LinearLayout)findViewById(R.id.layout9);
            layout10 = (LinearLayout)findViewById(R.id.layout10);
        }

        // INVISIBLE hides the order text but keeps its space in the layout, unlike GONE, so the
        // column widths do not shift while a column is empty. The scrolling movement method lets
        // long order text scroll inside the fixed-size view.
        orderDetail1 = (TextView) findViewById(R.id.orderDetail1);
        orderDetail1.setVisibility(View.INVISIBLE);
        orderDetail1.setTextSize(app.KitVideo.getPanelText());
        orderDetail1.setMovementMethod(new ScrollingMovementMethod());

        // Called only once orderDetail1 is bound and has the panel text size, so moving it above
        // those lines would run it before that setup.
        getNumberOfTextViewColumns();

        orderDetail2 = (TextView) findViewById(R.id.orderDetail2);
        orderDetail2.setMovementMethod(new ScrollingMovementMethod());
        orderDetail2.setVisibility(View.INVISIBLE);
        orderDetail3 = (TextView) findViewById(R.id.orderDetail3);
        orderDetail3.setMovementMethod(new ScrollingMovementMethod());
        orderDetail3.setVisibility(View.INVISIBLE);
        orderDetail4 = (TextView) findViewById(R.id.orderDetail4);
        orderDetail4.setMovementMethod(new ScrollingMovementMethod());
        orderDetail4.setVisibility(View.INVISIBLE);
        orderDetail5 = (TextView) findViewById(R.id.orderDetail5);
        orderDetail5.setMovementMethod(new ScrollingMovementMethod());
        orderDetail5.setVisibility(View.INVISIBLE);
        if(!app.KitVideo.getSplitScreen()){
            orderDetail6 = (TextView) findViewById(R.id.orderDetail6);
            orderDetail6.setMovementMethod(new ScrollingMovementMethod());
            orderDetail6.setVisibility(View.INVISIBLE);
            orderDetail7 = (TextView) findViewById(R.id.orderDetail7);
            orderDetail7.setMovementMethod(new ScrollingMovementMethod());
            orderDetail7.setVisibility(View.INVISIBLE);
            orderDetail8 = (TextView) findViewById(R.id.orderDetail8);
            orderDetail8.setMovementMethod(new ScrollingMovementMethod());
            orderDetail8.setVisibility(View.INVISIBLE);
        }

        // The second block for columns 9 and 10 binds views that the width and text-size steps
        // below rely on when split screen is off.
        if(!app.KitVideo.getSplitScreen()){
            textName9 = (TextView)findViewById(R.id.textName9);
            textName10 = (TextView)findViewById(R.id.textName10);

            chroTime9 = (Chronometer)findViewById(R.id.textTime9);
            chroTime10 = (Chronometer)findViewById(R.id.textTime10);

            orderDetail9 = (TextView) findViewById(R.id.orderDetail9);
            orderDetail9.setMovementMethod(new ScrollingMovementMethod());
            orderDetail9.setVisibility(View.INVISIBLE);
            orderDetail10 = (TextView) findViewById(R.id.orderDetail10);
            orderDetail10.setMovementMethod(new ScrollingMovementMethod());
            orderDetail10.setVisibility(View.INVISIBLE);

            chroTime9.setTextSize(12.0F);
            chroTime10.setTextSize(12.0F);

            header9layout = (LinearLayout)findViewById(R.id.header9layout);
            header10layout = (LinearLayout)findViewById(R.id.header10layout);
        }

        // An empty string blanks each chronometer, so no timer text shows in a column until its
        // chronometer is started.
        chroTime1.setText("");
        chroTime2.setText("");
        chroTime3.setText("");
        chroTime4.setText("");
        chroTime5.setText("");

        if(!app.KitVideo.getSplitScreen()){
            chroTime6.setText("");
            chroTime8.setText("");
            chroTime7.setText("");
            chroTime9.setText("");
            chroTime10.setText("");
        }

        // Integer division drops the remainder. For example, a 1920-pixel display with 4 panels
        // gives 480 per column, while 1280 with 6 panels gives 213, leaving 2 pixels unused.
        int width = (app.KitVideo.getDisplayWidth()/(panels)); //used later for setting the length of the TextViews

        // setWidth fixes the text view at this pixel width, so each column's text wraps at the
        // column edge.
        orderDetail1.setWidth(width);
        orderDetail2.setWidth(width);
        orderDetail3.setWidth(width);
        orderDetail4.setWidth(width);
        orderDetail5.setWidth(width);

        if(!app.KitVideo.getSplitScreen()){
            orderDetail6.setWidth(width);
            orderDetail7.setWidth(width);
            orderDetail8.setWidth(width);
        }

        textName1.setWidth(width);
        textName2.setWidth(width);
        textName3.setWidth(width);
        textName4.setWidth(width);
        textName5.setWidth(width);

        if(!app.KitVideo.getSplitScreen()){
            textName6.setWidth(width);
            textName7.setWidth(width);
            textName8.setWidth(width);
        }

        chroTime1.setWidth(width);
        chroTime2.setWidth(width);
        chroTime3.setWidth(width);
        chroTime4.setWidth(width);
        chroTime5.setWidth(width);

        if(!app.KitVideo.getSplitScreen()){
            chroTime6.setWidth(width);
            chroTime7.setWidth(width);
            chroTime8.setWidth(width);
        }

        //if changing panels from 4 to 5/6 set the widths here
        if(panels >= 5 && !app.KitVideo.getSplitScreen()){
            orderDetail9.setWidth(width);
            orderDetail10.setWidth(width);

            textName9.setWidth(width);
            textName10.setWidth(width);
            chroTime9.setWidth(width);
            chroTime10.setWidth(width);

            if(panels == 6){
                orderDetail11.setWidth(width);
                orderDetail12.setWidth(width);
                textName11.setWidth(width);
                textName12.setWidth(width);
                chroTime11.setWidth(width);
                chroTime12.setWidth(width);
            }
        }

        // Order-detail text uses the configured panel text size rather than the fixed 12.0F given
        // to the timers earlier.
        orderDetail1.setTextSize(app.KitVideo.getPanelText());
        orderDetail2.setTextSize(app.KitVideo.getPanelText());
        orderDetail3.setTextSize(app.KitVideo.getPanelText());
        orderDetail4.setTextSize(app.KitVideo.getPanelText());
        orderDetail5.setTextSize(app.KitVideo.getPanelText());

        if(!app.KitVideo.getSplitScreen()){

            orderDetail6.setTextSize(app.KitVideo.getPanelText());
            orderDetail7.setTextSize(app.KitVideo.getPanelText());
            orderDetail8.setTextSize(app.KitVideo.getPanelText());

            if(panels >= 5){
                orderDetail9.setTextSize(app.KitVideo.getPanelText());
                orderDetail10.setTextSize(app.KitVideo.getPanelText());
            }
        }

        // The name, date and timer of each column share the panel text size. For the timers, this
        // overrides the 12.0F set above, so that earlier size only lasts until this point.
        textName1.setTextSize(app.KitVideo.getPanelText());
        textNameDate1.setTextSize(app.KitVideo.getPanelText());
        chroTime1.setTextSize(app.KitVideo.getPanelText());

        textName2.setTextSize(app.KitVideo.getPanelText());
        textNameDate2.setTextSize(app.KitVideo.getPanelText());
        chroTime2.setTextSize(app.KitVideo.getPanelText());

        textName3.setTextSize(app.KitVideo.getPanelText());
        textNameDate3.setTextSize(app.KitVideo.getPanelText());
        chroTime3.setTextSize(app.KitVideo.getPanelText());

        textName4.setTextSize(app.KitVideo.getPanelText());
        textNameDate4.setTextSize(app.KitVideo.getPanelText());
        chroTime4.setTextSize(app.KitVideo.getPanelText());

        textName5.setTextSize(app.KitVideo.getPanelText());
        textNameDate5.setTextSize(app.KitVideo.getPanelText());
        chroTime5.setTextSize(app.KitVideo.getPanelText());

        // When split screen is off, columns 6–10 always get the panel text size here, whatever the
        // panel count, unlike the order-detail block above, which checks for at least five panels.
        if(!app.KitVideo.getSplitScreen()){
            textName6.setTextSize(app.KitVideo.getPanelText());
            textNameDate6.setTextSize(app.KitVideo.getPanelText());
            chroTime6.setTextSize(app.KitVideo.getPanelText());

            textName7.setTextSize(app.KitVideo.getPanelText());
            textNameDate7.setTextSize(app.KitVideo.getPanelText());
            chroTime7.setTextSize(app.KitVideo.getPanelText());

            textName8.setTextSize(app.KitVideo.getPanelText());
            textNameDate8.setTextSize(app.KitVideo.getPanelText());
            chroTime8.setTextSize(app.KitVideo.getPanelText());

            textName9.setTextSize(app.KitVideo.getPanelText());
            textNameDate9.setTextSize(app.KitVideo.getPanelText());
            chroTime9.setTextSize(app.KitVideo.getPanelText());

            textName10.setTextSize(app.KitVideo.getPanelText());
            textNameDate10.setTextSize(app.KitVideo.getPanelText());
            chroTime10.setTextSize(app.KitVideo.getPanelText());
        }

        // The width is computed again from the same settings if the earlier result came out as
        // zero, for example when the display width is smaller than the panel count.
        if(width == 0){
            width = app.KitVideo.getDisplayWidth()/app.KitVideo.getNoPanels();
        }

        // Logs the final column width and panel count under the "Width" and "Panels" tags.
        Log.i("Width", ":" + width);
        Log.i("Panels", ": " + app.KitVideo.getNoPanels());

        // A single LayoutParams object is shared by every column, giving each one a fixed width
        // and the full height of its parent. Any later change made to this object affects all the
        // columns at once.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

        layout1.setLayoutParams(params);
        layout2.setLayoutParams(params);
        layout3.setLayoutParams(params);
        layout4.setLayoutParams(params);
        layout5.setLayoutParams(params);

        // Layouts 6–10 get the same width whenever split screen is off, regardless of whether the
        // panel count is below ten.
        if(!app.KitVideo.getSplitScreen()){
            layout6.setLayoutParams(params);
            layout7.setLayoutParams(params);
            layout8.setLayoutParams(params);
            layout9.setLayoutParams(params);
            layout10.setLayoutParams(params);

        }
    }
}

/*
 * Builds a multi-column order display. setTabletContentView picks a large or split-top layout from
 * the KitVideo settings on the static app. On non-large screens it then sets the horizontal scroll
 * view's page width and page count and calls setTabletColumns. setTabletColumns binds each
 * column's name, date, timer, header, body and detail views by id, gives every column the display
 * width divided by the panel count, and scales text from the configured panel text size. The
 * activity also declares itself a listener for TCP and UDP servers, Google API client connection
 * events and location updates, and can schedule a repeating broadcast alarm.
 */
package com.solderia.kds;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

public class KDS extends Activity implements TcpServer.Listener, UdpServer.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Detail slots 1 to 8 are bound in every setTabletColumns call, while 9 and 10 are bound only
	 * when the panel count is at least 5.
	 */
	TextView orderDetail1, orderDetail2, orderDetail3, orderDetail4,
			orderDetail5, orderDetail6, orderDetail7, orderDetail8,
			orderDetail9, orderDetail10,
			orderDetail11, orderDetail12;

	TextView textName1, textName2, textName3, textName4, textName5, textName6,
			textName7, textName8, textName9, textName10,
			textName11, textName12;

	/**
	 * All ten date views are bound unconditionally, whatever the panel count, so every layout used
	 * must contain textDate1 to textDate10.
	 */
	TextView textNameDate1, textNameDate2, textNameDate3, textNameDate4,
			textNameDate5, textNameDate6, textNameDate7, textNameDate8,
			textNameDate9, textNameDate10;

	Chronometer chroTime1, chroTime2, chroTime3, chroTime4, chroTime5,
			chroTime6, chroTime7, chroTime8, chroTime9, chroTime10,
			chroTime11, chroTime12;

	LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7,
			layout8, layout9, layout10;

	LinearLayout header1layout, header2layout, header3layout, header4layout,
			header5layout, header6layout, header7layout, header8layout,
			header9layout, header10layout;

	long id = 0;
	/**
	 * Both are filled by startAlarm and kept in fields after the repeating alarm is registered.
	 */
	AlarmManager am;
	PendingIntent pi;

	/**
	 * Static, so one reference is shared by every instance of the activity; all the layout methods
	 * read their settings through its KitVideo, so it must be assigned before any of them runs.
	 */
	static KdsApplication app = null;
	/**
	 * Bound only on non-large screens in setTabletContentView; on large screens it keeps whatever
	 * value it had before.
	 */
	CustomHorizontalScrollView hsvw;
	
	/**
	 * Public and static; setTabletContentView resets it to 10 on every call and then passes it to
	 * the scroll view as the page count.
	 */
	public static int maxOrdersDisplayed = 10;

	   
    /**
     * Must run after setContentView, because every findViewById here looks up views in the layout
     * that is currently set. The panel count is read once into panels and reused for the width
     * split and the five- and six-panel branches.
     */
    public void setTabletColumns() {
        int panels = app.KitVideo.getNoPanels();       

        textName1 = (TextView) findViewById(R.id.textName1);
        textNameDate1 = (TextView) findViewById(R.id.textDate1);
        textNameDate2 = (TextView) findViewById(R.id.textDate2);
        textNameDate3 = (TextView) findViewById(R.id.textDate3);
        textNameDate4 = (TextView) findViewById(R.id.textDate4);
        textNameDate5 = (TextView) findViewById(R.id.textDate5);
        textNameDate6 = (TextView) findViewById(R.id.textDate6);
        textNameDate7 = (TextView) findViewById(R.id.textDate7);
        textNameDate8 = (TextView) findViewById(R.id.textDate8);
        textNameDate9 = (TextView) findViewById(R.id.textDate9);
        textNameDate10 = (TextView) findViewById(R.id.textDate10);

        textName2 = (TextView) findViewById(R.id.textName2);
        textName3 = (TextView) findViewById(R.id.textName3);
        textName4 = (TextView) findViewById(R.id.textName4);
        textName5 = (TextView) findViewById(R.id.textName5);
        textName6 = (TextView) findViewById(R.id.textName6);
        textName7 = (TextView) findViewById(R.id.textName7);
        textName8 = (TextView) findViewById(R.id.textName8);

        chroTime1 = (Chronometer) findViewById(R.id.textTime1);
        chroTime2 = (Chronometer) findViewById(R.id.textTime2);
        chroTime3 = (Chronometer) findViewById(R.id.textTime3);
        chroTime4 = (Chronometer) findViewById(R.id.textTime4);
        chroTime5 = (Chronometer) findViewById(R.id.textTime5);
        chroTime6 = (Chronometer) findViewById(R.id.textTime6);
        chroTime7 = (Chronometer) findViewById(R.id.textTime7);
        chroTime8 = (Chronometer) findViewById(R.id.textTime8);	

        // An initial size only; once every view is bound, the timers are resized to the panel text
        // size minus 5.
        chroTime1.setTextSize(12);
        chroTime2.setTextSize(12);
        chroTime3.setTextSize(12);
        chroTime4.setTextSize(12);
        chroTime5.setTextSize(12);
        chroTime6.setTextSize(12);
        chroTime7.setTextSize(12);
        chroTime8.setTextSize(12);
        
        // Headers 1 to 8 are bound here but not otherwise touched in this method; 9 and 10 are
        // bound only in the five-panel branch below.
        header1layout = (LinearLayout) findViewById(R.id.header1layout);
        header2layout = (LinearLayout) findViewById(R.id.header2layout);
        header3layout = (LinearLayout) findViewById(R.id.header3layout);
        header4layout = (LinearLayout) findViewById(R.id.header4layout);
        header5layout = (LinearLayout) findViewById(R.id.header5layout);
        header6layout = (LinearLayout) findViewById(R.id.header6layout);
        header7layout = (LinearLayout) findViewById(R.id.header7layout);
        header8layout = (LinearLayout) findViewById(R.id.header8layout);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout4 = (LinearLayout) findViewById(R.id.layout4);
        layout5 = (LinearLayout) findViewById(R.id.layout5);
        layout6 = (LinearLayout) findViewById(R.id.layout6);
        layout7 = (LinearLayout) findViewById(R.id.layout7);
        layout8 = (LinearLayout) findViewById(R.id.layout8);	

        // Unlike headers 9 and 10, these two layouts are looked up whatever the panel count.
        layout9 = (LinearLayout) findViewById(R.id.layout9);
        layout10 = (LinearLayout) findViewById(R.id.layout10);
 

        // Detail views start INVISIBLE, and a ScrollingMovementMethod lets text longer than the
        // view be scrolled inside it. Slot 1's text size is set here and again with the others
        // further down.
        orderDetail1 = (TextView) findViewById(R.id.orderDetail1);
        orderDetail1.setVisibility(View.INVISIBLE);
        orderDetail1.setTextSize(app.KitVideo.getPanelText());
        orderDetail1.setMovementMethod(new ScrollingMovementMethod());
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

        orderDetail6 = (TextView) findViewById(R.id.orderDetail6);
        orderDetail6.setMovementMethod(new ScrollingMovementMethod());
        orderDetail6.setVisibility(View.INVISIBLE);

        orderDetail7 = (TextView) findViewById(R.id.orderDetail7);
        orderDetail7.setMovementMethod(new ScrollingMovementMethod());
        orderDetail7.setVisibility(View.INVISIBLE);

        orderDetail8 = (TextView) findViewById(R.id.orderDetail8);
        orderDetail8.setMovementMethod(new ScrollingMovementMethod());
        orderDetail8.setVisibility(View.INVISIBLE);

        // Re-queries the panel count rather than using panels; both come from the same getter, so
        // they agree unless the setting changes during this call.
        if (app.KitVideo.getNoPanels() >= 5) {

            textName9 = (TextView) findViewById(R.id.textName9);
            textName10 = (TextView) findViewById(R.id.textName10);

            chroTime9 = (Chronometer) findViewById(R.id.textTime9);
            chroTime10 = (Chronometer) findViewById(R.id.textTime10);

            orderDetail9 = (TextView) findViewById(R.id.orderDetail9);
            orderDetail9.setMovementMethod(new ScrollingMovementMethod());
            orderDetail9.setVisibility(View.INVISIBLE);

            orderDetail10 = (TextView) findViewById(R.id.orderDetail10);
            orderDetail10.setMovementMethod(new ScrollingMovementMethod());
            orderDetail10.setVisibility(View.INVISIBLE);

            chroTime9.setTextSize(12);
            chroTime10.setTextSize(12);
            
            header9layout = (LinearLayout) findViewById(R.id.header9layout);
            header10layout = (LinearLayout) findViewById(R.id.header10layout);
        }


        // Replaces the elapsed-time text a Chronometer shows by default with an empty string, so a
        // column shows no time until its timer is driven.
        chroTime1.setText("");
        chroTime2.setText("");
        chroTime3.setText("");
        chroTime4.setText("");
        chroTime5.setText("");
        chroTime6.setText("");
        chroTime8.setText("");
        chroTime7.setText("");
        chroTime9.setText("");
        chroTime10.setText("");

        // Integer division gives every column the same width and drops the remainder: a display
        // width of 1280 with 4 panels gives w = 320, while 1000 with 6 panels gives 166 and leaves
        // 4 pixels unassigned.
        int w = app.KitVideo.getDisplayWidth() / panels;

        orderDetail1.setWidth(w);
        orderDetail2.setWidth(w);
        orderDetail3.setWidth(w);
        orderDetail4.setWidth(w);
        orderDetail5.setWidth(w);
        orderDetail6.setWidth(w);
        orderDetail7.setWidth(w);
        orderDetail8.setWidth(w);

        textName1.setWidth(w);
        
        textName2.setWidth(w);
        textName3.setWidth(w);
        textName4.setWidth(w);
        textName5.setWidth(w);
        textName6.setWidth(w);
        textName7.setWidth(w);
        textName8.setWidth(w);

        chroTime1.setWidth(w);
        chroTime2.setWidth(w);
        chroTime3.setWidth(w);
        chroTime4.setWidth(w);
        chroTime5.setWidth(w);
        chroTime6.setWidth(w);
        chroTime7.setWidth(w);
        chroTime8.setWidth(w);

        // Columns 9 and 10 are widened only from five panels up, and 11 and 12 only at exactly
        // six, matching the branch that bound 9 and 10.
        if (panels >= 5) {

            orderDetail9.setWidth(w);
            orderDetail10.setWidth(w);

            textName9.setWidth(w);
            textName10.setWidth(w);

            chroTime9.setWidth(w);
            chroTime10.setWidth(w);

            if (panels == 6) {
                orderDetail11.setWidth(w);
                orderDetail12.setWidth(w);
                textName11.setWidth(w);
                textName12.setWidth(w);
                chroTime11.setWidth(w);
                chroTime12.setWidth(w);

            }

        }


        // TextView.setTextSize(float) takes scaled pixels, so all detail text follows the one
        // panel text setting.
        orderDetail1.setTextSize(app.KitVideo.getPanelText());
        orderDetail2.setTextSize(app.KitVideo.getPanelText());
        orderDetail3.setTextSize(app.KitVideo.getPanelText());
        orderDetail4.setTextSize(app.KitVideo.getPanelText());
        orderDetail5.setTextSize(app.KitVideo.getPanelText());
        orderDetail6.setTextSize(app.KitVideo.getPanelText());
        orderDetail7.setTextSize(app.KitVideo.getPanelText());
        orderDetail8.setTextSize(app.KitVideo.getPanelText());  
        if (panels >= 5) {
            orderDetail9.setTextSize(app.KitVideo.getPanelText());
            orderDetail10.setTextSize(app.KitVideo.getPanelText());    
        }

        // Each name uses the full panel text size, while its date and timer use 5 less: a panel
        // text size of 20 gives 20 sp names and 15 sp dates and timers.
        textName1.setTextSize(app.KitVideo.getPanelText());
        textNameDate1.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime1.setTextSize(app.KitVideo.getPanelText() - 5);

        textName2.setTextSize(app.KitVideo.getPanelText());
        textNameDate2.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime2.setTextSize(app.KitVideo.getPanelText() - 5);

        textName3.setTextSize(app.KitVideo.getPanelText());
        textNameDate3.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime3.setTextSize(app.KitVideo.getPanelText() - 5);

        textName4.setTextSize(app.KitVideo.getPanelText());
        textNameDate4.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime4.setTextSize(app.KitVideo.getPanelText() - 5);

        textName5.setTextSize(app.KitVideo.getPanelText());
        textNameDate5.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime5.setTextSize(app.KitVideo.getPanelText() - 5);

        textName6.setTextSize(app.KitVideo.getPanelText());
        textNameDate6.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime6.setTextSize(app.KitVideo.getPanelText() - 5);

        textName7.setTextSize(app.KitVideo.getPanelText());
        textNameDate7.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime7.setTextSize(app.KitVideo.getPanelText() - 5);

        textName8.setTextSize(app.KitVideo.getPanelText());
        textNameDate8.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime8.setTextSize(app.KitVideo.getPanelText() - 5);

        textName9.setTextSize(app.KitVideo.getPanelText());
        textNameDate9.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime9.setTextSize(app.KitVideo.getPanelText() - 5);

        textName10.setTextSize(app.KitVideo.getPanelText());
        textNameDate10.setTextSize(app.KitVideo.getPanelText() - 5);
        chroTime10.setTextSize(app.KitVideo.getPanelText() - 5);                
                    
        // On a presentation display the name sizes are applied again, up to the panel count.
        // Otherwise the method hands over to setupSmallScreenScrollView, which then runs after
        // every view above has been bound and sized.
        if (app.KitVideo.getIsPresentationDisplay()) {
            textName1.setTextSize(app.KitVideo.getPanelText());
            textName2.setTextSize(app.KitVideo.getPanelText());
            textName3.setTextSize(app.KitVideo.getPanelText());
            textName4.setTextSize(app.KitVideo.getPanelText());
            textName5.setTextSize(app.KitVideo.getPanelText());
            textName6.setTextSize(app.KitVideo.getPanelText());
            textName7.setTextSize(app.KitVideo.getPanelText());
            textName8.setTextSize(app.KitVideo.getPanelText());                    

            if (panels >= 5) {
                textName9.setTextSize(app.KitVideo.getPanelText());
                textName10.setTextSize(app.KitVideo.getPanelText());                        

                if (panels == 6) {
                    textName11.setTextSize(app.KitVideo.getPanelText());
                    textName12.setTextSize(app.KitVideo.getPanelText());                            
                }
            }

        }
        else {
        	setupSmallScreenScrollView();
        }
    }      
	
		// Schedules the repeating KDS alarm broadcast
		private void startAlarm()
		{
	        pi = PendingIntent.getBroadcast(this, 0, new Intent("com.solderia.kds.KDS.ALARM"),0);
		    am = (AlarmManager) (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		    // RTC_WAKEUP measures against wall-clock time and wakes the device. The first
		    // broadcast comes 30000 ms (30 seconds) after the call, and later ones follow at the
		    // fixed interval.
		    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, 900000, pi); // 1000 * 60 * 15 - 15 minutes
		}
		

		/**
		 * Sets the layout and then configures the columns for it; the order matters because the
		 * view lookups in setTabletColumns and setupLargeTabletColumns only find views once
		 * setContentView has run.
		 */
		public void setTabletContentView() {
		
	
			app.KitVideo.getSplitScreen();
			app.KitVideo.getIsPresentationDisplay();		

	        // Large screens get textviewpresentationlarge; every other screen gets the split-top
	        // layout, which holds the custom horizontal scroll view.
	        if (app.KitVideo.getIsLargeScreen()) {
            setContentView(R.layout.textviewpresentationlarge);
	        
			}
	  
	        else {
	            setContentView(R.layout.textviewpresentation_split_top);        
	        } 

	        
			// Reset before setPages so the scroll view always gets 10 pages, even if other code
			// changed the static value.
			maxOrdersDisplayed = 10;
			
	        if (!app.KitVideo.getIsLargeScreen()) {
	 
	        	hsvw = (CustomHorizontalScrollView) findViewById(R.id.customHsView);             

                    // One page is a column width minus the panel count, both in pixels: a
                    // 1280-pixel display with 4 panels gives 1280 / 4 - 4 = 316.
                    int colw = (app.KitVideo.getDisplayWidth() / app.KitVideo.getNoPanels()) - app.KitVideo.getNoPanels();
                    hsvw.setPageWidth(colw);
                    hsvw.setPages(maxOrdersDisplayed);
                          
                    
                    // Runs only after the scroll view has its page width and count, so
                    // setTabletColumns and any scroll setup it calls see a configured hsvw.
                    setTabletColumns();

	        	}
	        	else if (app.KitVideo.getIsLargeScreen())
	        	{
	        		// Large screens skip the scroll view and use setupLargeTabletColumns instead,
	        		// so hsvw is not looked up on this path.
	        		setupLargeTabletColumns();
	        		
	        	}
		}
	
}

/*
 * Drives a display of up to ten order columns, with top and bottom order lists held in the static
 * screenArray and screenArraybtm. runUIUpdate fills one column from a Screen: its HTML detail
 * text, a chronometer showing order age, and, for POS types 2 and 5, an age-based background plus
 * a header set by setTicketHeader. Headers in the top list get debounced tap listeners that call
 * BumpOrderToDb with the slot number. Column and button sizes come from the display width divided
 * by the panel count. getNumberOfTextViewColumns measures the usable lines per column once, after
 * layout, and for POS types 2, 4 and 5 only then posts the screen data.
 */
package com.solderia.kds;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;
import java.util.Locale;

 public class KDS extends Activity implements TcpServer.Listener, UdpServer.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	Chronometer chroTime1;
	Chronometer chroTime1btm;

	/**
	 * Static, so every KDS instance shares these lists. The tick listeners read their sizes to
	 * decide whether to call updateTimeCount, and updatePresentationHeader reports them as
	 * open-order counts.
	 */
	public static ArrayList<Screen> screenArray = new ArrayList<Screen>();
	public static ArrayList<Screen> screenArraybtm = new ArrayList<Screen>();

	/**
	 * Starts null; runUIUpdate and the sizing methods all read app.KitVideo, so it must be
	 * assigned before they run.
	 */
	static KdsApplication app = null;

	TextView orderDetail1, orderDetail2, currentOrdersTop, currentOrdersBtm, totalOrders;

	TextView textName1, textNameDate1;
	TextView textName2, textNameDate2;
	TextView textName3, textNameDate3;
	TextView textName4, textNameDate4;
	TextView textName5, textNameDate5;
	TextView textName6, textNameDate6;
	TextView textName7, textNameDate7;
	TextView textName8, textNameDate8;
	TextView textName9, textNameDate9;
	TextView textName10, textNameDate10;

	LinearLayout header1layout, header2layout, header3layout, header4layout, header5layout;
	LinearLayout header6layout, header7layout, header8layout, header9layout, header10layout;

	LinearLayout layout1, layout2, layout3, layout4, layout5;
	LinearLayout layout6, layout7, layout8, layout9, layout10;

	int buttonWidth;

	// HoriztalScrollViews
	CustomHorizontalScrollView hsvw;

	/**
	 * Ten matches the ten header, layout and name slots, and is used as the page count of the
	 * small-screen scroll view.
	 */
	public static int maxOrdersDisplayed = 10;
	public static boolean updataControlData = false;
	public static boolean isMenuUp = false;

	/**
	 * Zero means not yet measured; getNumberOfTextViewColumns computes it only while it is still
	 * zero.
	 */
	public int maxLineCount;
	long id = 0L;
	//prevent double bump clicks on a header
	private long lastBump = 0 ;

	/**
	 * count is the 1-based slot passed to setTicketHeader. Any exception is swallowed, so a
	 * failure part way leaves the column partly updated with no error shown.
	 */
	public void runUIUpdate(TextView orderDetail1, Screen temp, boolean fromServer, int count, Chronometer chroTime){

		try {

			getResources();
			if(app.KitVideo.getPosType() == 2 || app.KitVideo.getPosType() == 5){
				// ticketID is treated as a wall-clock start time in milliseconds: an order placed
				// 90 000 ms ago gives 90 seconds, which Utilities uses with the header to pick a
				// background.
				int seconds = (int) (( System.currentTimeMillis() - temp.ticketID) / 1000);
				orderDetail1.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, seconds, temp.screenHeader));
				setTicketHeader(temp, count);
			}

			orderDetail1.setText(Html.fromHtml(temp.screenDisplay));
			orderDetail1.setVisibility(View.VISIBLE);

			// The chronometer runs on elapsedRealtime, so the wall-clock ticket time must be
			// converted first; otherwise it would count from when the column was drawn.
			chroTime.setBase(getSecondsChro(temp.ticketID));
			chroTime.setVisibility(View.VISIBLE);
			chroTime.start();

			//set a listener to update the table w/ the counter
			if(chroTime == chroTime1){
				chroTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						if(screenArray.size() > 0){
							updateTimeCount();
						}
					}
				});
			}else if(chroTime1btm != null && chroTime == chroTime1btm){
				chroTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						if(screenArraybtm.size() > 0){
							updateTimeCount();
						}
					}
				});
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Moves the base back by the order's age. With elapsedRealtime at 500 000 and an order 120 000
	 * ms old, the base is 380 000, so the chronometer starts at 2:00. A zero or negative start
	 * time uses the current time, showing 0:00.
	 */
	private long getSecondsChro(long originalTime){

		long timeFinal;

		if(originalTime > 0){
			long millis = (System.currentTimeMillis()-originalTime);
			timeFinal = SystemClock.elapsedRealtime() - millis;
		}else{
			timeFinal = SystemClock.elapsedRealtime();
		}

		return timeFinal;

	}



	public void setTextNameText( Screen temp, TextView textName ){

		String transTableNumber = getTableNumberOrTransNumber( temp );

		// Builds three lines: header, table or transaction number, and order time, separated by
		// "\n\r".
		textName.setText( temp.screenHeader + "\n\r" + transTableNumber + "\n\r" + temp.timeOfOrderToString()  );
	}

	public String getTableNumberOrTransNumber( Screen temp){

		String output = new String();

		// A table number of 0 falls back to the transaction number, e.g. tableNum 0 and transNum
		// 57 give "57".
		if( temp.tableNum == 0 ){
			output =   Integer.toString(temp.transNum) ;
		}else{
			output =  Integer.toString( temp.tableNum );
		}

		return output;
	}

	public void setTicketHeader(Screen temp, int count){

		// slotNum is recorded for every screen, even bottom ones and counts outside 1 to 10. Only
		// top-list screens (btm == 0) get their header text, color and bump listener set.
		temp.slotNum = count;

		if(temp.btm == 0){

			switch (count) {
			case 1:
				// get Header
				textName1.setText(temp.screenHeader.toUpperCase(Locale.US));
				// get time
				textNameDate1.setText(temp.timeStore);
				// set Header Background Color
				setHeaderBackgroundColor(header1layout,temp.screenHeader, textName1, textNameDate1);

				// On a presentation display no listener is attached, so headers there cannot bump
				// orders.
				if(!app.KitVideo.getIsPresentationDisplay()){
					header1layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Taps within 500 ms of the last accepted bump are dropped. A tap on
							// header 3 just after one on header 1 is also ignored, since lastBump
							// is shared.
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							// The listener passes the slot number, not the Screen, so the bump
							// applies to whatever order holds slot 1 when tapped.
							BumpOrderToDb( 1 );
						}
					});
				}

				break;

			case 2:
				textName2.setText(temp.screenHeader.toUpperCase(Locale.US));
				textNameDate2.setText(temp.timeStore);                        
				setHeaderBackgroundColor(header2layout, temp.screenHeader, textName2, textNameDate2);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header2layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 2 );
						}
					});
				}

				break;

			case 3:
				textName3.setText(temp.screenHeader.toUpperCase(Locale.US));
				textNameDate3.setText(temp.timeStore); 
				setHeaderBackgroundColor(header3layout, temp.screenHeader, textName3, textNameDate3);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header3layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 3 );
						}
					});
				}
				break;

			case 4:
				textName4.setText(temp.screenHeader.toUpperCase(Locale.US));
				textNameDate4.setText(temp.timeStore); 
				setHeaderBackgroundColor(header4layout, temp.screenHeader, textName4, textNameDate4);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header4layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 4 );
						}
					});
				}
				break;

			case 5:
				textName5.setText(temp.screenHeader.toUpperCase(Locale.US));
				textNameDate5.setText(temp.timeStore); 
				setHeaderBackgroundColor(header5layout, temp.screenHeader, textName5, textNameDate5);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header5layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 5 );
						}
					});
				}
				break;

			case 6:
				textName6.setText(temp.screenHeader.toUpperCase(Locale.US));
				textNameDate6.setText(temp.timeStore); 
				setHeaderBackgroundColor(header6layout,temp.screenHeader, textName6, textNameDate6);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header6layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 6 );
						}
					});
				}
				break;

			case 7:
				textName7.setText(temp.screenHeader.toUpperCase(Locale.US));
				textNameDate7.setText(temp.timeStore); 
				setHeaderBackgroundColor(header7layout, temp.screenHeader, textName7, textNameDate7);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header7layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 7 );
						}
					});
				}
				break;

			case 8:
				textName8.setText(temp.screenHeader.toUpperCase(Locale.US));
				textNameDate8.setText(temp.timeStore); 
				setHeaderBackgroundColor(header8layout, temp.screenHeader, textName8, textNameDate8);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header8layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 8 );
						}
					});
				}
				break;

			case 9:
				textName9.setText(temp.screenHeader.toUpperCase(Locale.US));
				textNameDate9.setText(temp.timeStore); 
				setHeaderBackgroundColor(header9layout, temp.screenHeader, textName9, textNameDate9);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header9layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 9 );
						}
					});
				}
				break;

			case 10:
				textName10.setText(temp.screenHeader.toUpperCase(Locale.US));
				textNameDate10.setText(temp.timeStore); 
				setHeaderBackgroundColor(header10layout, temp.screenHeader, textName10, textNameDate10);

				if(!app.KitVideo.getIsPresentationDisplay()){
					header10layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (SystemClock.elapsedRealtime() - lastBump < 500){
								return;
							}
							lastBump = SystemClock.elapsedRealtime();
							BumpOrderToDb( 10 );
						}
					});
				}
				break;

			// Counts above 10 or below 1 leave every header unchanged.
			default:
				break;
			}
		}
	}

	public void clearHeaderBackgroundColor( LinearLayout layout, ImageView view1, ImageView view2 ){

		// setBackground only exists from API 16, so older devices use the older
		// setBackgroundDrawable call.
		if(Build.VERSION.SDK_INT < 16){
			layout.setBackgroundDrawable(null);
		}else{
			layout.setBackground(null);
		}
		view1.setImageResource(android.R.color.transparent);
		view2.setImageResource(android.R.color.transparent);
	}

	/**
	 * The first matching rule picks the color, so order matters. "dt" is checked as a plain
	 * substring first, and "togoorder.com" is tested before "togo", so "TOGOORDER.COM Pickup"
	 * becomes aqua rather than the to-go red.
	 */
	public void setHeaderBackgroundColor( LinearLayout layout, String headerName, TextView name,
			TextView time ){

		// A null or empty header gets the default dine-in color.
		if(headerName == null || headerName.isEmpty()){
			layout.setBackgroundColor(getResources().getColor(R.color.dinein));
			return;
		}

		if(headerName.toLowerCase().contains("dt") || headerName.toLowerCase(Locale.US).contains("drive thru")){
			layout.setBackgroundColor(getResources().getColor(R.color.dtgreen));
		}
		else if( headerName.toLowerCase().contains("togoorder.com") || headerName.toLowerCase().contains("pre-paid") || headerName.toLowerCase().contains("pickup") || headerName.toLowerCase().contains("pick-up") || headerName.toLowerCase().contains("pick up") ){
			layout.setBackgroundColor(getResources().getColor(R.color.aqua));
		}
		else if( headerName.toLowerCase().contains("togo") || headerName.toLowerCase().contains("to-go") || headerName.toLowerCase().contains("to go") ){
			layout.setBackgroundColor(getResources().getColor(R.color.togored));
		}
		else{
			layout.setBackgroundColor(getResources().getColor(R.color.dinein));
		}
	}


	public void updatePresentationHeader(){
		// While the menu is up the counts are left as they are; otherwise, with 3 top and 2 bottom
		// orders, the views read "Orders Open   Top: 3", "Bottom: 2" and "Total: 5".
		if(!KDS.isMenuUp){

			int top = KDS.screenArray.size();
			int btm = KDS.screenArraybtm.size();
			int total = top + btm;

			currentOrdersTop.setText("Orders Open   Top: " + Integer.toString(top) );
			currentOrdersBtm.setText("Bottom: " + Integer.toString(btm) );
			totalOrders.setText("Total: " + Integer.toString(total) );
		}
	}





	private void setupSmallScreenScrollView(){

		hsvw = (CustomHorizontalScrollView) findViewById(R.id.customHsView);
		// Page width is the display width over the panel count, minus the panel count, in integer
		// math: 1920 wide with 4 panels gives 480 - 4 = 476.
		int colw = ( app.KitVideo.getDisplayWidth() / app.KitVideo.getNoPanels() ) - app.KitVideo.getNoPanels();
		hsvw.setPageWidth( colw );
		hsvw.setPages( KDS.maxOrdersDisplayed );
		hsvw.setFeatureItems();


	}

	public void webServiceCalltoFBForNewPOSTrans(){
		setMainTitle();
		// The flag is cleared before insertDeviceDataRecord, so each time it is set gives at most
		// one insert even if this runs again.
		if(KDS.updataControlData){
			KDS.updataControlData = false;
			insertDeviceDataRecord();
		}
	}

	public void getNumberOfTextViewColumns(){

		// Posting defers the measurement until after layout, when layout1 and orderDetail1 report
		// real heights instead of zero.
		orderDetail1.post(new Runnable() {
			@Override
			public void run() {

				if ( maxLineCount == 0 ) {

					//column height / line height
					float layoutHeight = layout1.getHeight();

					float lineHeight = orderDetail1.getLineHeight() ;
					// Lines that fit in the first column: a 900 px layout with 30 px lines gives
					// 30.0, truncated to 30 and then reduced by 6 to 24.
					float maxLineCountfloat = layoutHeight / lineHeight;

					maxLineCount = (int) maxLineCountfloat;
					float decimalPart = maxLineCountfloat - maxLineCount;

					// Every line eats into this number
					int popDown = 6;
					maxLineCount -= popDown;

					// Every column layout gets the same width, display width over panel count, so
					// the columns split the display evenly.
					int widthOfColumnLayout = (int) ( app.KitVideo.getDisplayWidth() /  app.KitVideo.getNoPanels());
					LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams  up = (LinearLayout.LayoutParams) orderDetail2.getLayoutParams();
					// orderDetail1 takes the layout params that orderDetail2 already has.
					orderDetail1.setLayoutParams(up);
					params = new LinearLayout.LayoutParams ( widthOfColumnLayout, LinearLayout.LayoutParams.WRAP_CONTENT);

					layout1.setLayoutParams(params);
					layout2.setLayoutParams(params);
					layout3.setLayoutParams(params);
					layout4.setLayoutParams(params);
					layout5.setLayoutParams(params);
					layout6.setLayoutParams(params);
					layout7.setLayoutParams(params);
					layout8.setLayoutParams(params);
					layout9.setLayoutParams(params);
					layout10.setLayoutParams(params);

					// Screen data for these POS types is posted only once maxLineCount has been
					// measured inside this block, so it runs at most once per measurement.
					if(app.KitVideo.getPosType()==4 || app.KitVideo.getPosType()==2 || app.KitVideo.getPosType()==5){
						postDataToSCREENTRAN();
						postDataToSCREEN(false);
					}

				}

			}
		});
	}

	/**
	 * On a presentation display the width stays at the stored buttonWidth and the height is left
	 * alone. Otherwise the width is the column width and screenHeightPercentage goes straight to
	 * setHeight as the height.
	 */
	public void setupBumpButtonWidthHeight( Button bump, int screenHeightPercentage){

		int Panels = app.KitVideo.getNoPanels();

		int width = buttonWidth;
		if(!app.KitVideo.getIsPresentationDisplay()){
			width = (int) ( ( app.KitVideo.getDisplayWidth() /  Panels ));
		}

		bump.setWidth(width);

		if(!app.KitVideo.getIsPresentationDisplay()){
			bump.setHeight(screenHeightPercentage);
		}
		

	}



}

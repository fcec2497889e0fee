/*
 * Holds one kitchen ticket shown in a display slot. ticketID serves as the ticket's creation time
 * in epoch milliseconds, and timeBump as its bump time, which is zero or less while the ticket is
 * not bumped. The time helpers derive ages and on-screen durations from those two values.
 * timeOfOrderToString trims the stored order time, and IsTextScrolling inspects a TextView layout
 * for overflow.
 */
package com.solderia.kds;

import android.os.SystemClock;
import android.text.Layout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Screen {
	public int pos;
	public long ticketID;
	public int screenID;
	public String screenHeader;
	public String tableName;
	public int tableNum;
	public String screenDisplay;
	public String timeStore;
	public int transNum;
	public long timeBump;
	public int slotNum;
	public int btm;
	public ArrayList<TicketItem> items;
	
	public Screen(int pos, long ticketID, int screenID, String screenHeader, String tableName, int tableNum, String screenDisplay, String timeStore, long timeBump, int transNum, int slotNum, int btm, ArrayList<TicketItem> items){
		this.pos = pos;
		this.ticketID = ticketID;
		this.screenID = screenID;
		this.screenHeader = screenHeader;
		this.tableName = tableName;
		this.tableNum = tableNum;
		this.screenDisplay = screenDisplay;
		this.timeStore = timeStore;
		this.timeBump = timeBump;
		this.transNum = transNum;
		this.slotNum = slotNum;
		this.btm = btm;
		this.items = items;
	}
	
	/**
	 * Leaves items null, unlike the full constructor.
	 */
	public Screen(int pos, long ticketID, int screenID, String screenHeader, String tableName, int tableNum, String screenDisplay, String timeStore, long timeBump, int transNum, int slotNum, int btm){
		this.pos = pos;
		this.ticketID = ticketID;
		this.screenID = screenID;
		this.screenHeader = screenHeader;
		this.tableName = tableName;
		this.tableNum = tableNum;
		this.screenDisplay = screenDisplay;
		this.timeStore = timeStore;
		this.timeBump = timeBump;
		this.transNum = transNum;
		this.slotNum = slotNum;
		this.btm = btm;
	}
	
	public Screen(){
		
	}
	
	public long TimeBumpToTimeStamp(){
		return timeBump;
	}
	
	public boolean IsBumped(){
		boolean bmped = true;
		if(timeBump <= 0){
			bmped = false;
		}
		return bmped;
	}
	
	public int getSeconds(){
		int secondsPassed = 0;
		
		long now = System.currentTimeMillis();
		// Whole seconds since ticketID, truncated: a ticket created 90.7 s ago gives 90.
		secondsPassed = (int)((now - ticketID) / 1000);
		
		return secondsPassed;
	}
	
	/**
	 * Returns a point on the elapsedRealtime clock as far back as the ticket's wall-clock age, so
	 * counting up from it shows that age: a 90 s old ticket gives elapsedRealtime minus 90000. A
	 * ticketID of zero or less gives the current elapsedRealtime, an age of zero.
	 */
	public long getSecondsChro(){
		long secondsPassed = 0;
		
		if(ticketID > 0){
			long now = System.currentTimeMillis();
			
			//Timer to check how long time page is displayed.
			secondsPassed = now - ticketID;
			secondsPassed = SystemClock.elapsedRealtime() - secondsPassed;
		}
		else{
			secondsPassed = SystemClock.elapsedRealtime();
		}
		
		return secondsPassed;
	}
	
	/**
	 * Keeps everything after the first space, so "X 12:30:05" gives "12:30:05"; with no space
	 * indexOf returns -1 and the whole string is kept.
	 */
	public String timeOfOrderToString(){
		int ispace = timeStore.indexOf(" ");
		String ts = timeStore.substring(ispace+1);
		return ts;
	}
	
	public boolean IsTextScrolling(TextView vw){
		boolean scrolling = false;
		int height = vw.getHeight();
		int scrollY = vw.getScrollY();
		Layout layout = vw.getLayout();
		int lines = vw.getLineCount();		
		
		 if ((scrollY + height) == 0) {
		 
		 } else {
		 
		     int firstVisibleLineNumber, lastVisibleLineNumber;
		     try {
		         firstVisibleLineNumber = layout.getLineForVertical(scrollY);
		         lastVisibleLineNumber = layout
		                 .getLineForVertical(scrollY + height);
		 
		         if((lastVisibleLineNumber - firstVisibleLineNumber) < vw.getLineCount() - 1){
		        	 scrolling = true;
		         }

		     } catch (Exception ex) {
		         ex.printStackTrace();
		     }
		 }
		
		return scrolling;
	}
	
	public String timeOnScreen(){
		String s = "Sorry something went wrong calculating the time";
		try {
		// Both times are epoch milliseconds: 125000 gives "2 minutes, 5 seconds", 180000 gives "3
		// minutes", and 90000 gives "1 minute, 30 seconds".
		long systemDifference = timeBump - ticketID;
		
		long mins = TimeUnit.MILLISECONDS.toMinutes(systemDifference);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(systemDifference) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(systemDifference));
		
		if(mins > 1 && seconds > 1){
			s = String.format("%d minutes, %d seconds", mins, seconds);
		}
		else if(mins > 1 && seconds <= 1){
			if(seconds < 1){
				s = String.format("%d minutes", mins);
			}
			else{
				s = String.format("%d minutes, %d second", mins, seconds);
			}
		}
		else if(seconds > 1 && mins <= 1){
			if(mins < 1){
				s = String.format("%d seconds", seconds);
			}
			else{
				s = String.format("%d minute, %d seconds", mins, seconds);
			}
		}
		else{
			s = String.format("%d minute, %d second", mins, seconds);
		}
		
		} catch (Exception e) {
		}
		return s;
	}
	
	public String toString(){
		return screenHeader;
	}
}

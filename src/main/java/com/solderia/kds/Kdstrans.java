package com.solderia.kds;

import java.sql.Timestamp;

public class Kdstrans {
	public int transnum; // the POS trans number for this ticket
	public int dest;
	public int tableno; // service spot table number
	public int displayid; // the display id on the kitchen screen
	public int seatno;
	public java.sql.Timestamp tmorder; // the date/time on the order.
	public java.sql.Timestamp tmlastbump;
	public int recid; // the POS record id for the booked item
	public java.sql.Timestamp tmstoreorder; // time store in kds
	public int modid1;
	public String itemname;
	public int itemqty;
	public String tablename;
}

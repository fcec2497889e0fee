/*
 * Holds one parsed ticket as public fields: its items, a clock-based ID, the display name, the
 * terminal name, the check's printed time and the parse time.
 */
package com.solderia.kds;

import java.util.ArrayList;

public class SquareOrder {
    public ArrayList<TicketItem> items;
    public long ticketID;
    public String ticketName;
    public String checkTime;
    public String currentTime;

    public SquareOrder(ArrayList<TicketItem> items, long ticketID, String ticketName, String termName, String checkTime, String currentTime) {
        this.items = items;
        this.ticketID = ticketID;
        this.ticketName = ticketName;
        this.termName = termName;
        this.checkTime = checkTime;
        this.currentTime = currentTime;
    }

    public String termName;
}

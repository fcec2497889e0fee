/*
 * Pairs a ticket ID with an event type code; the constants define codes 0 to 4 for the type field.
 */
package com.solderia.kds;

public class TicketEvent {
    public static final int NEW_ORDER = 0;
    public static final int BUMPED = 1;
    public static final int RECALLED = 2;
    public static final int UPDATE_BACKGROUND = 4;
    public static final int RESET_SCREEN = 3;
    public long ticketID;
    public int type;

    public TicketEvent(long ticketID, int type)
    {
        this.ticketID = ticketID;
        this.type = type;
    }
}

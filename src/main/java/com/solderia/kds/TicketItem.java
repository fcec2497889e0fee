/*
 * One ticket line made of a quantity and text. An empty qty marks a sub-line, which is shown
 * indented and in blue rather than black.
 */
package com.solderia.kds;

import android.graphics.Color;

public class TicketItem {

    public String item;
    public String qty;

    public TicketItem(String qty, String item)
    {
        this.qty = qty;
        this.item = item;
    }
    public TicketItem() {
        // Empty constructor
    }

    /**
     * Needs qty to be set; the no-arg constructor leaves it null.
     */
    public String formatItemName() {
        if (!qty.isEmpty()) {
            return qty + " - " + item.trim();
        } else {
            return "    " + item.trim();
        }
    }

    public int getColor(Itemattrib itemattr){
        if (!qty.isEmpty()){
            return (Color.BLACK);
        }else{
            return (Color.BLUE);
        }
    }

}

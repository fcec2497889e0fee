/*
 * Groups a flat TicketItem list into main items. Each group holds one Item together with the names
 * of the lines that follow it as modifiers.
 */
package com.solderia.kds;

import java.util.ArrayList;
import java.util.List;

public class TicketItemWithModifiers {
    Item item;
    List<String> modifiers;

    public TicketItemWithModifiers(Item item, List<String> mods) {
        this.item = item;
        this.modifiers = mods;
    }

    /**
     * The first item always opens a group. Later items whose Item.quantity is above 0 close that
     * group and open the next, and other items join its modifiers. Quantities 2, 0, 0, 1 give two
     * groups, the first with two modifiers. An empty list gives an empty result.
     */
    public static List<TicketItemWithModifiers> getTicketItemWithModifiers(ArrayList<TicketItem> items) {
        Item mainItem = null;
        List<String> mods = new ArrayList<>();
        List<TicketItemWithModifiers> ticketWithMods = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (mainItem == null) {
                mainItem = new Item(items.get(i));
            } else {
                Item newItem = new Item(items.get(i));
                if (newItem.quantity > 0) {
                    TicketItemWithModifiers newTicketWithMods = new TicketItemWithModifiers(mainItem, mods);
                    ticketWithMods.add(newTicketWithMods);
                    mods = new ArrayList<>();
                    mainItem = newItem;
                } else {
                    mods.add(newItem.name);
                }
            }
        }
        if (mainItem != null) {
            TicketItemWithModifiers newTicketWithMods = new TicketItemWithModifiers(mainItem, mods);
            ticketWithMods.add(newTicketWithMods);
        }

        return ticketWithMods;
    }
}

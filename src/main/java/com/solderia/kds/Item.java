/*
 * Turns ticket lines into items with attached modifiers. The constructor parses the line's
 * quantity, using 0 when it is not a whole number. getItemWithModifiers starts a new item at each
 * line with a positive quantity and attaches the other lines to the preceding item as modifiers.
 */
package com.solderia.kds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Item implements Serializable {
    public String name;
    public int quantity;
    public List<Modifier> modifiers;

    public Item() {
    }

    public Item(TicketItem tkItem) {
        name = tkItem.item;
        try {
            // Null or non-integer text such as "1.5" throws here, and the quantity becomes 0,
            // which makes the line a modifier.
            quantity = Integer.valueOf(tkItem.qty);
        } catch (Exception e) {
            quantity = 0;
        }
    }
    public static List<Item> getItemWithModifiers(ArrayList<TicketItem> ticketItems) {

        List<Item> items = new ArrayList<>();
        Item mainItem = null;
        List<Modifier> mods = new ArrayList<>();

        for (int i = 0; i < ticketItems.size(); i++) {

            // The first line always becomes a main item, even when its quantity is 0.
            if (mainItem == null)
                mainItem = new Item(ticketItems.get(i));
            else {
                Item newItem = new Item(ticketItems.get(i)); // the one that we are looking at now

                // Example: Burger 1, Cheese 0, Fries 2 gives Burger with [Cheese] and Fries with
                // no modifiers; negative quantities also become modifiers.
                if (newItem.quantity > 0) {
                    mainItem.modifiers = mods;
                    items.add(mainItem);
                    mods = new ArrayList<>();
                    mainItem = newItem;
                } else {
                    mods.add(new Modifier(newItem.name));
                }
            }
        }

        // The last item is added here; empty input returns an empty list.
        if (mainItem != null) {
            mainItem.modifiers = mods;
            items.add(mainItem);
        }

        return items;
    }

}

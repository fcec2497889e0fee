/*
 * Default font sizes and color names for items and their modifiers.
 */
package com.solderia.kds;

public final class Itemattrib {
    public int     itemFontsize = 4;
    public int     modifierFontsize = 3;
    public String  itemColor = "Black";
    public String    modiferColor = "Blue";

}

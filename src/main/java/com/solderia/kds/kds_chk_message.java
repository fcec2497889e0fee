/*
 * Message pairing an action string with a check and its items.
 */
package com.solderia.kds;

import java.util.ArrayList;

public class kds_chk_message {

	public ArrayList<kds_itemdata> items;
	
	public String action;

	public kds_check check;
	
}

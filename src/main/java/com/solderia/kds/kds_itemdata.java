/*
 * Plain data holder for one item's text, qty and mod1 value.
 */
package com.solderia.kds;

public class kds_itemdata {

	public String item;
	public int qty; 
	public int mod1;
	
	public kds_itemdata(){
	}
}

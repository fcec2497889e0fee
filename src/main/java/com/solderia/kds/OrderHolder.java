/*
 * Wraps one Order, set by the constructor, in a public field.
 */
package com.solderia.kds;

public class OrderHolder {
	
	public OrderHolder(Order o){
		order = o;
	}

	public Order order;
}

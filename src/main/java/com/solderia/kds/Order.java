/*
 * Serializable ticket holding its items; the constructor fills ticket, name, terminal, order time
 * and items.
 */
package com.solderia.kds;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable{
	public long ticket;
	public String name;
	public String terminal;
	public String ordered_at;
	public List<Item> items;
    

    public int id;
    public String bumped_at;

	public String created_at;
    public String updated_at;
    
	/**
	 * id, bumped_at, created_at and updated_at stay at 0 or null here.
	 */
	public Order(long ticket, String name, String terminal, String ordered_at, List<Item> items){
		this.ticket = ticket;
		this.name = name;
		this.terminal = terminal;
		this.ordered_at = ordered_at;
		this.items = items;
	}
}

/*
 * Wraps a single name string, set once by the constructor.
 */
package com.solderia.kds;

public class Modifier {
	String name;
	public Modifier(String name){
		this.name = name;
	}
}

package com.solderia.kds;

public class Modifier {
	String name;
	public Modifier(String n){
		this.name = n;
	}
}

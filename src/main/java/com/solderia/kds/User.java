/*
 * Plain data holder for a user's id, name and email.
 */
package com.solderia.kds;

public class User {
	
	public int id;
	public String name;
	public String email;

}

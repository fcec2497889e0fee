/*
 * Holds a login reply: status, authentication token, device and user.
 */
package com.solderia.kds;

public class Login {
	
	public String status;
	public String authentication_token;
	public AndroidDevice device;
	public User user;
}

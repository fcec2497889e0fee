/*
 * Pairs a status code with a success flag, both set at construction.
 */
package com.solderia.kds;

public class PostResponse {
	public PostResponse(int status, boolean success){
		this.status = status;
		this.success = success;
	}
	int status;
	boolean success;
}

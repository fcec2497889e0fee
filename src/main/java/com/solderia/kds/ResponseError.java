/*
 * Holds a single errors string field from a server reply.
 */
package com.solderia.kds;

public class ResponseError {
	public String errors;
}

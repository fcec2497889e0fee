/*
 * Holds an error code and its message as public strings.
 */
package com.solderia.kds;

public class Error {
    public String error;
    public String error_message = null;
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.solderia.kds;

public class SignInEvent {
}

/*
 * Carries one package-private boolean success flag.
 */
package com.solderia.kds;

public class Success {
    boolean success;
}

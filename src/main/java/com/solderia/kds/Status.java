/*
 * Result codes for posting orders and bumps: negative values are errors, positive values success.
 */
package com.solderia.kds;

public class Status {

    public static final int ErrorPostingOrder = -1;
    public static final int ErrorPostingBump = -2;
    public static final int PostOrderSuccessful = 1;
    public static final int PostBumpSuccessful = 2;
}

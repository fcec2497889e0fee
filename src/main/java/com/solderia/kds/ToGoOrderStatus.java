/*
 * Pairs an order ID with an integer status, both package-private.
 */
package com.solderia.kds;

public class ToGoOrderStatus {
    int OrderStatus;
    int OrderId;
}

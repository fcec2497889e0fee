/*
 * Holds one subscription's service start date as a plain string.
 */
package com.solderia.kds;

public class Subscription {
    public String service_start_date;
}

/*
 * Wraps a single Subscription in a package-private field.
 */
package com.solderia.kds;

public class SubscriptionHolder {
    Subscription subscription;
}

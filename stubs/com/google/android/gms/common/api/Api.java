package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' API token, as handed to GoogleApiClient.Builder.addApi; not
 * the real library.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

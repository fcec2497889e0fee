/*
 * Groups an authentication token with a User and an AndroidDevice.
 */
package com.solderia.kds;

public class AndroidDeviceHolder {
    public String authentication_token;
    public User user;
    public AndroidDevice device;
}

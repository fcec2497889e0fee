/*
 * A network device's id, type, IP and name; it displays as its name.
 */
package com.solderia.kds;

public class Device {
    int id;
    int deviceType;
    String deviceIP;
    String deviceName;

    @Override
    public String toString () {
        return deviceName;
    }
}

package com.solderia.kds;

import java.util.List;

/**
 * Holds a list of AndroidDevice objects in its devices field.
 */
public class AndroidDeviceList {
    List<AndroidDevice> devices;
}

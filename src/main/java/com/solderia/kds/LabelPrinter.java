/*
 * Pairs a label printer's MAC address with its IP address.
 */
package com.solderia.kds;

public class LabelPrinter {
	public String macAddress;
	public String ipAddress;
}

/*
 * Printer id and name; toString returns the name, null if unset.
 */
package com.solderia.kds;

public class PrinterType {
	int printerID;
	
	String printerName;
	
	@Override
	public String toString() {
		
		return printerName;
	}
}

/*
 * One printer-table row, its _id and printerText, as getOrders reads it.
 */
package com.solderia.kds;

class PrinterOrder {
	public long id;
	public String order;
}

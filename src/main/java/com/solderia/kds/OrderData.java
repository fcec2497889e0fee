/*
 * Request record that KdsServerService fills and serializes to JSON per batch.
 */
package com.solderia.kds;

class OrderData {

	public String MAC_ADDRESS;
	public String POS;
	public String WIFI;
	public String ORDERS;
}

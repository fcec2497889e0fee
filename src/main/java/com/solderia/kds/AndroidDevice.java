/*
 * A device record with an id and a name, printed as its name.
 */
package com.solderia.kds;

public class AndroidDevice {

	public int id;
	public String name;

	@Override
	public String toString() {
		return name;
	}
}

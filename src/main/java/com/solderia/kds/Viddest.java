/*
 * Plain data holder for a video device's number, name, options and master value.
 */
package com.solderia.kds;

public class Viddest {

	public int VideoDeviceNo;
	public String Name;
	public int destoptions;
	public int kdsdestoptions;
	public int master;
	
	public Viddest()
	{
		
	}
}

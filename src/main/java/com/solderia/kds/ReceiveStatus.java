package com.solderia.kds;

import java.util.ArrayList;

public class ReceiveStatus {

	public static int PRINT_READY = 1;
	public static int PRINT_IN_PROCESS = 2;
	public static int PRINT_SUCCESSFUL = 3;
	
	public String receivedIP;
	public int currentStatus = PRINT_READY;
	
	public ReceiveStatus(String ip){
		receivedIP = ip;
	}
	
	public static ReceiveStatus findCurrentStatusForIpAddress(String ipAddress, ArrayList<ReceiveStatus> receivedArray){
		ReceiveStatus returnedValue = null;
		
		//look through entire received array to find a status received
		for (int i = 0; i < receivedArray.size(); i++) {
			//got the object so return it back
			ReceiveStatus currStat = receivedArray.get(i);
			if (currStat.receivedIP.contentEquals(ipAddress)){
				returnedValue = currStat;			
				//got the proper obj so exit
				break;
			}
		}
		
		
		return returnedValue;
	}
	
	public String toString(){
		return "IP: " + receivedIP + " Status: " + currentStatus;
	}
}

package com.solderia.kds;

public class PosMsg {
	public PosMsg(String msg){
		//check if this message is json or xml
		if(msg.indexOf("[{\"") == 0){
			bIsJson = true;
		}
		else{
			bIsJson = false;
		}
	}
	int messagetype;
	boolean bIsJson;
	kds_chk_message[] messages;
}

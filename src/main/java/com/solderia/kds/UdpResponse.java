/*
 * Builds a fixed 302-byte record in which network settings and ASCII labels sit at fixed offsets.
 * Dotted IPv4 strings are turned into 8-digit hex strings by GetOctet and kept in fields; the MAC
 * address is kept with its colons removed. SetData then writes those hex strings as raw bytes and
 * the labels as ASCII into a fresh zeroed array, and sets the last byte to 2. SetNetworkandGetData
 * runs the whole path in one call, and ToBytes builds the record only when no array exists yet.
 */
package com.solderia.kds;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class UdpResponse {
	
	/**
	 * Null until SetData or StarUpdStruc runs; once set, ToBytes returns this same array.
	 */
	private byte[] data;
	private String Bcast = "STR_BCAST";
	private String LocalIp = "";
	private String DHCP = "DHCP";
	private String Mask = "";
	private String Gateway = "";
	/**
	 * Hex digits only, e.g. "00:11:22:33:44:55" is stored as "001122334455" and becomes 6 bytes.
	 */
	private String MAC = "";
	private String Name = "Fresh";
	private String KDS = "KDS";
	private String Printer = "PRINTER";
	
	
	public UdpResponse(){
	}
	
	/**
	 * The array is allocated before the host lookup, so even on UnknownHostException data is a
	 * zeroed array, and a later ToBytes returns it without running SetData.
	 */
	public void StarUpdStruc(){
		InetAddress addr;
		
		try {
			data = new byte[302];
			addr = InetAddress.getLocalHost();
			SetNetworkInfo(addr);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
	}
	
	public void SetNetworkInfo(InetAddress adr){
		
	}
	
	/**
	 * Parses a decimal octet and returns lowercase hex, padded to two digits below 16: "5" gives
	 * "05", "192" gives "c0"; non-numeric text throws NumberFormatException, and values over 255
	 * give three digits.
	 */
	private String GetOctet(String oct){
		int value = Integer.parseInt(oct); 
		String padding = "";
		
		if(value < 16)
			padding = "0";
		
		return padding + Integer.toHexString(value);
	}
	
	/**
	 * Each address needs at least four dot-separated parts or indexing throws; only the fields
	 * change, so SetData must run afterwards for the bytes to reflect them.
	 */
	public void SetNetworkIp(String Ip, String Mask, String DefGway){
		// split takes a regular expression, so the dot is escaped to match a literal dot.
		String delimiter = "\\.";
		String[] s = Ip.split(delimiter);

	    LocalIp = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);
	    
		s = Mask.split(delimiter);		
	    // this. is required because the Mask parameter shadows the field.
	    this.Mask = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);
	    
	    s = DefGway.split(delimiter);		
	    Gateway = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);
	}
	
	public byte[] SetNetworkandGetData(String Ip, String Mask, String DefGway, String macAddress){
		String delimiter = "\\.";
		String[] s = Ip.split(delimiter);

	    LocalIp = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);
	    
		s = Mask.split(delimiter);
	    this.Mask = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);
	    
	    s = DefGway.split(delimiter);
	    Gateway = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);

	    // Colons are removed so the pairs of hex digits can be packed by setStringToByteArray at
	    // offset 78.
	    MAC = macAddress.replaceAll(":", "");
	    SetData();
	    return data;
	}
		
	/**
	 * Returns the Bcast label only, not the record contents.
	 */
	public String ToString(){
		return Bcast;		
	}
	
	public byte[] ToBytes(){

		if(data == null)
			SetData();
		
		return data;
		
	}
	
	/**
	 * Allocates a new array each time, so arrays returned earlier are not altered by later
	 * rebuilds.
	 */
	public void SetData(){
		int StructLen = 302;
        
		data = new byte[StructLen];
		
		Arrays.fill(data, 0, data.length, (byte)0);

        // Layout: Bcast at 0, MAC 6 bytes at 78, IP 4 bytes at 88, DHCP at 92, mask at 108,
        // gateway at 112, Name at both 140 and 172, KDS at 204, Printer at 268.
        setStringToByteArrayEncoded(Bcast, 0);
        
        setStringToByteArray(MAC, 78);
        Log.i("Mac","Hex: " + MAC);
        setStringToByteArray(LocalIp, 88);
        Log.i("LocalIp","Hex: " +LocalIp);
        setStringToByteArrayEncoded(DHCP, 92);
        Log.i("DHCP","Hex: " +VideoConf.hexEncode(DHCP.getBytes()));
        setStringToByteArray(Mask, 108);
        Log.i("Mask","Hex: " +Mask);
        setStringToByteArray(Gateway, 112);
        Log.i("Gateway","Hex: " +Gateway);
        setStringToByteArrayEncoded(Name, 140);
        Log.i("Name","Hex: " +VideoConf.hexEncode(Name.getBytes()));
        setStringToByteArrayEncoded(Name, 172);
        setStringToByteArrayEncoded(KDS, 204);
        Log.i("KDS","Hex: " +VideoConf.hexEncode(KDS.getBytes()));
        setStringToByteArrayEncoded(Printer, 268);
        Log.i("Printer","Hex: " +VideoConf.hexEncode(Printer.getBytes()));
        
        data[301] = 2;
        
	}
	
	/**
	 * Packs each pair of hex characters into one byte from Offset on: "0a000001" gives 0x0a, 0x00,
	 * 0x00, 0x01; an odd-length string throws StringIndexOutOfBoundsException.
	 */
	private void setStringToByteArray(String s, int Offset) { 
	    int len = s.length(); 
	    for (int i = 0; i < len; i += 2) { 
	        data[i / 2 + Offset] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16)); 
	    }
	    
	     
	  }
	
	/**
	 * Copies one ASCII byte per character with no length limit, so a long string runs into the
	 * following offsets and throws once it passes byte 301.
	 */
	private void setStringToByteArrayEncoded(String s, int Offset){
		byte[] b = null;
		try {
			b = s.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int len = s.length();
		for(int i = 0 ; i < len ; i++)
			data[Offset + i] = b[i];
	}
	
}

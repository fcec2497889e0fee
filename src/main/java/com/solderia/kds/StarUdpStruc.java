/*
 * Builds a fixed 302-byte record. SetData zero-fills the array, writes each field at a fixed
 * offset either as ASCII text or as bytes from a hex string, and sets the last byte to 0x02.
 * Network fields are held as hex text. SetNetworkIp or SetNetworkandGetData fills them from
 * dotted-decimal strings and a colon-separated MAC, and they reach data only when SetData runs
 * again. ToBytes builds the record once if none exists and otherwise returns the array as last
 * built.
 */
package com.solderia.kds;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class StarUdpStruc {
    private String Star_Bcast = "STR_BCAST";
    private String Star_Rs = "RS.1.0.1.";
    private String Star_buf1 = "012E00220074008A012C00";
    private String Star_Tspl = "RSP742LAN";
    private String Star_Firmware = "200.110.100";
    private String Star_buf2 = "310000116207409A00000000";
    private String Star_LocalIp = "";
    private String Star_DHCP = "DHCP";
    private String Star_Mask ="";
    private String Star_Gateway ="";
    private String Star_MAC = "";
    private String Star_buf3 = "00160000000000000000000000000000";
    private String Star_buf4 = "30010000300000A2";
    private String Star_Vendor = "Star";
    private String Star_Vendor1 = "STAR";
    private String Star_Model = "SP742 (STR_T-001)";
    private String Star_Device = "PRINTER";

    /**
     * Null until SetData runs; each SetData call replaces it with a new array.
     */
    private byte[] data;


    public void StarUpdStruc()
    {
        try
        {
            data = new byte[302];
            InetAddress addr = InetAddress.getLocalHost();
            SetNetworkInfo(addr);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }

    public void SetNetworkInfo(InetAddress adr){

    }
    /**
     * Turns one decimal octet into two hex digits, so 10 gives "0a" and 255 gives "ff"; only
     * values from 0 to 255 yield exactly two digits.
     */
    private String GetOctet(String oct){
        int value = Integer.parseInt(oct);
        return ((value < 16) ? "0" : "") + Integer.toHexString(value);
    }

    /**
     * Each argument needs at least four dot-separated decimal parts, or indexing or parsing
     * throws. data is not rebuilt here.
     */
    public void SetNetworkIp(String Ip,String Mask,String DefGway){
        String delimiter = "\\.";
        String[] s = Ip.split(delimiter);
        Star_LocalIp = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);
        s = Mask.split(delimiter);
        Star_Mask = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);
        s = DefGway.split(delimiter);
        Star_Gateway = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);

    }

    /**
     * Uses the same parsing as SetNetworkIp, then adds the MAC with its colons removed and
     * rebuilds data.
     */
    public byte[]  SetNetworkandGetData(String Ip,String Mask,String DefGway,String macAddress){
        String delimiter = "\\.";
        String[] s = Ip.split(delimiter);
        Star_LocalIp = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);
        s = Mask.split(delimiter);
        Star_Mask = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);
        s = DefGway.split(delimiter);
        Star_Gateway = GetOctet(s[0]) + GetOctet(s[1]) + GetOctet(s[2]) + GetOctet(s[3]);

        Star_MAC = macAddress.replaceAll(":","");
        SetData();
        return data;
    }

    public String ToString(){
        return Star_Bcast;
    }

    public byte[] ToBytes(){
        if(data == null)
            SetData();
        return data;
    }
    /**
     * Fields sit back to back. For example, the 11 bytes from Star_buf1 fill 24 to 34 and
     * Star_Tspl starts at 35, and the four IP bytes fill 88 to 91 before Star_DHCP at 92. Network
     * fields not yet set write no bytes and stay zero.
     */
    public void SetData()
    {
        data = new byte[302];
        Arrays.fill(data, 0, data.length, (byte)0x00);


        setStringToByteArrayEncoded(Star_Bcast, 0);        // 000
        setStringToByteArrayEncoded(Star_Rs, 16);          // 010
        setStringToByteArray(Star_buf1, 24);               // 018
        setStringToByteArrayEncoded(Star_Tspl,35);  // 023
        setStringToByteArrayEncoded(Star_Firmware, 52);    // 034

        setStringToByteArray(Star_MAC, 78);                // 04e  //MAC address
        setStringToByteArray(Star_LocalIp, 88);            // 058
        setStringToByteArrayEncoded(Star_DHCP, 92);        // 05c
        setStringToByteArray(Star_Mask, 108);              // 06c
        setStringToByteArray(Star_Gateway, 112);           // 070

        setStringToByteArray(Star_buf3,116);               // 074
        setStringToByteArray(Star_buf4,132);               // 084
        setStringToByteArrayEncoded(Star_Vendor, 140);     // 08c
        setStringToByteArrayEncoded(Star_Vendor1, 172);    // 0ac
        setStringToByteArrayEncoded(Star_Model, 204);      // 0cc
        setStringToByteArrayEncoded(Star_Device, 268);     // 10c
        data[301] = 0x02;
    }

    /**
     * The hex text must have even length. Each pair lands at Offset + i/2, with only the array's
     * own bounds as a limit.
     */
    private void setStringToByteArray(String s, int Offset) //HexString
    {
        int len = s.length();
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2 + Offset] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
    }

    /**
     * Copies one byte per character with no terminator; the zero-filled array supplies the
     * padding. In US-ASCII, non-ASCII characters become "?".
     */
    private void setStringToByteArrayEncoded(String s, int Offset)
    {
        byte[] b = null;
        try {
            b = s.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int len = s.length();
        for (int i = 0; i < len; i++)
        {
            data[Offset+i] = b[i];
        }
    }


}

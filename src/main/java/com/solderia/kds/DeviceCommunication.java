package com.solderia.kds;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceCommunication {

    // Tracks the emulated printer state for one client, keyed by its IP address



    private int privatePointOfSaleSquare = 1;
    private int privatePointOfSaleAndroid = 2;

    private String privatePrinterCommand = "1B";

    private String privateStatus0 = "2386000000000000000000";
    private String privateStatus2 = "2386020000000002000000";
    private String privateStatus4 = "2386020000000004000000";
    private String privateStatus6 = "2386020000000006000000";
    private String privateStatus42 = "238600000000000400001231313A42000B1B232A2C5337332E330A003B"
            .toLowerCase(Locale.US);
    private String privateDashedLine = "2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D"
            .toLowerCase(Locale.US);
    private String privatePrintData = "1B1D03040000".toLowerCase(Locale.US);
    private String privateInitializeEtb = "1B1E4500".toLowerCase(Locale.US);
    private String privateUpdateEtb = "17";
    private String privateInquireStatus = "1B0601".toLowerCase(Locale.US);
    private String privateInitializeProcessing = "1B1D03030000".toLowerCase(Locale.US);
    private String privateInitializeCommand = "1B40".toLowerCase(Locale.US);
    private String privateAndroidInitialize = "1B232A0A00".toLowerCase(Locale.US);
    private String privateSemiColon = "3A".toLowerCase(Locale.US);
    private String privateSquareIosStartOrder = "1B573100".toLowerCase(Locale.US);

    public static final int privateProcessing = 2;
    public static final int privateComplete = 3;
    public static final int privateStart = 1;

    public int status;

    public int pos = privatePointOfSaleAndroid;
    public int inquireStatusCount = 0;

    public String ipAddress;

    public DeviceCommunication( String ipAddress ) {
        this.ipAddress = ipAddress;
    }

    public static DeviceCommunication findCurrentStatusForIpAddress(String ipAddress, ArrayList<DeviceCommunication> receivedArray) {
           for(int i=0;i<receivedArray.size();i++) {
             DeviceCommunication c = receivedArray.get(i);
               if(c.ipAddress.contentEquals(ipAddress))
               {
                   return c;
               }
           }
        return null;
        }

    public String getTcpResponse9101 () {
    String response;
    switch(status) {
        case privateStart:
            response = privateStatus4;
            break;
        case privateProcessing:
            if( pos == privatePointOfSaleSquare )
                response = privateStatus0;
            else
                response = privateStatus2;
            break;
        case privateComplete:
            response = privateStatus4;
            break;
        default:
            response = privateStatus4;
            break;
    }

        return response;
}

    public List<String> getTcpResponse(String recievedBuffer) {
        List<String> printerResponses = new ArrayList<String>();
        String beginningOfPrinterMessageString  = "1b";

        String[] printerMessages = recievedBuffer.split(beginningOfPrinterMessageString);

        for (int n = 0; n < printerMessages.length; n++) {
            String message = printerMessages[n];

            String printerMessage = beginningOfPrinterMessageString + message;

            Log.i("Device Communication", "Printer Message: " + printerMessage);


            if (printerMessage.contains(privatePrintData) || (printerMessage.contains(privateInitializeEtb))) {
                // print data and ETB initialization get no reply
            }
            else if ( printerMessage.contains(privateInquireStatus) ) {
                Log.i("Device Communication", "Update Status 6 0");
                printerResponses.add(privateStatus6);
                printerResponses.add(privateStatus0);

                /* After 3 inquire status commands switch to square */
                inquireStatusCount++;
                if (inquireStatusCount>=3) pos = privatePointOfSaleSquare;
            }
            else if ( printerMessage.contains(privateInitializeProcessing) || printerMessage.contains(privateInitializeCommand)) {
                // no reply for these commands
            }
            else if ( printerMessage.contains(privateAndroidInitialize) ) {
                /* 1B 23 2A is ESC # * */
                Log.i("Device Communication", "Update Android");
                pos = privatePointOfSaleAndroid;
                printerResponses.add(privateStatus42);
            }

            // an ETB byte: the two characters at a byte's place in the hex text
            if ( printerMessage.matches("(..)*" + privateUpdateEtb + ".*") ) {
                if( pos == privatePointOfSaleAndroid ) {
                    Log.i("Device Communication", "Update ETB");
                    status = privateProcessing;
                }
            }
        }

        return printerResponses;
    }

}

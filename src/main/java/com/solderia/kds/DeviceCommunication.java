/*
 * Answers printer command messages that arrive as lowercase hex text, one instance for each client
 * IP address. getTcpResponse splits a received buffer into commands that start with "1b" and
 * returns the hex replies to send back. While doing so it switches pos between the Android and
 * Square client kinds and sets status on an ETB byte. getTcpResponse9101 then picks a single
 * status reply from pos and status. Instances live in a caller's list and are looked up with
 * findCurrentStatusForIpAddress.
 */
package com.solderia.kds;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceCommunication {

    // Tracks the emulated printer state for one client, keyed by its IP address



    private int pointOfSaleSquare = 1;
    /**
     * pos starts at this value and switches to the Square value after three status inquiries.
     */
    private int pointOfSaleAndroid = 2;

    private String printerCommand = "1B";

    /**
     * status0 to status6 contain only digits, so unlike the strings below they need no
     * lowercasing.
     */
    private String status0 = "2386000000000000000000";
    private String status2 = "2386020000000002000000";
    private String status4 = "2386020000000004000000";
    private String status6 = "2386020000000006000000";
    private String status42 = "238600000000000400001231313A42000B1B232A2C5337332E330A003B"
            .toLowerCase(Locale.US);
    private String dashedLine = "2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D2D"
            .toLowerCase(Locale.US);
    /**
     * Lowercased with Locale.US so that the contains() checks match text split on a lowercase "1b"
     * whatever the device locale.
     */
    private String printData = "1B1D03040000".toLowerCase(Locale.US);
    private String initializeEtb = "1B1E4500".toLowerCase(Locale.US);
    private String updateEtb = "17";
    private String inquireStatus = "1B0601".toLowerCase(Locale.US);
    private String initializeProcessing = "1B1D03030000".toLowerCase(Locale.US);
    private String initializeCommand = "1B40".toLowerCase(Locale.US);
    private String androidInitialize = "1B232A0A00".toLowerCase(Locale.US);
    private String semiColon = "3A".toLowerCase(Locale.US);
    private String squareIosStartOrder = "1B573100".toLowerCase(Locale.US);

    public static final int PROCESSING = 2;
    public static final int COMPLETE = 3;
    public static final int START = 1;

    /**
     * Starts at 0, which matches no case, so getTcpResponse9101 answers with status4 as it does
     * for START.
     */
    public int status;

    public int pos = pointOfSaleAndroid;
    /**
     * Counts inquiries over the object's life; it is not reset when pos goes back to Android.
     */
    public int inquireStatusCount = 0;

    public String ipAddress;

    public DeviceCommunication( String ipAddress ) {
        this.ipAddress = ipAddress;
    }

    /**
     * A linear scan with an exact content match that returns the first entry for the address, or
     * null when none matches.
     */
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
    // Only PROCESSING gives different answers, status0 for Square and status2 for Android; every
    // other status gives status4.
    switch(status) {
        case START:
            response = status4;
            break;
        case PROCESSING:
            if( pos == pointOfSaleSquare )
                response = status0;
            else
                response = status2;
            break;
        case COMPLETE:
            response = status4;
            break;
        default:
            response = status4;
            break;
    }

        return response;
}

    public List<String> getTcpResponse(String recievedBuffer) {
        List<String> printerResponses = new ArrayList<String>();
        String beginningOfPrinterMessageString  = "1b";

        // The separator is removed by split and added back to each piece. For example "1b40"
        // splits into "" and "40", which are checked as "1b" and "1b40".
        String[] printerMessages = recievedBuffer.split(beginningOfPrinterMessageString);

        for (int n = 0; n < printerMessages.length; n++) {
            String message = printerMessages[n];

            String printerMessage = beginningOfPrinterMessageString + message;

            Log.i("Device Communication", "Printer Message: " + printerMessage);


            // The first matching branch wins, so a message that holds both print data and a status
            // inquiry gets no inquiry reply.
            if (printerMessage.contains(printData) || (printerMessage.contains(initializeEtb))) {
                // print data and ETB initialization get no reply
            }
            else if ( printerMessage.contains(inquireStatus) ) {
                Log.i("Device Communication", "Update Status 6 0");
                // Two replies are added in this order, status6 and then status0.
                printerResponses.add(status6);
                printerResponses.add(status0);

                /* After 3 inquire status commands switch to square */
                inquireStatusCount++;
                // On the third inquiry seen by this object, the count reaches 3 and the client is
                // treated as Square from then on.
                if (inquireStatusCount>=3) pos = pointOfSaleSquare;
            }
            else if ( printerMessage.contains(initializeProcessing) || printerMessage.contains(initializeCommand)) {
                // no reply for these commands
            }
            else if ( printerMessage.contains(androidInitialize) ) {
                /* 1B 23 2A is ESC # * */
                Log.i("Device Communication", "Update Android");
                // Because inquireStatusCount is kept, once it has reached 3 the next inquiry sets
                // Square again at once.
                pos = pointOfSaleAndroid;
                printerResponses.add(status42);
            }

            // an ETB byte: the two characters at a byte's place in the hex text
            if ( printerMessage.matches("(..)*" + updateEtb + ".*") ) {
                // Only Android clients move to PROCESSING on an ETB byte. For example "1b17"
                // matches because "17" sits at a byte position, but "1b2170" does not.
                if( pos == pointOfSaleAndroid ) {
                    Log.i("Device Communication", "Update ETB");
                    status = PROCESSING;
                }
            }
        }

        // The list is empty when no message in the buffer needed a reply.
        return printerResponses;
    }

}

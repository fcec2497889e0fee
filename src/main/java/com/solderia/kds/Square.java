/*
 * Turns a raw printer byte stream into SquareOrder records, each holding a list of TicketItem
 * lines. The buffer is hex-encoded and split into checks by separateChecks, then each check goes
 * through one of the parseTicket variants. A variant decodes the hex back to text and slices it at
 * the dashed lines: a header with the order name and time comes before the first, an optional
 * pickup or order-mode section follows it, the item lines sit between it and the last, and the
 * terminal name follows the last. getAllItems or getAllItemsSquare then sort the item lines by the
 * byte markers they contain, using getArrayOfLines to split them. Every method is static and no
 * state is shared; parse failures are caught, so a check ends up null or is left out.
 */
package com.solderia.kds;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Square {



    /**
     * Parses every check in one received buffer and keeps only those that parse to a non-null
     * order. The result keeps the order of the checks in the buffer.
     */
    public static ArrayList<SquareOrder> parseTicket(byte[] checkReceivedData) {
        ArrayList<SquareOrder> ticketList = new ArrayList<SquareOrder>();
        ArrayList<String> checksListFromInput = separateChecks(checkReceivedData);

        for (int i=0; i < checksListFromInput.size(); i++){
            SquareOrder thisTicket = parseTicket(checksListFromInput.get(i));
            if (thisTicket != null){
                //tickets of one job can be parsed within the same millisecond; each needs its own ID
                if (ticketList.size() > 0 && thisTicket.ticketID <= ticketList.get(ticketList.size() - 1).ticketID) {
                    thisTicket.ticketID = ticketList.get(ticketList.size() - 1).ticketID + 1;
                }
                ticketList.add(thisTicket);
            }

        }


        return ticketList;
    }


    /**
     * Expects upper-case hex text of one check, as separateChecks produces it. It returns null
     * when any step of the text parsing throws, because the outer catch swallows the exception.
     */
    public static SquareOrder parseTicket(String checkReceived) {
        SquareOrder thisOrder = null;

        // A check whose hex contains this sequence goes to SquareIOs.parseTicket as it is, and
        // none of the slicing below runs for it.
        if (checkReceived.contains("1B0601")){
            thisOrder = SquareIOs.parseTicket(checkReceived);
        } else {
            try {


                boolean android = false;

                // This sequence marks the check as Android, and that flag enables appending a time
                // found below the header line. The removals work on the hex text before decoding,
                // so they must run here. The longer list of sequences is stripped only when 1B45
                // or 1B46 is present.
                if (checkReceived.contains("1B5731")){
                    android = true;
                    checkReceived = checkReceived.replace("1B5731", "");

                    //try cleaning so byte array major disruptions from printer `1B45` `1B46`
                    if (checkReceived.contains("1B45") || checkReceived.contains("1B46")) {
                        checkReceived = checkReceived.replaceAll("1B45", "");
                        checkReceived = checkReceived.replaceAll("1B46", "");
                        checkReceived = checkReceived.replaceAll("1B34", "");
                        checkReceived = checkReceived.replaceAll("1B35", "");
                        checkReceived = checkReceived.replaceAll("1B1D03030000", "");
                        checkReceived = checkReceived.replaceAll("1B5731", "");
                        checkReceived = checkReceived.replaceAll("1B2A7242", "");
                        checkReceived = checkReceived.replaceAll("1B1E4500", "");
                        checkReceived = checkReceived.replaceAll("1B232A", "");
                        checkReceived = checkReceived.replaceAll("1B1D03040000", "");
                    }
                }
                // Every index below is a character position in this decoded text, not in the hex.
                String checkReceivedString = hexStringToByteArrayToString(checkReceived);
                // A clock-based ID; the byte-array overload raises it when two checks get the same
                // value.
                long ticketID = System.currentTimeMillis();

                String startBytes = "0A00";
                String line = "---------------------";
                String pickup = "Pickup";
                String semi = ":";
                String orderMode = "";

                // Counts non-overlapping dashed lines; the count decides whether an order-mode
                // section is looked for.
                int countOfDashedLines = countSubStringOccurrencesInString(checkReceivedString, line);

                byte[] startByteArray = hexStringToByteArray(startBytes);
                // The two characters decoded from 0A00. The header text starts right after their
                // first occurrence.
                String startByteArrayString = new String(startByteArray);


                int startIndex = checkReceivedString.indexOf(startByteArrayString);
                // When the start pair is absent, the search result of -1 is reset to 0, so after
                // adding the pair's length the header starts at index 2.
                if (startIndex == -1) {
                    startIndex = 0;
                }
                // At least two dashed lines are needed. With none, the header substring gets an
                // end of -1; with one, the items substring starts after its end. Either throws,
                // and the method returns null.
                int headerLineIndex = checkReceivedString.indexOf(line);
                int bottomLineIndex = checkReceivedString.lastIndexOf(line);

                startIndex += startByteArrayString.length();

                String termName = "";
                try {
                    // The terminal name is the trimmed text after the last dashed line, up to its
                    // first newline. If no newline follows, indexOf gives -1, the substring
                    // throws, and the placeholder text is used.
                    termName = checkReceivedString.substring(line.length() + bottomLineIndex).trim();
                    termName = termName.substring(0, termName.indexOf("\n"));
                } catch (Exception e) {
                    termName = "Error finding terminal Name!";
                }

                // The header runs from the start pair to the first dashed line and holds the order
                // name and the time.
                String headerAndTimeString = checkReceivedString.substring(startIndex, headerLineIndex).trim();
                String pickupTime = "";
                // This is the default item section, everything between the first and last dashed
                // lines; the pickup and order-mode branches below may narrow it.
                String itemsString = checkReceivedString.substring(line.length() + headerLineIndex, bottomLineIndex);


                try {

                    String pickupString = checkReceivedString.substring(line.length() + headerLineIndex);
                    // Only the first ten characters after the header line are searched for Pickup.
                    // If fewer than ten remain, this throws, and the catch leaves the defaults in
                    // place.
                    String checkForPickupString = pickupString.substring(0, 10);
                    int pickupIndex = checkForPickupString.indexOf(pickup);
                    if (pickupIndex != -1) {
                        pickupString = pickupString.substring(pickup.length() + pickupIndex);
                        int endPickupIndex = pickupString.indexOf(line);
                        // The pickup text is whatever lies between the word Pickup and the next
                        // dashed line, trimmed and prefixed with " Pickup:" so it can be appended
                        // to the order name.
                        pickupTime = " Pickup:" + pickupString.substring(0, endPickupIndex).trim();
                        String tempCheckReceived = checkReceivedString.substring(line.length() + headerLineIndex);
                        int index = tempCheckReceived.indexOf(line);

                        // The end index turns bottomLineIndex into an offset within
                        // tempCheckReceived, which starts 21 characters after headerLineIndex.
                        // Example: header line at 40 and bottom line at 200 give an end of 200 -
                        // 40 - 21 = 139.
                        itemsString = tempCheckReceived.substring(line.length() + index, bottomLineIndex - headerLineIndex - line.length());
                    } else {
                        // With no pickup and at least four dashed lines, the text between the
                        // second and third dashed lines is read as the order mode.
                        if (countOfDashedLines >= 4) {
                            String tempCheckReceived = checkReceivedString.substring(line.length() + headerLineIndex);
                            int index = tempCheckReceived.indexOf(line);


                            //on Android tickets the time can be printed below the header line, so append it to the header
                            if (android) {
                                try {
                                    if (headerAndTimeString.indexOf(semi) == -1) {
                                        String appendTime = tempCheckReceived.substring(0, index);
                                        if (appendTime.contains(semi)) {
                                            // This keeps the colon and the five characters after
                                            // it. For "12:30 PM" the colon is at 2, so the cut at
                                            // 8 keeps "12:30 PM". If fewer than five characters
                                            // follow the colon this throws, and the empty catch
                                            // leaves the header unchanged.
                                            headerAndTimeString += appendTime.substring(0, appendTime.lastIndexOf(semi) + 6);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            // This narrows the text to the part after the second dashed line,
                            // ending at the bottom line, using the same offset arithmetic as the
                            // pickup branch.
                            tempCheckReceived = tempCheckReceived.substring(line.length() + index, bottomLineIndex - headerLineIndex - line.length());
                            index = tempCheckReceived.indexOf(line);


                            orderMode = " " + tempCheckReceived.substring(0, index).trim();
                            // The items start at the third dashed line, which is kept.
                            // getAllItems' fallback skips any line that contains a dashed line.
                            itemsString = tempCheckReceived.substring(index);
                        } else if (android){
                            if (headerAndTimeString.indexOf(semi) == -1){
                                String tempCheckReceived = checkReceivedString.substring(line.length() + headerLineIndex);
                                int index = tempCheckReceived.indexOf(line);
                                String appendTime = tempCheckReceived.substring(0, index);
                                if (appendTime.contains(semi)){
                                    headerAndTimeString += appendTime.substring(0, appendTime.lastIndexOf(semi) + 6);
                                }

                            }
                        }

                    }
                } catch (Exception e) {
                    //***there's likely a better way to do this; all we're really trying to do here is look for
                    // items listed after "Pickup"
                }

                ArrayList<TicketItem> ticketItems = getAllItems(itemsString);

                //mark: main ticket creation
                int timeIndex = headerAndTimeString.lastIndexOf(semi);


                // When a line break comes after the colon, the time stops at that break and the
                // text after it is dropped.
                int lastLineBreak = headerAndTimeString.lastIndexOf("\n");

                Date creationDate = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // The creation stamp records when the check was parsed, formatted with a fixed
                // pattern in the US locale.
                String createdString = format.format(creationDate);

                // An empty item list gets a placeholder with quantity "1", so an order is still
                // built and the first-entry check below has an element to read.
                if (ticketItems.size() == 0) {
                    ticketItems.add(new TicketItem("1", "No Items"));
                }

                // A first entry with the empty quantity is taken off the list. Its text is
                // appended to the order mode unless it contains a colon.
                if (ticketItems.get(0).qty == "") {
                    if (!ticketItems.get(0).item.contains(semi)) {
                        orderMode = orderMode + " " + ticketItems.get(0).item;
                    }
                    ticketItems.remove(0);
                }

                // These debug prints use the same substrings as the name and time, so they also
                // throw when the colon index is below 5.
                System.out.println(headerAndTimeString.substring(0, timeIndex - 5).trim());
                System.out.println(headerAndTimeString.substring(timeIndex - 5).trim());
                // Apostrophes are stripped from the order name.
                String orderName = headerAndTimeString.substring(0, timeIndex - 5).replaceAll("'","").trim();

                // Both branches build the name the same way; they differ only in where the time
                // ends.
                if (lastLineBreak > 0 && lastLineBreak > timeIndex) {
                    thisOrder = new SquareOrder(ticketItems, ticketID, headerAndTimeString.substring(0, timeIndex - 5).replaceAll("'","").trim() + pickupTime + orderMode, termName, headerAndTimeString.substring(timeIndex - 5, lastLineBreak).trim(), createdString);
                } else {
                    thisOrder = new SquareOrder(ticketItems, ticketID, orderName + pickupTime + orderMode, termName, headerAndTimeString.substring(timeIndex - 5).trim(), createdString);
                }


            } catch (Exception e) {
            }
        }
        // The result is null when the SquareIOs parser returned null or when any step above threw.
        return thisOrder;

    }





    /**
     * Follows the same slicing as parseTicket(String), with these differences. It never delegates
     * to SquareIOs. A missing start pair is not reset, so -1 plus 2 starts the header at index 1.
     * The order mode is looked for at three or more dashed lines. No time is appended and no
     * placeholder item is added. It returns null when no items are found or any step throws.
     */
    public static SquareOrder parseTicketAndroid(String checkReceived) {
        SquareOrder thisOrder = null;
        try {
            if (checkReceived.contains("1B5731")){
                checkReceived = checkReceived.replace("1B5731", "");

                //try cleaning so byte array major disruptions from printer `1B45` `1B46`
                if (checkReceived.contains("1B45") || checkReceived.contains("1B46")) {
                    checkReceived = checkReceived.replaceAll("1B45", "");
                    checkReceived = checkReceived.replaceAll("1B46", "");
                    checkReceived = checkReceived.replaceAll("1B1D03030000", "");
                    checkReceived = checkReceived.replaceAll("1B5731", "");
                    checkReceived = checkReceived.replaceAll("1B2A7242", "");
                    checkReceived = checkReceived.replaceAll("1B1E4500", "");
                    checkReceived = checkReceived.replaceAll("1B232A", "");
                    checkReceived = checkReceived.replaceAll("1B1D03040000", "");
                }
            }
            String checkReceivedString = hexStringToByteArrayToString(checkReceived);
            long ticketID = System.currentTimeMillis();


            String startBytes = "0A00";
            String line = "---------------------";
            String pickup = "Pickup";
            String semi = ":";
            String orderMode = "";


            int countOfDashedLines = countSubStringOccurrencesInString(checkReceivedString, line);

            byte[] startByteArray = hexStringToByteArray(startBytes);
            String startByteArrayString = new String(startByteArray);


            int startIndex = checkReceivedString.indexOf(startByteArrayString);
            int headerLineIndex = checkReceivedString.indexOf(line);
            int bottomLineIndex = checkReceivedString.lastIndexOf(line);

            // No reset to 0 happens before this, unlike parseTicket(String).
            startIndex += startByteArrayString.length();

            String termName = "";
            try {
                termName = checkReceivedString.substring(line.length() + bottomLineIndex).trim();
                termName = termName.substring(0, termName.indexOf("\n"));
            } catch (Exception e) {
                termName = "Error finding terminal Name!";
            }

            String headerAndTimeString = checkReceivedString.substring(startIndex, headerLineIndex).trim();
            String pickupTime = "";
            String itemsString = checkReceivedString.substring(line.length() + headerLineIndex, bottomLineIndex);


            try {

                String pickupString = checkReceivedString.substring(line.length() + headerLineIndex);
                String checkForPickupString = pickupString.substring(0, 10);
                int pickupIndex = checkForPickupString.indexOf(pickup);
                if (pickupIndex != -1) {
                    pickupString = pickupString.substring(pickup.length() + pickupIndex);
                    int endPickupIndex = pickupString.indexOf(line);
                    pickupTime = " Pickup:" + pickupString.substring(0, endPickupIndex).trim();
                    String tempCheckReceived = checkReceivedString.substring(line.length() + headerLineIndex);
                    int index = tempCheckReceived.indexOf(line);

                    itemsString = tempCheckReceived.substring(line.length() + index, bottomLineIndex - headerLineIndex - line.length());
                } else {
                    // The threshold here is three dashed lines, not the four used by
                    // parseTicket(String).
                    if (countOfDashedLines >= 3) {
                        String tempCheckReceived = checkReceivedString.substring(line.length() + headerLineIndex);
                        int index = tempCheckReceived.indexOf(line);
                        tempCheckReceived = tempCheckReceived.substring(line.length() + index, bottomLineIndex - headerLineIndex - line.length());
                        index = tempCheckReceived.indexOf(line);

                        orderMode = " " + tempCheckReceived.substring(0, index).trim();
                        itemsString = tempCheckReceived.substring(index);
                    }

                }
            } catch (Exception e) {
                //***there's likely a better way to do this; all we're really trying to do here is look for
                // items listed after "Pickup"
            }



            ArrayList<TicketItem> ticketItems = getAllItems(itemsString);

            //mark: main ticket creation
            int timeIndex = headerAndTimeString.lastIndexOf(semi);


            int lastLineBreak = headerAndTimeString.lastIndexOf("\n");



            Date creationDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String createdString = format.format(creationDate);

            // An order is built only when at least one item was found; otherwise the method
            // returns null.
            if (ticketItems.size() > 0) {
                System.out.println(headerAndTimeString.substring(0, timeIndex - 5).trim());
                System.out.println(headerAndTimeString.substring(timeIndex - 5).trim());
                if (lastLineBreak > 0 && lastLineBreak > timeIndex) {
                    thisOrder = new SquareOrder(ticketItems, ticketID, headerAndTimeString.substring(0, timeIndex - 5).replaceAll("'","").trim() + pickupTime + orderMode, termName, headerAndTimeString.substring(timeIndex - 5, lastLineBreak).trim(), createdString);
                } else {
                    thisOrder = new SquareOrder(ticketItems, ticketID, headerAndTimeString.substring(0, timeIndex - 5).replaceAll("'","").trim() + pickupTime + orderMode, termName, headerAndTimeString.substring(timeIndex - 5).trim(), createdString);
                }
            }



        } catch (Exception e) {
        }
        return thisOrder;

    }


    /**
     * Parses and logs a whole buffer. The hex of the full buffer and each decoded check are
     * written to the Android log. No sequences are stripped and nothing goes to SquareIOs. The
     * order mode is read only when there are exactly four dashed lines, apostrophes stay in the
     * name, and the time always runs to the end of the header. The outer try wraps the whole loop,
     * so one check that throws ends processing, and the orders built so far are returned. IDs are
     * not raised, so checks parsed in the same millisecond share one.
     */
    public static ArrayList<SquareOrder> parseTicket2(byte[] checkReceivedData, Context context) {
        String receivedString = VideoConf.hexEncode(checkReceivedData);
        Log.i("Square", receivedString);
        ArrayList<SquareOrder> ticketList = new ArrayList<SquareOrder>();
        try {
            ArrayList<String> checksListFromInput = separateChecks(checkReceivedData);

            for (int i=0; i < checksListFromInput.size(); i++){
                String checkReceivedString = hexStringToByteArrayToString(checksListFromInput.get(i));
                // Every character in the Unicode control and format categories becomes a question
                // mark, so this copy of the check is readable in the log. The raw text is logged
                // right after it.
                String printableCheck = checkReceivedString.replaceAll("\\p{C}", "?");
                Log.i("Checkkkk" + i, printableCheck);
                Log.i("Check #" + i, checkReceivedString);

                long ticketID = System.currentTimeMillis();

                String startBytes = "0A00";

                String line = "---------------------";
                String pickup = "Pickup";
                String semi = ":";
                String orderMode = "";


                int countOfDashedLines = countSubStringOccurrencesInString(checkReceivedString, line);

                Log.i("Count of Dash", String.valueOf(countOfDashedLines));

                byte[] startByteArray = hexStringToByteArray(startBytes);
                String startByteArrayString = new String(startByteArray);


                int startIndex = checkReceivedString.indexOf(startByteArrayString);
                int headerLineIndex = checkReceivedString.indexOf(line);
                int bottomLineIndex = checkReceivedString.lastIndexOf(line);

                startIndex += startByteArrayString.length();

                String termName = "";
                try {
                    termName = checkReceivedString.substring(line.length() + bottomLineIndex).trim();
                    termName = termName.substring(0, termName.indexOf("\n"));
                } catch (Exception e) {
                    termName = "Error finding terminal Name!";
                }

                String headerAndTimeString = checkReceivedString.substring(startIndex, headerLineIndex).trim();
                String pickupTime = "";
                String itemsString = checkReceivedString.substring(line.length() + headerLineIndex, bottomLineIndex);


                try {

                    String pickupString = checkReceivedString.substring(line.length() + headerLineIndex);
                    String checkForPickupString = pickupString.substring(0, 10);
                    int pickupIndex = checkForPickupString.indexOf(pickup);
                    if (pickupIndex != -1) {
                        pickupString = pickupString.substring(pickup.length() + pickupIndex);
                        int endPickupIndex = pickupString.indexOf(line);
                        pickupTime = " Pickup:" + pickupString.substring(0, endPickupIndex).trim();
                        String tempCheckReceived = checkReceivedString.substring(line.length() + headerLineIndex);
                        int index = tempCheckReceived.indexOf(line);

                        itemsString = tempCheckReceived.substring(line.length() + index, bottomLineIndex - headerLineIndex - line.length());
                    } else {
                        // Unlike the other variants, this needs exactly four dashed lines.
                        if (countOfDashedLines == 4) {
                            String tempCheckReceived = checkReceivedString.substring(line.length() + headerLineIndex);
                            int index = tempCheckReceived.indexOf(line);
                            tempCheckReceived = tempCheckReceived.substring(line.length() + index, bottomLineIndex - headerLineIndex - line.length());
                            index = tempCheckReceived.indexOf(line);

                            orderMode = " " + tempCheckReceived.substring(0, index).trim();
                            itemsString = tempCheckReceived.substring(index);

                        }

                    }
                } catch (Exception e) {
                    //***there's likely a better way to do this; all we're really trying to do here is look for
                    // items listed after "Pickup"
                    captureException(e, context, checkReceivedData);
                }



                ArrayList<TicketItem> ticketItems = getAllItems(itemsString);

                //mark: main ticket creation
                int timeIndex = headerAndTimeString.lastIndexOf(semi);



                Date creationDate = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String createdString = format.format(creationDate);

                if (ticketItems.size() > 0) {
                    // Only checks with at least one item are added.
                    ticketList.add(new SquareOrder(ticketItems, ticketID, headerAndTimeString.substring(0, timeIndex - 5).trim() + pickupTime + orderMode, termName, headerAndTimeString.substring(timeIndex - 5).trim(), createdString));
                }

            }

        } catch (Exception e) {
            captureException(e, context, checkReceivedData);
        }
        return ticketList;
    }


    /**
     * Counts non-overlapping matches by restarting the search just past each hit. Example: with
     * the 21-dash line, 42 dashes count as 2 and 41 dashes count as 1.
     */
    public static int countSubStringOccurrencesInString(String str, String findStr)
    {
        int lastIndex = 0;
        int count = 0;

        while(lastIndex != -1){

            lastIndex = str.indexOf(findStr,lastIndex);

            if(lastIndex != -1){
                count ++;
                lastIndex += findStr.length();
            }
        }
        return count;
    }

    public static void captureException(Throwable ex, Context context, byte[] checkReceived) {

    }

    //splits a buffer of concatenated checks at each end-of-check marker
    public static ArrayList<String> separateChecks(byte[] checkReceived){
        // Works on upper-case hex text, so the markers below are matched as text. Each check keeps
        // its end marker at its tail. A marker at position 0 has no check before it and is
        // discarded. Text after the last marker is dropped. Example: hex AB, marker, CD, marker
        // yields two checks, AB plus marker and CD plus marker.
        String checkReceivedHex = VideoConf.hexEncode(checkReceived).toUpperCase(Locale.US);
        String endOfCheck = "0A0A001B6430";
        ArrayList<String> checkList = new ArrayList<String>();
        try{
            while (checkReceivedHex.contains(endOfCheck)){
                int i = checkReceivedHex.indexOf(endOfCheck);
                if (i > 0){
                    // When the marker ends the remaining text, that whole text is the last check
                    // and the loop ends because the remainder is empty.
                    if (checkReceivedHex.length() == endOfCheck.length() + i){
                        //the length is the same so there's only been one order and we can just take the entire check as the order.
                        checkList.add(checkReceivedHex);
                        checkReceivedHex = "";
                    } else {
                        // The check runs up to and including its marker, and the search goes on in
                        // what follows.
                        checkList.add(checkReceivedHex.substring(0, endOfCheck.length() + i));
                        checkReceivedHex = checkReceivedHex.substring(endOfCheck.length() + i);
                    }

                } else {
                    //a marker with no check before it ends nothing: drop it
                    checkReceivedHex = checkReceivedHex.substring(endOfCheck.length());
                }
            }
            // The second marker is tried only when the first produced no check, and only on the
            // hex that remains.
            if (checkList.size() == 0){
                endOfCheck = "A1B57301B6402";
                while (checkReceivedHex.contains(endOfCheck)){
                    int i = checkReceivedHex.indexOf(endOfCheck);
                    if (i > 0){
                        if (checkReceivedHex.length() == endOfCheck.length() + i){
                            //the length is the same so there's only been one order and we can just take the entire check as the order.
                            checkList.add(checkReceivedHex);
                            checkReceivedHex = "";
                        } else {
                            checkList.add(checkReceivedHex.substring(0, endOfCheck.length() + i));
                            checkReceivedHex = checkReceivedHex.substring(endOfCheck.length() + i);
                        }
                    } else {
                        checkReceivedHex = checkReceivedHex.substring(endOfCheck.length());
                    }
                }
            }
        } catch (Exception e){
            // Any exception returns the checks collected so far, without the whole-buffer fallback
            // below.
            return checkList;
        }

        // When no marker split anything, the whole buffer becomes one check, so callers get at
        // least one entry unless the catch above returned early.
        if (checkList.size() == 0){
            checkList.add(VideoConf.hexEncode(checkReceived).toUpperCase(Locale.US));
        }
        return checkList;
    }

    //Hex string to byte array
    public static byte[] hexStringToByteArray(String s) {
        // Each pair of hex digits becomes one byte, high digit first: "0A00" gives {10, 0}. An
        // odd-length string throws when charAt(i+1) runs past the end.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    //Hex string decoded into a String
    public static String hexStringToByteArrayToString(String s) {
        // Same conversion as hexStringToByteArray, then the bytes are decoded with the platform
        // default charset, so how bytes at or above 0x80 come out depends on that charset.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return new String(data);
    }

    //mark - get all items
    public static ArrayList<TicketItem> getAllItems(String itemString){
        //take the items and seperate them by line
        ArrayList<String> items = getArrayOfLines(itemString);
        // Sorts each line into a kind by the first byte marker it contains, tested in the order
        // main, side, note, second note, continued, then a fallback. The order matters because the
        // continued marker is a substring of the side marker and of both note markers, so testing
        // it first would catch those lines. Only main lines and fallback lines that match the
        // quantity pattern get a quantity; all others get the empty one.
        ArrayList<TicketItem> ticketItems = new ArrayList<TicketItem>();

        String mainStr = "001B450020";
        String sideStr = "001B34002020202020";
        String noteStr = "001B35001B460020202020202D20";
        String noteStr2 = "001B46001B350020202020202D20";
        // This sequence also occurs inside sideStr, noteStr and noteStr2, which is why its test
        // runs last among the markers.
        String continued = "002020202020";

        //if the line begins with these then we eliminate them and then check the next bytes to see if it's main, side, or note
        String printerCommand1 = "001B34001B35001B4600";
        String printerCommand1Str = hexStringToByteArrayToString(printerCommand1);
        String printerCommand2 = "001B35001B4600";
        String printerCommand3 = "001B46001B3500";
        // printerCommand2 is a suffix of printerCommand1, so the fallback tests printerCommand1
        // first; otherwise part of the longer prefix would stay on the line.
        String printerCommand4 = "001B4600";

        String printerCommand2Str = hexStringToByteArrayToString(printerCommand2);
        String printerCommand3Str = hexStringToByteArrayToString(printerCommand3);
        String printerCommand4Str = hexStringToByteArrayToString(printerCommand4);

        String mainBytesStr = hexStringToByteArrayToString(mainStr);
        String sideBytesStr = hexStringToByteArrayToString(sideStr);
        String noteBytesStr = hexStringToByteArrayToString(noteStr);
        String noteBytesStr2 = hexStringToByteArrayToString(noteStr2);
        String continuedStr = hexStringToByteArrayToString(continued);

        String line = "---------------------";


        for (int i=0; i < items.size(); i++){
            String item = items.get(i);

                // The cut removes as many leading characters as the marker has. The quantity is
                // the text before the first x and the item is the untrimmed text after it.
                // Example: "2 x Burger" gives quantity "2" and item " Burger". A line without an x
                // makes the substring throw, and the calling parser's catch ends that check.
                if (item.indexOf(mainBytesStr)>=0){
                    //is a main bytes string
                    //so first eliminate bytesStr
                    int length = mainBytesStr.length();
                    String mainItem = item.substring(length).trim();

                    String qty = getQuantityFromMainItem(mainItem);
                    mainItem = mainItem.substring(mainItem.indexOf("x")+1);

                    TicketItem newItem = new TicketItem();
                    newItem.item = mainItem;
                    newItem.qty = qty;

                    ticketItems.add(newItem);
            } else if (item.indexOf(sideBytesStr) >= 0){
                // The side text after the prefix is kept untrimmed, with an empty quantity.
                String sideItem = item.substring(sideBytesStr.length());
                TicketItem newItem = new TicketItem();
                newItem.item = sideItem;
                newItem.qty = "";
                ticketItems.add(newItem);

            } else if (item.indexOf(noteBytesStr) >= 0){
                String noteItem = item.substring(noteBytesStr.length());
                TicketItem newItem = new TicketItem();
                newItem.item = noteItem;
                newItem.qty = "";
                ticketItems.add(newItem);

            } else if (item.indexOf(noteBytesStr2) >= 0){
                String noteItem = item.substring(noteBytesStr2.length());
                TicketItem newItem = new TicketItem();
                newItem.item = noteItem;
                newItem.qty = "";
                ticketItems.add(newItem);

            } else if (item.indexOf(continuedStr) >= 0){
                // A continued line is kept as its own item with no quantity, not joined to the
                // line before it.
                String continItem = item.substring(continuedStr.length());
                TicketItem newItem = new TicketItem();
                newItem.item = continItem;
                newItem.qty = "";
                ticketItems.add(newItem);
            } else {
                //not main, side, note, or continued item strings
                if (item.trim().length() > 0){
                    if (!item.contains(line)){
                        if (!item.trim().contentEquals(printerCommand3Str.trim())){
                            if (!item.trim().contentEquals(printerCommand4Str.trim())){
                                // A leading printerCommand1 or printerCommand2 is cut by its
                                // length, and the rest is trimmed.
                                if (item.indexOf(printerCommand1Str) >= 0){
                                    item = item.substring(printerCommand1Str.length()).trim();
                                } else if (item.indexOf(printerCommand2Str) >= 0){
                                    item = item.substring(printerCommand2Str.length()).trim();
                                }
                                if (item.trim().length() > 0){
                                    // A line that trims to exactly "5" is dropped.
                                    if (!item.trim().contentEquals("5")){
                                        String continItem = item.trim();
                                        TicketItem newItem = new TicketItem();

                                        // The pattern splits a leading count from the text around
                                        // " x ". Example: "3 x Fries" gives quantity "3" and item
                                        // "Fries". A line that does not match is kept whole with
                                        // the empty quantity.
                                        Pattern p = Pattern.compile("^(([0-9]*) (x) (.*))");
                                        Matcher m = p.matcher(continItem);
                                        if (m.find()) {
                                            newItem.item = m.group(4);
                                            newItem.qty = m.group(2);
                                        } else {
                                            newItem.item = continItem;
                                            newItem.qty = "";
                                        }

                                        ticketItems.add(newItem);

                                    }
                                }

                            }
                        }

                    }
                }
            }
        }
        return ticketItems;

    }

    /**
     * Counting starts at index 1, so a matching byte at index 0 is not counted. getArrayOfLines
     * relies on this.
     */
    public static int getCountOfByteInArray(byte[] array, int target){
        int counter = 0;
        for(int i=1; i<array.length; i++) {
            if (array[i] == target){
                counter++;
            }
        }
        return counter;
    }

    /**
     * Returns the first index from 1 onward that holds the target, or -1 when there is none. Index
     * 0 is never reported.
     */
    public static int findIndexForByte(byte[] array, int target){
        for(int i=1; i<array.length; i++) {
            if (array[i] == target){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the trimmed text before the first x: "12x Soup" gives "12". It throws when the text
     * has no x, because substring gets an end of -1.
     */
    public static String getQuantityFromMainItem(String item){
        int i = item.indexOf("x");
        return item.substring(0,i).trim();
    }


    /**
     * Splits at each line feed, and every piece after the first starts with the line feed that
     * ended the one before. Example: "A\nB\nC" gives "A", "\nB" and "\nC". An empty string gives
     * one empty line.
     */
    public static ArrayList<String> getArrayOfLines(String itemString){
        ArrayList<String> lineList = new ArrayList<String>();
        //split the text at each line feed byte
        byte lineSeparatorByte = 10;
        byte[] byteArray = itemString.getBytes();
        // The count covers line feeds from byte 1 onward, which matches the search below starting
        // at character 1, so a leading line feed stays on the first piece.
        int rows = getCountOfByteInArray(byteArray, lineSeparatorByte);
        for (int i=0; i < rows; i++){
            //get index of the next line feed, cut the string based on index, and then add the substring to line List
            int index = itemString.indexOf(lineSeparatorByte, 1);
            String oneLine = itemString.substring(0,index);
            lineList.add(oneLine);

            // The remainder keeps its leading line feed, which is why the next search starts at 1
            // to reach the following one.
            itemString = itemString.substring(index);
        }
        // Whatever follows the last line feed is always added as the final line.
        lineList.add(itemString);

        return lineList;
    }



    //mark: SquareSquare
    public static SquareOrder parseTicketSquare(String checkReceived) {
        // Parses one hex check with getAllItemsSquare and no sequence stripping. A line after the
        // time in the header becomes the first item. An order with no items is turned into an
        // exception, so every failure, including that one, goes to the catch. The catch prints the
        // stack trace, stores the raw hex input in Crashlytics under ParseError, and returns null.
        SquareOrder thisOrder = null;
        try {

            String checkReceivedString = hexStringToByteArrayToString(checkReceived);

            // For a reprint, everything from the last dashed line on is cut and a line feed is
            // appended. The dashed line before it then becomes the bottom line, and the terminal
            // name is read from the line after that one.
            if (checkReceivedString.contains("REPRINT")) {

                int lastLine = checkReceivedString.lastIndexOf("---------------------");
                if (lastLine > 0) {
                    checkReceivedString = checkReceivedString.substring(0, lastLine) + "\n";
                }
            }

            long ticketID = System.currentTimeMillis();

            String startBytes = "0A00";
            String line = "---------------------";
            String pickup = "Pickup";
            String semi = ":";
            String orderMode = "";

            // Counted after the reprint cut, so the removed dashed line no longer counts toward
            // the order-mode threshold.
            int countOfDashedLines = countSubStringOccurrencesInString(checkReceivedString, line);

            byte[] startByteArray = hexStringToByteArray(startBytes);
            String startByteArrayString = new String(startByteArray);

            int startIndex = checkReceivedString.indexOf(startByteArrayString);
            int headerLineIndex = checkReceivedString.indexOf(line);
            int bottomLineIndex = checkReceivedString.lastIndexOf(line);

            startIndex += startByteArrayString.length();

            // If the tail has no line feed, the inner catch keeps the whole trimmed tail as the
            // terminal name, with no placeholder text.
            String termName = checkReceivedString.substring(line.length() + bottomLineIndex).trim();
            try {
                termName = termName.substring(0, termName.indexOf("\n"));
            } catch (Exception e) {
            }

            String headerAndTimeString = checkReceivedString.substring(startIndex, headerLineIndex).trim();
            String pickupTime = "";
            String itemsString = checkReceivedString.substring(line.length() + headerLineIndex, bottomLineIndex);


            try {

                String pickupString = checkReceivedString.substring(checkReceivedString.indexOf(line) + line.length());
                String checkForPickupString = pickupString.substring(0, 10);
                int pickupIndex = checkForPickupString.indexOf(pickup);

                if (pickupIndex != -1) {
                    pickupString = pickupString.substring(pickup.length() + pickupIndex);
                    int endPickupIndex = pickupString.indexOf(line);
                    pickupTime = " Pickup:" + pickupString.substring(0, endPickupIndex).trim();

                    String tempCheckReceived = checkReceivedString.substring(line.length() + headerLineIndex);
                    int index = tempCheckReceived.indexOf(line);

                    itemsString = tempCheckReceived.substring(line.length() + index, bottomLineIndex - headerLineIndex - line.length());
                } else {
                    // Same four-dashed-line order-mode rule as parseTicket(String), with no time
                    // appending for Android.
                    if (countOfDashedLines >= 4) {
                        String tempCheckReceived = checkReceivedString.substring(checkReceivedString.indexOf(line) + line.length());
                        int index = tempCheckReceived.indexOf(line);
                        tempCheckReceived = tempCheckReceived.substring(line.length() + index, bottomLineIndex - headerLineIndex - line.length());
                        index = tempCheckReceived.indexOf(line);

                        orderMode = " " + tempCheckReceived.substring(0, index).trim();
                        itemsString = tempCheckReceived.substring(index);
                    }

                }
            } catch (Exception e) {
                //***there's likely a better way to do this; all we're really trying to do here is look for
                // items listed after "Pickup"
            }


            ArrayList<TicketItem> ticketItems = getAllItemsSquare(itemsString);

            //mark: main ticket creation
            int timeIndex = headerAndTimeString.lastIndexOf(semi);


            int lastLineBreak = headerAndTimeString.lastIndexOf("\n");



            Date creationDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String createdString = format.format(creationDate);

            if (ticketItems.size() > 0) {
                System.out.println(headerAndTimeString.substring(0, timeIndex - 5).trim());
                System.out.println(headerAndTimeString.substring(timeIndex - 5).trim());
                if (lastLineBreak > 0 && lastLineBreak > timeIndex) {
                    String time = headerAndTimeString.substring(timeIndex - 5, lastLineBreak);
                    // The text after the header's last line break is put first in the item list as
                    // an entry with the empty quantity, and the time stops at that break.
                    String server = headerAndTimeString.substring(lastLineBreak).trim();
                    if (!server.isEmpty()) {
                        ticketItems.add(0, new TicketItem("", server));
                    }
                    thisOrder = new SquareOrder(ticketItems, ticketID, headerAndTimeString.substring(0, timeIndex - 5).replaceAll("'","").trim() + pickupTime + orderMode, termName, time.trim(), createdString);
                } else {
                    thisOrder = new SquareOrder(ticketItems, ticketID, headerAndTimeString.substring(0, timeIndex - 5).replaceAll("'","").trim() + pickupTime + orderMode, termName, headerAndTimeString.substring(timeIndex - 5).trim(), createdString);
                }

            } else {
                // Throwing here sends an empty order through the same logging and null result as a
                // parse failure.
                throw new Exception("No Items for Order!" + checkReceived);
            }


        }catch (Exception e) {
            e.printStackTrace();
            // Stores the raw hex of the failing check as a Crashlytics key, so it goes out with
            // later reports.
            CrashlyticsCore.getInstance().setString("ParseError", checkReceived);
            thisOrder = null;
        }

        return thisOrder;

    }

    /**
     * Uses the same markers and the same test order as getAllItems. Its fallback keeps every
     * remaining non-blank line whole, with the empty quantity: there is no "5" filter and no
     * quantity pattern.
     */
    public static ArrayList<TicketItem> getAllItemsSquare(String itemString){
        //take the items and seperate them by line
        ArrayList<String> items = getArrayOfLines(itemString);
        ArrayList<TicketItem> ticketItems = new ArrayList<TicketItem>();

        String mainStr = "001B450020";
        String sideStr = "001B34002020202020";
        String noteStr = "001B35001B460020202020202D20";
        String noteStr2 = "001B46001B350020202020202D20";
        String continued = "002020202020";

        //if the line begins with these then we eliminate them and then check the next bytes to see if it's main, side, or note
        String printerCommand1 = "001B34001B35001B4600";
        String printerCommand1Str = hexStringToByteArrayToString(printerCommand1);
        String printerCommand2 = "001B35001B4600";
        String printerCommand3 = "001B46001B3500";
        String printerCommand4 = "001B4600";

        String printerCommand2Str = hexStringToByteArrayToString(printerCommand2);
        String printerCommand3Str = hexStringToByteArrayToString(printerCommand3);
        String printerCommand4Str = hexStringToByteArrayToString(printerCommand4);

        String mainBytesStr = hexStringToByteArrayToString(mainStr);
        String sideBytesStr = hexStringToByteArrayToString(sideStr);
        String noteBytesStr = hexStringToByteArrayToString(noteStr);
        String noteBytesStr2 = hexStringToByteArrayToString(noteStr2);
        String continuedStr = hexStringToByteArrayToString(continued);

        String line = "---------------------";


        for (int i=0; i < items.size(); i++){
            String item = items.get(i);
            if (item.indexOf(mainBytesStr)>=0){
                //is a main bytes string
                //so first eliminate bytesStr
                int length = mainBytesStr.length();
                String mainItem = item.substring(length).trim();

                String qty = getQuantityFromMainItem(mainItem);
                mainItem = mainItem.substring(mainItem.indexOf("x")+1);

                TicketItem newItem = new TicketItem();
                newItem.item = mainItem;
                newItem.qty = qty;
                ticketItems.add(newItem);
            } else if (item.indexOf(sideBytesStr) >= 0){
                String sideItem = item.substring(sideBytesStr.length());
                TicketItem newItem = new TicketItem();
                newItem.item = sideItem;
                newItem.qty = "";
                ticketItems.add(newItem);

            } else if (item.indexOf(noteBytesStr) >= 0){
                String noteItem = item.substring(noteBytesStr.length());
                TicketItem newItem = new TicketItem();
                newItem.item = noteItem;
                newItem.qty = "";
                ticketItems.add(newItem);

            } else if (item.indexOf(noteBytesStr2) >= 0){
                String noteItem = item.substring(noteBytesStr2.length());
                TicketItem newItem = new TicketItem();
                newItem.item = noteItem;
                newItem.qty = "";
                ticketItems.add(newItem);

            } else if (item.indexOf(continuedStr) >= 0){
                String continItem = item.substring(continuedStr.length());
                TicketItem newItem = new TicketItem();
                newItem.item = continItem;
                newItem.qty = "";
                ticketItems.add(newItem);
            } else {
                //not main, side, note, or continued item strings
                if (item.trim().length() > 0){
                    if (!item.contains(line)){
                        if (!item.trim().contentEquals(printerCommand3Str.trim())){
                            if (!item.trim().contentEquals(printerCommand4Str.trim())){
                                // As in getAllItems, the longer printerCommand1 must be tested
                                // before its suffix printerCommand2.
                                if (item.indexOf(printerCommand1Str) >= 0){
                                    item = item.substring(printerCommand1Str.length()).trim();
                                } else if (item.indexOf(printerCommand2Str) >= 0){
                                    item = item.substring(printerCommand2Str.length()).trim();
                                }
                                if (item.trim().length() > 0){
                                    String continItem = item.trim();
                                    TicketItem newItem = new TicketItem();
                                    newItem.item = continItem;
                                    newItem.qty = "";
                                    ticketItems.add(newItem);

                                }

                            }
                        }

                    }
                }
            }
        }
        return ticketItems;

    }


}

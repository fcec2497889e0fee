/*
 * Turns raw bytes of printed checks into SquareOrder objects. separateChecks cuts the hex-encoded
 * buffer after each end marker. parseTicket(String) decodes each piece and splits it at the first
 * and last dashed rule into a header with name and time, an item block and a trailing terminal
 * name, plus optional pickup or order-mode sections. getAllItems sorts item lines by the
 * printer-code prefix they contain. A check that throws while parsing is reported to Crashlytics
 * and dropped, so the other checks still parse.
 */
package com.solderia.kds;

import com.crashlytics.android.core.CrashlyticsCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SquareIOs {




    /**
     * Keeps the checks in buffer order. Checks that fail to parse return null and are left out, so
     * the list may be shorter than the check count, or empty.
     */
    public static ArrayList<SquareOrder> parseTicket(byte[] check) {
        ArrayList<SquareOrder> orders = new ArrayList<>();
        ArrayList<String> tickets = separateChecks(check);
        for (int i = 0; i < tickets.size(); i++) {
            SquareOrder order = parseTicket(tickets.get(i));
            if (order != null)
                orders.add(order);
        }
        return orders;
    }

    /**
     * Takes one check as hex text and returns null if any step throws.
     */
    public static SquareOrder parseTicket(String checkReceived)
    {
        SquareOrder order;
        String checkReceivedString;
        try
        {
             checkReceivedString = hexStringToByteArrayToString(checkReceived);

            // For a reprint, everything from the last rule on is cut off, so the rule before it
            // becomes the bottom rule used below.
            if (checkReceivedString.contains("REPRINT"))
            {
                int lastLine = checkReceivedString.lastIndexOf("---------------------");
                if (lastLine > 0)
                {
                     checkReceivedString = checkReceivedString.substring(0, lastLine) + "\n";
                }
            }

            long ticketID = System.currentTimeMillis();

            String startBytes = "0A00";
            String line = "---------------------";
            String pickup = "Pickup";
            String semi = ":";
            String orderMode = "";

            // Four or more rules mean there is a section between the second and third rule, which
            // is read below as the order mode.
            int countOfDashedLines = countSubStringOccurrencesInString(checkReceivedString, line);

            byte[] startByteArray = hexStringToByteArray(startBytes);
            String startByteArrayString = new String(startByteArray);

            // The header starts after the first marker found, else after the fallback, else at
            // index 0. The step past it below always uses the first marker's length, even in the
            // fallback cases.
            int startIndex = checkReceivedString.indexOf(startByteArrayString);

            if (startIndex == -1)
            {
                startIndex = checkReceivedString.indexOf(new String(hexStringToByteArray("0A20")));

                if (startIndex == -1) {startIndex = 0;}
            }

            int headerLineIndex = checkReceivedString.indexOf(line);

            int bottomLineIndex = checkReceivedString.lastIndexOf(line);

            startIndex = startIndex + startByteArrayString.length();

            // The terminal name is the trimmed text after the bottom rule, cut to its first line.
            // With no line break, substring(0, -1) throws and the catch keeps the whole tail.
            String termName = checkReceivedString.substring(bottomLineIndex + line.length()).trim();

            try
            {
                termName = termName.substring(0, termName.indexOf("\n"));
            }
            catch (Exception  ee)
            {}

            // If the first rule lies before the start index, this throws and the check becomes
            // null.
            String headerAndTimeString = checkReceivedString.substring(startIndex, headerLineIndex).trim();

            String pickupTime = "";
            String itemsString = checkReceivedString.substring(headerLineIndex + line.length(), bottomLineIndex);

            try
            {
                String pickupString = checkReceivedString.substring(headerLineIndex + line.length());
                // Only the first 10 characters after the first rule are searched for "Pickup".
                // Fewer than 10 characters makes this throw, and the catch then keeps an empty
                // pickup and order mode and the default item block.
                String checkForPickupString = pickupString.substring(0, 10);
                int pickupIndex = checkForPickupString.indexOf(pickup);
                if (pickupIndex != -1) {
                    pickupString = pickupString.substring(pickupIndex + pickup.length());
                    int endPickupIndex = pickupString.indexOf(line);
                    pickupTime = " Pickup:" + pickupString.substring(0, endPickupIndex).trim();


                    String tempCheckReceived = checkReceivedString.substring(headerLineIndex + line.length());

                    int index = tempCheckReceived.indexOf(line);

                    // tempCheckReceived begins line.length() past the first rule, so the bottom
                    // rule sits at bottomLineIndex - headerLineIndex - line.length() inside it.
                    // For example, rules at 100 and 300 with a 21-character rule give 300 - 121 =
                    // 179.
                    itemsString = tempCheckReceived.substring(index + line.length(), bottomLineIndex - headerLineIndex - line.length());

                } else if (countOfDashedLines >= 4) {
                    String tempCheckReceived = checkReceivedString.substring(headerLineIndex + line.length());

                    int index = tempCheckReceived.indexOf(line);

                    tempCheckReceived = tempCheckReceived.substring(index + line.length(), bottomLineIndex - headerLineIndex - line.length());

                    index = tempCheckReceived.indexOf(line);

                    // The order mode is the trimmed text between the second and third rules. Items
                    // start at the third rule itself, and getAllItems skips lines that contain a
                    // rule.
                    orderMode = " " + tempCheckReceived.substring(0, index).trim();

                    itemsString = tempCheckReceived.substring(index);

                }
            } catch (Exception e1) {}

            ArrayList<TicketItem> items = getAllItems(itemsString);

            // The time is taken to start 5 characters before the last colon. In a header ending
            // "12:30:45", that colon is 5 past the "1", giving "12:30:45". A missing colon, or one
            // fewer than 5 characters from the start, makes substring throw and the check null.
            int timeIndex = headerAndTimeString.lastIndexOf(semi);

            int lastLineBreak = headerAndTimeString.lastIndexOf("\n");

            Date now = new Date();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            String currentTime = formatter.format(now);

            // An empty block still yields one item, with qty "1" and text "No Items".
            if (items.size() == 0) items.add(new TicketItem("1", "No Items"));

            System.out.println(headerAndTimeString.substring(0, timeIndex - 5).trim());
            System.out.println(headerAndTimeString.substring(timeIndex - 5).trim());

            // A line break after the last colon means another line follows the time. If that line
            // is non-empty it becomes the first item with an empty qty, and the time ends at the
            // break.
            if ((lastLineBreak > 0) && (lastLineBreak > timeIndex)) {
                String time = headerAndTimeString.substring(timeIndex - 5, lastLineBreak);
                String server = headerAndTimeString.substring(lastLineBreak).trim();
                if (!server.isEmpty())
                {
                    items.add(0,new TicketItem("",server));
                }
                    // The ticket name is the header before the time with apostrophes removed,
                    // followed by the pickup and order-mode suffixes, each either empty or
                    // starting with a space.
                    order = new SquareOrder(items, ticketID, headerAndTimeString.substring(0, timeIndex - 5).replaceAll("'", "").trim() + pickupTime + orderMode, termName, time.trim(), currentTime);
            } else {
                order = new SquareOrder(items, ticketID, headerAndTimeString.substring(0, timeIndex - 5).replaceAll("'", "").trim() + pickupTime + orderMode, termName, headerAndTimeString.substring(timeIndex - 5).trim(), currentTime);
            }

        }
        catch (Exception e)
        {
            // Attaches the raw hex input under "ParseError" for crash reports; the byte-array
            // overload skips the null result.
            e.printStackTrace();
            CrashlyticsCore.getInstance().setString("ParseError", checkReceived);
            order = null;
        }
        return order;
    }

    /**
     * Each line is hex-encoded, stripped of every "1b45", decoded back and then tested against the
     * prefixes in the order main, side, note, second note, continued. The first match wins, and
     * that prefix's length is cut from the start of the line. Only main lines carry a quantity. A
     * main line without an "x" throws, and the exception reaches parseTicket's catch.
     */
    public static ArrayList<TicketItem> getAllItems(String itemString) {

        ArrayList<String> items = getArrayOfLines(itemString);

        ArrayList<TicketItem> ticketItems = new ArrayList<TicketItem>();

        String mainStr = "001B450020";
        String sideStr = "001B34002020202020";
        String noteStr = "001B35001B460020202020202D20";
        String noteStr2 = "001B46001B350020202020202D20";
        String continued = "002020202020";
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

        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);

            String hex = VideoConf.hexEncode(item.getBytes());

            item = hexStringToByteArrayToString(hex.replace("1b45", ""));

            if (item.indexOf(mainBytesStr) >= 0) {
                int length = mainBytesStr.length();

                String mainItem = item.substring(length).trim();
                // For example, "2 x Soup" gives qty "2" and name " Soup"; formatItemName trims the
                // name later.
                String qty = getQuantityFromMainItem(mainItem);
                mainItem = mainItem.substring(mainItem.indexOf("x") + 1);

                TicketItem newItem = new TicketItem();
                newItem.item = mainItem;
                newItem.qty = qty;

                ticketItems.add(newItem);
            } else if (item.indexOf(sideBytesStr) >= 0) {
                String sideItem = item.substring(sideBytesStr.length());

                TicketItem newItem = new TicketItem();
                newItem.item = sideItem;
                newItem.qty = "";

                ticketItems.add(newItem);
            } else if (item.indexOf(noteBytesStr) >= 0) {
                String noteItem = item.substring(noteBytesStr.length());

                TicketItem newItem = new TicketItem();
                newItem.item = noteItem;
                newItem.qty = "";

                ticketItems.add(newItem);
            } else if (item.indexOf(noteBytesStr2) >= 0) {
                String noteItem = item.substring(noteBytesStr2.length());

                TicketItem newItem = new TicketItem();
                newItem.item = noteItem;
                newItem.qty = "";

                ticketItems.add(newItem);
            } else if (item.indexOf(continuedStr) >= 0) {
                String continItem = item.substring(continuedStr.length());

                TicketItem newItem = new TicketItem();
                newItem.item = continItem;
                newItem.qty = "";

                ticketItems.add(newItem);
            } else if (item.trim().length() > 0 && !item.contains(line)
                    && !item.trim().contentEquals(printerCommand3Str.trim())
                    && !item.trim().contentEquals(printerCommand4Str.trim())) {

                // Command prefixes are cut off before the blank test, so lines holding only a
                // command are dropped, as are lines equal to "5".
                if (item.indexOf(printerCommand1Str) >= 0) {
                    item = item.substring(printerCommand1Str.length()).trim();
                } else if (item.indexOf(printerCommand2Str) >= 0) {
                    item = item.substring(printerCommand2Str.length()).trim();
                }

                if (item.trim().length() > 0 && !item.trim().contentEquals("5")) {
                    String continItem = item.trim();

                    TicketItem newItem = new TicketItem();

                    Pattern p = Pattern.compile("^(([0-9]*) (x) (.*))");
                    Matcher m = p.matcher(continItem);

                    // A line such as "3 x Fries" gives qty "3" and item "Fries"; any other line is
                    // kept whole with an empty qty.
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

        return ticketItems;


    }

    /**
     * Counts non-overlapping matches, since the search resumes after each one: "aaaa" holds "aa"
     * twice. findStr must be non-empty, because the index advances by its length.
     */
    public static int countSubStringOccurrencesInString(String str, String findStr) {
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

    public static void captureException(Throwable ex) {
        try {
                CrashlyticsCore.getInstance().logException(ex);
            } catch (Exception ee) {
                CrashlyticsCore.getInstance().logException(ee);
            }
    }


    /**
     * Each piece keeps the marker at its end: hex "AB" + marker + "CD" + marker gives "AB" +
     * marker and "CD" + marker. Hex after the last marker is discarded, and any exception returns
     * an empty list rather than a partial one.
     */
    public static ArrayList<String> separateChecks(byte[] checkReceived) {

        String checkReceivedHex = VideoConf.hexEncode(checkReceived).toUpperCase(Locale.US);

        String endOfCheck = "0A0A001B6430";

        ArrayList<String> list = new ArrayList<>();
        try {
        while (checkReceivedHex.contains(endOfCheck)) {
            int i = checkReceivedHex.indexOf(endOfCheck);
            if (i > 0) {
                if (checkReceivedHex.length() == i + endOfCheck.length())
                {
                    list.add(checkReceivedHex);
                    checkReceivedHex = "";
                }
                else
                {
                    list.add(checkReceivedHex.substring(0, i + endOfCheck.length()));
                    checkReceivedHex = checkReceivedHex.substring(i + endOfCheck.length());
                }
            }
            else
            {
                // a marker with no check before it ends nothing: drop it
                checkReceivedHex = checkReceivedHex.substring(endOfCheck.length());
            }
        }
    }
    catch (Exception e)
    {
        list = new ArrayList<>();
    }
        return list;
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first, so "0aff" gives 0x0A and 0xFF.
     * An odd length makes charAt(i + 1) throw.
     */
    public static byte[] hexStringToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String hexStringToByteArrayToString(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return new String(data);
    }

    /**
     * Skips index 0. The target is compared with signed bytes, so only values from -128 to 127 can
     * match. findIndexForByte skips index 0 the same way.
     */
    public static int getCountOfByteInArray(byte[] array, int target)
    {
        int counter = 0;
        for (int i = 1; i < array.length; i++)
        {
            if ((array[i] ==  target)) counter++;
        }
        return counter;
    }

    public static int findIndexForByte(byte[] array, int target)
    {
        for (int i = 1; i < array.length; i++)
        {
            if ((array[i] ==  target))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Throws when item has no "x", since indexOf then returns -1.
     */
    public static String getQuantityFromMainItem(String item)
    {
        int i = item.indexOf("x");
        return (item.substring(0, i).trim());
    }

    /**
     * Cuts before each char of value 10 found from index 1 on, keeping that char at the head of
     * the next piece: "A" + c + "B" + c + "C" gives "A", c + "B" and c + "C". Searching from 1
     * skips the char that leads the remainder, and the last remainder is always added.
     */
    public static  ArrayList<String> getArrayOfLines(String itemString)
    {
        ArrayList<String> lineList = new ArrayList<String>();
        int rows = getCountOfByteInArray(itemString.getBytes(), 10);
        for (int i = 0; i < rows; i++)
        {
            int index = itemString.indexOf(10, 1);
            lineList.add(itemString.substring(0, index));
            itemString = itemString.substring(index);
        }
        lineList.add(itemString);
        return lineList;
    }

}

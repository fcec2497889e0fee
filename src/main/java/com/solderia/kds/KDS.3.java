/*
 * Turns plain-text kitchen tickets into item lists and header lines, and stores a ticket in the
 * database through DBAdapter. Items flow from parseTicketItems to parseItem to getItemIndex;
 * parseLineData and getAllHeaderInfo pull single lines and header lines out of the same ticket
 * text. insertTicketDataIntoDatabase opens the database, writes one postrans record, one leaf
 * record and one item leaf row per item, then closes it. The static db and app fields must be
 * assigned before that method runs.
 */
package com.solderia.kds;

import android.app.Activity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;
import java.util.Locale;

public class KDS extends Activity
                     implements TcpServer.Listener, UdpServer.Listener,
                     GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * All inserts go through this field, while the open and close calls go through
     * DBAdapter.getInstance(), so it must be assigned before insertTicketDataIntoDatabase runs.
     */
    static DBAdapter db;

    /**
     * Stays null until assigned, and insertTicketDataIntoDatabase reads app.KitVideo first, so it
     * must be set before that call.
     */
    static KdsApplication app = null;


/**
 * The branches differ only in the sixth argument to insertPOSTRANSRecord: 1 when presentation
 * display and split screen are on and a header marks the ticket "dt" or "togo", otherwise 0.
 */
public void insertTicketDataIntoDatabase(ArrayList<TicketItem> items,
                                         long ticketID,
                                         String ticketNumber,
                                         String serverName,
                                         String header1,
                                         String header2,
                                         String header3,
                                         String header4,
                                         String header5,
                                         String header6,
                                         String checkTime,
                                         String CurrentTime)
{
    DBAdapter.getInstance().openDatabase();
    // This test, ignoring case, checks header1 for "dt" or "togo" and header2 for "togo".
    if (app.KitVideo.getIsPresentationDisplay() && app.KitVideo.getSplitScreen() &&
            header1 != null && header2 != null)
    {//got header two
        //prep/to go at end of h2:
        if ( header1.toLowerCase(Locale.US).contains("dt") ||
                header1.toLowerCase(Locale.US).contains("togo") ||
                header1.toLowerCase(Locale.US).contains("dt") ||
                header2.toLowerCase(Locale.US).contains("togo"))
        {//to go
            db.insertPOSTRANSRecord(2, ticketID, CurrentTime,CurrentTime, 0, 1, 0); // insert a record Into postrans with disposition to 1
            db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
            for (int i = 0; i < items.size(); i++) {
                TicketItem item = (TicketItem) items.get(i);
                db.insertPOSTRANS_ITEMS_LEAF(ticketID, item.qty, item.item);
            }
        }//to go
        else
        {//otherwise not to go

            db.insertPOSTRANSRecord(2, ticketID, CurrentTime,CurrentTime, 0, 0, 0); // insert a record Into postrans with disposition to 0
            db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
            for (int i = 0; i < items.size(); i++) {
                TicketItem item = (TicketItem) items.get(i);
                db.insertPOSTRANS_ITEMS_LEAF(ticketID, item.qty, item.item);
            }
        }// otherwise not to go
    }//got header two
    else {//not split screen or no header 2
        // When display and split screen are on and header1 is set, this branch is reached only if
        // header2 is null, so only header1 is checked.
        if (app.KitVideo.getIsPresentationDisplay() && app.KitVideo.getSplitScreen() &&
                header1 != null)
        {//got header one

            //prep/to go at end of h1:
            if ( header1.toLowerCase(Locale.US).contains("dt") ||
                    header1.toLowerCase(Locale.US).contains("togo") ||
                    header1.toLowerCase(Locale.US).contains("dt"))
            {//to go
                db.insertPOSTRANSRecord(2, ticketID, CurrentTime,CurrentTime, 0, 1, 0); // insert a record Into postrans with disposition to 1
                db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
                for (int i = 0; i < items.size(); i++) {
                    TicketItem item = (TicketItem) items.get(i);
                    db.insertPOSTRANS_ITEMS_LEAF(ticketID, item.qty, item.item);
                }
            }//to go
            else
            {//otherwise not to go
                db.insertPOSTRANSRecord(2, ticketID, CurrentTime,CurrentTime, 0, 0, 0); // insert a record Into postrans with disposition to 0
                db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
                for (int i = 0; i < items.size(); i++) {
                    TicketItem item = (TicketItem) items.get(i);
                    db.insertPOSTRANS_ITEMS_LEAF(ticketID, item.qty, item.item);
                }
            }// otherwise not to go


        }//got header one
        else
        {//not split screen or no header 1
            db.insertPOSTRANSRecord(2, ticketID, CurrentTime,CurrentTime, 0, 0, 0); // insert a record Into postrans with disposition to 0
            db.insertPOSTRANSLeafRecord(ticketID, ticketNumber, serverName, header1, header2, header3, header4, header5, header6);
            for (int i = 0; i < items.size(); i++) {
                TicketItem item = (TicketItem) items.get(i);
                db.insertPOSTRANS_ITEMS_LEAF(ticketID, item.qty, item.item);
            }
        }//not split screen or no header 1
    }//not split screen or no header 2
    // Runs only if no insert throws, since there is no finally block.
    DBAdapter.getInstance().closeDatabase();
}


  /**
   * Takes ticket.substring(index, size), so size is an end position, not a length.
   */
  public ArrayList<TicketItem> parseTicketItems(String ticket, int index, int size)
  {

      ArrayList<TicketItem> items = new ArrayList<>();
      String section = ticket.substring(index, size);
      // Items start after the first blank line; if there is none, indexOf gives -1 and parsing
      // starts at character 1.
      int i = section.indexOf("\n\n") + 2;

      String itemText = section.substring(i);

      String[] itemStrings = itemText.split("\n");
      for (int j = 0; j < itemStrings.length; j++)
      {

          itemStrings[j] = itemStrings[j].replace("\n", "");

          TicketItem item = parseItem(itemStrings[j]);

          // Lines that hold only a quantity or only spaces are dropped here.
          if (!item.item.isEmpty())
          {

              items.add(item);
          }
      }

      return items;
  }

  /**
   * For "2 Burger" this gives qty "2" and item "Burger"; for "  Fries" the first character is a
   * space, so qty stays "" and item is "Fries".
   */
  public TicketItem parseItem(String str)
  {

      TicketItem item = new TicketItem();

      int i = 0;
      String qty ;

      item.qty = "";

      if (str.isEmpty())
      {
          item.item = "";
          return item;
      }

      qty = str.substring(0, 1).trim();

      // a line starting with a non-space character begins with the quantity
      if (!qty.isEmpty())
      {
          i = str.indexOf(" ");
          // A line with no space, such as "3", is all quantity and leaves an empty item.
          if (i < 0)
          {
              i = str.length();
          }
          item.qty = str.substring(0, i);
      }

      // Drops the quantity and keeps the leading spaces, for example " Burger".
      str = str.substring(i);

      i = getItemIndex(str);

      item.item = str.substring(i).trim();

      return item;
  }

  /**
   * Returns the index of the first non-space character, or 0 when the string is empty or all
   * spaces; the trim in parseItem then yields an empty item.
   */
  public int getItemIndex(String s)
  {
      for (int i = 0; i < s.length(); i++) {
          if (s.charAt(i) != ' ') {
              return i;
          }
      }
      return 0;
  }

  /**
   * Returns the text from position i up to the next newline or the end, so for "AB\nCD" with i 0
   * it gives "AB".
   */
  public String parseLineData(String s, int i)
  {
      int j = 0;
      String s1 = "";
      s1 = s.substring(i, s.length());
      j = s1.indexOf("\n");
      if (j < 0)
      {
          j = s1.length();
      }
      String s2 = s1.substring(0, j);
      return s2;
  }
    public ArrayList<String> getAllHeaderInfo(String ticketVoid, int x, int j){
        int k = 0;
        String headerData = ticketVoid.substring(x,j);
        String arranged = "";
        // Drops the first line; if there is no newline, k is -1 and all the text is kept.
        k = headerData.indexOf("\n");
        arranged = headerData.substring(k + 1);

        //if there's more than one header line
        ArrayList<String> itHappened = new ArrayList<>();
        int numlines = 0;
        for (int i = 0; i < arranged.length(); i++){
            if(arranged.charAt(i) == '\n')
                numlines++;
        }
        // With "T\nA\nB\n" the rest is "A\nB\n", which has two newlines, so the list is ["A","B"].
        // With one newline or none, the list comes back empty.
        if(numlines>1){
            String[] arrayOfLines = arranged.split("\n");
            for (int q = 0; q < arrayOfLines.length; q++){
                arrayOfLines[q] = arrayOfLines[q].replace("\n","");
                // Skips blank or all-space lines but keeps the lines it adds untrimmed.
                if(arrayOfLines[q].trim()!="" && !arrayOfLines[q].trim().isEmpty())
                    itHappened.add(arrayOfLines[q]);
            }
        }
        return itHappened;
    }

}

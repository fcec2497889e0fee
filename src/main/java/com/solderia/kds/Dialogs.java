/*
 * Shows modal alert dialogs. showErrorDialog shows an optional title and message with an Ok button
 * that only dismisses. showToGoOrderDialog parses a JSON array of kds_chk_message with Gson and
 * fills a Kdstrans from the first element's check. It titles the dialog with the table name and
 * pickup time and lists each item as "qty - name". If parsing fails, the error is logged and the
 * dialog still appears with whatever was set before the failure.
 */
package com.solderia.kds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Dialogs {

    public static void showErrorDialog(final Activity act, final String title, final String errorMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        // A null title or message leaves that part of the dialog unset.
        if (title != null) builder.setTitle(title);

        if (errorMessage != null) builder.setMessage(errorMessage);

        builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }
    public static void showToGoOrderDialog(final Activity act, final String title,
                                           final String fullMessage, final int transNumber) {

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        if (title != null) builder.setTitle(title);

        // Item lines are joined with "\n", with no newline before the first line.
        String orderToDisplay = "";
        kds_chk_message[] kds_array_orders;
        Kdstrans_formatted toGoOrder = null;

        Gson gson = new GsonBuilder().serializeNulls().create();

        // get receive date
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        // formattedReceiveDate has current date/time
        String formattedReceiveDate = df.format(c.getTime());

        try {
            // convert the message into an array of objects
            kds_array_orders = gson.fromJson(fullMessage, kds_chk_message[].class);
            toGoOrder = new Kdstrans_formatted();
            toGoOrder.trans = new Kdstrans();
            try {
                // fill the trans object with data from the check object in the kds_chk_message array
                toGoOrder.trans.recid = kds_array_orders[0].check.recid;     // recid
                toGoOrder.trans.dest = kds_array_orders[0].check.dest;       // dest
                toGoOrder.trans.tablename = kds_array_orders[0].check.table;

                try {
                    // format order time
                    SimpleDateFormat sdftmorder = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
                    Date parsedtmorder = sdftmorder.parse(kds_array_orders[0].check.dtorder);
                    toGoOrder.trans.tmorder = new Timestamp(parsedtmorder.getTime());
                }
                catch (Exception e2) {
                    SimpleDateFormat sdftmorder2 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
                    Date parsedtmorder2 = sdftmorder2.parse(kds_array_orders[0].check.dtorder);
                    toGoOrder.trans.tmorder = new Timestamp(parsedtmorder2.getTime());
                }

                // The pickup time shown in the title is the parsed order time.
                toGoOrder.trans.tmstoreorder = toGoOrder.trans.tmorder;
                toGoOrder.trans.transnum = kds_array_orders[0].check.transnum;    // transnum
                toGoOrder.trans.tableno = kds_array_orders[0].check.tableno;      // tableno
                String headerText = toGoOrder.trans.tablename + "\n" + "Order Pickup Time: " + toGoOrder.tmstoreorderToStr();
                // This replaces any title passed in.
                builder.setTitle(headerText);

                // add one line per item object in the array's items
                for (int j = 0; j < kds_array_orders[0].items.size(); j++) {
                    // These fields are overwritten on each pass, so the trans ends up holding the
                    // last item's values.
                    toGoOrder.trans.itemname = kds_array_orders[0].items.get(j).item;       // itemname
                    toGoOrder.trans.itemqty = kds_array_orders[0].items.get(j).qty;         // itemqty
                    toGoOrder.trans.modid1 = kds_array_orders[0].items.get(j).mod1;         // modid1
                    if(orderToDisplay.isEmpty()) {
                        // Example: items (2, Burger) and (1, Fries) give "2 - Burger\n1 - Fries".
                        orderToDisplay += kds_array_orders[0].items.get(j).qty+" - "+kds_array_orders[0].items.get(j).item;

                    }
                    else {
                        orderToDisplay += "\n"
                                + kds_array_orders[0].items.get(j).qty+" - "+kds_array_orders[0].items.get(j).item;
                    }
                }

                builder.setMessage(orderToDisplay);

            } catch (Exception e2) {

                Log.e("MqTT", "error @ getKitchenTrans error: "+e2.getMessage());
                e2.printStackTrace();
            }



        } catch (Exception e5) {
            Log.e("MQTT", "Error processing check message. " + e5.getMessage());
        }

        // Back presses and outside taps don't close the dialog; only Confirm dismisses it.
        builder.setCancelable(false);

        builder.setIcon(R.drawable.togologoofficial);

        // transNumber is only logged.
        Log.i("Correct Trans Number", String.valueOf(transNumber));

        builder.setPositiveButton("Confirm",  new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }
}

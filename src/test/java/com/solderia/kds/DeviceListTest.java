/*
 * Drives the device list screen through its add dialogs and a delete choice, then checks both the
 * rows the lists render and the rows in the DEVICES table. Each test builds a fresh activity after
 * Screens.clear on DEVICES and destroys it afterwards. add() reaches the form's fields by child
 * position, so it depends on the dialog's layout order: name at 0, IP at 1 and the type button at
 * 3. row() reads a row through the list's adapter, while stored() reads the table directly, in
 * insertion order.
 */
package com.solderia.kds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private ActivityController<AddDeviceActivity> controller;
    private AddDeviceActivity activity;

    @Before
    public void openDeviceList() {
        Screens.clear("DEVICES");
        // setup() takes the activity through create, start and resume, so its buttons and lists
        // exist before the first click.
        controller = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void addKdsAndStarPrinterListsAndStoresBoth() {
        // A printer type of -1 skips the type chooser, which only printers have.
        add(R.id.addKDS, "Grill", "127.0.0.2", -1);
        add(R.id.addPrinter, "Expo printer", "127.0.0.3", 0);

        assertEquals("Grill 127.0.0.2", row(R.id.kdsList, 0));
        assertEquals("Expo printer 127.0.0.3", row(R.id.printerList, 0));
        // Each stored row reads "ip name type": the KDS is stored with type 1 and the printer with
        // type 2, in the order they were added.
        assertEquals("[127.0.0.2 Grill 1, 127.0.0.3 Expo printer 2]", stored());
    }

    @Test
    public void invalidAddressIsRefusedWithDialog() {
        // The address has only three parts and one above 255; the expected dialog title keeps its
        // trailing space.
        add(R.id.addKDS, "Fryer", "300.1.1", -1);

        assertEquals("IP ADDRESS INVALID ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A refused address leaves both the list and the table empty, so the stored value is "[]".
        assertEquals(0, list(R.id.kdsList).getCount());
        assertEquals("[]", stored());
    }

    @Test
    public void deviceDeletedRightAfterAddingIsGone() {
        add(R.id.addKDS, "Salad", "127.0.0.4", -1);
        // Choosing row 0 opens a confirmation, and its positive button performs the delete.
        Screens.choose(list(R.id.kdsList), 0);
        Screens.press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(0, list(R.id.kdsList).getCount());
        assertEquals("[]", stored());
    }

    /** Fills in the add dialog as a user would; printerType is the index in the printer type list, or -1 for a KDS. */
    private void add(int button, String name, String ip, int printerType) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The shadow gives the custom view set on the add dialog; its children are the form
        // fields.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(ip);
        // Clicking the type button opens a second dialog, which then becomes the latest one, so
        // its item is picked from there.
        if (printerType >= 0) {
            ((Button) form.getChildAt(3)).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(printerType);
        }
        // The add dialog is held in its own variable because the type chooser may have replaced it
        // as the latest dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets pending work settle before the caller reads the list or the table.
        Screens.idle(100);
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private String row(int listId, int position) {
        ListView list = list(listId);
        // Passing null as the convertView inflates a new row, so the text comes from the adapter's
        // data whatever the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.deviceName)).getText() + " "
                + ((TextView) row.findViewById(R.id.deviceIP)).getText();
    }

    private static String stored() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase database = DBAdapter.getInstance().openDatabase();
        // Ordering by _id makes the result follow insertion order, which the expected strings
        // depend on.
        try (Cursor cursor = database.rawQuery("SELECT deviceIP, deviceName, deviceType FROM DEVICES ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getInt(2));
            }
        } finally {
            // The database is released in finally even when the query or a read throws.
            DBAdapter.getInstance().closeDatabase();
        }
        // List.toString gives "[a, b]", and "[]" when no rows exist.
        return rows.toString();
    }
}

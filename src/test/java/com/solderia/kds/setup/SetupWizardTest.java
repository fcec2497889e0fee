package com.solderia.kds.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.solderia.kds.DBAdapter;
import com.solderia.kds.R;
import com.solderia.kds.Screens;
import com.solderia.kds.SplashScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    private BackOfficeServer server;

    @After
    public void stopServer() {
        // Only the test with a server starts one.
        if (server != null) server.stop();
        System.clearProperty("kds.backoffice.port");
    }

    @Test
    public void posTypeWithoutServerSavesChoicesAndStartsSplash() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((RadioButton) setup.findViewById(R.id.posTypeNoServer)).setChecked(true);
        click(setup, R.id.nextButtonPosType);
        click(setup, R.id.nextButtonPresPage1);
        click(setup, R.id.nextButtonPresPage2);
        click(setup, R.id.nextButtonPage3);
        // a time left empty keeps the wizard on its page
        ((EditText) setup.findViewById(R.id.timeLateNumber)).setText("");
        // The same button is clicked again once the time reads 500, which is the value the saved
        // row must hold.
        click(setup, R.id.nextButtonPage4);
        ((EditText) setup.findViewById(R.id.timeLateNumber)).setText("500");
        click(setup, R.id.nextButtonPage4);
        click(setup, R.id.bumpButtonLocationBtn);
        // Item 1 of the bump button location list; the row must then hold btnsOnTop 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(setup, R.id.nextButtonPage5);

        ContentValues row = savedRow(setup);
        assertEquals("2", row.getAsString("posType"));
        assertNull(row.getAsString("serverIP"));
        assertEquals("500", row.getAsString("timeLateColor"));
        assertEquals("0", row.getAsString("presentation"));
        assertEquals("1", row.getAsString("btnsOnTop"));
    }

    @Test
    public void posTypeWithServerSavesServerIpAndDisplayFromServer() throws Exception {
        server = Screens.backOffice();

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // No radio is changed here, and the posType saved is 1.
        click(setup, R.id.nextButtonPosType);
        ((EditText) setup.findViewById(R.id.serverIPAddress)).setText("127.0.0.1");
        click(setup, R.id.nextButtonPage1);
        ((Spinner) setup.findViewById(R.id.displayType)).setSelection(1);
        click(setup, R.id.nextButtonPresPage1);
        click(setup, R.id.nextButtonPresPage2);
        click(setup, R.id.displayid1);
        // The list of displays comes from the server off the main thread, so the dialog shows only
        // after the looper runs in real time; 5 s at most.
        Screens.until(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 1 is Fry, the second display that backOffice adds, so the page shows Fry and the
        // row keeps its number 5 as screenID.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Fry", ((TextView) setup.findViewById(R.id.displayid1Txt)).getText().toString());
        click(setup, R.id.nextButtonPage2);
        click(setup, R.id.nextButtonPage3);
        click(setup, R.id.nextButtonPage4);
        click(setup, R.id.nextButtonPage5);

        ContentValues row = savedRow(setup);
        assertEquals("1", row.getAsString("posType"));
        assertEquals("127.0.0.1", row.getAsString("serverIP"));
        assertEquals("5", row.getAsString("screenID"));
        assertEquals("1", row.getAsString("presentation"));
    }

    @Test
    public void nextWithoutDisplayShowsMustSelect() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Puts the select-display page up directly, skipping the pages before it; the idle lets it
        // be added.
        setup.addFragment(new SetupScreenSelectDisplay(), false, 0);
        shadowOf(Looper.getMainLooper()).idle();
        click(setup, R.id.nextButtonPage2);
        assertEquals("You must select a Display ID to continue. ",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Refused, the wizard never adds page 3, so its next button is not in the view tree.
        assertNull(setup.findViewById(R.id.nextButtonPage3));
    }

    private static void click(SetupActivity setup, int id) {
        setup.findViewById(id).performClick();
        // idle runs only what is due now; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one DEVICE_INFO row, after checking that the wizard ended and started SplashScreen. */
    private static ContentValues savedRow(SetupActivity setup) {
        assertTrue(setup.isFinishing());
        assertEquals(SplashScreen.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        ContentValues row = new ContentValues();
        // cursorRowToContentValues keeps every non-blob column as a string, so the checks compare
        // strings, and a NULL column reads back as null.
        try (Cursor cursor = DBAdapter.getInstance().openDatabase().rawQuery("select * from DEVICE_INFO", null)) {
            // Only one row may exist: a second saved setup fails here.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
        } finally {
            DBAdapter.getInstance().closeDatabase();
        }
        return row;
    }
}

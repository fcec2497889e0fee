/*
 * Before each test, device settings are stored, KDS is started, its Prefs menu item is tapped, and
 * the intent KDS starts for a result is kept. Each test starts the preferences screen from that
 * intent and opens a header page with open(). After changing preferences, the saving tests hand
 * RESULT_OK back to KDS through receiveResult and then read DEVICE_INFO to see what was stored.
 * One test runs a back-office server whose list of displays fills a list preference; another opens
 * each page and checks its text, including the text a POS type of 4 shows.
 */
package com.solderia.kds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private ActivityController<KDS> kds;
    private Intent settings;

    /** Starts KDS on stored device settings (POS type 1) and opens the preferences from its menu. */
    @Before
    public void openPreferencesFromKds() {
        // FixDeviceInfo runs before the insert, so the record below is written onto a prepared
        // table.
        DBAdapter.getInstance().FixDeviceInfo();
        DBAdapter.getInstance().insertDeviceDataRecord(1, "127.0.0.1", "127.0.0.1", "/kdssvr/video_control", "/kdssvr/video_check", "", "", "", "",
                "", "", 5, 8, 4, 2, 1, 300, 400, 200, 176, 5, 0, 3, 3, 5, 0, 5, 2, "1/1/2024 0:0:0", 0, 0, 0, 1);
        kds = Robolectric.buildActivity(KDS.class).setup();
        shadowOf(kds.get()).clickMenuItem(R.id.Prefs);
        // The intent is kept both to start the preferences screen and to hand the result back to
        // KDS as the same request.
        settings = shadowOf(kds.get()).getNextStartedActivityForResult().intent;
    }

    @After
    public void closeKds() {
        kds.pause().stop().destroy();
    }

    @Test
    public void lateTimeAndColumnsAreSavedThroughKds() {
        PreferenceWithHeader prefs = (PreferenceWithHeader) Screens.start(settings);
        PreferenceFragment page = open(prefs, "Display Settings");
        ((EditTextPreference) page.findPreference("Late_Time_Secs")).setText("600");
        ((ListPreference) page.findPreference("lstPrefNumColumns")).setValue("4");
        // Going back finishes the screen with RESULT_OK, as the next assertion checks.
        prefs.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
        // KDS stores the changed preferences only when it receives the result, so the late time
        // 600 and the 4 columns appear in DEVICE_INFO after this call.
        shadowOf(kds.get()).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("600 4", deviceInfo("timeLateColor, numpanels"));
    }

    @Test
    public void tickingWithoutBohSetsPosType2() {
        PreferenceFragment page = open((PreferenceWithHeader) Screens.start(settings), "POS Type");
        ((CheckBoxPreference) page.findPreference("prefUseWithoutBOH")).setChecked(true);

        // Ticking the box sets POS type 2 at once, without going back through KDS, and unticks the
        // with-BOH box.
        assertEquals(2, KdsApplication.KitVideo.getPosType());
        assertEquals(false, ((CheckBoxPreference) page.findPreference("prefUseWithBOH")).isChecked());
    }

    @Test
    public void displayChosenFromTheServersListIsSavedThroughKds() throws Exception {
        BackOfficeServer server = Screens.backOffice();
        // The finally block clears the port property and stops the server even when an assertion
        // fails.
        try {
            PreferenceWithHeader prefs = (PreferenceWithHeader) Screens.start(settings);
            PreferenceFragment page = open(prefs, "Network Settings");
            ListPreference display = (ListPreference) page.findPreference("lstPrefDisplayId");
            // The list stays disabled until the server's displays arrive; the test waits up to 5
            // seconds.
            Screens.until(5000, display::isEnabled);
            assertArrayEquals(new CharSequence[] {"Grill", "Fry"}, display.getEntries());
            display.setValue("Grill");
            prefs.onBackPressed();
        } finally {
            System.clearProperty("kds.backoffice.port");
            server.stop();
        }

        shadowOf(kds.get()).receiveResult(settings, Activity.RESULT_OK, null);
        // The chosen display is stored as a screenID, next to the server IP.
        assertEquals("3 127.0.0.1", deviceInfo("screenID, serverIP"));
    }

    @Test
    public void eachPageOpens() {
        // Each pair is a page title and a text the page must show; the late time 400 is the value
        // stored in setup.
        String[][] pages = {{"Network Settings", "Server IP:"}, {"Display Settings", "Late Time (seconds): 400"},
                {"POS Settings", "Presentation Display"}, {"POS Type", "Use without Back-Office Server"}};
        for (String[] page : pages) {
            PreferenceWithHeader prefs = (PreferenceWithHeader) Screens.start(settings);
            open(prefs, page[0]);
            assertTrue(page[0], Screens.text(prefs).contains(page[1]));
        }
        // With POS type 4, both of these pages show the to-go tablet text instead.
        KdsApplication.KitVideo.setPosType(4);
        for (String page : new String[] {"POS Settings", "POS Type"}) {
            PreferenceWithHeader prefs = (PreferenceWithHeader) Screens.start(settings);
            open(prefs, page);
            assertTrue(page, Screens.text(prefs).contains("To-Go Only Tablet"));
        }

        PreferenceWithHeader prefs = (PreferenceWithHeader) Screens.start(settings);
        open(prefs, "Devices");
        // Devices is an intent header, so open() yields no page and the device list activity is
        // started from the recorded intent.
        Activity devices = Screens.start(shadowOf(prefs).getNextStartedActivity());
        assertTrue(Screens.text(devices).contains("Add Printer"));
    }

    /** The stored device settings' values in those columns, separated by spaces. */
    private static String deviceInfo(String columns) {
        SQLiteDatabase database = DBAdapter.getInstance().openDatabase();
        // The column names are put into the query as given, so callers pass fixed names only.
        try (Cursor row = database.rawQuery("SELECT " + columns + " FROM DEVICE_INFO", null)) {
            // DEVICE_INFO must hold a row; only the first one is read.
            assertTrue(row.moveToFirst());
            StringBuilder values = new StringBuilder(row.getString(0));
            for (int i = 1; i < row.getColumnCount(); i++) values.append(' ').append(row.getString(i));
            return values.toString();
        } finally {
            DBAdapter.getInstance().closeDatabase();
        }
    }

    /** Taps the header with that title, as a user would, and returns the page it shows (null for an intent header). */
    private static PreferenceFragment open(PreferenceWithHeader prefs, String title) {
        ListAdapter headers = prefs.getListView().getAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItem(i);
            if (title.equals(header.getTitle(RuntimeEnvironment.getApplication().getResources()).toString())) {
                // Every header whose title matches is clicked, through its own view, as a tap
                // would.
                prefs.getListView().performItemClick(headers.getView(i, null, prefs.getListView()), i, i);
            }
        }
        Screens.idle(100);
        // The first fragment is the opened page; with none, the result is null.
        return prefs.getFragmentManager().getFragments().isEmpty() ? null
                : (PreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
    }
}

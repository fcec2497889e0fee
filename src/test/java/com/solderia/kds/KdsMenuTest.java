/*
 * Starts the KDS main screen on stored to-go tablet settings and checks the menu refresh, a help
 * dialog dismissed with its negative button staying closed at the next start, the screen's answers
 * to local sign-in and to-go notice broadcasts, and the storing of a simulated location fix. Each
 * test calls start() itself. close() is also called in the middle of one test, so it skips an
 * activity that is already destroyed.
 */
package com.solderia.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KdsMenuTest {

    private ActivityController<KDS> screen;
    private KDS kds;

    @After
    public void close() {
        // Guards both a test that never started the screen and the second call after close() has
        // already run.
        if (screen != null && !kds.isDestroyed()) screen.pause().stop().destroy();
    }

    @Test
    public void refreshShowsOrdersStoredSinceTheLastDraw() {
        start();
        // The order is stored after the screen has drawn, with ticket id 1000 and one item of
        // quantity 2.
        kds.insertTicketDataIntoDatabaseSquare(new ArrayList<>(Arrays.asList(new TicketItem("2", "Fries"))),
                1000L, "Ann", "Register", "12:00 PM", "2025-05-06 12:00:00");
        Screens.idle(300);
        // Storing alone does not put the order on screen; only the refresh below does.
        assertFalse(Screens.text(kds).contains("Fries"));

        shadowOf(kds).clickMenuItem(R.id.refresh);
        Screens.idle(300);
        assertTrue(Screens.text(kds).contains("Fries"));
    }

    @Test
    public void disableOnStartKeepsHelpClosedAtTheNextStart() {
        start();
        // The help dialog opens at start and is the latest alert dialog.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle(100);
        assertFalse(help.isShowing());

        close();
        // Counts the dialogs shown so far; an equal count after a second start means no help
        // dialog opened again.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void signInBroadcastSwapsToSignIn() {
        start();
        LocalBroadcastManager.getInstance(kds).sendBroadcast(new Intent(KDS.SIGN_IN_EVENT));
        Screens.idle(100);
        // The broadcast finishes KDS and starts SignIn in its place.
        assertTrue(kds.isFinishing());
        assertEquals(SignIn.class.getName(), shadowOf(kds).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toGoNoticeShowsPickupTimeAndItems() {
        start();
        // The counter is read before the notice, so the assertion below sees exactly one
        // increment.
        int count = KDS.mIntValueModel.getValue();
        // dtorder is a 12-hour time; the title shows it as a 24-hour yyyy-MM-dd HH:mm:ss time, so
        // 03:30:00 PM becomes 15:30:00.
        String check = "[{\"action\":\"add\",\"check\":{\"checkno\":\"7\",\"tableno\":3,\"table\":\"Ann To Go\","
                + "\"dtorder\":\"05/06/2025 03:30:00 PM\",\"dest\":1,\"recid\":41,\"transnum\":12},"
                + "\"items\":[{\"item\":\"Burger\",\"qty\":2,\"mod1\":0},{\"item\":\"Shake\",\"qty\":1,\"mod1\":0}]}]";
        // The check JSON travels in the "order" extra, with its transaction number in "trans".
        Intent notice = new Intent(KdsApplication.NOTIFY).putExtra("order", check).putExtra("trans", "12");
        LocalBroadcastManager.getInstance(kds).sendBroadcast(notice);
        Screens.idle(100);

        assertEquals(count + 1, KDS.mIntValueModel.getValue());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Ann To Go\nOrder Pickup Time: 2025-05-06 15:30:00", dialog.getTitle().toString());
        // Each item becomes a "qty - item" line, joined by newlines.
        assertEquals("2 - Burger\n1 - Shake", dialog.getMessage().toString());
    }

    @Test
    public void locationUpdateIsStored() {
        // The permission is granted before start so the screen can ask for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.5);
        fix.setLongitude(-73.25);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) kds.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        Screens.idle(100);

        SharedPreferences stored = kds.getSharedPreferences("LocationPreferences", 0);
        // The coordinates are stored as strings: 40.5 becomes "40.5" and -73.25 becomes "-73.25".
        assertEquals("40.5", stored.getString("Latitude", null));
        assertEquals("-73.25", stored.getString("Longitude", null));
    }

    // a to-go tablet's stored settings (POS type 4: no point-of-sale listeners), then the screen
    private void start() {
        // The record is inserted again on every call, including the second start in the
        // help-dialog test.
        new DBAdapter().insertDeviceDataRecord(1, "127.0.0.1", "127.0.0.1", "", "", "", "", "", "", "", "",
                5, 5, 3, 2, 1, 2, 1, 2, 1, 18, 0, 0, 3, 18, 0, 5, 2, "", 4, 0, 0, 4);
        screen = Robolectric.buildActivity(KDS.class).setup();
        kds = screen.get();
        // Lets the startup work settle before the test continues.
        Screens.idle(300);
    }
}

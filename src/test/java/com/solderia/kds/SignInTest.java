package com.solderia.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.solderia.kds.setup.SetupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.CloudService;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private CloudService cloud;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startCloud() throws Exception {
        // Screens.cloud points kds.url at this service's port; stopCloud clears it again so no
        // later test reaches a stopped port.
        cloud = Screens.cloud();
        // a device has its own id; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet-1");
    }

    @After
    public void stopCloud() {
        cloud.stop();
        System.clearProperty("kds.url");
    }

    private Activity signIn(String email, String password) {
        Activity signIn = Screens.start(new Intent(app, SignIn.class));
        enter(signIn, email, password);
        return signIn;
    }

    private static void enter(Activity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.pw)).setText(password);
        // The service's reply comes later, from a background thread, so callers run the looper
        // through await or followToSetup before checking.
        signIn.findViewById(R.id.signin).performClick();
    }

    private static AlertDialog await(Activity activity, String text) {
        // Gives up after 20 s of real time without failing; the dialog returned is then whichever
        // was shown last, possibly an older one or null.
        Screens.until(20000, () -> Screens.text(activity).contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Activity followToSetup(Activity activity) {
        // At most 40 rounds of 500 ms, about 20 s; an activity that never reaches setup comes back
        // as is and fails the class check in assertSetupWithDevice.
        for (int i = 0; i < 40 && !(activity instanceof SetupActivity); i++) activity = Screens.follow(activity, 500);
        return activity;
    }

    /**
     * Depth first, children in order: the first ListView found wins, and null comes back when the
     * tree holds none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private void assertSetupWithDevice(Activity reached, String deviceName) {
        assertEquals(SetupActivity.class, reached.getClass());
        Account account = new Account(app);
        assertTrue(account.isValid());
        assertEquals("cook@example.com", account.email);
        assertEquals("tablet-1", account.identifier);
        assertEquals(deviceName, account.device_name);
    }

    @Test
    public void registeredTabletSignsInToSetup() {
        // A device already on the account under this tablet's identifier lets sign-in go on with
        // no add-tablet dialog.
        cloud.addDevice("cook@example.com", "Grill", Account.getDeviceIdentifier(app));
        assertSetupWithDevice(followToSetup(signIn("cook@example.com", "secret")), "Grill");
        // the device log keeps no password
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret")));
    }

    @Test
    public void firstSignInCreatesDevice() {
        Activity signIn = signIn("cook@example.com", "secret");
        AlertDialog dialog = await(signIn, "Add tablet to account: cook@example.com");
        ((EditText) dialog.findViewById(R.id.device_name)).setText("Fryer");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSetupWithDevice(followToSetup(signIn), "Fryer");
    }

    @Test
    public void firstSignInChoosesExistingDevice() {
        cloud.addDevice("cook@example.com", "Expo", "another-tablet");
        Activity signIn = signIn("cook@example.com", "secret");
        // The neutral button picks from the account's devices instead of naming a new one; Expo,
        // added above, is the only one, so it sits at position 0.
        await(signIn, "Add tablet to account").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ListView devices = listIn(await(signIn, "Select Device").getWindow().getDecorView());
        assertEquals("Expo", devices.getAdapter().getItem(0).toString());
        devices.performItemClick(null, 0, 0);
        assertSetupWithDevice(followToSetup(signIn), "Expo");
    }

    @Test
    public void shortOrWrongPasswordShowsErrorAndSavesNothing() {
        Activity signIn = signIn("cook@example.com", "ab");
        // Checked at once, with no looper run, so the error for the two-letter password is shown
        // during the click itself.
        assertTrue(Screens.text(signIn).contains("Sorry, your email or password are incorrect"));
        enter(signIn, "cook@example.com", "wrong");
        // The wrong password does reach the service, and its refusal comes back as this dialog.
        await(signIn, "Error Logging In");
        assertTrue(Screens.text(signIn).contains("Invalid email or password."));
        // Half a second more starts nothing: SignIn stays on top.
        assertEquals(SignIn.class, Screens.follow(signIn, 500).getClass());
        assertFalse(new Account(app).isValid());
    }

    @Test
    public void signUpOpensPlansOfTheService() {
        Activity signIn = Screens.start(new Intent(app, SignIn.class));
        signIn.findViewById(R.id.signup).performClick();
        // The started intent is only read, never launched: it names no component, and its address
        // is kds.url with /plans.
        Intent view = shadowOf(signIn).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:" + cloud.getPort() + "/plans", view.getDataString());
    }
}

/*
 * Launches the app as a home screen would, through the package's launch intent, and follows the
 * started activities for 2 s of real time; with no account stored, SignIn must end on top.
 */
package com.solderia.kds;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void startWithoutAccountEndsOnSignIn() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity reached = Screens.follow(Screens.start(launch), 2000);
        assertEquals(SignIn.class, reached.getClass());
    }
}

/*
 * Checks the three ways the splash screen starts: with no stored login it finishes and opens
 * LoginScreen, with IS_LOG_IN stored it opens MainActivity, and with the EXTRA_CLEAR_CREDENTIALS
 * extra it opens LoginScreen and clears the stored login.
 */
package com.tormeno.audio2ear;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start opens LoginScreen or MainActivity by the stored login.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startOpensTheScreenThatTheStoredLoginCallsFor() {
        SplashScreen splash = Screens.start();
        assertTrue(splash.isFinishing());
        Screens.open(splash, LoginScreen.class);

        PreferenceUtils.SavePreferencesBooleanValue("IS_LOG_IN", true, app);
        Screens.open(Screens.start(), MainActivity.class);

        Intent clearCredentials = new Intent(app, SplashScreen.class).putExtra("EXTRA_CLEAR_CREDENTIALS", true);
        // setup runs the full start of the activity with the intent that carries the extra.
        splash = Robolectric.buildActivity(SplashScreen.class, clearCredentials).setup().get();
        assertTrue(splash.isFinishing());
        Screens.open(splash, LoginScreen.class);
        // The flag was stored as true above and the default here is false, so false proves the
        // start cleared it.
        assertFalse(PreferenceUtils.getBooleanPreferences("IS_LOG_IN", false, app));
    }
}

package com.tormeno.audio2ear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * Opens the app's screens as Android would.
 */
final class Screens {

    /** A new start from the launcher, which opens SplashScreen. */
    static SplashScreen start() {
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    /** Opens the screen that the given one started, after checking that it is the expected one. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}

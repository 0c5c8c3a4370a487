/*
 * Checks that the package's launch intent resolves to HomeActivity, then presses each home button
 * and builds the screen it starts, with the intent actually sent, to see that it opens without
 * finishing.
 */
package com.bradano.phototextanimation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launcherStartsAndOpensBothScreens() throws Exception {
        // Resolves the launcher entry from the manifest, so the test fails if another activity is
        // declared as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bradano.phototextanimation");
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        // Parallel arrays: button i must start screens[i].
        Class<?>[] screens = {PhotoSizeActivity.class, CollectionActivity.class};
        int[] buttons = {R.id.newAnimationButton, R.id.collectionButton};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), sent.getComponent().getClassName());
            // Building the screen with the sent intent gives it the same extras the app would
            // pass.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), sent).setup().get();
            assertEquals(false, screen.isFinishing());
        }
    }
}

/*
 * Builds the launcher activity named by the package manager's launch intent, drains the main
 * looper, draws the window's decor view into a bitmap and writes it as a PNG to the path in the
 * `shot` system property, or to target/screen.png by default.
 */
package com.bradano.phototextanimation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Under Robolectric, the app's host here, it starts the
 * launcher from the manifest's MAIN/LAUNCHER intent as the system would and saves its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during setup, so that its effects are drawn too.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the decor view has not been laid out and
        // has a zero width or height.
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(b));
        // A relative path is resolved against the working directory; the absolute form makes the
        // printed location complete.
        File png = new File(System.getProperty("shot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getSimpleName() + " saved to " + png);
    }
}

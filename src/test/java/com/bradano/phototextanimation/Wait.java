/*
 * Helpers shared by the test classes. until() polls a condition while draining the main looper,
 * since Robolectric runs posted work only when the looper is idled. dialog(), message(), type()
 * and pick() act on the most recently shown dialog, and photo(), touch() and probe() make inputs
 * or read outputs. Most helpers idle the looper after acting, so what the caller reads next
 * reflects that action.
 */
package com.bradano.phototextanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Shared steps: the app's AsyncTasks and ffmpeg run on real threads and post to the main looper. */
public class Wait {
    public static void until(Callable<Boolean> done) throws Exception {
        // The condition is checked after each drain; once 60 s have passed, the assertion fails
        // the test, and any exception thrown by the condition propagates. The 20 ms sleep gives
        // background threads time to post.
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        // Idling first lets a dialog whose show() was posted become the latest one; without it, an
        // older dialog, or null if none was ever shown, could be returned.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog d) {
        // Only dialogs that have a message view with this id, such as an AlertDialog with a
        // message, work here; for any other dialog, findViewById gives null and the call throws.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types into a TextInputDialog and presses OK. */
    public static void type(Dialog d, String input) {
        ((EditText) d.findViewById(R.id.inputEditText)).setText(input);
        // okButton belongs to the app's own input dialog layout, not to AlertDialog's buttons.
        d.findViewById(R.id.okButton).performClick();
        idle();
    }

    /** Picks an entry of the latest list dialog. */
    public static void pick(int item) {
        ((android.app.AlertDialog) dialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    /** Back asks with this message; yes finishes the screen. */
    public static void backAsksThenFinishes(Activity a, int message) {
        a.onBackPressed();
        android.app.AlertDialog ask = (android.app.AlertDialog) dialog();
        assertEquals(a.getString(message), message(ask));
        // The positive button is the "yes" that must finish the activity.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A stream property of a video, by the machine's ffprobe. */
    public static String probe(File video, String entries, String separator) throws Exception {
        // ffprobe must be on the PATH. It reads the first video stream, and csv=p=0 drops the
        // section name; an empty separator becomes a comma, so entries "width,height" with
        // separator "x" would give something like 426x240.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=" + entries, "-of", "csv=p=0:s=" + (separator.isEmpty() ? "," : separator),
                video.getPath()).start();
        // The \A delimiter reads the whole output as one token, and next() throws if there is no
        // output. Output is read before waitFor.
        String out = new java.util.Scanner(p.getInputStream()).useDelimiter("\\A").next().trim();
        assertTrue(out, p.waitFor() == 0);
        return out;
    }

    /** A drag from (x0, y0) to (x1, y1) in the view's pixels. */
    public static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp, and the move jumps straight to the end point in
        // one step; the coordinates are relative to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A JPEG, left half red and right half blue. */
    public static File photo(File file, int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        // Clipping to the left half makes the second fill red there only; for an odd width, width
        // / 2 rounds down, so the red half is one column narrower.
        c.clipRect(0, 0, width / 2, height);
        c.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so colours near the red/blue edge shift a little;
            // callers compare against thresholds such as > 200 for this reason.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}

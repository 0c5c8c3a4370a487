/*
 * Opens AmbilWarnaDialog over an empty Robolectric activity with a listener that adds each
 * callback to calls, as "cancel" or as the hex of the colour given to onOk. The tests then check
 * the recorded sequence after pressing OK, Cancel or back.
 */
package com.bradano.phototextanimation.color;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.SeekBar;

import com.bradano.phototextanimation.R;
import com.bradano.phototextanimation.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmbilWarnaDialogTest {
    private final List<String> calls = new ArrayList<>();

    private AlertDialog open(int color) {
        // Each call builds its own activity, so the two dialogs in a test do not share a host.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AmbilWarnaDialog(activity, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog dialog) {
                calls.add("cancel");
            }

            public void onOk(AmbilWarnaDialog dialog, int color) {
                calls.add(Integer.toHexString(color));
            }
        }).show();
        return (AlertDialog) Wait.dialog();
    }

    @Test
    public void okHandsOnTheChosenOpaqueColour() {
        AlertDialog d = open(Color.RED);
        // Red opens with the hue bar at 0.
        assertEquals(0, ((SeekBar) d.findViewById(R.id.hueSeekbar)).getProgress());
        ((SeekBar) d.findViewById(R.id.hueSeekbar)).setProgress(240);
        ((SeekBar) d.findViewById(R.id.valueSeekbar)).setProgress(50);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // Hue 240 is blue, and value 50 halves it: 255 × 0.5 = 127.5, which comes out as 0x80.
        // Alpha stays ff even though nothing set it.
        assertEquals("[ff000080]", calls.toString());
    }

    @Test
    public void cancelAndBackCallOnCancel() {
        // The first dialog is dismissed with its negative button and the second with back; both
        // must call onCancel and never onOk.
        open(Color.TRANSPARENT).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.idle();
        open(Color.WHITE).onBackPressed();
        Wait.idle();
        assertEquals("[cancel, cancel]", calls.toString());
    }
}

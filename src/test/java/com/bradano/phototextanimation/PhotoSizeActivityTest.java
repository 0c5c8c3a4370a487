/*
 * Drives PhotoSizeActivity through Robolectric. One test picks size presets from a list dialog,
 * moves a slider and types sizes into the input dialog, then checks the sliders, labels and
 * warning dialogs. The other follows Next through the system image picker and CropImage into
 * MainActivity, handing each screen the result that the previous one would return. Each test gets
 * a new activity, built in the field initialisers; setup() creates, starts and resumes it, so its
 * views exist before the test body runs.
 */
package com.bradano.phototextanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.SeekBar;

import com.bradano.phototextanimation.crop.CropImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoSizeActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final ActivityController<PhotoSizeActivity> controller = Robolectric.buildActivity(PhotoSizeActivity.class).setup();
    private final PhotoSizeActivity size = controller.get();

    private int progress(int id) {
        return ((SeekBar) size.findViewById(id)).getProgress();
    }

    @Test
    public void presetsSlidersAndTypedSizes() {
        // These first slider values are what preset 0 must restore at the end of the test.
        int screenWidth = progress(R.id.widthPhotoSeekbar), screenHeight = progress(R.id.heightPhotoSeekbar);
        size.findViewById(R.id.selectSizeLinearLayout).performClick();
        // Preset 2 sets both sliders and the size label to 900x1600.
        Wait.pick(2);
        assertEquals(900, progress(R.id.widthPhotoSeekbar));
        assertEquals(1600, progress(R.id.heightPhotoSeekbar));
        assertEquals("Insta Story (900x1600)", Wait.text(size, R.id.sizeTextView));
        assertEquals("1600 px", Wait.text(size, R.id.heightPhotoTextView));

        ((SeekBar) size.findViewById(R.id.heightPhotoSeekbar)).setProgress(700);
        // Moving a slider away from a preset's value turns the size label into the custom-size
        // text.
        assertEquals(size.getString(R.string.custom_size), Wait.text(size, R.id.sizeTextView));
        assertEquals("700 px", Wait.text(size, R.id.heightPhotoTextView));

        int[] labels = {R.id.widthPhotoTextView, R.id.heightPhotoTextView};
        int[] warnings = {R.string.warning_max_width, R.string.warning_max_height};
        // 2001 is over the limit for both width and height; each label opens the input dialog, and
        // the rejected value leaves the width slider at 900.
        for (int i = 0; i < 2; i++) {
            size.findViewById(labels[i]).performClick();
            Wait.type(Wait.dialog(), "2001");
            assertEquals(size.getString(warnings[i]), Wait.message(Wait.dialog()));
        }
        assertEquals(900, progress(R.id.widthPhotoSeekbar));
        size.findViewById(R.id.widthPhotoTextView).performClick();
        // The input dialog is kept here because Wait.dialog() will return the warning dialog next;
        // after each warning is dismissed, the test types into the same input dialog again.
        Dialog input = Wait.dialog();
        Wait.type(input, "0");
        assertEquals(size.getString(R.string.warning_zero), Wait.message(Wait.dialog()));
        Wait.dialog().dismiss();
        Wait.type(input, "");
        assertEquals(size.getString(R.string.warning_empty), Wait.message(Wait.dialog()));
        Wait.dialog().dismiss();
        // Eleven digits are beyond int's largest value, 2147483647, so this value gets the number
        // warning rather than the too-large one.
        Wait.type(input, "99999999999");
        assertEquals(size.getString(R.string.warning_number), Wait.message(Wait.dialog()));
        Wait.dialog().dismiss();
        Wait.type(input, "640");
        assertEquals(640, progress(R.id.widthPhotoSeekbar));
        assertEquals("640 px", Wait.text(size, R.id.widthPhotoTextView));

        // full screen is still the screen's size after the state was saved, as for the picker
        controller.saveInstanceState(new Bundle());
        size.findViewById(R.id.selectSizeLinearLayout).performClick();
        Wait.pick(0);
        assertEquals(screenWidth, progress(R.id.widthPhotoSeekbar));
        assertEquals(screenHeight, progress(R.id.heightPhotoSeekbar));
    }

    @Test
    public void nextCopiesThePickedPhotoCropsItAndOpensTheEditor() throws Exception {
        size.findViewById(R.id.selectSizeLinearLayout).performClick();
        Wait.pick(3); // 426x240
        size.findViewById(R.id.nextButton).performClick();
        ShadowActivity shadow = shadowOf(size);
        // The started intent wraps the GET_CONTENT request in EXTRA_INTENT, the way a chooser
        // intent does.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        // An 800x600 photo is picked; the crop request must ask for the 426x240 preset, both as
        // the output size and as the aspect ratio.
        Uri picked = Uri.fromFile(Wait.photo(tmp.newFile("picked.jpg"), 800, 600));
        // receiveResult delivers the result to onActivityResult with the request code of the
        // intent that was started.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult toCrop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), toCrop.intent.getComponent().getClassName());
        assertEquals(426, toCrop.intent.getIntExtra("outputX", 0));
        assertEquals(240, toCrop.intent.getIntExtra("aspectY", 0));

        // The crop screen is built from the exact intent the size screen sent, saved with its
        // default frame, and its result is fed back.
        CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop.intent).setup().get();
        crop.findViewById(R.id.saveCropButton).performClick();
        shadow.receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Intent toMain = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // Once the crop comes back, the size screen starts MainActivity and finishes itself.
        assertTrue(size.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        BackgroundView bv = main.findViewById(R.id.backgroundView);
        // MainActivity loads the picture off the main thread, so the test polls until the
        // background view has one.
        Wait.until(() -> bv.getPic() != null);
        Bitmap pic = bv.getPic();
        // The background ends up exactly the size of the chosen preset.
        assertEquals(426, pic.getWidth());
        assertEquals(240, pic.getHeight());
    }
}

/*
 * Drives CropImage with a 400x200 JPEG whose left half is red, asking for a 1:1 frame and a
 * 100x100 output. save() presses the save button and decodes the file named by the image-path
 * extra of the result; its asserts require RESULT_OK and a finishing activity. The tests cover the
 * default frame, dragging and corner resizing through CropView's touch handling, and cancelling.
 */
package com.bradano.phototextanimation.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bradano.phototextanimation.R;
import com.bradano.phototextanimation.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** As PhotoSizeActivity sends it: a 400x200 photo, left half red, aspect 1:1, 100x100 out. */
    private CropImage start() throws Exception {
        Intent intent = new Intent()
                .putExtra("image-path", Wait.photo(tmp.newFile("bg.jpg"), 400, 200).getPath())
                .putExtra("scale", true).putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("scaleUpIfNeeded", true).putExtra("outputX", 100).putExtra("outputY", 100);
        return Robolectric.buildActivity(CropImage.class, intent).setup().get();
    }

    private static Bitmap save(CropImage crop) {
        crop.findViewById(R.id.saveCropButton).performClick();
        ShadowActivity s = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertTrue(crop.isFinishing());
        // The result returns the saved file under the same image-path key that the request used.
        return BitmapFactory.decodeFile(s.getResultIntent().getStringExtra("image-path"));
    }

    @Test
    public void savesTheCentredSquareAtTheOutputSize() throws Exception {
        // The largest 1:1 frame in 400x200 is 200x200 at x 100 to 300. Photo columns 100 to 199
        // are red and 200 to 299 blue, so after scaling to 100 px, x below 50 is red and x from 50
        // up is blue.
        Bitmap out = save(start());
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());
        // the centred 200x200 square spans the red and the blue half
        assertTrue(Color.red(out.getPixel(20, 50)) > 200);
        assertTrue(Color.blue(out.getPixel(80, 50)) > 200);
    }

    @Test
    public void dragMovesAndCornerResizesWithinThePhoto() throws Exception {
        CropImage crop = start();
        CropImage.CropView v = crop.findViewById(R.id.cropView);
        // The view is taken to fit the photo's width and centre it vertically. scale converts
        // photo pixels to view pixels, and top is the photo's offset from the view's top.
        float scale = v.getWidth() / 400f, top = (v.getHeight() - 200 * scale) / 2;
        // drag from the middle far to the left: the frame stops at the photo's left edge
        Wait.touch(v, v.getWidth() / 2f, v.getHeight() / 2f, -1000, v.getHeight() / 2f);
        assertEquals(0, v.crop.left, 0.01);
        // v.crop is in photo pixels, not view pixels.
        assertEquals(200, v.crop.width(), 0.01);
        // drag the bottom right corner in to half: the top left corner stays, the frame stays square
        Wait.touch(v, 200 * scale, top + 200 * scale, 100 * scale, top + 100 * scale);
        assertEquals(0, v.crop.left, 0.01);
        assertEquals(0, v.crop.top, 0.01);
        assertEquals(100, v.crop.width(), 0.5);
        assertEquals(v.crop.width(), v.crop.height(), 0.01);
        Bitmap out = save(crop);
        assertEquals(100, out.getWidth());
        // The frame now covers photo x 0 to 100, all inside the red half, yet the output is still
        // scaled to the 100 px asked for.
        assertTrue(Color.red(out.getPixel(80, 50)) > 200); // all red now
    }

    @Test
    public void cancelReturnsCanceled() throws Exception {
        CropImage crop = start();
        crop.findViewById(R.id.cancelCropButton).performClick();
        // Cancel finishes the activity with RESULT_CANCELED and no file.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }
}

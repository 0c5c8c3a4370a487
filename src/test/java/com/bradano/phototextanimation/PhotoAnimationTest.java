/*
 * Checks PhotoAnimation.createFrameAnimation on small generated bitmaps under Robolectric. One
 * test saves a text PNG with BitmapEncoder and checks that it is drawn into the text box of an
 * AnimationComp over the photo. The other runs each photo effect numbered 1 to 5 and compares one
 * pixel of frame 0 and one of frame 1 against expected colours. Both tests also check that the
 * bitmap passed in keeps its pixels, so every frame is drawn on a new bitmap.
 */
package com.bradano.phototextanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoAnimationTest {
    /**
     * Holds the PNG that pathTextAnimation points at; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** 20x10: left half red, right half blue. */
    private static Bitmap photo() {
        // Red covers columns 0 to 9, so pixel (3, 5) is red and column 10 is the first blue
        // column, which the blur check reads.
        Bitmap pic = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.BLUE);
        new Canvas(pic).drawRect(0, 0, 10, 10, paint(Color.RED));
        return pic;
    }

    private static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }

    @Test
    public void textFrameIsDrawnIntoItsBoxOverThePhoto() throws Exception {
        Bitmap pic = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.BLUE);
        // a text frame whose content auto-crops to 119x69, the content 10 px in from the top left
        Bitmap text = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        new Canvas(text).drawRect(50, 25, 150, 75, paint(Color.RED));
        File png = tmp.newFile("anim_0.png");
        BitmapEncoder.saveImage(text, png);

        AnimationComp ac = new AnimationComp();
        ac.pathTextAnimation = png.getPath();
        ac.widthText = 119;
        ac.heighText = 69;
        ac.centerX = 60;
        ac.centerY = 40;
        // The 119x69 box centred at (60, 40) spans x 0.5 to 119.5 and y 5.5 to 74.5. With the
        // content 10 px in, red starts at (10.5, 15.5), so (11, 16) is the first pixel fully
        // covered.
        Bitmap frame = PhotoAnimation.createFrameAnimation(ac, pic);

        assertEquals(100, frame.getWidth());
        assertEquals(80, frame.getHeight());
        assertEquals(Color.RED, frame.getPixel(60, 40));
        assertEquals(Color.RED, frame.getPixel(11, 16));      // box left 0.5, content from 10.5
        assertEquals(Color.BLUE, frame.getPixel(5, 40));      // the padding shows the photo
        assertEquals(Color.BLUE, frame.getPixel(60, 70));     // below the box
        assertEquals(Color.BLUE, pic.getPixel(60, 40));       // the photo itself is untouched
    }

    @Test
    public void effectFrameCarriesTheEffectAndFrameZeroIsPlain() {
        Bitmap pic = photo();
        // Indexed by effect number, so entry 0 is never read; blur's entry is empty because its
        // frame is checked by other rules. Each channel may differ by at most 2.
        int[][] expected = {
                {},
                {Color.rgb(54, 54, 54)},    // greyscale: red's luminance
                {Color.rgb(0, 255, 255)},   // invert
                {},                         // blur: checked at the edge below
                {Color.rgb(127, 0, 0)},     // shadow: half brightness
                {Color.rgb(127, 127, 127)}, // emboss: a flat area turns mid-grey
        };
        for (int effect = 1; effect <= 5; effect++) {
            AnimationComp ac = new AnimationComp();
            ac.effectPhoto = effect;
            // Frame 0 must give the plain photo for every effect; only frame 1 applies the effect.
            assertEquals(Color.RED, PhotoAnimation.createFrameAnimation(ac, pic, 0).getPixel(3, 5));
            Bitmap frame = PhotoAnimation.createFrameAnimation(ac, pic, 1);
            int c = frame.getPixel(3, 5);
            assertEquals("alpha of effect " + effect, 255, Color.alpha(c));
            if (effect == PhotoAnimation.BLUR) {
                assertEquals(Color.RED, c);
                // Column 10 is blue in the source; the blur must pull enough red across the edge
                // to lift red above 40 while blue stays above 100.
                int edge = frame.getPixel(10, 5);
                assertTrue(Integer.toHexString(edge), Color.red(edge) > 40 && Color.blue(edge) > 100);
            } else {
                int e = expected[effect][0];
                assertTrue("effect " + effect + ": " + Integer.toHexString(c),
                        Math.abs(Color.red(c) - Color.red(e)) <= 2
                                && Math.abs(Color.green(c) - Color.green(e)) <= 2
                                && Math.abs(Color.blue(c) - Color.blue(e)) <= 2);
            }
        }
        // After all five effects, the source photo must still be unchanged.
        assertEquals(Color.RED, pic.getPixel(3, 5));
    }
}

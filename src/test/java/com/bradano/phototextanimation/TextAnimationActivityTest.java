/*
 * Drives TextAnimationActivity as MainActivity opens it. open() builds MainActivity with a
 * generated photo, waits for its loading view to hide, picks a text menu entry, and builds the
 * editor from the intent MainActivity started for result. Most checks go through changes(), which
 * keeps the current preview bitmap, runs an edit, waits for the redraw and compares the two, so an
 * edit that does not redraw fails its test. Finish must return one PNG path per frame together
 * with the animation settings, and back must ask before leaving.
 */
package com.bradano.phototextanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TextAnimationActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by open(); each call replaces it with a new editor.
     */
    private TextAnimationActivity editor;

    static Bitmap preview(TextAnimationActivity editor) {
        // The preview ImageView must hold a BitmapDrawable at this point, otherwise the cast
        // throws.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.previewImageView)).getDrawable()).getBitmap();
    }

    static void ready(TextAnimationActivity editor) throws Exception {
        // The tests treat previewLinearLayout becoming GONE as the sign that the preview redraw
        // has finished.
        Wait.until(() -> editor.findViewById(R.id.previewLinearLayout).getVisibility() == View.GONE);
    }

    /** The editor as MainActivity.openTextAnimation starts it, from the text menu's entry. */
    private void open(int item) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("pathPhoto", Wait.photo(tmp.newFile(), 200, 120).getPath())).setup().get();
        // MainActivity hides waitLinearLayout once its photo is loaded; before that, the text
        // button is not used.
        Wait.until(() -> main.findViewById(R.id.waitLinearLayout).getVisibility() == View.GONE);
        main.findViewById(R.id.textButton).performClick();
        Wait.pick(item);
        editor = Robolectric.buildActivity(TextAnimationActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ready(editor);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        Wait.idle();
    }

    /** Runs an edit and tells whether the drawn preview changed. */
    private boolean changes(Runnable edit) throws Exception {
        // Only a redraw that puts a new Bitmap into the view shows up here; drawing into the same
        // Bitmap would compare it with itself and report no change.
        Bitmap before = preview(editor);
        edit.run();
        // Idling first runs work posted by the edit's clicks, so the redraw has started before
        // ready() checks for its end.
        Wait.idle();
        ready(editor);
        return !before.sameAs(preview(editor));
    }

    /** The colour picker that the edit opened: hue, then OK. */
    private void chooseHue(int hue) {
        AlertDialog picker = (AlertDialog) Wait.dialog();
        ((SeekBar) picker.findViewById(R.id.hueSeekbar)).setProgress(hue);
        ((SeekBar) picker.findViewById(R.id.saturationSeekbar)).setProgress(100);
        ((SeekBar) picker.findViewById(R.id.valueSeekbar)).setProgress(100);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
    }

    @Test
    public void typedTextChangesThePreview() throws Exception {
        open(3);
        assertTrue(changes(() -> {
            click(R.id.editTextMainLinearLayout);
            Wait.type(Wait.dialog(), "Hello");
        }));
        assertEquals("Hello", Wait.text(editor, R.id.editTextMainTextView));
        click(R.id.editTextMainLinearLayout);
        Wait.type(Wait.dialog(), " ");
        // Text made only of whitespace is rejected with the empty-text warning.
        assertEquals(editor.getString(R.string.warning_empty), Wait.message(Wait.dialog()));
    }

    @Test
    public void fontListShowsTheAssetFontsAndPickingOneSetsIt() throws Exception {
        open(3);
        click(R.id.fontSelectLinearLayout);
        AlertDialog fonts = (AlertDialog) Wait.dialog();
        // The font list has exactly two entries; entry 1 is DejaVuSerif.ttf, and the label shows
        // its name without the extension.
        assertEquals(2, fonts.getListView().getAdapter().getCount());
        assertEquals("DejaVuSerif.ttf", ((FontOption) fonts.getListView().getAdapter().getItem(1)).fontAsset);
        assertTrue(changes(() -> Wait.pick(1)));
        assertEquals("DejaVuSerif", Wait.text(editor, R.id.fontSelectTextView));
    }

    @Test
    public void eachAnimationSetsItsLabelAndFramesAndPlays() throws Exception {
        open(3);
        int[] labels = {R.string.change_color, R.string.glitter, R.string.stripe};
        // Animations 1 to 3 map to labels[animation - 1], and each must play animation + 1 frames,
        // for example 4 for stripe.
        for (int animation = 1; animation <= 3; animation++) {
            click(R.id.animationTextSelectLinearLayout);
            Wait.pick(animation);
            ready(editor);
            assertEquals(editor.getString(labels[animation - 1]), Wait.text(editor, R.id.textAnimationTextView));
            click(R.id.playButton);
            // The play dialog appears only after its frames are built, so the test polls until the
            // latest dialog holds the gif view.
            Wait.until(() -> Wait.dialog().findViewById(R.id.gifImageView) != null);
            Dialog play = Wait.dialog();
            AnimationDrawable frames = (AnimationDrawable) play.findViewById(R.id.gifImageView).getBackground();
            assertEquals(animation + 1, frames.getNumberOfFrames());
            // Frames 0 and 1 must differ, so the animation really changes from frame to frame.
            assertFalse(((BitmapDrawable) frames.getFrame(0)).getBitmap()
                    .sameAs(((BitmapDrawable) frames.getFrame(1)).getBitmap()));
            play.findViewById(R.id.closePreviewBtn).performClick();
        }
        click(R.id.animationTextSelectLinearLayout);
        // Entry 0 removes the animation, after which Play shows a warning instead of playing.
        Wait.pick(0);
        ready(editor);
        click(R.id.playButton);
        assertEquals(editor.getString(R.string.warning_no_animation), Wait.message(Wait.dialog()));
    }

    @Test
    public void coloursStrokeAndTexturesChangeTheDrawing() throws Exception {
        open(2); // stripe: text colour 1 and 2, background, texture
        Bitmap plain = preview(editor);
        // Entries 0 to 2 of the animation menu each open the colour picker; hue 120 × entry gives
        // each a different colour.
        for (int entry = 0; entry <= 2; entry++) {
            // Copied into a local variable because the lambda can only capture effectively final
            // variables.
            int which = entry;
            assertTrue("entry " + entry, changes(() -> {
                click(R.id.animationButton);
                Wait.pick(which);
                chooseHue(120 * which);
            }));
        }
        // background again, now set: it can go transparent
        assertTrue(changes(() -> {
            click(R.id.animationButton);
            Wait.pick(2);
            // Two list dialogs follow each other here: the background entry, then its choice.
            Wait.pick(1); // transparent
        }));
        assertTrue(changes(() -> {
            click(R.id.strokeColorButton);
            Wait.pick(0); // a new stroke colour
            chooseHue(300);
        }));
        assertTrue(changes(() -> {
            click(R.id.strokeColorButton);
            Wait.pick(1); // no stroke
        }));
        // With the stroke removed, the colours set before still keep the preview different from
        // the start.
        assertFalse(plain.sameAs(preview(editor)));
        assertTrue(changes(() -> {
            click(R.id.animationButton);
            Wait.pick(3); // texture
            GridView grid = Wait.dialog().findViewById(R.id.imageAssetGridView);
            assertEquals(2, grid.getAdapter().getCount());
            // The texture grid holds two assets; position 1 is picked, with an id equal to the
            // position.
            grid.performItemClick(null, 1, 1);
        }));
    }

    @Test
    public void slidersTypedValuesAndTabs() throws Exception {
        open(3);
        int[] bars = {R.id.strokeSeekbar, R.id.textSizeSeekbar, R.id.scaleXSeekbar, R.id.scaleYSeekbar,
                R.id.heightSeekbar, R.id.centerYSeekbar};
        for (int id : bars) {
            SeekBar bar = editor.findViewById(id);
            // Each bar is moved 7 steps up and must redraw the preview; the labels checked below
            // show the results.
            assertTrue("bar " + id, changes(() -> bar.setProgress(bar.getProgress() + 7)));
        }
        assertEquals("1.7", Wait.text(editor, R.id.scaleXTextView));
        assertEquals("670 px", Wait.text(editor, R.id.heightTextView));
        // The centre Y bar starts at 0, so after +7 its label reads 7 px.
        assertEquals("7 px", Wait.text(editor, R.id.centerYTextView));

        assertTrue(changes(() -> {
            click(R.id.sizeFontTextView);
            Wait.type(Wait.dialog(), "400");
        }));
        assertEquals(400, ((SeekBar) editor.findViewById(R.id.textSizeSeekbar)).getProgress());
        click(R.id.heightTextView);
        Wait.type(Wait.dialog(), "2001");
        assertEquals(editor.getString(R.string.warning_max_height), Wait.message(Wait.dialog()));
        Wait.dialog().dismiss();
        // The rejected 2001 leaves the height at the 670 px set by the slider.
        assertEquals("670 px", Wait.text(editor, R.id.heightTextView));

        int[] tabs = {R.id.sizeGroupLinearLayout, R.id.dimensionGroupLinearLayout, R.id.fontGroupLinearLayout};
        int[] panels = {R.id.sizeLinearLayout, R.id.dimensionLinearLayout, R.id.fontLinearLayout};
        // Each tab shows its own panel and makes the other two INVISIBLE rather than GONE.
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            for (int j = 0; j < panels.length; j++) {
                assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, editor.findViewById(panels[j]).getVisibility());
            }
        }
    }

    @Test
    public void finishWritesAPngPerFrameAndBackAsks() throws Exception {
        open(2); // stripe: 4 frames
        click(R.id.finishGroupLinearLayout);
        // Finish writes the frames off the main thread, so the test polls until the editor
        // finishes.
        Wait.until(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        String[] frames = result.getStringArrayExtra(MainActivity.id_pathTextAnimation);
        // Stripe has 4 frames, so 4 PNG paths come back, each pointing to a file that is not
        // empty.
        assertEquals(4, frames.length);
        for (String f : frames) {
            assertTrue(f, f.endsWith(".png") && new File(f).length() > 0);
        }
        // Stripe comes back as animation number 3, matching its position in the animation list,
        // with a stroke width of 5.
        assertEquals(3, result.getIntExtra(TextAnimationActivity.id_animationText, 0));
        assertEquals(5f, result.getFloatExtra(TextAnimationActivity.id_strokeWidth, 0), 0);

        // A second MainActivity and editor are built, and back is tested on the new editor.
        open(3);
        Wait.backAsksThenFinishes(editor, R.string.cancel_edit_text);
    }
}

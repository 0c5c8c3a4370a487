/*
 * Robolectric tests that drive the editing screen end to end. Each test starts MainActivity on a
 * generated photo, waits for the wait panel to hide, then works the menus through pick. It then
 * checks the GIF and MP4 files written to the save folder, the intents sent out and the overlay
 * geometry of BackgroundView. Text is added by running the real TextAnimationActivity on the
 * intent MainActivity sent and feeding its result back.
 */
package com.bradano.phototextanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.madgag.gif.fmsware.GifDecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the generated photos and is emptied after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** As PhotoSizeActivity opens it: a 200x120 photo, left half red. */
    private void start() throws Exception {
        start(200, 120);
    }

    private void start(int width, int height) throws Exception {
        File photo = Wait.photo(tmp.newFile("bg.jpg"), width, height);
        // The photo path extra is the only input the screen is given here.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("pathPhoto", photo.getPath())).setup();
        main = controller.get();
        ready();
    }

    private void ready() throws Exception {
        // The tests treat the wait panel turning GONE as the signal that the screen is ready for
        // input.
        Wait.until(() -> main.findViewById(R.id.waitLinearLayout).getVisibility() == View.GONE);
    }

    private void pick(int button, int item) {
        main.findViewById(button).performClick();
        Wait.pick(item);
    }

    private BackgroundView view() {
        return main.findViewById(R.id.backgroundView);
    }

    private File[] saved() {
        // listFiles gives null while the folder does not exist, so an empty array lets the length
        // checks run before the first save.
        File[] files = new File(Environment.getExternalStorageDirectory(), HelperUI.folderSave).listFiles();
        return files == null ? new File[0] : files;
    }

    private static GifDecoder gif(File file) throws Exception {
        GifDecoder d = new GifDecoder();
        try (FileInputStream in = new FileInputStream(file)) {
            // Asserting STATUS_OK fails the test on any file that does not decode as a GIF.
            assertEquals(GifDecoder.STATUS_OK, d.read(in));
        }
        return d;
    }

    /** Text menu entry: the editor as MainActivity starts it, Finish, and its result back here. */
    private Intent addText(int item, Consumer<TextAnimationActivity> edit) throws Exception {
        pick(R.id.textButton, item);
        // This consumes the recorded start, and the same intent is handed to receiveResult so the
        // result matches that request.
        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        TextAnimationActivity editor = Robolectric.buildActivity(TextAnimationActivity.class, sent).setup().get();
        TextAnimationActivityTest.ready(editor);
        edit.accept(editor);
        editor.findViewById(R.id.finishGroupLinearLayout).performClick();
        Wait.until(editor::isFinishing);
        Intent result = shadowOf(editor).getResultIntent();
        shadowOf(main).receiveResult(sent, Activity.RESULT_OK, result);
        // The test pauses and resumes after delivering the result and before waiting for the wait
        // panel to hide again.
        controller.pause().resume();
        ready();
        return result;
    }

    @Test
    public void effectMenuSetsTheEffectOfTheFrames() throws Exception {
        start();
        pick(R.id.effectButton, 2); // invert
        pick(R.id.saveButton, 0);   // GIF
        Wait.until(() -> saved().length == 1 && Wait.dialog() != null && Wait.dialog().isShowing());
        GifDecoder d = gif(saved()[0]);
        assertEquals(2, d.getFrameCount());
        // Point (20, 60) lies in the red left half of the 200x120 photo. Frame 0 is plain and
        // frame 1 carries the effect, matching createFrameAnimation's index. Red inverts to high
        // green and low red.
        int plain = d.getFrame(0).getRGB(20, 60), inverted = d.getFrame(1).getRGB(20, 60);
        assertTrue(Integer.toHexString(plain), Color.red(plain) > 200 && Color.green(plain) < 60);
        assertTrue(Integer.toHexString(inverted), Color.red(inverted) < 60 && Color.green(inverted) > 200);
    }

    @Test
    public void textComesBackOverThePhotoMovesResizesAndGoes() throws Exception {
        start();
        Intent result = addText(1, editor -> { }); // glitter
        String[] frames = result.getStringArrayExtra(MainActivity.id_pathTextAnimation);
        assertEquals(3, frames.length);
        assertEquals(1400, result.getIntExtra(TextAnimationActivity.id_widthText, 0));
        BackgroundView bv = view();
        float w = bv.getWidthTextGif(), h = bv.getHeightTextGif(), x = bv.centerX;
        assertTrue(w > 100 && h > 10);

        // drag the middle of the overlay 20 picture pixels to the right
        float scale = bv.getWidth() / 200f;
        // scale is view pixels per picture pixel, taking the view's width as the 200-pixel picture
        // width.
        Wait.touch(bv, x * scale, bv.centerY * scale, (x + 20) * scale, bv.centerY * scale);
        assertEquals(x + 20, bv.centerX, 0.5);
        // drag its right edge outwards: wider, same aspect, same centre
        float right = bv.centerX + w / 2;
        Wait.touch(bv, right * scale, bv.centerY * scale, (right + 10) * scale, bv.centerY * scale);
        // With the centre held, moving one edge out by 10 widens the overlay by 10 on each side,
        // so by 20 in all.
        assertEquals(w + 20, bv.getWidthTextGif(), 0.5);
        assertEquals(w / h, bv.getWidthTextGif() / bv.getHeightTextGif(), 0.01);
        // dragging the top edge, then the right edge, past the centre leaves a positive size
        right = bv.centerX + bv.getWidthTextGif() / 2;
        float top = bv.centerY - bv.getHeightTextGif() / 2;
        // Drags the top edge down to 50 below the centre, past the opposite side.
        Wait.touch(bv, bv.centerX * scale, top * scale, bv.centerX * scale, (bv.centerY + 50) * scale);
        assertTrue(bv.getWidthTextGif() > 0 && bv.getHeightTextGif() > 0);
        Wait.touch(bv, right * scale, bv.centerY * scale, (bv.centerX - 50) * scale, bv.centerY * scale);
        assertTrue(bv.getWidthTextGif() > 0 && bv.getHeightTextGif() > 0);

        pick(R.id.textButton, 4); // remove text
        ready();
        // Removing text deletes every frame file the editor wrote.
        for (String f : frames) assertFalse(new File(f).exists());
        // no overlay is left to draw or to drag
        x = bv.centerX;
        Wait.touch(bv, x * scale, bv.centerY * scale, (x + 20) * scale, bv.centerY * scale);
        assertEquals(x, bv.centerX, 0.01);
    }

    @Test
    public void speedDialogSetsTheFrameDelay() throws Exception {
        start();
        pick(R.id.effectButton, 1);
        main.findViewById(R.id.speedButton).performClick();
        Dialog speed = Wait.dialog();
        SeekBar bar = speed.findViewById(R.id.seekbar);
        // 210 is the starting delay; it also shows up as the GIF delay in the save test below.
        assertEquals(210, bar.getProgress());
        bar.setProgress(500);
        speed.findViewById(R.id.seekBtn).performClick();
        pick(R.id.saveButton, 0);
        Wait.until(() -> saved().length == 1 && main.findViewById(R.id.waitLinearLayout).getVisibility() == View.GONE);
        // Slider progress 500 is written as the first frame's delay.
        assertEquals(500, gif(saved()[0]).getDelay(0));
    }

    @Test
    public void playWritesAPreviewVideoAndShowsIt() throws Exception {
        start(200, 121); // 300x181 preview, encoded at an even size
        pick(R.id.effectButton, 4); // shadow
        main.findViewById(R.id.playButton).performClick();
        Wait.until(() -> Wait.dialog().findViewById(R.id.previewVideoView) != null);
        Dialog preview = Wait.dialog();
        File mp4 = new File(shadowOf((VideoView) preview.findViewById(R.id.previewVideoView)).getVideoPath());
        assertTrue(mp4.length() > 0);
        // The preview's 181-pixel height is encoded as 182.
        assertEquals("300x182", Wait.probe(mp4, "width,height", "x"));
        preview.findViewById(R.id.closePreviewButton).performClick();
        assertFalse(preview.isShowing());
        // Closing the preview deletes its video file.
        assertFalse(mp4.exists());
    }

    @Test
    public void saveWritesGifOfLcmFramesAndVideoAnnounced() throws Exception {
        start();
        addText(1, editor -> { }); // glitter: 3 text frames
        pick(R.id.effectButton, 3); // blur: 2 effect frames
        pick(R.id.saveButton, 0);
        Wait.until(() -> saved().length == 1 && main.findViewById(R.id.waitLinearLayout).getVisibility() == View.GONE);
        // Three text frames and two effect frames give lcm(3, 2) = 6 GIF frames.
        assertEquals(6, gif(saved()[0]).getFrameCount());
        // With the speed left alone, the last frame keeps the 210 delay too.
        assertEquals(210, gif(saved()[0]).getDelay(5));
        assertEquals(main.getString(R.string.creation_success), Wait.message(Wait.dialog()));
        Wait.dialog().dismiss();

        pick(R.id.saveButton, 1); // video
        Wait.until(() -> saved().length == 2 && main.findViewById(R.id.waitLinearLayout).getVisibility() == View.GONE);
        // listFiles has no set order, so the video is found by its extension.
        File mp4 = saved()[0].getName().endsWith(".mp4") ? saved()[0] : saved()[1];
        // 6 frames of 0.21 s (ffmpeg rounds each to 0.2 s at 25 fps), repeated 6000 / (6 * 210) = 4 times
        assertEquals(5.04, Double.parseDouble(Wait.probe(mp4, "duration", "")), 0.3);
        // The first broadcast must be the media scan for the new video file.
        Intent scan = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(mp4), scan.getData());
        assertEquals(main.getString(R.string.creation_success), Wait.message(Wait.dialog()));
    }

    @Test
    public void shareEndsInAChooserCarryingTheFile() throws Exception {
        start();
        pick(R.id.effectButton, 1);
        String[] types = {"image/gif", "video/mp4"};
        // Share entry 0 must send a GIF and entry 1 an MP4.
        for (int i = 0; i < 2; i++) {
            pick(R.id.shareButton, i);
            Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(types[i], share.getType());
            File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertTrue(file.length() > 0);
            controller.pause().resume();
            ready();
        }
    }

    @Test
    public void nothingToAnimateWarnsAndBackAsksThenCleansUp() throws Exception {
        start();
        // With no effect and no text, each of these buttons shows only the warning dialog.
        for (int button : new int[]{R.id.playButton, R.id.saveButton, R.id.shareButton}) {
            main.findViewById(button).performClick();
            assertEquals(main.getString(R.string.warning_no_animation), Wait.message(Wait.dialog()));
            Wait.dialog().dismiss();
        }
        File frames = new File(Environment.getExternalStorageDirectory(), "textstudio animation");
        // A frame folder on external storage that the back confirmation is expected to delete.
        assertTrue(frames.mkdir() && new File(frames, "anim_0.png").createNewFile());
        Wait.backAsksThenFinishes(main, R.string.back_home);
        assertFalse(frames.exists());
    }

    @Test
    public void strokeAndScaleSurviveTheRoundTripThroughTheEditor() throws Exception {
        start();
        Bitmap[] drawn = new Bitmap[1];
        addText(3, editor -> { // no animation
            ((SeekBar) editor.findViewById(R.id.strokeSeekbar)).setProgress(120);
            ((SeekBar) editor.findViewById(R.id.scaleYSeekbar)).setProgress(5);
            // a 200 px block with the text raised to its top edge
            ((SeekBar) editor.findViewById(R.id.heightSeekbar)).setProgress(20);
            ((SeekBar) editor.findViewById(R.id.centerYSeekbar)).setProgress(0);
            // Captured inside the editor before Finish, as the reference for the reopened editor.
            drawn[0] = TextAnimationActivityTest.preview(editor);
        });

        // Opening the same text entry again starts the editor with the settings MainActivity kept
        // from the first round.
        pick(R.id.textButton, 3);
        TextAnimationActivity again = Robolectric.buildActivity(TextAnimationActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        TextAnimationActivityTest.ready(again);
        assertEquals(120, ((SeekBar) again.findViewById(R.id.strokeSeekbar)).getProgress());
        assertEquals("1.5", Wait.text(again, R.id.scaleYTextView));
        // sameAs compares pixels, so the reopened editor must render exactly as before.
        assertTrue(drawn[0].sameAs(TextAnimationActivityTest.preview(again)));
    }
}

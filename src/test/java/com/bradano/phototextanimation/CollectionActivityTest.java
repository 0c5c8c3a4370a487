/*
 * Robolectric tests of the collection screen against a save folder holding two empty files with
 * different modification times. start creates them and then launches the screen. The tests cover
 * newest-first listing, the viewer for a GIF or a video, two-step back handling, sharing and
 * confirmed deletion. The mkdir assertion requires that the folder not exist when start runs.
 */
package com.bradano.phototextanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    /**
     * The same folder name the app saves animations into, so the screen lists these files.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), HelperUI.folderSave);
    private final File gif = new File(folder, "old.gif"), mp4 = new File(folder, "new.mp4");
    private CollectionActivity collection;
    private GridView grid;

    private void start() throws Exception {
        assertTrue(folder.mkdir() && gif.createNewFile() && mp4.createNewFile());
        // The video gets the later time, so newest-first puts it at position 0 and the GIF at 1.
        assertTrue(gif.setLastModified(1_000_000) && mp4.setLastModified(2_000_000));
        // Built only after the files exist, so the screen's listing already contains both.
        collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        grid = collection.findViewById(R.id.collectionGridView);
    }

    private void tap(int position) {
        // Clicks by position with no item view; the id passed is the position as well.
        grid.performItemClick(null, position, position);
        Wait.idle();
    }

    private int visibility(int id) {
        return collection.findViewById(id).getVisibility();
    }

    @Test
    public void listsNewestFirstAndShowsGifOrPlaysVideo() throws Exception {
        start();
        assertEquals(2, grid.getAdapter().getCount());
        // Adapter items are the bare file names, not paths.
        assertEquals("new.mp4", grid.getAdapter().getItem(0));
        assertEquals(View.GONE, visibility(R.id.collectionLayoutView));

        tap(1);
        assertEquals(View.VISIBLE, visibility(R.id.collectionLayoutView));
        assertEquals(View.VISIBLE, visibility(R.id.collectionImageView));
        assertEquals(View.GONE, visibility(R.id.collectionVideoView));
        collection.findViewById(R.id.closeColBtn).performClick();
        assertEquals(View.GONE, visibility(R.id.collectionLayoutView));

        tap(0);
        VideoView vv = collection.findViewById(R.id.collectionVideoView);
        assertEquals(View.VISIBLE, vv.getVisibility());
        assertEquals(mp4.getPath(), shadowOf(vv).getVideoPath());
        tap(1); // ignored while the viewer is open
        assertEquals(View.VISIBLE, vv.getVisibility());
        // The first back only closes the viewer and leaves the activity running; the second asks,
        // through a dialog with the back_home message.
        collection.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.collectionLayoutView));
        assertFalse(collection.isFinishing());
        collection.onBackPressed();
        assertEquals(collection.getString(R.string.back_home), Wait.message(Wait.dialog()));
    }

    @Test
    public void shareSendsTheFileAndDeleteRemovesIt() throws Exception {
        start();
        tap(0);
        collection.findViewById(R.id.shareColBtn).performClick();
        // The share intent is wrapped, so the test unpacks it from EXTRA_INTENT to check the type
        // and the file URI.
        Intent share = shadowOf(collection).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        assertEquals(Uri.fromFile(mp4), share.getParcelableExtra(Intent.EXTRA_STREAM));

        collection.findViewById(R.id.delColBtn).performClick();
        AlertDialog ask = (AlertDialog) Wait.dialog();
        assertEquals(collection.getString(R.string.delete_animation), Wait.message(ask));
        // Confirming deletes the file on disk, drops it from the list, shows the file_deleted
        // toast and closes the viewer.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        assertFalse(mp4.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("old.gif", grid.getAdapter().getItem(0));
        assertEquals(collection.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.collectionLayoutView));
    }
}

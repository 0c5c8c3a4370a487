/*
 * Lists the animations saved in the save folder on external storage as a grid, newest first, and
 * opens one in a full-size overlay where it can be played, shared or deleted. onCreate builds the
 * file-name list once, hands it to GridViewGlideAdapter, and wires up the overlay views and
 * buttons. Tapping a cell stores its name in fileSelected and shows the overlay; share and delete
 * then act on that stored name, so they depend on an earlier tap. The overlay's visibility (colRL)
 * is the shared state: taps open a file only while it is hidden, and Back closes it before
 * offering to leave.
 */
package com.bradano.phototextanimation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CollectionActivity extends Activity{
    private ArrayList<String> listFiles;
    private GridViewGlideAdapter gridAdapter;
    private GridView gridView;
    private RelativeLayout colRL;
    private ImageView colIV;
    private ImageButton closeBtn;
    private VideoView vv;
    private ImageButton shareBtn,delBtn;

    @Override
    protected void onCreate(@Nullable Bundle saveState){
        super.onCreate(saveState);
        setContentView(R.layout.collection_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //create ads
        AdView adView = (AdView) findViewById(R.id.collectionAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The adapter is given this same list, and ArrayAdapter works on the list it is given, so
        // a remove through gridAdapter also shrinks listFiles and keeps the positions used in
        // clickItem in step with the grid.
        listFiles = getListAnimationFiles();

        gridView = (GridView) findViewById(R.id.collectionGridView);
        gridAdapter = new GridViewGlideAdapter(this, R.layout.grid_item_collection,listFiles);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(clickItem);
        colRL = (RelativeLayout) findViewById(R.id.collectionLayoutView);
        colIV =(ImageView) findViewById(R.id.collectionImageView);
        closeBtn =(ImageButton) findViewById(R.id.closeColBtn);
        shareBtn =(ImageButton) findViewById(R.id.shareColBtn);
        delBtn= (ImageButton)findViewById(R.id.delColBtn);
        vv = (VideoView)findViewById(R.id.collectionVideoView);
        // Looping is turned on once the player is prepared, so each video opened in the overlay
        // repeats until it is closed or deleted.
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
        closeBtn.setOnClickListener(clickClose);
        shareBtn.setOnClickListener(clickShare);
        delBtn.setOnClickListener(clickDelete);
    }
    /**
     * Holds a bare file name relative to the save folder, not a full path; share and delete
     * rebuild the path from it. It stays empty until a cell is tapped.
     */
    private String fileSelected="";

    private AdapterView.OnItemClickListener clickItem= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Taps are ignored while the overlay is open, so the grid behind it cannot swap the
            // shown file.
            if(colRL.getVisibility()==View.GONE) {
                fileSelected = listFiles.get(i);
                File file = new File(Environment.getExternalStorageDirectory(), HelperUI.folderSave + "/" + fileSelected);
                colRL.setVisibility(View.VISIBLE);
                // The extension check ignores case, so "A.MP4" plays in the VideoView and any
                // other name, such as a .gif, goes to the ImageView through Glide; only one of the
                // two views is visible at a time.
                if(fileSelected.toLowerCase().endsWith(".mp4")){
                    vv.setVisibility(View.VISIBLE);
                    colIV.setVisibility(View.GONE);
                    vv.setVideoPath(file.getPath());
                    vv.requestFocus();
                    vv.start();
                }else{
                    vv.setVisibility(View.GONE);
                    colIV.setVisibility(View.VISIBLE);
                    // The GlideDrawableImageViewTarget wrapper lets Glide play an animated GIF in
                    // the ImageView instead of showing only its first frame.
                    GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(colIV);
                    Glide.with(CollectionActivity.this).load(file).placeholder(R.drawable.bradano_loading).fitCenter().into(imageViewTarget);
                }
            }
        }
    };
    private View.OnClickListener clickClose= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Playback is stopped before the overlay hides so the video does not keep running in a
            // hidden view; the overlay is hidden in both branches.
            if(vv.getVisibility()==View.VISIBLE){
                vv.stopPlayback();
                colRL.setVisibility(View.GONE);
            }
            colRL.setVisibility(View.GONE);
        }
    };
    private View.OnClickListener clickShare= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent share = new Intent(Intent.ACTION_SEND);
            if(fileSelected.toLowerCase().endsWith(".mp4")){
                share.setType("video/mp4");
            }else
                share.setType("image/gif");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), HelperUI.folderSave + "/" + fileSelected)));
            String title = getResources().getString(R.string.share);
            Intent chooser = Intent.createChooser(share, title);
            startActivity(chooser);
        }
    };
    private View.OnClickListener clickDelete= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CollectionActivity.this);
            builder.setMessage(getResources().getString(R.string.delete_animation));
            builder.setCancelable(true);
            // The file is deleted only when the user confirms; cancel just closes the dialog.
            builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(vv.getVisibility()==View.VISIBLE){
                        vv.stopPlayback();
                    }
                    File file = new File(Environment.getExternalStorageDirectory(), HelperUI.folderSave + "/" + fileSelected);
                    boolean deleted = file.delete();
                    // Only a successful delete removes the name from the adapter, which refreshes
                    // the grid, and closes the overlay; on failure the overlay stays open and a
                    // longer toast is shown.
                    if(deleted){
                        gridAdapter.remove(fileSelected);
                        Toast.makeText(CollectionActivity.this,R.string.file_deleted,Toast.LENGTH_SHORT).show();
                        colRL.setVisibility(View.GONE);
                    }else{
                        Toast.makeText(CollectionActivity.this,R.string.file_not_deleted,Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(android.R.string.cancel),null);
            android.app.AlertDialog alert11 = builder.create();
            alert11.show();
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes an open overlay; when none is open it asks for confirmation before finishing
        // the activity.
        if(colRL.getVisibility()==View.VISIBLE)
            colRL.setVisibility(View.GONE);
        else{
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.back_home));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.setNegativeButton(getResources().getString(android.R.string.cancel),null);
            android.app.AlertDialog alert11 = builder.create();
            alert11.show();
        }


    }

    /**
     * Returns the names of every entry directly inside the save folder, without filtering, newest
     * first. If the folder is missing or cannot be read, listFiles gives null and an empty list is
     * returned. Example: files modified at times 100 and 200 come back in the order 200, 100.
     */
    private ArrayList<String> getListAnimationFiles(){
        ArrayList<String> resultList=new ArrayList<String>();
        File folderSave = new File(Environment.getExternalStorageDirectory(), HelperUI.folderSave);
        File list[]= folderSave.listFiles();
        // folder missing or unreadable
        if(list==null){
            return resultList;
        }
        // Returns -1 when the first file is newer, so larger timestamps sort first; Arrays.sort on
        // objects is stable, so files with equal times keep their listing order.
        Arrays.sort(list, new Comparator<File>() {
            public int compare(File object1, File object2) {
                if (object1.lastModified() > object2.lastModified()) {
                    return -1;
                } else if (object1.lastModified() < object2.lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });
        for(int index=0;index<list.length;index++){
            File file = list[index];
            resultList.add(file.getName());
        }
        return resultList;
    }

}

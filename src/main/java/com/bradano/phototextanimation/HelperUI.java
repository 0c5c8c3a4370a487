/*
 * Static helpers shared by the app's screens: fixed folder and file names, a warning dialog, asset
 * listings and folder upkeep. The folder helpers resolve names against the external storage root.
 * checkFolderSave makes sure the save folder exists as a directory, createEmptyFolder clears or
 * creates a folder, and deleteFolder removes one. The two getListFont overloads scan the "font"
 * asset folder for .ttf and .otf files and wrap each loaded Typeface for CustomOptionAdapter or
 * FontAdapter. HandlerAnimation starts an AnimationDrawable when a message arrives, without
 * holding it strongly.
 */
package com.bradano.phototextanimation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HelperUI {
    public static final String filePreview="DemoappPreview.mp4";
    public static final String folderPreview="DemoappPreview";
    public static final String folderAnimation="demoapp animation";
    /**
     * The save folder's name under external storage; CollectionActivity and GridViewGlideAdapter
     * build every collection path from it.
     */
    public static final String folderSave="Photo Text Animation";
    public static final String folderVideo="DemoappVideo";
    public static final String tmp_share_gif="tmp_demoapp_share.gif";
    public static final String tmp_share_video="tmp_demoapp_share.mp4";
    public static final String tmp_background="tmp_demoapp_bg.jpg";
    public static final String interstial_id="ca-app-pub-0000000000000000/0000000000";
    public static final int MAX_SIZE=2000;

    /**
     * Shows a modal warning with the message resource res and a single OK button that dismisses
     * it; ctx must be able to host a dialog, such as an Activity.
     */
    public static void setWarningMessage(int res,Context ctx){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
        builder1.setTitle(R.string.warning);
        builder1.setMessage(res);
        builder1.setCancelable(true);
        builder1.setIcon(R.drawable.warning);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
    /**
     * Builds CustomOption entries that carry the default font icon, the file name as the title and
     * the typeface loaded from the asset.
     */
    public static ArrayList<CustomOption> getListFont(Context context){
        ArrayList<CustomOption> listFont = new ArrayList<>();
        AssetManager assetManager = context.getResources().getAssets();
        try {
            String[] files = assetManager.list("font");
            for(int index=0;index<files.length;index++){
                // The extension test ignores case, so "Font.TTF" is included; other files are
                // skipped, and each matching typeface is loaded right away.
                if(files[index].toLowerCase().endsWith(".ttf") || files[index].toLowerCase().endsWith(".otf")){
                    CustomOption cd = new CustomOption();
                    cd.icon = ContextCompat.getDrawable(context,R.drawable.font);
                    cd.title = files[index];
                    cd.font = Typeface.createFromAsset(context.getAssets(), "font/"+files[index]);
                    listFont.add(cd);
                }
            }
        }catch (IOException e) {
            // If listing fails, the entries gathered so far, possibly none, are returned.
            e.printStackTrace();
        }
        return listFont;
    }
    /**
     * Builds FontOption entries for FontAdapter from the same "font" asset folder, each with a row
     * background.
     */
    public static ArrayList<FontOption> getListFont(AssetManager assetManager){
        ArrayList<FontOption> listFont = new ArrayList<>();
        try {
            String[] files = assetManager.list("font");
            for(int index=0;index<files.length;index++){
                if(files[index].toLowerCase().endsWith(".ttf") || files[index].toLowerCase().endsWith(".otf")){
                    FontOption cd = new FontOption();
                    cd.fontAsset=files[index];
                    cd.font = Typeface.createFromAsset(assetManager, "font/"+files[index]);
                    // The background alternates by index in the full asset listing, not by
                    // position among fonts. If entries 0 and 2 are fonts and entry 1 is not, both
                    // rows come out white and appear next to each other.
                    cd.background= (index%2==0) ? Color.WHITE : Color.parseColor("#c2c0c0");
                    listFont.add(cd);
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return listFont;
    }
    /**
     * Returns the bare names listed in an asset folder, or an empty list if listing throws
     * IOException.
     */
    public static ArrayList<String> getListAssetFiles(String folderName,Context context){
        AssetManager assetManager = context.getAssets();
        ArrayList<String> files = new ArrayList<String>();
        try {
            String[] list = assetManager.list(folderName);
            for(int index = 0 ;index<list.length;index++){
                files.add(list[index]);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }
    public static void checkFolderSave(){
        File folder = new File(Environment.getExternalStorageDirectory(), folderSave);
        // A missing folder is created; a plain file with the same name is deleted and replaced by
        // a directory. The results of mkdir and delete are not checked.
        if(!folder.exists()){
            //create folder
            folder.mkdir();
        }
        else
            if(!folder.isDirectory()){
                //delete current and create folder
                folder.delete();
                folder.mkdir();
            }
    }
    /**
     * Deletes only the direct children of an existing directory and leaves the folder itself in
     * place; a missing folder is created instead, and an existing plain file is left alone.
     */
    public static void createEmptyFolder(File folder){
        if(folder.exists()){
            if(folder.isDirectory()){
                File list[]= folder.listFiles();
                for(int index=0;list!=null && index<list.length;index++){
                    File child = list[index];
                    // File.delete does not remove a non-empty directory, so such subfolders stay.
                    child.delete();
                }
            }
        }
        else
            folder.mkdir();
    }
    /**
     * Deletes direct children first and stops at the first one that cannot be deleted. The folder
     * itself is removed only if every child delete succeeded; a missing folder or a plain file is
     * ignored.
     */
    public static void deleteFolder(File folder){
        if(folder.exists()){
            if(folder.isDirectory()){
                File[] files = folder.listFiles();
                boolean success=true;
                if(files!=null){
                    for(int index=0;index<files.length;index++){
                        if(!files[index].delete()){
                            success=false;
                            break;
                        }
                    }
                }
                if(success)
                    folder.delete();
            }
        }
    }
    /**
     * Any message starts the animation. The WeakReference does not keep the drawable alive, and
     * once it has been collected a message does nothing.
     */
    public static class HandlerAnimation extends Handler {
        private final WeakReference<AnimationDrawable> animref;
        public HandlerAnimation(AnimationDrawable anim) {
            animref = new WeakReference<AnimationDrawable>(anim);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AnimationDrawable anim = animref.get();
            if(anim!=null) anim.start();
        }
    }
}

/*
 * A grid adapter that loads each file name into a cell image with Glide from one of two sources.
 * When folderAsset is set, names are files in that folder of the APK assets; otherwise they are
 * files in the save folder on external storage, and MP4 entries get a play icon. folderAsset
 * should be set before the first getView, because it also decides which view IDs a new row's
 * holder binds, and holders are reused with recycled rows.
 */
package com.bradano.phototextanimation;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;
import java.util.ArrayList;

public class GridViewGlideAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResourceId;
    /**
     * The constructor replaces this default with the caller's list and passes that same list to
     * the superclass, so ArrayAdapter operations such as remove act on the caller's list.
     */
    private ArrayList data = new ArrayList();
    public String folderAsset;

    public GridViewGlideAdapter(Context context, int layoutResourceId, ArrayList data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public @NonNull  View getView(int position,@Nullable View convertView,@NonNull ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            // Asset-mode rows bind only gridImageView, so iv_play stays null in that mode.
            if(folderAsset!=null){
                holder.iv = (ImageView) row.findViewById(R.id.gridImageView);
            }else{
                holder.iv = (ImageView) row.findViewById(R.id.collectionImageView);
                holder.iv_play= (ImageView)row.findViewById(R.id.playVideoImageView);
            }
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        String filename = (String)data.get(position);
        if(folderAsset!=null){
            String photoURL= "file:///android_asset/"+folderAsset+"/"+filename;
            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(holder.iv);
            Glide.with(context).load(Uri.parse(photoURL)).into(imageViewTarget);
        }
        else{
            File file = new File(Environment.getExternalStorageDirectory(), HelperUI.folderSave + "/" + filename);
            // The extension check ignores case; names ending in neither .gif nor .mp4 load nothing
            // here.
            if(filename.toLowerCase().endsWith(".gif")){
                holder.iv_play.setVisibility(View.GONE);
                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(holder.iv);
                Glide.with(context).load(file).placeholder(R.drawable.bradano_loading).fitCenter().into(imageViewTarget);
            }else if(filename.toLowerCase().endsWith(".mp4")){
                holder.iv_play.setVisibility(View.VISIBLE);
                // For an MP4, Glide loads a still frame from the local file Uri as the thumbnail,
                // and the play icon marks the cell as a video.
                Glide.with(context).load(Uri.fromFile(file)).placeholder(R.drawable.bradano_loading).fitCenter().into(holder.iv);
            }
        }
        return row;
    }

    /**
     * Caches the views found in a row so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView iv;
        ImageView iv_play;
    }
}

/*
 * Static bitmap and file helpers: copying a content URI to a file, writing a bitmap as PNG or
 * JPEG, resizing, fitting into a square preview, and cropping to non-transparent content.
 * saveImage (on success) and autoCrop (when it crops) recycle the bitmap they were given. Callers
 * must use only the returned bitmap afterward.
 */
package com.bradano.phototextanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapEncoder {

    /**
     * Copies the raw bytes of the content URI into the file, 1 KB at a time. Any exception gives
     * false, and both streams are closed either way.
     */
    public static boolean saveImageUri(Context context, Uri source, File destination) {

        try (InputStream in = context.getContentResolver().openInputStream(source);
             FileOutputStream out = new FileOutputStream(destination)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes any existing file first. A name ending in .png selects PNG and anything else JPEG,
     * both at quality 100. The input is recycled only after a successful write; on failure the
     * method returns false and the bitmap stays usable.
     */
    public static boolean saveImage(Bitmap bitmap, File destination) {

        if (destination.exists()) {
            destination.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destination);
            bitmap.compress(destination.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return true;

        } catch (FileNotFoundException e) {
            // In this case the stream was never opened, so there is nothing to close.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // only flush or close throw here, so fos is set; it is closed before returning
            try {
                fos.close();
            } catch (IOException closeError) {
            }
        }
        return false;
    }

    /**
     * Width and height are scaled independently, so the aspect ratio changes unless the targets
     * keep it; 400 by 200 to 100 by 100 uses factors 0.25 and 0.5. The final false turns off
     * filtering.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    /**
     * Returns a new size by size ARGB bitmap. The source is scaled so its longer side fills it and
     * centered, with the rest left transparent. For example, 300 by 150 into 100 gives a 100 by 50
     * image from top 25 to 75.
     */
    public static  Bitmap squarePreviewBitmap(Bitmap bitmap, float size){
        Bitmap bitmapTmp = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapTmp);
        float bitmap_w = bitmap.getWidth();
        float bitmap_h = bitmap.getHeight();
        float width = size;
        float height = size;
        if (bitmap_w > bitmap_h) {
            height = (bitmap_h / bitmap_w) * size;
        } else {
            width = (bitmap_w / bitmap_h) * size;
        }
        RectF scaleRect = new RectF();
        scaleRect.left = (size - width) / 2;
        scaleRect.right = scaleRect.left + width;
        scaleRect.top = (size - height) / 2;
        scaleRect.bottom = scaleRect.top + height;

        canvas.drawBitmap(bitmap, null, scaleRect, null);

        return bitmapTmp;
    }

    public static Bitmap autoCrop(Bitmap sourceBitmap) {
        int xMin = 0, yMin = 0, xMax = 0, yMax = 0;
        boolean first = true;
        for (int x = 0; x < sourceBitmap.getWidth(); x++) {
            for (int y = 0; y < sourceBitmap.getHeight(); y++) {
                // Any pixel other than 0 (fully transparent black) counts as content. Every pixel
                // is read, so run time grows with the bitmap's area.
                if (sourceBitmap.getPixel(x, y) != 0) {
                    if (first) {
                        xMin = x;
                        xMax = x;
                        yMin = y;
                        yMax = y;
                        first = false;
                    } else {
                        xMin = Math.min(xMin, x);
                        xMax = Math.max(xMax, x);
                        yMin = Math.min(yMin, y);
                        yMax = Math.max(yMax, y);
                    }
                }
            }
        }
        // Pads the box by 10 on the left and top, and by 9 on the right and bottom, kept inside the
        // bitmap. For example, content from x 50 to 149 gives xMin 40 and width 119.
        int w = (xMax - xMin) + 20;
        int h = (yMax - yMin) + 20;
        // Crops only if the padded box is smaller than the bitmap in both directions; otherwise
        // the source is returned as is and not recycled. A bitmap with no content keeps all bounds
        // at 0, so one larger than 20 by 20 is cropped to its top-left 10 by 10.
        if (w < sourceBitmap.getWidth() && h < sourceBitmap.getHeight()) {
            xMin = Math.max(xMin - 10, 0);
            yMin = Math.max(yMin - 10, 0);
            w = Math.min(xMax + 10, sourceBitmap.getWidth()) - xMin;
            h = Math.min(yMax + 10, sourceBitmap.getHeight()) - yMin;
            Bitmap tempBitmap = Bitmap.createBitmap(sourceBitmap, xMin, yMin, w, h);
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            return tempBitmap;
        } else {
            return sourceBitmap;
        }
    }
}

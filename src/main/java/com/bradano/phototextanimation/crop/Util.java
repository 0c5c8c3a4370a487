package com.bradano.phototextanimation.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Util {
    /**
     * A new bitmap mirrored by the scale (sx, sy): -1 flips that axis, 1 keeps it.
     */
    public static Bitmap flipImage(Bitmap src, int sx, int sy) {
        Matrix matrix = new Matrix();
        matrix.preScale(sx, sy);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }
}

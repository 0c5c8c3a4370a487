package com.bradano.phototextanimation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Builds one frame of the animation: the photo with its effect, and the text frame over it. The
 * photo passed in is never changed, so every frame can reuse it.
 */
public class PhotoAnimation {
    // effectPhoto is the position in MainActivity's effect menu
    public static final int GREYSCALE = 1;
    public static final int INVERT = 2;
    public static final int BLUR = 3;
    public static final int SHADOW = 4;
    public static final int EMBOSS = 5;

    /**
     * The text frame is auto-cropped as the overlay on screen is, then drawn into the box of
     * widthText x heighText centred at (centerX, centerY), in picture pixels.
     */
    public static Bitmap createFrameAnimation(AnimationComp ac, Bitmap pic) {
        Bitmap frame = effectPhoto(pic, ac.effectPhoto);
        if (ac.pathTextAnimation != null) {
            Bitmap text = BitmapEncoder.autoCrop(BitmapFactory.decodeFile(ac.pathTextAnimation));
            RectF box = new RectF();
            box.left = ac.centerX - ac.widthText / 2;
            box.top = ac.centerY - ac.heighText / 2;
            box.right = box.left + ac.widthText;
            box.bottom = box.top + ac.heighText;
            new Canvas(frame).drawBitmap(text, null, box, new Paint(Paint.FILTER_BITMAP_FLAG));
            text.recycle();
        }
        return frame;
    }

    /**
     * index is the effect frame: 0 shows the plain photo, 1 carries the effect.
     */
    public static Bitmap createFrameAnimation(AnimationComp ac, Bitmap pic, int index) {
        AnimationComp acs = ac.cloneThis();
        if (index == 0) acs.effectPhoto = 0;
        return createFrameAnimation(acs, pic);
    }

    /**
     * A new mutable copy of pic with the effect applied; alpha stays as it was.
     */
    private static Bitmap effectPhoto(Bitmap pic, int effect) {
        ConvolutionMatrix cm = new ConvolutionMatrix(ConvolutionMatrix.SIZE);
        ColorMatrix colorMatrix = new ColorMatrix();
        switch (effect) {
            case BLUR:
                cm.applyConfig(new double[][]{{1, 2, 1}, {2, 4, 2}, {1, 2, 1}});
                cm.Factor = 16;
                cm.Offset = 0;
                return ConvolutionMatrix.computeConvolution3x3(pic, cm);
            case EMBOSS:
                // flat areas sum to 0, so they turn mid-grey
                cm.applyConfig(new double[][]{{-1, 0, 0}, {0, 0, 0}, {0, 0, 1}});
                cm.Factor = 1;
                cm.Offset = 127;
                return ConvolutionMatrix.computeConvolution3x3(pic, cm);
            case GREYSCALE:
                colorMatrix.setSaturation(0);
                break;
            case INVERT:
                colorMatrix.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            case SHADOW:
                colorMatrix.setScale(0.5f, 0.5f, 0.5f, 1f);
                break;
        }
        Bitmap frame = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(frame).drawBitmap(pic, 0, 0, p);
        return frame;
    }
}

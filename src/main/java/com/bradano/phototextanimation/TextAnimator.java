/*
 * Renders one frame of styled text into a bitmap the size of the text box, as described by a
 * TextComp. textBlock draws an optional inset background and then the text. For plain and color
 * types the text is drawn as colored glyphs; for the glitter and stripe types it comes from a
 * textGlitter or textStripe bitmap, in which a texture is clipped to the glyph shapes. An outline
 * pass may follow on top. indexAnimation picks the frame within a type, countAnimation gives how
 * many frames each type uses, and createPreview adds a gray border around one frame.
 */
package com.bradano.phototextanimation;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bradano.phototextanimation.crop.Util;

import java.io.IOException;
import java.io.InputStream;

public class TextAnimator {
    public static final int NO_ANIMATION = 0;
    public static final int CHANGE_COLOR = 1;
    public static final int GLITER = 2;
    public static final int STRIPE = 3;

    /**
     * Inset in pixels of the background rectangle from each edge of the text box.
     */
    private static int marginBlock = 15;

    /**
     * Each call loads the typeface from the font asset folder, using tc.font as the file name, and
     * allocates a new bitmap that the caller receives.
     */
    public static Bitmap textBlock(TextComp tc, AssetManager am) {
        Bitmap output =
                Bitmap.createBitmap(tc.widthText, tc.heightText, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        //create rectangle background
        if (tc.background != Color.TRANSPARENT) {
            // A 1400 by 600 box gives a background rectangle from 15,15 to 1385,585.
            Paint bgPaint = new Paint();
            bgPaint.setColor(tc.background);

            Rect r = new Rect();
            r.left = marginBlock;
            r.right = tc.widthText - marginBlock;
            r.top = marginBlock;
            r.bottom = tc.heightText - marginBlock;

            canvas.drawRect(r, bgPaint);
        }

        //setting paint
        Typeface tf = Typeface.createFromAsset(am, "font/" + tc.font);

        Paint p = new Paint();
        p.setTypeface(tf);
        // Glitter and stripe take their look from a texture, so the fill color stays colorText.
        // Other types use colors[indexAnimation] for any index above 0, so colors must hold that
        // index. For CHANGE_COLOR, index 0 shows colorText and index 1 shows colors[1].
        if (tc.animationText == GLITER || tc.animationText == STRIPE)
            p.setColor(tc.colorText);
        else
            p.setColor(tc.indexAnimation == 0 ? tc.colorText : tc.colors[tc.indexAnimation]);


        TextPaint tp = new TextPaint(p);
        tp.setAntiAlias(true);
        tp.setTextSize(tc.sizeText);

        //text aligment center vertical
        StaticLayout sl = new StaticLayout(tc.textInput, tp, tc.widthText,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // Both operands are ints, so the half is truncated before it becomes a float: a 600 px box
        // with a 173 px layout gives 213. centerY then moves the text block down, or up when
        // negative.
        float yAxis = (tc.heightText - sl.getHeight()) / 2;
        yAxis += tc.centerY;

        //zooming text
        if (tc.scaleX > 1f || tc.scaleY > 1f) {
            // Scaling about the box center affects everything drawn after it, including the text
            // and its outline, but not the background already drawn. If both scales are 1 or
            // below, this step is skipped.
            float px = tc.widthText / 2f;
            float py = tc.heightText / 2f;
            canvas.scale(tc.scaleX, tc.scaleY, px, py);
        }

        //text animation
        if (tc.animationText == TextAnimator.GLITER || tc.animationText == TextAnimator.STRIPE) {

            Bitmap bmpAnimation;

            if (tc.animationText == TextAnimator.GLITER) {
                bmpAnimation = textGlitter(tc, am, sl);
            } else {
                bmpAnimation = textStripe(tc, am, sl);
            }

            // The helper bitmap already places the text at yAxis itself, so it is drawn at the
            // origin.
            canvas.drawBitmap(bmpAnimation, 0, 0, null);

            //recycle Bitmap
            if (bmpAnimation != null && !bmpAnimation.isRecycled()) {
                // The helper bitmap has already been copied onto this canvas, so it is released
                // right away.
                bmpAnimation.recycle();
            }

            //move to the text position for the stroke
            canvas.translate(0, yAxis);

        } else {
            //default text
            canvas.translate(0, yAxis);
            sl.draw(canvas);
        }

        //STROKE
        if (tc.strokeWidth > 0) {
            // Reuses p, which keeps its typeface, so the outline glyphs match the fill. A second
            // layout with the same text, width and alignment wraps the lines the same way and
            // draws at the translated origin.
            p.setColor(tc.strokeColor);
            p.setAntiAlias(true);
            p.setStrokeWidth(tc.strokeWidth);
            p.setStyle(Paint.Style.STROKE);

            TextPaint tpOutline = new TextPaint(p);
            tpOutline.setAntiAlias(true);
            tpOutline.setTextSize(tc.sizeText);
            StaticLayout slOuline = new StaticLayout(tc.textInput, tpOutline, tc.widthText,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            slOuline.draw(canvas);
        }

        return output;
    }

    /**
     * Draws the text with the layout's paint, then draws the glitter texture with SRC_IN, so the
     * texture replaces the glyph pixels and is dropped everywhere else. The text color itself does
     * not show.
     */
    public static Bitmap textGlitter(TextComp tc, AssetManager am, StaticLayout sl) {
        //Create bitmap
        Bitmap output =
                Bitmap.createBitmap(tc.widthText, tc.heightText, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // save and restore undo the translate, so the texture is then placed against the whole
        // bitmap.
        canvas.save();

        float yAxis = (tc.heightText - sl.getHeight()) / 2;
        yAxis += tc.centerY;

        canvas.translate(0, yAxis);
        sl.draw(canvas);
        canvas.restore();

        Bitmap texture = null;
        try {
            InputStream ims = am.open("glitter/big/" + tc.texture + ".jpg");
            texture = BitmapFactory.decodeStream(ims);
            ims.close();
            // The texture is resized to a square whose side is the longer box side, so it covers
            // the box. For a 1400 by 600 box it is 1400 by 1400 and is drawn at 0,-400.
            int max = Math.max(tc.widthText, tc.heightText);
            if (texture.getWidth() != max)
                texture = BitmapEncoder.getResizedBitmap(texture, max, max);
        } catch (IOException ioe) {

        }


        Paint p = new Paint();
        PorterDuffXfermode pxm = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        p.setXfermode(pxm);

        // Index 0 uses the texture as loaded, while indices 1 and 2 pass -1,1 and -1,-1 to
        // Util.flipImage. This gives the three glitter frames that countAnimation reports.
        if (tc.indexAnimation == 1)
            texture = Util.flipImage(texture, -1, 1);
        else if (tc.indexAnimation == 2)
            texture = Util.flipImage(texture, -1, -1);

        canvas.drawBitmap(texture, (tc.widthText - texture.getWidth()) / 2f, (tc.heightText - texture.getHeight()) / 2f, p);

        //recycle Bitmap
        if (texture != null && !texture.isRecycled()) {
            texture.recycle();
        }


        return output;
    }

    /**
     * Works like textGlitter, but indexAnimation selects which stripe PNG, numbered from 0, is
     * used for the frame.
     */
    public static Bitmap textStripe(TextComp tc, AssetManager am, StaticLayout sl) {
        //Create bitmap
        Bitmap output =
                Bitmap.createBitmap(tc.widthText, tc.heightText, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.save();

        float yAxis = (tc.heightText - sl.getHeight()) / 2;
        yAxis += tc.centerY;

        canvas.translate(0, yAxis);
        sl.draw(canvas);
        canvas.restore();

        Bitmap texture = null;
        try {
            InputStream ims = am.open("stripe/" + tc.texture + "/" + Integer.toString(tc.indexAnimation) + ".png");
            texture = BitmapFactory.decodeStream(ims);
            ims.close();
            int max = Math.max(tc.widthText, tc.heightText);
            if (texture.getWidth() != max)
                texture = BitmapEncoder.getResizedBitmap(texture, max, max);
        } catch (IOException ioe) {

        }

        // Decoded bitmaps are immutable by default, so the texture is copied into a new mutable
        // bitmap before a Canvas draws onto it.
        Bitmap mask = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasMask = new Canvas(mask);
        canvasMask.drawBitmap(texture, 0, 0, null);

        //recycle Bitmap
        if (texture != null && !texture.isRecycled()) {
            texture.recycle();
        }

        Paint pDF = new Paint();
        pDF.setColor(tc.colorText);
        PorterDuffXfermode pxm = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        pDF.setXfermode(pxm);
        // SRC_IN recolors the stripe pixels to colorText while keeping their alpha. DST_OVER then
        // fills the remaining transparent area behind them with colors[1], so colors needs at
        // least two entries.
        canvasMask.drawPaint(pDF);

        Paint pd2 = new Paint();
        pd2.setColor(tc.colors[1]);
        pd2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvasMask.drawPaint(pd2);

        float l = (tc.widthText - mask.getWidth()) / 2f;
        float t = (tc.heightText - mask.getHeight()) / 2f;

        Paint pp = new Paint();
        // SRC_IN against the text already drawn keeps the two-color mask only inside the glyphs,
        // centered in the same way as the glitter texture.
        pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(mask, l, t, pp);

        //recycle Bitmap
        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
        }

        return output;
    }

    /**
     * Number of frames each animation type cycles through via indexAnimation: two colors for
     * CHANGE_COLOR, three flip variants for glitter and four stripe files. Any other type has a
     * single frame.
     */
    public static int countAnimation(TextComp tc) {

        switch (tc.animationText) {
            case TextAnimator.CHANGE_COLOR:
                return 2;
            case TextAnimator.GLITER:
                return 3;
            case TextAnimator.STRIPE:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Draws one frame from textBlock plus an 8 px border on the box edge, of which the inner 4 px
     * fall inside the bitmap.
     */
    public static Bitmap createPreview(TextComp tc, AssetManager am) {
        Bitmap output = Bitmap.createBitmap(tc.widthText, tc.heightText,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Bitmap text = TextAnimator.textBlock(tc, am);

        canvas.drawBitmap(text, 0, 0, null);

        //frame
        Rect r = new Rect();
        r.left = 0;
        r.right = tc.widthText;
        r.top = 0;
        r.bottom = tc.heightText;

        Paint p = new Paint();
        p.setColor(Color.parseColor("#545454"));
        p.setStrokeWidth(8);
        p.setStyle(Paint.Style.STROKE);

        canvas.drawRect(r, p);

        return output;
    }
}

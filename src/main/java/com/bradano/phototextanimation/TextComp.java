/*
 * Holds the settings TextAnimator reads to render a text frame: content, font file, text size, box
 * size, animation type and frame index, colors, texture name, vertical offset, zoom and outline.
 * cloneThis makes a separate object carrying the same settings.
 */
package com.bradano.phototextanimation;

import android.graphics.Color;

public class TextComp {
    public String textInput = "Text Animation";
    public String font = "Coolvetica.ttf";
    public int sizeText = 150;
    public int widthText = 1400;
    public int heightText = 600;
    public int animationText = TextAnimator.NO_ANIMATION;
    public int colorText = Color.BLACK;
    //default array color
    public int[] colors;
    public int strokeColor = Color.LTGRAY;
    public int background = Color.TRANSPARENT;
    /**
     * Name part of the texture asset paths, glitter/big/<texture>.jpg and
     * stripe/<texture>/<index>.png.
     */
    public String texture = "01";
    //posisi index untuk animasi
    public int indexAnimation = 0;
    public int centerY = 0;
    public float scaleX = 1f;
    public float scaleY = 1f;
    //STROKE
    public float strokeWidth = 5f;

    /**
     * Copies field by field. colors is assigned by reference, so both objects share one array.
     * indexAnimation is not copied, so the copy starts at frame 0.
     */
    public TextComp cloneThis() {
        TextComp tc = new TextComp();

        tc.textInput = textInput;
        tc.font = font;
        tc.sizeText = sizeText;
        tc.widthText = widthText;
        tc.heightText = heightText;
        tc.animationText = animationText;
        tc.colorText = colorText;
        tc.colors = colors;
        tc.strokeColor = strokeColor;
        tc.background = background;
        tc.texture = texture;
        tc.centerY = centerY;
        tc.scaleX = scaleX;
        tc.scaleY = scaleY;
        tc.strokeWidth = strokeWidth;

        return tc;
    }
}

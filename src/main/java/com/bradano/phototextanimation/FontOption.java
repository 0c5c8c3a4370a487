/*
 * Data for one FontAdapter row: the asset file name, the loaded typeface and the row background,
 * white by default.
 */
package com.bradano.phototextanimation;

import android.graphics.Color;
import android.graphics.Typeface;

public class FontOption {
    public String fontAsset;
    public int background=Color.WHITE;
    public Typeface font;
}

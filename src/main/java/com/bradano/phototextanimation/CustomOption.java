/*
 * A plain data holder for one entry shown by CustomOptionAdapter: label, icon, optional Intent and
 * typeface, with the text colour defaulting to white.
 */
package com.bradano.phototextanimation;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class CustomOption {
    public CharSequence title;
    public Drawable icon;
    public int colorText=Color.WHITE;
    public Intent appIntent;
    public Typeface font;
}

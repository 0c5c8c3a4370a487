/*
 * Picks a colour with three sliders kept in step through the shared hsv array. The constructor
 * converts the starting colour to HSV and sets each slider from it. Each slider move writes its
 * own channel back and repaints the swatch. OK converts the current hsv to a colour. Both the
 * Cancel button and a cancel of the dialog reach onCancel, so a listener sees exactly one of its
 * two calls per button or cancel. Nothing appears until show is called.
 */
package com.bradano.phototextanimation.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.bradano.phototextanimation.R;

/**
 * A colour picker: hue, saturation and value sliders with a swatch of the colour. OK hands the
 * opaque colour to onOk; Cancel or back calls onCancel.
 */
public class AmbilWarnaDialog {
    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    private final AlertDialog dialog;
    /**
     * Hue in degrees, then saturation and value as 0 to 1; read by every slider listener and by
     * OK, so the colour handed back is whatever the sliders last wrote here.
     */
    private final float[] hsv = new float[3];

    public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        Color.colorToHSV(color, hsv);
        View view = LayoutInflater.from(context).inflate(R.layout.color_picker_dialog, null);
        final View swatch = view.findViewById(R.id.colorSwatchView);
        swatch.setBackgroundColor(Color.HSVToColor(hsv));
        SeekBar[] bars = {view.findViewById(R.id.hueSeekbar), view.findViewById(R.id.saturationSeekbar),
                view.findViewById(R.id.valueSeekbar)};
        // hue runs 0 to 360; saturation and value 0 to 100 stand for 0 to 1
        final float[] unit = {1f, 100f, 100f};
        for (int i = 0; i < bars.length; i++) {
            // The anonymous listener can capture only an effectively final local, so the loop
            // index is copied here for each slider.
            final int channel = i;
            // Progress is set before the listener is attached, so this first setting fires no
            // callback and hsv keeps its exact values until the user moves a slider; for example,
            // saturation 0.504 shows as round(50.4) = 50.
            bars[i].setProgress(Math.round(hsv[i] * unit[i]));
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Turns slider units back into HSV units: progress 50 on the saturation bar
                    // gives 50 / 100 = 0.5, while hue progress is taken as degrees unchanged.
                    hsv[channel] = progress / unit[channel];
                    swatch.setBackgroundColor(Color.HSVToColor(hsv));
                }

                public void onStartTrackingTouch(SeekBar seekBar) {}

                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(AmbilWarnaDialog.this, Color.HSVToColor(hsv));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}

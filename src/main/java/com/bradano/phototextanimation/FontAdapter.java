/*
 * Turns a list of FontOption into rows of the font_selector layout: the font's asset name without
 * its extension, plus sample text drawn in that typeface over the option's background colour. The
 * sample text is fixed when the adapter is built and is the same for every row.
 */
package com.bradano.phototextanimation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FontAdapter extends ArrayAdapter<FontOption> {

    private LayoutInflater mInflater;
    private ArrayList<FontOption> mOptions;
    private String mSampleText;

    public FontAdapter(@NonNull Context context, ArrayList<FontOption> options,String sampleText) {
        super(context, R.layout.font_selector, options);
        this.mOptions = options;
        mInflater = LayoutInflater.from(context);
        mSampleText=sampleText;
    }

    @Override
    public @NonNull View getView(int position,@Nullable View convertView,@NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.font_selector, null);
        }

        final FontOption option = mOptions.get(position);
        if (option != null) {
            // The label removes .ttf or .otf only in all-lower or all-upper case, so "Lobster.OTF"
            // becomes "Lobster" but ".Ttf" is kept.
            convertView.setBackgroundColor(option.background);
            ((TextView)convertView.findViewById(R.id.fontAssetTextView)).setText(option.fontAsset.replace(".ttf","").replace(".TTF","").replace(".OTF","").replace(".otf",""));
            TextView tv = ((TextView)convertView.findViewById(R.id.sampleFontTextView));
            tv.setTypeface(option.font);
            tv.setText(mSampleText);
            return convertView;
        }
        return null;
    }
}

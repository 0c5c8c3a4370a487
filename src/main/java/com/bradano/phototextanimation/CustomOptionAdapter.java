/*
 * Turns a list of CustomOption into rows of the custom_selector layout, each showing an icon and a
 * label drawn in the option's colour and, when one is set, its typeface. Rows are reused through
 * convertView, so each call sets the row's fields again from the option at that position.
 */
package com.bradano.phototextanimation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomOptionAdapter extends ArrayAdapter<CustomOption> {

    private LayoutInflater mInflater;
    private ArrayList<CustomOption> mOptions;

    public CustomOptionAdapter(Context context, ArrayList<CustomOption> options) {
        super(context, R.layout.custom_selector, options);
        this.mOptions = options;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_selector, null);
        }

        final CustomOption option = mOptions.get(position);
        if (option != null) {
            // A missing icon is replaced with the default drawable and stored back into the
            // option, so later calls reuse it.
            if (option.icon == null) {
                option.icon = ContextCompat.getDrawable(getContext(), R.drawable.item);
            }
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(option.icon);
            // Strips font file extensions for display, so "Roboto.ttf" shows as "Roboto"; only
            // lower-case extensions are removed, and title must not be null.
            String name = option.title.toString().replace(".ttf", "").replace(".otf","");
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
            ((TextView)convertView.findViewById(R.id.tv_name)).setTextColor(option.colorText);
            if(option.font!=null){
                ((TextView)convertView.findViewById(R.id.tv_name)).setTypeface(option.font);
            }
            return convertView;
        }
        return null;
    }
}

// Stand-in for Google Mobile Ads' banner view (the ad service is not rebuilt here): a View that
// layouts can hold, which never loads or shows an ad and so takes no height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void loadAd(AdRequest request) {
    }
}

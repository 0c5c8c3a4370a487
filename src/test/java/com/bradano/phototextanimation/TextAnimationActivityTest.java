package com.bradano.phototextanimation;

import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextAnimationActivityTest {
    static android.graphics.Bitmap preview(TextAnimationActivity editor) {
        return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                editor.findViewById(R.id.previewImageView)).getDrawable()).getBitmap();
    }

    static void ready(TextAnimationActivity editor) throws Exception {
        Wait.until(() -> editor.findViewById(R.id.previewLinearLayout).getVisibility() == View.GONE);
    }
}

/*
 * Launcher screen whose two buttons start the photo-size screen for a new animation or the
 * collection screen; it keeps no state and gets no result back, so each tap just starts the next
 * activity on top of this one.
 */
package com.bradano.phototextanimation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: a new animation starts at the size screen; saved ones open in the collection.
 */
public class HomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, because both listeners are
        // attached to views that exist only after it is inflated.
        setContentView(R.layout.home_layout);
        findViewById(R.id.newAnimationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, PhotoSizeActivity.class));
            }
        });
        findViewById(R.id.collectionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, CollectionActivity.class));
            }
        });
    }
}

/*
 * Crop screen: the extras give the photo path, the aspect and the output size. CropView keeps the
 * frame in photo pixels and maps touches and drawing through one scale and offset. Save cuts that
 * region out of the decoded photo, resizes it and writes it to one fixed file in the app's files
 * directory. The path is returned only when writing succeeds; otherwise the activity finishes with
 * no result set, which the caller receives as canceled.
 */
package com.bradano.phototextanimation.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradano.phototextanimation.BitmapEncoder;
import com.bradano.phototextanimation.R;

import java.io.File;

/**
 * Crops the photo at "image-path" to the aspect aspectX:aspectY, scales the region to exactly
 * outputX x outputY and returns the JPEG's path as "image-path".
 */
public class CropImage extends Activity {
    private Bitmap photo;
    private CropView cropView;
    private int outputX, outputY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);

        Bundle b = getIntent().getExtras();
        // The path must decode to a bitmap, since setPhoto reads its width and height straight
        // away.
        photo = BitmapFactory.decodeFile(b.getString("image-path"));
        outputX = b.getInt("outputX");
        outputY = b.getInt("outputY");

        cropView = (CropView) findViewById(R.id.cropView);
        cropView.setPhoto(photo, b.getInt("aspectX"), b.getInt("aspectY"));

        findViewById(R.id.cancelCropButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.saveCropButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF r = cropView.crop;
                // The frame is rounded to whole pixels; for example, left 10.4 and width 99.6 give
                // x 10 and width 100. The max of 1 keeps both sizes positive, because createBitmap
                // rejects a zero width or height.
                Bitmap region = Bitmap.createBitmap(photo, Math.round(r.left), Math.round(r.top),
                        Math.max(1, Math.round(r.width())), Math.max(1, Math.round(r.height())));
                Bitmap output = BitmapEncoder.getResizedBitmap(region, outputX, outputY);
                // Always the same file name, so each save replaces the previous crop.
                File file = new File(getFilesDir(), "tmp_bradano_crop.jpg");
                if (BitmapEncoder.saveImage(output, file)) {
                    setResult(RESULT_OK, new Intent().putExtra("image-path", file.getPath()));
                }
                finish();
            }
        });
    }

    /**
     * Shows the photo fitted to the view with the crop frame over it. Dragging inside the frame
     * moves it; dragging a corner resizes it about the opposite corner, keeping the aspect. The
     * frame is kept in photo pixels.
     */
    public static class CropView extends View {
        private static final float CORNER = 40f; // touch reach of a corner, in view pixels
        /**
         * Package-private so the save listener can read the final frame; its units are photo
         * pixels, not view pixels.
         */
        RectF crop = new RectF();
        private Bitmap photo;
        /**
         * A photo point p is drawn at view position left + p * scale; touches are mapped back
         * through the inverse.
         */
        private float aspect, scale, left, top;
        /**
         * lastX and lastY hold the previous touch in photo pixels; fixedX and fixedY hold the
         * corner that stays put during a resize.
         */
        private float lastX, lastY, fixedX, fixedY;
        private boolean moving, resizing;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The frame starts as the largest of the aspect that fits, centred.
         */
        void setPhoto(Bitmap photo, int aspectX, int aspectY) {
            this.photo = photo;
            aspect = (float) aspectX / aspectY;
            float w = photo.getWidth(), h = photo.getHeight();
            // Trims whichever side is too long for the aspect; for example, a 400x300 photo at
            // aspect 1 gives w = 300 and the frame (50, 0, 350, 300).
            if (w / h > aspect) w = h * aspect;
            else h = w / aspect;
            float x0 = (photo.getWidth() - w) / 2, y0 = (photo.getHeight() - h) / 2;
            crop.set(x0, y0, x0 + w, y0 + h);
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // setPhoto must run before the view is first sized, as it does in onCreate; otherwise
            // scale stays 0 until the next size change.
            if (photo == null) return;
            // Fits the whole photo inside the view; for example, a 1000x600 view and a 400x300
            // photo give scale min(2.5, 2) = 2, left (1000 - 800) / 2 = 100 and top 0.
            scale = Math.min((float) w / photo.getWidth(), (float) h / photo.getHeight());
            left = (w - photo.getWidth() * scale) / 2;
            top = (h - photo.getHeight() * scale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (photo == null) return;
            // Translating before scaling puts all later drawing in photo pixels, so the crop rect
            // can be drawn as it is stored.
            canvas.translate(left, top);
            canvas.scale(scale, scale);
            canvas.drawBitmap(photo, 0, 0, null);
            Paint shade = new Paint();
            shade.setColor(0x99000000);
            // Above and below span the full width, while the sides cover only the rows between top
            // and bottom, so no area is shaded twice.
            canvas.drawRect(0, 0, photo.getWidth(), crop.top, shade);
            canvas.drawRect(0, crop.bottom, photo.getWidth(), photo.getHeight(), shade);
            canvas.drawRect(0, crop.top, crop.left, crop.bottom, shade);
            canvas.drawRect(crop.right, crop.top, photo.getWidth(), crop.bottom, shade);
            Paint frame = new Paint();
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            // Divided by scale so the stroke still comes out 3 view pixels wide after the canvas
            // scale.
            frame.setStrokeWidth(3 / scale);
            canvas.drawRect(crop, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (photo == null) return false;
            // The inverse of the mapping set in onSizeChanged, so every comparison below is made
            // in photo pixels.
            float x = (event.getX() - left) / scale, y = (event.getY() - top) / scale;
            // The 40 view-pixel reach in photo pixels: at scale 2 a touch counts as near within 20
            // photo pixels.
            float reach = CORNER / scale;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    boolean nearLeft = Math.abs(x - crop.left) < reach, nearRight = Math.abs(x - crop.right) < reach;
                    boolean nearTop = Math.abs(y - crop.top) < reach, nearBottom = Math.abs(y - crop.bottom) < reach;
                    // A corner needs closeness to one vertical and one horizontal edge; a touch
                    // near the left edge halfway down is no corner and can only start a move.
                    resizing = (nearLeft || nearRight) && (nearTop || nearBottom);
                    if (resizing) {
                        // The anchor is the opposite corner: a touch near the left and top edges
                        // fixes the right and bottom.
                        fixedX = nearLeft ? crop.right : crop.left;
                        fixedY = nearTop ? crop.bottom : crop.top;
                    }
                    moving = !resizing && crop.contains(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (moving) {
                        // The delta is clamped so the frame stays in the photo; with crop.left 5,
                        // a drag of -20 moves it only -5. lastX comes from the previous event,
                        // including ACTION_DOWN, so the first move is measured from the
                        // touch-down.
                        float dx = Math.max(-crop.left, Math.min(x - lastX, photo.getWidth() - crop.right));
                        float dy = Math.max(-crop.top, Math.min(y - lastY, photo.getHeight() - crop.bottom));
                        crop.offset(dx, dy);
                    } else if (resizing) {
                        resize(x, y);
                    }
                    invalidate();
                    break;
                default:
                    // Up, cancel and any other action end both drags, so a later move does nothing
                    // until the next touch-down.
                    moving = resizing = false;
            }
            // Stored after every action so the next move's delta is relative to this event.
            lastX = x;
            lastY = y;
            // Returning true after ACTION_DOWN keeps the rest of the gesture coming to this view.
            return true;
        }

        /**
         * The dragged corner follows the touch about the fixed corner: the larger of the two
         * spans sets the size, which stays inside the photo and at least 20 photo pixels wide.
         */
        private void resize(float x, float y) {
            // The side of the fixed corner the touch is on sets the direction, so dragging past
            // the fixed corner flips the frame over to that side.
            float dirX = x < fixedX ? -1 : 1, dirY = y < fixedY ? -1 : 1;
            float maxW = dirX < 0 ? fixedX : photo.getWidth() - fixedX;
            float maxH = dirY < 0 ? fixedY : photo.getHeight() - fixedY;
            // Example with aspect 2 and fixed corner (100, 100): a touch at (150, 140) gives
            // max(50, 40 * 2) = 80, so the width is 80 and the height 40.
            float w = Math.max(Math.abs(x - fixedX), Math.abs(y - fixedY) * aspect);
            // maxW is the room toward the drag side, and maxH * aspect is the width the vertical
            // room allows; the 20 floor is applied after these caps.
            w = Math.max(20, Math.min(w, Math.min(maxW, maxH * aspect)));
            float h = w / aspect;
            // The min and max order the edges, so the rect has left < right and top < bottom
            // whichever way the corner was dragged.
            crop.set(Math.min(fixedX, fixedX + dirX * w), Math.min(fixedY, fixedY + dirY * h),
                    Math.max(fixedX, fixedX + dirX * w), Math.max(fixedY, fixedY + dirY * h));
        }
    }
}

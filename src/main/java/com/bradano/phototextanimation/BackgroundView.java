/*
 * A custom view that draws a photo scaled to fit, with an optional overlay bitmap on top that the
 * user can drag and resize by touch. onMeasure stores the view size; setPic then uses it to work
 * out the scale and the centering offsets, and addTextGif places the overlay in picture
 * coordinates. draw applies the scale to the canvas, so the picture, the overlay rect and touch
 * points share one coordinate space. onTouchEvent divides touch positions by the same scale before
 * hit-testing. touchState, chosen on ACTION_DOWN, decides whether later moves drag the overlay or
 * resize it from one edge.
 */
package com.bradano.phototextanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BackgroundView extends View {
    /**
     * Touch regions chosen on ACTION_DOWN. touchState keeps one until the finger lifts or a resize
     * ends. Any value other than outTouch also makes draw show the overlay as selected.
     */
    private static final int outTouch = 0;          //out of layout
    private static final int centerTouch = 1;       //center of layout
    private static final int leftTouch = 2;         //left margine of layout
    private static final int topTouch = 3;          //top margine of layout
    private static final int rightTouch = 4;        //right margine of layout
    private static final int bottomTouch = 5;       //bottom margine of layout

    /**
     * Set by setPic so the picture's longer side fills the view. Both the canvas and touch
     * positions are converted with it.
     */
    private float scale;    // scale from photo size to view size

    /**
     * Offset in picture units that centers the picture along the view's spare axis. setPic leaves
     * the other offset at 0.
     */
    public float topY = 0;      // topY of picture in view
    public float leftX = 0;     // leftX of picture in view

    private Bitmap textGif;             //Bitmap of the overlay drawn over the main picture
    /**
     * Kept in picture coordinates. addTextGif creates it anew, and onTouchEvent moves or resizes
     * it in place.
     */
    private RectF rectTextGif;          //Position of overlay
    public float widthTextGif = 0;      // width of overlay
    public float heightTextGif = 0;     // height of overlay
    /**
     * When both are 0, the overlay counts as unplaced, and addTextGif fits and centers it;
     * otherwise addTextGif rebuilds the rect around this point. Edge resizes keep the overlay
     * centered here.
     */
    public float centerX = 0;           // center of overlay
    public float centerY = 0;
    /**
     * A percentage from 0 to 100 that draw maps to a 0 to 255 alpha.
     */
    public int opacityQuote = 100;      //Transparency of quotation

    private float touchX, touchY;       //Position of touch
    /**
     * Distance from the finger to the grabbed edge, recorded on ACTION_DOWN so that moves keep
     * that distance rather than snapping the edge to the finger.
     */
    private float moveX, moveY;         //Move of touch

    private int touchState = outTouch;

    private Bitmap pic;                 //original picture
    private int widthPic, heightPic; //dimension of pic
    private int widthView, heigthView;  // widht, height of view

    public BackgroundView(Context context) {
        super(context);
    }
    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the measured sizes are kept. setPic reads them, so it gives a usable scale only after
     * the view has been measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        widthView = MeasureSpec.getSize(widthMeasureSpec);
        heigthView = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        //Paint dark background
        Paint photoBackPaint = new Paint();
        photoBackPaint.setColor(Color.parseColor("#454545"));
        canvas.drawPaint(photoBackPaint);

        // Scaling the canvas here also scales everything drawn after it, so the overlay rect below
        // is given in picture coordinates.
        if (pic != null) { // draw picture
            canvas.scale(scale, scale);
            canvas.drawBitmap(pic, leftX, topY, null);
        }
        if (textGif != null) { //draw quotation
            Paint textPaint = new Paint();
            // Uses integer math, so 50 percent gives 50 * 255 / 100 = 127.
            textPaint.setAlpha(opacityQuote * 255 / 100);
            canvas.drawBitmap(textGif, null, rectTextGif, textPaint);

            // A selected overlay gets a thick yellow frame. The unselected branch draws a thin,
            // faint grey one.
            if (touchState != outTouch) {           // if the quote is selected
                Paint boxPaint = new Paint();
                boxPaint.setColor(Color.parseColor("#f4dd1f"));
                boxPaint.setStyle(Paint.Style.STROKE);
                boxPaint.setStrokeWidth(8f);
                canvas.drawRect(rectTextGif, boxPaint);

                if (touchState != centerTouch) { // if touch position is in border of quote, draw handles on the borders
                    Paint linePaint = new Paint();
                    linePaint.setColor(Color.parseColor("#f9e961"));
                    // Handle size follows the picture, in picture units. The division is done on
                    // ints, so a 1000 by 800 picture gives 800 / 25 = 32.
                    float linePaintWidht = Math.min(widthPic, heightPic) / 25;

                    // Four square handles, each centered on the midpoint of one edge: left, right,
                    // top, then bottom.
                    RectF line = new RectF();
                    line.left = rectTextGif.left - linePaintWidht / 2;
                    line.right = line.left + linePaintWidht;
                    line.top = rectTextGif.top + heightTextGif / 2 - linePaintWidht / 2;
                    line.bottom = line.top + linePaintWidht;
                    canvas.drawRect(line, linePaint);

                    line = new RectF();
                    line.left = rectTextGif.right - linePaintWidht / 2;
                    line.right = line.left + linePaintWidht;
                    line.top = rectTextGif.top + heightTextGif / 2 - linePaintWidht / 2;
                    line.bottom = line.top + linePaintWidht;
                    canvas.drawRect(line, linePaint);

                    line = new RectF();
                    line.left = rectTextGif.left + widthTextGif / 2 - linePaintWidht / 2;
                    line.right = line.left + linePaintWidht;
                    line.top = rectTextGif.top - linePaintWidht / 2;
                    line.bottom = line.top + linePaintWidht;
                    canvas.drawRect(line, linePaint);

                    line = new RectF();
                    line.left = rectTextGif.left + widthTextGif / 2 - linePaintWidht / 2;
                    line.right = line.left + linePaintWidht;
                    line.top = rectTextGif.bottom - linePaintWidht / 2;
                    line.bottom = line.top + linePaintWidht;
                    canvas.drawRect(line, linePaint);
                }
            } else { // else if quote is not selected, draw a rectangl around quote
                Paint boxPaint = new Paint();
                boxPaint.setColor(Color.parseColor("#868686"));
                boxPaint.setStyle(Paint.Style.STROKE);
                boxPaint.setStrokeWidth(2f);
                boxPaint.setAlpha(75);
                canvas.drawRect(rectTextGif, boxPaint);
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed by returning true. Nothing changes until addTextGif has set
        // textGif and its rect.
        if (textGif != null) {
            int action = event.getAction();
            // Converts view pixels into the picture coordinates of rectTextGif; with scale 0.5, a
            // touch at x 300 becomes 600.
            touchX = event.getX() / scale;
            touchY = event.getY() / scale;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    moveX = touchX - rectTextGif.left;
                    moveY = touchY - rectTextGif.top;

                    // The first match wins. The interior shrunk by 10 on each side starts a drag,
                    // then 20-wide bands around the left, right, top and bottom edges start a
                    // resize. Each band tests one axis only, so a touch at any height within 20 of
                    // the left edge's x counts as leftTouch.
                    if (touchX > rectTextGif.left + 10 && touchX < rectTextGif.right - 10 && touchY > rectTextGif.top + 10 && touchY < rectTextGif.bottom - 10) {
                        touchState = centerTouch;
                    } else if (touchX >= rectTextGif.left - 20 && touchX <= rectTextGif.left + 20) {
                        touchState = leftTouch;
                    } else if (touchX <= rectTextGif.right + 20 && touchX >= rectTextGif.right - 20) {
                        touchState = rightTouch;
                        // Right and bottom grabs measure the offset from their own edge, because
                        // their moves set that edge directly.
                        moveX = touchX - rectTextGif.right;
                    } else if (touchY <= rectTextGif.top + 20 && touchY >= rectTextGif.top - 20) {
                        touchState = topTouch;
                    } else if (touchY <= rectTextGif.bottom + 20 && touchY >= rectTextGif.bottom - 20) {
                        touchState = bottomTouch;
                        moveY = touchY - rectTextGif.bottom;
                    } else {
                        touchState = outTouch;
                    }

                    // Redraws only when something was grabbed, so the frame and handles appear.
                    if (touchState != outTouch) {
                        invalidate();
                    }
                    break;
                // Lifting always deselects and redraws, which hides the frame and handles.
                case MotionEvent.ACTION_UP:
                    touchState = outTouch;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState != outTouch) {
                        float cs;
                        if (touchState == centerTouch) {
                            // Drag: the rect keeps its size and follows the finger at the stored
                            // offset, and the center follows the rect.
                            rectTextGif.left = touchX - moveX;
                            rectTextGif.top = touchY - moveY;
                            rectTextGif.right = rectTextGif.left + widthTextGif;
                            rectTextGif.bottom = rectTextGif.top + heightTextGif;
                            centerX = rectTextGif.left + (widthTextGif / 2);
                            centerY = rectTextGif.top + (heightTextGif / 2);
                        } else if (touchState == leftTouch) {
                            // Resize from the left, mirrored around centerX. The new width is
                            // twice the distance from left to center, and the height scales by the
                            // same factor to keep the aspect ratio. For example, width 200, height
                            // 100 and centerX 300 with left dragged to 150 give cs 300 and height
                            // 150.
                            rectTextGif.left = touchX - moveX;
                            // Reaching the picture's left side at 0 ends the gesture. The left
                            // edge is also held at least 20 from the center.
                            if (rectTextGif.left < 0) {
                                rectTextGif.left = 0;
                                touchState = outTouch;
                            } else if ((rectTextGif.left + 20) > centerX) {
                                rectTextGif.left = centerX - 20;
                            }
                            cs = ((centerX - rectTextGif.left) * 2);
                            heightTextGif = heightTextGif * (cs / widthTextGif);
                            widthTextGif = cs;
                            // A width of 60 or less ends the gesture. Above that, the other edges
                            // are rebuilt around the unchanged center.
                            if (widthTextGif > 60) {
                                rectTextGif.right = rectTextGif.left + widthTextGif;
                                rectTextGif.top = centerY - heightTextGif / 2;
                                rectTextGif.bottom = rectTextGif.top + heightTextGif;
                            } else {
                                touchState = outTouch;
                            }
                        } else if (touchState == rightTouch) {
                            // The same scheme from the right edge: it stays at least 20 right of
                            // the center, and the width becomes twice its distance from the
                            // center.
                            rectTextGif.right = touchX - moveX;
                            if ((rectTextGif.right - 20) < centerX) {
                                rectTextGif.right = centerX + 20;
                            }
                            cs = ((rectTextGif.right - centerX) * 2);
                            heightTextGif = heightTextGif * (cs / widthTextGif);
                            widthTextGif = cs;
                            if (widthTextGif > 60) {
                                rectTextGif.left = rectTextGif.right - widthTextGif;
                                rectTextGif.top = centerY - heightTextGif / 2;
                                rectTextGif.bottom = rectTextGif.top + heightTextGif;
                            } else {
                                touchState = outTouch;
                            }
                        } else if (touchState == topTouch) {
                            // Top and bottom resizes work the same way on the vertical axis. The
                            // height is twice the edge's distance from centerY, and the width
                            // scales with it.
                            rectTextGif.top = touchY - moveY;
                            if ((rectTextGif.top + 20) > centerY) {
                                rectTextGif.top = centerY - 20;
                            }
                            cs = ((centerY - rectTextGif.top) * 2);
                            widthTextGif = widthTextGif * (cs / heightTextGif);
                            heightTextGif = cs;
                            if (heightTextGif > 60) {
                                rectTextGif.bottom = rectTextGif.top + heightTextGif;
                                rectTextGif.left = centerX - widthTextGif / 2;
                                rectTextGif.right = rectTextGif.left + widthTextGif;
                            } else {
                                touchState = outTouch;
                            }
                        } else if (touchState == bottomTouch) {
                            rectTextGif.bottom = touchY - moveY;
                            if ((rectTextGif.bottom - 20) < centerY) {
                                rectTextGif.bottom = centerY + 20;
                            }
                            cs = ((rectTextGif.bottom - centerY) * 2);
                            widthTextGif = widthTextGif * (cs / heightTextGif);
                            heightTextGif = cs;
                            if (heightTextGif > 60) {
                                rectTextGif.top = rectTextGif.bottom - heightTextGif;
                                rectTextGif.left = centerX - widthTextGif / 2;
                                rectTextGif.right = rectTextGif.left + widthTextGif;
                            } else {
                                touchState = outTouch;
                            }
                        }
                        // When a gesture was ended above, this redraw is skipped, and the next
                        // ACTION_UP redraws.
                        if (touchState != outTouch) {
                            invalidate();
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Needs a non-null bitmap and a measured view. Portrait pictures fit the view height,
     * landscape or square ones the view width, and the leftover space on the other axis is split
     * evenly into leftX or topY. For example, a 2000 by 1000 picture in a 1080 by 1920 view gives
     * scale 0.54 and topY (1920 / 0.54 - 1000) / 2, about 1278.
     */
    public void setPic(Bitmap pic) {
        this.pic = pic;
        // a new picture starts without overlay; addTextGif puts the text back when there is one
        textGif = null;

        widthPic = pic.getWidth();
        heightPic = pic.getHeight();

        if (heightPic > widthPic) {
            scale = (float) heigthView / (float) heightPic;
            leftX = (((float) widthView / scale) - widthPic) / 2;
            topY = 0f;
        } else {
            scale = (float) widthView / (float) widthPic;
            leftX = 0f;
            topY = (((float) heigthView / scale) - heightPic) / 2;
        }
        invalidate();

    }

    public Bitmap getPic() {
        return pic;
    }

    /**
     * Builds a fresh rect on each call. With no stored center, the overlay is scaled so that its
     * width (when wider) or its height (otherwise) equals that picture side minus 10, then
     * centered on the picture. For example, a 500 by 250 overlay on a 1000 by 800 picture becomes
     * 990 by 495, with left at 5 plus leftX.
     */
    public void addTextGif(Bitmap picTg) {
        this.textGif = picTg;
        rectTextGif = new RectF();

        // setPic clears textGif but keeps centerX and centerY. After a new picture, the next call
        // therefore keeps the earlier placement unless the caller resets the center to 0.
        if (centerX == 0 && centerY == 0) {
            widthTextGif = textGif.getWidth();
            heightTextGif = textGif.getHeight();
            // Scaling is skipped only when the overlay already matches both target sizes exactly.
            if (widthTextGif != (widthPic - 10) || heightTextGif != (heightPic - 10)) {
                if (widthTextGif > heightTextGif) {
                    heightTextGif = heightTextGif * ((float) (widthPic - 10) / widthTextGif);
                    widthTextGif = (float) (widthPic - 10);
                } else {
                    widthTextGif = widthTextGif * ((float) (heightPic - 10) / heightTextGif);
                    heightTextGif = (float) (heightPic - 10);
                }
            }
            rectTextGif.left = ((float) widthPic - widthTextGif) / 2 + leftX;
            rectTextGif.right = rectTextGif.left + widthTextGif;
            rectTextGif.top = (((float) heightPic - heightTextGif) / 2) + topY;
            rectTextGif.bottom = rectTextGif.top + heightTextGif;
            touchState = outTouch;
            centerX = rectTextGif.left + (widthTextGif / 2);
            centerY = rectTextGif.top + (heightTextGif / 2);
        } else {
            // With a stored center, the current width and height are reused. A caller can restore
            // a placement by setting centerX, centerY, widthTextGif and heightTextGif before
            // calling.
            rectTextGif.left = centerX - widthTextGif / 2;
            rectTextGif.right = rectTextGif.left + widthTextGif;
            rectTextGif.top = centerY - heightTextGif / 2;
            rectTextGif.bottom = rectTextGif.top + heightTextGif;
        }

        invalidate();
    }

    /**
     * progress is expected in 0 to 100, the percentage that draw converts to alpha.
     */
    public void setOpacityTextGif(int progress) {
        this.opacityQuote = progress;
        invalidate();
    }

    private void checkMargin() {
        if (rectTextGif.top < topY) {
            rectTextGif.top = topY;
            rectTextGif.bottom = rectTextGif.top + heightTextGif;
            centerY = rectTextGif.top + (heightTextGif / 2);
        }
        if (rectTextGif.right > widthPic) {
            rectTextGif.right = widthPic;
            rectTextGif.left = rectTextGif.right - widthTextGif;
            centerX = rectTextGif.left + (widthTextGif / 2);
        }
        if (rectTextGif.left < 0) {
            rectTextGif.left = 0;
            rectTextGif.right = rectTextGif.left + widthTextGif;
            centerX = rectTextGif.left + (widthTextGif / 2);
        }
        if (rectTextGif.bottom > (topY + heightPic)) {
            rectTextGif.bottom = topY + heightPic;
            rectTextGif.top = rectTextGif.bottom - heightTextGif;
            centerY = rectTextGif.top + (heightTextGif / 2);
        }
    }

    public float getWidthTextGif() {
        return widthTextGif;
    }

    public float getHeightTextGif() {
        return heightTextGif;
    }

}

/*
 * Lets the user pick an output width and height for a photo, then pick a photo and crop it to that
 * size before passing it on. Two seek bars hold the chosen size. Presets from a dialog, typed
 * numbers and dragging all end up as seek bar progress, and each progress change redraws a gray
 * placeholder of that size in the image view. Pressing next opens a content picker. The picked
 * image is copied to a temporary file and sent to the crop screen with the seek bar values as
 * aspect and output size. The path from the crop result is then passed to MainActivity and this
 * screen closes.
 */
package com.bradano.phototextanimation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.bradano.phototextanimation.crop.CropImage;

import java.io.File;
import java.util.ArrayList;

public class PhotoSizeActivity extends Activity {
    private ImageView iv;
    private LinearLayout sizeLL;
    private TextView sizetv, widthtv, heighttv;
    private SeekBar widthsb, heightsb;
    private Button nextbtn;
    /**
     * Temporary copy of the picked image and the input handed to the crop screen. It lives on
     * external storage when that is mounted and in the app files directory otherwise.
     */
    private File fileBackground;

    //REQUEST CODE
    private static final int REQ_PHOTO = 1;
    /**
     * Any result code other than REQ_PHOTO is handled as the crop result in onActivityResult.
     */
    private static final int REQ_CROP = 2;
    //BUNDLE ID
    private static final String id_widthPhoto = "widthPhoto";
    private static final String id_heightPhoto = "heightPhoto";

    /**
     * Working copies of the seek bar values, used only when restoring and saving state. The seek
     * bars themselves are the live source of the size.
     */
    private int widthPhoto = 1000;
    private int heightPhoto = 1000;
    /**
     * Replaced in onCreate by the display size, with the height capped to HelperUI.MAX_SIZE; these
     * start values only matter before that.
     */
    private int widthScreen = 480;
    private int heightScreen = 720;

    /**
     * Builds the preset list on each tap. The order in which items are added fixes the index each
     * one gets in the switch below.
     */
    private View.OnClickListener clickSize = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();

            CustomOption co = new CustomOption();
            co.title = getResources().getString(R.string.full_screen);
            list_co.add(co);

            co = new CustomOption();
            co.title = getResources().getString(R.string.square);
            list_co.add(co);

            co = new CustomOption();
            co.title = "Insta Story (900x1600)";
            list_co.add(co);

            co = new CustomOption();
            co.title = "240p (426x240)";
            list_co.add(co);

            co = new CustomOption();
            co.title = "360p (640x360)";
            list_co.add(co);

            co = new CustomOption();
            co.title = "480p (854x480)";
            list_co.add(co);

            co = new CustomOption();
            co.title = "720p (1280x720)";
            list_co.add(co);

            CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list_co);

            AlertDialog.Builder builder = new AlertDialog.Builder(PhotoSizeActivity.this);
            builder.setTitle(R.string.size_type);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped item's title becomes the text of the size label.
                    String desc = list_co.get(which).title.toString();

                    // Index 0 (full screen) and any index not listed fall to default, which
                    // applies the screen size.
                    switch (which) {
                        case 1:
                            selectSize(1000, 1000, desc);
                            break;
                        case 2:
                            selectSize(900, 1600, desc);
                            break;
                        case 3:
                            selectSize(426, 240, desc);
                            break;
                        case 4:
                            selectSize(640, 360, desc);
                            break;
                        case 5:
                            selectSize(854, 480, desc);
                            break;
                        case 6:
                            selectSize(1280, 720, desc);
                            break;
                        default:
                            selectSize(widthScreen, heightScreen, desc);
                    }

                }
            });
            builder.create().show();
        }
    };

    /**
     * Fires for user drags and for setProgress calls alike, so presets and typed values also
     * refresh the label and the placeholder. The label is then set to custom size, which is why
     * selectSize writes its description only after setting progress.
     */
    private SeekBar.OnSeekBarChangeListener slideWidth = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            widthtv.setText(Integer.toString(i) + " px");
            iv.setImageBitmap(sampleSizePhoto());
            sizetv.setText(R.string.custom_size);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same as slideWidth, but for the height bar. sampleSizePhoto reads both bars, so a change to
     * either one redraws the whole placeholder.
     */
    private SeekBar.OnSeekBarChangeListener slideHeight = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            heighttv.setText(Integer.toString(i) + " px");
            iv.setImageBitmap(sampleSizePhoto());
            sizetv.setText(R.string.custom_size);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private View.OnClickListener clickWidth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog has already rejected empty text, non-numbers and values below 1 before
            // clickOK runs, so parseInt here gets a positive number.
            TextInputDialog ti = new TextInputDialog(PhotoSizeActivity.this, InputType.TYPE_CLASS_NUMBER) {
                @Override
                protected void clickOK(String input) {
                    int i = Integer.parseInt(input);
                    // Values above HelperUI.MAX_SIZE are refused with a warning, and the seek bar
                    // keeps its old value.
                    if (i > HelperUI.MAX_SIZE) {
                        HelperUI.setWarningMessage(R.string.warning_max_width, PhotoSizeActivity.this);
                    } else if (i == 0) {
                        HelperUI.setWarningMessage(R.string.warning_number, PhotoSizeActivity.this);
                    } else {
                        // Setting progress triggers slideWidth, which updates the label and the
                        // placeholder.
                        widthsb.setProgress(i);
                    }
                }
            };
            // The dialog opens with the current width already typed in.
            ti.showDialog(Integer.toString(widthsb.getProgress()));
        }
    };

    private View.OnClickListener clickHeight = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors clickWidth for the height seek bar and uses the height warning text.
            TextInputDialog ti = new TextInputDialog(PhotoSizeActivity.this, InputType.TYPE_CLASS_NUMBER) {
                @Override
                protected void clickOK(String input) {
                    int i = Integer.parseInt(input);
                    if (i > HelperUI.MAX_SIZE) {
                        HelperUI.setWarningMessage(R.string.warning_max_height, PhotoSizeActivity.this);
                    } else if (i == 0) {
                        HelperUI.setWarningMessage(R.string.warning_number, PhotoSizeActivity.this);
                    } else {
                        heightsb.setProgress(i);
                    }
                }
            };
            ti.showDialog(Integer.toString(heightsb.getProgress()));
        }
    };

    private View.OnClickListener clickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks any app that can supply an image. The result arrives in onActivityResult under
            // REQ_PHOTO.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_photo)), REQ_PHOTO);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_size_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        iv = findViewById(R.id.photoSizeImageView);
        sizeLL = findViewById(R.id.selectSizeLinearLayout);
        sizetv = findViewById(R.id.sizeTextView);
        widthtv = findViewById(R.id.widthPhotoTextView);
        heighttv = findViewById(R.id.heightPhotoTextView);
        widthsb = findViewById(R.id.widthPhotoSeekbar);
        heightsb = findViewById(R.id.heightPhotoSeekbar);
        nextbtn = findViewById(R.id.nextButton);


        //Get Screen Size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Display size in pixels, used for the full screen preset and as the first size shown.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        widthScreen = displayMetrics.widthPixels;
        heightScreen = displayMetrics.heightPixels;

        // Caps a tall screen at HelperUI.MAX_SIZE in height while keeping its shape. A 1080 by
        // 2160 display gives a ratio of 0.5, so the width becomes half of MAX_SIZE and the height
        // becomes MAX_SIZE. The width is not checked on its own.
        if (heightScreen > HelperUI.MAX_SIZE) {
            float ratio = (float) widthScreen / heightScreen;
            widthScreen = (int) (ratio * HelperUI.MAX_SIZE);
            heightScreen = HelperUI.MAX_SIZE;
        }

        // A recreated activity restores the size saved in onSaveInstanceState instead of using the
        // screen size.
        if (savedInstanceState != null) {
            widthPhoto = savedInstanceState.getInt(id_widthPhoto);
            heightPhoto = savedInstanceState.getInt(id_heightPhoto);
        } else {
            //on first open, match the screen size
            widthPhoto = widthScreen;
            heightPhoto = heightScreen;
        }
        // Progress is set before the listeners are attached, so these calls do not go through
        // slideWidth and slideHeight. The labels are therefore filled by hand here, and the
        // placeholder is drawn in onResume.
        widthsb.setProgress(widthPhoto);
        heightsb.setProgress(heightPhoto);
        widthtv.setText(Integer.toString(widthPhoto) + " px");
        heighttv.setText(Integer.toString(heightPhoto) + " px");


        //set listener
        sizeLL.setOnClickListener(clickSize);
        widthtv.setOnClickListener(clickWidth);
        heighttv.setOnClickListener(clickHeight);
        widthsb.setOnSeekBarChangeListener(slideWidth);
        heightsb.setOnSeekBarChangeListener(slideHeight);
        nextbtn.setOnClickListener(clickNext);

        //set file
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            fileBackground = new File(Environment.getExternalStorageDirectory(), "tmp_bradano_bg.jpg");
        } else {
            fileBackground = new File(getFilesDir(), "tmp_bradano_bg.jpg");
        }

        // Starts loading the FFmpeg binary while this screen is open. The callbacks are empty, and
        // FFmpegNotSupportedException is caught without any action.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the seek bars back into the fields first, because the bars hold the live size.
        widthPhoto = widthsb.getProgress();
        heightPhoto = heightsb.getProgress();

        outState.putInt(id_widthPhoto, widthPhoto);
        outState.putInt(id_heightPhoto, heightPhoto);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the placeholder each time the screen comes to the front, which also covers the
        // first showing after onCreate.
        iv.setImageBitmap(sampleSizePhoto());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks or crops are ignored, and the user stays on this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode != REQ_PHOTO) {
                // The crop screen returns the cropped file path in the image-path extra. It is
                // passed to MainActivity as pathPhoto, and this screen finishes, so going back
                // does not return here.
                String pathPhoto = data.getStringExtra("image-path");

                Intent i = new Intent(PhotoSizeActivity.this, MainActivity.class);
                i.putExtra("pathPhoto", pathPhoto);
                startActivity(i);

                finish();
            } else {
                // Copies the picked content into fileBackground. If the copy fails, nothing
                // further happens.
                boolean sucBitmap = BitmapEncoder.saveImageUri(getApplicationContext(), data.getData(), fileBackground);

                if (sucBitmap == true) {
                    //open crop activity
                    Intent intent = new Intent(PhotoSizeActivity.this,
                            CropImage.class);
                    intent.putExtra("image-path", fileBackground.getPath());
                    intent.putExtra("scale", true);
                    // Aspect and output both use the seek bar values. A 1280 by 720 choice
                    // therefore asks for a 16:9 crop with a 1280 by 720 output, with
                    // scaleUpIfNeeded set.
                    intent.putExtra("aspectX", widthsb.getProgress());
                    intent.putExtra("aspectY", heightsb.getProgress());
                    intent.putExtra("scaleUpIfNeeded", true);
                    intent.putExtra("outputX", widthsb.getProgress());
                    intent.putExtra("outputY", heightsb.getProgress());

                    startActivityForResult(intent, REQ_CROP);
                }
            }
        }
    }

    /**
     * Draws a light gray w by h placeholder with a darker border to show the chosen proportions.
     * Bitmap.createBitmap needs both seek bar values to be above zero, and a new bitmap is
     * allocated on every progress change.
     */
    private Bitmap sampleSizePhoto() {
        int w = widthsb.getProgress();
        int h = heightsb.getProgress();

        //Create bitmap
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#e4e4e4"));
        canvas.drawPaint(bgPaint);

        Paint p = new Paint();
        p.setColor(Color.parseColor("#9d9d9d"));
        // The 20 px stroke is centered on the bitmap edge, so only its inner 10 px fall inside the
        // bitmap and show.
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(20);

        Rect r = new Rect();
        r.left = 0;
        r.top = 0;
        r.right = w;
        r.bottom = h;

        canvas.drawRect(r, p);

        return output;
    }

    /**
     * SeekBar.setProgress clamps values to the bar's range, so a preset larger than the bar's
     * maximum ends at that maximum.
     */
    private void selectSize(int w, int h, String desc) {
        widthsb.setProgress(w);
        heightsb.setProgress(h);
        sizetv.setText(desc);
    }
}

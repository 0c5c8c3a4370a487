/*
 * Hosts the editing screen that lays animated text frames over a photo, can alternate the photo
 * with an effect frame, and exports the result as a GIF or MP4 to preview, save or share. The
 * photo path, effect index, speed and text settings come from the launch extras,
 * TextAnimationActivity results and saved state, and initBundle merges them into fields, the
 * BackgroundView and tc. Each onResume reloads the photo and the first text frame off the main
 * thread while a wait overlay is shown. The overlay's visibility doubles as a busy flag that most
 * buttons check. Export renders frames by stepping effect and text frames in lockstep, then either
 * feeds them to a GIF encoder or writes JPEGs that an FFmpeg command joins into a video, whose
 * callback opens a preview, a share chooser or a success dialog that may show an interstitial ad.
 */
package com.bradano.phototextanimation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity extends Activity {
    /**
     * Request code passed to startActivityForResult when opening TextAnimationActivity;
     * onActivityResult merges any OK result without comparing the request code.
     */
    public static final int REQ_TEXT_ANIMATION = 1;
    /**
     * Bundle keys used by onSaveInstanceState and read back by initBundle, which also reads them
     * from the launch extras and from the TextAnimationActivity result, so every sender must use
     * these exact strings.
     */
    public static final String id_effectPhoto = "effectPhoto";
    public static final String id_pathPhoto = "pathPhoto";
    public static final String id_pathFolderAnimation = "pathFolderAnimation";
    public static final String id_pathTextAnimation = "pathTextAnimation";
    public static final String id_speed = "speed";
    public static final String id_widthTextGif = "widthTextGif";
    public static final String id_heightTextGif = "heightTextGif";
    public static final String id_centerX = "centerXText";
    public static final String id_centerY = "centerYText";
    public static final String id_leftX = "leftX";
    public static final String id_topY = "topY";

    /**
     * Interstitial that showAds displays when its success dialog is cancelled.
     */
    InterstitialAd mInterstitialAd;

    /**
     * View that holds the decoded photo, the cropped text frame and the text placement values
     * (centerX, centerY, leftX, topY) that every export reads.
     */
    private BackgroundView bv;
    private TextView waittv;
    /**
     * Wait overlay; besides showing progress, its visibility acts as a busy flag, and the text,
     * speed, play, save and share handlers return at once unless it is GONE.
     */
    private LinearLayout waitLL;

    /**
     * Position chosen in the effect dialog, 0 meaning no effect; any nonzero value makes every
     * export cycle through two effect frames, indices 0 and 1, instead of one.
     */
    private int effectPhoto = 0;
    private String pathPhoto, pathFolderAnimation;
    /**
     * Paths of the rendered text-frame images, null when no text is placed; their count sets the
     * length of the text cycle in every export.
     */
    private String[] pathTextAnimation;
    /**
     * Milliseconds each frame is shown: it is the GIF frame delay and, divided by 1000, each video
     * input's duration, so 210 gives 0.21 s.
     */
    private int speed = 210;
    /**
     * Current text settings, carried through saved state and through the extras sent to
     * TextAnimationActivity.
     */
    private TextComp tc;

    private ImageButton effectBtn, textBtn, speedBtn, playBtn, saveBtn, shareBtn;

    /**
     * Temporary GIF or MP4 of the latest share, deleted in finish.
     */
    private File fileShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a new ad after each close keeps one ready for the next success dialog.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        bv = (BackgroundView) findViewById(R.id.backgroundView);
        waittv = (TextView) findViewById(R.id.waitTextView);
        waitLL = (LinearLayout) findViewById(R.id.waitLinearLayout);
        effectBtn = (ImageButton) findViewById(R.id.effectButton);
        textBtn = (ImageButton) findViewById(R.id.textButton);
        speedBtn = (ImageButton) findViewById(R.id.speedButton);
        playBtn = (ImageButton) findViewById(R.id.playButton);
        saveBtn = (ImageButton) findViewById(R.id.saveButton);
        shareBtn = (ImageButton) findViewById(R.id.shareButton);

        // Starts with default text settings; initBundle overwrites them whenever the extras or
        // saved state carry a textInput key.
        tc = new TextComp();

        Bundle b = getIntent().getExtras();
        if (b != null) pathPhoto = b.getString(id_pathPhoto);

        // Intent extras are applied first and saved state second, so after a recreation the saved
        // values override those the activity was launched with.
        initBundle(b);
        initBundle(savedInstanceState);

        effectBtn.setOnClickListener(clickEffect);
        textBtn.setOnClickListener(clickText);
        speedBtn.setOnClickListener(clickSpeed);
        playBtn.setOnClickListener(clickPlay);
        saveBtn.setOnClickListener(clickSave);
        shareBtn.setOnClickListener(clickShare);
    }

    /**
     * Builds a default ad request and starts loading the interstitial; until loading completes,
     * isLoaded in showAds returns false and no ad is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Text settings are saved under the same plain keys initBundle checks; because textInput
        // is always written, a restore replaces every tc field.
        outState.putString("textInput", tc.textInput);
        outState.putString("font", tc.font);
        outState.putInt("sizeText", tc.sizeText);
        outState.putInt("widthText", tc.widthText);
        outState.putInt("heightText", tc.heightText);
        outState.putInt("animationText", tc.animationText);
        outState.putInt("colorText", tc.colorText);
        outState.putIntArray("colors", tc.colors);
        outState.putInt("strokeColor", tc.strokeColor);
        outState.putFloat("strokeWidth", tc.strokeWidth);
        outState.putInt("background", tc.background);
        outState.putString("texture", tc.texture);
        outState.putInt("centerY", tc.centerY);
        outState.putFloat("scaleX", tc.scaleX);
        outState.putFloat("scaleY", tc.scaleY);

        outState.putString(id_pathPhoto, pathPhoto);
        outState.putInt(id_effectPhoto, effectPhoto);
        outState.putString(id_pathFolderAnimation, pathFolderAnimation);
        // putStringArray stores even a null array, so the key is present on restore and initBundle
        // also restores the text size and center saved below.
        outState.putStringArray(id_pathTextAnimation, pathTextAnimation);
        outState.putInt(id_speed, speed);
        outState.putFloat(id_widthTextGif, bv.getWidthTextGif());
        outState.putFloat(id_heightTextGif, bv.getHeightTextGif());
        outState.putFloat(id_centerX, bv.centerX);
        outState.putFloat(id_centerY, bv.centerY);
        outState.putFloat(id_leftX, bv.leftX);
        outState.putFloat(id_topY, bv.topY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onActivityResult, so new text frames from
        // TextAnimationActivity are loaded here; the overlay stays up until BackgroundTask and,
        // when there is text, AnimationTextTask have finished.
        waittv.setText(R.string.applying);
        waitLL.setVisibility(View.VISIBLE);
        // The task receives the array reference held now, so later reassignment of
        // pathTextAnimation does not change this load.
        new BackgroundTask(this, pathTextAnimation).execute(pathPhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // An OK result carries new text frame paths and settings; the view center is zeroed after
        // the merge, overriding the centerX and centerY that initBundle just read from the extras.
        if (resultCode == RESULT_OK) {
            initBundle(i.getExtras());
            bv.centerX = 0;
            bv.centerY = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving; only the positive button calls finish, whose override also clears
        // the temporary files.
        AlertDialog.Builder a = new AlertDialog.Builder(this);
        a.setMessage(getResources().getString(R.string.back_home));
        a.setCancelable(true);
        a.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        a.setNegativeButton(getResources().getString(android.R.string.cancel), null);
        a.create().show();
    }

    @Override
    public void finish() {
        // Deletes the latest share file and the temp frame folders before the activity closes.
        if (fileShare != null && fileShare.exists()) {
            fileShare.delete();
        }

        HelperUI.deleteFolder(new File(Environment.getExternalStorageDirectory(), "PhotoanimVideo"));
        HelperUI.deleteFolder(new File(Environment.getExternalStorageDirectory(), "textstudio animation"));

        super.finish();
    }

    /**
     * This handler does not check the wait overlay, so the effect can be changed while work is in
     * progress; the new value applies to the next export.
     */
    private View.OnClickListener clickEffect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<CustomOption> options = new ArrayList<>();

            CustomOption option = new CustomOption();
            option.title = getResources().getString(R.string.no_animation);
            options.add(option);
            option = new CustomOption();
            option.title = getResources().getString(R.string.greyscale);
            options.add(option);
            option = new CustomOption();
            option.title = getResources().getString(R.string.invert);
            options.add(option);
            option = new CustomOption();
            option.title = getResources().getString(R.string.blur);
            options.add(option);
            option = new CustomOption();
            option.title = getResources().getString(R.string.shadow);
            options.add(option);
            option = new CustomOption();
            option.title = getResources().getString(R.string.emboss);
            options.add(option);

            CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), options);

            AlertDialog.Builder option_dialog = new AlertDialog.Builder(MainActivity.this);
            option_dialog.setTitle(R.string.photo_effect);

            option_dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog position is stored as-is, so position 0, no animation, becomes
                    // effectPhoto 0 and means no effect.
                    effectPhoto = which;
                }
            });
            option_dialog.create().show();
        }
    };

    private View.OnClickListener clickText = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (waitLL.getVisibility() != View.GONE) return;

            ArrayList<CustomOption> options = new ArrayList<>();

            CustomOption option = new CustomOption();
            option.title = getResources().getString(R.string.change_color);
            option.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.text_anim_change_color);
            options.add(option);

            option = new CustomOption();
            option.title = getResources().getString(R.string.glitter);
            option.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.text_anim_glitter);
            options.add(option);

            option = new CustomOption();
            option.title = getResources().getString(R.string.stripe);
            option.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.text_anim_stripe);
            options.add(option);

            option = new CustomOption();
            option.title = getResources().getString(R.string.no_animation);
            option.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.text_anim_noanimation);
            options.add(option);

            // The remove entry is added only when text exists, so the default branch below can be
            // reached only in that case.
            if (pathTextAnimation != null) {
                option = new CustomOption();
                option.title = getResources().getString(R.string.remove_text);
                options.add(option);
            }

            CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), options);

            AlertDialog.Builder option_dialog = new AlertDialog.Builder(MainActivity.this);
            option_dialog.setTitle(R.string.text_animation);

            option_dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Positions 0 to 3 set the text style in tc and open the text editor, which
                    // receives the style through the extras.
                    switch (which) {
                        case 0:
                            tc.animationText = TextAnimator.CHANGE_COLOR;
                            openTextAnimation();
                            break;
                        case 1:
                            tc.animationText = TextAnimator.GLITER;
                            openTextAnimation();
                            break;
                        case 2:
                            tc.animationText = TextAnimator.STRIPE;
                            openTextAnimation();
                            break;
                        case 3:
                            tc.animationText = TextAnimator.NO_ANIMATION;
                            openTextAnimation();
                            break;
                        default: // remove
                            if (pathTextAnimation != null) {
                                // Deletes every text frame file, then reloads the photo with a
                                // null text list so BackgroundTask hides the overlay without
                                // adding text.
                                for (int i = 0; i < pathTextAnimation.length; i++) {
                                    File delfile = new File(pathTextAnimation[i]);
                                    if (delfile.exists()) delfile.delete();
                                }
                                pathTextAnimation = null;
                                waittv.setText(R.string.applying);
                                waitLL.setVisibility(View.VISIBLE);
                                new BackgroundTask(MainActivity.this, pathTextAnimation).execute(pathPhoto);
                            }
                            break;
                    }
                }
            });
            option_dialog.create().show();
        }
    };

    private View.OnClickListener clickSpeed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (waitLL.getVisibility() != View.GONE) return;

            final Dialog speed_dialog = new Dialog(MainActivity.this);
            speed_dialog.setContentView(R.layout.seekbar_dialog);
            speed_dialog.setTitle(R.string.speed);

            final SeekBar sb = (SeekBar) speed_dialog.findViewById(R.id.seekbar);
            Button okBtn = (Button) speed_dialog.findViewById(R.id.seekBtn);

            // The dialog opens at the current speed; the value is stored only when OK is pressed,
            // so closing the dialog any other way keeps the old speed.
            sb.setProgress(speed);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout's minimum of 30 holds only from API 26; a 0 would divide by zero
                    // in the video's loop count.
                    speed = Math.max(30, sb.getProgress());
                    speed_dialog.dismiss();
                }
            });

            speed_dialog.show();
        }
    };

    private View.OnClickListener clickPlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (waitLL.getVisibility() != View.GONE) return;

            // Play, save and share all refuse with a warning when effectPhoto is 0 and the text
            // style is NO_ANIMATION.
            if (effectPhoto == 0 && tc.animationText == TextAnimator.NO_ANIMATION) {
                HelperUI.setWarningMessage(R.string.warning_no_animation, MainActivity.this);
            } else {
                // SimpleTask does no background work; it only raises the overlay with its message,
                // and createVideoPreview then runs on the main thread from onPostExecute,
                // including all frame rendering and the FFmpeg launch.
                new SimpleTask(R.string.preparing_animation) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result != null && result) createVideoPreview();
                    }
                }.execute("");
            }
        }
    };

    private View.OnClickListener clickSave = new View.OnClickListener() {
        private AlertDialog alert;

        @Override
        public void onClick(View v) {
            if (waitLL.getVisibility() != View.GONE) return;

            if (effectPhoto == 0 && tc.animationText == TextAnimator.NO_ANIMATION) {
                HelperUI.setWarningMessage(R.string.warning_no_animation, MainActivity.this);
            } else {
                ArrayList<CustomOption> options = new ArrayList<>();
                CustomOption option = new CustomOption();
                option.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.gif_play);
                option.title = "Gif";
                options.add(option);
                option = new CustomOption();
                option.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.video_play);
                option.title = "Video";
                options.add(option);

                CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), options);

                AlertDialog.Builder option_dialog = new AlertDialog.Builder(MainActivity.this);
                option_dialog.setTitle(R.string.animation_type);

                option_dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The overlay goes up before either branch starts, so the guarded buttons
                        // stay inert until VideoEncoder's onFinish or savingAnimationGif hides it.
                        waitLL.setVisibility(View.VISIBLE);
                        waittv.setText(R.string.saving_animation);
                        // Position 1 is Video, encoded through VideoEncoder; position 0 is Gif,
                        // built on a plain thread because createGif renders and encodes every
                        // frame synchronously.
                        if (which == 1) {
                            new SimpleTask(R.string.saving_animation) {
                                @Override
                                protected void onPostExecute(Boolean result) {
                                    if (result != null && result) createVideoSave();
                                }
                            }.execute("");
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    savingAnimationGif();
                                }
                            }).start();
                        }
                    }
                });
                alert = option_dialog.create();
                alert.show();
            }
        }
    };

    private View.OnClickListener clickShare = new View.OnClickListener() {
        private AlertDialog alert;

        @Override
        public void onClick(View v) {
            if (waitLL.getVisibility() != View.GONE) return;

            if (effectPhoto == 0 && tc.animationText == TextAnimator.NO_ANIMATION) {
                HelperUI.setWarningMessage(R.string.warning_no_animation, MainActivity.this);
            } else {
                ArrayList<CustomOption> options = new ArrayList<>();
                CustomOption option = new CustomOption();
                option.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.gif_play);
                option.title = getResources().getString(R.string.share_gif);
                options.add(option);
                option = new CustomOption();
                option.icon = ContextCompat.getDrawable(MainActivity.this, R.drawable.video_play);
                option.title = getResources().getString(R.string.share_video);
                options.add(option);

                CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), options);

                AlertDialog.Builder option_dialog = new AlertDialog.Builder(MainActivity.this);
                option_dialog.setTitle(R.string.share);

                option_dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        waitLL.setVisibility(View.VISIBLE);
                        waittv.setText(R.string.saving_animation);
                        // Position 1 shares an MP4 made by createVideoShare; position 0 builds the
                        // GIF on a worker thread, and shareGif starts the share chooser from that
                        // thread.
                        if (which == 1) {
                            new SimpleTask(R.string.preparing_animation) {
                                @Override
                                protected void onPostExecute(Boolean result) {
                                    if (result != null && result) createVideoShare();
                                }
                            }.execute("");
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    shareGif();
                                }
                            }).start();
                        }
                    }
                });
                alert = option_dialog.create();
                alert.show();
            }
        }
    };

    /**
     * Merges whichever keys are present in b into the fields, the view and tc, leaving the rest
     * unchanged; a null bundle is ignored. It receives launch extras, saved state and
     * TextAnimationActivity results, so each group of values is guarded by its own key check.
     */
    private void initBundle(Bundle b) {
        if (b != null) {
            // Photo offsets are read only when a photo path is present; a missing leftX or topY
            // becomes 0.0 through getFloat's default.
            if (b.getString(id_pathPhoto) != null) {
                pathPhoto = b.getString(id_pathPhoto);
                bv.leftX = b.getFloat(id_leftX);
                bv.topY = b.getFloat(id_topY);
            }
            if (b.containsKey(id_effectPhoto)) effectPhoto = b.getInt(id_effectPhoto);
            // With the key known to exist, the 210 fallback applies only when the stored value is
            // not an int.
            if (b.containsKey(id_speed)) speed = b.getInt(id_speed, 210);
            if (b.get(id_pathFolderAnimation) != null)
                pathFolderAnimation = b.getString(id_pathFolderAnimation);
            // Text frame paths and the text's size and center travel together; if the key maps to
            // null, the text is cleared while size and center are still overwritten.
            if (b.containsKey(id_pathTextAnimation)) {
                pathTextAnimation = b.getStringArray(id_pathTextAnimation);
                bv.widthTextGif = b.getFloat(id_widthTextGif);
                bv.heightTextGif = b.getFloat(id_heightTextGif);
                bv.centerX = b.getFloat(id_centerX);
                bv.centerY = b.getFloat(id_centerY);
            }

            // A textInput key marks a full text configuration; every other text key is then read
            // unconditionally, giving 0, 0.0 or null for any that are missing.
            if (b.containsKey("textInput")) {
                tc.textInput = b.getString("textInput");
                tc.font = b.getString("font");
                tc.sizeText = b.getInt("sizeText");
                tc.widthText = b.getInt("widthText");
                tc.heightText = b.getInt("heightText");
                tc.animationText = b.getInt("animationText");
                tc.colorText = b.getInt("colorText");
                tc.colors = b.getIntArray("colors");
                tc.strokeColor = b.getInt("strokeColor");
                tc.strokeWidth = b.getFloat("strokeWidth");
                tc.background = b.getInt("background");
                tc.texture = b.getString("texture");
                tc.centerY = b.getInt("centerY");
                tc.scaleX = b.getFloat("scaleX");
                tc.scaleY = b.getFloat("scaleY");
                // Without a colour list, a pair is built from the text colour: WHITE gives {WHITE,
                // BLACK}, and any other colour c gives {c, WHITE}.
                if (tc.colors == null) {
                    tc.colors = new int[2];
                    tc.colors[0] = tc.colorText;
                    tc.colors[1] = (tc.colorText == Color.WHITE) ? Color.BLACK : Color.WHITE;
                }
            }
        }
    }

    /**
     * Shows the success dialog; OK calls cancel rather than dismiss so the cancel listener runs,
     * and that listener, also reached with Back since the dialog is cancelable, shows the
     * interstitial if one has loaded.
     */
    private void showAds() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle(R.string.success);
        alert.setMessage(getResources().getString(R.string.creation_success));
        alert.setCancelable(true);
        alert.setIcon(R.drawable.saved);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
            }
        });
        alert.create().show();
    }

    /**
     * Puts up the wait overlay with a string resource message on the main thread before
     * onPostExecute runs; doInBackground always returns true, so the result checks in the
     * subclasses always pass.
     */
    class SimpleTask extends AsyncTask<String, Void, Boolean> {
        private int msg;

        SimpleTask(int msg) {
            this.msg = msg;
        }

        @Override
        protected void onPreExecute() {
            waitLL.setVisibility(View.VISIBLE);
            waittv.setText(msg);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Renders a small looping preview whose longer side is 300 with the other in proportion:
     * 1200x800 gives 300x200 and 800x1200 gives 200x300, while a square photo takes the else
     * branch and gives 300x300.
     */
    private void createVideoPreview() {
        File patheffect = new File(Environment.getExternalStorageDirectory(), "PhotoanimPreview");

        float widthPreviewVideo, heightPreviewVideo;
        float widthAnim = bv.getPic().getWidth();
        float heightAnim = bv.getPic().getHeight();

        if (widthAnim > heightAnim) {
            widthPreviewVideo = 300;
            heightPreviewVideo = (heightAnim / widthAnim) * widthPreviewVideo;
        } else {
            heightPreviewVideo = 300;
            widthPreviewVideo = (widthAnim / heightAnim) * heightPreviewVideo;
        }

        // Truncation can give odd sizes such as 300x199 from 1200x797; encodevideo rounds each up
        // to even for -s, while the JPEG frames keep the truncated size.
        int widthVideo = (int) widthPreviewVideo;
        int heightVideo = (int) heightPreviewVideo;

        // Frames are written under PhotoanimPreview at the preview size so FFmpeg reads small
        // images; loopSize keeps its default of 1, so each frame appears once per pass and the
        // player's looping repeats the clip.
        String[] pathTemp = createPathTemp(patheffect, widthVideo, heightVideo);

        File folderTemp = new File(Environment.getExternalStorageDirectory(), "PhotoanimPreview");
        final File file_preview = new File(Environment.getExternalStorageDirectory(), "PhotoanimPreview.mp4");

        // afterSave runs from FFmpeg's success callback and opens a dialog whose VideoView loops
        // the file until Close, which stops playback, dismisses the dialog and deletes the MP4.
        VideoEncoder ve = new VideoEncoder() {
            @Override
            protected void afterSave(final File fileVideo) {
                final Dialog preview_dialog = new Dialog(MainActivity.this);

                preview_dialog.setTitle(R.string.preview);
                preview_dialog.setContentView(R.layout.preview_dialog);

                final VideoView vv = (VideoView) preview_dialog.findViewById(R.id.previewVideoView);
                vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                    }
                });

                vv.setVideoPath(fileVideo.getPath());

                Button closeBtn = (Button) preview_dialog.findViewById(R.id.closePreviewButton);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vv.stopPlayback();
                        preview_dialog.dismiss();
                        file_preview.delete();
                    }
                });

                preview_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                preview_dialog.show();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setZOrderOnTop draws the video surface above the dialog's window so the
                        // frames are visible.
                        vv.setZOrderOnTop(true);
                        vv.requestFocus();
                        vv.start();
                    }
                });
            }
        };
        ve.pathTemp = pathTemp;
        ve.widthVideo = widthVideo;
        ve.heightVideo = heightVideo;
        // The temp frame folder is deleted in onFinish, after FFmpeg has finished reading the
        // frames.
        ve.folderTemp = folderTemp;
        ve.encodevideo(file_preview);
    }

    /**
     * Builds frames at the photo's full size, encodes them to a fixed temporary MP4 in external
     * storage, and on success offers it through a share chooser with a file URI; finish deletes
     * the file later.
     */
    private void createVideoShare() {
        File folderTemp = new File(Environment.getExternalStorageDirectory(), "PhotoanimVideo");
        Bitmap pic = bv.getPic();
        int width = pic.getWidth();
        int height = pic.getHeight();
        String[] pathTemp = createPathTemp(folderTemp, width, height);
        fileShare = new File(Environment.getExternalStorageDirectory(), "tmp_photoanim_share.mp4");

        VideoEncoder ve = new VideoEncoder() {
            @Override
            protected void afterSave(File fileVideo) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileVideo));

                String chooserTitle = getResources().getString(R.string.share);
                startActivity(Intent.createChooser(share, chooserTitle));
            }
        };
        ve.pathTemp = pathTemp;
        ve.widthVideo = width;
        ve.heightVideo = height;
        ve.folderTemp = new File(Environment.getExternalStorageDirectory(), "PhotoanimVideo");
        // play the frames at least once
        ve.loopSize = Math.max(1, (int) (6000.0F / (pathTemp.length * speed)));
        ve.encodevideo(fileShare);
    }

    /**
     * Prepares frames the same way as sharing, but writes the MP4 to the Photo Text Animation
     * folder under a timestamped name; on success the media scanner is told about it and the
     * success dialog follows.
     */
    private void createVideoSave() {
        File folderTemp = new File(Environment.getExternalStorageDirectory(), "PhotoanimVideo");
        Bitmap pic = bv.getPic();
        int width = pic.getWidth();
        int height = pic.getHeight();

        String[] pathTemp = createPathTemp(folderTemp, width, height);

        // Path Folder Save
        HelperUI.checkFolderSave();

        final String nameFoto = "photoanim" + Long.toString(System.currentTimeMillis()) + ".mp4";
        File fileVideo = new File(Environment.getExternalStorageDirectory(), "Photo Text Animation/" + nameFoto);

        VideoEncoder ve = new VideoEncoder() {
            @Override
            protected void afterSave(File fileVideo) {
                // The scan broadcast lets the system media store index the new video.
                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScannerIntent.setData(Uri.fromFile(fileVideo));
                sendBroadcast(mediaScannerIntent);

                showAds();
            }
        };
        ve.pathTemp = pathTemp;
        ve.widthVideo = width;
        ve.heightVideo = height;
        ve.folderTemp = new File(Environment.getExternalStorageDirectory(), "PhotoanimVideo");
        // play the frames at least once
        ve.loopSize = Math.max(1, (int) (6000.0F / (pathTemp.length * speed)));
        ve.encodevideo(fileVideo);
    }

    /**
     * Wraps one FFmpeg run that turns a list of still JPEGs into an H.264 MP4; callers set
     * pathTemp, the size, folderTemp and, if needed, loopSize before calling encodevideo, and
     * override afterSave to act on success.
     */
    private class VideoEncoder {
        public String[] pathTemp;
        public int widthVideo, heightVideo;
        public File folderTemp;
        public int loopSize;

        public VideoEncoder() {
            widthVideo = 0;
            heightVideo = 0;
            loopSize = 1;
        }

        public void encodevideo(final File fileVideo) {
            // Any existing file at the target is deleted first; the command carries no -y option
            // for overwriting.
            if (fileVideo.exists()) fileVideo.delete();

            ArrayList<String> rcmd = new ArrayList<>();

            String complex = "";
            int k = 0;
            // Each frame of each loop becomes its own input: -loop 1 repeats the still image, -t
            // cuts it to speed/1000 seconds, and input k gets the label [k]. For 2 frames and
            // loopSize 3 there are 6 inputs and the filter reads [0][1][2][3][4][5]concat=n=6.
            for (int l = 0; l < loopSize; l++) {
                for (int i = 0; i < pathTemp.length; i++) {
                    rcmd.add("-t");
                    rcmd.add(Float.toString(speed / 1000.0f).replace("f", ""));
                    rcmd.add("-loop");
                    rcmd.add("1");
                    rcmd.add("-i");
                    rcmd.add(pathTemp[i]);
                    complex = complex + "[" + Integer.toString(k) + "]";
                    k++;
                }
            }
            rcmd.add("-filter_complex");
            // n equals pathTemp.length * loopSize, the same count as the inputs labelled above, so
            // every label is consumed by the concat filter.
            rcmd.add(complex + "concat=n=" + Integer.toString(pathTemp.length * loopSize));
            // Baseline profile, level 3.0 and yuv420p keep the H.264 stream widely playable;
            // faststart moves the index to the front so playback can start before the whole file
            // is read, and ultrafast favours encoding speed over file size.
            rcmd.add("-c:v");
            rcmd.add("libx264");
            rcmd.add("-crf");
            rcmd.add("23");
            rcmd.add("-profile:v");
            rcmd.add("baseline");
            rcmd.add("-level");
            rcmd.add("3.0");
            rcmd.add("-pix_fmt");
            rcmd.add("yuv420p");
            rcmd.add("-c:a");
            rcmd.add("aac");
            rcmd.add("-ac");
            rcmd.add("2");
            rcmd.add("-strict");
            rcmd.add("experimental");
            rcmd.add("-b:a");
            rcmd.add("128k");
            rcmd.add("-movflags");
            rcmd.add("faststart");
            rcmd.add("-preset");
            rcmd.add("ultrafast");
            // "-s" scales the concatenated frames to widthVideo x heightVideo on output, each
            // rounded up to even, since yuv420p needs even sizes.
            rcmd.add("-s");
            // For example, 300x199 becomes 300x200: (199 + 1) / 2 * 2 = 200, while 300 stays 300.
            rcmd.add(Integer.toString((widthVideo + 1) / 2 * 2) + "x" + Integer.toString((heightVideo + 1) / 2 * 2));
            rcmd.add(fileVideo.getPath());

            String[] command = rcmd.toArray(new String[rcmd.size()]);

            // If another command is still running, execute throws and only the overlay is hidden,
            // so afterSave does not run and the temp folder is kept.
            FFmpeg ffmpeg = FFmpeg.getInstance(MainActivity.this);
            try {
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onFailure(String s) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        afterSave(fileVideo);
                    }

                    @Override
                    public void onProgress(String s) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        // The library calls onFinish after success and failure alike, so the
                        // overlay is hidden and the temp frames are deleted in both cases;
                        // afterSave runs only on success.
                        waitLL.setVisibility(View.GONE);
                        HelperUI.deleteFolder(folderTemp);
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                waitLL.setVisibility(View.GONE);
            }
        }

        /**
         * Hook for subclasses, called only from onSuccess; the base version does nothing.
         */
        protected void afterSave(File fileVideo) {

        }
    }

    /**
     * Sends the current text settings to TextAnimationActivity and waits for its result in
     * onActivityResult; widthText is always sent as 1400 rather than tc.widthText.
     */
    private void openTextAnimation() {
        Intent a = new Intent(MainActivity.this, TextAnimationActivity.class);
        a.putExtra("textInput", tc.textInput);
        a.putExtra("font", tc.font);
        a.putExtra("sizeText", tc.sizeText);
        a.putExtra("widthText", 1400);
        a.putExtra("heightText", tc.heightText);
        a.putExtra("animationText", tc.animationText);
        a.putExtra("colorText", tc.colorText);
        a.putExtra("colors", tc.colors);
        a.putExtra("strokeColor", tc.strokeColor);
        a.putExtra("strokeWidth", tc.strokeWidth);
        a.putExtra("background", tc.background);
        a.putExtra("texture", tc.texture);
        a.putExtra("centerY", tc.centerY);
        a.putExtra("scaleX", tc.scaleX);
        a.putExtra("scaleY", tc.scaleY);
        startActivityForResult(a, REQ_TEXT_ANIMATION);

    }

    /**
     * Decodes the photo at strings[0] off the main thread and installs it in the BackgroundView.
     * It is static and holds the activity only weakly so a finished activity is not kept alive,
     * and it looks views up by id on completion; a null bitmap or a collected activity drops the
     * result.
     */
    static class BackgroundTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<Activity> acref;
        private String[] textAnim;

        BackgroundTask(Activity context, String[] textAnim) {
            this.acref = new WeakReference<Activity>(context);
            this.textAnim = textAnim;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return BitmapFactory.decodeFile(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                Activity ac = acref.get();

                if (ac != null) {
                    BackgroundView bv = (BackgroundView) ac.findViewById(R.id.backgroundView);
                    LinearLayout waitLL = (LinearLayout) ac.findViewById(R.id.waitLinearLayout);

                    bv.setPic(result);
                    // With text frames, the overlay stays up until AnimationTextTask has added the
                    // text; without them, it is hidden here.
                    if (textAnim != null) new AnimationTextTask(ac).execute(textAnim);
                    else waitLL.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Decodes only the first path it is given, trims it with autoCrop and adds it to the view as
     * the visible text, then hides the overlay.
     */
    static class AnimationTextTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<Activity> acref;

        AnimationTextTask(Activity context) {
            this.acref = new WeakReference<Activity>(context);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return BitmapEncoder.autoCrop(BitmapFactory.decodeFile(strings[0]));
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                Activity ac = acref.get();

                if (ac != null) {
                    BackgroundView bv = (BackgroundView) ac.findViewById(R.id.backgroundView);
                    LinearLayout waitLL = (LinearLayout) ac.findViewById(R.id.waitLinearLayout);

                    bv.addTextGif(result);
                    waitLL.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Writes the animation as a GIF at the photo's size, one encodeFrame call per frame with speed
     * as its delay. The effect index i and text index j advance together, each wrapping at its
     * cycle length, and the loop stops only when both reach their ends at once, which takes the
     * least common multiple of the two lengths.
     */
    private void createGif(File fileGifSave) {
        int lEffect = (effectPhoto != 0) ? 2 : 1;
        int lTextAnim = (pathTextAnimation == null) ? 1 : pathTextAnimation.length;

        AnimationComp ac = new AnimationComp();
        ac.effectPhoto = effectPhoto;
        ac.widthText = bv.getWidthTextGif();
        ac.heighText = bv.getHeightTextGif();
        // The text center is converted from view coordinates to coordinates relative to the
        // photo's left and top offsets.
        ac.centerX = bv.centerX - bv.leftX;
        ac.centerY = bv.centerY - bv.topY;

        Bitmap pic = bv.getPic();

        GifEncoder encoder = new GifEncoder();
        int width = pic.getWidth();
        int height = pic.getHeight();

        try {
            encoder.init(width, height,
                    fileGifSave.getPath(),
                    GifEncoder.EncodingType.ENCODING_TYPE_FAST);
            encoder.setDither(true);

            int i = 0, j = 0;
            Bitmap frame = null;
            // With lEffect 2 and lTextAnim 3 the pairs are (0,0), (1,1), (0,2), (1,0), (0,1),
            // (1,2), six frames; with lEffect 1 and no text, one frame.
            while (!(i == lEffect && j == lTextAnim)) {
                if (i == lEffect) i = 0;
                if (j == lTextAnim) j = 0;

                if (pathTextAnimation != null) ac.pathTextAnimation = pathTextAnimation[j];
                frame = PhotoAnimation.createFrameAnimation(ac, pic, i);

                encoder.encodeFrame(frame, speed);
                i++;
                j++;
            }

            encoder.close();
            if (frame != null && !frame.isRecycled()) frame.recycle();
        } catch (FileNotFoundException e) {
            // If init cannot open the file, the trace is printed and no GIF is written;
            // savingAnimationGif and shareGif check that the file exists before going on.
            e.printStackTrace();
        }
    }

    /**
     * Renders a short list of JPEG frames in the external storage root for createVideo. With more
     * text frames than effect frames, each text frame becomes one JPEG and the first n = lTextAnim
     * / lEffect drop the effect: 6 text frames with an effect give n = 3, so frames 0 to 2 are
     * plain and 3 to 5 carry it. Otherwise exactly two frames are made, the first text frame
     * without effect and the last with the chosen effect.
     */
    private String[] preparePathAnimationVideo() {
        AnimationComp ac = new AnimationComp();
        ac.effectPhoto = effectPhoto;
        ac.widthText = bv.getWidthTextGif();
        ac.heighText = bv.getHeightTextGif();
        ac.centerX = bv.centerX - bv.leftX;
        ac.centerY = bv.centerY - bv.topY;

        String[] pathanimfile;
        int lEffect = (effectPhoto != 0) ? 2 : 1;
        int lTextAnim = (pathTextAnimation == null) ? 1 : pathTextAnimation.length;

        Bitmap pic = bv.getPic();

        // lTextAnim > lEffect implies lTextAnim > 1, so pathTextAnimation is not null in this
        // branch.
        if (lTextAnim > lEffect) {
            int n = lTextAnim / lEffect;
            pathanimfile = new String[lTextAnim];

            for (int i = 0; i < lTextAnim; i++) {
                int a = i / n;

                AnimationComp acs = ac.cloneThis();
                acs.pathTextAnimation = pathTextAnimation[i];
                if (a == 0) acs.effectPhoto = 0;
                Bitmap frame = PhotoAnimation.createFrameAnimation(acs, pic);
                File fileanim = new File(Environment.getExternalStorageDirectory(), "PhotoanimAnim" + Integer.toString(i) + ".jpg");

                // A failed save leaves a null entry at that index.
                if (BitmapEncoder.saveImage(frame, fileanim)) pathanimfile[i] = fileanim.getPath();
            }
        } else {
            pathanimfile = new String[2];
            AnimationComp acs = ac.cloneThis();

            // 1st
            ac.effectPhoto = 0;
            if (pathTextAnimation != null) ac.pathTextAnimation = pathTextAnimation[0];
            Bitmap frame = PhotoAnimation.createFrameAnimation(ac, pic);
            File fileanim = new File(Environment.getExternalStorageDirectory(), "PhotoanimAnim" + Integer.toString(0) + ".jpg");

            if (BitmapEncoder.saveImage(frame, fileanim)) pathanimfile[0] = fileanim.getPath();
            // 2nd
            if (pathTextAnimation != null) acs.pathTextAnimation = pathTextAnimation[pathTextAnimation.length - 1];
            frame = PhotoAnimation.createFrameAnimation(acs, pic);
            fileanim = new File(Environment.getExternalStorageDirectory(), "PhotoanimAnim" + Integer.toString(1) + ".jpg");

            if (BitmapEncoder.saveImage(frame, fileanim)) pathanimfile[1] = fileanim.getPath();
        }

        return pathanimfile;
    }

    /**
     * Empties folderTemp, then writes one numbered JPEG per frame, 0.jpg, 1.jpg and so on,
     * stepping frames as createGif does and resizing any frame that is not width x height. The
     * returned paths list, in order, only the frames whose save succeeded. Each path is rebuilt
     * from folderTemp's name under the external storage root, so folderTemp must sit directly in
     * that root.
     */
    private String[] createPathTemp(File folderTemp, int width, int height) {
        // Cleaning path file
        HelperUI.createEmptyFolder(folderTemp);

        ArrayList<String> listFile = new ArrayList<>();
        int lEffect = (effectPhoto != 0) ? 2 : 1;
        int lTextAnim = (pathTextAnimation == null) ? 1 : pathTextAnimation.length;
        AnimationComp ac = new AnimationComp();
        ac.effectPhoto = effectPhoto;
        ac.widthText = bv.getWidthTextGif();
        ac.heighText = bv.getHeightTextGif();
        ac.centerX = bv.centerX - bv.leftX;
        ac.centerY = bv.centerY - bv.topY;

        Bitmap pic = bv.getPic();

        // step through effect frames and text frames together until both cycles end at the same time
        int i = 0, j = 0, a = 0;
        // a numbers the files; with lEffect 2 and lTextAnim 4 the loop writes 0.jpg to 3.jpg,
        // pairing effect indices 0, 1, 0, 1 with text indices 0, 1, 2, 3.
        while (!(i == lEffect && j == lTextAnim)) {
            if (i == lEffect) i = 0;
            if (j == lTextAnim) j = 0;

            if (pathTextAnimation != null) ac.pathTextAnimation = pathTextAnimation[j];
            Bitmap frame = PhotoAnimation.createFrameAnimation(ac, pic, i);
            File fileanim = new File(Environment.getExternalStorageDirectory(), folderTemp.getName() + "/" + Integer.toString(a) + ".jpg");

            if (frame.getWidth() != width || frame.getHeight() != height) {
                frame = BitmapEncoder.getResizedBitmap(frame, width, height);
            }

            if (BitmapEncoder.saveImage(frame, fileanim)) listFile.add(fileanim.getPath());

            i++;
            j++;
            a++;
        }

        return listFile.toArray(new String[listFile.size()]);
    }

    /**
     * Runs on a worker thread from the save dialog: encodes the GIF to a timestamped file in the
     * Photo Text Animation folder, then on the main thread hides the overlay and shows the success
     * dialog only if the file exists.
     */
    private void savingAnimationGif() {
        HelperUI.checkFolderSave();

        // Menyimpan Gif
        final String nameFile = "photoanim" + Long.toString(System.currentTimeMillis()) + ".gif";

        File fileGifSave = new File(Environment.getExternalStorageDirectory(), "Photo Text Animation/" + nameFile);
        createGif(fileGifSave);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitLL.setVisibility(View.GONE);
                if (fileGifSave.exists()) showAds();
            }
        });
    }

    /**
     * Runs on a worker thread: rebuilds the fixed temporary GIF and, if it was written, starts a
     * share chooser with a file URI.
     */
    private void shareGif() {
        fileShare = new File(Environment.getExternalStorageDirectory(), "tmp_photoanim_share.gif");
        if (fileShare.exists()) fileShare.delete();

        createGif(fileShare);

        if (fileShare.exists()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/gif");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileShare));
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
        }
    }

    /**
     * Builds a share MP4 at the photo's size from preparePathAnimationVideo's frames, passing
     * isShare so createVideo opens the chooser instead of the success dialog.
     */
    private void shareVideo() {
        fileShare = new File(Environment.getExternalStorageDirectory(), "tmp_photoanim_share.mp4");
        if (fileShare.exists()) fileShare.delete();

        int width = bv.getPic().getWidth();
        int height = bv.getPic().getHeight();

        String[] listFile = preparePathAnimationVideo();
        createVideo(listFile, width, height, fileShare, true);
    }

    /**
     * Repeats the frame list lx times to fill about six seconds, then runs the same FFmpeg
     * encoding as VideoEncoder with one input per repeated path. For example, 2 frames at 210 ms
     * give 6000 / 420 = 14 repeats, so 28 inputs of 0.21 s, about 5.9 s.
     */
    private void createVideo(String[] listFile, final int width, final int height, final File fileVideo, final boolean isShare) {
        int lx = 6000 / (listFile.length * speed);
        lx = (lx < 1) ? 1 : lx;

        String[] listFile2 = new String[listFile.length * lx];
        for (int k = 0; k < lx; k++) {
            for (int i = 0; i < listFile.length; i++) {
                // Copy k fills indices k*n to k*n + n - 1 for a list of n paths, so the order is
                // the whole list, then the whole list again.
                listFile2[(listFile.length * k) + i] = listFile[i];
            }
        }

        ArrayList<String> rcmd = new ArrayList<>();

        String complex = "";
        for (int l = 0; l < listFile2.length; l++) {
            rcmd.add("-t");
            rcmd.add(Float.toString(speed / 1000.0f).replace("f", ""));
            rcmd.add("-loop");
            rcmd.add("1");
            rcmd.add("-i");
            rcmd.add(listFile2[l]);
            complex = complex + "[" + Integer.toString(l) + "]";
        }
        rcmd.add("-filter_complex");
        rcmd.add(complex + "concat=n=" + Integer.toString(listFile2.length));
        rcmd.add("-c:v");
        rcmd.add("libx264");
        rcmd.add("-crf");
        rcmd.add("23");
        rcmd.add("-profile:v");
        rcmd.add("baseline");
        rcmd.add("-level");
        rcmd.add("3.0");
        rcmd.add("-pix_fmt");
        rcmd.add("yuv420p");
        rcmd.add("-c:a");
        rcmd.add("aac");
        rcmd.add("-ac");
        rcmd.add("2");
        rcmd.add("-strict");
        rcmd.add("experimental");
        rcmd.add("-b:a");
        rcmd.add("128k");
        rcmd.add("-movflags");
        rcmd.add("faststart");
        rcmd.add("-preset");
        rcmd.add("ultrafast");
        rcmd.add("-s");
        rcmd.add(Integer.toString(width) + "x" + Integer.toString(height));
        rcmd.add(fileVideo.getPath());

        String[] command = rcmd.toArray(new String[rcmd.size()]);

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onSuccess(String message) {
                }

                @Override
                public void onFinish() {
                    // Each outcome ends here: the share path needs the file to exist before
                    // opening the chooser, while the save path notifies the media scanner and
                    // shows the success dialog.
                    waitLL.setVisibility(View.GONE);
                    if (isShare) {
                        if (fileVideo.exists()) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/mp4");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileVideo));

                            String chooserTitle = getResources().getString(R.string.share);
                            startActivity(Intent.createChooser(share, chooserTitle));
                        }
                    } else {
                        if (fileVideo != null) {
                            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScannerIntent.setData(Uri.fromFile(fileVideo));
                            sendBroadcast(mediaScannerIntent);
                        }

                        showAds();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now
        }
    }

    class AnimationWrapper {
        public Bitmap photo;
        public AnimationComp animcomp;
        public String[] paths;
    }

}

/*
 * Runs the editor screen where a user sets the text, font, size, scale, height, vertical offset,
 * stroke, colours, texture and animation type of a text animation, then previews or saves it.
 * Every control writes its value twice, to a plain field (kept for saved state) and to the shared
 * TextComp tc, then redraws through applyPreview (a background PreviewTask) or, while a slider is
 * dragged, applySoftPreview (a synchronous still frame). The previewLL overlay doubles as a busy
 * flag: a task shows it when it starts and hides it when done, and the dialog, play and finish
 * handlers ignore taps while it is visible. Settings arrive through intent extras or saved state
 * under the id_ keys. SavingAnimationTask writes one PNG per frame and returns the settings plus
 * the frame paths as the activity result.
 */
package com.bradano.phototextanimation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bradano.phototextanimation.color.AmbilWarnaDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TextAnimationActivity extends Activity {
    /**
     * Keys under which settings are stored in saved state and in the result Intent.
     * onSaveInstanceState, initBundle and SavingAnimationTask all use them, so renaming one breaks
     * restoring or reading back the result.
     */
    public final static String id_textInput = "textInput";
    public final static String id_font = "font";
    public final static String id_sizeText = "sizeText";
    public final static String id_widthText = "widthText";
    public final static String id_heightText= "heightText";
    public final static String id_animationText = "animationText";
    public final static String id_colorText = "colorText";
    public final static String id_colors = "colors";
    public final static String id_strokeColor = "strokeColor";
    public final static String id_background = "background";
    public final static String id_texture = "texture";
    public final static String id_strokeWidth = "strokeWidth";
    public final static String id_centerY = "centerY";
    public final static String id_scaleX = "scaleX";
    public final static String id_scaleY = "scaleY";

    //VIEWs
    private TextView previewTV, editTV, fontTV, animationTV, sizeFontTV, scaleXTV, scaleYTV, widthTV, heighTV, centerYTV;
    private ImageButton animationBtn, strokeColorBtn, playBtn;
    private LinearLayout editTextLL, previewLL, textAnimationLL;
    private SeekBar strokeWidthSB, textSizeSB, scaleXSB, scaleYSB, heightSB, centerYSB;
    private LinearLayout fontSelectLL, fontLL, sizeLL, dimensionLL, finishGroupLL;
    private ImageView iv;
    private LinearLayout fontGroupLL, sizeGroupLL, dimensionGroupLL;

    //Resource
    private ArrayList<FontOption> listFont;
    /**
     * Two-entry colour pair. colors[0] is kept equal to colorText and colors[1] is the second text
     * colour offered for CHANGE_COLOR and STRIPE. onCreate derives the pair when no bundle
     * supplied one.
     */
    private int []colors;

    //VALUE
    private String textInput = "Text Animation", font = "Coolvetica.ttf";
    /**
     * Defaults used when neither extras nor saved state override them. A colour of 0
     * (Color.TRANSPARENT) for strokeColor or background is read elsewhere as "no stroke" and
     * "transparent background".
     */
    private int sizeText = 150, widthText = 480, heightText = 300, animationText = TextAnimator.NO_ANIMATION,  colorText = Color.BLACK, strokeColor = Color.LTGRAY, background = Color.TRANSPARENT, centerY = 0;
    private float strokeWidth = 5, scaleX = 1, scaleY = 1;
    /**
     * Name of the texture image without its extension. It is picked from a folder that depends on
     * whether the animation is GLITER or STRIPE.
     */
    private String texture = "01";
    /**
     * The settings object handed to every render and save task. It must be updated together with
     * the matching field, or previews and the saved state will diverge.
     */
    private TextComp tc;

    /**
     * Opens a text dialog seeded with the current text. On OK the new text goes to the field, tc
     * and the label, and a full preview is started.
     */
    private View.OnClickListener clickTextInput = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // previewLL is VISIBLE while a preview, animation preview or save task runs, and this
            // handler and the other dialog handlers do nothing until a task hides it again.
            if(previewLL.getVisibility() == View.GONE){
                final TextInputDialog tid = new TextInputDialog(TextAnimationActivity.this, InputType.TYPE_CLASS_TEXT){
                    protected void clickOK(String s) {
                        textInput = s;
                        tc.textInput = s;
                        editTV.setText(s);
                        applyPreview();
                    }
                };
                tid.showDialog(textInput);
            }
        }
    };

    private View.OnClickListener clickFontSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(previewLL.getVisibility() == View.GONE) {
                // listFont is filled at the end of onCreate, so this list exists by the time a tap
                // can reach here.
                FontAdapter adapter = new FontAdapter(getApplicationContext(), listFont, textInput);
                AlertDialog.Builder dialog = new AlertDialog.Builder(TextAnimationActivity.this);
                dialog.setTitle(R.string.font);
                dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog position indexes listFont directly, so the adapter must show
                        // fonts in the same order as the list.
                        font = listFont.get(which).fontAsset;
                        tc.font = font;
                        // Fonts are loaded from the assets "font/" folder. The label uses the same
                        // typeface so it shows the chosen font.
                        Typeface selectedTypeface = Typeface.createFromAsset(getAssets(), "font/" + font);
                        fontTV.setTypeface(selectedTypeface);
                        // The label drops the extension, e.g. "Coolvetica.ttf" becomes
                        // "Coolvetica".
                        fontTV.setText(font.replace(".ttf", "").replace(".otf", ""));
                        applyPreview();
                    }
                });
                dialog.create().show();
            }
        }
    };

    private View.OnClickListener clickTextAnimation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(previewLL.getVisibility() == View.GONE) {
                // Entry order matters because the chosen position is stored directly as
                // animationText. The four entries must sit in the order of the TextAnimator
                // constant values NO_ANIMATION, CHANGE_COLOR, GLITER, STRIPE.
                final ArrayList<CustomOption> list = new ArrayList<>();
                CustomOption noAnimation = new CustomOption();
                noAnimation.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.no_text_animation);
                noAnimation.title = getResources().getString(R.string.no_animation);
                list.add(noAnimation);
                CustomOption colorChange = new CustomOption();
                colorChange.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.play_mini);
                colorChange.title = getResources().getString(R.string.change_color);
                list.add(colorChange);
                CustomOption glittering = new CustomOption();
                glittering.icon = colorChange.icon;
                glittering.title = getResources().getString(R.string.glitter);
                list.add(glittering);
                CustomOption stripe = new CustomOption();
                stripe.icon = colorChange.icon;
                stripe.title = getResources().getString(R.string.stripe);
                list.add(stripe);

                CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list);
                AlertDialog.Builder dialog = new AlertDialog.Builder(TextAnimationActivity.this);
                dialog.setTitle(R.string.text_animation);
                dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        // Picking the animation already in use changes nothing and starts no
                        // render.
                        if(animationText != which) {
                            // GLITER and STRIPE draw their textures from different asset folders
                            // (see the texture branch of selectMenuColorAnimation), so switching
                            // between them resets texture to "01". Coming from another animation
                            // keeps the texture.
                            if ((animationText == TextAnimator.GLITER && which == TextAnimator.STRIPE) || (animationText == TextAnimator.STRIPE && which == TextAnimator.GLITER)) {
                                texture = "01";
                                tc.texture = texture;
                            }
                            animationText = which;
                            tc.animationText = animationText;
                            setLabelTextAnimation(animationText);
                            applyPreview();
                        }
                    }
                });
                dialog.create().show();
            }
        }
    };

    private View.OnClickListener clickColorAndAnimation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(previewLL.getVisibility() == View.GONE) {
                // The menu depends on the animation. NO_ANIMATION gives text colour and
                // background. CHANGE_COLOR gives text colour 1, text colour 2 and background.
                // STRIPE adds texture to those three. GLITER gives only background and texture.
                final ArrayList<CustomOption> list_co = new ArrayList<>();
                if(animationText == TextAnimator.NO_ANIMATION) {
                    CustomOption textColor = new CustomOption();
                    textColor.title = getResources().getString(R.string.text_color);
                    list_co.add(textColor);
                }
                if(animationText == TextAnimator.STRIPE || animationText == TextAnimator.CHANGE_COLOR){
                    CustomOption textColor1 = new CustomOption();
                    textColor1.title = getResources().getString(R.string.text_color) + " 1";
                    list_co.add(textColor1);
                    CustomOption textColor2 = new CustomOption();
                    textColor2.title = getResources().getString(R.string.text_color) + " 2";
                    list_co.add(textColor2);
                }
                CustomOption colorBackground = new CustomOption();
                colorBackground.title = getResources().getString(R.string.color_background);
                list_co.add(colorBackground);
                if(animationText == TextAnimator.GLITER || animationText == TextAnimator.STRIPE) {
                    CustomOption texture = new CustomOption();
                    texture.title = getResources().getString(R.string.texture);
                    list_co.add(texture);
                }

                CustomOptionAdapter adapter_co = new CustomOptionAdapter(getApplicationContext(), list_co);
                AlertDialog.Builder dialog = new AlertDialog.Builder(TextAnimationActivity.this);
                dialog.setTitle(R.string.color_animation);
                dialog.setAdapter(adapter_co, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is dispatched by its title rather than its position, because
                        // positions shift with the animation type. selectMenuColorAnimation
                        // compares against the same localized strings.
                        CustomOption option = list_co.get(which);
                        String title = option.title.toString();
                        selectMenuColorAnimation(title);
                    }
                });
                dialog.create().show();
            }
        }
    };

    private View.OnClickListener clickColorStroke = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(previewLL.getVisibility() == View.GONE) {
                // Reuses the dispatcher's stroke branch, which either opens the picker directly or
                // first offers to remove the stroke.
                selectMenuColorAnimation(getResources().getString(R.string.color_stroke));
            }
        }
    };

    private View.OnClickListener clickTextSize = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Returns early while a task is running, matching the visibility guard in the other
            // dialog handlers.
            if(previewLL.getVisibility() != View.GONE) return;
            new TextInputDialog(TextAnimationActivity.this, InputType.TYPE_CLASS_NUMBER){
                @Override
                protected void clickOK(String text) {
                    int size = Integer.parseInt(text);
                    // A typed size may exceed the slider range. The max is raised first so
                    // setProgress does not clamp it. Raising it reports the old progress to
                    // slideTextSize, so the typed size is stored after.
                    if(size > textSizeSB.getMax()){
                        textSizeSB.setMax(size);
                    }
                    sizeText = size;
                    tc.sizeText = sizeText;
                    textSizeSB.setProgress(sizeText);
                    applyPreview();
                }
            }.showDialog(Integer.toString(sizeText));
        }
    };

    /**
     * The stroke slider has no label. It redraws a still frame while dragging and a full preview
     * on release.
     */
    private SeekBar.OnSeekBarChangeListener slideStroke = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress holds tenths of a pixel, e.g. progress 50 gives 5.0. The max of 150 set in
            // onCreate caps the stroke at 15.0.
            strokeWidth = (float) progress/10;
            tc.strokeWidth = strokeWidth;
            // applySoftPreview renders on the UI thread for every progress step, and applyPreview
            // on release renders the real result in the background.
            applySoftPreview();
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyPreview();
        }
    };

    private SeekBar.OnSeekBarChangeListener slideTextSize = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is the text size itself, 0 to the bar's max (300 unless a larger typed size
            // raised it).
            sizeText = progress;
            tc.sizeText = sizeText;
            sizeFontTV.setText(Integer.toString(sizeText));
            applySoftPreview();
        }
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyPreview();
        }
    };

    private SeekBar.OnSeekBarChangeListener slideScaleX = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0..60 maps to a scale of 1.0..7.0 in steps of 0.1, e.g. 15 gives 2.5.
            // onCreate applies the inverse, (int)(scale*10) - 10.
            scaleX = (float) progress/10 + 1;
            tc.scaleX = scaleX;
            scaleXTV.setText(Float.toString(scaleX));
            applySoftPreview();
        }
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyPreview();
        }
    };

    private SeekBar.OnSeekBarChangeListener slideScaleY = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same mapping as scaleX: progress 0..60 gives 1.0..7.0.
            scaleY = (float) progress/10 + 1;
            tc.scaleY = scaleY;
            scaleYTV.setText(Float.toString(scaleY));
            applySoftPreview();
        }
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyPreview();
        }
    };

    private View.OnClickListener clickHeightText = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(previewLL.getVisibility() != View.GONE) return;
            // Opens a numeric dialog seeded with the current height.
            new TextInputDialog(TextAnimationActivity.this, InputType.TYPE_CLASS_NUMBER){
                @Override
                    protected void clickOK(String text) {
                    int val = Integer.parseInt(text);
                    // Heights above HelperUI.MAX_SIZE only show a warning and leave heightText
                    // unchanged. dismiss() is called only on the accepted path.
                    if(val > HelperUI.MAX_SIZE){
                        HelperUI.setWarningMessage(R.string.warning_max_height, TextAnimationActivity.this);
                    }else{
                        heightText = val;
                        tc.heightText = heightText;
                        dismiss();
                        heighTV.setText(Integer.toString(heightText) + " px");
                        // The slider holds height in steps of 10 px, so e.g. 450 px sets progress
                        // 45.
                        heightSB.setProgress(heightText/10);
                        applyPreview();
                    }
                }
            }.showDialog(Integer.toString(heightText));
        }
    };

    private SeekBar.OnSeekBarChangeListener slideHeight = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0..200 maps to 0..2000 px in steps of 10, e.g. 30 gives 300 px.
            heightText = progress*10;
            tc.heightText = heightText;
            heighTV.setText(Integer.toString(heightText) + " px");
            applySoftPreview();
        }
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyPreview();
        }
    };

    private SeekBar.OnSeekBarChangeListener slideCenterY = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0..200 maps to an offset of -100..100 px, so the middle position 100 is
            // offset 0.
            centerY = progress - 100;
            tc.centerY = centerY;
            centerYTV.setText(Integer.toString(centerY) + " px");
            applySoftPreview();
        }
        public void onStartTrackingTouch(SeekBar seekBar) {}

        public void onStopTrackingTouch(SeekBar seekBar) {
            applyPreview();
        }
    };

    private View.OnClickListener clickPlay = new View.OnClickListener(){
        public void onClick(View v) {
            if(previewLL.getVisibility() == View.GONE) {
                // A static text has nothing to play, so only a warning is shown and no task
                // starts.
                if(tc.animationText == TextAnimator.NO_ANIMATION){
                    HelperUI.setWarningMessage(R.string.warning_no_animation, TextAnimationActivity.this);
                }else{
                    // The overlay is shown before the task starts. previewAnimationTask hides it
                    // once the dialog is up.
                    previewLL.setVisibility(View.VISIBLE);
                    previewTV.setText(R.string.preparing_animation);
                    new previewAnimationTask(getAssets(), TextAnimationActivity.this).execute(tc);
                }
            }
        }
    };

    private View.OnClickListener clickFinish = new View.OnClickListener() {
        public void onClick(View v) {
            if(previewLL.getVisibility() == View.GONE) {
                // The overlay is not hidden again here. On success SavingAnimationTask finishes
                // the activity.
                previewLL.setVisibility(View.VISIBLE);
                previewTV.setText(R.string.saving_animation);
                new SavingAnimationTask(getAssets(), TextAnimationActivity.this).execute(tc);
            }
        }
    };

    /**
     * Builds the screen from layout, merges incoming settings, builds tc from them and sets every
     * control to match before attaching listeners.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_editor_animation);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Requests and loads the banner ad in the layout's AdView.
        AdView mAdView = (AdView) findViewById(R.id.editorAdView);
        AdRequest ar = new AdRequest.Builder().build();
        mAdView.loadAd(ar);
        //VIEW
        previewTV = (TextView) findViewById(R.id.previewTextView);
        iv = (ImageView) findViewById(R.id.previewImageView);
        editTextLL = (LinearLayout) findViewById(R.id.editTextMainLinearLayout);
        editTV = (TextView) findViewById(R.id.editTextMainTextView);
        fontTV = (TextView) findViewById(R.id.fontSelectTextView);
        animationTV = (TextView) findViewById(R.id.textAnimationTextView);
        previewLL = (LinearLayout) findViewById(R.id.previewLinearLayout);
        textAnimationLL = (LinearLayout) findViewById(R.id.animationTextSelectLinearLayout);
        fontSelectLL = (LinearLayout) findViewById(R.id.fontSelectLinearLayout);
        animationBtn = (ImageButton) findViewById(R.id.animationButton);
        strokeWidthSB = (SeekBar) findViewById(R.id.strokeSeekbar);
        strokeColorBtn = (ImageButton) findViewById(R.id.strokeColorButton);
        playBtn = (ImageButton) findViewById(R.id.playButton);
        sizeFontTV = (TextView) findViewById(R.id.sizeFontTextView);
        textSizeSB = (SeekBar) findViewById(R.id.textSizeSeekbar);
        scaleXSB = (SeekBar) findViewById(R.id.scaleXSeekbar);
        scaleYSB = (SeekBar) findViewById(R.id.scaleYSeekbar);
        scaleXTV = (TextView) findViewById(R.id.scaleXTextView);
        scaleYTV = (TextView) findViewById(R.id.scaleYTextView);
        widthTV = (TextView) findViewById(R.id.widthTextView);
        heighTV = (TextView) findViewById(R.id.heightTextView);
        heightSB = (SeekBar) findViewById(R.id.heightSeekbar);
        centerYTV = (TextView) findViewById(R.id.centerYTextView);
        centerYSB = (SeekBar) findViewById(R.id.centerYSeekbar);
        fontLL = (LinearLayout) findViewById(R.id.fontLinearLayout);
        sizeLL = (LinearLayout) findViewById(R.id.sizeLinearLayout);
        dimensionLL = (LinearLayout) findViewById(R.id.dimensionLinearLayout);
        fontGroupLL = (LinearLayout) findViewById(R.id.fontGroupLinearLayout);
        sizeGroupLL = (LinearLayout) findViewById(R.id.sizeGroupLinearLayout);
        dimensionGroupLL = (LinearLayout) findViewById(R.id.dimensionGroupLinearLayout);
        finishGroupLL = (LinearLayout) findViewById(R.id.finishGroupLinearLayout);

        // The font tab starts selected, so it gets the same background ClickGroup gives a selected
        // tab. Its panel is not changed here.
        fontGroupLL.setBackgroundColor(Color.parseColor("#3b3b3b"));
        fontGroupLL.setOnClickListener(new ClickGroup(fontGroupLL, fontLL));
        sizeGroupLL.setOnClickListener(new ClickGroup(sizeGroupLL, sizeLL));
        dimensionGroupLL.setOnClickListener(new ClickGroup(dimensionGroupLL, dimensionLL));

        // Extras are read only when they carry id_textInput. Saved state is applied after them, so
        // after a recreation the restored values win over the extras.
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey(id_textInput)){
            initBundle(extras);
        }
        initBundle(savedInstanceState);

        // No colour pair came in, so one is derived. The second colour is white when the text is
        // black and black otherwise, e.g. BLACK gives {BLACK, WHITE}.
        if(colors == null){
            colors = new int[2];
            colors[0] = colorText;
            colors[1] = (colors[0] == Color.BLACK)? Color.WHITE : Color.BLACK;
        }

        // tc is built only after all sources are merged. tc.colors refers to the same array as
        // colors, so later writes to colors[0] or colors[1] reach tc too.
        tc = new TextComp();
        tc.textInput = textInput;
        tc.font = font;
        tc.sizeText = sizeText;
        tc.widthText = widthText;
        tc.heightText = heightText;
        tc.animationText = animationText;
        tc.colorText = colorText;
        tc.colors = colors;
        tc.strokeColor = strokeColor;
        tc.strokeWidth = strokeWidth;
        tc.background = background;
        tc.texture = texture;
        tc.centerY = centerY;
        tc.scaleX = scaleX;
        tc.scaleY = scaleY;
        // font is null when a bundle was read that lacked id_font, because Bundle.getString
        // returns null for a missing key. No typeface is loaded then.
        if(font != null) {
            Typeface selectedTypeface = Typeface.createFromAsset(getAssets(), "font/" + font);
            fontTV.setTypeface(selectedTypeface);
            fontTV.setText(font.replace(".ttf", "").replace(".otf", ""));
        }
        setLabelTextAnimation(animationText);

        iv.setOnClickListener(clickTextInput);
        editTV.setText(textInput);
        editTextLL.setOnClickListener(clickTextInput);

        fontSelectLL.setOnClickListener(clickFontSelect);
        textAnimationLL.setOnClickListener(clickTextAnimation);
        animationBtn.setOnClickListener(clickColorAndAnimation);
        playBtn.setOnClickListener(clickPlay);
        finishGroupLL.setOnClickListener(clickFinish);

        // Each bar gets its max before its progress, since progress is clamped to the max.
        // Listeners are attached last, so these initial setProgress calls do not trigger a render.
        // Stroke 5.0 becomes progress 50.
        strokeWidthSB.setMax(150);
        strokeWidthSB.setProgress((int)(strokeWidth*10));
        strokeWidthSB.setOnSeekBarChangeListener(slideStroke);
        strokeColorBtn.setBackgroundColor(strokeColor);
        strokeColorBtn.setOnClickListener(clickColorStroke);

        sizeFontTV.setText(Integer.toString(sizeText));
        sizeFontTV.setOnClickListener(clickTextSize);
        // Max 300 here. clickTextSize may raise it later for a typed size.
        textSizeSB.setMax(300);
        textSizeSB.setProgress(sizeText);
        textSizeSB.setOnSeekBarChangeListener(slideTextSize);

        scaleXTV.setText(Float.toString(scaleX));
        scaleXSB.setMax(60);
        // scale 1.0 gives progress 0, scale 2.5 gives 15.
        scaleXSB.setProgress((int)(scaleX*10) - 10);
        scaleXSB.setOnSeekBarChangeListener(slideScaleX);
        scaleYTV.setText(Float.toString(scaleY));
        scaleYSB.setMax(60);
        scaleYSB.setProgress((int)(scaleY*10) - 10);
        scaleYSB.setOnSeekBarChangeListener(slideScaleY);

        widthTV.setText(Integer.toString(widthText)+ " px");

        heighTV.setText(Integer.toString(heightText)+ " px");
        heighTV.setOnClickListener(clickHeightText);
        heightSB.setMax(200);
        // Height 300 px gives progress 30.
        heightSB.setProgress(heightText/10);
        heightSB.setOnSeekBarChangeListener(slideHeight);

        centerYTV.setText(Integer.toString(centerY) + " px");
        centerYSB.setMax(200);
        // Offset 0 gives progress 100, the middle of 0..200.
        centerYSB.setProgress(centerY + 100);
        centerYSB.setOnSeekBarChangeListener(slideCenterY);

        // Font list for the font dialog, read from the assets.
        listFont = HelperUI.getListFont(getAssets());
    }

    /**
     * Writes every setting under the same keys initBundle reads back in onCreate.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(id_textInput, textInput);
        outState.putString(id_font, font);
        outState.putInt(id_sizeText, sizeText);
        outState.putInt(id_widthText, widthText);
        outState.putInt(id_heightText, heightText);
        outState.putInt(id_animationText, animationText);
        outState.putInt(id_colorText, colorText);
        outState.putIntArray(id_colors, colors);
        outState.putInt(id_strokeColor, strokeColor);
        outState.putFloat(id_strokeWidth, strokeWidth);
        outState.putInt(id_background, background);
        outState.putString(id_texture, texture);
        outState.putInt(id_centerY, centerY);
        outState.putFloat(id_scaleX, scaleX);
        outState.putFloat(id_scaleY, scaleY);
    }

    /**
     * Starts a full render each time the screen comes to the front, which also draws the first
     * preview after onCreate.
     */
    protected void onResume(){
        super.onResume();
        applyPreview();
    }

    /**
     * Back asks for confirmation before finishing. Cancel leaves the editor open, and finishing
     * sets no result here.
     */
    public void onBackPressed(){
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(getResources().getString(R.string.cancel_edit_text));
        ad.setCancelable(true);
        ad.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        ad.setNegativeButton(getResources().getString(android.R.string.cancel), null);
        ad.create().show();
    }

    /**
     * Null bundles are ignored. Otherwise every field is overwritten at once. Missing keys give
     * Bundle defaults: 0 for ints and floats, null for strings and arrays, except textInput ("Text
     * Animation") and strokeWidth (5).
     */
    private void initBundle(Bundle savedInstanceState){
        if(savedInstanceState != null){
            textInput = savedInstanceState.getString(id_textInput, "Text Animation");
            font = savedInstanceState.getString(id_font);
            sizeText = savedInstanceState.getInt(id_sizeText);
            widthText = savedInstanceState.getInt(id_widthText);
            heightText = savedInstanceState.getInt(id_heightText);
            animationText = savedInstanceState.getInt(id_animationText);
            colorText = savedInstanceState.getInt(id_colorText);
            // May be null when the bundle had no pair. onCreate then derives one from colorText.
            colors = savedInstanceState.getIntArray(id_colors);
            strokeColor = savedInstanceState.getInt(id_strokeColor);
            strokeWidth = savedInstanceState.getFloat(id_strokeWidth, 5);
            background = savedInstanceState.getInt(id_background);
            texture = savedInstanceState.getString(id_texture);
            centerY = savedInstanceState.getInt(id_centerY);
            scaleX = savedInstanceState.getFloat(id_scaleX);
            scaleY = savedInstanceState.getFloat(id_scaleY);
        }
    }

    /**
     * Shows the busy overlay and renders tc in a PreviewTask. The task puts the bitmap into iv and
     * hides the overlay.
     */
    private void applyPreview(){
        previewLL.setVisibility(View.VISIBLE);
        previewTV.setText(R.string.applying);
        new PreviewTask(getAssets(), this).execute(tc);
    }

    /**
     * Renders a still frame synchronously for slider drags. The clone, not tc, gets NO_ANIMATION,
     * so the chosen animation is still in tc for the next full preview.
     */
    private void applySoftPreview(){
        TextComp tc2 = tc.cloneThis();
        tc2.animationText = TextAnimator.NO_ANIMATION;
        iv.setImageBitmap(TextAnimator.createPreview(tc2, getAssets()));
    }

    /**
     * Any value other than the three animation constants is labelled as no animation.
     */
    private void setLabelTextAnimation(int animation){
        switch(animation){
            case TextAnimator.CHANGE_COLOR:
                animationTV.setText(R.string.change_color);
                break;
            case TextAnimator.GLITER:
                animationTV.setText(R.string.glitter);
                break;
            case TextAnimator.STRIPE:
                animationTV.setText(R.string.stripe);
                break;
            default:
                animationTV.setText(R.string.no_animation);
        }
    }

    /**
     * Dispatches a menu choice by its localized title, compared ignoring case. "Text colour" and
     * "text colour 1" both edit colorText and colors[0]. "Text colour 2" edits colors[1]. The
     * stroke and background branches offer a reset to 0 when a colour is set. The texture branch
     * opens an image grid.
     */
    private void selectMenuColorAnimation(final String title){
        //Text Color
        if(title.equalsIgnoreCase(getResources().getString(R.string.text_color)) ||
                title.equalsIgnoreCase(getResources().getString(R.string.text_color) + " 1")){
            AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, colorText, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                public void onCancel(AmbilWarnaDialog dialog) {}
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    colorText = color;
                    tc.colorText = colorText;
                    // Keeps the first colour of the pair in step with colorText. tc sees the
                    // change through the shared array.
                    colors[0] = colorText;
                    applyPreview();
                }
            });
            colorPicker.show();
        }else if(title.equalsIgnoreCase(getResources().getString(R.string.text_color) + " 2")){
            AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, colors[1], new AmbilWarnaDialog.OnAmbilWarnaListener() {
                public void onCancel(AmbilWarnaDialog dialog) {}
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    colors[1] = color;
                    tc.colors = colors;
                    // Under CHANGE_COLOR the second colour is stored but no preview is started
                    // here.
                    if(animationText != TextAnimator.CHANGE_COLOR){
                        applyPreview();
                    }
                }
            });
            colorPicker.show();
        }else if(title.equalsIgnoreCase(getResources().getString(R.string.color_stroke))){
            // 0 means no stroke, so the picker opens directly. Otherwise the user chooses between
            // picking a new colour (position 0) and removing the stroke (position 1).
            if(strokeColor != 0) {
                final ArrayList<CustomOption> cos = new ArrayList<>();
                CustomOption cOp = new CustomOption();
                cOp.title = getResources().getString(R.string.select_color);
                cos.add(cOp);
                CustomOption rOp = new CustomOption();
                rOp.title = getResources().getString(R.string.remove_stroke);
                cos.add(rOp);
                CustomOptionAdapter adapterColor = new CustomOptionAdapter(getApplicationContext(), cos);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.color_stroke);
                dialog.setAdapter(adapterColor, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != 1) {
                            selectColorStroke();
                        } else {
                            // Removing the stroke stores 0, the same value the check above treats
                            // as no stroke.
                            strokeColor = 0;
                            tc.strokeColor = strokeColor;
                            applyPreview();
                        }
                    }
                });
                dialog.create().show();
            }else {
                selectColorStroke();
            }
        }else if(title.equalsIgnoreCase(getResources().getString(R.string.color_background))){
            // Same pattern as the stroke branch, with 0 meaning a transparent background.
            if(background != 0) {
                final ArrayList<CustomOption> cos = new ArrayList<>();
                CustomOption cOp = new CustomOption();
                cOp.title = getResources().getString(R.string.select_color);
                cos.add(cOp);
                CustomOption rOp = new CustomOption();
                rOp.title = getResources().getString(R.string.transparent);
                cos.add(rOp);
                CustomOptionAdapter adapterColor = new CustomOptionAdapter(getApplicationContext(), cos);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.color_background);
                dialog.setAdapter(adapterColor, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != 1) {
                            selectColorBackground();
                        } else {
                            background = 0;
                            tc.background = background;
                            applyPreview();
                        }
                    }
                });
                dialog.create().show();
            }else {
                selectColorBackground();
            }
        }else if(title.equalsIgnoreCase(getResources().getString(R.string.texture))){
            // Thumbnails come from "stripe/thumb" unless the animation is GLITER, which uses
            // "glitter/thumb". This is why switching between the two resets the texture.
            String path = "stripe/thumb";
            if(animationText == TextAnimator.GLITER){
                path = "glitter/thumb";
            }
            final ArrayList list_asset = HelperUI.getListAssetFiles(path, TextAnimationActivity.this);
            GridViewGlideAdapter adapter = new GridViewGlideAdapter(this, R.layout.grid_item_layout, list_asset);
            adapter.folderAsset = path;
            final Dialog texture_dialog = new Dialog(this);
            texture_dialog.setContentView(R.layout.grid_image_dialog);
            texture_dialog.setTitle(R.string.texture);
            GridView imageAssetGridView = (GridView) texture_dialog.findViewById(R.id.imageAssetGridView);
            imageAssetGridView.setAdapter(adapter);
            imageAssetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The file name without ".jpg" becomes the texture name, e.g. "02.jpg" gives
                    // "02".
                    texture = (String)list_asset.get(position);
                    texture = texture.replace(".jpg", "");
                    tc.texture = texture;
                    texture_dialog.dismiss();
                    applyPreview();
                }
            });
            texture_dialog.show();
        }
    }

    /**
     * Opens the colour picker seeded with the current background. OK stores the colour in both
     * places and redraws, and cancel changes nothing.
     */
    private void selectColorBackground(){
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, background, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog dialog) {}
            public void onOk(AmbilWarnaDialog dialog, int color) {
                background = color;
                tc.background = color;
                applyPreview();
            }
        });
        colorPicker.show();
    }

    /**
     * Like selectColorBackground, but it also paints the stroke button with the chosen colour so
     * the button shows the current stroke.
     */
    private void selectColorStroke(){
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, strokeColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog dialog) {}
            public void onOk(AmbilWarnaDialog dialog, int color) {
                strokeColor = color;
                tc.strokeColor = color;
                strokeColorBtn.setBackgroundColor(strokeColor);
                applyPreview();
            }
        });
        colorPicker.show();
    }

    /**
     * Renders every animation frame off the UI thread, then shows them looping in a dialog. The
     * context is held weakly, so a closed activity gets no dialog.
     */
    static class previewAnimationTask extends AsyncTask<TextComp, Void, Bitmap[]> {
        private final WeakReference<Context> cref;
        private final AssetManager am;

        public previewAnimationTask(AssetManager assetManager, Context ca){
            am = assetManager;
            cref = new WeakReference<>(ca);
        }

        protected Bitmap[] doInBackground(TextComp... textComps) {
            // Frames are built from clones that differ only in indexAnimation, 0 to count-1, so
            // the caller's tc is never given a frame index.
            int count = TextAnimator.countAnimation(textComps[0]);
            Bitmap []btm = new Bitmap[count];
            for(int i=0; i<btm.length; i++){
                TextComp tc = textComps[0].cloneThis();
                tc.indexAnimation = i;
                Bitmap rawBitmap = TextAnimator.textBlock(tc, am);
                // Each frame is scaled into a square preview of 400 px, and the full-size bitmap
                // is recycled once the scaled copy exists.
                btm[i] = BitmapEncoder.squarePreviewBitmap(rawBitmap, 400.0F);
                if (rawBitmap != null && !rawBitmap.isRecycled()) {
                    rawBitmap.recycle();
                }
            }
            return btm;
        }

        protected void onPostExecute(Bitmap[] result) {
            if(result != null) {
                final Context context = cref.get();
                if (context != null) {
                    // Frames loop and each lasts 250 ms, e.g. 8 frames give a 2 s cycle.
                    AnimationDrawable animationDrawable = new AnimationDrawable();
                    animationDrawable.setOneShot(false);
                    HelperUI.HandlerAnimation handler = new HelperUI.HandlerAnimation(animationDrawable);
                    for(int i=0; i<result.length; i++){
                        BitmapDrawable d = new BitmapDrawable(context.getResources(), result[i]);
                        animationDrawable.addFrame(d, 250);
                    }

                    final Dialog pd = new Dialog(context);
                    pd.setContentView(R.layout.preview_animation_dialog);
                    pd.setTitle(R.string.preview);
                    ImageView gifImageView = (ImageView) pd.findViewById(R.id.gifImageView);
                    Button closePreviewBtn = (Button) pd.findViewById(R.id.closePreviewBtn);
                    gifImageView.setBackgroundDrawable(animationDrawable);
                    closePreviewBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            pd.dismiss();
                        }
                    });
                    pd.show();
                    // A message is sent to the handler built around the drawable only after the
                    // dialog is shown.
                    handler.sendMessage(new Message());
                    // The context passed in is the activity, so the cast holds. Hiding previewLL
                    // here re-enables the editor's handlers.
                    Activity activity = (Activity) context;
                    activity.findViewById(R.id.previewLinearLayout).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Renders one preview bitmap off the UI thread and, on the UI thread, puts it into the
     * activity's image view and hides the busy overlay. The overlay is cleared only when both the
     * bitmap and the activity are still there.
     */
    static class PreviewTask extends AsyncTask<TextComp, Void, Bitmap> {
        private final WeakReference<Context> cref;
        private final AssetManager am;

        public PreviewTask(AssetManager assetManager, Context ca){
            am = assetManager;
            cref = new WeakReference<>(ca);
        }

        protected Bitmap doInBackground(TextComp... textComps) {
            return TextAnimator.createPreview(textComps[0], am);
        }

        protected void onPostExecute(Bitmap result) {
            if(result != null) {
                Context context = cref.get();
                if (context != null) {
                    Activity activity = (Activity) context;
                    ImageView iv = (ImageView) activity.findViewById(R.id.previewImageView);
                    LinearLayout previewLL = (LinearLayout) activity.findViewById(R.id.previewLinearLayout);
                    iv.setImageBitmap(result);
                    previewLL.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Writes every frame of the animation as a PNG and finishes the activity with RESULT_OK and an
     * Intent holding the settings and the frame paths. The activity is held weakly, so nothing is
     * set if it is already gone.
     */
    static class SavingAnimationTask extends AsyncTask<TextComp, Void, Intent> {
        private final WeakReference<Activity> acref;
        private final AssetManager am;

        SavingAnimationTask(AssetManager assetManager, Activity a){
            am = assetManager;
            acref = new WeakReference<>(a);
        }

        protected Intent doInBackground(TextComp... textComps) {
            // Frames go into a fixed folder at the root of external storage. If it does not exist
            // it is created.
            File folderAnimation = new File(Environment.getExternalStorageDirectory(), "textstudio animation");
            if(!folderAnimation.exists()){
                folderAnimation.mkdir();
            } else if(folderAnimation.isDirectory()){
                // An existing folder is emptied first, so frames from an earlier, longer save do
                // not remain beside the new ones.
                File[] listFolderAnimation = folderAnimation.listFiles();
                if(listFolderAnimation != null) {
                    for (int i = 0; i < listFolderAnimation.length; i++) {
                        listFolderAnimation[i].delete();
                    }
                }
            }else{
                folderAnimation.mkdir();
            }
            // Each frame is rendered at full size from a clone with its own indexAnimation.
            int count = TextAnimator.countAnimation(textComps[0]);
            String []anims = new String[count];
            for(int i=0; i<count; i++){
                TextComp tc = textComps[0].cloneThis();
                tc.indexAnimation = i;
                Bitmap rawBitmap = TextAnimator.textBlock(tc, am);
                // Files are named by frame index, anim_0.png, anim_1.png and so on, and anims
                // keeps their paths in the same order.
                File file = new File(Environment.getExternalStorageDirectory(), "textstudio animation/anim_" + Integer.toString(i) + ".png");
                BitmapEncoder.saveImage(rawBitmap, file);
                anims[i] = file.getPath();
            }

            // The settings use the same id_ keys that initBundle reads, and onCreate reads extras
            // carrying id_textInput. The folder and the ordered frame paths are added under their
            // own keys.
            Intent backIntent = new Intent();
            backIntent.putExtra(id_textInput, textComps[0].textInput);
            backIntent.putExtra(id_font, textComps[0].font);
            backIntent.putExtra(id_sizeText, textComps[0].sizeText);
            backIntent.putExtra(id_widthText, textComps[0].widthText);
            backIntent.putExtra(id_heightText, textComps[0].heightText);
            backIntent.putExtra(id_animationText, textComps[0].animationText);
            backIntent.putExtra(id_colorText, textComps[0].colorText);
            backIntent.putExtra(id_colors, textComps[0].colors);
            backIntent.putExtra(id_strokeColor, textComps[0].strokeColor);
            backIntent.putExtra(id_strokeWidth, textComps[0].strokeWidth);
            backIntent.putExtra(id_background, textComps[0].background);
            backIntent.putExtra(id_texture, textComps[0].texture);
            backIntent.putExtra(id_centerY, textComps[0].centerY);
            backIntent.putExtra(id_scaleX, textComps[0].scaleX);
            backIntent.putExtra(id_scaleY, textComps[0].scaleY);
            backIntent.putExtra("pathFolderAnimation", folderAnimation.getPath());
            backIntent.putExtra("pathTextAnimation", anims);
            return backIntent;
        }

        /**
         * Finishing here closes the editor, so the busy overlay is never hidden after a save.
         */
        protected void onPostExecute(Intent result) {
            if(result != null) {
                Activity act = acref.get();
                if(act != null){
                    act.setResult(Activity.RESULT_OK, result);
                    act.finish();
                }
            }
        }
    }

    /**
     * Tab behaviour for the three setting groups. Tapping a group header marks it selected and
     * shows only its panel.
     */
    private class ClickGroup implements View.OnClickListener{
        private LinearLayout groupLL;
        private LinearLayout visibleLL;

        public ClickGroup(LinearLayout groupLayout, LinearLayout visibleLayout){
            groupLL = groupLayout;
            visibleLL = visibleLayout;
        }

        @Override
        public void onClick(View view) {
            // Headers and panels are index-aligned pairs: font, size and dimension at positions 0,
            // 1 and 2.
            LinearLayout[] groupLLs = new LinearLayout[]{fontGroupLL, sizeGroupLL, dimensionGroupLL};
            LinearLayout[] visibleLLs = new LinearLayout[]{fontLL, sizeLL, dimensionLL};
            for(int i=0; i<groupLLs.length; i++){
                // Unselected panels become INVISIBLE, not GONE, so they keep their space in the
                // layout.
                int vis = View.INVISIBLE;
                if(visibleLLs[i] == visibleLL){
                    vis = View.VISIBLE;
                }
                // The selected header gets "#3b3b3b", the same colour onCreate gives the font tab
                // at start, and the others get "#454545".
                String color = "#454545";
                if(groupLLs[i] == groupLL){
                    color = "#3b3b3b";
                }
                groupLLs[i].setBackgroundColor(Color.parseColor(color));
                visibleLLs[i].setVisibility(vis);
            }
        }
    }
}

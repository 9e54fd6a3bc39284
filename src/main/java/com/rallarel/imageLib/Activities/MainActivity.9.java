package com.rallarel.imageLib.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.facebook.ads.InterstitialAd;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.imageLib.Main.ImageDecoder;
import com.rallarel.imageLib.Main.ImageLoader;
import com.rallarel.imageLib.Main.SetWallpaperTask;
import com.rallarel.imageLib.Main.SlideAnimator;
import com.rallarel.imageLib.imageCategories.ImageCategoriesActivity;
import com.rallarel.resources.AnimRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.ItemLayoutIds;
import com.rallarel.resources.LayoutIds;
import com.rallarel.resources.StringIds;
import com.rallarel.resources.adcontrol.AdController;
import com.rallarel.ads.InterstitialAdHandler;
import com.rallarel.resources.history.CanvasHistory;
import com.rallarel.sticker_text_control.view.DpUtils;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.TextDecoratorConfig;
import com.rallarel.textDecorator.TextEditListener;
import com.rallarel.textDecorator.TextSelectListener;
import com.rallarel.textDecorator.TextStyleEditor;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextInfo;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.BundleKeys;
import com.rallarel.utils.DisplayHelper;
import com.rallarel.utils.FontUtils;
import com.rallarel.velosyscrop.BaseCropActivity;

public class MainActivity extends BaseCropActivity implements OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, SeekBar.OnSeekBarChangeListener, ResizableStickerView.OnStickerChangeListener, AutofitTextRel.OnTextChangeListener, TextEditListener, TextSelectListener, ColorSeekBar.OnColorChangedListener {
    public static InterstitialAdHandler adHelper;
    public static boolean debugMode;
    public static boolean adsDisabled;
    public static int adShownCount;
    public static boolean bottomBarEnabled;
    public static boolean adsEnabled;
    private static boolean adLoaded;
    public Bitmap previewBitmap, backupBitmap;
    private Bitmap currentBitmap, cardBitmap;
    private Animation fadeInAnimation;
    private LinearLayout bottomBarLayout;
    private RelativeLayout menuLayout;
    public Button actionButton, doneButton;
    public ImageView canvasImage, cardImageView;
    public ImageLoader imageLoader;
    private TextView headerTextView;
    SeekBar rotationSeekBar, alphaSeekBar2, alphaSeekBar3, spacingSeekBar, angleSeekBar;
    private Dialog textDialog;
    private CanvasHistory canvasHistory;
    private FrameLayout overlayFrame;
    private SlideAnimator filterController;
    private CameraPreview cameraHelper;
    public ScrollView mainScrollView;
    private long designId;
    public RelativeLayout stickerContainer;
    RelativeLayout optionsLayout;
    private TextDecoratorConfig textAdapter;
    LinearLayout bottomBar2, bottomBar3;
    private InterstitialAd interstitialAd;
    private TextStyleEditor textEditor;
    private ScrollView canvasScroll;
    private SeekBar blurSeekBar;
    private SeekBar alignSeekBar;
    private SeekBar glowSeekBar;
    float statusBarOffset, rotationAngle;
    int fontIndex;
    private float rotationAngle2;
    private boolean hasPendingEdit;
    private RelativeLayout backgroundPanel;
    private RelativeLayout overlayLayout;
    DisplayMetrics displayMetrics;
    private ImageButton redoButton2, undoButton2;
    AutofitTextRel selectedText;
    private String imagePath;
    private String imageUri;
    RelativeLayout bottomPanel3;
    private FrameLayout frameContainer, canvasFrame;
    private LinearLayout controlPanel;
    public SurfaceView previewSurface = null;
    public boolean cameraCaptureRequested = false;
    private boolean isCapturing = false, hasPendingResult = false, isPainting = false;
    private int screenWidth = 0;
    public int screenHeight = 0;
    private String currentText = "";
    private int cardOrientation;
    private String orientationName;
    private boolean needsStoragePermission;
    String fontName, filterName;
    private TextView[] tabLabels;
    private String adUnitId;
    int[] screenSize;
    private AdController adController;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // The flag is cleared before decoding. If decoding throws, the catch below swallows it
            // and the image is not decoded again on a later focus change.
            if (this.hasPendingResult) {
                this.hasPendingResult = false;

                if(bottomBarEnabled) {
                    // Decoded at screen size, then passed to resizeBitmap with 1280 by 1280 for
                    // both card orientations.
                    this.currentBitmap = ImageDecoder.decodeBitmap(currentText, screenWidth, screenHeight);
                    if (cardOrientation == 1) {
                        this.currentBitmap = (BitmapUtils.resizeBitmap(currentBitmap, 1280, 1280)).get();
                    } else {
                        this.currentBitmap = (BitmapUtils.resizeBitmap(currentBitmap, 1280, 1280)).get();
                    }
                    addImageSticker("0", "", currentBitmap);
                }
                else
                {
                    this.currentBitmap = ImageDecoder.decodeBitmap(currentText, screenWidth, screenHeight);
                    if (cardOrientation == 1) {
                        this.currentBitmap = (BitmapUtils.resizeBitmap(currentBitmap, 1280, 1280)).get();
                    } else {
                        this.currentBitmap = (BitmapUtils.resizeBitmap(currentBitmap, 1280, 1280)).get();
                    }
                    addImageSticker("0", "", currentBitmap);
                }

                // Runs after the sticker is added, so the overlay frame ends up last among its
                // siblings.
                if (this.overlayFrame != null) {
                    this.overlayFrame.bringToFront();
                }
                if (this.previewSurface != null) {
                    this.previewSurface.setVisibility(View.GONE);
                }

                // Capture state and the done button are reset only when a pending result was
                // consumed.
                this.cameraCaptureRequested = false;
                this.doneButton.setEnabled(true);
            }
            // Runs on every focus change, gained or lost, not only when a result was pending.
            this.mainScrollView.setVisibility(View.VISIBLE);
            bringTextToFront();
            bringTextToFront();
            stickerContainer.invalidate();
        } catch (Exception e) {
            if(debugMode)
                e.printStackTrace();
        }
    }

    /**
     * labelRes is 0 when the label is not a string resource. The lookup then throws and null is
     * returned.
     */
    @SuppressLint("NewApi")
    public String getAppLabel() {
        try {
            return this.getString(getApplicationInfo().labelRes);
        }
        catch (Exception e)
        {
            if(debugMode)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * A loaded ad is shown and the next one is requested at once. adShownCount counts the shows,
     * and callers compare it with 20.
     */
    public void showInterstitialAd() {
        try {
            if(adsDisabled)
                return;

            if(adHelper!=null&&adHelper.manager!=null&&adHelper.manager.interstitialAd.isLoaded()) {
                adHelper.manager.interstitialAd.show();
                adHelper.manager.loadAd();
                adShownCount++;

            }
            else if(adHelper.manager.interstitialAd.isLoaded()) {
                loadInterstitialAd();
            }
            else
            {
                adHelper.manager.loadAd();
            }

        } catch (Exception e) {
            if(debugMode)
                e.printStackTrace();
        }
    }

    /**
     * Action codes: 0 applies changes, 1 sets the wallpaper, 2 finishes with a transition, 3
     * saves, 4 blurs the card. Any other code only closes the dialog. The dialog is not
     * cancelable, so only the yes and no buttons close it.
     */
    void showConfirmDialog(String label, final int action) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialogConfirm);
        dialog.setCancelable(false);
        TextView titleView = (TextView) dialog.findViewById(IdRes.dialogTitle);

        TextView messageView = (TextView) dialog.findViewById(IdRes.dialogMessage);
        Typeface myFont = FontUtils.getTypeface(this);

        titleView.setTextSize(20);
        titleView.setTypeface(myFont, Typeface.BOLD);
        titleView.setText(getResources().getString(StringIds.confirmTitle));

        messageView.setTypeface(myFont);
        messageView.setText(label);

        dialog.getWindow().setBackgroundDrawable((new ColorDrawable(0)));
        dialog.findViewById(IdRes.dialogYesButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.buttonClick));
                dialog.dismiss();
                if (action == 0) {
                    applyCurrentChanges();
                } else if (action == 1) {

                    (new SetWallpaperTask(MainActivity.this)).execute();

                } else if (action == 2) {

                    finish();
                    overridePendingTransition(AnimRes.finishEnter, AnimRes.finishExit);

                } else if (action == 3) {

                    saveCreation();
                } else if (action == 4) {
                    // Needs cardImageView to hold a BitmapDrawable; the cast throws otherwise.
                    Bitmap Current_Bitmap = ((BitmapDrawable) cardImageView.getDrawable()).getBitmap();
                    BlurTask blurTask = new BlurTask();
                    blurTask.execute(Current_Bitmap);


                }

            }

        });

        dialog.findViewById(IdRes.dialogNoButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.copyFrom(dialog.getWindow().getAttributes());
        DisplayHelper wm = new DisplayHelper();
        int[] Sizes = wm.getScreenSize(this);
        // Width is four fifths of the screen width, e.g. 1080 gives 864. Actions 1 to 4 use the
        // screen height divided by 2.5, e.g. 1920 gives 768. Other actions use the width minus a
        // sixth, e.g. 1080 gives 900.
        params.width = Sizes[0] - (Sizes[0] / 5);
        if (action == 1 || action == 2 || action == 3 || action == 4) {
            params.height = (int) (Sizes[1] / 2.5);
        } else {
            params.height = Sizes[0] - (Sizes[0] / 6);
        }
        dialog.show();

        // The size is applied after show(). Keep it after the call, so the computed size is the
        // last one set on the window.
        dialog.getWindow().setAttributes(params);

    }

    public void redoCanvasButtonClickHandler(View view) {
        try {
           canvasHistory.redo();
        }
        catch (Exception e)
        {
            if(debugMode)
                e.printStackTrace();
        }
    }

    /**
     * Works on this activity's own interstitialAd, not on adHelper. Nothing happens once
     * adShownCount reaches 20. adLoaded is cleared before show(), so each load is shown at most
     * once. Exceptions are ignored even in debugMode.
     */
    public void loadInterstitialAd() {
        try {
            if(adsDisabled)
                return;
        }
        catch (Exception e)
        {
            if(debugMode)
                e.printStackTrace();
            return;
        }
        try {
            if (adShownCount < 20) {
                if (adsEnabled && !adLoaded) {

                    interstitialAd.loadAd();
                }
                if (adsEnabled && adLoaded) {
                    adLoaded = false;
                    interstitialAd.show();

                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    public void savePicturebuttonClickListener(View view) {
        // Checked only on API 23 and up, where storage access is a runtime permission. 0 is
        // PERMISSION_GRANTED. Request code 13 is for saving and 14 for sharing.
        int galleryPermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (Build.VERSION.SDK_INT >= 23 && galleryPermission != 0) {
            needsStoragePermission = true;
            requestStoragePermission(13);
        } else {


            showConfirmDialog("Sure to Save Creation?", 3);
        }
    }

    public void setWallpaperButtonClickListener(View view) {
        try {
            showConfirmDialog("Sure to set Current Card as Wallpaper?", 1);
        }
        catch (Exception e)
        {
            if(debugMode)
                e.printStackTrace();
        }
    }

    public void sharePicturebuttonClickListener(View view) {

        try {
            int storagePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (Build.VERSION.SDK_INT >= 23 && storagePermission != 0) {
                needsStoragePermission = true;
                requestStoragePermission(14);
            } else {
                sharePicture2();
            }
        }
        catch (Exception e)
        {
            if(debugMode)
                e.printStackTrace();
        }
    }

    /**
     * Reverses the shift made by stickerScrollView. The view's screen y is reduced by fontIndex,
     * the offset applied there. If the top of the rotated bounds is above the scroll view's top,
     * the view is scrolled back by a quarter of that gap and the scroll view grows by the same
     * amount.
     */
    public void stickerRemoveScrollViewPosition(final View v)
    {
        try {
            int[] coords = new int[2];
            canvasScroll.getLocationOnScreen(coords);

            final float scrollY = coords[1];
            float width = v.getWidth();
            float height = v.getHeight();
            float x_position = v.getX();
            float y_position = v.getY() + scrollY - fontIndex;
            float angle;

            if (v instanceof ResizableStickerView)
                angle = ((ResizableStickerView) v).getRotation();
            else
                angle = ((AutofitTextRel) v).getRotation();

            // Bounding box of the rotated view, to find its visible top edge
            android.graphics.Matrix matrix1 = new android.graphics.Matrix();
            RectF rectF2 = new RectF(x_position, y_position, x_position + width, y_position + height);
            matrix1.postRotate(angle, x_position + width / 2, y_position + height / 2);

            matrix1.mapRect(rectF2);

            // mapRect returns a sorted rectangle, so this is its top edge. min() still holds if
            // that changes.
            float fontTop = Math.min(rectF2.top, rectF2.bottom);

            if (scrollY > fontTop) {
                float fontMid = (int) (scrollY - fontTop);

                try {

                    float SvY = canvasScroll.getScrollY();
                    if (SvY > 0) {
                        // (int) fontMid / 4 is integer division. Example: a gap of 83 px scrolls
                        // back 20 px.
                        float final_RVHeight = (SvY - ((int) fontMid / 4));
                        if (final_RVHeight >= 0) {
                            canvasScroll.smoothScrollTo(0, (int) final_RVHeight);
                            canvasScroll.getLayoutParams().height = (int) (canvasScroll.getHeight() + (fontMid / 4));
                            canvasScroll.postInvalidate();
                            canvasScroll.requestLayout();
                        } else {
                            fontIndex = 0;
                            RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            rLParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            canvasScroll.setLayoutParams(rLParams);
                            canvasScroll.postInvalidate();
                            canvasScroll.requestLayout();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the touched sticker or text above the panel that covers the canvas: bottomBarLayout
     * for stickers, controlPanel for text. It takes the lowest edge of the rotated bounds on
     * screen, minus the current scroll, capped at the scroll view's bottom. If that edge is below
     * the panel's top, the overflow goes into fontIndex and the scroll view is moved up, or shrunk
     * and scrolled. Exceptions here are dropped silently.
     */
    public void stickerScrollView(View v) {
        if (v != null)
        {
            try {
                int[] coordinate = new int[2];
                v.getLocationOnScreen(coordinate);

                float width = v.getWidth();
                float height = v.getHeight();

                float angle;

                if (v instanceof ResizableStickerView)
                    angle = ((ResizableStickerView) v).getRotation();
                else
                    angle = ((AutofitTextRel) v).getRotation();

                if (canvasScroll != null) {
                    int[] mCoordinate = new int[2];
                    canvasScroll.getLocationOnScreen(mCoordinate);
                    rotationAngle2 = mCoordinate[1];
                    float x_position = v.getX();
                    float y_position = v.getY() + rotationAngle2;
                    statusBarOffset = rotationAngle2 - DpUtils.dpToPx(this, 0);

                    // Bounding box of the rotated view, to find its lowest edge on screen
                    android.graphics.Matrix matrix2 = new android.graphics.Matrix();
                    RectF rectF = new RectF(x_position, y_position, x_position + width, y_position + height);
                    matrix2.postRotate(angle, x_position + width / 2, y_position + height / 2);
                    matrix2.mapRect(rectF);

                    int fontLift = coordinate[1];
                    float fontdown = Math.max(rectF.top, rectF.bottom);
                    float SvY = canvasScroll.getScrollY();
                    if (SvY > 0) {
                        fontdown = fontdown - SvY;
                    }
                    float Height = 0;

                    int[] Coords = new int[2];
                    if (v instanceof ResizableStickerView) {
                        bottomBarLayout.getLocationOnScreen(Coords);
                    } else {
                        controlPanel.getLocationOnScreen(Coords);
                    }
                    Height = Coords[1];
                    float SvTop = rotationAngle2 + canvasScroll.getHeight();
                    if (SvTop < fontdown)
                        fontdown = rotationAngle2 + canvasScroll.getHeight();

                    // The view is hidden behind the control panel: move or shrink the scroll view
                    if (fontdown > Height) {
                        fontIndex = (int) (fontdown - Height);
                        if (fontIndex < statusBarOffset) {
                            canvasScroll.setY((rotationAngle2 - DpUtils.dpToPx(this, 0)) - fontIndex);
                        }
                        else
                        {
                            // Used when the overflow is larger than the scroll view's top offset.
                            // The excess is taken off the height and added to the scroll position.
                            // Example: overflow 200, offset 150, so the height loses 50, the
                            // scroll grows by 50, and fontIndex becomes the new scroll target.
                            int NSVY = (int) (fontdown - statusBarOffset - Height);
                            int RVHeight = canvasScroll.getHeight() - NSVY;
                            int nSy= (canvasScroll.getScrollY() + NSVY);

                            RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            canvasScroll.setLayoutParams(rLParams);
                            canvasScroll.postInvalidate();
                            canvasScroll.requestLayout();

                            fontIndex= nSy;
                            canvasScroll.getLayoutParams().height = RVHeight;
                            canvasScroll.postInvalidate();
                            canvasScroll.requestLayout();



                        }
                        // Posted, so the scroll runs on a later message, after the layout changes
                        // above were requested. fontIndex is read when the runnable runs, not when
                        // it is posted.
                        canvasScroll.post(new Runnable() {
                            @Override
                            public void run()
                            { canvasScroll.smoothScrollTo( 0, fontIndex); }
                        });
                    }

                }
            } catch (Exception e)
            {
            }
        }
    }


    /**
     * The request code 98 is also sent as the "code" extra, and the card orientation goes along as
     * "ORIENTATION". Ad errors are caught on their own, so the categories screen still opens.
     */
    public void stickersButtonClickListener(View view) {
        try {
            resetEditorPanels();
            final Intent intent = new Intent(getApplicationContext(), ImageCategoriesActivity.class);
            intent.putExtra("code", 98);
            intent.putExtra("category", 0);
            intent.putExtra("ORIENTATION", cardOrientation);
            try {
                if(!adsDisabled) {
                    if (adShownCount < 20) {
                        showInterstitialAd();
                    }
                }
            }
            catch (Exception ignored)
            {
            }
            startActivityForResult(intent, 98);
        }
        catch (Exception e)
        {
            if(debugMode)
                e.printStackTrace();
        }

    }

    /**
     * Each call builds a new dialog and replaces textDialog. Empty input adds nothing but still
     * closes the dialog.
     */
    public void textButtonClickListener(View view) {
        try {
            this.textDialog = new Dialog(this);
            this.textDialog.setCancelable(false);
            this.textDialog.setCanceledOnTouchOutside(false);
            this.textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.textDialog.setContentView(LayoutIds.dialogAddText);
            this.textDialog.getWindow().setBackgroundDrawable((new ColorDrawable(0)));
            final AutoCompleteTextView textInput = (AutoCompleteTextView) this.textDialog.findViewById(IdRes.textInput);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), LayoutIds.dropdownItem, getResources().getStringArray(ItemLayoutIds.textSuggestions));
            textInput.setAdapter(arrayAdapter);
            // The suggestion list opens on every touch. Returning false lets the field still
            // handle the touch itself.
            textInput.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        textInput.showDropDown();
                    } catch (Exception e)
                    {
                        if(debugMode)
                            e.printStackTrace();
                    }
                    return false;
                }
            });
            textInput.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        textInput.dismissDropDown();
                    } catch (Exception e)
                    {
                        if(debugMode)
                            e.printStackTrace();
                    }
                }
            });
            Button okButton = (Button) this.textDialog.findViewById(IdRes.addTextButton);
            okButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (textInput.getText().length() != 0) {
                            Toast.makeText(getApplicationContext(), "Double click to Edit!!", Toast.LENGTH_SHORT).show();
                            String Str_Text = textInput.getText().toString();
                            try {
                                SpannableString spannableString = new SpannableString(Str_Text);
                                TextInfo textInfo = new TextInfo();

                                // New text starts at a third of the screen width, at y 0, with a
                                // 250 by 100 dp box.
                                textInfo.setXPos(screenWidth / 3);
                                textInfo.setYPos(0);
                                textInfo.setWidth(DpUtils.dpToPx(MainActivity.this, 250));
                                textInfo.setHeight(DpUtils.dpToPx(MainActivity.this, 100));
                                textInfo.setText(spannableString);
                                textInfo.setFontName("default.ttf");
                                textInfo.setTextColor(BundleKeys.defaultTextColor);
                                textInfo.setTextAlpha(100);
                                textInfo.setShadowColor(BundleKeys.defaultShadowColor);
                                textInfo.setShadowProgress(0);
                                textInfo.setBgColor(0);
                                textInfo.setBgDrawable("0");
                                textInfo.setBgAlpha(255);

                                textInfo.setRotation(0);
                                textInfo.setExtraText("");

                                if (hasPendingEdit) {
                                    hasPendingEdit = false;
                                }

                                // The seek bars below are set to the same 45, 45 and 180, so the
                                // controls match the new text.
                                textInfo.setXRotateProgress(45);
                                textInfo.setYRotateProgress(45);
                                textInfo.setZRotateProgress(180);
                                textInfo.setCurveProgress(0);

                                alphaSeekBar2.setProgress(45);
                                alphaSeekBar3.setProgress(45);
                                spacingSeekBar.setProgress(180);
                                rotationSeekBar.setProgress(250);
                                alignSeekBar.setProgress(0);
                                blurSeekBar.setProgress(0);
                                AutofitTextRel rel = new AutofitTextRel(MainActivity.this);
                                stickerContainer.addView(rel);
                                rel.setTextInfo(textInfo, false);
                                rel.setId(View.generateViewId());
                                rel.setOnTextChangeListener(MainActivity.this);
                                rel.setBorderVisibility(false);
                                // The parent size given is 50 px larger than the container on each
                                // side.
                                rel.setParentSize(stickerContainer.getWidth() + 50, stickerContainer.getHeight() + 50);
                                // After addView the new text is the last child with its border
                                // hidden. It gets a border and becomes selectedText.
                                int childCount = stickerContainer.getChildCount();
                                if (childCount != 0) {
                                    View child = stickerContainer.getChildAt(childCount - 1);
                                    if (child instanceof AutofitTextRel && !((AutofitTextRel) child).getBorderVisibility()) {
                                        ((AutofitTextRel) child).setBorderVisibility(true);
                                        selectedText = ((AutofitTextRel) child);
                                    }
                                }
                                // The text panel is shown and set up only the first time, while it
                                // is still hidden.
                                if (bottomPanel3.getVisibility() == View.GONE) {
                                    bottomPanel3.setVisibility(View.VISIBLE);
                                    bottomPanel3.startAnimation(fadeInAnimation);
                                    initTextControls();
                                }
                            }
                            catch (Exception e)
                            {

                            }
                        }
                        if (textDialog != null && textDialog.isShowing()) {
                            textDialog.dismiss();
                            textDialog = null;
                        }
                    } catch (Exception e)
                    {
                        if(debugMode)
                            e.printStackTrace();
                    }
                }
            });
            Button OtherButton = (Button) this.textDialog.findViewById(IdRes.cancelTextButton);

            OtherButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (textDialog != null && textDialog.isShowing()) {
                            textDialog.dismiss();
                            textDialog = null;
                        }
                    }
                    catch (Exception e)
                    {
                        if(debugMode)
                            e.printStackTrace();
                    }
                }
            });

            this.textDialog.show();
        }
        catch (Exception e)
        {
            if(debugMode)
                e.printStackTrace();
        }
    }

    /**
     * Classifies cardBitmap with a 100 px margin. Taller by more than 100 is Portrait. Wider by at
     * least 100 is Landscape. Anything else is Square, e.g. 1000 by 1080 differs by 80.
     * isHorizontal becomes true when the screen orientation does not suit the card (1 is portrait,
     * 2 is landscape). Only then is the dialog shown. Otherwise the card is applied at once.
     */
    void showOrientationChangeDialog(String label, final int action) {
        // cardBitmap must be set before this is called. Its size and the screen orientation are
        // read once, here, and captured by the listeners.
        int cardHeight= cardBitmap.getHeight();
        int cardWidth= cardBitmap.getWidth();
        int orientation= getResources().getConfiguration().orientation;
        boolean isHorizontal=false;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialogConfirm);
        dialog.setCancelable(false);

        TextView messageView = (TextView) dialog.findViewById(IdRes.dialogMessage);
        messageView.setText(Html.fromHtml("<font color='#000000'>Current changes will be lost due to orientation change, Sure to select new card?</font>"));


        dialog.getWindow().setBackgroundDrawable((new ColorDrawable(0)));
        dialog.findViewById(IdRes.dialogYesButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {



                dialog.cancel();
                cardImageView.setImageBitmap(null);
                canvasImage.setImageBitmap(null);
                // if card horizontal


                if (cardHeight <= cardWidth && cardHeight != cardWidth) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        // The layout is inflated again after the orientation request, so initViews
                        // must run before the card is applied to the views below.
                        setContentView(LayoutIds.activityMain);
                        initViews();
                        cardOrientation=2;

                    }
                }
                // if card vertical
                else {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setContentView(LayoutIds.activityMain);
                        initViews();

                        cardOrientation=1;
                    }
                }



                onBitmapReady(cardBitmap);
               cardImageView.setImageBitmap(cardBitmap);
                updateStickerAlpha();

            }

        });

        dialog.findViewById(IdRes.dialogNoButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining puts cardBitmap back to the bitmap currently shown. This needs
                // cardImageView to hold a BitmapDrawable.
                cardBitmap= ((BitmapDrawable) cardImageView.getDrawable()).getBitmap();


            }

        });


            if (cardHeight - cardWidth > 100) {
                orientationName = "Portrait";
                if (orientation == 2) {
                    isHorizontal = true;
                }

            } else if (Math.abs(cardHeight - cardWidth) >= 100 && cardHeight != cardWidth) {
                orientationName = "Landscape";
                if (orientation == 1) {
                    isHorizontal = true;
                }
            } else {
                orientationName = "Square";
                if (orientation == 2) {
                    isHorizontal = true;
                }
            }
            if(isHorizontal==false)
            {

                cardImageView.setImageBitmap(null);
                canvasImage.setImageBitmap(null);
                onBitmapReady(cardBitmap);
                cardImageView.setImageBitmap(cardBitmap);
                updateStickerAlpha();
            }
            else {
                dialog.show();
            }


    }

}

package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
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
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.imageLib.Main.BitmapHolder;
import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.imageLib.Main.SlideAnimator;
import com.rallarel.resources.ColorRes;
import com.rallarel.resources.IdRes;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.view.DpUtils;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.TextDecorator;
import com.rallarel.textDecorator.TextDecoratorConfig;
import com.rallarel.textDecorator.TextEditListener;
import com.rallarel.textDecorator.TextSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextInfo;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.BundleKeys;
import com.rallarel.velosyscrop.BaseCropActivity;
import java.util.HashMap;

/**
 * Editor screen. Stickers and texts are children of stickerContainer. An AutofitTextRel counts as
 * selected when getBorderVisibility() is true, and the apply-to-texts methods change every
 * selected text at once.
 */
public class MainActivity extends BaseCropActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback,
        SeekBar.OnSeekBarChangeListener,
        ResizableStickerView.OnStickerListener, AutofitTextRel.OnTextRelListener,
        TextEditListener, TextSelectListener, ColorSeekBar.OnColorChangedListener {

    /**
     * These static fields are shared by every instance in the process. onActivityResult overwrites
     * orientation and selectedImageId for request 99.
     */
    public static int selectedImageId;
    public static String orientation = "portrait";
    public static int adjustedSize = 720;
    public static boolean debugMode;
    private static String cachedPath;
    public static StickerView selectedSticker;
    public static ResizableStickerView activeResizableSticker;
    public Bitmap foregroundBitmap;
    private Animation fadeOutAnimation;
    private SeekBar alphaSeekBar;
    private LinearLayout upperToolsLayout;
    private Bitmap cardBitmap;
    private Animation fadeInAnimation;
    private LinearLayout bottomBar;
    private LinearLayout lowerToolsLayout;
    private RelativeLayout tabContainer;
    private RelativeLayout colorSeekBarLayout;
    private String[] tabTitles;
    private LinearLayout detailPanel;
    private TextDecorator textDecorator;
    private View colorPanel;
    private View bottomBarView;
    private TextView titleTextView;
    public CameraPreview cameraHelper;
    SeekBar curveSeekBar;
    private LinearLayout bottomPanelLayout;
    private int shadowColor;
    private SlideAnimator filterController;
    public ScrollView mainScrollView;
    SeekBar rotationSeekBar;
    HashMap<Integer, Object> decodedBitmaps;
    public Button toggleButton;
    SeekBar skewXSeekBar;
    SeekBar xRotationSeekBar;
    SeekBar skewYSeekBar;
    public RelativeLayout stickerContainer;
    SeekBar yRotationSeekBar;
    SeekBar skewZSeekBar;
    SeekBar zRotationSeekBar;
    LinearLayout borderOptionsPanel;
    private TabLayout tabLayout;
    LinearLayout scrollPanel;
    private TextDecoratorConfig textDecoratorConfig;
    LinearLayout colorOptionsPanel;
    private ScrollView canvasScroll;
    private SeekBar blurSeekBar;
    int activeTab;
    private View currentTextView;
    private ViewPager viewPager;
    private boolean hasPendingEdit;
    private boolean keepTextSelection;
    private SeekBar opacitySeekBar;
    DisplayMetrics displayMetrics;
    LinearLayout toolsPanel;
    LinearLayout colorPickerPanel;
    private ImageButton flipButton;
    LinearLayout borderPanel;
    // Most recently selected text object
    AutofitTextRel selectedText;
    LinearLayout fontPanel;
    private ImageButton undoButton;
    LinearLayout extraBottomBar;
    private String imagePath;
    LinearLayout effectPanel;
    private Button cancelButton;
    private Bitmap currentBitmap;
    private Typeface currentTypeface;
    private BitmapHolder bitmapHolder;
    private String imageUri;
    RelativeLayout textOptionsPanel;
    private FrameLayout previewContainer;
    private SeekBar alignSeekBar;
    private RelativeLayout menuLayout;
    public ImageView cardImageView;
    private SeekBar contrastSeekBar;
    public SurfaceView previewSurface = null;
    public boolean cameraCaptureRequested = false;
    private boolean isCapturing = false;
    private boolean hasPendingResult = false;
    private int screenWidth = 0;
    public int screenHeight = 0;
    private String currentText = "";
    String fontName;
    private int shadowOffsetX;
    private int shadowOffsetY;
    int selectedShadowColor;
    String backgroundColorText;
    int backgroundAlpha;
    int bottomShaderColor;
    float rotationAngle;
    private int fontIndex;
    private String pendingSavePath;
    String extraTextValue;
    String selectedCategory;
    private TextView[] tabLabels;
    RelativeLayout[] tabIndicators;
    private View selectedTab;
    Camera.ShutterCallback shutterCallback;
    Camera.PictureCallback pictureCallback;
    Camera.PictureCallback jpegPictureCallback;

    /**
     * The tag must be "show" or "hide". A null tag throws, and the catch hides it unless debugMode
     * is on. Showing slides in the button before the scroll view, the reverse of the hiding order.
     */
    public void hideAndShowScrollViewButtonsAnimationButtonClickListener(View v) {
        try {
            if (toggleButton.getTag().equals("show")) {
                toggleButton.setTag("hide");
                filterController.slideOut(mainScrollView);
                filterController.slideOut(toggleButton);
            } else {
                toggleButton.setTag("show");
                filterController.slideIn(toggleButton);
                filterController.slideIn(mainScrollView);
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Puts a copy of the active sticker's original bitmap onto the canvas.
     */
    public void reloadOriginalBitmap() {
        try {
            currentBitmap = activeResizableSticker.getOriginalBitmap();
            // A recycled bitmap cannot be copied. The canvas gets its own immutable ARGB_8888 copy
            // rather than the sticker's original.
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                Bitmap copy = currentBitmap.copy(Bitmap.Config.ARGB_8888, false);
                setCanvasBitmap(copy);
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects the tab whose view ID matches {@code tabId} and highlights its indicator.
     */
    public void selectTab(int tabId) {
        // tabLabels and tabIndicators must be index-aligned and of equal length. The matching tab
        // gets tabColor text and a transparent indicator (0). Every other tab gets white text (-1
        // is 0xFFFFFFFF) and a tabColor indicator. If no ID matches, every tab takes the
        // unselected style.
        for (int i = 0; i < tabLabels.length; i++) {
            if (tabLabels[i].getId() == tabId) {
                tabLabels[i].setTextColor(ContextCompat.getColor(this, ColorRes.tabColor));
                tabIndicators[i].setBackgroundColor(0);
            } else {
                tabLabels[i].setTextColor(-1);
                tabIndicators[i].setBackgroundColor(ContextCompat.getColor(this, ColorRes.tabColor));
            }
        }
    }


    @Override
    public void onProgressChanged2(SeekBar seekBar, int progress, int extra) {
        if (seekBar.getId() == IdRes.shadowColorSeekBar) {
            // Colour changes apply only once all four shadow values are non-zero. Otherwise this
            // call sets defaults and drops its progress, so the first move of the bar only sets
            // the defaults. A progress of 0 makes shadowColor 0, which sends the next call back to
            // the defaults.
            if (selectedShadowColor != 0 && shadowOffsetX != 0 && shadowOffsetY != 0 && shadowColor != 0) {
                shadowColor = progress;
                int count = stickerContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = stickerContainer.getChildAt(i);
                    if (view instanceof AutofitTextRel && ((AutofitTextRel) view).getBorderVisibility()) {
                        ((AutofitTextRel) view).setTextShadowColor(shadowColor);
                        selectedShadowColor = shadowColor;
                    }
                }
            } else {
                // First use: fall back to default shadow values
                selectedShadowColor = 1;
                // -16777216 is 0xFF000000, opaque black. With selectedShadowColor 1 and offsets 2,
                // all four checks above now pass.
                shadowColor = -16777216;
                shadowOffsetX = 2;
                shadowOffsetY = 2;
            }
        } else if (seekBar.getId() == IdRes.shadowBlurSeekBar) {
            applyShadowBlur(progress);
        } else if (seekBar.getId() == IdRes.shadowOpacitySeekBar) {
            applyShadowOpacity(progress);
        }
    }


    /**
     * Applies the given text shader to all currently selected text stickers.
     */
    public void applyShaderToTexts(Shader textShader) {
        int count = stickerContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof AutofitTextRel && ((AutofitTextRel) view).getBorderVisibility()) {
                ((AutofitTextRel) view).setTextShader(textShader);
            }
        }
    }


    /**
     * The font is applied to the texts before the category selection is updated.
     */
    @Override
    public void onTextStyleChanged(String style, String fontPath) {
        applyFontToAllTexts(fontPath);
        selectFontCategory(style);
    }

    /**
     * Passes the given rotation values and curve to all selected text stickers.
     */
    public void applyRotationToTexts(float xRotation, float yRotation, float zRotation, int curve) {
        int count = stickerContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof AutofitTextRel && ((AutofitTextRel) view).getBorderVisibility()) {
                ((AutofitTextRel) view).applyRotation(xRotation, yRotation, zRotation, curve);
            }
        }
    }

    /**
     * Releases view references and cached data, then asks the runtime to collect garbage.
     */
    public void releaseViews() {
        // After this runs, the fields set to null here throw on any later use, so call it only
        // when the screen is finished. OutOfMemoryError is an Error, not an Exception, so it needs
        // its own catch. The gc calls run even when clearing throws.
        try {
            Glide.c(this).b();
            stickerContainer = null;
            tabContainer = null;
            textOptionsPanel = null;
            menuLayout = null;
            fadeInAnimation = null;
            fadeOutAnimation = null;
            skewXSeekBar = null;
            skewYSeekBar = null;
            skewZSeekBar = null;
            rotationSeekBar = null;
            xRotationSeekBar = null;
            yRotationSeekBar = null;
            zRotationSeekBar = null;
            curveSeekBar = null;
            alphaSeekBar = null;
            contrastSeekBar = null;
            alignSeekBar = null;
            bottomBar = null;
            currentTypeface = null;
            currentTextView = null;
            selectedTab = null;
            tabTitles = null;
            toolsPanel = null;
            colorOptionsPanel = null;
            colorPickerPanel = null;
            fontPanel = null;
            effectPanel = null;
            borderOptionsPanel = null;
            detailPanel = null;
            colorPanel = null;
            scrollPanel = null;
            bottomBarView = null;
            colorSeekBarLayout = null;
            borderPanel = null;
            bottomPanelLayout = null;
            textDecorator = null;
            previewContainer = null;
            cancelButton = null;
            bitmapHolder = null;
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Takes a camera picture if the preview is running, then starts {@link SaveImageTask}.
     */
    public void sharePicture() {
        // Panels are reset, edit mode is turned off and the card image is set to full alpha (255)
        // before any capture or save starts.
        try {
            deselectAll();
            resetPanels();
            if (selectedSticker != null) {
                selectedSticker.setEditMode(false);
                cardImageView.setImageAlpha(255);
                cardImageView.invalidate();
            }
            try {
                if (cameraCaptureRequested && cameraHelper != null && cameraHelper.camera != null) {
                    cameraCaptureRequested = false;
                    // The flag is cleared before takePicture, so a repeated share does not fire a
                    // second capture. takePicture returns before its callbacks run, so
                    // SaveImageTask below starts without waiting for them.
                    cameraHelper.camera.takePicture(shutterCallback, pictureCallback, jpegPictureCallback);
                } else {
                    if (debugMode) {
                        Log.i("", "camera preview not running in sharePicturebuttonClickListener()");
                    }
                }
                // isCapturing is set whether or not a picture was requested.
                isCapturing = true;
            } catch (Exception e) {
            }
            // The save task starts whether or not a capture was requested.
            new SaveImageTask(this).execute();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each request code has its own branch. Request 80 is checked after the chain, apart from it.
     * Any exception that reaches the outer catch is swallowed unless debugMode is on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        try {
            if (requestCode == 0 && resultCode == RESULT_OK && imageReturnedIntent != null) {
                String path = getFilePathIfNotSkipped(imageReturnedIntent, false);
                // The old foreground bitmap is recycled before a new image replaces it.
                if (foregroundBitmap != null && !foregroundBitmap.isRecycled()) {
                    foregroundBitmap.recycle();
                    foregroundBitmap = null;
                }
                if (debugMode) {
                    Log.v("", "m_imageViewForeground screen width = " + screenWidth + " height = " + screenHeight);
                }
                if (previewSurface != null) {
                    previewSurface.setVisibility(View.GONE);
                }
                cameraCaptureRequested = false;
                if (path != null) {
                    // The path is only stored here and flagged for later handling. The return
                    // skips the permission check at the end.
                    hasPendingResult = true;
                    currentText = path;
                    return;
                }
            } else if (requestCode == 6 && resultCode == RESULT_OK) {
                // This branch does not check the intent for null. A null intent ends in the outer
                // catch.
                Bundle bundle = imageReturnedIntent.getExtras();
                int imageId = bundle.getInt(BundleKeys.IMAGE_ID);
                String category = bundle.getString(BundleKeys.IMAGE_CATEGORY);
                int opacity = bundle.getInt(BundleKeys.IMAGE_ALPHA);
                applyBackgroundFromExtras(imageId, category, opacity);
                return;
            } else if (requestCode == 90 && resultCode == RESULT_OK && imageReturnedIntent != null) {
                String greetingText = imageReturnedIntent.getExtras().getString("greetings_text");
                try {
                    Toast.makeText(getApplicationContext(), "Double click to Edit!!", Toast.LENGTH_SHORT).show();
                    SpannableString spannableString = new SpannableString(greetingText);

                    TextInfo textInfo = new TextInfo();
                    // Integer division places the text at one third of the screen width, at the
                    // top. For example, a screenWidth of 1080 gives x = 360. Width and height are
                    // 250 dp and 100 dp converted to pixels.
                    textInfo.setXPos(screenWidth / 3);
                    textInfo.setYPos(0);
                    textInfo.setWidth(DpUtils.dpToPx(this, 250));
                    textInfo.setHeight(DpUtils.dpToPx(this, 100));

                    textInfo.setText(spannableString);
                    textInfo.setFontName("default.ttf");
                    textInfo.setTextColor(BundleKeys.DEFAULT_TEXT_COLOR);
                    textInfo.setTextAlpha(100);
                    textInfo.setShadowColor(BundleKeys.DEFAULT_SHADOW_COLOR);
                    textInfo.setShadowProg(0);
                    textInfo.setBgDrawable(0);
                    textInfo.setBgColor("0");
                    textInfo.setBgAlpha(255);
                    textInfo.setRotation(0);
                    textInfo.setExtraText("");

                    if (hasPendingEdit) {
                        hasPendingEdit = false;
                    }
                    // TextInfo gets curve 0 while the curve bar is set to 250. By the mapping used
                    // for edits, bar 250 stands for curve 0.
                    textInfo.setXRotateProg(45);
                    textInfo.setYRotateProg(45);
                    textInfo.setZRotateProg(180);
                    textInfo.setCurveRotateProg(0);

                    xRotationSeekBar.setProgress(45);
                    yRotationSeekBar.setProgress(45);
                    zRotationSeekBar.setProgress(180);
                    curveSeekBar.setProgress(250);
                    alignSeekBar.setProgress(0);
                    blurSeekBar.setProgress(0);

                    AutofitTextRel autofitTextRel = new AutofitTextRel(this);

                    stickerContainer.addView(autofitTextRel);
                    autofitTextRel.setTextInfo(textInfo, false);
                    autofitTextRel.setId(View.generateViewId());
                    autofitTextRel.setOnTextRelListener(this);
                    autofitTextRel.setBorderVisibility(false);
                    // This container size is 50 px larger on each axis than the container. The
                    // edit-result branch below passes the exact size.
                    autofitTextRel.setContainerSize(stickerContainer.getWidth() + 50, stickerContainer.getHeight() + 50);
                    // The view added just above is the last child, and its border was turned off,
                    // so this selects the new text and makes it selectedText. Texts that were
                    // already selected stay selected.
                    int childCount = stickerContainer.getChildCount();
                    if (childCount != 0) {
                        // Get the last child view
                        View lastChild = stickerContainer.getChildAt(childCount - 1);
                        if (lastChild instanceof AutofitTextRel && !((AutofitTextRel) lastChild).getBorderVisibility()) {
                            ((AutofitTextRel) lastChild).setBorderVisibility(true);
                            selectedText = (AutofitTextRel) lastChild;
                        }
                    }

                    // The fade-in runs only when the panel is hidden, so it does not replay on a
                    // panel that is already visible.
                    if (textOptionsPanel.getVisibility() == View.GONE) {
                        textOptionsPanel.setVisibility(View.VISIBLE);
                        textOptionsPanel.startAnimation(fadeInAnimation);
                        updateBottomPanel();
                    }
                } catch (Exception e) {
                }
            } else if (requestCode == 1 && resultCode == RESULT_OK && imageReturnedIntent != null) {
                hasPendingResult = true;
            } else if (requestCode == 99 && resultCode == RESULT_OK && imageReturnedIntent != null) {
                Bundle bundle = imageReturnedIntent.getExtras();
                int imageId = bundle.getInt("id");
                String category = bundle.getString("category");
                orientation = category;
                selectedImageId = imageId;

                cardBitmap = Bitmap.createBitmap(loadBackgroundBitmap(imageId, category).get());
                try {
                    showOrientationChangeDialog("", 0);
                } catch (Exception e) {
                }

            } else if (requestCode == 98 && resultCode == RESULT_OK && imageReturnedIntent != null) {
                Bundle bundle = imageReturnedIntent.getExtras();
                int imageId = bundle.getInt("id");
                String category = bundle.getString("category");
                // A negative id adds no sticker.
                if (imageId >= 0) {
                    try {
                        Bitmap stickerBitmap = loadStickerBitmap(imageId, category).get();
                        addTextSticker("0", "", stickerBitmap, true);
                    } catch (Exception e) {
                    }
                }
            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                try {
                    // Without a cached path, nothing is decoded and the user is asked to try
                    // again.
                    if (cachedPath != null) {
                        imagePath = cachedPath;
                        imageUri = imagePath;
                    } else {
                        Toast.makeText(getApplicationContext(), "Please try again!!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The first decode is a full-size decode into currentBitmap. It also fills
                    // outWidth and outHeight, and calculateSampleSize reads them with the target
                    // adjustedSize. No decode runs while inJustDecodeBounds is true, so the bounds
                    // it sees come from that first decode. The second decode then replaces
                    // currentBitmap with the sampled one.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;

                    currentBitmap = BitmapFactory.decodeFile(imageUri, options);

                    options.inJustDecodeBounds = true;

                    options.inSampleSize = calculateSampleSize(options, adjustedSize);

                    // Decode bitmap with inSampleSize set
                    options.inJustDecodeBounds = false;

                    currentBitmap = BitmapFactory.decodeFile(imagePath, options);
                    // Exif orientation is applied to currentBitmap before it becomes a sticker, so
                    // the sticker gets the corrected bitmap.
                    applyExifOrientation();
                    addStickerFromBitmap(currentBitmap, false, false);
                } catch (Exception e) {
                }
            } else if (requestCode == 91 && resultCode == RESULT_OK && imageReturnedIntent != null) {
                Uri uri = imageReturnedIntent.getData();
                Bitmap bitmap360;
                // If getBitmap throws, the exception skips the inner try and goes straight to the
                // outer catch.
                bitmap360 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                try {
                    // The bitmap is resized only when a side exceeds 720, with a bound of 720 by
                    // 720. Smaller images are used as they are.
                    Bitmap resizedBitmap = bitmap360.getWidth() > 720 || bitmap360.getHeight() > 720 ? BitmapUtils.resizeBitmap(bitmap360, 720, 720).get() : bitmap360;
                    addTextSticker("0", "", resizedBitmap, true);
                } catch (Exception e) {
                }
            } else if ((requestCode == 500 || requestCode == 100) && resultCode == RESULT_OK && imageReturnedIntent != null) {
                try {
                    Bundle bundle = imageReturnedIntent.getExtras();
                    TextInfo textInfo = new TextInfo();
                    // Missing keys fall back to the same defaults the greeting branch uses: 250 by
                    // 100 dp, alpha 100, background "0" at alpha 255.
                    textInfo.setXPos(bundle.getFloat(BundleKeys.X_POS, 0));
                    textInfo.setYPos(bundle.getFloat(BundleKeys.Y_POS, 0));
                    textInfo.setWidth(bundle.getInt(BundleKeys.WIDTH, DpUtils.dpToPx(this, 250)));
                    textInfo.setHeight(bundle.getInt(BundleKeys.HEIGHT, DpUtils.dpToPx(this, 100)));
                    textInfo.setText(new SpannableString(bundle.getString(BundleKeys.TEXT, "")));
                    textInfo.setFontName(bundle.getString(BundleKeys.FONT_NAME, ""));
                    textInfo.setTextColor(bundle.getInt(BundleKeys.TEXT_COLOR, BundleKeys.DEFAULT_TEXT_COLOR));
                    textInfo.setTextAlpha(bundle.getInt(BundleKeys.TEXT_ALPHA, 100));
                    textInfo.setShadowColor(bundle.getInt(BundleKeys.SHADOW_COLOR, BundleKeys.DEFAULT_SHADOW_COLOR));
                    textInfo.setShadowProg(bundle.getInt(BundleKeys.SHADOW_PROG, 0));
                    textInfo.setBgDrawable(bundle.getInt(BundleKeys.BG_DRAWABLE, 0));
                    textInfo.setBgColor(bundle.getString(BundleKeys.BG_COLOR, "0"));
                    textInfo.setBgAlpha(bundle.getInt(BundleKeys.BG_ALPHA, 255));
                    textInfo.setRotation(bundle.getFloat(BundleKeys.ROTATION, 0));
                    textInfo.setExtraText(bundle.getString(BundleKeys.EXTRA_TEXT, ""));
                    fontName = bundle.getString(BundleKeys.FONT_NAME, "");
                    bundle.getInt(BundleKeys.TEXT_COLOR, BundleKeys.DEFAULT_TEXT_COLOR);
                    shadowColor = bundle.getInt(BundleKeys.SHADOW_COLOR, BundleKeys.DEFAULT_SHADOW_COLOR);
                    selectedShadowColor = bundle.getInt(BundleKeys.SHADOW_PROG, 0);
                    bundle.getInt(BundleKeys.TEXT_ALPHA, 100);
                    backgroundColorText = bundle.getString(BundleKeys.BG_COLOR, "0");
                    backgroundAlpha = bundle.getInt(BundleKeys.BG_ALPHA, 255);
                    bundle.getFloat(BundleKeys.ROTATION, 0);
                    bundle.getInt(BundleKeys.BG_DRAWABLE, 0);
                    bundle.getString(BundleKeys.GRAVITY, "C");
                    if (hasPendingEdit) {
                        hasPendingEdit = false;
                    }

                    // When keepTextSelection is set and a text is selected, that text is edited in
                    // place. Otherwise a new text is added with default rotations.
                    if (keepTextSelection && selectedText != null) {
                        textInfo.setXRotateProg(selectedText.getXRotateProg());
                        textInfo.setYRotateProg(selectedText.getYRotateProg());
                        textInfo.setZRotateProg(selectedText.getZRotateProg());
                        textInfo.setCurveRotateProg(selectedText.getCurveRotateProg());
                        xRotationSeekBar.setProgress(selectedText.getXRotateProg());
                        yRotationSeekBar.setProgress(selectedText.getYRotateProg());
                        zRotationSeekBar.setProgress(selectedText.getZRotateProg());
                        try {
                            // The curve bar runs opposite to the stored curve value: 250 stays
                            // 250, any other value v becomes 250 - v. For example, curve 0 gives
                            // 250 and curve 100 gives 150. This matches the defaults elsewhere,
                            // where curve 0 pairs with bar progress 250. If currentTextView is
                            // null or not an AutofitTextRel, the local catch leaves the curve bar
                            // unchanged.
                            int curveProg = ((AutofitTextRel) currentTextView).getCurveRotateProg();
                            // Map the curve value back to a seek bar progress
                            int reversedCurve = curveProg == 250 ? 250 : 250 - ((AutofitTextRel) currentTextView).getCurveRotateProg();
                            curveSeekBar.setProgress(reversedCurve);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The edited text keeps its place. Its rotation and curve are carried
                        // over, and it always ends up with its border visible, which means
                        // selected.
                        selectedText.setTextInfo(textInfo, false);
                        selectedText.setBorderVisibility(false);
                        if (!selectedText.getBorderVisibility()) {
                            selectedText.setBorderVisibility(true);
                        }
                        // The flag is reset so that the next edit result adds a new text instead
                        // of replacing this one.
                        keepTextSelection = false;
                    } else {
                        textInfo.setXRotateProg(45);
                        textInfo.setYRotateProg(45);
                        textInfo.setZRotateProg(180);
                        textInfo.setCurveRotateProg(0);

                        xRotationSeekBar.setProgress(45);
                        yRotationSeekBar.setProgress(45);
                        zRotationSeekBar.setProgress(180);
                        curveSeekBar.setProgress(250);

                        alignSeekBar.setProgress(0);
                        blurSeekBar.setProgress(0);

                        AutofitTextRel autofitTextRel = new AutofitTextRel(this);

                        stickerContainer.addView(autofitTextRel);
                        autofitTextRel.setTextInfo(textInfo, false);
                        autofitTextRel.setId(View.generateViewId());
                        autofitTextRel.setOnTextRelListener(this);
                        autofitTextRel.setBorderVisibility(false);
                        // This is the exact container size, unlike the greeting branch, which adds
                        // 50 px.
                        autofitTextRel.setContainerSize(stickerContainer.getWidth(), stickerContainer.getHeight());

                        int childCount = stickerContainer.getChildCount();
                        if (childCount != 0) {
                            // Get the last child view
                            View lastChild = stickerContainer.getChildAt(childCount - 1);
                            if (lastChild instanceof AutofitTextRel && !((AutofitTextRel) lastChild).getBorderVisibility()) {
                                ((AutofitTextRel) lastChild).setBorderVisibility(true);
                                selectedText = (AutofitTextRel) lastChild;
                            }
                        }
                    }
                    if (textOptionsPanel.getVisibility() == View.GONE) {
                        textOptionsPanel.setVisibility(View.VISIBLE);
                        textOptionsPanel.startAnimation(fadeInAnimation);
                        updateBottomPanel();
                    }
                } catch (Exception e) {
                }
            }

            if (requestCode == 80) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and later, missing any one of camera, read storage or write
                    // storage asks again with code 10.
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        askForPermissions(10);
                    }
                }
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The default back handling is not called, so this method never finishes the screen
        // itself. confirmExit decides what happens.
        confirmExit();
    }
}

package com.rallarel.imageLib.Activities;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.resources.IdRes;
import com.rallarel.ads.InterstitialAdHandler;
import com.rallarel.resources.database.DatabaseHelper;
import com.rallarel.resources.database.DesignLayers;
import com.rallarel.imageLib.Main.BitmapHolder;
import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.sticker_text_control.view.DpUtils;
import com.rallarel.textDecorator.TextDecoratorConfig;
import com.rallarel.textDecorator.TextDecorator;
import com.rallarel.textDecorator.TextSelectListener;
import com.rallarel.textDecorator.TextEditListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextInfo;
import com.rallarel.utils.AnimUtils;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.FontUtils;
import com.rallarel.velosyscrop.BaseCropActivity;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Editor screen in which text (AutofitTextRel) and sticker (ResizableStickerView) layers are
 * stacked in stickerContainer, then captured to an image or saved as design layers. The static
 * fields outlive the activity and are shared by every instance in the process.
 */
public class MainActivity extends BaseCropActivity
        implements
        View.OnClickListener, androidx.core.app.a_2.b_2, SeekBar.OnSeekBarChangeListener,
        ResizableStickerView.StickerListener,
        AutofitTextRel.TextListener, TextEditListener,
        TextSelectListener, ColorSeekBar.OnColorChangedListener {

    /**
     * Static, so this bitmap stays referenced across activity instances until it is replaced.
     */
    public static Bitmap originalBitmap;
    public static int activeCameraId;
    public static String orientation = "portrait";
    public static int maxImageSize = 720;
    public static int defaultTextColor = Color.RED;
    public static InterstitialAdHandler adHelper;
    public static Activity activityInstance;
    public static boolean debugMode;
    public static boolean adsEnabled;
    public static int adShownCount;
    public static boolean bottomBarEnabled;
    public static boolean adsDisabled;
    public static int defaultTextSize = 60;
    private static boolean adLoaded;
    private static String cachedPath;
    public static int stickerCount = 1;
    public static StickerView selectedSticker;
    public Bitmap backupBitmap;
    private Animation fadeOutAnimation;
    private SeekBar alphaSeekBar;
    private LinearLayout bottomPanel;
    private Bitmap sourceBitmap;
    private Animation fadeInAnimation;
    private LinearLayout bottomBar;
    private LinearLayout bottomBar3;
    private RelativeLayout tabContainer;
    private RelativeLayout tabLabelsHolder2;
    private ColorSeekBar colorSeekBar;
    public Button actionButton;
    private String[] tabTitles;
    private LinearLayout panelD;
    ImageButton undoButton;
    private TextDecorator textDecorator;
    private View overlayView;
    ImageButton redoButton;
    private View colorTabView;
    private ViewPager pagerView;
    Runnable scrollRunnable;
    private TextView fontTabLabel;
    public CameraPreview cameraHelper;
    private Handler handler;
    private TextView colorTabLabel;
    private TextView headerTextView;
    SeekBar rotationSeekBar2;
    private LinearLayout alignPanel;
    GradientDrawable.Orientation gradientOrientation;
    String pendingPath;
    SeekBar rotationSeekBar;
    HashMap<Integer, Object> bitmapCache;
    SeekBar skewXSeekBar;
    public ListView filterList;
    SeekBar alphaSeekBar3;
    private long designId;
    SeekBar alphaSeekBar2;
    public RelativeLayout stickerContainer;
    SeekBar seekBarY;
    SeekBar angleSeekBar;
    RelativeLayout overlayLayout;
    SeekBar spacingSeekBar;
    String shapeName;
    private ArrayList<View> stickerViews;
    LinearLayout colorPanel;
    LinearLayout panelC;
    private TextDecoratorConfig textAdapter;
    LinearLayout bottomBar2;
    private ScrollView canvasScroll;
    private SeekBar blurSeekBar;
    int gradientAngle;
    private float filterValue;
    private View defaultTabView;
    private SharedPreferences appPrefs;
    private boolean hasLayers;
    private SeekBar strokeSeekBar;
    private int scrollCheckDelay;
    private RelativeLayout tabLabelsHolder1;
    private SeekBar shadowSeekBar;
    private String finalPath;
    private SeekBar glowSeekBar;
    private ColorSeekBar fillColorBar;
    LinearLayout bottomContainer;
    private ColorSeekBar colorBar;
    private ProgressBar progressBar;
    LinearLayout colorPanel2;
    private ImageButton undoButton2;
    LinearLayout bottomPanel2;
    private ImageButton redoButton2;
    private HorizontalScrollView filterScroll;
    LinearLayout effectPanel;
    private ImageButton flipButton;
    LinearLayout borderPanel;
    private String imagePath;
    LinearLayout borderPanel2;
    private Button cancelButton;
    private Bitmap currentBitmap;
    private Typeface currentTypeface;
    private BitmapHolder bitmapHolder;
    RelativeLayout bottomPanel3;
    private FrameLayout frameContainer;
    private SeekBar alignSeekBar;
    private RelativeLayout menuLayout;
    Integer lastProgress;
    public ImageView cardImageView;
    private LinearLayout controlPanel;
    private SeekBar contrastSeekBar;
    private RelativeLayout overlayLayout2;
    public boolean cameraCaptureRequested = false;
    private boolean isCapturing = false;
    private int cardOrientation;
    private boolean needsStoragePermission;
    int gradientAlpha;
    float canvasTop;
    private int fontIndex;
    String gradientName;
    String fontName;
    String previousFontId;
    String savedPath;
    int fillColorIndex;
    boolean customColorChanged;
    private int activeTab;
    boolean hasPendingEdit;
    private TextView[] tabLabels;
    RelativeLayout[] tabIndicators;
    private DesignLayers adController;
    Camera.ShutterCallback shutterCallback;
    Camera.PictureCallback pictureCallback;
    Camera.PictureCallback jpegPictureCallback;

    /**
     * Initialize all UI views and SeekBars
     * Assigns click listeners and sets default values
     */
    private void initViews() {

        RelativeLayout layout = (RelativeLayout) findViewById(IdRes.mainLayout);
        currentTypeface = FontUtils.getTypeface(this);

        // Initialize undo/redo buttons
        undoButton = findViewById(IdRes.undoButton);
        redoButton = findViewById(IdRes.redoButton);

        frameContainer = (FrameLayout) findViewById(IdRes.frameContainer);
        bottomPanel3 = (RelativeLayout) findViewById(IdRes.bottomPanel3);
        menuLayout = (RelativeLayout) findViewById(IdRes.menuLayout);

        undoButton2 = (ImageButton) findViewById(IdRes.undoButton2);
        undoButton2.setOnClickListener(this);

        redoButton2 = (ImageButton) findViewById(IdRes.redoButton2);
        redoButton2.setOnClickListener(this);

        flipButton = (ImageButton) findViewById(IdRes.flipButton);
        flipButton.setOnClickListener(this);

        bottomBar = (LinearLayout) findViewById(IdRes.bottomBar);
        alphaSeekBar = (SeekBar) findViewById(IdRes.alphaSeekBar);
        blurSeekBar = (SeekBar) findViewById(IdRes.blurSeekBar);
        alignSeekBar = (SeekBar) findViewById(IdRes.alignSeekBar);
        shadowSeekBar = (SeekBar) findViewById(IdRes.shadowSeekBar);
        glowSeekBar = (SeekBar) findViewById(IdRes.glowSeekBar);

        fillColorBar = (ColorSeekBar) findViewById(IdRes.fillColorBar);
        fillColorBar.setOnSeekBarColorChangedListener(this);

        colorBar = (ColorSeekBar) findViewById(IdRes.colorBar);
        colorBar.setOnSeekBarColorChangedListener(this);

        colorSeekBar = (ColorSeekBar) findViewById(IdRes.colorSeekBar);
        colorSeekBar.setOnSeekBarColorChangedListener(this);

        contrastSeekBar = (SeekBar) findViewById(IdRes.contrastSeekBar);

        alphaSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        alignSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        glowSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);

        alignPanel = (LinearLayout) findViewById(IdRes.alignPanel);
        alignPanel.setOnClickListener(this);

        // These calls come after the listeners are set, so onProgressChanged fires only when a
        // value actually changes.
        alignSeekBar.setProgress(0);
        blurSeekBar.setProgress(0);

        controlPanel = (LinearLayout) findViewById(IdRes.controlPanel);

        // Load the panel show/hide animations
        fadeInAnimation = AnimUtils.loadShowAnimation(this);
        fadeOutAnimation = AnimUtils.loadHideAnimation(this);

        strokeSeekBar = (SeekBar) findViewById(IdRes.strokeSeekBar);
        strokeSeekBar.setOnSeekBarChangeListener(this);

        tabContainer = (RelativeLayout) findViewById(IdRes.tabContainer);
        // An empty listener makes the panel clickable, so taps on it are consumed and do not reach
        // views underneath.
        controlPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cancelButton = (Button) findViewById(IdRes.cancelButton);
        cancelButton.setOnClickListener(this);

        bottomContainer = (LinearLayout) findViewById(IdRes.bottomContainer);
        bottomBar2 = (LinearLayout) findViewById(IdRes.bottomBar2);
        colorPanel2 = (LinearLayout) findViewById(IdRes.colorPanel2);
        effectPanel = (LinearLayout) findViewById(IdRes.effectPanel);
        colorPanel = (LinearLayout) findViewById(IdRes.colorPanel);
        bottomPanel2 = (LinearLayout) findViewById(IdRes.bottomPanel2);
        bottomBar3 = (LinearLayout) findViewById(IdRes.bottomBar3);
        borderPanel2 = (LinearLayout) findViewById(IdRes.borderPanel2);

        pagerView = (ViewPager) findViewById(IdRes.pagerView);

        // tabLabels and tabIndicators must already hold arrays of at least 8 elements before
        // initViews runs.
        tabLabels[0] = (TextView) findViewById(IdRes.tabLabel0);
        tabLabels[1] = (TextView) findViewById(IdRes.tabLabel1);
        tabLabels[2] = (TextView) findViewById(IdRes.tabLabel2);
        tabLabels[3] = (TextView) findViewById(IdRes.tabLabel3);
        tabLabels[4] = (TextView) findViewById(IdRes.tabLabel4);
        tabLabels[5] = (TextView) findViewById(IdRes.tabLabel5);
        tabLabels[6] = (TextView) findViewById(IdRes.tabLabel6);
        tabLabels[7] = (TextView) findViewById(IdRes.tabLabel7);

        tabIndicators[0] = (RelativeLayout) findViewById(IdRes.tabIndicator0);
        tabIndicators[1] = (RelativeLayout) findViewById(IdRes.tabIndicator1);
        tabIndicators[2] = (RelativeLayout) findViewById(IdRes.tabIndicator2);
        tabIndicators[3] = (RelativeLayout) findViewById(IdRes.tabIndicator3);
        tabIndicators[4] = (RelativeLayout) findViewById(IdRes.tabIndicator4);
        tabIndicators[5] = (RelativeLayout) findViewById(IdRes.tabIndicator5);
        tabIndicators[6] = (RelativeLayout) findViewById(IdRes.tabIndicator6);
        tabIndicators[7] = (RelativeLayout) findViewById(IdRes.tabIndicator7);

        // Called only after all eight labels and indicators are assigned.
        selectTab(IdRes.tabLabel0);

        LinearLayout tab1 = (LinearLayout) findViewById(IdRes.tab1);
        LinearLayout tab2 = (LinearLayout) findViewById(IdRes.tab2);
        LinearLayout tab3 = (LinearLayout) findViewById(IdRes.tab3);
        tab3.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        LinearLayout tab4 = (LinearLayout) findViewById(IdRes.tab4);
        LinearLayout tab5 = (LinearLayout) findViewById(IdRes.tab5);

        tab4.setOnClickListener(this);
        tab5.setOnClickListener(this);

        Button btnPrev = (Button) findViewById(IdRes.prevButton);
        Button btnNext = (Button) findViewById(IdRes.nextButton);

        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // tabTitles must be set before this call, since its current value is what TextDecorator
        // receives.
        textDecorator = new TextDecorator(this, tabTitles);

        colorTabView = (RelativeLayout) findViewById(IdRes.colorTab);
        tabLabelsHolder2 = (RelativeLayout) findViewById(IdRes.tabLabelsHolder);
        panelD = (LinearLayout) findViewById(IdRes.panelD);
        bottomPanel = (LinearLayout) findViewById(IdRes.bottomPanel);
        overlayView = (LinearLayout) findViewById(IdRes.overlayView);
        overlayLayout2 = (RelativeLayout) findViewById(IdRes.overlayLayout2);
        filterScroll = (HorizontalScrollView) findViewById(IdRes.filterScroll);
        borderPanel = (LinearLayout) findViewById(IdRes.borderPanel);
        panelC = (LinearLayout) findViewById(IdRes.panelC);

        colorTabView.setOnClickListener(this);
        bottomPanel.setOnClickListener(this);
        overlayLayout2.setOnClickListener(this);
        tabLabelsHolder2.setOnClickListener(this);

        fontTabLabel = (TextView) findViewById(IdRes.fontTabLabel);
        colorTabLabel = (TextView) findViewById(IdRes.colorTabLabel);
        headerTextView = (TextView) findViewById(IdRes.headerText);

        bitmapHolder = new BitmapHolder();
        // stickerContainer is not looked up in this method, so the value it holds at this point is
        // what gets bound.
        bitmapHolder.bindViews(stickerContainer, frameContainer, cancelButton);
        attachFragment(bitmapHolder);

        skewXSeekBar = (SeekBar) findViewById(IdRes.skewXSeekBar);
        alphaSeekBar2 = (SeekBar) findViewById(IdRes.alphaSeekBar2);
        angleSeekBar = (SeekBar) findViewById(IdRes.angleSeekBar);
        rotationSeekBar = (SeekBar) findViewById(IdRes.rotationSeekBar);

        alphaSeekBar3 = (SeekBar) findViewById(IdRes.alphaSeekBar3);
        seekBarY = (SeekBar) findViewById(IdRes.seekBarY);
        spacingSeekBar = (SeekBar) findViewById(IdRes.spacingSeekBar);
        rotationSeekBar2 = (SeekBar) findViewById(IdRes.rotationSeekBar2);

        skewXSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar2.setOnSeekBarChangeListener(this);
        angleSeekBar.setOnSeekBarChangeListener(this);
        rotationSeekBar.setOnSeekBarChangeListener(this);

        // The listeners are attached first, so these defaults reach onProgressChanged with
        // fromUser false wherever they differ from the current progress.
        skewXSeekBar.setProgress(45);
        alphaSeekBar2.setProgress(45);
        angleSeekBar.setProgress(180);
        rotationSeekBar.setProgress(10);

        alphaSeekBar3.setOnSeekBarChangeListener(this);
        seekBarY.setOnSeekBarChangeListener(this);
        spacingSeekBar.setOnSeekBarChangeListener(this);
        rotationSeekBar2.setOnSeekBarChangeListener(this);

        alphaSeekBar3.setProgress(45);
        seekBarY.setProgress(45);
        spacingSeekBar.setProgress(180);
        rotationSeekBar2.setProgress(250);

        // The Handler binds to the calling thread's looper, so the runnable below runs on the UI
        // thread.
        handler = new Handler();
        // Periodically re-checks the scroll position of the selected view
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Either view may still be null when a tick fires, and then the tick only
                // reschedules.
                if (canvasScroll != null && defaultTabView != null) {
                    stickerRemoveScrollViewPosition(defaultTabView);
                }
                // The runnable reposts itself after scrollCheckDelay ms, so once posted it repeats
                // until removed from handler. A delay of 0 reposts it on every loop pass.
                handler.postDelayed(this, scrollCheckDelay);
            }
        };
    }

    /**
     * Loads a saved design when the intent carries a positive design id. Any exception is
     * swallowed, so a bad intent leaves the screen empty.
     */
    private void loadDesignFromIntent(Intent intent) {
        try {
            if (intent != null && intent.getExtras() != null) {
                intent.getExtras().getString("DESIGN_TYPE_KEY");
                // A missing extra reads as 0. Only a positive id replaces designId and starts a
                // load.
                final long designIdExtra = intent.getLongExtra("DESIGN_ID_KEY", 0L);
                if (designIdExtra > 0L) {
                    designId = designIdExtra;
                    RelativeLayout container = stickerContainer;
                    // Load the design once the canvas is laid out
                    if (container != null) {
                        // When the container exists, the task is deferred behind the queued layout
                        // pass. Without a container it runs at once. The id goes in as text, e.g.
                        // 42L becomes "42".
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                new LoadDesignTask().execute(new String[]{"" + designIdExtra});
                            }
                        });
                    } else {
                        new LoadDesignTask().execute(new String[]{"" + designIdExtra});
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hide open panels and restore the layout
     */
    private void restorePanels() {
        adjustScrollPosition();
        // Only a visible panel is faded out, so an already hidden one does not replay the
        // animation.
        if (bottomPanel3.getVisibility() == View.VISIBLE) {
            bottomPanel3.startAnimation(fadeOutAnimation);
            bottomPanel3.setVisibility(View.GONE);
        }

        hideMenuPanels();

        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.startAnimation(fadeOutAnimation);
            menuLayout.setVisibility(View.GONE);
        }
        updateBottomBar();
    }

    private void sharePicture() {
        try {

            // Check storage permission before saving the image
            int permissionCheck = androidx.core.content.a_2.a(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Runtime permission exists only from API 23. Below that the manifest grant applies
            // and the save runs directly. Request code 15 marks the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Records that this share is waiting on the permission answer.
                needsStoragePermission = true;
                requestStoragePermission(15);
            } else {

                // If camera capture was requested earlier, start picture capture
                if (cameraCaptureRequested && cameraHelper != null && cameraHelper.camera != null) {
                    // The flag is cleared before takePicture so a second share does not start
                    // another capture.
                    cameraCaptureRequested = false;
                    cameraHelper.camera.takePicture(shutterCallback, pictureCallback, jpegPictureCallback);
                } else if (debugMode) {
                    Log.i("", "camera preview not running in sharePicturebuttonClickListener()");
                }

                isCapturing = true;
                disableInteraction();
                refreshCardPreview();

                if (null != selectedSticker) {
                    // Sticker controls are hidden before the view is drawn to a bitmap, so handles
                    // do not appear in the output. The card image is forced fully opaque for the
                    // same capture.
                    selectedSticker.setControlsVisible(false);
                    cardImageView.setImageAlpha(255);
                    cardImageView.invalidate();
                }

                Bitmap bmp = null;
                try {
                    bmp = BitmapUtils.getBitmapFromView(stickerContainer);

                    // If the view cannot be rendered this way, the layout is captured directly
                    // instead.
                    if (bmp == null) {
                        bmp = captureLayout(stickerContainer);
                    }

                    // A failed save is logged only in debugMode and goes no further. The next
                    // screen opens only when finalPath is non-null.
                    try {
                        saveBitmapToFile(bmp, true, false);
                    } catch (Exception e) {
                        if (debugMode) {
                            e.printStackTrace();
                        }
                    }

                    // The capture is recycled once written. The isRecycled check keeps it from
                    // being recycled twice.
                    if ((null != bmp) && !bmp.isRecycled()) {
                        bmp.recycle();

                    }

                    if (null != finalPath) {
                        clearEditorState();
                        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                        // These extra keys must match the ones FinalCardActivity reads.
                        shareIntent.putExtra("imagePath", finalPath);
                        shareIntent.putExtra("ORIENTATION", cardOrientation);
                        shareIntent.setClass(getApplicationContext(), FinalCardActivity.class);
                        startActivity(shareIntent);
                    }
                } catch (Exception e) {
                    if (debugMode) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }

    }

    private void removeTextViews() {
        try {
            // Remove views from reverse
            for (int i = stickerContainer.getChildCount() - 1; i > 0; i--) {
                View v = stickerContainer.getChildAt(i);
                if (null != v && v instanceof AutofitTextRel) {
                    stickerContainer.removeView(v);
                }
            }

            // remove remaining views
            int count = stickerContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = stickerContainer.getChildAt(i);
                if (null != v && v instanceof AutofitTextRel) {
                    stickerContainer.removeView(v);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeStickerViews() {
        try {
            // Remove views from reverse
            for (int i = stickerContainer.getChildCount() - 1; i > 0; i--) {
                View v = stickerContainer.getChildAt(i);
                if (null != v && v instanceof ResizableStickerView) {
                    stickerContainer.removeView(v);
                }
            }

            // remove remaining views
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View v = stickerContainer.getChildAt(i);
                if (null != v && v instanceof ResizableStickerView) {
                    stickerContainer.removeView(v);
                }
            }

            // The bitmap is nulled after recycling so later code finds no bitmap rather than a
            // recycled one.
            if (null != selectedSticker && null != selectedSticker.stickerBitmap
                    && !selectedSticker.stickerBitmap.isRecycled()) {
                selectedSticker.stickerBitmap.recycle();
                selectedSticker.stickerBitmap = null;
            }

        } catch (Exception e) {

        }
    }

    private void adjustScrollPosition() {
        try {
            int[] scrollCoords = new int[2];
            canvasScroll.getLocationOnScreen(scrollCoords);
            final float screenY = scrollCoords[1];
            final float offsetY = DpUtils.dpToPx(MainActivity.this, 0);
            // The Y offset is applied now and again after the layout pass, because the new layout
            // params take effect only when requestLayout is processed.
            if (screenY != offsetY) {
                canvasScroll.setY(canvasTop - DpUtils.dpToPx(MainActivity.this, 0));
            }

            // The scroll view is re-centred in its parent, full width and wrapping its content
            // height.
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            canvasScroll.setLayoutParams(scrollParams);
            canvasScroll.postInvalidate();
            canvasScroll.requestLayout();

            canvasScroll.post(new Runnable() {
                @Override
                public void run() {
                    if (screenY != offsetY) {
                        canvasScroll.setY(canvasTop - DpUtils.dpToPx(MainActivity.this, 0));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new bitmap and leaves b as is. For 90 or 270 degrees width and height swap, e.g.
     * 1280x720 becomes 720x1280. filter=true smooths the resampling.
     */
    private static Bitmap rotateBitmap(Bitmap b, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    /**
     * Rotates currentBitmap to match the orientation stored in the EXIF data at imagePath.
     */
    private void applyExifOrientation() {
        // Detect image orientation and correct the bitmap rotation
        try {

            ExifInterface exif = new ExifInterface(imagePath);
            // A missing tag reads as ORIENTATION_NORMAL, which matches no case, so currentBitmap
            // stays unchanged. An unreadable file lands in the catch with the same result.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    currentBitmap = rotateBitmap(currentBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    currentBitmap = rotateBitmap(currentBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    currentBitmap = rotateBitmap(currentBitmap, 270);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    currentBitmap = flipBitmap(originalBitmap, true, false);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    currentBitmap = flipBitmap(originalBitmap, false, true);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    currentBitmap = rotateBitmap(currentBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    currentBitmap = rotateBitmap(currentBitmap, 270);
                    break;
            }
        } catch (Throwable ignored) {
        }
    }

    private void clearUpdateFlag() {

        try {
            // The file name and key must match wherever this flag is read, or the reset has no
            // effect.
            SharedPreferences.Editor appState = getSharedPreferences("WISH_GREETING_CARD_PREF", MODE_PRIVATE).edit();
            appState.putBoolean("IS_APPLICATION_UPDATE_AVAILABLE", false);
            appState.apply();
        } catch (Exception ignored) {
            if (debugMode) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Writes every text and sticker child of stickerContainer to db under DESIGN_ID, tagged with
     * its stacking index.
     */
    private void collectDesignLayers(long DESIGN_ID, DatabaseHelper db) {
        int childCount = stickerContainer.getChildCount();
        // Both lists are cleared first so each save holds only the current children, with no
        // copies from an earlier call.
        adController.textLayers.clear();
        adController.stickerLayers.clear();
        for (int i = 0; i < childCount; i++) {
            View child = stickerContainer.getChildAt(i);

            if (child instanceof AutofitTextRel) {
                TextInfo textInfo = ((AutofitTextRel) child).getTextInfo();
                textInfo.setDesignId(DESIGN_ID);
                // order is the child's index in stickerContainer, so it records stacking (index 0
                // is drawn first, at the back). Text and sticker layers share one index sequence,
                // e.g. a text at 2 and a sticker at 3.
                textInfo.setOrder(i);
                textInfo.setLayerType("TEXT");
                adController.textLayers.add(textInfo);
            } else if (child instanceof ResizableStickerView) {
                addStickerLayer(DESIGN_ID, i, 5002, db);
            }
        }

        int total = stickerContainer.getChildCount();

        for (int i = 0; i < total; i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView == null) {
                continue;
            } else if (stickerView instanceof AppCompatImageView) {
            } else {
            }
        }
        // Saved only after every child has been visited, so both layer lists are complete.
        db.saveLayers(adController);
    }

}

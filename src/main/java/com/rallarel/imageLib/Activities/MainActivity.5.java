package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.rallarel.ColorPickerDialog;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.model.StickerModel;
import com.rallarel.resources.DrawableRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.camera.CameraHelper;
import com.rallarel.resources.data.DatabaseHelper;
import com.rallarel.resources.data.StickerHistory;
import com.rallarel.resources.paint.FingerPaintView;
import com.rallarel.imageLib.Main.ActivityState;
import com.rallarel.imageLib.Main.ImageLoader;
import com.rallarel.imageLib.Main.SlideAnimator;
import com.rallarel.imageLib.Quotes.LangQuotesActivity;
import com.rallarel.imageLib.customTextView.CustomTextView;
import com.rallarel.imageLib.editor.ShapeCropActivity;
import com.rallarel.imageLib.imageCategories.ImageCategoriesActivity;
import com.rallarel.imageLib.share.SaveShareCard;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.view.DpUtils;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.TextDecoratorConfig;
import com.rallarel.textDecorator.TextEditListener;
import com.rallarel.textDecorator.TextEditor;
import com.rallarel.textDecorator.TextSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.velosyscrop.BaseCropActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity extends BaseCropActivity implements View.OnClickListener, androidx.core.app.a_2.b_2, SeekBar.OnSeekBarChangeListener,
        ResizableStickerView.OnStickerEventListener, AutofitTextRel.OnShaderSelectedListener
        , TextEditListener, TextSelectListener, ColorSeekBar.OnColorChangedListener {

    private ImageButton optionButton;
    private ImageLoader imageLoader;
    private SlideAnimator filterController;
    private FingerPaintView fingerPaintView;
    LinearLayout bottomContainer;
    private FrameLayout overlayFrame;
    public ImageView canvasImage;

    private boolean isPainting = false;
    private LinearLayout bottomBar;
    public RelativeLayout stickerContainer;
    private RelativeLayout backgroundPanel;
    private View panelView;
    private TextView fontTabLabel;
    private TextView headerTextView;
    private View cameraAnchor;
    private int screenWidth = 0;
    public int screenHeight = 0;
    private FrameLayout frameContainer;
    private ArrayList<View> stickerViews;
    GradientDrawable.Orientation gradientOrientation;
    private Typeface currentTypeface;
    private TextDecoratorConfig textDecoratorConfig;
    private TextEditor textEditor;
    private int cardOrientation;
    private int bitmapHeight;
    private int bitmapWidth;
    DisplayMetrics displayMetrics;
    String finalPath;
    String pendingPath;
    private String adUnitId;
    String filterName;
    private StickerHistory adController;
    private boolean needsStoragePermission;
    private CameraHelper cameraHelper2;
    public ImageView cardImageView;
    private float rotationAngle2;
    private boolean keepTextSelection;
    private boolean hasPendingEdit;
    float rotationAngle, statusBarOffset;
    public Bitmap previewBitmap;
    public ScrollView mainScrollView;
    private RelativeLayout menuLayout;
    private Animation fadeInAnimation;

    AutofitTextRel selectedText;

    SeekBar spacingSeekBar, alphaSeekBar, transpSeekBar, angleSeekBar;
    private SeekBar contrastSeekBar;

    int[] canvasSize;
    int activeTab;

    /**
     * Static, so a colour picked in one editor session stays the default for later ones.
     */
    public static int defaultTextColor = Color.RED;

    private ScrollView canvasScroll;

    private SeekBar blurSeekBar;

    public static boolean debugMode;

    private String orientationName;

    /**
     * Static, so the selection is shared by every instance and outlives the activity.
     */
    public static StickerView selectedSticker;

    private int selectedColorForFloor;
    private ColorSeekBar colorBar;

    LinearLayout bottomBar2;
    public static boolean bottomBarEnabled;

    public static boolean adsDisabled;
    public static int adShownCount;

    /**
     * Adds a bitmap layer that fills the container. b dims the card and raises it, and first marks
     * the layer as the background. The list of stickers is created lazily on first use.
     */
    public void addStickerFromBitmap(Bitmap bitmap, boolean b, boolean first) {
        try {
            if (stickerViews == null) {
                stickerViews = new ArrayList<View>();
            }
            final StickerView sticker = new StickerView(this);
            disableHardwareRendering(sticker);
            sticker.setBitmap(bitmap);
            sticker.isBackgroundLayer = first;
            RelativeLayout.LayoutParams layoutParamsRel = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParamsRel.addRule(RelativeLayout.CENTER_IN_PARENT);
            stickerContainer.addView(sticker, layoutParamsRel);

            stickerViews.add(sticker);

            setSelectedSticker(sticker);

            // Every callback swallows its exceptions, so a failed remove or select leaves the
            // layer and list as they were.
            sticker.setOperationListener(new StickerView.OperationListener() {

                @Override
                public void onRemove() {
                    try {
                        stickerViews.remove(sticker);
                        stickerContainer.removeView(sticker);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSelected(StickerView sticker) {
                    try {
                        // Only one StickerView is active at a time. The previous one is
                        // deactivated and the card's full alpha (255) is restored.
                        if (selectedSticker != null) {
                            selectedSticker.setActive(false);
                            cardImageView.setImageAlpha(255);
                            cardImageView.invalidate();
                        }
                        selectedSticker = sticker;
                        selectedSticker.setActive(true);
                        // In frame mode a non-background sticker dims the card to 150/255, about
                        // 59% opaque, so the sticker shows through it. A background layer is
                        // raised instead.
                        if (!selectedSticker.isBackgroundLayer && bottomBarEnabled) {
                            cardImageView.setImageAlpha(150);
                        } else {
                            selectedSticker.bringToFront();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onToggleEdit(StickerView sticker) {
                    try {
                        selectedSticker = sticker;
                        selectedSticker.setActive(true);
                        if (selectedSticker.isEditing()) {
                            selectedSticker.setEditing(false);
                        } else {
                            selectedSticker.setEditing(true);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onDeselected(StickerView sticker) {
                    // The card alpha is restored only when the deselected view is the current
                    // selection. Deselecting some other sticker leaves the dimming alone.
                    if (selectedSticker == sticker) {
                        cardImageView.setImageAlpha(255);
                    }
                }
            });

            // With b set, the card is raised over existing layers, and stickers whose border is
            // visible are raised back above it.
            if (b) {
                cardImageView.setImageAlpha(150);
                cardImageView.bringToFront();
                bringStickersToFront();
            } else {
                if (first) {
                    sticker.isBackgroundLayer = true;
                } else {
                    sticker.isBackgroundLayer = false;
                }
                bringStickersToFront();
            }

            // The finger-paint frame is kept above every newly added sticker, so strokes stay
            // visible.
            if (overlayFrame != null) {
                overlayFrame.bringToFront();
            }
            bringStickersToFront();
            stickerContainer.invalidate();
            stickerContainer.requestLayout();

        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSelectionCleared() {
        keepTextSelection = false;
        restorePanels();
    }

    @Override
    public void onEditRequested() {
        openTextDecorator();
    }

    public void addTextSticker(String text, String type, Bitmap bitmap, boolean b) {
        if (menuLayout.getVisibility() == View.GONE) {
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.startAnimation(fadeInAnimation);
        }
        contrastSeekBar.setProgress(2);
        hideEditPanels();
        StickerModel stickerModel = new StickerModel();

        // Places a 200dp box centred in the container. Example at density 3: a 1080px-wide
        // container gives 540 - 300 = 240px for X. If no branch matches (both sides under 200dp,
        // or one side exactly 200dp while the other is under it), X and Y keep StickerModel's
        // defaults.
        if ((stickerContainer.getWidth() >= DpUtils.dpToPx(this, 200)) && (stickerContainer.getHeight() >= DpUtils.dpToPx(this, 200))) {
            stickerModel.setX(stickerContainer.getWidth() / 2 - DpUtils.dpToPx(this, 100));
            stickerModel.setY(stickerContainer.getHeight() / 2 - DpUtils.dpToPx(this, 100));
        } else if ((stickerContainer.getWidth() < DpUtils.dpToPx(this, 200)) && (stickerContainer.getHeight() > DpUtils.dpToPx(this, 200))) {
            stickerModel.setX(0);
            stickerModel.setY(stickerContainer.getHeight() / 2 - DpUtils.dpToPx(this, 100));
        } else if ((stickerContainer.getWidth() > DpUtils.dpToPx(this, 200)) && (stickerContainer.getHeight() < DpUtils.dpToPx(this, 200))) {
            stickerModel.setX(stickerContainer.getWidth() / 2 - DpUtils.dpToPx(this, 100));
            stickerModel.setY(0);
        }
        stickerModel.setWidth(DpUtils.dpToPx(this, 300));
        stickerModel.setHeight(DpUtils.dpToPx(this, 200));
        stickerModel.setRotation(0);
        stickerModel.setName(text);
        stickerModel.setBitmap(bitmap);
        stickerModel.setPath(type);
        stickerModel.setAdUnitId(adUnitId);
        // b selects the model type: true gives "STICKER", false gives "IMAGE".
        if (b) {
            stickerModel.setType("STICKER");
        } else {
            stickerModel.setType("IMAGE");
        }

        stickerModel.setOpacity(100);
        // Contrast is read back from the seek bar after the reset to 2, so the stored value is
        // whatever the bar accepted within its own range.
        stickerModel.setContrast(contrastSeekBar.getProgress());
        stickerModel.setPadding(45);
        stickerModel.setRadius(45);
        stickerModel.setAngle(180);
        stickerModel.setBorderSize(10);

        ResizableStickerView stickerView = new ResizableStickerView(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        stickerView.setScreenSize(deviceWidth, deviceHeight);
        stickerView.setContainerSize(stickerContainer.getWidth(), stickerContainer.getHeight());
        stickerView.setComponentInfo(stickerModel);
        stickerView.setId(View.generateViewId());
        stickerView.setStickerListener(this);
        stickerView.setBorderVisibility(true);

        stickerContainer.addView(stickerView);
        onStickerAdded();
    }

    public void addImageSticker(String text, String type, Bitmap bitmap) {
        if (menuLayout.getVisibility() == View.GONE) {
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.startAnimation(fadeInAnimation);
        }

        contrastSeekBar.setProgress(2);
        hideEditPanels();
        StickerModel stickerModel = new StickerModel();

        if ((stickerContainer.getWidth() >= DpUtils.dpToPx(this, 200)) && (stickerContainer.getHeight() >= DpUtils.dpToPx(this, 200))) {
            stickerModel.setX(stickerContainer.getWidth() / 2 - DpUtils.dpToPx(this, 100));
            stickerModel.setY(stickerContainer.getHeight() / 2 - DpUtils.dpToPx(this, 100));
        } else if ((stickerContainer.getWidth() < DpUtils.dpToPx(this, 200)) && (stickerContainer.getHeight() > DpUtils.dpToPx(this, 200))) {
            stickerModel.setX(0);
            stickerModel.setY(stickerContainer.getHeight() / 2 - DpUtils.dpToPx(this, 100));
        } else if ((stickerContainer.getWidth() > DpUtils.dpToPx(this, 200)) && (stickerContainer.getHeight() < DpUtils.dpToPx(this, 200))) {
            stickerModel.setX(stickerContainer.getWidth() / 2 - DpUtils.dpToPx(this, 100));
            stickerModel.setY(0);
        }
        stickerModel.setWidth(DpUtils.dpToPx(this, 300));
        stickerModel.setHeight(DpUtils.dpToPx(this, 200));
        stickerModel.setRotation(0);
        stickerModel.setName(text);
        stickerModel.setBitmap(bitmap);
        stickerModel.setPath(type);
        stickerModel.setAdUnitId(adUnitId);

        stickerModel.setType("IMAGE");

        stickerModel.setOpacity(100);
        stickerModel.setContrast(contrastSeekBar.getProgress());
        stickerModel.setPadding(45);
        stickerModel.setRadius(45);
        stickerModel.setAngle(180);
        stickerModel.setBorderSize(10);

        ResizableStickerView stickerView = new ResizableStickerView(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        stickerView.setScreenSize(deviceWidth, deviceHeight);
        stickerView.setContainerSize(stickerContainer.getWidth(), stickerContainer.getHeight());
        stickerView.setComponentInfo(stickerModel);
        stickerView.setId(View.generateViewId());
        stickerView.setStickerListener(this);
        stickerView.setBorderVisibility(true);

        stickerContainer.addView(stickerView);

        // In frame mode the card is dimmed and raised. Stickers and then text are pushed back
        // above it, so text always finishes on top.
        if (bottomBarEnabled) {
            cardImageView.setImageAlpha(150);
            cardImageView.bringToFront();
            bringStickersToFront();
            bringStickersToFront();
            bringTextToFront();
        }

        onStickerAdded();
    }

    @Override
    public void applyShaderFromAsset(String shaderRootPath, String shaderFilePath) {
        try {

            String path = "shaders" + File.separator + shaderRootPath + File.separator + shaderFilePath;
            com.bumptech.glide.q.f options = new com.bumptech.glide.q.f()
                    .i()
                    .T(50, 50)
                    .U(DrawableRes.shaderPlaceholder)
                    .h(DrawableRes.shaderPlaceholder)
                    .e()
                    .f(com.bumptech.glide.load.o.j.a)
                    .V(com.bumptech.glide.f.HIGH);

            com.bumptech.glide.b_2.u(MainActivity.this).j()
                    .w0(Uri.parse("file:///android_asset/" + path)).a(options).
                    r0(new com.bumptech.glide.q.j.g<Bitmap>() {
                        @Override
                        public void b(Bitmap resource, com.bumptech.glide.q.k.b_2<? super Bitmap> transition) {
                            // Text rotation is reset to zero before the shader is applied. REPEAT
                            // tiles the small image across the whole text.
                            applyRotationToTexts(0, 0, 0, 0);

                            Shader shader = new BitmapShader(resource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            applyShaderToTexts(shader);
                        }
                    });

        } catch (Exception e) {
        }
    }

    public void applyChangesButtonClickListener(View v) {
        // Code 0 selects the apply-changes action of the confirm dialog. The other dialogs here
        // use 2 for exit and 4 for blur.
        showConfirmDialog("Changes will be lost.\nSave Design first!!\nStill want to apply changes?", 0);
    }

    public void applyCurrentChanges() {
        canvasImage.setVisibility(View.VISIBLE);
        hideTextBorders();

        hideStickerBorders();
        if (selectedSticker != null) {
            selectedSticker.setActive(false);
            cardImageView.setImageAlpha(255);
            cardImageView.invalidate();
        }
        canvasImage.refreshDrawableState();

        ActivityState activityState = new ActivityState(MainActivity.this);
        activityState.clearStaticActivity();

        // Borders and the selected sticker's highlight are turned off above, before this capture,
        // so they are not baked into the snapshot. The cache is captured once; the copy below is
        // what survives after the cache is disabled.
        stickerContainer.setDrawingCacheEnabled(true);
        final Bitmap bitmaptemp = stickerContainer.getDrawingCache();

        if (bitmaptemp != null) {
            // The cache bitmap is copied because it is recycled at the end of this method.
            // previewBitmap must hold independent pixels.
            previewBitmap = (Bitmap) new WeakReference<>(bitmaptemp.copy(Bitmap.Config.ARGB_8888, false)).get();
        } else {
            previewBitmap = BitmapUtils.viewToBitmap(stickerContainer);
        }

        stickerContainer.invalidate();
        stickerContainer.setDrawingCacheEnabled(false);

        // Only StickerView layers tracked in stickerViews are removed here. ResizableStickerView
        // and AutofitTextRel children stay in the container.
        if (stickerViews != null) {
            for (int i = 0; i < stickerViews.size(); i++) {
                stickerContainer.removeView(stickerViews.get(i));
            }
        }
        try {
            if (cardImageView != null) {
                cardImageView.setImageBitmap(null);
            }
        } catch (Exception e) {

        }
        try {
            // removing while iterating skips views, so a second pass catches the rest
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View v = stickerContainer.getChildAt(i);
                if (v != null && v instanceof CustomTextView) {
                    stickerContainer.removeView(v);
                }

            }
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View v = stickerContainer.getChildAt(i);
                if (v != null && v instanceof CustomTextView) {
                    stickerContainer.removeView(v);
                }

            }
        } catch (Exception e) {

        }
        System.gc();
        Toast.makeText(getApplicationContext(), "Current changes applied.", Toast.LENGTH_SHORT).show();
        activityState.release();
        try {
            if (cardImageView != null) {
                cardImageView.setImageBitmap((Bitmap) new WeakReference<>(previewBitmap).get());
            }
        } catch (Exception e) {
        }
        // Recycled only after cardImageView has been given the copy, so nothing on screen still
        // draws from the cache bitmap.
        if (bitmaptemp != null) {
            if (!bitmaptemp.isRecycled()) {
                bitmaptemp.recycle();
            }
        }
    }

    /**
     * Assumes the child at zIndex is a ResizableStickerView; any other view type throws
     * ClassCastException. The bitmap is cleared so the stored record carries no pixel data. The
     * long id is narrowed to int.
     */
    public void restoreStickerState(long id, int zIndex, int viewType, DatabaseHelper databaseHelper) {
        ResizableStickerView stickerView = (ResizableStickerView) stickerContainer.getChildAt(zIndex);
        StickerModel stickerModel = stickerView.exportComponentInfo(this);
        stickerModel.setId((int) id);
        stickerModel.setIndex(zIndex);
        stickerModel.setBitmap(null);
        adController.items.add(stickerModel);
    }

    public void blurFramesButtonClickListener(View v) {
        try {
            if (bottomBarEnabled) {
                // The wording depends on frame mode, but both variants use action code 4.
                showConfirmDialog("Sure to blur Frame?", 4);
            } else {
                showConfirmDialog("Sure to blur Background?", 4);
            }

        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }

    }

    public void confirmExit() {
        try {

            showConfirmDialog("Sure to Exit from Editor?", 2);
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }


    public void cameraButtonClickListener(View view) {
        try {
            cameraAnchor = view;
            needsStoragePermission = true;
            // Both permission branches fire whenever CAMERA is not granted. Missing storage
            // permissions alone do not stop the popup. Request code 10 marks camera requests.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestRequiredPermissions(10);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestRequiredPermissions(10);
            } else {
                cameraHelper2.prepare();
                cameraHelper2.popup.show(view);
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }

    }

    public void colorChangeButtonClickHandler(View view) {
        try {
            ColorPickerDialog pickerDialog = new ColorPickerDialog(this, defaultTextColor, new ColorPickerDialog.OnColorPickedListener() {
                @Override
                public void onColorPicked(ColorPickerDialog dialog, int color) {
                    defaultTextColor = color;
                }

                @Override
                public void onCancel(ColorPickerDialog dialog) {

                }
            });
            pickerDialog.show();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void cropButtonClickListener(View v) {
        reloadOriginalBitmap();

    }

    /**
     * Only ResizableStickerViews showing their border are raised. Stickers whose border is hidden
     * keep their place in the stack.
     */
    public void bringStickersToFront() {
        try {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View view = stickerContainer.getChildAt(i);
                if (view != null && view instanceof ResizableStickerView) {
                    ResizableStickerView resizableStickerView = (ResizableStickerView) view;
                    if (resizableStickerView.isBorderVisible()) {
                        view.bringToFront();
                    }
                }
            }
            stickerContainer.invalidate();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void editorButtonClickListener(View view) {
        Intent intent = new Intent(this, ShapeCropActivity.class);
        // Request code 91 identifies the shape-crop result.
        startActivityForResult(intent, 91);
    }

    /**
     * Every AutofitTextRel is raised, so text ends up above the stickers raised just before.
     */
    public void bringTextToFront() {
        try {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View view = stickerContainer.getChildAt(i);
                if (view != null && view instanceof AutofitTextRel) {
                    AutofitTextRel textView = (AutofitTextRel) view;
                    textView.bringToFront();

                    textView.invalidate();
                }
            }
            stickerContainer.invalidate();
        } catch (Exception e) {
        }
    }


    public void finalPicturebuttonClickListener(View view) {
        sharePicture();
    }

    public void fingerPaintButtonClickListener(View v) {
        try {
            // Toggles painting. The FingerPaintView is created only when the frame has no child
            // and is reused on later toggles.
            if (!isPainting) {
                isPainting = true;

                overlayFrame = findViewById(IdRes.fingerPaintFrame);
                if (overlayFrame.getChildCount() == 0) {
                    fingerPaintView = new FingerPaintView(getApplicationContext(), imageLoader);
                    overlayFrame.addView(fingerPaintView);

                }
                fingerPaintView.drawingEnabled = true;
                imageLoader.enable();

                if (fingerPaintView.undoStack.size() != 0) {
                    imageLoader.undo();
                }
                if (fingerPaintView.redoStack.size() != 0) {
                    imageLoader.redo();
                }

            } else {
                isPainting = false;

                fingerPaintView.drawingEnabled = false;
                imageLoader.disable();

                // Turning painting off clears the loader's undo and redo history. Strokes from
                // before cannot be undone after re-enabling.
                if (imageLoader.hasUndo)
                    imageLoader.clearUndo();

                if (imageLoader.hasRedo)
                    imageLoader.clearRedo();

            }
            // The paint frame is raised in both states so it stays above stickers added in
            // between.
            if (overlayFrame != null)
                overlayFrame.bringToFront();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void framesButtonClickListener(View view) {
        try {

            prepareForActivityLaunch();
            Intent intent = new Intent(getApplicationContext(), ImageCategoriesActivity.class);
            // The "code" extra matches the request code 99 used to start the activity.
            intent.putExtra("code", 99);
            intent.putExtra("category", 0);
            intent.putExtra("ORIENTATION", cardOrientation);

            // The interstitial is shown only while ads are enabled and fewer than 20 have been
            // shown. An ad failure never blocks the activity launch.
            try {
                if (!adsDisabled) {
                    if (adShownCount < 20) {
                        showInterstitialAd();
                    }
                }
            } catch (Exception e) {
            }
            startActivityForResult(intent, 99);
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void galleryImageLoaderButtonClickListener(View v) {
        try {
            int writePermission = androidx.core.content.a_2.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // API 23 is the first level with runtime permissions. Request code 11 marks gallery
            // requests, as distinct from camera ones.
            if (Build.VERSION.SDK_INT >= 23 && writePermission != PackageManager.PERMISSION_GRANTED) {
                needsStoragePermission = true;
                requestRequiredPermissions(11);
            } else {
                startActivityForResult(createGalleryIntent(false, true), 0);
            }

        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void greetingsTextButtonClickListener(View v) {
        try {

            prepareForActivityLaunch();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.putExtra("ORIENTATION", cardOrientation);
            i.setClass(getApplicationContext(), LangQuotesActivity.class);

            // Request code 90 identifies the quotes result.
            startActivityForResult(i, 90);
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Toggling the cache off and on forces a fresh render of the current state. createBitmap makes
     * a copy, so the cache can be disabled right after.
     */
    public Bitmap captureLayout(RelativeLayout canvasLayout) {
        canvasLayout.setDrawingCacheEnabled(false);
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap cardBitmap = null;
        try {
            cardBitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache(true));
        } catch (Exception e) {
        }
        canvasLayout.setDrawingCacheEnabled(false);
        // Both orientation branches scale the capture to 1280x1280. The result is null if the
        // capture threw.
        if (cardBitmap != null) {
            if (cardOrientation == 1) {
                int height = 1280;
                int width = 1280;
                return (Bitmap) BitmapUtils.scaleBitmapRef(cardBitmap, width, height).get();
            } else {
                int height = 1280;
                int width = 1280;
                return (Bitmap) BitmapUtils.scaleBitmapRef(cardBitmap, width, height).get();
            }

        }

        return null;
    }

    /**
     * SaveShareCard.sharedBitmap is replaced only for a non-null bitmap. Any exception in this
     * method is swallowed, and the layout is then left unchanged.
     */
    public void onBitmapReady(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                SaveShareCard.sharedBitmap = bitmap;
            }
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
            this.displayMetrics = displayMetrics;
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // The card size comes from the screen metrics and is applied centred to
            // stickerContainer.
            int[] cardWidthHeight = calculateCardSize(screenWidth, screenHeight);

            RelativeLayout.LayoutParams sizingLayoutParams = new RelativeLayout.LayoutParams(cardWidthHeight[0], cardWidthHeight[1]);
            sizingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            stickerContainer.setLayoutParams(sizingLayoutParams);

            stickerContainer.postInvalidate();
            stickerContainer.requestLayout();
            // Posted so it runs after the layout pass requested above, when on-screen positions
            // are final.
            stickerContainer.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The comparison ignores case. For "Square", the scroll view's on-screen y
                        // is stored in rotationAngle and rotationAngle2; any other orientation
                        // stores 0.
                        if (orientationName.equalsIgnoreCase("Square")) {
                            canvasScroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (canvasScroll != null) {
                                        int[] location = new int[2];
                                        canvasScroll.getLocationOnScreen(location);
                                        int y = location[1];
                                        rotationAngle2 = y;
                                        rotationAngle = rotationAngle2;
                                    } else {
                                        // canvasScroll is initialised lazily here when it is still
                                        // null at this point.
                                        initCanvasScroll();
                                        int[] location = new int[2];
                                        canvasScroll.getLocationOnScreen(location);
                                        int y = location[1];
                                        rotationAngle2 = y;
                                        rotationAngle = rotationAngle2;
                                    }
                                }
                            });
                        } else {
                            rotationAngle2 = 0;
                            rotationAngle = 0;
                        }
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {
        }
    }
}

package com.rallarel.imageLib.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.filters.FilterManager;
import com.rallarel.resources.AnimationIds;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.resources.StringIds;
import com.rallarel.resources.database.CreationHolder;
import com.rallarel.resources.database.CreationRecord;
import com.rallarel.resources.database.DatabaseHelper;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.view.DpUtils;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.TextDecoratorConfig;
import com.rallarel.textDecorator.TextEditListener;
import com.rallarel.textDecorator.TextEditorView;
import com.rallarel.textDecorator.TextSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextDecoratorActivity;
import com.rallarel.textDecorator.textmodule.TextInfo;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.BundleKeys;
import com.rallarel.utils.DisplayHelper;
import com.rallarel.utils.FontUtils;
import com.rallarel.velosyscrop.BaseCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Card editor screen that holds the card image and a container of image and text stickers. It
 * listens to their touch, selection and edit callbacks along with the seek bars and colour bar.
 */
public class MainActivity extends BaseCropActivity implements
        View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        SeekBar.OnSeekBarChangeListener,
        ResizableStickerView.TouchEventListener,
        AutofitTextRel.OnTextChangeListener,
        TextSelectListener,
        TextEditListener,
        ColorSeekBar.OnColorChangedListener {

    public static final int REQUEST_SELECT_TEXT = 500;
    /**
     * The background type strings handled in applyBackgroundOption. MODE_TEMPORARY_PATH is
     * compared ignoring case, the others exactly.
     */
    public static final String MODE_TEMPORARY_PATH = "Temp_Path";
    private static final String MODE_COLOR = "Color";
    private static final String MODE_GRADIENT = "Gradient";
    public static final String MODE_BACKGROUND = "Background";

    private static final int LABEL_TYPEFACE_BOLD = 1;

    private static final int ORIENTATION_VALUE_PORTRAIT = 1;
    private static final int ORIENTATION_VALUE_LANDSCAPE = 2;

    /**
     * Fully opaque value for setImageAlpha.
     */
    protected static final int MAX_ALPHA = 255;

    /**
     * These static fields outlive any single instance of this activity and are shared by all of
     * them.
     */
    public static int activeCameraId;
    public static String orientation = "portrait";
    public static boolean debugMode;
    public static boolean bottomBarEnabled;
    public static StickerView selectedSticker;
    public static ResizableStickerView activeResizableSticker;
    private Bitmap cardBitmap;
    public Button doneButton;
    public ImageView canvasImage;
    private TextView headerTextView;
    GradientDrawable.Orientation orientation1;
    private SeekBar opacitySeekBar;
    public RelativeLayout stickerContainer;
    private int gradientRadiusPercent;
    RelativeLayout bottomBarLayout;
    String gradientType;
    LinearLayout panelA;
    private TabLayout tabLayout;
    LinearLayout panelB;
    private TextDecoratorConfig textAdapter;
    LinearLayout panelC;
    private TextEditorView textEditor;
    private ScrollView canvasScroll;
    float statusBarOffset;
    int opacityValue;
    private float rotationAngle;
    private ViewPager viewPager;
    private boolean hasPendingEdit;
    private SeekBar strokeSeekBar;
    private boolean keepTextSelection;
    private int previousTabIndex;
    private RelativeLayout filterContainer;
    private String pendingPath;
    private ColorSeekBar colorBar;
    private ImageButton flipButton;
    AutofitTextRel selectedText;
    private ImageButton undoButton;
    private Button actionButton;
    private FilterManager filterManager;
    private Bitmap currentBitmap;
    private Typeface currentTypeface;
    public ArrayList filterItems;
    public ImageView cardImageView;
    private int screenWidth = 0;
    public int screenHeight = 0;
    private int cardOrientation;
    private String orientationName;
    String extraText;
    private int textInfoIndex;
    float rotationAngle2;
    private int editPosition;
    private String pendingSavePath;
    String fontName;
    String cameraFilePath;
    String filterName;
    String finalPath;
    String shapeName;
    private int pendingFlag;
    boolean hasLayers;
    private TextView[] tabLabels;
    RelativeLayout[] tabIndicators;
    private View selectedTab;
    int[] canvasSize;
    private CreationHolder creationHolder;

    private void saveImage() {

        if (creationHolder == null) {
            creationHolder = new CreationHolder();
        }


        final Bitmap stickerBitmap;

        // The container is captured here, before the worker starts, so the worker only handles the
        // finished bitmap and never reads the views.
        stickerBitmap = BitmapUtils.captureView(stickerContainer);


        final ProgressDialog progressDialog = ProgressDialog.show(MainActivity.this, "", DisplayHelper.getStyledText(MainActivity.this, FontUtils.getTypeface(MainActivity.this), StringIds.savingProgress), true);

        progressDialog.setCancelable(false);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                DatabaseHelper db = null;

                try {
                    // The untouched card bitmap is saved only when fontName is empty. Its path
                    // then replaces filterName, which goes into the record below.
                    if (fontName.equals("")) {
                        filterName = BitmapUtils.saveOriginalImage(MainActivity.this, cardBitmap);
                    }
                    saveBitmapToFile(stickerBitmap, true, true);

                    // The thumbnail is requested at a third of the screen in each dimension, e.g.
                    // 360 by 640 on a 1080 by 1920 screen.
                    Bitmap bp = DpUtils.resizeBitmap(stickerBitmap, screenWidth / 3, screenHeight / 3);
                    String thumbnail = BitmapUtils.saveThumbnail(MainActivity.this, bp);
                    // A database record and its layers are written only when the thumbnail was
                    // saved. Otherwise the PNG from saveBitmapToFile stays on disk with no entry.
                    if (thumbnail != null) {
                        CreationRecord creationRecord = new CreationRecord();
                        creationRecord.setThumbnailPath(thumbnail);
                        creationRecord.setFinalPath(finalPath);
                        creationRecord.setFontName(fontName);
                        creationRecord.setCameraFilePath(cameraFilePath);
                        creationRecord.setCreatorType("USER");
                        creationRecord.setFilterName(filterName);
                        creationRecord.setOrientationName(orientationName);
                        creationRecord.setColorHex(pendingSavePath);
                        creationRecord.setShapeName(shapeName);
                        db = DatabaseHelper.getInstance(getApplicationContext());
                        creationHolder.record = creationRecord;
                        // The creation id is the current time in milliseconds. The holder, the
                        // record and every collected layer share it, so two saves in the same
                        // millisecond would get the same id.
                        creationHolder.setId(Calendar.getInstance().getTimeInMillis());
                        creationHolder.record.setId(creationHolder.getId());
                        collectDesignLayers(creationHolder.getId(), db);
                    }
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (db != null) {
                        db.close();
                    }
                } catch (Throwable th) {
                    // A Throwable is swallowed without a trace. The database is still closed on
                    // every path.
                    if (db != null) {
                        db.close();
                    }
                }
                // Errors from dismissing are ignored, so the worker always ends quietly.
                try {
                    progressDialog.dismiss();
                } catch (Exception e2) {
                }

            }
        });
        t.start();
        // The saved dialog opens from this listener, so it appears once the worker dismisses the
        // progress dialog, whether the save succeeded or threw.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {


                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);

                dialog.setContentView(LayoutIds.savedDialog);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(
                                android.graphics.Color.TRANSPARENT));

                final TextView title = dialog.findViewById(IdRes.savedTitle);

                title.setTypeface(FontUtils.getTypeface(MainActivity.this));

                final TextView text = dialog.findViewById(IdRes.savedMessage);
                text.setTypeface(currentTypeface);


                final Button field2 = dialog.findViewById(IdRes.dialogButton);
                field2.setTypeface(currentTypeface, LABEL_TYPEFACE_BOLD);
                field2.setOnClickListener(
                        new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();

                            }

                        });

                dialog.show();
            }
        });


    }

    private void saveBitmapToFile(Bitmap bitmap, boolean isPng, boolean isInternal) {
        try {

            File direct;
            if (isInternal) {
                direct = new File(getFilesDir(), "");
            } else {
                direct = getCacheDir();
            }
            if (!direct.exists()) {
                if (!direct.mkdirs()) {
                    Toast.makeText(getApplicationContext(), this.getResources().getString(StringIds.directoryError), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // File names are pic_ plus the current milliseconds, with .png or .jpg.
            String fileName = "pic_" + System.currentTimeMillis();
            if (isPng) fileName += ".png";
            else fileName += ".jpg";

            if (isInternal) {
                // pendingPath points at the new name before anything is written, so it is updated
                // even if the write below fails. It is left unchanged only when the directory
                // cannot be created.
                pendingPath = getFilesDir() + File.separator + fileName;
            } else {
                pendingPath = getCacheDir() + File.separator + fileName;
            }

            try {
                File destination = new File(pendingPath);
                if (!destination.exists()) {
                    destination.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(destination);
                if (isPng) {
                    // PNG is lossless, so the quality of 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    // JPEG has no alpha, so the image is flattened onto white first
                    Bitmap image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(image);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    image.recycle();

                }

                out.flush();
                out.close();
                // Asks the media scanner to index the new file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destination)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Holds the calling thread for one second after every write, even a failed one. From
            // saveImage this runs on the worker, so the progress dialog stays up at least that
            // long.
            Thread.sleep(1000);


        } catch (Exception e) {

        }

    }


    /**
     * The previous sticker leaves edit mode and the card returns to full alpha. The new sticker
     * must not be null, since it is put into edit mode.
     */
    private void setSelectedSticker(StickerView sticker) {
        if (selectedSticker != null) {

            selectedSticker.setEditMode(false);
            cardImageView.setImageAlpha(MAX_ALPHA);
            cardImageView.invalidate();
        }

        selectedSticker = sticker;

        selectedSticker.setEditMode(true);
    }

    private void applyBackground(String ratio, String type, Bitmap resourceBitmap, String textColor) {


        // An empty ratio keeps the bitmap uncropped. A ratio other than the five listed clears it
        // to null.
        if (!ratio.equals("")) {

            if (ratio.equals("1:1")) {
                resourceBitmap = BitmapUtils.cropToAspectRatio(
                        resourceBitmap, 1, 1);
            } else if (ratio.equals("16:9")) {

                resourceBitmap = BitmapUtils.cropToAspectRatio(
                        resourceBitmap, 16, 9);

            } else if (ratio.equals("9:16")) {

                resourceBitmap = BitmapUtils.cropToAspectRatio(
                        resourceBitmap, 9, 16);
            } else if (ratio.equals("4:3")) {

                resourceBitmap = BitmapUtils.cropToAspectRatio(
                        resourceBitmap, 4, 3);

            } else if (ratio.equals("3:4")) {

                resourceBitmap = BitmapUtils.cropToAspectRatio(
                        resourceBitmap, 3, 4);
            } else {

                resourceBitmap = null;
            }

        }
        // Texture mode builds the texture bitmap twice, once for the view and once for
        // onBitmapReady, and leaves cardBitmap untouched. Only the other modes replace cardBitmap.
        if (type.equals("Texture")) {
            cardImageView.setImageBitmap(BitmapUtils.createTextureBitmap(MainActivity.this, pendingFlag, resourceBitmap, opacitySeekBar));
            onBitmapReady(BitmapUtils.createTextureBitmap(MainActivity.this, pendingFlag, resourceBitmap, opacitySeekBar));
        } else {

            cardBitmap = null;
            cardBitmap = resourceBitmap;
            cardImageView.setImageBitmap(resourceBitmap);
            onBitmapReady(resourceBitmap);
        }
    }

    // Loads the card bitmap and switches the screen orientation to match its shape
    private void loadBitmapForOrientation() {

        cardImageView.setImageBitmap(null);
        canvasImage.setImageBitmap(null);
        try {
            cardBitmap = Bitmap.createBitmap(loadCardBitmap(activeCameraId, orientation).get());
            int height = cardBitmap.getHeight();
            int width = cardBitmap.getWidth();
            int currentOrientation = getResources().getConfiguration().orientation;
            // Square cards count as portrait.
            if (height > width || height == width) {
                if (currentOrientation == ORIENTATION_VALUE_LANDSCAPE) {
                    // Switch to portrait
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // Requesting a new orientation rebuilds the layout here, so the view fields
                    // refer to the new views. cardOrientation changes only when a switch happened.
                    this.setContentView(LayoutIds.activityMain);
                    initViews();
                    cardOrientation = ORIENTATION_VALUE_PORTRAIT;
                }
            } else {
                if (currentOrientation == ORIENTATION_VALUE_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    this.setContentView(LayoutIds.activityMain);
                    initViews();
                    cardOrientation = ORIENTATION_VALUE_LANDSCAPE;
                }
            }
            // The image is set after any rebuild so it lands on the current view. On any exception
            // both images stay cleared from the top of this method.
            onBitmapReady(cardBitmap);
            // Apply card
            cardImageView.setImageBitmap(cardBitmap);
        } catch (Exception e) {

        }
    }

    public static void disableHardwareRendering(View v) {
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Dims the card to 150 of 255 as soon as one resizable sticker is not on top. It only applies
     * while the bottom bar is enabled, and full alpha is restored in setSelectedSticker, not here.
     */
    private void updateStickerAlpha() {
        if (bottomBarEnabled) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View v = stickerContainer.getChildAt(i);
                if (v != null && v instanceof ResizableStickerView) {
                    boolean isTop = ((ResizableStickerView) v).isOnTop();
                    if (!isTop) {
                        cardImageView.setImageAlpha(150);
                        return;
                    }

                }
            }
        }

    }

    /**
     * Only texts with a visible border, i.e. the selected ones, change. The same rule holds for
     * the case and font helpers below.
     */
    private void setTextGravityForAll(String gravity) {

        int childCount = stickerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof AutofitTextRel) {
                AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                if (autofitTextRel.getBorderVisibility()) {
                    autofitTextRel.setTextGravity(gravity);
                }
            }
        }

    }


    /**
     * Returns the longer side divided by the target, rounded. For example, 4000 by 3000 at 1000
     * gives 4, and 1400 at 1000 gives 1. A side below half the target rounds to 0, which
     * BitmapFactory treats as 1.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int targetSize) {
        int height = options.outHeight;
        int width = options.outWidth;
        int size = width;
        if (width < height) {
            size = height;
        }
        return Math.round((float) size / targetSize);
    }

    private void loadStickerFilterThumbnails() {
        try {


            currentBitmap = activeResizableSticker.getOriginalBitmap();
            if (currentBitmap != null) {
                // Filter previews are built from an 80 by 80 copy. If the sticker has no bitmap or
                // anything throws, filterItems keeps its previous list.
                Bitmap scaledBitmap = BitmapUtils.scaleBitmap(currentBitmap, 80, 80);
                filterItems = filterManager.createFilterThumbnails(getApplicationContext(), scaledBitmap);
            }

        } catch (Exception e) {
        }


    }


    private void lowercaseAllTexts() {
        int childCount = stickerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof AutofitTextRel) {
                AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                if (autofitTextRel.getBorderVisibility()) {
                    autofitTextRel.setText(autofitTextRel.getText().toLowerCase());
                }
            }
        }
    }

    private void showInfoDialog() {

        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.setContentView(LayoutIds.infoDialog);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));

        final TextView title = dialog.findViewById(IdRes.infoTitle);

        title.setTypeface(FontUtils.getTypeface(MainActivity.this));


        final TextView text = dialog.findViewById(IdRes.infoMessage);
        text.setTypeface(currentTypeface);


        final Button cancel = dialog.findViewById(IdRes.dialogButton);
        cancel.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                    }

                });

        final Button ok = dialog.findViewById(IdRes.infoOkButton);
        ok.setTypeface(currentTypeface);
        ok.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });


        dialog.getWindow().getAttributes().windowAnimations = AnimationIds.dialogAnimation;
        dialog.show();
    }

    /**
     * Matching ignores case but always passes the canonical spelling on. Unknown categories do
     * nothing.
     */
    private void selectFontCategory(String category) {
        if (category.equalsIgnoreCase("Script")) {
            loadFontCategory("Script");
        } else if (category.equalsIgnoreCase("Calligraphic")) {
            loadFontCategory("Calligraphic");
        } else if (category.equalsIgnoreCase("Misc")) {
            loadFontCategory("Misc");
        } else if (category.equalsIgnoreCase("Decorative")) {
            loadFontCategory("Decorative");
        } else if (category.equalsIgnoreCase("Modern")) {
            loadFontCategory("Modern");
        } else if (category.equalsIgnoreCase("Vintage")) {
            loadFontCategory("Vintage");
        } else if (category.equalsIgnoreCase("Hindi")) {
            loadFontCategory("Hindi");
        }
    }

    private void applyFontToAllTexts(String fontPath) {
        // extraText keeps the font path even when no text is selected.
        extraText = fontPath;
        int childCount = stickerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof AutofitTextRel) {
                AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                if (autofitTextRel.getBorderVisibility()) {
                    autofitTextRel.setTextFont(fontPath);
                }
            }
        }

    }


    /**
     * The selection flag is set even when no text is selected and nothing is launched. If several
     * texts show a border, the last one in child order wins.
     */
    private void openTextDecorator() {
        keepTextSelection = true;

        int childCount = stickerContainer.getChildCount();
        TextInfo textInfo = null;
        for (int i = 0; i < childCount; i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof AutofitTextRel) {
                AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                if (autofitTextRel.getBorderVisibility()) {
                    textInfo = autofitTextRel.getTextInfo();

                    selectedText = autofitTextRel;


                }
            }
        }

        if (textInfo != null) {
            Intent intent = new Intent(MainActivity.this, TextDecoratorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putFloat(BundleKeys.POS_X, textInfo.getPosX());
            bundle.putFloat(BundleKeys.POS_Y, textInfo.getPosY());
            bundle.putInt(BundleKeys.WIDTH, textInfo.getWidth());
            bundle.putInt(BundleKeys.HEIGHT, textInfo.getHeight());
            // With a pending edit the decorator opens with empty text instead of the current one.
            if (hasPendingEdit) {
                bundle.putString(BundleKeys.TEXT, "");
            } else {

                bundle.putString(BundleKeys.TEXT, textInfo.getText().toString());
            }
            bundle.putString(BundleKeys.FONT_NAME, textInfo.getFontName());
            bundle.putInt(BundleKeys.TEXT_COLOR, textInfo.getTextColor());
            bundle.putInt(BundleKeys.TEXT_ALPHA, textInfo.getTextAlpha());
            bundle.putInt(BundleKeys.SHADOW_COLOR, textInfo.getShadowColor());
            bundle.putInt(BundleKeys.SHADOW_SIZE, textInfo.getShadowSize());
            bundle.putString(BundleKeys.BG_DRAWABLE, textInfo.getBgDrawable());
            bundle.putInt(BundleKeys.BG_COLOR, textInfo.getBgColor());
            bundle.putInt(BundleKeys.BG_ALPHA, textInfo.getBgAlpha());
            bundle.putFloat(BundleKeys.ROTATION, textInfo.getRotation());
            intent.putExtras(bundle);
            // The result comes back under REQUEST_SELECT_TEXT.
            startActivityForResult(intent, REQUEST_SELECT_TEXT);

        }
    }

    private void applyBackgroundOption(String size, String categoryPath, String type, String textColor) {
        // getIdentifier returns 0 when no drawable of that name exists.
        int resourceId = getResources().getIdentifier(categoryPath, "drawable", getPackageName());
        if (type.equals("no")) {

        } else if (type.equals(MODE_BACKGROUND)) {
            bottomBarLayout.setVisibility(View.GONE);


            finalPath = categoryPath;
            filterName = "";
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the bounds. The real decode is then sampled down against
            // the shorter screen side.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(this.getResources(), resourceId, options);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = DpUtils.calculateInSampleSize(options.outWidth, options.outHeight, screenWidth < screenHeight ? screenWidth : screenHeight);
            options.inJustDecodeBounds = false;
            applyBackground(size, type, BitmapFactory.decodeResource(getResources(), resourceId, decodeOptions), textColor);
        } else if (type.equals("Texture")) {
            finalPath = categoryPath;
            filterName = "";
            // pendingFlag keeps the texture resource id, which applyBackground passes on when it
            // builds the texture bitmap.
            pendingFlag = resourceId;
            bottomBarLayout.setVisibility(View.VISIBLE);
            applyBackground(size, type, DpUtils.loadTextureBitmap(this, pendingFlag, screenWidth, screenHeight), textColor);
        } else if (type.equals(MODE_COLOR)) {
            bottomBarLayout.setVisibility(View.GONE);

            filterName = "";
            // Solid colours fill a fixed 500 by 650 bitmap. pendingSavePath holds the hex digits
            // without '#', e.g. "FF0000" becomes "#FF0000" for parseColor.
            Bitmap bitmap = Bitmap.createBitmap(500, 650, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.parseColor('#' + pendingSavePath));
            applyBackground(size, type, bitmap, textColor);
        } else if (type.equals(MODE_GRADIENT)) {
            filterName = "";
            bottomBarLayout.setVisibility(View.GONE);
            // canvasSize is passed as the gradient's colour array, in order along orientation1.
            // mutate keeps later changes to this drawable from reaching other users of the same
            // state.
            GradientDrawable gradientDrawable = new GradientDrawable(orientation1, canvasSize);
            gradientDrawable.mutate();
            if (gradientType.equals("LINEAR")) {
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            } else {
                // The 300 by 300 bitmap is only a shape reference. It is cropped to the chosen
                // ratio and scaled to the screen so the radius can come from its shorter side.
                Bitmap bgBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                Bitmap ratioBitmap = null;
                if (size.equals("1:1")) {
                    ratioBitmap = BitmapUtils.cropToAspectRatio(
                            bgBitmap, 1, 1);
                } else if (size.equals("16:9")) {

                    ratioBitmap = BitmapUtils.cropToAspectRatio(
                            bgBitmap, 16, 9);

                } else if (size.equals("9:16")) {

                    ratioBitmap = BitmapUtils.cropToAspectRatio(
                            bgBitmap, 9, 16);
                } else if (size.equals("4:3")) {

                    ratioBitmap = BitmapUtils.cropToAspectRatio(
                            bgBitmap, 4, 3);

                } else if (size.equals("3:4")) {

                    ratioBitmap = BitmapUtils.cropToAspectRatio(
                            bgBitmap, 3, 4);
                }
                ratioBitmap = DpUtils.resizeBitmap(ratioBitmap, screenWidth, screenHeight);
                gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);

                // The radius is gradientRadiusPercent of the shorter side, using integer division.
                // For example, 1080 by 1920 at 50 percent gives 1080 * 50 / 100 = 540. Square
                // sizes use the width.
                if (ratioBitmap.getWidth() > ratioBitmap.getHeight()) {
                    gradientDrawable.setGradientRadius((ratioBitmap.getHeight() * gradientRadiusPercent) / 100);
                } else if (ratioBitmap.getWidth() < ratioBitmap.getHeight()) {
                    gradientDrawable.setGradientRadius((ratioBitmap.getWidth() * gradientRadiusPercent) / 100);
                } else {
                    gradientDrawable.setGradientRadius((ratioBitmap.getWidth() * gradientRadiusPercent) / 100);
                }
            }
            applyBackground(size, type, BitmapUtils.drawableToBitmap(gradientDrawable, screenWidth, screenHeight), textColor);

        } else if (type.equalsIgnoreCase(MODE_TEMPORARY_PATH)) {
            // Temporary-path mode has three outcomes. A file at filterName is decoded at the
            // longer screen side. A missing file with a size set is loaded by drawable name in the
            // background. A missing file with no size only shows the info dialog, once per
            // hasLayers.
            cameraFilePath = MODE_TEMPORARY_PATH;
            if (size.equals("")) {
                finalPath = "";
            } else {
                finalPath = categoryPath;
            }
            File downloadDirectory = new File(getFilesDir(), "/thumbs");
            if (downloadDirectory.exists() || downloadDirectory.mkdirs()) {
                if (new File(getFilesDir(), "/thumbs").exists()) {
                    File file = new File(filterName);
                    if (file.exists()) {

                        try {
                            applyBackground(size, type, DpUtils.decodeUri(Uri.parse(filterName), this, screenWidth > screenHeight ? screenWidth : screenHeight), textColor);
                        } catch (IOException e) {

                            e.printStackTrace();


                        }
                    } else if (!size.equals("")) {
                        // The drawable name is the file name with ".png" removed.
                        String drawableName = file.getName().replace(".png", "");
                        new DrawableLoadTask().execute(drawableName, size, type, textColor);
                    } else {
                        if (hasLayers) {
                            showInfoDialog();
                            hasLayers = false;
                        }

                    }
                }
            } else {
                Toast.makeText(this, this.getResources().getString(StringIds.directoryError), Toast.LENGTH_LONG).show();
            }
        }


    }


    public static Bitmap flipBitmap(Bitmap source, boolean isHorizontal, boolean isVertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 on an axis mirrors it, and filter set to true smooths the resampling.
        matrix.preScale(
                isHorizontal ? -1 : 1,
                isVertical ? -1 : 1
        );
        int width = source.getWidth();
        int height = source.getHeight();
        int x = 0;
        int y = 0;
        boolean filter = true;

        return Bitmap.createBitmap(
                source,
                x, y,
                width, height,
                matrix,
                filter
        );
    }

    private void uppercaseAllTexts() {
        int childCount = stickerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof AutofitTextRel) {
                AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                if (autofitTextRel.getBorderVisibility()) {
                    autofitTextRel.setText(autofitTextRel.getText().toUpperCase());
                }
            }
        }
    }

    private boolean isAppUpdateAvailable() {
        try {
            try {
                // Mode 0 is a private preferences file. A missing key reads as false, and a
                // failure also returns false, printing the trace only in debug mode.
                return getApplicationContext().getSharedPreferences("WISH_GREETING_CARD_PREF", 0).getBoolean("IS_APPLICATION_UPDATE_AVAILABLE", false);
            } catch (Exception e2) {
                if (debugMode) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable th) {
            throw th;
        }
        return false;
    }

}

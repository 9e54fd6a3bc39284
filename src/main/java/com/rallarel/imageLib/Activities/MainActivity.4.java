package com.rallarel.imageLib.Activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.filters.FilterManager;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.resources.StringIds;
import com.rallarel.resources.StyleIds;
import com.rallarel.resources.drawableRes;
import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.imageLib.Main.SlideAnimator;
import com.rallarel.imageLib.customTextView.CustomTextView;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.TextSelectListener;
import com.rallarel.textDecorator.TextEditListener;
import com.rallarel.textDecorator.TextDecorator;
import com.rallarel.textDecorator.TextEditor;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.velosyscrop.BaseCropActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseCropActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, SeekBar.OnSeekBarChangeListener, ResizableStickerView.TouchEventListener, AutofitTextRel.TouchEventListener, TextEditListener, TextSelectListener, ColorSeekBar.OnColorChangedListener {

    /**
     * When set, caught exceptions print their stack traces; otherwise they are dropped silently.
     */
    public static boolean debugMode;
    public static boolean bottomBarEnabled;
    /**
     * Set on sticker selection. Being static, it holds a reference to the last sticker view.
     */
    public static ResizableStickerView activeResizableSticker;
    private Animation fadeOutAnimation;
    private SeekBar alphaSeekBar;
    private Bitmap cardBitmap;
    private Animation fadeInAnimation;
    private LinearLayout bottomBar;
    public Bitmap previewBitmap;
    private RelativeLayout tabContainer;
    private RelativeLayout backgroundPanel;
    public Button actionButton;
    ImageButton undoButton;
    private TextDecorator textDecorator;
    private View overlayView;
    ImageButton redoButton;
    private TextView fontTabLabel;
    public CameraPreview cameraHelper;
    private String tempFilePath;
    SeekBar rotationSeekBar;
    private LinearLayout alignPanel;
    private int textColor;
    private ViewPager viewPager;
    private SeekBar opacitySeekBar;
    private SlideAnimator filterController;
    public ScrollView mainScrollView;
    SeekBar rotationSeekBar2;
    public Button toggleButton;
    SeekBar skewXSeekBar;
    SeekBar alphaSeekBar2;
    private long designId;
    SeekBar seekBarY;
    public RelativeLayout stickerContainer;
    SeekBar alphaSeekBar3;
    private int permissionRequestCode;
    SeekBar angleSeekBar;
    SeekBar spacingSeekBar;
    public boolean cropInProgress;
    private com.rallarel.textDecorator.TextDecoratorConfig textAdapter;
    LinearLayout bottomBar2;
    private TextEditor textEditor;
    private SeekBar blurSeekBar;
    private SharedPreferences.Editor prefsEditor;
    private View defaultTabView;
    private boolean hasPendingEdit;
    private int bitmapHeight;
    private SeekBar strokeSeekBar;
    private int bitmapWidth;
    private int fillColorIndex;
    private ColorSeekBar colorBar;
    private ProgressBar progressBar;
    private ImageButton undoButton2;
    private ImageButton redoButton2;
    private HorizontalScrollView filterScroll;
    private ImageButton flipButton;
    private Button cancelButton;
    private FilterManager filterManager;
    public ArrayList filterItems;
    RelativeLayout bottomPanel3;
    private FrameLayout frameContainer;
    private boolean pendingSave;
    private SeekBar alignSeekBar;
    private RelativeLayout menuLayout;
    Integer lastProgress;
    private LinearLayout controlPanel;
    private SeekBar contrastSeekBar;
    private RelativeLayout overlayLayout2;
    public boolean cameraCaptureRequested = false;
    private boolean isPainting = false;
    private int cardOrientation;
    private boolean needsStoragePermission;
    String extraText;
    int shadowColor;
    String extraOpacityText;
    int extraOpacity;
    int activeTab;
    float rotationAngle;
    private int gradientRadiusPercent;
    private String cameraFilePath;
    String filterName;
    String finalPath;
    String pickedImagePath;
    boolean isEditing;
    private TextView[] tabLabels;
    private View selectedTab;
    Camera.ShutterCallback shutterCallback;
    Camera.PictureCallback pictureCallback;
    Camera.PictureCallback jpegPictureCallback;

    // Returns {width, height} fitted into the given bounds, based on the loaded bitmap's size.
    private int[] fitBitmapSize(int maxWidth, int maxHeight) {
        int newHeight = bitmapHeight;
        int width = bitmapWidth;
        // The first branch only handles landscape bitmaps at least 100 px wider than tall. For
        // 1200x400 in 1000x600, the scaled width of 1800 does not fit, so the height becomes
        // 400*1000/1200 = 333 and the result is {1000, 333}.
        if (newHeight <= width && width - newHeight >= 100 && newHeight != width) {
            if (newHeight < maxHeight) {
                float scaledWidth = width * ((float) maxHeight / newHeight);
                float availableWidth = maxWidth;
                if (scaledWidth < availableWidth) {
                    maxWidth = (int) scaledWidth;
                } else {
                    maxHeight = (int) (newHeight * (availableWidth / width));
                }
                newHeight = maxHeight;
            } else {
                // A landscape bitmap that is already at least maxHeight tall is scaled to
                // maxWidth. For 1200x800 in 1000x600 the result is {1000, 666}, which can exceed
                // maxHeight.
                newHeight = (int) (newHeight * ((float) maxWidth / width));
            }
        } else if (newHeight > maxHeight) {
            maxWidth = (int) (width * ((float) newHeight / newHeight));
        } else {
            // Square or near-square bitmaps are scaled to maxWidth. For 500x500 in 1000x800 the
            // result is {1000, 1000}.
            newHeight = (int) (newHeight * ((float) maxWidth / width));
        }
        return new int[]{maxWidth, newHeight};
    }

    /**
     * The fragment goes into IdRes.elementsContainer under the tag "elements_layer". Any exception
     * from the transaction is swallowed without logging.
     */
    private void replaceElementsFragment(Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.n(IdRes.elementsContainer, fragment, "elements_layer");
            fragmentTransaction.h();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when external storage is unavailable; tempFilePath then keeps its previous
     * value. The authority must match a FileProvider declared as <package>.fileprovider, or
     * getUriForFile throws.
     */
    private Uri createImageUri() {
        File appDir = getExternalFilesDir("");
        Uri cameraUri = null;
        if (appDir != null) {
            String imageName = "IMG_" + System.currentTimeMillis() + ".png";
            tempFilePath = (new File(appDir.getPath(), imageName)).getPath();
            cameraUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".fileprovider", new File(appDir.getPath(), imageName));
        }
        return cameraUri;
    }

    private void updateCardOrientation() {
        try {
            // The result is 2 only when the width exceeds the height by more than 100 px: 1280x720
            // gives 2, and 800x750 gives 1. A missing bitmap gives 1.
            cardOrientation = cardBitmap.getWidth() - cardBitmap.getHeight() > 100 ? 2 : 1;
        } catch (Exception e) {
            cardOrientation = 1;
        }
    }

    private void showToggleAndScroll() {
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setTag("show");
        filterController.slideIn(this.toggleButton);
        filterController.slideIn(this.mainScrollView);
        toggleButton.setTag("show");
        filterController.slideIn(this.toggleButton);
        filterController.slideIn(this.mainScrollView);
    }

    private String[] listAssetFiles(String path) {
        // Returns an empty array when the asset path cannot be listed.
        String[] fileNames = new String[0];
        try {
            fileNames = getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileNames;
    }

    /**
     * Returns a WeakReference, so the caller must take a strong reference to get() at once, or the
     * bitmap may be collected and get() return null. Returns null when the folder cannot be
     * listed, sampleSize is empty, or index is out of range; those exceptions are caught below.
     */
    private WeakReference<Bitmap> loadCardBitmap(int index, String sampleSize) throws IOException {
        InputStream inputStream = null;
        WeakReference<Bitmap> weakBitmap = null;
        try {
            String[] assetNames = null;

            try {
                if (sampleSize == null || !sampleSize.equalsIgnoreCase("")) {
                    assetNames = this.getAssets().list("cards" + File.separator + sampleSize);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The path is cards/<sampleSize>/<name at index>, for example cards/x/a.png for index
            // 0 when the folder's first entry is a.png.
            inputStream = this.getAssets().open("cards" + File.separator + sampleSize + File.separator + assetNames[index]);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            weakBitmap = new WeakReference<>(bitmap);
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        } finally {
            // A failure in close() is not caught here and propagates as the declared IOException.
            if (inputStream != null) {
                inputStream.close();
            }

        }

        return weakBitmap;
    }

    private void showBottomBar() {
        undoButton.animate().setDuration(500L).start();
        undoButton.setBackgroundResource(drawableRes.selectedBackground);
        bottomBar.setVisibility(View.VISIBLE);
        menuLayout.startAnimation(fadeInAnimation);
        menuLayout.requestLayout();
        menuLayout.postInvalidate();
        // The scroll is posted so it runs after the layout requested above has been done.
        menuLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(defaultTabView);
            }
        });
    }

    private void showControlPanel() {
        redoButton.animate().setDuration(500L).start();
        redoButton.setBackgroundResource(drawableRes.selectedBackground);
        controlPanel.setVisibility(View.VISIBLE);
        bottomPanel3.startAnimation(fadeInAnimation);
        bottomPanel3.requestLayout();
        bottomPanel3.postInvalidate();
        bottomPanel3.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(defaultTabView);
            }
        });
    }

    private Intent createImageSourceChooser(boolean includeCamera, boolean includeGallery) {
        // This runs even when includeCamera is false, so tempFilePath is overwritten on every
        // call.
        Uri cameraUri = createImageUri();
        List<Intent> intentList = new ArrayList<>();
        PackageManager pm = getPackageManager();
        Intent chooserIntent;
        Iterator iterator;
        ResolveInfo res;
        if (includeCamera) {
            chooserIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            chooserIntent.setAction("android.media.action.IMAGE_CAPTURE");
            List<ResolveInfo> cameraActivities = pm.queryIntentActivities(chooserIntent, 0);

            iterator = cameraActivities.iterator();

            while (iterator.hasNext()) {
                res = (ResolveInfo) iterator.next();
                Intent intent = new Intent(chooserIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(res.activityInfo.packageName);
                if (cameraUri != null) {
                    // "output" is the MediaStore output extra, so the camera writes to the file
                    // behind tempFilePath instead of returning the image data.
                    intent.putExtra("output", cameraUri);
                }

                intentList.add(intent);
            }
        }

        if (includeGallery) {
            chooserIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            List<ResolveInfo> galleryActivities = pm.queryIntentActivities(chooserIntent, 0);

            iterator = galleryActivities.iterator();

            while (iterator.hasNext()) {
                res = (ResolveInfo) iterator.next();
                Intent intent = new Intent(chooserIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(res.activityInfo.packageName);
                intentList.add(intent);
            }
        }

        // At least one camera or gallery activity must match, or this get(-1) throws
        // IndexOutOfBoundsException. The last entry is the default main intent, and a
        // DocumentsActivity entry replaces it when present.
        Intent mainIntent = (intentList).get(intentList.size() - 1);
        iterator = intentList.iterator();

        while (iterator.hasNext()) {
            chooserIntent = (Intent) iterator.next();
            if (chooserIntent.getComponent() != null && chooserIntent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = chooserIntent;
                break;
            }
        }

        // The main intent is removed so the chooser does not list it twice; the rest appear as
        // extra initial choices.
        intentList.remove(mainIntent);
        mainIntent = Intent.createChooser(mainIntent, "Select source");
        mainIntent.putExtra("android.intent.extra.INITIAL_INTENTS", intentList.toArray(new Parcelable[intentList.size()]));
        return mainIntent;
    }

    /**
     * actionType must not be null. The view is stored as defaultTabView, which the show methods
     * later scroll to.
     */
    private void selectElement(final View targetView, String actionType) {
        this.defaultTabView = targetView;
        if (actionType.equalsIgnoreCase("hide_border")) {
            this.hideAllBorders();
        }

        if (targetView instanceof ResizableStickerView) {
            activeResizableSticker = (ResizableStickerView) targetView;
            activeResizableSticker.setParentSize(stickerContainer.getWidth(), stickerContainer.getHeight());
            menuLayout.setVisibility(View.GONE);
            ResizableStickerView resizable = activeResizableSticker;
            resizable.getColor();
            alphaSeekBar.setProgress(resizable.getAlphaProg());
            contrastSeekBar.setProgress(resizable.getHueProg());
            skewXSeekBar.setProgress(resizable.getXRotateProg());
            seekBarY.setProgress(resizable.getYRotateProg());
            angleSeekBar.setProgress(resizable.getZRotateProg());
            rotationSeekBar2.setProgress(resizable.getRotateProg());
            this.confirmExit();
        }

        if (targetView instanceof AutofitTextRel) {
            AutofitTextRel customText = (AutofitTextRel) targetView;
            customText.setParentSize(stickerContainer.getWidth(), stickerContainer.getHeight());
            this.menuLayout.setVisibility(View.GONE);
            this.bottomPanel3.setVisibility(View.GONE);
            // These fields receive different values than their names suggest: activeTab gets the
            // text color, textColor the shadow color, and shadowColor the shadow progress. Other
            // methods read them in the same sense.
            this.activeTab = customText.getTextColor();
            this.extraText = customText.getFontName();
            customText.getTextColor();
            this.textColor = customText.getTextShadowColor();
            this.shadowColor = customText.getTextShadowProg();
            customText.getTextAlpha();
            this.extraOpacityText = customText.getBgDrawable();
            this.extraOpacity = customText.getBgAlpha();
            targetView.getRotation();
            customText.getBgColor();
            customText.getTextGravity();
            // commit() writes synchronously, so the font name is stored before the adapter is
            // refreshed on the next line.
            this.prefsEditor.putString(com.rallarel.utils.BundleKeys.FONT_NAME, this.extraText);
            this.prefsEditor.commit();
            this.viewPager.getAdapter().notifyDataSetChanged();
            // A background drawable name of "0" or a background alpha of 0 means no drawable, and
            // 500 is selected. Otherwise the name has the form "btxt<n>"; "btxt12" selects 12, and
            // a non-numeric rest throws NumberFormatException.
            if (!this.extraOpacityText.equals("0") && this.extraOpacity != 0) {
                this.textDecorator.setSelectedItem(Integer.parseInt(this.extraOpacityText.replace("btxt", "")));
            } else {
                this.textDecorator.setSelectedItem(500);
            }

            this.alignSeekBar.setProgress(this.shadowColor);
            this.blurSeekBar.setProgress(this.extraOpacity);
            int xRot = customText.getXRotateProg();
            this.alphaSeekBar2.setProgress(xRot);
            int yRot = customText.getYRotateProg();
            this.alphaSeekBar3.setProgress(yRot);
            int zRot = customText.getZRotateProg();
            this.spacingSeekBar.setProgress(zRot);
            int curveRot = customText.getCurveRotateProg();
            if (curveRot >= 0) {
                // The curve progress is stored mirrored around 250: a curve of 30 gives 220, and
                // -30 gives 280.
                this.rotationSeekBar.setProgress(250 - curveRot);
            } else {
                this.rotationSeekBar.setProgress(250 - curveRot);
            }
        }
    }

    private String resolveSelectedPath(Intent data) {
        // An intent with no data URI is treated as a camera result, whose image was written to
        // tempFilePath. That value is null if createImageUri never succeeded.
        boolean fromCamera = data == null || data.getData() == null;

        if (fromCamera) {
            return tempFilePath;
        } else {
            return com.rallarel.utils.BitmapUtils.getPathFromUri(this, data.getData());

        }

    }

    private void updateControlsForView(View targetView) {
        if (targetView instanceof ResizableStickerView) {
            ResizableStickerView resizable = (ResizableStickerView) targetView;
            this.alphaSeekBar.setProgress(resizable.getAlphaProg());
            this.contrastSeekBar.setProgress(resizable.getHueProg());
        } else {
            this.menuLayout.setVisibility(View.GONE);
        }

        if (targetView instanceof ResizableStickerView) {
            this.bottomPanel3.setVisibility(View.GONE);
            this.menuLayout.setVisibility(View.GONE);
        }

        if (targetView instanceof AutofitTextRel) {
            this.bottomPanel3.setVisibility(View.GONE);
            this.menuLayout.setVisibility(View.GONE);
        }

    }

    private void revealControlsFor(final View targetView) {
        if (this.selectedTab != this.defaultTabView) {
            bottomBar.setVisibility(View.VISIBLE);
            controlPanel.setVisibility(View.VISIBLE);
        }
        if (targetView instanceof AutofitTextRel) {
            // The panel is shown and faded in only when hidden, so selecting again does not
            // restart the animation.
            if (bottomPanel3.getVisibility() == View.GONE) {
                bottomPanel3.setVisibility(View.VISIBLE);
                bottomPanel3.startAnimation(fadeInAnimation);
                confirmExit();
                bottomPanel3.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.stickerScrollView(targetView);
                    }
                });
            }

            // A fillColorIndex of 0 leaves the stroke seek bar where it is.
            if (fillColorIndex != 0) {
                strokeSeekBar.setProgress(fillColorIndex);
            }
        }

        if (targetView instanceof ResizableStickerView) {
            ResizableStickerView resizable = (ResizableStickerView) targetView;
            // Stickers whose color type is "non_hue" hide tabContainer; every other type shows it.
            if (resizable.getColorType().equalsIgnoreCase("non_hue")) {
                tabContainer.setVisibility(View.GONE);
            } else {
                tabContainer.setVisibility(View.VISIBLE);
            }
            if (menuLayout.getVisibility() == View.GONE) {
                menuLayout.setVisibility(View.VISIBLE);
                menuLayout.startAnimation(fadeInAnimation);
                menuLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.stickerScrollView(targetView);
                    }
                });
            }
        }
    }

    /**
     * Any exception while clearing is swallowed, so a failure leaves the remaining children in
     * edit state.
     */
    public void clearStickerSelection() {
        try {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View view = stickerContainer.getChildAt(i);
                if (view != null) {
                    if (view instanceof StickerView) {
                        ((StickerView) view).setInEdit(false);
                    }
                }
            }

            stickerContainer.invalidate();
        } catch (Exception ignored) {

        }
    }

    public void hideAllBorders() {
        int border_count = this.stickerContainer.getChildCount();

        int i;
        View childView;
        for (i = 0; i < border_count; ++i) {
            childView = this.stickerContainer.getChildAt(i);
            if (childView instanceof AutofitTextRel) {
                AutofitTextRel tv = (AutofitTextRel) childView;
                tv.setBorderVisibility(false);
            }

            if (childView instanceof ResizableStickerView) {
                ResizableStickerView tv = (ResizableStickerView) childView;
                tv.setBorderVisibility(false);
            }
        }

        border_count = this.stickerContainer.getChildCount();
        for (i = 0; i < border_count; ++i) {
            childView = this.stickerContainer.getChildAt(i);

            if (childView instanceof ResizableStickerView) {
                ResizableStickerView tv = (ResizableStickerView) childView;
                tv.setBorderVisibility(false);
            }
        }
    }

    void enableCustomTextSelection() {
        try {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View view = stickerContainer.getChildAt(i);
                if (view != null) {
                    if (view instanceof CustomTextView) {
                        ((CustomTextView) view).setTouchEnabled(true);
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void openCropper(Bitmap cardBitmap) {
        try {
            // While cropInProgress is true, further calls only show a toast. This method never
            // clears the flag.
            if (!cropInProgress) {
                cropInProgress = true;
                ViewGroup v = (ViewGroup) findViewById(IdRes.progressContainer);
                v.setVisibility(View.VISIBLE);
                // The crop task gets a mutable copy, so the caller's bitmap is not changed by
                // cropping.
                new com.rallarel.velosyscrop.CropTask(MainActivity.this, MainActivity.this, cardBitmap.copy(cardBitmap.getConfig(), true), bottomBarEnabled);
            } else {
                Toast.makeText(this.getApplicationContext(), "Work in progress", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void applyColorToElement(int colorId, String target, int position) {
        if (colorId != 0) {
            int childCount = this.stickerContainer.getChildCount();

            AutofitTextRel customText;
            // Shadow and background colors go to every text child whose border is visible, not
            // only the one at position. The child at position is marked bordered first, so it is
            // always included. position must index an AutofitTextRel child, or the cast or the
            // call on null throws.
            if (target.equals("txtShadow")) {
                for (int i = 0; i < childCount; ++i) {
                    View customView = this.stickerContainer.getChildAt(i);
                    if (customView instanceof AutofitTextRel) {
                        View selectedView = this.stickerContainer.getChildAt(position);
                        customText = (AutofitTextRel) selectedView;
                        customText.setBorderVisibility(true);
                        AutofitTextRel shadowTarget = (AutofitTextRel) customView;
                        if (shadowTarget.getBorderVisibility()) {
                            this.textColor = colorId;
                            shadowTarget.setTextShader(null);
                            shadowTarget.setTextShadowColor(colorId);
                        }
                    }
                }
            } else if (target.equals("txtBg")) {
                for (int i = 0; i < childCount; ++i) {
                    View customView = this.stickerContainer.getChildAt(i);
                    if (customView instanceof AutofitTextRel) {
                        View selectedView = this.stickerContainer.getChildAt(position);
                        customText = (AutofitTextRel) selectedView;
                        customText.setBorderVisibility(true);
                        AutofitTextRel bgTarget = (AutofitTextRel) customView;
                        if (bgTarget.getBorderVisibility()) {
                            // "0" marks the background as a plain color, which makes selectElement
                            // select item 500 the next time this text is picked.
                            this.extraOpacityText = "0";
                            bgTarget.setBgColor(colorId);
                            // The background alpha is taken from the current blurSeekBar value,
                            // not from the text view.
                            bgTarget.setBgAlpha(this.blurSeekBar.getProgress());
                        }
                    }
                }
            } else {
                View selectedView = this.stickerContainer.getChildAt(position);
                if (selectedView instanceof AutofitTextRel) {
                    customText = (AutofitTextRel) this.stickerContainer.getChildAt(position);
                    customText.setBorderVisibility(true);
                    customText.setOnTouchCallbackListener(this);
                    AutofitTextRel customTextItem = (AutofitTextRel) selectedView;
                    if (customTextItem.getBorderVisibility()) {
                        this.activeTab = colorId;
                        customTextItem.setTextShader(null);
                        customTextItem.setTextColor(colorId);
                    }
                }

                if (selectedView instanceof ResizableStickerView) {
                    ResizableStickerView sticker = (ResizableStickerView) this.stickerContainer.getChildAt(position);
                    sticker.setBorderVisibility(true);
                    sticker.setOnTouchCallbackListener(this);
                    ResizableStickerView stickerItem = (ResizableStickerView) selectedView;
                    if (stickerItem.getBorderVisibility()) {
                        stickerItem.setColor(colorId);
                    }
                }
            }

        } else {
            // A colorId of 0 applies no color. Instead the open element panels are faded out, and
            // the toggle and scroll view are slid back in.
            this.adjustScrollPosition();
            if (this.bottomPanel3.getVisibility() == View.VISIBLE) {
                this.bottomPanel3.startAnimation(this.fadeOutAnimation);
                this.bottomPanel3.setVisibility(View.GONE);
                this.showToggleAndScroll();
            }

            if (this.menuLayout.getVisibility() == View.VISIBLE) {
                this.menuLayout.startAnimation(this.fadeOutAnimation);
                this.menuLayout.setVisibility(View.GONE);
            }

        }
    }

    public void showPermissionDialog(final int requestCode) {
        final Dialog permissionDialog = new Dialog(this, StyleIds.DIALOG_THEME);
        permissionDialog.setContentView(LayoutIds.PERMISSION_DIALOG_LAYOUT);

        Resources resources = this.getResources();
        String titleTemplate = resources.getString(StringIds.PERMISSION_MESSAGE);
        String appName = resources.getString(StringIds.APP_NAME);
        // The permission message template takes the app name as its one format argument.
        String message = String.format(titleTemplate, appName);
        CharSequence title = this.getResources().getString(StringIds.PERMISSION_TITLE).toString();
        permissionDialog.setTitle(title);
        permissionDialog.setCancelable(false);
        ((TextView) permissionDialog.findViewById(IdRes.messageText)).setText(message);
        Button positiveButton = (Button) permissionDialog.findViewById(IdRes.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        // Each request code asks for its own set: 10 requests camera and storage,
                        // 11 requests read only, and 13, 14 and 15 request read and write. Any
                        // other code requests nothing. Below API 23 the button only dismisses the
                        // dialog.
                        if (requestCode == 10) {
                            requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 10);
                        } else if (requestCode == 11) {
                            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 11);
                        } else if (requestCode == 13) {
                            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 13);
                        } else if (requestCode == 14) {
                            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 14);
                        } else if (requestCode == 15) {
                            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 15);
                        }
                    } catch (Exception ignored) {

                    }
                }
                permissionDialog.dismiss();
            }
        });
        // The settings shortcut is shown only when needsStoragePermission is set. It opens this
        // app's details screen in system settings.
        if (needsStoragePermission) {
            Button settingsButton = (Button) permissionDialog.findViewById(IdRes.settingsButton);
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), (String) null));
                    intent.addFlags(268435456);
                    startActivityForResult(intent, 80);
                    permissionDialog.dismiss();
                }
            });
        }

        permissionDialog.show();
    }

    public void refreshTextBorders() {
        int childCount = this.stickerContainer.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel textView = (AutofitTextRel) child;
                // Only texts with a visible border are redrawn.
                if (textView.getBorderVisibility()) {
                    textView.updateView();
                }
            }
        }

    }

    public void capturePicture() {
        try {
            // The flag is cleared before takePicture, so repeated calls trigger only one capture
            // until it is set again.
            if (cameraCaptureRequested && cameraHelper != null && cameraHelper.camera != null) {
                cameraCaptureRequested = false;
                cameraHelper.camera.takePicture(shutterCallback, pictureCallback, jpegPictureCallback);
            } else if (MainActivity.debugMode) {
                Log.i("", "camera preview not running in savePicturebuttonClickListener()");
            }
            // saveImage runs in every case, including when no picture was taken. takePicture
            // returns before its callbacks run.
            saveImage();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }
}

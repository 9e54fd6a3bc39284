/*
 * Lets the user load a photo, put asset stickers over it, pick an asset shape as a mask, and
 * return the masked result as a PNG file URI. onCreate requests storage read permission before
 * building the UI. Results from the gallery picker, the sticker grid and the crop screen all come
 * back through onActivityResult and are told apart by request code. Each loaded image replaces
 * sourceBitmap, shown in a BitmapPreviewView with a blurred copy behind it. Saving captures the
 * sticker container, cuts it with the shape in backgroundView's background, writes it to the cache
 * directory and finishes with RESULT_OK. Exit and reset both go through one confirmation dialog
 * keyed by an action id.
 */
package com.rallarel.imageLib.editor;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rallarel.imageLib.Activities.ImageGridLayoutActivity;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.resources.AnimRes;
import com.rallarel.resources.ColorRes;
import com.rallarel.resources.DrawableRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.resources.MenuRes;
import com.rallarel.resources.StringIds;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.DisplayHelper;
import com.rallarel.utils.FontUtils;
import com.rallarel.views.BitmapPreviewView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShapeCropActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {
    private FrameLayout imageContainer;
    private String imagePath;
    private Button pickImageButton;
    /**
     * Static, so the selection is shared by every instance; onDestroy clears it. At most one
     * sticker is highlighted through it at a time.
     */
    public static StickerView selectedSticker;
    private RelativeLayout stickerContainer;
    private ArrayList<View> stickers;
    private Button stickerButton;
    private Button cropButton;
    /**
     * Rotation in degrees (0, 90, 180 or 270) from the source file's EXIF orientation.
     * decodeSampledBitmap applies it, so it must be set before that call.
     */
    Float rotation;
    /**
     * Target display size from computeImageSize. decodeSampledBitmap compares against imageWidth
     * to choose the sample size.
     */
    int imageWidth;
    int imageHeight;
    private Toolbar toolbar;
    private FrameLayout backgroundView;
    /**
     * Display size cap: the screen width, but never above 720 px (see initViews).
     */
    private int maxWidth;
    /**
     * Path the bitmap is decoded from. It is set from imagePath after a gallery pick, and the
     * reset dialog reloads from it.
     */
    private String sourcePath;
    private LinearLayout shapesPanel;
    private Animation slideAnimation;
    private String selectedShapePath;
    private Button resetButton;
    private int screenWidth;
    private Button saveButton, shapesButton;
    private RelativeLayout rootLayout;
    /**
     * Bitmap currently shown in imageContainer. It is recycled whenever a new image replaces it,
     * and in onDestroy.
     */
    private Bitmap sourceBitmap = null;
    /**
     * Masked or captured result of cropAndSave, written to the cache by saveAndReturn.
     */
    private Bitmap croppedBitmap = null;
    private int sdkVersion;
    String stickersPath = "/stickers";
    // last file written to the cache directory
    private String cachePath = null;

    @Override
    public void onCreate(Bundle onCreateState) {
        super.onCreate(onCreateState);
        // API 33 and above split media access, so READ_MEDIA_IMAGES is requested there and
        // READ_EXTERNAL_STORAGE below.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 11);
            return;
        }
        initViews();
    }

    /**
     * Builds the layout and wires the listeners. It must run only after the storage permission is
     * granted, because onCreate and onRequestPermissionsResult are the only callers.
     */
    private void initViews() {

        setContentView(LayoutIds.activity_shape_crop);
        sdkVersion = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080 px wide screen gives screenWidth 1080 and maxWidth 720, while a 600 px
        // screen keeps maxWidth at 600.
        screenWidth = metrics.widthPixels;
        maxWidth = screenWidth;
        if (maxWidth > 720) {
            maxWidth = 720;
        }
        rootLayout = (RelativeLayout) findViewById(IdRes.root_layout);
        backgroundView = findViewById(IdRes.background_view);
        shapesPanel = findViewById(IdRes.shapes_panel);
        stickerContainer = findViewById(IdRes.sticker_container);
        shapesButton = findViewById(IdRes.shapes_button);
        resetButton = (Button) findViewById(IdRes.reset_button);
        stickerButton = (Button) findViewById(IdRes.sticker_button);
        saveButton = (Button) findViewById(IdRes.save_button);
        cropButton = (Button) findViewById(IdRes.crop_button);

        rootLayout.setOnClickListener(this);
        shapesButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        pickImageButton = findViewById(IdRes.pick_image_button);
        pickImageButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);

        imageContainer = findViewById(IdRes.image_container);
        slideAnimation = AnimationUtils.loadAnimation(this, AnimRes.panel_show);
        // Makes the sticker area a square-height box: its height is set to the full screen width,
        // e.g. 1080 px tall on a 1080 px wide screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stickerContainer.getLayoutParams();
        layoutParams.height = screenWidth;
        stickerContainer.setLayoutParams(layoutParams);
        setupToolbar();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == IdRes.sticker_button) {
                try {
                    Intent intent = new Intent(getApplicationContext(), ImageGridLayoutActivity.class);
                    // Opens the sticker grid under request code 98. onActivityResult reads the
                    // chosen index from the "id" extra.
                    intent.putExtra("code", 97);
                    startActivityForResult(intent, 98);
                } catch (Exception e) {
                    if (MainActivity.debugMode) {
                        e.printStackTrace();
                    }
                }
            } else if (id == IdRes.save_button) {
                cropAndSave();
            } else if (id == IdRes.crop_button) {
                // String.valueOf turns a null imagePath into the text "null". The exists check
                // then normally fails and the toast is shown instead of opening the crop screen.
                File file = new File(String.valueOf(imagePath));
                if (file.exists()) {
                    Uri fileUri = Uri.fromFile(file);
                    Intent cropIntent = new Intent(this, CropActivity.class);
                    cropIntent.setData(fileUri);
                    // CropActivity's result arrives as request code 45 and replaces sourceBitmap.
                    startActivityForResult(cropIntent, 45);
                    return;
                }
                Toast.makeText(this, "Please add Pic first", Toast.LENGTH_LONG).show();
            } else if (id == IdRes.shapes_button) {
                shapesPanel.setVisibility(View.VISIBLE);
                loadShapeList("shapes");
            } else if (id == IdRes.reset_button) {
                // Action 5 in showConfirmDialog reloads the original image and clears the shape.
                showConfirmDialog("Do you want to reset all edit?", 5);
            } else if (id == IdRes.pick_image_button) {
                saveButton.setVisibility(View.VISIBLE);
                // Gallery only, no camera entries. The chosen image returns under request code 2.
                Intent pickerIntent = createPickerIntent(false, true);
                pickerIntent.putExtra("imagePath", imagePath);
                startActivityForResult(pickerIntent, 2);
            } else if (id == IdRes.root_layout) {
                // A tap on the empty root hides the handles of every sticker.
                deselectAllStickers();
            }
        } catch (Exception ee) {
        }
    }

    /**
     * Builds a chooser from one explicit intent per matching app. Camera apps are included when
     * showCameraOption is set and get the FileProvider output URI, and gallery apps are included
     * when showGalleryOption is set. The last intent becomes the chooser's main intent, unless one
     * targets the system DocumentsActivity, which then takes precedence. That main intent is
     * removed from the list so it isn't offered twice, and the rest go in as
     * EXTRA_INITIAL_INTENTS. If no app matches, get(-1) throws and the caller's catch leaves
     * nothing opened.
     */
    private Intent createPickerIntent(boolean showCameraOption, boolean showGalleryOption) {
        Uri outputFileUri = createImageUri();
        List<Intent> intentList = new ArrayList<>();
        PackageManager pm = getPackageManager();
        if (showCameraOption) {
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            captureIntent.setAction("android.media.action.IMAGE_CAPTURE");
            for (ResolveInfo res : pm.queryIntentActivities(captureIntent, 0)) {
                Intent finalIntent = new Intent(captureIntent);
                finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                finalIntent.setPackage(res.activityInfo.packageName);
                if (outputFileUri != null) {
                    finalIntent.putExtra("output", outputFileUri);
                }
                intentList.add(finalIntent);
            }
        }
        if (showGalleryOption) {
            Intent galleryIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            for (ResolveInfo galleryApp : pm.queryIntentActivities(galleryIntent, 0)) {
                Intent galleryAppIntent = new Intent(galleryIntent);
                galleryAppIntent.setComponent(new ComponentName(galleryApp.activityInfo.packageName, galleryApp.activityInfo.name));
                galleryAppIntent.setPackage(galleryApp.activityInfo.packageName);
                intentList.add(galleryAppIntent);
            }
        }
        Intent mainIntent = intentList.get(intentList.size() - 1);
        for (Intent intent : intentList) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        intentList.remove(mainIntent);
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", intentList.toArray(new Parcelable[intentList.size()]));
        return chooserIntent;
    }

    /**
     * Returns a content URI for a new timestamped PNG under the app's external files directory, or
     * null when that directory is unavailable. The authority must match a FileProvider declared as
     * "<package>.fileprovider".
     */
    private Uri createImageUri() {
        Uri imageUri = null;
        File externalFilesDir = getExternalFilesDir("");
        if (externalFilesDir != null) {
            String fileName = "IMG_" + System.currentTimeMillis() + ".png";
            imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(externalFilesDir.getPath(), fileName));
        }
        return imageUri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == 2 && resultCode == -1 && imageReturnedIntent != null) {
            try {
                boolean isCamera = false;
                // With the flag false, getImagePath resolves the file path from the returned URI.
                // A null path skips the whole update.
                imagePath = getImagePath(imageReturnedIntent, isCamera);
                if (imagePath != null) {
                    sourcePath = imagePath;
                    // The old bitmap is recycled only after the new preview has replaced the old
                    // view, so no attached view draws a recycled bitmap.
                    Bitmap oldBitmap = sourceBitmap;
                    loadImage();
                    if (sourceBitmap != null) {
                        BitmapPreviewView mImageView = new BitmapPreviewView(this, sourceBitmap);
                        imageContainer.removeAllViews();
                        imageContainer.addView(mImageView);
                        if (oldBitmap != null && !oldBitmap.isRecycled()) {
                            oldBitmap.recycle();
                        }
                        try {
                            // A blurred copy of the image fills the container background behind
                            // the preview. Bringing backgroundView to the front keeps any shape
                            // mask above the image.
                            Bitmap blurredBitmap = BitmapUtils.blur(sourceBitmap, 1.0f, 50);
                            BitmapDrawable blurredDrawable = new BitmapDrawable(getResources(), blurredBitmap);
                            imageContainer.setBackground(blurredDrawable);
                            backgroundView.bringToFront();
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
            }
        } else if (requestCode == 98 && resultCode == -1 && imageReturnedIntent != null) {
            // The index counts into the sorted listing of assets/stickers, as loadStickerBitmap
            // reads it. A negative index adds nothing.
            int arrayIndex = imageReturnedIntent.getExtras().getInt("id");
            if (arrayIndex >= 0) {
                try {
                    addSticker(loadStickerBitmap(arrayIndex).get(), false, true);
                    backgroundView.bringToFront();
                } catch (Exception e2) {
                }
            }
        } else if (requestCode == 5 && resultCode == 9) {
            // The old bitmap is freed before decoding the replacement, so here it goes before the
            // new preview view exists.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
                System.gc();
            }
            sourceBitmap = getBitmapFromResult(imageReturnedIntent, resultCode, requestCode);
            BitmapPreviewView resultPreview = new BitmapPreviewView(getApplicationContext(), sourceBitmap);
            try {
                BitmapDrawable blurredDrawable = new BitmapDrawable(getResources(), BitmapUtils.blur(sourceBitmap, 1.0f, 50));
                imageContainer.setBackground(blurredDrawable);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            imageContainer.removeAllViews();
            imageContainer.addView(resultPreview);
        } else if (requestCode == 45 && resultCode == -1 && imageReturnedIntent != null) {
            try {
                // Bitmap the crop screen returned. getBitmapFromResult reads the same URI again
                // and also deletes the file.
                Bitmap capturedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageReturnedIntent.getData());
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                    sourceBitmap = null;
                    System.gc();
                }
                sourceBitmap = getBitmapFromResult(imageReturnedIntent, resultCode, requestCode);
                BitmapPreviewView resultPreview = new BitmapPreviewView(getApplicationContext(), sourceBitmap);
                try {
                    BitmapDrawable blurredDrawable = new BitmapDrawable(getResources(), BitmapUtils.blur(sourceBitmap, 1.0f, 50));
                    imageContainer.setBackground(blurredDrawable);
                    imageContainer.removeAllViews();
                    imageContainer.addView(resultPreview);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            } catch (Exception exc) {
            }
        }
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
            croppedBitmap = null;
            System.gc();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
            System.gc();
        }
        selectedSticker = null;
    }

    /**
     * Only the false flag resolves a path; passing true always yields null.
     */
    public String getImagePath(Intent data, boolean isImageFromGallery) {
        if (!isImageFromGallery) {
            return getPathFromIntent(data);
        }
        return null;
    }

    /**
     * Returns null when there is no intent or data URI, or when BitmapUtils.getPathFromUri can't
     * resolve one.
     */
    private String getPathFromIntent(Intent intent) {
        String path;
        if (intent == null || intent.getData() == null) {
            path = null;
        } else {
            path = BitmapUtils.getPathFromUri(this, intent.getData());
        }
        if (path == null) {
            return null;
        }
        return path;
    }

    /**
     * Reads only the image bounds, then fits them to maxWidth. Very wide images (aspect above 2)
     * are capped by width, and all others are capped by height. Example with maxWidth 720: a
     * 4000x3000 photo (aspect 1.33) gives height 720 and width 960, while a 3000x1000 panorama
     * (aspect 3) gives width 720 and height 240.
     */
    private void computeImageSize(String selectedImagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        int photoH = options.outHeight;
        int photoW = options.outWidth;
        float fittedWidth = photoW;
        float fittedHeight = photoH;
        float aspectRatio = fittedWidth / fittedHeight;
        // The aspect test uses the stored dimensions, before any EXIF rotation, so a portrait
        // photo stored sideways is fitted as landscape.
        if (aspectRatio > 2.0f) {
            fittedWidth = maxWidth;
            fittedHeight = fittedWidth / aspectRatio;
        } else {
            fittedHeight = maxWidth;
            fittedWidth = aspectRatio * fittedHeight;
        }
        imageWidth = (int) fittedWidth;
        imageHeight = (int) fittedHeight;
    }

    @Override
    public void onBackPressed() {
        showConfirmDialog(getString(StringIds.exit_confirm), 2);
    }

    @Override
    public boolean onSupportNavigateUp() {
        showConfirmDialog(getString(StringIds.exit_confirm), 2);
        // Returning false stops the default up navigation, so leaving happens only through the
        // dialog.
        return false;
    }

    /**
     * A null container background means no image has been loaded yet, because every load path sets
     * the blurred background. With a shape selected, stickers are deselected so their handles
     * aren't captured. The container's drawing cache is then taken and drawn onto a bitmap of the
     * shape at the container's size. The mask view's background is cleared during the capture and
     * restored from shapeMask afterwards. With no shape, the container is captured as it is.
     */
    public void cropAndSave() {
        if (imageContainer.getBackground() == null) {
            Toast.makeText(this, "No Pic to crop!! Add Pic or press back.", Toast.LENGTH_LONG).show();
            return;
        }
        Drawable shapeMask = backgroundView.getBackground();
        if (shapeMask != null) {
            deselectAllStickers();
            stickerContainer.setDrawingCacheEnabled(true);
            stickerContainer.invalidate();
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
            Bitmap t = stickerContainer.getDrawingCache();
            Paint paint = new Paint();
            Bitmap bitmapResult = BitmapUtils.drawableToBitmap(shapeMask, stickerContainer.getWidth(), stickerContainer.getHeight());
            Canvas canvasResult = new Canvas(bitmapResult);
            canvasResult.drawBitmap(bitmapResult, 0.0f, 0.0f, paint);
            // SRC_OUT keeps source pixels only where the destination is transparent. The captured
            // picture therefore survives only in the transparent parts of the shape bitmap, and
            // the shape's opaque areas come out transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            canvasResult.drawBitmap(t, 0.0f, 0.0f, paint);
            backgroundView.setBackground(shapeMask);
            // An immutable copy becomes croppedBitmap, which saveAndReturn writes out.
            croppedBitmap = bitmapResult.copy(bitmapResult.getConfig(), false);
            saveAndReturn();
            return;
        }
        deselectAllStickers();
        croppedBitmap = BitmapUtils.getBitmapFromView(stickerContainer);
        saveAndReturn();
    }

    private void saveAndReturn() {
        File file = new File(saveBitmapToCache(stickersPath, 100, croppedBitmap));
        if (file.exists()) {
            Uri fileUri = Uri.fromFile(file);
            Intent returnIntent = new Intent();
            returnIntent.setData(fileUri);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Runs the media scanner on one path. When deleteImage is set and the scan returns a content
     * URI, that media entry is deleted through the ContentResolver, which removes the image from
     * the media store too.
     */
    private void scanMediaFile(String filePath, final boolean deleteImage) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String str, Uri uri) {
                    if (deleteImage && uri != null) {
                        ShapeCropActivity.this.getApplicationContext().getContentResolver().delete(uri, null, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a PNG named by a random UUID in the app cache directory and returns
     * that path. The path is stored in cachePath before writing, so it is returned even when the
     * write fails. Callers check File.exists. PNG is lossless, so the quality argument does not
     * change the output.
     */
    private String saveBitmapToCache(String unusedFolderPath, int quality, Bitmap bitmapToSave) {
        File destFile;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            String uniqueName = UUID.randomUUID().toString();
            StringBuilder sb = new StringBuilder();
            sb.append(getCacheDir().getAbsolutePath()).append(File.separator);
            sb.append(uniqueName);
            sb.append(".png");
            cachePath = sb.toString();
            destFile = new File(cachePath);
            try {
                // A UUID name almost never collides, but an existing file is deleted and recreated
                // so the stream starts from an empty file.
                if (destFile.exists()) {
                    destFile.delete();
                    destFile.createNewFile();
                } else {
                    destFile.createNewFile();
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destFile));
                bitmapToSave.compress(Bitmap.CompressFormat.PNG, quality, bos);
                bos.flush();
                bos.close();
                destFile.toString();
            } catch (NullPointerException nullPointerException) {
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return cachePath;
        }
        try {
            // After writing, the file is handed to DisplayHelper.scanMediaFile, and any failure
            // there is ignored.
            DisplayHelper.scanMediaFile(this, destFile);
        } catch (Exception exc) {
        }
        return cachePath;
    }

    /**
     * Decodes the full bitmap behind the returned URI, then deletes that file and asks the media
     * scanner about its path, so the temporary result leaves no file or media entry behind.
     * Decoding must come first, because the file is gone afterwards. Only the URI is used; the
     * code arguments are not read. Any exception, such as a null intent or data, returns null.
     */
    private Bitmap getBitmapFromResult(Intent imageReturnedIntent, int resultCode, int requestCode) {
        Bitmap capturedImage;
        try {
            Uri fileUri = imageReturnedIntent.getData();
            capturedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
            File file = new File(fileUri.getPath());
            if (file.exists()) {
                file.delete();
            }
            // Up to API 18 the code also broadcasts MEDIA_MOUNTED for the whole external storage
            // before the scan. Both paths run the delete-on-scan request.
            if (sdkVersion > 18) {
                scanMediaFile(fileUri.getPath(), true);
            }
            if (sdkVersion <= 18) {
                sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                scanMediaFile(fileUri.getPath(), true);
            }
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(new File(fileUri.getPath().toString())));
            sendBroadcast(intent);
            return capturedImage;
        } catch (Exception e) {
            capturedImage = null;
            return capturedImage;
        }
    }

    /**
     * Order matters: rotation and imageWidth must be set before decodeSampledBitmap reads them.
     * Running out of memory closes the activity, while other failures leave sourceBitmap null for
     * the caller to report.
     */
    public void loadImage() {
        try {
            if (sourcePath != null) {
                rotation = readExifRotation(sourcePath);
                computeImageSize(sourcePath);
                sourceBitmap = decodeSampledBitmap();
                if (sourceBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Image Size is more.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (OutOfMemoryError ex) {
            Toast.makeText(getApplicationContext(), "Memory full, please free some space", Toast.LENGTH_SHORT).show();
            sourceBitmap = null;
            finish();
        } catch (Exception e) {
            sourceBitmap = null;
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees: 6 gives 90, 3 gives 180 and 8 gives 270. Any other
     * value, or an unreadable file (which leaves orientation 0), gives 0.
     */
    private float readExifRotation(String filePath) {
        int exifOrientation = 0;
        float rotationAmount = 0.0f;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            exifOrientation = exif.getAttributeInt("Orientation", 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifOrientation == 6) {
            rotationAmount = 90.0f;
        } else if (exifOrientation == 3) {
            rotationAmount = 180.0f;
        } else if (exifOrientation == 8) {
            rotationAmount = 270.0f;
        }
        return rotationAmount;
    }

    /**
     * Reads the bounds, picks a power-of-two sample size, decodes with it and rotates by the EXIF
     * angle. Example with imageWidth 960 and a 4000 px wide file: the halved width goes 2000 then
     * 1000 (both above 960) while the sample size doubles to 4. On 500 the loop decodes with
     * sample size 4, giving a bitmap about 1000 px wide. A file 800 px wide with imageWidth 720
     * halves to 400 at once and decodes at full size. An IOException returns null.
     */
    public Bitmap decodeSampledBitmap() {
        try {
            int inSampleSize = 1;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(sourcePath);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            // double the sample size until the halved width fits imageWidth, then decode
            while (true) {
                width /= 2;
                if (width <= imageWidth) {
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    options.inSampleSize = inSampleSize;
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try {
                        FileInputStream pixelStream = new FileInputStream(sourcePath);
                        Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(pixelStream, null, options);
                        pixelStream.close();
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        // createBitmap with the rotation matrix yields the upright image. For 90
                        // or 270 degrees, width and height swap.
                        return Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, false);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                height /= 2;
                inSampleSize *= 2;
            }
        } catch (IOException e2) {
            return null;
        }
    }

    /**
     * Fills the shapes panel with one 100x100 thumbnail per file in the asset folder. Each
     * ImageView's id is set to its index in the folder listing, and its click handler uses that id
     * to find the file again. Index 0 only closes the panel. Any other index loads that asset at
     * 500x500 through Glide and makes it backgroundView's background. The result arrives
     * asynchronously, so the mask appears after the click returns. An exception on any item stops
     * the loop, leaving the earlier items in place.
     */
    private void loadShapeList(final String assetDir) {
        int shapeCount = 0;
        shapesPanel.removeAllViews();
        try {
            shapeCount = getAssets().list(assetDir).length;
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < shapeCount; i++) {
            try {
                View shapeItemLayout = getLayoutInflater().inflate(LayoutIds.item_shape, null);
                final ImageView shapeImageView = shapeItemLayout.findViewById(IdRes.shape_image);
                shapeImageView.setId(i);
                loadAssetImage(shapeImageView, i, assetDir, 100, 100);
                shapesPanel.addView(shapeItemLayout);
                shapesPanel.setVisibility(View.VISIBLE);
                shapesPanel.startAnimation(slideAnimation);
                shapeImageView.setOnClickListener(new View.OnClickListener() {

                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        if (shapeImageView.getId() == 0) {
                            shapesPanel.setVisibility(View.GONE);
                            return;
                        }
                        try {
                            String[] files = getAssets().list(assetDir);
                            // The listing is read again on each click, so the mapping from id to
                            // file depends on getAssets().list returning the same order each time.
                            selectedShapePath = assetDir + File.separator + files[shapeImageView.getId()];
                            RequestOptions options = new RequestOptions().centerCrop().override(500, 500).placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH);
                            RequestBuilder<Bitmap> shapeRequest = Glide.with(ShapeCropActivity.this).asBitmap();
                            shapeRequest.load(Uri.parse("file:///android_asset/" + selectedShapePath));
                            shapeRequest.apply(options).into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    backgroundView.setBackground(new BitmapDrawable(resource));
                                    backgroundView.bringToFront();
                                }
                            });
                            backgroundView.invalidate();
                        } catch (Exception exception) {
                        }
                    }
                });
            } catch (Exception ee) {
                return;
            }
        }
    }

    /**
     * Starts an asynchronous Glide load of the asset at the given listing position into the view.
     * The return value is null on every path.
     */
    private WeakReference<Bitmap> loadAssetImage(ImageView v, int position, String directory, int width, int height) {
        try {
            String[] files = getAssets().list(directory);
            String assetFilePath = directory + File.separator + files[position];
            RequestOptions options = new RequestOptions().centerCrop().override(width, height).placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH);
            Glide.with(this).load(Uri.parse("file:///android_asset/" + assetFilePath)).apply(options).into(v);
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes the sticker at this position in the assets/stickers listing. It returns null on any
     * failure, such as an out-of-range index, and onActivityResult then catches the resulting
     * exception.
     */
    private WeakReference<Bitmap> loadStickerBitmap(int position) {
        try {
            String[] files = getAssets().list("stickers");
            int stickerAssetCount = files.length;
            InputStream stickerStream = getAssets().open("stickers" + File.separator + files[position]);
            Bitmap immutableBitmap = BitmapFactory.decodeStream(stickerStream);
            stickerStream.close();
            return new WeakReference<>(immutableBitmap);
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Adds a bitmap as a full-size StickerView centred in the container. It is recorded in
     * stickers and becomes the selection right away. The listener keeps the static selectedSticker
     * in step: selecting hides the previous handles, remove drops the view from both the list and
     * the container, and toggle-edit flips editing mode.
     */
    public void addSticker(Bitmap imageBitmap, boolean deSelect, boolean frameSticker) {
        try {
            if (stickers == null) {
                stickers = new ArrayList<>();
            }
            final StickerView newSticker = new StickerView(this);
            MainActivity.disableHardwareRendering(newSticker);
            newSticker.setBitmap(imageBitmap);
            newSticker.isBackgroundLayer = frameSticker;
            // -1 is MATCH_PARENT and rule 13 is CENTER_IN_PARENT, so each sticker view spans the
            // container and draws its bitmap centred.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            params.addRule(13);
            stickerContainer.addView(newSticker, params);
            stickers.add(newSticker);
            selectSticker(newSticker);
            newSticker.setOperationListener(new StickerView.OperationListener() {

                @Override // com.rallarel.singletouch.view.StickerView.OperationListener
                public void onSelected(StickerView view) {
                    try {
                        StickerView stickerView = ShapeCropActivity.selectedSticker;
                        if (stickerView != null) {
                            stickerView.setControlsVisible(false);
                        }
                        ShapeCropActivity.selectedSticker = view;
                        ShapeCropActivity.selectedSticker.setControlsVisible(true);
                        if (ShapeCropActivity.selectedSticker.isBackgroundLayer) {
                        }
                    } catch (Exception e) {
                    }
                }

                @Override // com.rallarel.singletouch.view.StickerView.OperationListener
                public void onRemove() {
                    try {
                        stickers.remove(newSticker);
                        stickerContainer.removeView(newSticker);
                    } catch (Exception e) {
                    }
                }

                @Override // com.rallarel.singletouch.view.StickerView.OperationListener
                public void onDeselected(StickerView sticker) {
                    StickerView stickerView = ShapeCropActivity.selectedSticker;
                }

                @Override // com.rallarel.singletouch.view.StickerView.OperationListener
                public void onToggleEdit(StickerView view) {
                    try {
                        ShapeCropActivity.selectedSticker = view;
                        ShapeCropActivity.selectedSticker.setControlsVisible(true);
                        if (ShapeCropActivity.selectedSticker.isEditing()) {
                            ShapeCropActivity.selectedSticker.setEditing(false);
                        } else {
                            ShapeCropActivity.selectedSticker.setEditing(true);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            if (!deSelect) {
                if (frameSticker) {
                    newSticker.isBackgroundLayer = true;
                } else {
                    newSticker.isBackgroundLayer = false;
                }
            }
            stickerContainer.invalidate();
            stickerContainer.requestLayout();
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only one sticker shows handles at a time: the previous selection's controls are hidden
     * before the new one's are shown.
     */
    private void selectSticker(StickerView sticker) {
        StickerView stickerView = selectedSticker;
        if (stickerView != null) {
            stickerView.setControlsVisible(false);
        }
        selectedSticker = sticker;
        sticker.setControlsVisible(true);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_shape_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.action_back) {
            showConfirmDialog(getString(StringIds.exit_confirm), 2);
        } else if (id == IdRes.action_done) {
            cropAndSave();
            overridePendingTransition(AnimRes.activity_enter, AnimRes.activity_exit);
        } else if (id == IdRes.action_close) {
            showConfirmDialog(getString(StringIds.exit_confirm), 2);
            overridePendingTransition(AnimRes.activity_enter, AnimRes.activity_exit);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs the toolbar as the action bar with an up arrow, which leads to onSupportNavigateUp
     * and the exit dialog. Any failure while setting the up arrow is ignored.
     */
    private void setupToolbar() {
        this.toolbar = findViewById(IdRes.toolbar);
        if (this.toolbar != null) {
            this.toolbar.setTitle("Crop Pic in Shape");
            this.toolbar.setTitleTextColor(getResources().getColor(ColorRes.toolbar_title));
            setSupportActionBar(this.toolbar);
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Hides the handles of every StickerView child in the container but leaves the static
     * selectedSticker set. It is called before captures so the handles don't appear in the output.
     */
    public void deselectAllStickers() {
        try {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View childView = stickerContainer.getChildAt(i);
                if (childView != null && (childView instanceof StickerView)) {
                    ((StickerView) childView).setControlsVisible(false);
                }
            }
            stickerContainer.invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a non-cancelable dialog with no title bar and a transparent window background. Yes
     * runs the action for actionId: 2 finishes with result 0 (RESULT_CANCELED), and 5 reloads the
     * original image from sourcePath, clears the shape and hides the panel. No only dismisses. The
     * size is set after show(), because the window attributes apply once the dialog is showing.
     */
    void showConfirmDialog(final String msg, final int actionId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(LayoutIds.dialog_confirm);
        dialog.setCancelable(false);
        TextView title = dialog.findViewById(IdRes.dialog_title);
        TextView customMessage = dialog.findViewById(IdRes.dialog_message);
        Typeface typeface = FontUtils.getTypeface(this);
        title.setTextSize(20.0f);
        title.setTypeface(typeface, 1);
        title.setText(getResources().getString(StringIds.alert_title));
        customMessage.setTypeface(typeface);
        customMessage.setText(msg);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.findViewById(IdRes.yes_btn).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                v.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.button_click));
                dialog.dismiss();
                int i = actionId;

                if (i == 2) {
                    Intent alertAction = new Intent();
                    setResult(0, alertAction);
                    finish();
                    overridePendingTransition(AnimRes.activity_enter, AnimRes.activity_exit);
                } else if (i == 5) {
                    // The bitmap in use is kept so it can be recycled only after the new preview
                    // replaces the old one. With no sourcePath the reset does nothing.
                    Bitmap oldBitmap = sourceBitmap;
                    if (sourcePath != null) {
                        backgroundView.setBackground(null);
                        rotation = readExifRotation(sourcePath);
                        computeImageSize(sourcePath);
                        imageContainer.removeAllViews();
                        rotation = readExifRotation(sourcePath);
                        computeImageSize(sourcePath);
                        loadImage();
                        BitmapPreviewView mImageView = new BitmapPreviewView(ShapeCropActivity.this, sourceBitmap);
                        imageContainer.addView(mImageView);
                        try {
                            Bitmap background = BitmapUtils.blur(sourceBitmap, 1.0f, 50);
                            BitmapDrawable blurredDrawable = new BitmapDrawable(getResources(), background);
                            imageContainer.setBackground(blurredDrawable);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                        shapesPanel.setVisibility(View.INVISIBLE);
                        if (oldBitmap != null && !oldBitmap.isRecycled()) {
                            oldBitmap.recycle();
                            System.gc();
                        }
                    }
                }
            }
        });
        dialog.findViewById(IdRes.no_btn).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        DisplayHelper screenHelper = new DisplayHelper();
        int screenDimensions[] = screenHelper.getScreenSize(this);
        // Example on a 1080x1920 screen: the width is 1080 - 216 = 864. Actions 1 to 4 get half
        // the screen height (960), and other actions such as 5 get a height from the width, 1080 -
        // 180 = 900.
        lp.width = screenDimensions[0] - (screenDimensions[0] / 5);
        if (actionId == 1 || actionId == 2 || actionId == 3 || actionId == 4) {
            lp.height = screenDimensions[1] / 2;
        } else {
            lp.height = screenDimensions[0] - (screenDimensions[0] / 6);
        }
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean cameraAccepted = true;
        switch (requestCode) {
            case 11:
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    Toast.makeText(getApplicationContext(), "App requires Storage Read Permission...", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                initViews();
                return;
            case 12:
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    cameraAccepted = false;
                }
                if (!cameraAccepted) {
                    Toast.makeText(getApplicationContext(), "App requires Camera Permission for taking photo with Camera...", Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            default:
                return;
        }
    }
}

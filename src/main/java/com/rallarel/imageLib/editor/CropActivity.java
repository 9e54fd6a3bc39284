/*
 * Lets the user crop an image named by the launching Intent's data Uri, then returns the crop as a
 * PNG file Uri. onCreate starts LoadImageTask. It reads the Uri on the main thread, then on a
 * background thread turns it into a file path, reads the EXIF rotation, sizes a target from the
 * screen width and decodes a downsampled, rotated bitmap into the crop view. The save item runs
 * SaveCroppedImageTask, which crops and fits the result to the screen, writes it with saveBitmap
 * and finishes with RESULT_OK. Back, up and close all open the exit dialog, whose confirm button
 * finishes with RESULT_CANCELED.
 */
package com.rallarel.imageLib.editor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.edmodo.cropper.CropImageView;
import com.rallarel.resources.AnimRes;
import com.rallarel.resources.ColorRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.resources.MenuRes;
import com.rallarel.resources.StringIds;
import com.rallarel.utils.DisplayHelper;
import com.rallarel.utils.FontUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class CropActivity extends AppCompatActivity {

    /**
     * Bundle keys under which onSaveInstanceState stores aspectRatioX and aspectRatioY and
     * onRestoreInstanceState reads them back.
     */
    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    String imagePath;
    /**
     * Written by LoadImageTask on its background thread and read only in its onPostExecute, after
     * the background work has finished.
     */
    Bitmap decodedBitmap;
    ImageView imageView;
    int screenWidth;
    ProgressDialog progressDialog;
    /**
     * Set both by the crop menu item, for the preview, and by SaveCroppedImageTask, which crops
     * again instead of reusing the preview.
     */
    Bitmap croppedBitmap;
    /**
     * Filled by computeTargetSize and read by the sample-size loop in decodeScaledBitmap, so
     * computeTargetSize must run first.
     */
    int targetWidth, targetHeight;
    /**
     * Set by saveBitmap before it writes; SaveCroppedImageTask then checks whether a file exists
     * at this path.
     */
    String savedFilePath;
    SharedPreferences preferences;
    CropImageView cropImageView;
    /**
     * Only saved and restored with the instance state; onCreate passes a literal 10, 10 to the
     * crop view instead of reading these fields.
     */
    private int aspectRatioX = 10;
    private int aspectRatioY = 10;
    private Toolbar toolbar;
    Uri inputUri;

    /**
     * Only the bounds are decoded, so no pixel memory is used. Example with maxTextureSize 1080: a
     * 4000x1000 image has ratio 4, above 2, giving 1080x270. A 3000x4000 image has ratio 0.75, so
     * height is fixed instead, giving 810x1080.
     */
    private void computeTargetSize(String path, float maxTextureSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);


        float imageWidth = opts.outWidth;
        float imageHeight = opts.outHeight;

        float ratio = imageWidth / imageHeight;


        if (ratio > 2) {
            targetWidth = (int) maxTextureSize;
            targetHeight = (int) (maxTextureSize / ratio);
        } else {
            targetHeight = (int) maxTextureSize;
            targetWidth = (int) (maxTextureSize * ratio);
        }


    }

    /**
     * Turns the EXIF orientation into clockwise degrees for Matrix.postRotate. Only the three
     * plain rotation values count. Any other tag value, or a file whose EXIF can't be read, gives
     * 0.
     */
    private float readExifRotation(String path) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int angle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            angle = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            angle = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            angle = 270;
        }

        return angle;
    }
    
    /**
     * Called from LoadImageTask.onPreExecute on the main thread, so inputUri is set before
     * doInBackground reads it.
     */
    private void readInputUri(){
        inputUri = getIntent().getData();
    }
    
    /**
     * When the resolver returns no cursor, the Uri's own path is used as the file path. Otherwise
     * the path comes from the first row's "_data" column.
     * With no row or no such column the path is null.
     */
    private String resolveFilePath(Uri input){
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(input, null,
                null, null, null);
        if (cursor == null) {
            return input.getPath();
        }
        // Checked before moveToFirst, because reading a column from an empty cursor or at index -1
        // would throw.
        if (cursor.getCount() == 0 || cursor.getColumnIndex("_data") < 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();

        return path;
    }

    private void setupToolbar() {
        toolbar = findViewById(IdRes.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Crop Pic");
            toolbar.setTitleTextColor(getResources().getColor(ColorRes.toolbarTitle));
            setSupportActionBar(toolbar);

            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation finishes nothing by itself; the activity ends only if the user confirms in
        // the type 2 dialog.
        showMessageDialog(getString(StringIds.exitMessage), 2);
        return false;
    }

    /**
     * Reads the file twice: once for its size only, then again for the pixels at the chosen
     * power-of-two sample size. Rotation is applied last. Returns null if the file can't be opened
     * or the decoder rejects it.
     */
    public Bitmap decodeScaledBitmap(String path, float rotation) {


        // clean up some heap space before we start
        System.gc();

        BitmapFactory.Options options = null;
        try {
            // decode bounds only to read the image size
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(path);
            BitmapFactory.decodeStream(boundsStream, null,
                    options);
            boundsStream.close();
        } catch (IOException e) {
            return null;
        }


        int width = options.outWidth;
        int height = options.outHeight;

        // determine the correct inSampleSize (should be power of 2)
        int inSampleSize = 1;
        // Only width is compared. Example with targetWidth 1080 and a 4000 px wide image: 2000 >
        // 1080 gives sample 2 and width 2000; 1000 is not > 1080, so the loop stops. The decoded
        // width can therefore be up to twice targetWidth.
        while (width / 2 > targetWidth) {
            width = (width / 2);
            height = (height / 2);
            inSampleSize = inSampleSize * 2;
        }

        // decode with inSampleSize
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = inSampleSize;
        options.inScaled = false;

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap sampledBitmap = null;

        try {
            FileInputStream pixelStream = new FileInputStream(path);
            sampledBitmap = BitmapFactory.decodeStream(pixelStream, null, options);
            pixelStream.close();
            // A format BitmapFactory can't read gives null here, which LoadImageTask reports as an
            // unsupported format.
            if (sampledBitmap == null) return null;
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            // Builds a new bitmap through the rotation matrix; a 90 or 270 degree turn swaps the
            // width and height.
            sampledBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0,
                    sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, false);


        } catch (IOException e) {
            // If only the close after decoding throws, the decoded but unrotated bitmap is still
            // returned.
            e.printStackTrace();
        }

        return sampledBitmap;
    }

    /**
     * Writes a PNG named fileName into the app's external files folder. PNG is lossless, so quality has
     * no effect. savedFilePath is set before writing so the caller can check whether the file
     * exists. Always returns true.
     * A write that fails leaves no file.
     */
    public boolean saveBitmap(String fileName, int quality, Bitmap bm) {
        String outputDirPath = getExternalFilesDir(null)
                .toString() + File.separator;
        File d = new File(outputDirPath);
        d.mkdirs();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;
        String outputPath = outputDirPath
                + File.separator + fileName + ".png";
        savedFilePath = outputPath;

        File file = new File(outputPath);
        boolean fileExists = file.exists();
        boolean written = false;
        try {
            // The file is deleted and created again so that compress writes into an empty file
            // rather than over old bytes.
            if (fileExists) {
                file.delete();
                file.createNewFile();
            } else {
                file.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            try {
                // The result of compress decides whether the file is kept; false here leads to the
                // delete below.
                written = bm.compress(Bitmap.CompressFormat.PNG, quality, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            file.toString();
        } catch (NullPointerException e) {

        } catch (IOException e) {
            written = false;
            e.printStackTrace();
        }
        if (!written) {
            file.delete();
        }


        try {
            // Any exception from DisplayHelper.scanMediaFile is swallowed, so saving still returns
            // normally.
            DisplayHelper.scanMediaFile(this, file);
        } catch (Exception e) {
            // ignored
        }
        return true;
    }

    /*
     * Message Dialog
     */
    void showMessageDialog(String body, final int type) {
        // Builds a custom dialog that can't be cancelled. Both buttons dismiss it; only type 2
        // also finishes the activity. Its size comes from the screen dimensions computed below.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.messageDialog);
        dialog.setCancelable(false);

        TextView header = (TextView) dialog.findViewById(IdRes.dialogTitle);
        TextView bodyTxt = (TextView) dialog.findViewById(IdRes.dialogMessage);
        Typeface font = FontUtils.getTypeface(this);

        header.setTextSize(20.f);
        header.setTypeface(font, Typeface.BOLD);
        header.setText(getResources().getString(StringIds.dialogTitle));
        bodyTxt.setTypeface(font);
        bodyTxt.setText(body);

        // A transparent background, so only the dialog layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dialog.findViewById(IdRes.dialogConfirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                                AnimRes.buttonClick);
                        v.setAnimation(anim);

                        dialog.dismiss();

                        // Every caller in this class passes 2, so confirming always cancels the
                        // crop and closes the activity.
                        if (type == 2) {
                            Intent returnIntent = new Intent();


                            setResult(RESULT_CANCELED, returnIntent);
                            finish();
                            // Called right after finish so the exit uses these enter and exit
                            // animations.
                            overridePendingTransition(AnimRes.transitionEnter, AnimRes.transitionExit);
                        }
                    }
                });
        dialog.findViewById(IdRes.dialogCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        DisplayHelper displayHelper = new DisplayHelper();
        int screenDimens[] = displayHelper.getScreenSize(this);
        // Types 1 to 4 get 80% of the screen width and half its height. Example on a 1080x1920
        // screen: 864x960. Other types take their height from the width instead: 1080 - 180 = 900.
        if (type == 1 || type == 2 || type == 3 || type == 4) {

            lp.width = screenDimens[0] - (screenDimens[0] / 5);
            lp.height = screenDimens[1] / 2;
        } else {

            lp.width = screenDimens[0] - (screenDimens[0] / 5);
            lp.height = screenDimens[0] - (screenDimens[0] / 6);
        }

        dialog.show();

        // The measured size is applied to the window after show.
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        showMessageDialog(getString(StringIds.exitMessage), 2);

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityCrop);


        preferences = getSharedPreferences("preference", MODE_PRIVATE);
        preferences.edit();


        final CropImageView cropImageView =
                findViewById(IdRes.cropImageView);
        // The crop frame starts with a 10:10, square, aspect ratio.
        cropImageView.setAspectRatio(10, 10);
        this.cropImageView = cropImageView;

        imageView = findViewById(IdRes.croppedImageView);

        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The screen width in pixels becomes the maxTextureSize that LoadImageTask passes to
        // computeTargetSize.
        screenWidth = displaymetrics.widthPixels;

        // Runs asynchronously; its onPreExecute shows a loading dialog and reads the input Uri
        // before any background work starts.
        new LoadImageTask().execute();


        setupToolbar();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.cropMenu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.actionClose) {
            showMessageDialog(getString(StringIds.exitMessage), 2);
        } else if (id == IdRes.actionSave) {
            // The thread pool executor lets this task run in parallel instead of waiting in the
            // default serial queue behind other AsyncTasks.
            new SaveCroppedImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (id == IdRes.actionTransition) {
            overridePendingTransition(AnimRes.transitionEnter, AnimRes.transitionExit);
        } else if (id == IdRes.actionCrop) {
            // Shows a preview of the crop only; nothing is saved until the save item is chosen.
            croppedBitmap = cropImageView.getCroppedImage();
            imageView.setImageBitmap(croppedBitmap);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the previous aspect ratio values
        aspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
        aspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(ASPECT_RATIO_X, aspectRatioX);
        savedInstanceState.putInt(ASPECT_RATIO_Y, aspectRatioY);
    }

    /*
     * Load Image Task
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        Float rotation;
        Boolean loadSucceeded;

        public LoadImageTask() {
            loadSucceeded = true;
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // The content resolver query runs here, off the main thread.
            imagePath = resolveFilePath(inputUri);

            // Only these file extensions are decoded. Any other path, or a null path, leaves
            // decodedBitmap null, so onPostExecute shows a toast and finishes.
            if (imagePath != null && (imagePath.endsWith(".png") || imagePath.endsWith(".jpg")
                    || imagePath.endsWith(".jpeg") || imagePath.endsWith(".bmp"))) {

                rotation = readExifRotation(imagePath);
                computeTargetSize(imagePath, screenWidth);
                decodedBitmap = decodeScaledBitmap(imagePath, rotation);
                loadSucceeded = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            if (loadSucceeded) {
                // Null covers a rejected extension, an unresolved path and a failed decode alike.
                if (decodedBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Image Format not supported .",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {

                    cropImageView.setImageBitmap(decodedBitmap);
                }
            } else {

                Toast.makeText(getApplicationContext(), "Unsupported media file.",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            // Dismissed on every branch, including after finish, so the loading dialog is never
            // left open.
            dialog.dismiss();

            super.onPostExecute(unused);
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(CropActivity.this,
                    "", "Loading...");
            dialog.setCancelable(false);
            readInputUri();
            super.onPreExecute();
        }
    }


    /*
     * Save Cropped Image
     */
    class SaveCroppedImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The screen size in pixels is the limit the crop is fitted to before saving.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            croppedBitmap = cropImageView.getCroppedImage();


            // Resizes when the crop's width or the crop view's height reaches the screen size; the
            // new size comes from BitmapUtils.resizeToFit with the screen width and height.
            if (croppedBitmap.getWidth() >= width
                    || cropImageView.getHeight() >= height) {
                croppedBitmap = com.rallarel.utils.BitmapUtils.resizeToFit(
                        croppedBitmap, width, height);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // progressDialog is the activity field set in onPreExecute; any exception on
                // dismiss is ignored.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            // A random UUID as the file name gives each save its own file. The write runs here on
            // the main thread.
            saveBitmap(UUID.randomUUID().toString(), 100, croppedBitmap);
            File file = new File(savedFilePath);
            // The result is set and the activity finished only if the file exists; otherwise the
            // activity stays open.
            if (file.exists()) {
                // Uri.fromFile gives a file-scheme Uri pointing into the app's external files
                // folder.
                Uri uri = Uri.fromFile(file);
                Intent returnIntent = new Intent();

                returnIntent.setData(uri);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            String title = "";
            // Stored in the activity field so that onPostExecute can dismiss it.
            progressDialog = ProgressDialog.show(
                    CropActivity.this, title, "Please wait...");
            progressDialog.setCancelable(false);
        }
    }
}

/*
 * Hands a bitmap to CropActivity by way of a file. The constructor starts the task, and
 * doInBackground writes the bitmap into the cache directory. onPostExecute runs on the main
 * thread. It either reports failure through onCropResult(null) or starts the crop screen under
 * REQUEST_CROP, so BaseCropActivity receives the result.
 */
package com.rallarel.velosyscrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.rallarel.imageLib.editor.CropActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts at once: writes the bitmap to the cache in the background, then opens CropActivity on it
 * for the callback, whose onCropResult receives the crop. keepAlpha keeps transparent parts (a
 * PNG, as a frame needs); otherwise the bitmap is written as a JPEG.
 */
public class CropTask extends AsyncTask<Void, Void, File> {

    private final Context context;
    private final BaseCropActivity callback;
    private final Bitmap bitmap;
    private final boolean keepAlpha;

    public CropTask(Context context, BaseCropActivity callback, Bitmap bitmap, boolean keepAlpha) {
        this.context = context;
        this.callback = callback;
        this.bitmap = bitmap;
        this.keepAlpha = keepAlpha;
        // execute runs inside the constructor, so every field must be assigned before it. Creating
        // the task is enough to start it.
        execute();
    }

    @Override
    protected File doInBackground(Void... params) {
        // Each format has a fixed file name, so every crop overwrites the previous source file of
        // the same format.
        File file = new File(context.getCacheDir(), keepAlpha ? "crop_source.png" : "crop_source.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the JPEG at its best quality. PNG is lossless and ignores this
            // value.
            bitmap.compress(keepAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (Exception e) {
            // Any failure to write becomes null, and onPostExecute reports that as a crop with no
            // result.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            callback.onCropResult(null);
        } else {
            callback.startActivityForResult(new Intent(context, CropActivity.class).setData(Uri.fromFile(file)),
                    BaseCropActivity.REQUEST_CROP);
        }
    }
}

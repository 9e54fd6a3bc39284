/*
 * Base class for screens that crop. CropTask starts the crop screen with REQUEST_CROP from a
 * subclass, and this class turns the returned result into one call to onCropResult.
 */
package com.rallarel.velosyscrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that crops a bitmap through a {@link CropTask} and gets the crop back in
 * {@link #onCropResult}.
 */
public abstract class BaseCropActivity extends AppCompatActivity {

    /**
     * CropTask starts the crop screen under this code. Results with any other code pass through
     * here untouched.
     */
    static final int REQUEST_CROP = 47;

    /** The cropped bitmap, or null when the crop was cancelled or could not be read. */
    public abstract void onCropResult(Bitmap cropped);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP) {
            Bitmap cropped = null;
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // The result carries a file URI, and its path is decoded. decodeFile gives null if
                // the file can't be read, which reaches onCropResult as a failed crop.
                cropped = BitmapFactory.decodeFile(data.getData().getPath());
            }
            onCropResult(cropped);
        }
    }
}

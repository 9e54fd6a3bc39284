/*
 * Robolectric tests for CropActivity, which takes an image URI as intent data, fills decodedBitmap
 * asynchronously and shows the picture in a CropImageView. Save writes the crop to a PNG file and
 * returns its file URI with RESULT_OK. Close asks first and then cancels. An undecodable file or a
 * FileProvider content URI ends the activity with an unsupported-format toast. idleUntil is also
 * used by ShapeCropActivityTest to wait on background work.
 */
package com.rallarel.imageLib.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.edmodo.cropper.CropImageView;
import com.rallarel.imageLib.Activities.ImageJobsTest;
import com.rallarel.resources.IdRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /**
     * Gives each test its own directory for image files, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CropActivity start(File file) {
        return start(Uri.fromFile(file));
    }

    private CropActivity start(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ActivityController<CropActivity> controller =
                Robolectric.buildActivity(CropActivity.class, intent).setup();
        CropActivity activity = controller.get();
        // Waits for either outcome of loading: a decoded bitmap, or the activity refusing the
        // input and finishing.
        idleUntil(() -> activity.decodedBitmap != null || activity.isFinishing());
        return activity;
    }

    /**
     * Pumps the main looper with 10 ms sleeps until done holds or 400 rounds (about four seconds)
     * have passed. It never fails on timeout, so a stuck load shows up in the caller's own
     * assertions. The final idle runs whatever the last round's background work posted.
     */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File writePng() throws Exception {
        File file = folder.newFile("photo.png");
        // Produces a 200x100 solid red picture; its width of 200 is what the shown bitmap is
        // checked against.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void showsPictureAndSavesCropAsPng() throws Exception {
        CropActivity activity = start(writePng());
        CropImageView cropView = activity.findViewById(IdRes.cropImageView);
        // Expects the CropImageView's first child to be the ImageView holding the displayed
        // bitmap.
        ImageView shown = (ImageView) cropView.getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(200, bitmap.getWidth());

        shadowOf(activity).clickMenuItem(IdRes.actionSave);
        // Saving finishes asynchronously; the activity finishes only once the result has been set.
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri saved = shadowOf(activity).getResultIntent().getData();
        assertNotNull(saved);
        assertTrue(saved.getPath().endsWith(".png"));
        // A non-empty file at the returned path shows that the PNG was actually written, not only
        // named.
        assertTrue(new File(saved.getPath()).length() > 0);
    }

    @Test
    public void closeAsksThenCancels() throws Exception {
        CropActivity activity = start(writePng());
        shadowOf(activity).clickMenuItem(IdRes.actionClose);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(IdRes.dialogConfirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void fileThatIsNoImageIsRefused() throws Exception {
        // Creates an empty file with a .png name, showing that the file name alone does not get an
        // image accepted.
        File file = folder.newFile("notes.png");
        CropActivity activity = start(file);
        assertTrue(activity.isFinishing());
        assertEquals("Image Format not supported .", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turnedPhotoShowsUpright() throws Exception {
        // The JPEG is tagged with orientation "6"; the decoded bitmap must come out twice as tall
        // as it is wide, so the tag must have been applied.
        CropActivity activity = start(ImageJobsTest.taggedJpeg(folder.newFile("photo.jpg"), "6"));
        assertEquals(2 * activity.decodedBitmap.getWidth(), activity.decodedBitmap.getHeight());
    }

    @Test
    public void pictureFromFileProviderIsRefused() throws Exception {
        // Clears FileProvider's cached roots so this test's application cache directory is used.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        writePng().renameTo(file);
        // getUriForFile throws unless the authority matches a declared provider. The content URI
        // it returns must be refused in the same way as an undecodable file.
        CropActivity activity = start(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "com.rallarel.editor.fileprovider", file));
        assertTrue(activity.isFinishing());
        assertEquals("Image Format not supported .", ShadowToast.getTextOfLatestToast());
    }
}

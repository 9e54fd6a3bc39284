/*
 * Robolectric tests for ShapeCropActivity, run with native graphics so drawn pixels are real. In
 * this activity a photo is picked through a chooser, masked by a chosen shape, cropped through
 * CropActivity and decorated with stickers from ImageGridLayoutActivity. The composition can be
 * reset, and it is saved as a PNG in the cache directory. start() builds a fresh activity before
 * every test; the tests then click buttons and feed fake child results back with receiveResult.
 * pixel() renders the sticker container and samples it, so checks see what is drawn: the middle is
 * photo, and the corner sample shows what the shape does at the edge.
 */
package com.rallarel.imageLib.editor;

import static com.rallarel.imageLib.editor.CropActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.rallarel.imageLib.Activities.ImageGridLayoutActivity;
import com.rallarel.imageLib.Activities.ImageJobsTest;
import com.rallarel.resources.IdRes;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.views.BitmapPreviewView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeCropActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Rebuilt before every test by start().
     */
    private ShapeCropActivity activity;

    /** Started as the editor's button starts it: no data, no extras. */
    @Before
    public void start() {
        // FileProvider keeps the roots of the first test's files dir
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Grants the image-read permission up front so the tests never face a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registers a fake gallery activity for ACTION_PICK on external images, so the pick intent
        // has an app that can handle it.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.app";
        gallery.activityInfo.name = "gallery.app.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        activity = Robolectric.buildActivity(ShapeCropActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShapeCropActivity.class)).setup().get();
    }

    /**
     * Writes a 100x100 solid-colour PNG, so every sampled pixel inside the photo has exactly that
     * colour.
     */
    private File png(String name, int color) throws Exception {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Returns the next intent started for a result after the click, or null if the click started
     * none.
     */
    private IntentForResult click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The gallery chosen in the picker returns the photo. */
    private File pick(int color) throws Exception {
        return pick(png("photo.png", color));
    }

    private File pick(File photo) {
        IntentForResult chooser = click(IdRes.pick_image_button);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser as if the gallery had returned the photo's file URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    /** The shown composition (photo, stickers, shape) at its middle or near its corner. */
    private int pixel(boolean middle) {
        // Runs pending main-looper work, such as loading and layout, so the container has its
        // final size and content before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.findViewById(IdRes.sticker_container);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return at(shot, middle);
    }

    private static int at(Bitmap bitmap, boolean middle) {
        // Samples either (2, 2) or the centre; for a 100x100 shot the centre is (50, 50).
        return middle ? bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) : bitmap.getPixel(2, 2);
    }

    private void chooseShape(int index) {
        activity.findViewById(IdRes.shapes_button).performClick();
        ((ViewGroup) activity.findViewById(IdRes.shapes_panel)).getChildAt(index).performClick();
        // The shape is applied asynchronously; background_view getting a background marks that it
        // is in place.
        idleUntil(() -> activity.findViewById(IdRes.background_view).getBackground() != null);
    }

    @Test
    public void pickedPhotoShows() throws Exception {
        pick(Color.RED);
        ViewGroup images = activity.findViewById(IdRes.image_container);
        assertEquals(1, images.getChildCount());
        assertTrue(images.getChildAt(0) instanceof BitmapPreviewView);
        // A red centre shows the photo fills the middle of the composition.
        assertEquals(Color.RED, pixel(true));
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.save_button).getVisibility());
    }

    @Test
    public void turnedPhotoShowsUpright() throws Exception {
        pick(ImageJobsTest.taggedJpeg(folder.newFile("photo.jpg"), "6"));
        View preview = ((ViewGroup) activity.findViewById(IdRes.image_container)).getChildAt(0);
        Bitmap shown = ReflectionHelpers.getField(preview, "bitmap");
        // The preview keeps the shown picture in a private bitmap field. A height twice the width
        // means the orientation tag was applied.
        assertEquals(2 * shown.getWidth(), shown.getHeight());
    }

    @Test
    public void shapeMasksPhotoAndSaveClearsOutside() throws Exception {
        pick(Color.RED);
        chooseShape(1);
        // With shape 1 the corner shows the shape's own colour rather than the photo, while the
        // centre still shows red.
        assertEquals(Color.rgb(230, 90, 160), pixel(false));
        assertEquals(Color.RED, pixel(true));

        activity.findViewById(IdRes.save_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getData().getPath());
        // The saved file must be a direct child of the app's cache directory.
        assertEquals(activity.getCacheDir(), saved.getParentFile());
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // In the saved PNG the area outside the shape is fully transparent rather than the shape's
        // colour, while the centre keeps the photo's red.
        assertEquals(0, Color.alpha(at(result, false)));
        assertEquals(Color.RED, at(result, true));
    }

    @Test
    public void cropResultReplacesPhoto() throws Exception {
        File photo = pick(Color.RED);
        IntentForResult crop = click(IdRes.crop_button);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request carries the picked photo's own file URI as its data.
        assertEquals(Uri.fromFile(photo), crop.intent.getData());

        ViewGroup images = activity.findViewById(IdRes.image_container);
        View picked = images.getChildAt(0);
        File cropped = png("cropped.png", Color.BLUE);
        // A crop result replaces the preview with a new BitmapPreviewView. The returned crop file
        // is deleted, as the assertion on cropped.exists shows.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        assertEquals(1, images.getChildCount());
        assertTrue(images.getChildAt(0) instanceof BitmapPreviewView);
        assertNotSame(picked, images.getChildAt(0));
        assertFalse(cropped.exists());
    }

    @Test
    public void cropWithoutPhotoAsksForOne() {
        // Without a photo the crop button starts nothing, so click returns null and only a toast
        // appears.
        assertNull(click(IdRes.crop_button));
        assertEquals("Please add Pic first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickerIsAddedAndSelected() {
        IntentForResult grid = click(IdRes.sticker_button);
        assertEquals(ImageGridLayoutActivity.class.getName(), grid.intent.getComponent().getClassName());
        // The code extra is 97, the same value the grid test in ImageCategoriesTest starts the
        // grid with.
        assertEquals(97, grid.intent.getIntExtra("code", 0));
        shadowOf(activity).receiveResult(grid.intent, Activity.RESULT_OK, new Intent().putExtra("id", 0));

        ViewGroup container = activity.findViewById(IdRes.sticker_container);
        View sticker = null;
        // Exactly one StickerView must be in the container; finding a second one trips the null
        // check.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StickerView) {
                assertNull(sticker);
                sticker = container.getChildAt(i);
            }
        }
        // The static selectedSticker must point at the sticker just added. Because the field is
        // static, it outlives the activity.
        assertSame(sticker, ShapeCropActivity.selectedSticker);
    }

    @Test
    public void saveWithoutPhotoShowsMessage() {
        // Done with no photo keeps the activity open and shows a toast instead of saving.
        shadowOf(activity).clickMenuItem(IdRes.action_done);
        assertFalse(activity.isFinishing());
        assertEquals("No Pic to crop!! Add Pic or press back.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetReloadsPickedPhoto() throws Exception {
        pick(Color.RED);
        chooseShape(2);
        IntentForResult crop = click(IdRes.crop_button);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png("cropped.png", Color.BLUE))));

        // This reset comes after both a shape and a blue crop. Confirming with yes must remove the
        // shape background and reload the originally picked photo, so both centre and corner read
        // red again.
        activity.findViewById(IdRes.reset_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.yes_btn).performClick();
        assertNull(activity.findViewById(IdRes.background_view).getBackground());
        assertEquals(Color.RED, pixel(true));
        assertEquals(Color.RED, pixel(false));
    }

    @Test
    public void backAndUpAskThenCancel() {
        // Back on its own only opens the confirm dialog; the activity does not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(activity.isFinishing());
        // Confirming the dialog finishes the activity without a result, so the code is
        // RESULT_CANCELED.
        ShadowDialog.getLatestDialog().findViewById(IdRes.yes_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

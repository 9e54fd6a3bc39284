/*
 * Drives MainActivity under Robolectric through each way a picture becomes a layer on the card:
 * catalogue stickers, gallery and shape-cut photos, and chooser and in-app camera shots. It then
 * checks that seek bars, copy, flip, filters and finger-paint undo act on the right layer. setUp
 * builds a fresh activity for every test, and the helpers feed results straight into
 * onActivityResult or the JPEG callback. Each layer just added is then read as the newest child of
 * the sticker container. The photo fixtures are red JPEGs with a black left half, so their width,
 * height and the side the black half lands on show whether a picture was turned or mirrored.
 */
package com.rallarel.imageLib.Activities;

import static com.rallarel.imageLib.editor.CropActivityTest.idleUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.rallarel.imageLib.Main.CameraPreview;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.paint.FingerPaintView;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.view.ResizableStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    /**
     * Activity under test, rebuilt before every test so no layers carry over.
     */
    private MainActivity a;
    /**
     * Sticker container; every helper and assertion reads layers as its children.
     */
    private ViewGroup card;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        card = a.findViewById(IdRes.sticker_container);
    }

    /**
     * Layers are appended, so the last child is the one the preceding step added.
     */
    private View last() {
        return card.getChildAt(card.getChildCount() - 1);
    }

    private ResizableStickerView addSticker() {
        // Request code 98 with an id and a category is how a catalogue pick comes back; it is the
        // same code stickersButtonClickListener is shown to launch with.
        a.onActivityResult(98, Activity.RESULT_OK, new Intent().putExtra("id", 1).putExtra("category", "cool"));
        return (ResizableStickerView) last();
    }


    /**
     * Fills the bitmap red, then paints the left half with a default Paint, which is black: for w
     * = 40, columns 0 to 19 are black. It saves the bitmap as a JPEG at quality 90 and returns the
     * same file so calls can be chained.
     */
    static File photo(File f, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        new Canvas(b).drawRect(0, 0, w / 2f, h, new Paint());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A 40x20 JPEG (black left half) whose EXIF orientation is the given one, e.g. 6: turn it a quarter. */
    public static File taggedJpeg(File f, String orientation) throws Exception {
        // The pixels stay landscape and saveAttributes rewrites the file in place, so only the tag
        // says how the picture should be turned.
        ExifInterface exif = new ExifInterface(photo(f, 40, 20).getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return f;
    }

    /**
     * Request code 0 with a file Uri plays a gallery pick of a 40x20 photo; window focus is
     * reported before the newest child is read.
     */
    private ResizableStickerView addPicture() throws Exception {
        File f = photo(new File(a.getCacheDir(), "p.jpg"), 40, 20);
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        a.onWindowFocusChanged(true);
        return (ResizableStickerView) last();
    }

    /**
     * A 40x20 shot tagged to turn a quarter must show 20 wide and 40 tall, so its height is twice
     * its width.
     */
    private void assertUprightPhotoOnCard() {
        Bitmap shown = ((StickerView) last()).stickerBitmap;
        assertEquals(2 * shown.getWidth(), shown.getHeight());
    }

    @Test
    public void stickerFromCatalogueBecomesLayer() {
        a.stickersButtonClickListener(null);
        // The launch uses request code 98, the code addSticker later feeds back.
        assertEquals(98, shadowOf(a).getNextStartedActivityForResult().requestCode);
        int n = card.getChildCount();
        ResizableStickerView s = addSticker();
        assertEquals(n + 1, card.getChildCount());
        // A newly added sticker must carry its bitmap and show its border, which marks it as
        // selected.
        assertTrue(s.getOriginalBitmap() != null && s.getBorderVisibility());
    }

    @Test
    public void galleryPhotoReachesCard() throws Exception {
        Bitmap b = addPicture().getOriginalBitmap();
        // An untagged gallery photo keeps its 40x20 landscape shape.
        assertEquals(b.getWidth(), 2 * b.getHeight());
    }

    @Test
    public void shapeCutPhotoBecomesSticker() throws Exception {
        File f = photo(new File(a.getCacheDir(), "s.jpg"), 30, 30);
        int n = card.getChildCount();
        a.editorButtonClickListener(null);
        // The editor button starts a shape crop activity for a result; receiveResult sends that
        // result back through the activity's normal result path.
        Intent shape = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(shape.getComponent().getClassName().endsWith("ShapeCropActivity"));
        shadowOf(a).receiveResult(shape, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals(n + 1, card.getChildCount());
        assertTrue(last() instanceof ResizableStickerView);
    }

    private void chooserCameraShot(String orientation) throws Exception {
        // FileProvider keeps its path strategies in a static cache; swapping in an empty map makes
        // this test's provider resolve afresh instead of reusing one built for an earlier test's
        // application.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.cameraButtonClickListener(card);
        // Menu item id 2 matches request code 2, which is used below to deliver the shot.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        Uri out = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera app by writing a tagged JPEG under the file name that ends the output
        // Uri, in the external files directory.
        taggedJpeg(new File(a.getExternalFilesDir(null), out.getLastPathSegment()), orientation);
        // The data is null, so the activity must read the shot from the file it asked for, not
        // from the intent.
        a.onActivityResult(2, Activity.RESULT_OK, null);
    }

    @Test
    public void chooserCameraPhotoReachesCard() throws Exception {
        // Tag 6 turns the picture a quarter, so the 40x20 shot should show as 20x40.
        chooserCameraShot("6");
        assertUprightPhotoOnCard();
    }

    @Test
    public void chooserPhotoTaggedMirroredIsMirroredBack() throws Exception {
        // EXIF tag 2 is a horizontal mirror, so the black left half must end up on the right: red
        // at x = 1, dark at width - 2.
        chooserCameraShot("2");
        Bitmap shown = ((StickerView) last()).stickerBitmap;
        int y = shown.getHeight() / 2;
        assertTrue(Color.red(shown.getPixel(1, y)) > 128);
        assertTrue(Color.red(shown.getPixel(shown.getWidth() - 2, y)) < 128);
    }

    @Test
    public void barsChangeSelectedStickerOnly() {
        // The second sticker added is the selected one, so the bars must change s and leave other
        // alone.
        ResizableStickerView other = addSticker(), s = addSticker();
        // Each row pairs a seek bar id with a progress; the getters below read back in the same
        // order, which pins alphaSeekBar to alpha, contrastSeekBar to hue, skewXSeekBar to X
        // rotate, seekBarY to Y rotate, angleSeekBar to Z rotate and rotationSeekBar2 to scale.
        int[][] bars = {{IdRes.alphaSeekBar, 50}, {IdRes.contrastSeekBar, 70}, {IdRes.skewXSeekBar, 30},
                {IdRes.seekBarY, 60}, {IdRes.angleSeekBar, 90}, {IdRes.rotationSeekBar2, 20}};
        for (int[] bar : bars) {
            ((SeekBar) a.findViewById(bar[0])).setProgress(bar[1]);
        }
        int[] got = {s.getAlphaProg(), s.getHueProg(), s.getXRotateProg(), s.getYRotateProg(),
                s.getZRotateProg(), s.getScaleViewProg()};
        int[] untouched = {other.getAlphaProg(), other.getHueProg(), other.getXRotateProg(),
                other.getYRotateProg(), other.getZRotateProg(), other.getScaleViewProg()};
        assertEquals("[50, 70, 30, 60, 90, 20]", java.util.Arrays.toString(got));
        // The unselected sticker keeps its starting values: 100, 2, 45, 45, 180 and 10.
        assertEquals("[100, 2, 45, 45, 180, 10]", java.util.Arrays.toString(untouched));
    }

    @Test
    public void copyMakesSecondLayer() {
        ResizableStickerView s = addSticker();
        a.onClick(a.findViewById(IdRes.btn_copy_sticker));
        assertTrue(last() instanceof ResizableStickerView && last() != s);
        // The copy must hold the very same original bitmap object as the source.
        assertEquals(s.getOriginalBitmap(), ((ResizableStickerView) last()).getOriginalBitmap());
    }

    @Test
    public void flipMirrorsSelectedPicture() throws Exception {
        ResizableStickerView s = addPicture();
        // getComponentInfo's bitmap is the one shown, so it is sampled before and after the flip.
        Bitmap before = s.getComponentInfo(a).getBitmap();
        a.findViewById(IdRes.flipButton).performClick();
        Bitmap after = s.getComponentInfo(a).getBitmap();
        int w = before.getWidth(), y = before.getHeight() / 2;
        // The pixel near the left edge must change and reappear at its mirror position: for w =
        // 40, x = 1 maps to x = 38.
        assertNotEquals(before.getPixel(1, y), after.getPixel(1, y));
        assertEquals(before.getPixel(1, y), after.getPixel(w - 2, y));
    }

    @Test
    public void filterTabOfSelectedPictureChangesItsPixels() throws Exception {
        ResizableStickerView s = addPicture();
        long t = SystemClock.uptimeMillis();
        // A down and up at (5, 5) taps the picture to select it, which must make the filter tab
        // visible.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            s.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        }
        View tab = a.findViewById(IdRes.tab_filter);
        assertTrue(tab.isShown());
        tab.performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(IdRes.filterScroll)).getChildAt(0);
        // The filter thumbnails fill in later, so the looper is idled until the strip holds four.
        idleUntil(() -> strip.getChildCount() == 4);
        assertEquals(4, strip.getChildCount());
        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        // Waits until the shown bitmap is a different object from the original, then compares the
        // centre pixel of each.
        idleUntil(() -> s.getComponentInfo(a).getBitmap() != s.getOriginalBitmap());
        Bitmap shown = s.getComponentInfo(a).getBitmap(), original = s.getOriginalBitmap();
        int x = original.getWidth() / 2, y = original.getHeight() / 2;
        assertNotEquals(original.getPixel(x, y), shown.getPixel(x, y));
    }

    @Test
    public void strokeIsUndoneAndRedone() {
        a.fingerPaintButtonClickListener(null);
        FingerPaintView paint = (FingerPaintView) ((ViewGroup) a.findViewById(IdRes.fingerPaintFrame)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // DOWN, UP and MOVE are 0, 1 and 2, so x = 10 + action * 20 gives 10, then 50 for MOVE,
        // then 30 for UP: one short horizontal drag.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            paint.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10 + action * 20, 10, 0));
        }
        // One down-move-up gesture counts as one stroke, which undo removes and redo restores.
        assertEquals(1, paint.strokes.size());
        a.undoCanvasButtonClickHandler(null);
        assertEquals(0, paint.strokes.size());
        a.redoCanvasButtonClickHandler(null);
        assertEquals(1, paint.strokes.size());
    }

    @Test
    public void cameraPictureReachesCardRotated() throws Exception {
        // Registers a back-facing camera at index 0 so openBackCamera has one to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Stored on the activity as well, so the picture callback works with this preview.
        CameraPreview preview = a.cameraPreview = new CameraPreview(a);
        preview.openBackCamera();
        // Sends a 640x480 surfaceChanged to every registered callback, which must leave the camera
        // previewing.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceChanged(preview.getHolder(), 0, 640, 480);
        }
        assertTrue(shadowOf(preview.mCamera).isPreviewing());
        byte[] jpeg = Files.readAllBytes(taggedJpeg(new File(a.getCacheDir(), "c.jpg"), "6").toPath());
        // Hands the callback a quarter-turn-tagged JPEG as if this camera had just taken it.
        a.jpegPictureCallback.onPictureTaken(jpeg, preview.mCamera);
        assertUprightPhotoOnCard();
    }

    @Test
    public void cameraShotWithoutOrientationTagReachesCardAndFailedShotHidesPreview() throws Exception {
        int n = card.getChildCount();
        // Puts the screen into its mid-shot state, with the preview shown and the action button
        // disabled, so that a failed shot's reset can be seen.
        a.previewSurface.setVisibility(View.VISIBLE);
        a.actionButton.setEnabled(false);
        // An untagged 40x20 JPEG with no camera still adds exactly one layer.
        a.jpegPictureCallback.onPictureTaken(Files.readAllBytes(photo(new File(a.getCacheDir(), "n.jpg"), 40, 20).toPath()), null);
        assertEquals(n + 1, card.getChildCount());

        a.previewSurface.setVisibility(View.VISIBLE);
        a.actionButton.setEnabled(false);
        // Three bytes are not a JPEG: no layer is added, the preview is hidden and the button is
        // enabled again.
        a.jpegPictureCallback.onPictureTaken(new byte[]{1, 2, 3}, null);
        assertEquals(n + 1, card.getChildCount());
        assertEquals(View.GONE, a.previewSurface.getVisibility());
        assertTrue(a.actionButton.isEnabled());
    }

    @Test
    public void cameraPreviewInPortraitKeepsTheCameraRatio() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        CameraPreview preview = new CameraPreview(a);
        preview.openBackCamera();
        Camera.Parameters sizes = preview.mCamera.getParameters();
        // Starts the supported-size list afresh, so only the two sizes added below are offered.
        shadowOf(sizes).initSupportedPreviewSizes();
        shadowOf(sizes).addSupportedPreviewSize(640, 480);
        shadowOf(sizes).addSupportedPreviewSize(1280, 720);
        // The surface is portrait (480x640) while camera sizes are landscape, so the 4:3 size
        // 640x480 fits it; the assertion expects a height of 480 rather than the 720 of the 16:9
        // size.
        preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
        assertEquals(480, preview.mCamera.getParameters().getPreviewSize().height);
    }
}

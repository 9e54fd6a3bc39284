/*
 * Drives MainActivity's card editing through Robolectric. It covers picking a card via the
 * ImageCategoriesActivity result, the landscape confirmation dialog, keeping the card across a
 * restart, each background option, blur, the frames overlay and the side panels. Private fields
 * and methods are reached by name through ReflectionHelpers, so renaming them in MainActivity
 * breaks these tests at run time instead of at compile time. The shown picture is read from the
 * photo view's BitmapDrawable, and work that runs in the background is awaited with idleUntil.
 */
package com.rallarel.imageLib.Activities;

import static com.rallarel.imageLib.editor.CropActivityTest.idleUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.rallarel.imageLib.imageCategories.ImageCategoriesActivity;
import com.rallarel.resources.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * Each test gets a fresh activity that is already created, started and resumed. The controller
     * is kept so a test can apply a configuration change.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity a = controller.get();

    /** The card button, then the card picked in ImageCategoriesActivity. */
    private void pickCard(int id, String folder) {
        // The card button starts ImageCategoriesActivity for a result. The shadow records that
        // start, so the test can check it and then answer it with the id and category extras.
        a.framesButtonClickListener(null);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImageCategoriesActivity.class.getName(), started.getComponent().getClassName());
        // The result is handed straight back to the activity, and callers read the card right
        // afterwards without idling.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("category", folder));
    }

    private Bitmap shown() {
        // The cast fails if photo_view holds any drawable other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) a.findViewById(IdRes.photo_view)).getDrawable()).getBitmap();
    }


    private void click(int id) {
        a.onClick(a.findViewById(id));
    }

    @Test
    public void portraitCardFillsCanvasFittedToScreenHeight() {
        pickCard(0, "portrait");
        // The expected width keeps a 360:640 card ratio at full screen height. For example, a
        // screen 1280 pixels high gives a width of 720.
        assertEquals(360, shown().getWidth());
        ViewGroup.LayoutParams size = a.findViewById(IdRes.sticker_container).getLayoutParams();
        int screenHeight = a.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenHeight, size.height);
        assertEquals(360 * screenHeight / 640, size.width);
    }

    @Test
    public void landscapeCardAsksNoKeepsOldCardYesTurnsScreen() {
        pickCard(0, "portrait");
        Bitmap old = shown();
        pickCard(0, "landscape");
        // The test expects a landscape pick over a portrait card to open a dialog instead of
        // swapping the card straight away.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(IdRes.dialogNoButton).performClick();
        // After No, both the shown bitmap and the private cardBitmap field must still be the very
        // same old object.
        assertSame(old, shown());
        assertSame(old, ReflectionHelpers.getField(a, "cardBitmap"));

        pickCard(1, "landscape");
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialogYesButton).performClick();
        // After Yes, the activity requests landscape and the new card is 640 pixels wide,
        // mirroring the portrait card's 360.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(640, shown().getWidth());
        // Robolectric doesn't rotate by itself, so +land plus configurationChange recreates the
        // screen in landscape. The card holder must then fill the screen in at least one
        // dimension.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        ViewGroup.LayoutParams size = a.findViewById(IdRes.sticker_container).getLayoutParams();
        DisplayMetrics screen = a.getResources().getDisplayMetrics();
        assertTrue(size.width == screen.widthPixels || size.height == screen.heightPixels);
    }

    @Test
    public void restartedEditorLaysThePickedCard() {
        pickCard(2, "portrait");
        Bitmap picked = shown();
        // A second activity built from scratch must show a bitmap with the same pixels as the one
        // picked; sameAs compares content, not identity.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView card = restarted.findViewById(IdRes.photo_view);
        assertTrue(picked.sameAs(((BitmapDrawable) card.getDrawable()).getBitmap()));
    }

    private Bitmap background(String size, String name, String type) {
        // Calls the private applyBackgroundOption(size, name, type, "") by reflection. Its four
        // String parameters must keep this order and these types, or the lookup throws.
        ReflectionHelpers.callInstanceMethod(a, "applyBackgroundOption", ClassParameter.from(String.class, size),
                ClassParameter.from(String.class, name), ClassParameter.from(String.class, type),
                ClassParameter.from(String.class, ""));
        return shown();
    }

    @Test
    public void eachBackgroundKindChangesTheCard() throws Exception {
        // For the Color type, the colour is given as hex text in pendingSavePath; 00FF00 must give
        // opaque green.
        ReflectionHelpers.setField(a, "pendingSavePath", "00FF00");
        assertEquals(Color.GREEN, background("", "", "Color").getPixel(5, 5));
        assertTrue(a.findViewById(IdRes.btn_frames).isShown());

        // A top-to-bottom gradient from red to blue. The top row must be redder than it is blue,
        // and the bottom row the reverse.
        ReflectionHelpers.setField(a, "gradientDirection", GradientDrawable.Orientation.TOP_BOTTOM);
        ReflectionHelpers.setField(a, "gradientColors", new int[]{Color.RED, Color.BLUE});
        ReflectionHelpers.setField(a, "gradientType", "LINEAR");
        Bitmap gradient = background("", "", "Gradient");
        int top = gradient.getPixel(5, 0), bottom = gradient.getPixel(5, gradient.getHeight() - 1);
        assertTrue(Color.red(top) > Color.blue(top) && Color.blue(bottom) > Color.red(bottom));
        // A radial gradient with no size set: red in the middle, blue in the corner
        ReflectionHelpers.setField(a, "gradientType", "RADIAL");
        // The direction and colours stay set from the linear case; only the type and the radius
        // change.
        ReflectionHelpers.setField(a, "gradientRadiusPercent", 50);
        gradient = background("", "", "Gradient");
        int middle = gradient.getPixel(gradient.getWidth() / 2, gradient.getHeight() / 2), corner = gradient.getPixel(0, 0);
        assertTrue(Color.red(middle) > Color.blue(middle) && Color.blue(corner) > Color.red(corner));

        // The two named drawables are expected to draw 0xFF3F51B5 and 0xFF8BC34A, so the sampled
        // pixel tells which one was used.
        assertEquals(0xFF3F51B5, background("", "bg_picture", "Background").getPixel(5, 5));
        assertEquals(0xFF8BC34A, background("", "bg_texture", "Texture").getPixel(5, 5));
        assertEquals(View.VISIBLE, a.findViewById(IdRes.bottom_bar).getVisibility());

        // A picture by file name: the drawable of that name, through LoadBackgroundTask
        ReflectionHelpers.setField(a, "filterName", "/missing/bg_picture.png");
        ReflectionHelpers.setField(a, "backgroundPath", new File(a.getCacheDir(), "bg.png").getPath());
        // Size 1:1 must make the card square. The load finishes off the main thread, so idleUntil
        // polls until the width equals the height.
        background("1:1", "", "Temp_Path");
        idleUntil(() -> shown().getWidth() == shown().getHeight());
        // The path doesn't exist, yet bg_picture's colour must appear, because only the file's
        // base name counts.
        assertEquals(0xFF3F51B5, shown().getPixel(5, 5));
        assertSame(a.findViewById(IdRes.photo_view).getParent(), a.findViewById(IdRes.sticker_container));

        // No picture and no size: the info dialog, once
        ReflectionHelpers.setField(a, "filterName", "");
        // An empty name and size leave nothing to load. infoTitle identifies the dialog that
        // appears as the info dialog.
        background("", "", "Temp_Path");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(IdRes.infoTitle));
    }

    @Test
    public void blurKeepsSizeAndChangesPixels() throws Exception {
        pickCard(0, "portrait");
        Bitmap card = shown();
        // Blur asks first. After Yes, a new bitmap object replaces the card, and idleUntil waits
        // for it by identity.
        a.blurFramesButtonClickListener(null);
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialogYesButton).performClick();
        idleUntil(() -> shown() != card);
        assertEquals(card.getWidth(), shown().getWidth());
        assertEquals(card.getHeight(), shown().getHeight());
        // sameAs compares pixels, so this proves the blur changed the content and did not merely
        // swap objects.
        assertFalse(card.sameAs(shown()));
    }

    @Test
    public void framesOverlayOpensLaysFrameAndCloses() {
        View overlay = a.findViewById(IdRes.frameContainer);
        ViewGroup card = a.findViewById(IdRes.sticker_container);
        // The layer count before any frame, so the test can check that exactly one child is added.
        int layers = card.getChildCount();
        click(IdRes.btn_frames);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, a.findViewById(IdRes.cancelButton).getVisibility());
        GridView grid = (GridView) ((ViewGroup) a.findViewById(IdRes.elementsContainer)).getChildAt(0);
        // The overlay's grid is the first child of elementsContainer and lists 3 frames.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(layers + 1, card.getChildCount());

        // Open, then close with a second click. idleFor moves the clock on 200 ms so that delayed
        // work from the close has run before visibility is checked.
        click(IdRes.btn_frames);
        click(IdRes.btn_frames);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(IdRes.cancelButton).getVisibility());
    }

    /** The frames overlay's grid, then the sticker grid (code 97) as ShapeCropActivity opens it. */
    @Test
    public void framesOverlayKeepsItsFramesWhenStickerGridOpens() {
        click(IdRes.btn_frames);
        GridView grid = (GridView) ((ViewGroup) a.findViewById(IdRes.elementsContainer)).getChildAt(0);
        // Builds the sticker-grid activity alongside the editor. That must not empty the overlay
        // grid, which is already open.
        Robolectric.buildActivity(ImageGridLayoutActivity.class, new Intent(a, ImageGridLayoutActivity.class).putExtra("code", 97)).setup();
        assertNotNull(grid.getItemAtPosition(0));
    }

    @Test
    public void borderAndBackgroundPanelsOpenAndClose() {
        // Each pair is a toggle button and the panel it controls. Two clicks open the panel and
        // then close it, leaving it GONE rather than INVISIBLE.
        for (int[] button : new int[][]{{IdRes.btn_border, IdRes.bottomBar}, {IdRes.btn_background, IdRes.controlPanel}}) {
            click(button[0]);
            assertEquals(View.VISIBLE, a.findViewById(button[1]).getVisibility());
            click(button[0]);
            assertEquals(View.GONE, a.findViewById(button[1]).getVisibility());
        }
    }
}

/*
 * Walks a full save round trip. It builds a card with a sticker, a text and a gallery photo, then
 * saves it through the permission request and confirm dialogs. It reopens the card from
 * MyCreationsActivity and compares the layers in order. start idles the main looper after setup so
 * that posted start-up work has run before views are read. A last test checks that back asks
 * before closing.
 */
package com.rallarel.imageLib.Activities;

import static com.rallarel.imageLib.editor.CropActivityTest.idleUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarel.imageLib.creations.MyCreationsActivity;
import com.rallarel.resources.IdRes;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.utils.BundleKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveJobsTest {

    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private static MainActivity start(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the tasks posted during setup so the views are complete when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Only text and sticker views count as layers; any other child of the container is skipped, so
     * list indexes follow layer order.
     */
    private static List<View> layers(MainActivity a) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < a.stickerContainer.getChildCount(); i++) {
            View v = a.stickerContainer.getChildAt(i);
            if (v instanceof AutofitTextRel || v instanceof ResizableStickerView) {
                list.add(v);
            }
        }
        return list;
    }

    private static String savedPicturesShown(MainActivity a) {
        a.viewSavedPicturesButtonClickHandler(null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = d.getListView();
        // The saved-pictures dialog either lists files, whose first entry is returned, or shows
        // only a message when none exist.
        return list != null ? list.getAdapter().getItem(0).toString() : shadowOf(d).getMessage().toString();
    }

    @Test
    public void savedCardReopensFromMyCreationsWithItsLayersInOrder() throws Exception {
        MainActivity a = start(null);
        assertTrue(savedPicturesShown(a).startsWith("No Photo Saved Yet"));
        // Request code 98 adds sticker 0, 500 with a TEXT extra adds "Hello", and 0 with a Uri
        // adds a 60x30 gallery photo: three layers in that order.
        a.onActivityResult(98, Activity.RESULT_OK, new Intent().putExtra("id", 0).putExtra("category", "cool"));
        a.onActivityResult(500, Activity.RESULT_OK, new Intent().putExtra(BundleKeys.TEXT, "Hello"));
        File photo = ImageJobsTest.photo(new File(a.getCacheDir(), "gallery.jpg"), 60, 30);
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        a.onWindowFocusChanged(true);
        List<View> saved = layers(a);
        assertEquals(3, saved.size());

        a.savePicturebuttonClickListener(null);
        ShadowDialog.getLatestDialog().findViewById(IdRes.positiveButton).performClick();
        // The first save must ask for storage permissions with request code 13.
        assertEquals(13, shadowOf(a).getLastRequestedPermission().requestCode);
        // with the camera already held too, the save still goes on
        shadowOf(a.getApplication()).grantPermissions(READ, WRITE, "android.permission.CAMERA");
        // Grant results of 0 equal PackageManager.PERMISSION_GRANTED for both storage permissions.
        a.onRequestPermissionsResult(13, new String[]{READ, WRITE}, new int[]{0, 0});
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialogYesButton).performClick();
        // The save completes later, so the looper is idled until the saved dialog's title exists.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(IdRes.savedTitle) != null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(IdRes.savedTitle));
        // After one save, the list's first entry is the name of the file at pendingPath.
        assertEquals(new File(a.pendingPath).getName(), savedPicturesShown(a));

        a.viewSavedTemplateButtonClickHandler(null);
        Intent open = shadowOf(a).getNextStartedActivity();
        MyCreationsActivity creations = Robolectric.buildActivity(MyCreationsActivity.class, open).setup().get();
        GridView grid = (GridView) ((ViewGroup) creations.findViewById(android.R.id.content)).getChildAt(0);
        // The single save must produce exactly one template in the grid.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(IdRes.clickButton).performClick();

        // The intent fired by the grid item starts a new MainActivity that restores the saved
        // card.
        MainActivity reopened = start(shadowOf(creations).getNextStartedActivity());
        // Layers come back asynchronously, so the test waits for all three.
        idleUntil(() -> layers(reopened).size() == 3);
        List<View> back = layers(reopened);
        for (int i = 0; i < 3; i++) {
            assertEquals(saved.get(i).getClass(), back.get(i).getClass());
            if (back.get(i) instanceof AutofitTextRel) {
                assertEquals("Hello", ((AutofitTextRel) back.get(i)).getTextInfo().getText());
            } else {
                ResizableStickerView before = (ResizableStickerView) saved.get(i), layer = (ResizableStickerView) back.get(i);
                // Photo and sticker layers are told apart by component type, and sameAs compares
                // their bitmaps' size and pixels.
                assertEquals(before.getComponentInfo(a).getType(), layer.getComponentInfo(reopened).getType());
                assertTrue(before.getOriginalBitmap().sameAs(layer.getOriginalBitmap()));
            }
        }
    }

    @Test
    public void backAsksAndYesCloses() {
        MainActivity a = start(null);
        // Back must open a confirm dialog rather than finish, and only its yes button closes the
        // editor.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Sure to Exit from Editor?",
                ((TextView) d.findViewById(IdRes.dialogMessage)).getText().toString());
        d.findViewById(IdRes.dialogYesButton).performClick();
        assertTrue(a.isFinishing());
    }
}

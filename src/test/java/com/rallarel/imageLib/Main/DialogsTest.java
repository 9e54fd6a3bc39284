/*
 * Robolectric tests that open each simple dialog on a bare activity, check what it shows, then
 * close it with a button. closeWith always acts on the dialog ShadowAlertDialog recorded last, so
 * each test calls it right after showing its own dialog. It also drains the main looper, so the
 * dismissal and any activity the button starts are recorded before the test looks. The last test
 * covers the camera/gallery popup built by CameraHelper and the intent each of its two items
 * starts.
 */
package com.rallarel.imageLib.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.rallarel.ColorPickerDialog;
import com.rallarel.resources.camera.CameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new test object for every test method, so each test gets a fresh plain
     * Activity and no started intent carries over from another test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void closeWith(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // The button click dismisses the dialog through a message on the main looper; without this
        // idle, isShowing would still be true and the check below would fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageShowsAndCloses() {
        new MessageDialog().show(activity, "No Photo Saved Yet.");
        assertEquals("No Photo Saved Yet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        closeWith(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void updateOpensStorePage() {
        new UpdateDialog().show(activity, "New version");
        assertEquals("New version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        closeWith(DialogInterface.BUTTON_POSITIVE);
        // The positive button must start a view intent for the store page of this package id.
        // getNextStartedActivity removes the intent it returns, so it can be read only once.
        assertEquals("market://details?id=com.rallarel.editor",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void savedPicturesListsNames() {
        String[] names = {"a.png", "b.png"};
        new SavedPicturesDialog().show(activity, names);
        assertArrayEquals(names, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        closeWith(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void colorPickerReportsColor() {
        // A one-element array lets the anonymous listener store the colour, because captured
        // locals must be effectively final. The starting 0 differs from Color.BLUE, so a callback
        // that never fires makes the check fail.
        final int[] picked = {0};
        new ColorPickerDialog(activity, Color.BLUE, new ColorPickerDialog.OnColorPickedListener() {
            public void onColorPicked(ColorPickerDialog dialog, int color) {
                picked[0] = color;
            }

            public void onCancel(ColorPickerDialog dialog) {
            }
        }).show();
        // OK is pressed with no touch on the picker, so the listener must report the starting
        // colour unchanged.
        closeWith(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.BLUE, picked[0]);
    }

    @Test
    public void chooserOffersCameraAndGallery() {
        // Clears FileProvider's static cache of path roots, which can still hold an earlier test
        // application's directories, so URIs are built for this test's directories.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        CameraHelper helper = new CameraHelper(activity);
        helper.prepare();
        // The popup is anchored to a throwaway view; only the menu it builds is inspected.
        helper.dialog.show(new View(activity));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertEquals(2, menu.size());
        assertEquals("Camera", menu.getItem(0).getTitle());
        assertEquals("Gallery", menu.getItem(1).getTitle());
        String[] actions = {MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK};
        // Item 0 must start an image-capture request for a result and item 1 a pick request. Each
        // check removes the intent it reads, so the second pass sees the second click's intent.
        for (int i = 0; i < 2; i++) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            assertEquals(actions[i], shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        }
    }
}

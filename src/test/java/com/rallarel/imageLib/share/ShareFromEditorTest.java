/*
 * Robolectric tests that drive MainActivity, the editor, through its button handlers and check
 * what it passes on to SaveShareCard or to the wallpaper manager. Setup grants the storage
 * permissions, empties the static FileProvider cache and clears the static sharedBitmap, because
 * both outlive a single test. The editor may finish work on other threads, so idle runs the main
 * looper and sleeps between rounds. started polls until an intent shows up, so a test can assert
 * right after calling a button handler.
 */
package com.rallarel.imageLib.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.resources.IdRes;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ShareFromEditorTest {
    MainActivity editor;
    ShadowActivity shadow;

    @Before
    public void startEditor() {
        // A new empty map replaces the static cache, so uris are built against this test's own
        // files directory.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Cleared so that shareScreenWithCard can only see a bitmap set by this test's own share
        // call.
        SaveShareCard.sharedBitmap = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(editor);
        // Lets the editor's startup work settle before any button handler is called.
        idle(5);
    }

    /**
     * Each round runs the main looper's queued tasks, then sleeps 20 ms so other threads can post
     * more work. An interrupt ends the wait early.
     */
    static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Polls up to 200 times with one idle round in between, so it waits at least 200 × 20 ms = 4 s
     * before returning null. Callers that dereference the result then fail.
     */
    Intent started() {
        for (int i = 0; i < 200; i++) {
            Intent next = shadow.getNextStartedActivity();
            if (next != null) return next;
            idle(1);
        }
        return null;
    }

    @Test
    public void shareButtonOpensShareScreenWithCardAndFile() throws Exception {
        // Adds a text layer through the text dialog and then a sticker through the picker result,
        // so the card that gets shared is built from a composed design.
        editor.textButtonClickListener(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(IdRes.textInput)).setText("Happy day");
        dialog.findViewById(IdRes.addTextButton).performClick();
        editor.stickersButtonClickListener(null);
        Intent pick = started();
        // Answers the picker with item id 0 from category cool.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("id", 0).putExtra("category", "cool"));
        idle(5);
        boolean text = false, sticker = false;
        // Scans every child of the container, because the layers can be in any order; both kinds
        // must be present.
        for (int i = 0; i < editor.stickerContainer.getChildCount(); i++) {
            text |= editor.stickerContainer.getChildAt(i) instanceof AutofitTextRel;
            sticker |= editor.stickerContainer.getChildAt(i) instanceof ResizableStickerView;
        }
        assertTrue(text && sticker);

        editor.sharePicturebuttonClickListener(null);
        Intent share = shareScreenWithCard();
        Bitmap card = SaveShareCard.sharedBitmap;
        SaveShareCard screen = Robolectric.buildActivity(SaveShareCard.class, share).setup().get();
        ImageView preview = screen.findViewById(IdRes.previewId);
        assertSame(card, ((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    /**
     * Checks that the intent targets SaveShareCard, that sharedBitmap is as wide as the container,
     * and that the file named by filename is not empty. It returns the intent so the share screen
     * can be built from it.
     */
    Intent shareScreenWithCard() {
        Intent share = started();
        assertEquals(SaveShareCard.class.getName(), share.getComponent().getClassName());
        assertEquals(editor.stickerContainer.getWidth(), SaveShareCard.sharedBitmap.getWidth());
        assertTrue(new File(share.getStringExtra("filename")).length() > 0);
        return share;
    }

    /**
     * Opens the frame picker and answers it with item 0 from the given folder.
     */
    void pickCard(String folder) {
        editor.framesButtonClickListener(null);
        shadow.receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("id", 0).putExtra("category", folder));
    }

    @Test
    public void shareSendsTheCardsOrientation() {
        pickCard("portrait");
        editor.sharePicturebuttonClickListener(null);
        // A portrait card sends ORIENTATION 1 and a landscape card 2; the default 0 would mean the
        // extra is missing.
        assertEquals(1, started().getIntExtra("ORIENTATION", 0));
        pickCard("landscape");
        // Picking the landscape frame after the portrait one shows a dialog; its yes button is
        // pressed so the change goes through before the second share.
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialogYesButton).performClick();
        idle(5);
        editor.sharePicturebuttonClickListener(null);
        assertEquals(2, started().getIntExtra("ORIENTATION", 0));
    }

    @Test
    public void finalPictureButtonOpensShareScreenWithCard() {
        editor.finalPicturebuttonClickListener(null);
        shareScreenWithCard();
    }

    @Test
    public void setAsWallpaperSetsTheCard() {
        // The wallpaper is written later, so 50 idle rounds (at least 1 s) run before it is read.
        // The bitmap must match the container in both width and height.
        editor.setWallpaperButtonClickListener(null);
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialogYesButton).performClick();
        idle(50);
        Bitmap set = shadowOf(WallpaperManager.getInstance(editor)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        assertEquals(editor.stickerContainer.getWidth(), set.getWidth());
        assertEquals(editor.stickerContainer.getHeight(), set.getHeight());
    }
}

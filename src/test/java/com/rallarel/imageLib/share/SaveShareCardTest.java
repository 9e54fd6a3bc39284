/*
 * Robolectric tests for the share screen SaveShareCard. Each test calls start, which registers
 * fake installed packages, can write a PNG card, puts the bitmap in the static
 * SaveShareCard.sharedBitmap and builds the activity from an intent. Buttons are pressed through
 * tap or profile. sent then pops the next started intent from the shadow activity, unwrapping a
 * chooser, so the target package and the EXTRA_STREAM uri that stream reads can be checked.
 * Intents come off the shadow's queue in the order they were started, so every one a tap starts
 * must be popped before the next tap is checked.
 */
package com.rallarel.imageLib.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.resources.IdRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SaveShareCardTest {
    /**
     * Package names that start can register as installed; tests pass all, some or none of them to
     * reach both the installed and the not-installed paths.
     */
    static final String FB = "com.facebook.katana", WA = "com.whatsapp",
            TW = "com.twitter.android", IG = "com.instagram.android";
    Bitmap card;
    SaveShareCard activity;
    ShadowActivity shadow;

    @Before
    public void forgetOldDataDirs() throws Exception { // FileProvider caches roots per JVM
        // sCache is a private static map inside FileProvider, so reflection is the only way to
        // empty it before each test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Calling this a second time in one test replaces activity and shadow, so later asserts read
     * the new screen and not the first one.
     */
    void start(boolean picture, String... installed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Each package gets a PackageInfo and also a launcher ResolveInfo, so both a package
        // lookup and a launcher-intent query for that package find it.
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            pm.installPackage(info);
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
        }
        // 1 is the value the editor sends for a portrait card, as ShareFromEditorTest checks.
        Intent intent = new Intent().putExtra("ORIENTATION", 1);
        // Reset on every call so a start without a picture leaves sharedBitmap null and does not
        // reuse a bitmap from an earlier start in the same test.
        card = null;
        if (picture) {
            // A blank 400×300 bitmap: the preview checks compare identity with assertSame, so its
            // pixels don't matter.
            card = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            File file = new File(app.getFilesDir(), "card.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                card.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // When picture is false this extra is left out, so the screen gets neither a file path
            // nor a shared bitmap.
            intent.putExtra("filename", file.getPath());
        }
        SaveShareCard.sharedBitmap = card;
        activity = Robolectric.buildActivity(SaveShareCard.class, intent).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * Sends a raw DOWN and UP at (1, 1) with one timestamp, so handlers that watch touches run,
     * and a click listener also fires from the UP as it would on a real tap.
     */
    void tap(int id) {
        View v = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Throws if nothing was started, because the intent is dereferenced. A null pkg asserts that
     * the intent is bound to no app.
     */
    Intent sent(String pkg) {
        Intent i = shadow.getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(pkg, i.getPackage());
        return i;
    }

    Uri stream(Intent i) {
        return i.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Both casts throw unless the view is an ImageView holding a BitmapDrawable.
     */
    static Bitmap shown(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    @Test
    public void showsPictureInPreviewAndZoomDialogs() throws Exception {
        start(true);
        View preview = activity.findViewById(IdRes.previewId);
        assertSame(card, shown(preview));
        // The container width is screenWidth / 1.5 cut to an int; for example 1080 gives 720.
        assertEquals((int) (activity.screenWidth / 1.5),
                activity.findViewById(IdRes.imageContainerId).getLayoutParams().width);
        // Clicking the preview opens a dialog that shows the same bitmap. The zoom button opens
        // another dialog, and its close button must dismiss it.
        preview.performClick();
        assertSame(card, shown(ShadowDialog.getLatestDialog().findViewById(IdRes.previewImageId)));
        activity.findViewById(IdRes.zoomId).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        zoom.findViewById(IdRes.closeId).performClick();
        assertFalse(zoom.isShowing());
    }

    @Test
    public void shareButtonsSendTheImageToTheirApps() throws Exception {
        start(true, FB, WA, TW, IG);
        // FB, WA and TW, and also the generic share, must all send exactly this content uri for
        // files/card.png.
        Uri file = Uri.parse("content://com.rallarel.editor.fileprovider/files/card.png");
        tap(IdRes.facebookId);
        assertEquals(file, stream(sent(FB)));
        // The same FB tap also starts a second intent. Popping it here lets the next sent call
        // read the WA tap.
        sent(FB);
        tap(IdRes.whatsappId);
        Intent wa = sent(WA);
        assertEquals(file, stream(wa));
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).contains("Made with my own greeting card"));
        tap(IdRes.twitterId);
        assertEquals(file, stream(sent(TW)));
        sent(TW);
        tap(IdRes.instagramId);
        // IG and email are only checked for a non-null stream, not against file.
        assertNotNull(stream(sent(IG)));
        sent(IG);
        tap(IdRes.emailId);
        assertNotNull(stream(sent(null)));
        // sent(null) accepts either a plain intent with no package or a chooser whose inner intent
        // has none.
        tap(IdRes.shareId);
        assertEquals(file, stream(sent(null)));
    }

    @Test
    public void missingAppsAndMissingImageAreReported() throws Exception {
        start(true);
        // With no app installed, the profile button is hidden but the share button stays visible.
        assertEquals(View.GONE, activity.findViewById(IdRes.facebookProfileId).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.facebookId).getVisibility());
        for (int id : new int[] {IdRes.facebookId, IdRes.whatsappId, IdRes.twitterId, IdRes.instagramId}) {
            tap(id);
        }
        // No tap may start anything when its app is missing. Each tap must instead show that app's
        // own not-installed toast.
        assertNull(shadow.getNextStartedActivity());
        for (String app : new String[] {"Facebook", "WhatsApp", "Twitter", "Instagram"}) {
            assertTrue(ShadowToast.showedToast(app + " is not currently installed on your phone"));
        }
        // The second start has no picture but has FB installed, so the FB tap gets past the
        // install check and reaches the missing-image case.
        start(false, FB);
        tap(IdRes.facebookId);
        assertEquals("No Image to Share!!", ShadowToast.getTextOfLatestToast());
        // Reset so the next assert reads the toast from the email tap and not the one already
        // shown.
        ShadowToast.reset();
        tap(IdRes.emailId);
        assertEquals("No Image to Share!!", ShadowToast.getTextOfLatestToast());
        tap(IdRes.shareId);
        // Without an image, the generic share reports the permission message instead of the
        // missing-image one.
        assertEquals("Please check write permission and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileButtonsSetThePictureInTheirApps() throws Exception {
        start(true, FB, WA);
        profile(IdRes.facebookProfileId);
        Intent fb = sent(FB);
        assertEquals("image/jpeg", fb.getType());
        assertNotNull(stream(fb));
        // The FB profile button also starts a second intent, which is popped so the WA checks read
        // the right one.
        sent(FB);
        profile(IdRes.whatsappProfileId);
        Intent wa = sent(WA);
        assertEquals("android.intent.action.ATTACH_DATA", wa.getAction());
        assertNotNull(wa.getData());
    }

    /**
     * A click on a profile button starts an animation. Reading its transformation at time 0 and
     * then at 10000 ms drives it past its end, so whatever the screen does when the animation
     * finishes runs inside the test.
     */
    void profile(int id) {
        View v = activity.findViewById(id);
        v.performClick();
        Animation click = v.getAnimation();
        Transformation t = new Transformation();
        click.getTransformation(0, t);
        click.getTransformation(10_000, t);
    }

    @Test
    public void homeMenuReturnsToEditor() throws Exception {
        start(true);
        // The home item must start MainActivity with FLAG_ACTIVITY_CLEAR_TOP set and finish this
        // screen.
        shadow.clickMenuItem(IdRes.homeMenuId);
        Intent home = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}

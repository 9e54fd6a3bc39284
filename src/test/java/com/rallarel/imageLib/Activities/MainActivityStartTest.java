/*
 * Checks MainActivity's life under Robolectric, from setup through a repeated intent to teardown,
 * and checks that the start-up interstitial is retried only once. Private fields are read with
 * ReflectionHelpers. The static adHelper is cleared so the ad start is observed from scratch.
 */
package com.rallarel.imageLib.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.material.tabs.TabLayout;
import com.rallarel.ads.InterstitialAdManager;
import com.rallarel.resources.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startsWithCardPanelsAndButtonsThenReleases() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The last step of onCreate's try ran, so nothing reached its catch.
        assertNotNull(ReflectionHelpers.getField(activity, "prefsEditor"));

        Bitmap card = ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap();
        // The starting card must match the asset cards/portrait/card_1.png pixel for pixel.
        assertTrue(card.sameAs(BitmapFactory.decodeStream(activity.getAssets().open("cards/portrait/card_1.png"))));
        TabLayout tabs = activity.findViewById(IdRes.text_tab_layout);
        ViewPager pager = activity.findViewById(IdRes.text_view_pager);
        assertTrue(tabs.getTabCount() > 0);
        // There must be one text tab per pager page.
        assertEquals(pager.getAdapter().getCount(), tabs.getTabCount());
        for (int id : new int[]{IdRes.toggle_button, IdRes.action_button, IdRes.gallery_button, IdRes.done_button}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        Drawable shown = activity.photoView.getDrawable();
        // A repeated intent asking for a card design must neither finish the activity nor replace
        // the card already shown.
        controller.newIntent(new Intent().putExtra("DESIGN_TYPE_KEY", "card"));
        assertFalse(activity.isFinishing());
        assertSame(shown, activity.photoView.getDrawable());

        controller.pause().stop().destroy();
        // releaseViews, the last cleanup step, ran.
        assertNull(activity.stickerContainer);
    }

    @Test
    public void startAdThatFailsToLoadIsRequestedOnceMore() {
        // adHelper is static and outlives earlier activities; clearing it makes this setup create
        // a fresh one.
        MainActivity.adHelper = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        InterstitialAdManager failed = MainActivity.adHelper.manager;
        // The first load failure (code 3) must swap in a new manager; a failure of that retry must
        // leave it in place, so there is only one retry.
        ReflectionHelpers.<AdListener>getField(failed, "adListener").onAdFailedToLoad(3);
        InterstitialAdManager retry = MainActivity.adHelper.manager;
        assertNotSame(failed, retry);
        ReflectionHelpers.<AdListener>getField(retry, "adListener").onAdFailedToLoad(3);
        assertSame(retry, MainActivity.adHelper.manager);
    }
}

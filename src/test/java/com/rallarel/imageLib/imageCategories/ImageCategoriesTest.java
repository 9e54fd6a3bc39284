/*
 * Robolectric tests for the category pickers. ImageCategoriesActivity shows one tab and one pager
 * page per folder listed in an asset contents.json: cards for code 99 and stamps for code 98. It
 * returns the tapped cell's index together with its folder's category name. An unknown code gives
 * an empty pager, and back or up cancel. The last test covers ImageGridLayoutActivity, which lists
 * the stickers asset folder in a grid and returns the tapped index.
 */
package com.rallarel.imageLib.imageCategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallarel.imageLib.Activities.ImageGridLayoutActivity;
import com.rallarel.resources.IdRes;
import com.rallarel.utils.FoldersInfo;
import com.rallarel.utils.FoldersParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageCategoriesTest {

    /** Extras as the editor's framesButtonClickListener (99) / stickersButtonClickListener (98) send. */
    private ImageCategoriesActivity start(int code, int orientation) {
        // category 0 starts on the first tab. ORIENTATION 2 must give a landscape request and 1 a
        // portrait one, as the tests below check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCategoriesActivity.class)
                .putExtra("code", code).putExtra("category", 0).putExtra("ORIENTATION", orientation);
        ImageCategoriesActivity activity = Robolectric.buildActivity(ImageCategoriesActivity.class, intent).setup().get();
        // Lets the pager fragments attach and the grids bind before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void assertTabsFollow(Activity activity, String root) throws Exception {
        // Expected tabs come from parsing root/contents.json with FoldersParser, e.g.
        // cards/contents.json, so the check follows the assets instead of fixed counts.
        List<FoldersInfo> folders = FoldersParser.parse(activity.getAssets().open(root + "/contents.json"));
        TabLayout tabs = activity.findViewById(IdRes.tab_layout);
        assertEquals(folders.size(), tabs.getTabCount());
        for (int i = 0; i < folders.size(); i++) {
            assertEquals(folders.get(i).getTitle(), tabs.getTabAt(i).getText().toString());
        }
        // In fixed mode every tab gets an equal share of the bar and the tab row does not scroll.
        assertEquals(TabLayout.MODE_FIXED, tabs.getTabMode());
    }

    /** Taps cell 1 of the current page; the result is (id, folder). */
    private Intent tapSecond(Activity activity) {
        ViewPager pager = activity.findViewById(IdRes.view_pager);
        // Fetches the current page's fragment from the adapter and reads its recyclerView field
        // directly.
        RecyclerView grid = ((CategoryFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).recyclerView;
        assertEquals(IdRes.recycler_view, grid.getId());
        // The view holder for position 1 exists only after the grid has been laid out; the click
        // goes to the image inside that row.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(IdRes.image_view).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // id is the tapped position, 1 here; the folder comes back separately in the category
        // extra.
        assertEquals(1, result.getIntExtra("id", -1));
        return result;
    }

    @Test
    public void cardsFollowContentsAndReturnTappedCard() throws Exception {
        ImageCategoriesActivity activity = start(99, 2);
        assertEquals("Choose Card", ((Toolbar) activity.findViewById(IdRes.toolbar)).getTitle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTabsFollow(activity, "cards");
        // Cell 1 of the first cards tab belongs to the portrait folder.
        assertEquals("portrait", tapSecond(activity).getStringExtra("category"));
    }

    @Test
    public void stickersFollowContentsAndReturnTappedSticker() throws Exception {
        ImageCategoriesActivity activity = start(98, 1);
        assertEquals("Choose Sticker", ((Toolbar) activity.findViewById(IdRes.toolbar)).getTitle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTabsFollow(activity, "stamps");
        ((TabLayout) activity.findViewById(IdRes.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cool", tapSecond(activity).getStringExtra("category"));
    }

    @Test
    public void backAndUpReturnNothing() {
        ImageCategoriesActivity activity = start(99, 1);
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        activity = start(98, 1);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void unknownCodeOpensWithNoPages() {
        // Code 5 is neither 98 nor 99: the activity stays open with no pages and no tabs.
        ImageCategoriesActivity activity = start(5, 1);
        assertFalse(activity.isFinishing());
        assertEquals(0, ((ViewPager) activity.findViewById(IdRes.view_pager)).getAdapter().getCount());
        assertEquals(0, ((TabLayout) activity.findViewById(IdRes.tab_layout)).getTabCount());
    }

    /** Started as ShapeCropActivity's sticker button starts it. */
    @Test
    public void gridReturnsTappedStickerIndex() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridLayoutActivity.class).putExtra("code", 97);
        Activity activity = Robolectric.buildActivity(ImageGridLayoutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(IdRes.grid_view);
        // There must be one grid child per file in the stickers asset folder, which needs all of
        // them laid out at once.
        assertEquals(activity.getAssets().list("stickers").length, grid.getChildCount());
        // Clicking position 2 must return id 2 with RESULT_OK.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("id", -1));
    }
}

/*
 * Presents a category picker: the intent's "code" picks an asset root, that root's contents.json
 * lists folders, and each folder becomes a tab page holding a CategoryFragment grid. onCreate
 * fixes the screen orientation from the "ORIENTATION" extra, inflates the layout, may load a
 * banner ad, reads the code, and only then builds the toolbar and pager, since both branch on
 * categoryCode. A tapped image in a fragment ends this activity with a result, while back and up
 * end it without one, using the same closing animation.
 */
package com.rallarel.imageLib.imageCategories;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.AdGate;
import com.rallarel.resources.AnimRes;
import com.rallarel.resources.ColorRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.utils.FoldersInfo;
import com.rallarel.utils.FoldersParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCategoriesActivity extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * Null until loadContents succeeds; it stays null for codes other than 99 and 98 or when the
     * JSON cannot be read, which leaves the pager empty.
     */
    private List<FoldersInfo> folders;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private int categoryCode = -1;

    private AdView adView;

    private Toolbar toolbar;

    private int orientation;

    /**
     * Reads <folder>/contents.json from assets, for example cards/contents.json, and parses it
     * into FoldersInfo entries; read and parse errors are rethrown as a RuntimeException that
     * keeps the cause.
     */
    private synchronized void loadContents(Context context, String folder) {
        try {
            folders = (FoldersParser.parse(context.getAssets().open(folder + "/contents.json")));
        } catch (IOException | IllegalStateException e) {
            throw new RuntimeException("contents.json file has some issues: " + e.getMessage(), e);
        }
    }

    private void setupToolbar() {

        toolbar = (Toolbar) ImageCategoriesActivity.this.findViewById(IdRes.toolbar);
        if (toolbar != null) {
            // Codes other than 99 and 98 leave the toolbar title as the layout gives it.
            if (this.categoryCode == 99)
                toolbar.setTitle("Choose Card");
            else if (this.categoryCode == 98)
                toolbar.setTitle("Choose Sticker");

            toolbar.setTitleTextColor(getResources().getColor(ColorRes.toolbar_title));
            setSupportActionBar(toolbar);

            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Holds pages and titles in two parallel lists filled through addFragment, so index i of each
     * list describes the same tab; all fragments are created up front rather than on demand in
     * getItem.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);

        }

    }

    private void setupViewPager(final ViewPager viewPager) {
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());

        // The RuntimeException from loadContents is caught below, so a broken contents.json yields
        // an empty pager instead of a crash.
        try {
            if (this.categoryCode == 99) {
                loadContents(ImageCategoriesActivity.this, "cards");
            } else if (this.categoryCode == 98) {
                loadContents(ImageCategoriesActivity.this, "stamps");
            }

            // More than three folders make the tabs scrollable; for example, five folders scroll,
            // while three share the width as fixed tabs.
            if (folders != null && folders.size() > 3) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }

            if (folders != null && folders.size() > 0) {
                // Each folder's page receives the folder name and the activity's code, and its tab
                // shows the folder's title.
                for (int i = 0; i < folders.size(); i++) {
                    pagerAdapter.addFragment(CategoryFragment.newInstance(folders.get(i).getFolder(), this.categoryCode), folders.get(i).getTitle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the intent has no extras, this lookup throws, the catch swallows the error, and
            // the requested orientation is left as it was.
            orientation = getIntent().getExtras().getInt("ORIENTATION", Configuration.ORIENTATION_PORTRAIT);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }


        setContentView(LayoutIds.activity_image_categories);
        if (!MainActivity.adsDisabled)
            if (new AdGate().canShowAd(getApplicationContext(), 0)) {
                this.setupAd(IdRes.ad_view);
            }
        // Missing extras or a
        // missing "code" key reads as 0, which matches neither 99 nor 98.
        categoryCode = getIntent().getIntExtra("code", 0);

        setupToolbar();

        // Must be found before setupViewPager, which sets the tab mode on it.
        tabLayout = (TabLayout) findViewById(IdRes.tab_layout);

        viewPager = (ViewPager) findViewById(IdRes.view_pager);
        viewPager.setSaveFromParentEnabled(true);

        // Keeps up to four pages on each side of the current one alive, so their grids are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(4);
        setupViewPager(viewPager);
        // Runs after the adapter is set, so the tabs are created from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Moves the pager to the tab's index; this is only reached through the ActionBar tab
        // callback.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.close_enter, AnimRes.close_exit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        ImageCategoriesActivity.this.finish();
        overridePendingTransition(AnimRes.close_enter, AnimRes.close_exit);
        // Finishes without calling setResult, so the caller receives a cancelled result.
        return false;
    }

    protected void setupAd(int resourceId) {
        adView = (AdView) findViewById(resourceId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // The banner and its background work go with the screen.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}

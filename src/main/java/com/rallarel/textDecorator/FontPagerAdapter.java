/*
 * Gives the pager one font page per entry of CATEGORIES, in array order. Each entry is both the
 * page title and the name the page reports as the category when a font is tapped.
 */
package com.rallarel.textDecorator;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** One page of fonts per font category. */
public class FontPagerAdapter extends FragmentPagerAdapter {

    public static final String[] CATEGORIES = {"Script", "Calligraphic", "Misc", "Decorative", "Modern", "Vintage", "Hindi"};

    public FontPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return DecoratorPage.create(DecoratorPage.FONTS, CATEGORIES[position]);
    }

    @Override
    public int getCount() {
        return CATEGORIES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CATEGORIES[position];
    }
}

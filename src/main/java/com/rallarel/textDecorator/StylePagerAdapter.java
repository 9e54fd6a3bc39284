/*
 * Supplies a single fixed page of gradient presets. The position is ignored, and behavior is
 * handed unchanged to FragmentPagerAdapter.
 */
package com.rallarel.textDecorator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** The gradient presets, on one page. */
public class StylePagerAdapter extends FragmentPagerAdapter {

    public StylePagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        return DecoratorPage.create(DecoratorPage.GRADIENTS, "Gradients");
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Gradients";
    }
}

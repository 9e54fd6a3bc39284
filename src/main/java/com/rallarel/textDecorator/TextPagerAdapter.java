package com.rallarel.textDecorator;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** One page of textures per folder of assets shaders/, titled by the folder. */
public class TextPagerAdapter extends FragmentPagerAdapter {

    private final String[] folders;

    public TextPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        folders = DecoratorPage.list(context, "shaders");
    }

    @Override
    public Fragment getItem(int position) {
        return DecoratorPage.create(DecoratorPage.TEXTURES, folders[position]);
    }

    @Override
    public int getCount() {
        return folders.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return folders[position];
    }
}

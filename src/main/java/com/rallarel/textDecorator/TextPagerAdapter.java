/*
 * Reads the folder names under assets shaders/ once, in the constructor, and serves one texture
 * page per name; a missing shaders folder yields no pages. The LinkedHashSet removes repeats while
 * keeping the order in which names first appear.
 */
package com.rallarel.textDecorator;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.LinkedHashSet;

/** One page of textures per folder of assets shaders/, titled by the folder. */
public class TextPagerAdapter extends FragmentPagerAdapter {

    private final String[] folders;

    public TextPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // A device lists the folders; Robolectric lists their files as folder/file, so each
        // entry's folder part is taken, once each.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String entry : DecoratorPage.list(context, "shaders")) {
            // Example: the entries a/1.png, a/2.png and b/x.png give the folders a and b, while a
            // plain name such as a passes through unchanged.
            names.add(entry.split("/")[0]);
        }
        folders = names.toArray(new String[0]);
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

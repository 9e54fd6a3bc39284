/*
 * Builds one list page from the kind and name stored in its arguments. create packs them into a
 * Bundle, and onCreateView reads them back to choose between a vertical font list and a horizontal
 * RecyclerView of gradients or textures. The host activity must implement TextSelectListener,
 * because a font tap casts getActivity() to it. The list helper turns a missing or unreadable
 * assets folder into an empty array, so callers get zero pages or items instead of an exception.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallarel.adapters.FontAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One page of the text decorator: the fonts of a category (a tap reports the font to the
 * activity's TextSelectListener), the gradient presets, or the textures of assets shaders/name.
 */
public class DecoratorPage extends Fragment {

    /**
     * The kind values stored under "kind". Any value other than FONTS or GRADIENTS builds a
     * texture page.
     */
    static final int FONTS = 0, GRADIENTS = 1, TEXTURES = 2;

    /**
     * Arguments go in a Bundle rather than fields so they survive the framework re-creating the
     * fragment through its no-argument constructor.
     */
    static DecoratorPage create(int kind, String name) {
        DecoratorPage page = new DecoratorPage();
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        args.putString("name", name);
        page.setArguments(args);
        return page;
    }

    static String[] list(Context context, String path) {
        try {
            return context.getAssets().list(path);
        } catch (IOException e) {
            return new String[0];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        Context context = inflater.getContext();
        int kind = getArguments().getInt("kind");
        final String name = getArguments().getString("name");
        if (kind == FONTS) {
            final FontAdapter fonts = new FontAdapter(context);
            ListView list = new ListView(context);
            list.setAdapter(fonts);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The file names are read at tap time and checked, so a tap is skipped when
                    // the adapter returns null or fewer names than the tapped position.
                    String[] files = fonts.getFontFiles();
                    if (files != null && position < files.length) {
                        ((TextSelectListener) getActivity()).onTextStyleChanged(name, files[position]);
                    }
                }
            });
            return list;
        }
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(kind == GRADIENTS
                ? new GradientAdapter(new GradientState(), getActivity(), new ArrayList<>(Collections.nCopies(10, name)))
                : new ThumbnailAdapter(getActivity(), name, list(context, "shaders/" + name)));
        return list;
    }
}

/*
 * Hosts one category page as a grid of asset images. A caller builds the fragment through
 * newInstance, which stores the asset folder and category code in its arguments; onCreate reads
 * them back, and onCreateView hands them, with the host activity, to a CategoryImageAdapter. The
 * host reference is set in onAttach and cleared in onDetach, so the view can only be built while
 * the fragment is attached to an ImageCategoriesActivity.
 */
package com.rallarel.imageLib.imageCategories;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;

public class CategoryFragment extends Fragment {
    private String folder;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    private CategoryImageAdapter adapter;
    /**
     * Stays -1 when the fragment has no arguments bundle, while a bundle without the "code" key
     * yields 0 instead.
     */
    private int code = -1;
    private ImageCategoriesActivity activity;

    public CategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a fragment that shows the images of the given asset folder.
     *
     * @param folder asset folder of the category
     * @param code   category code
     * @return A new instance of CategoryFragment.
     */
    public static CategoryFragment newInstance(String folder, int code) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        args.putInt("code", code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other kind of host leaves activity null, and onCreateView then fails on its first
        // use of it.
        if (context instanceof ImageCategoriesActivity) {
            activity = (ImageCategoriesActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        if (getArguments() != null) {
            folder = getArguments().getString("folder");
            code = getArguments().getInt("code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle save) {
        View rootView = inflater.inflate(LayoutIds.fragment_category, container, false);

        adapter = new CategoryImageAdapter(activity, code, folder);
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.recycler_view);
        // Landscape gets three columns and portrait two, so eight images fill three rows in
        // landscape and four in portrait.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(activity.getApplicationContext(), 3);
        } else {
            layoutManager = new GridLayoutManager(activity.getApplicationContext(), 2);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        return rootView;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

}

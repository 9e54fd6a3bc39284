/*
 * Lists the file names in the "fonts" asset folder once, when the adapter is built, and shows one
 * row per name, drawing each row's label in the typeface loaded from that file. getView either
 * inflates a row, keeping its text view in a FontViewHolder stored as the view's tag, or reuses
 * one. It then loads the typeface for the row's position. Exceptions in the constructor, getCount
 * and getView are caught, and their stack traces print only when MainActivity.debugMode is set.
 */
package com.rallarel.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class FontAdapter extends BaseAdapter {

    public Context context;
    /**
     * Stays null if listing fails in the constructor, which makes getCount fall back to 60 rows.
     */
    String[] fontFiles = null;
    /**
     * Overwritten on every getView call, so it holds the holder of the row bound last.
     */
    public FontViewHolder holder;

    public FontAdapter(Context hostContext) {
        try {
            if (context == null) {
                context = hostContext;
            }

            String folderName = "fonts";
            listFonts(folderName);
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }

    }

    private String[] listFonts(String path) {
        AssetManager assetManager = context.getAssets();
        // A list read earlier is first replaced by an empty array, so a later listing that throws
        // leaves zero names rather than the old ones.
        if (fontFiles != null) {
            fontFiles = new String[0];
        }
        try {
            fontFiles = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fontFiles;
    }

    public String[] getFontFiles() {
        return fontFiles;
    }

    @Override
    public int getCount() {

        // The row count comes from fontFiles.length. 60 is only the fallback when no font list
        // was read, and each of those rows is returned without its typeface.
        int maxItemCount = 60;
        try {
            maxItemCount = fontFiles.length;
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }

        return maxItemCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {


                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(LayoutIds.fontItem, null);

                holder = null;
                holder = new FontViewHolder();
                holder.nameView = null;
                holder.nameView = convertView.findViewById(IdRes.fontName);

                // The label is set only when a row is first inflated; reused rows keep their text.
                holder.nameView.setText("Font Styles");
                holder.nameView.setGravity(Gravity.CENTER);

                convertView.setTag(holder);
            } else {
                holder = null;
                holder = (FontViewHolder) convertView.getTag();
            }

            // The asset path is "fonts/" plus the name, for example "fonts/a.ttf". With a null
            // list the exception is caught and the row keeps its default typeface.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + fontFiles[position]);
            WeakReference<Typeface> typefaceWeakReference = new WeakReference<Typeface>(typeface);
            // The local typeface still holds a strong reference here, so get() returns it.
            holder.nameView.setTypeface(typefaceWeakReference.get());
        } catch (Exception e) {
            if (MainActivity.debugMode) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    public class FontViewHolder {
        public AppCompatCheckedTextView nameView;

    }

}

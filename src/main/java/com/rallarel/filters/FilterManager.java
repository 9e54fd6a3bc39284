/*
 * Keeps an ordered table of four filter names and ids, and runs a native routine that rewrites an
 * ARGB int array in place. applyFilter copies a bitmap's pixels out, passes them to filterPixels
 * and builds a new ARGB_8888 bitmap from the changed array. createFilterThumbnails repeats that
 * once for each table entry.
 */
package com.rallarel.filters;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Photo filters; the pixel work is done by the native library ImageFilters. */
public class FilterManager {

    static {
        // Runs when the class is first loaded; if the library is missing, that load fails with
        // UnsatisfiedLinkError before any FilterManager exists.
        System.loadLibrary("ImageFilters");
    }

    /** Filter name to id, in the order the filter strip shows them. */
    public final Map<String, Integer> filterMap = new LinkedHashMap<>();
    /**
     * A live view of filterMap's keys, so it keeps the table's order and reflects later puts.
     */
    public final Collection<String> filters = filterMap.keySet();

    public FilterManager(Context context) {
        filterMap.put("Grayscale", 1);
        filterMap.put("Sepia", 2);
        filterMap.put("Invert", 3);
        filterMap.put("Brightness", 4);
    }

    private static native void filterPixels(int id, int[] pixels);

    /** Returns a new bitmap with the filter applied; an unknown id copies the pixels unchanged. */
    public Bitmap applyFilter(Context context, int id, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        filterPixels(id, pixels);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** One preview per filter, in filterMap's order. */
    public ArrayList<Bitmap> createFilterThumbnails(Context context, Bitmap bitmap) {
        ArrayList<Bitmap> thumbnails = new ArrayList<>();
        // Each thumbnail has the full size of the input bitmap.
        for (int id : filterMap.values()) {
            thumbnails.add(applyFilter(context, id, bitmap));
        }
        return thumbnails;
    }
}

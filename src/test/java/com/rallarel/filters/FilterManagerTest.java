/*
 * Runs FilterManager's four filters on a two-pixel bitmap, one pixel coloured and one white, and
 * compares the exact output colours. It also checks that an unknown id passes the pixels through,
 * and that thumbnails come in filterMap order.
 */
package com.rallarel.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {
    /**
     * A is a mid colour that shows each filter's arithmetic. W shows clamping at full channels;
     * for example, Invert turns it black.
     */
    private static final int A = Color.rgb(200, 100, 50), W = Color.WHITE;

    private static Bitmap source() {
        // A fresh 2x1 bitmap for every call, so no check sees another filter's output.
        return Bitmap.createBitmap(new int[] {A, W}, 2, 1, Bitmap.Config.ARGB_8888);
    }

    private static int[] filter(FilterManager m, int id) {
        Bitmap out = m.applyFilter(RuntimeEnvironment.getApplication(), id, source());
        assertEquals(2, out.getWidth());
        assertEquals(1, out.getHeight());
        int[] px = new int[2];
        out.getPixels(px, 0, 2, 0, 0, 2, 1);
        return px;
    }

    private static void check(FilterManager m, String name, int a, int w) {
        assertArrayEquals(name, new int[] {a, w}, filter(m, m.filterMap.get(name)));
    }

    @Test
    public void eachFilterTransformsPixels() {
        FilterManager m = new FilterManager(RuntimeEnvironment.getApplication());
        assertEquals(4, m.filters.size());
        // Worked values: Grayscale's 124 matches 0.299*200 + 0.587*100 + 0.114*50 = 124.2. Sepia's
        // red 164 matches 0.393*200 + 0.769*100 + 0.189*50 = 164.95 after truncation, and white's
        // blue 238 matches 0.937*255. Invert gives 255 minus each channel. Brightness adds 40 to
        // each channel and clamps white at 255.
        check(m, "Grayscale", Color.rgb(124, 124, 124), W);
        check(m, "Sepia", Color.rgb(164, 146, 114), Color.rgb(255, 255, 238));
        check(m, "Invert", Color.rgb(55, 155, 205), Color.BLACK);
        check(m, "Brightness", Color.rgb(240, 140, 90), W);
    }

    @Test
    public void unknownIdKeepsPixels() {
        FilterManager m = new FilterManager(RuntimeEnvironment.getApplication());
        // Id 99 isn't in filterMap, so the pixels must come back exactly as they went in.
        assertArrayEquals(new int[] {A, W}, filter(m, 99));
    }

    @Test
    public void thumbnailsFollowMapOrder() {
        Context c = RuntimeEnvironment.getApplication();
        FilterManager m = new FilterManager(c);
        List<Bitmap> thumbs = m.createFilterThumbnails(c, source());
        assertEquals(m.filterMap.size(), thumbs.size());
        int i = 0;
        // Walks filterMap.values() in iteration order and compares each thumbnail's first pixel
        // with a full-size run of the same filter.
        for (int id : m.filterMap.values()) {
            assertEquals(filter(m, id)[0], thumbs.get(i++).getPixel(0, 0));
        }
    }
}

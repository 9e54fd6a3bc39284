/*
 * Robolectric tests for BitmapUtils pixel transforms, the DpUtils sample-size rule, a save and
 * reload round trip through BitmapDecoder, and FoldersParser on good and broken JSON. Every test
 * builds its own bitmap or stream, so the tests share no state and can run in any order.
 */
package com.rallarel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.rallarel.sticker_text_control.view.BitmapDecoder;
import com.rallarel.sticker_text_control.view.DpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Native mode makes Robolectric really draw into bitmaps, so the pixel reads below see true
 * values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /**
     * Red on the left and blue on the right, so any move of either pixel shows up.
     */
    private static Bitmap redBlue() {
        Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, Color.RED);
        b.setPixel(1, 0, Color.BLUE);
        return b;
    }

    @Test
    public void rotateAndFlipMovePixels() {
        Bitmap rotated = BitmapUtils.rotate(redBlue(), 90);
        assertEquals(1, rotated.getWidth());
        assertEquals(Color.RED, rotated.getPixel(0, 0));
        assertEquals(Color.BLUE, rotated.getPixel(0, 1));
        // The assertions show that mode 2 swaps the left and right pixels.
        Bitmap flipped = BitmapUtils.flip(redBlue(), 2);
        assertEquals(Color.BLUE, flipped.getPixel(0, 0));
        assertEquals(Color.RED, flipped.getPixel(1, 0));
    }

    @Test
    public void cropAndResizeKeepRatioWithinBounds() {
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Height stays 100 and width is 100 * 9 / 16 = 56.25, which the assertion expects as 56.
        Bitmap crop = BitmapUtils.cropToAspectRatio(wide, 9, 16);
        assertEquals(100, crop.getHeight());
        assertEquals(56, crop.getWidth());
        Bitmap square = BitmapUtils.cropToAspectRatio(wide, 1, 1);
        assertEquals(100, square.getWidth());
        // Fitting 200x100 into a 120x120 box keeps the 2:1 ratio, giving 120x60.
        Bitmap resized = BitmapUtils.resizeBitmap(wide, 120, 120).get();
        assertEquals(120, resized.getWidth());
        assertEquals(60, resized.getHeight());
    }

    @Test
    public void sampleSizeIsPowerOfTwoThatFits() {
        // Factor 4 turns 4000x3000 into 1000x750, both still at least 700, while 8 would give
        // 500x375; input already under 700 gets 1.
        assertEquals(4, DpUtils.calculateInSampleSize(4000, 3000, 700));
        assertEquals(1, DpUtils.calculateInSampleSize(500, 600, 700));
    }

    @Test
    public void blurKeepsSizeAndMixesEdge() {
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) b.setPixel(x, y, Color.BLACK);
        Bitmap blurred = BitmapUtils.blur(b, 1.0f, 3);
        assertEquals(20, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        // Columns 0 to 9 are black, so x = 9 borders white and must blur to grey, while column 0,
        // nine pixels from white, stays black.
        int red = Color.red(blurred.getPixel(9, 5));
        assertTrue(red > 0 && red < 255);
        assertEquals(Color.BLACK, blurred.getPixel(0, 5));
    }

    @Test
    public void savedBitmapReadsBackAndDecodesScaled() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        String path = BitmapUtils.saveThumbnail(context, b);
        assertEquals(Color.GREEN, BitmapUtils.loadBitmap(path).getPixel(7, 7));
        // Decoding with a limit of 100 shrinks the saved 400 pixel square to width 100.
        assertEquals(100, BitmapDecoder.decodeScaled(Uri.parse(path), context, 100).getWidth());
    }

    @Test
    public void foldersParserReadsListAndRefusesBrokenOne() throws IOException {
        List<FoldersInfo> list = FoldersParser.parse(stream("[{\"folder\":\"love\",\"title\":\"Love\"},{\"title\":\"B\",\"folder\":\"b\"}]"));
        assertEquals(2, list.size());
        assertEquals("love", list.get(0).getFolder());
        assertEquals("B", list.get(1).getTitle());
        for (String bad : new String[]{"{\"folder\":\"a\"}", "[{\"folder\":"}) {
            try {
                FoldersParser.parse(stream(bad));
                // AssertionError escapes the catch below, so a parse that succeeds fails the test
                // and names the input.
                throw new AssertionError(bad);
            } catch (IOException | IllegalStateException expected) {
                // refused
            }
        }
    }

    private static ByteArrayInputStream stream(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }
}

/*
 * Exercises text layers on MainActivity: adding them from the dialog, quotes and the decorator,
 * ordering them against stickers, and routing colours, bars, fonts, gradients, textures and picked
 * colours to the selected text only. Each test starts a fresh activity, and texts are added by
 * typing into the dialog and idling the main looper. The newest child of the container is taken as
 * the text just added. Because defaultTextColor is static, it is reset to red after every test so
 * texts in other tests start red.
 */
package com.rallarel.imageLib.Activities;

import static com.rallarel.imageLib.editor.CropActivityTest.idleUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapShader;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rallarel.resources.IdRes;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.PickColorFromImageActivity;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextDecoratorActivity;
import com.rallarel.textDecorator.textmodule.TextInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextJobsTest {

    /**
     * Activity under test, rebuilt before every test.
     */
    private MainActivity a;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void resetDefaultColour() {
        // One test changes this static default; restoring red keeps the untouched-text checks in
        // other tests valid.
        MainActivity.defaultTextColor = Color.RED;
    }

    /**
     * Opens the text dialog, types, and presses add; the dialog must close even for empty text.
     * The looper is idled so the posted layer is in place before the newest child is returned.
     */
    private AutofitTextRel add(String text) {
        a.textButtonClickListener(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(IdRes.textInput)).setText(text);
        dialog.findViewById(IdRes.addTextButton).performClick();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return last();
    }

    private AutofitTextRel last() {
        return (AutofitTextRel) a.stickerContainer.getChildAt(a.stickerContainer.getChildCount() - 1);
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses down time 0 and the current time for the event, at view-local coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * A negative i returns the root of the activity's content; any other value returns that root's
     * i-th child.
     */
    private static View child(Activity activity, int i) {
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return i < 0 ? root : ((ViewGroup) root).getChildAt(i);
    }

    private static void set(Activity activity, int bar, int progress) {
        ((SeekBar) activity.findViewById(bar)).setProgress(progress);
    }

    /**
     * Reads the text's private shader to tell a gradient fill from a texture fill.
     */
    private static Object shader(AutofitTextRel text) {
        return ReflectionHelpers.getField(text, "shader");
    }


    @Test
    public void addTextPutsSelectedTextAndEmptyTextOnlyCloses() {
        AutofitTextRel text = add("Hello");
        assertEquals("Hello", text.getText());
        assertTrue(text.getBorderVisibility());
        // Adding a text must show bottomPanel3, the text styling panel.
        assertEquals(View.VISIBLE, a.findViewById(IdRes.bottomPanel3).getVisibility());
        int count = a.stickerContainer.getChildCount();
        // Empty text only closes the dialog and adds no layer.
        add("");
        assertEquals(count, a.stickerContainer.getChildCount());
    }

    @Test
    public void defaultColourPickedInDialogColoursNewTexts() {
        a.colorChangeButtonClickHandler(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // The AmbilWarna hue strip runs from 360 at the top down to 0, so a touch a third of the
        // way down picks 360 - 120 = 240, which is blue.
        touch(hue, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 3f);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only texts added after the choice are checked, and they must take the picked hue at full
        // saturation and value.
        assertEquals(Color.HSVToColor(new float[]{240, 1, 1}), add("new").getTextInfo().getTextColor());
    }

    private List<View> top(int k) {
        List<View> views = new ArrayList<>();
        for (int i = a.stickerContainer.getChildCount() - k; i < a.stickerContainer.getChildCount(); i++) {
            views.add(a.stickerContainer.getChildAt(i));
        }
        return views;
    }

    @Test
    public void textsAndSelectedStickersRiseInTheirOrder() {
        AutofitTextRel first = add("one"), second = add("two");
        a.onActivityResult(98, Activity.RESULT_OK, new Intent().putExtra("id", 1).putExtra("category", "cool"));
        ResizableStickerView sticker = (ResizableStickerView) top(1).get(0);
        // Texts rise above stickers and keep their own order: first, second, sticker becomes
        // sticker, first, second.
        a.bringTextToFront();
        assertEquals(Arrays.asList(sticker, first, second), top(3));

        a.onActivityResult(98, Activity.RESULT_OK, new Intent().putExtra("id", 1).putExtra("category", "cool"));
        ResizableStickerView added = (ResizableStickerView) top(1).get(0);
        a.bringTextToFront();
        sticker.setBorderVisibility(true);
        added.setBorderVisibility(true);
        a.bringStickersToFront();
        // Trace: adding gives sticker, first, second, added; raising texts gives sticker, added,
        // first, second; raising the two selected stickers gives first, second, sticker, added.
        assertEquals(Arrays.asList(first, second, sticker, added), top(4));
    }

    @Test
    public void quoteBecomesText() {
        a.greetingsTextButtonClickListener(null);
        IntentForResult quotes = shadowOf(a).getNextStartedActivityForResult();
        // Quotes are requested with code 90, and the "greetings_text" extra comes back as a new
        // selected text.
        assertEquals(90, quotes.requestCode);
        assertTrue(quotes.intent.getComponent().getClassName().endsWith("LangQuotesActivity"));
        shadowOf(a).receiveResult(quotes.intent, Activity.RESULT_OK, new Intent().putExtra("greetings_text", "Be kind"));
        assertEquals("Be kind", last().getText());
        assertTrue(last().getBorderVisibility());
    }

    @Test
    public void stylesReachTheTouchedTextOnly() {
        AutofitTextRel other = add("one"), text = add("two");
        // Tapping the second text selects it, which must clear the other text's border.
        touch(text, MotionEvent.ACTION_DOWN, 5, 5);
        touch(text, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(other.getBorderVisibility());
        // The colour callbacks are routed by bar id: colorBar sets the text colour, colorSeekBar
        // the shadow and bgColorSeekBar the background.
        a.onValueChanged(IdRes.colorBar, Color.BLUE);
        a.onValueChanged(IdRes.colorSeekBar, Color.GREEN);
        a.onValueChanged(IdRes.bgColorSeekBar, Color.YELLOW);
        set(a, IdRes.alignSeekBar, 8);
        set(a, IdRes.blurSeekBar, 100);
        set(a, IdRes.alphaSeekBar2, 30);
        set(a, IdRes.rotationSeekBar, 200);
        set(a, IdRes.shadowOpacitySeekBar, 128);
        a.onClick(a.findViewById(IdRes.btn_align_left));
        a.onClick(a.findViewById(IdRes.btn_uppercase));
        TextInfo info = text.getTextInfo();
        assertEquals(Color.BLUE, info.getTextColor());
        // With the shadow opacity bar at 128, the green shadow is stored with alpha 0x80:
        // 0xFF00FF00 & 0x80FFFFFF = 0x8000FF00.
        assertEquals(Color.GREEN & 0x80FFFFFF, info.getShadowColor());
        assertEquals(Color.YELLOW, info.getBgColor());
        // These read-backs pin the bar mapping as it stands: alignSeekBar to shadow progress,
        // blurSeekBar to background alpha, alphaSeekBar2 to X rotate, and rotationSeekBar at 200
        // to a curve of 50.
        assertEquals(8, info.getShadowProg());
        assertEquals(100, info.getBgAlpha());
        assertEquals(30, info.getXRotateProg());
        assertEquals(50, info.getCurveRotateProg());
        // Align-left gives gravity "L", and uppercase turns "two" into "TWO".
        assertEquals("L", text.getTextGravity());
        assertEquals("TWO", text.getText());
        TextInfo left = other.getTextInfo();
        // The untouched text keeps every default: red text, black shadow, no background, X rotate
        // 45, curve 0, centred and unchanged.
        assertEquals(Color.RED, left.getTextColor());
        assertEquals(Color.BLACK, left.getShadowColor());
        assertEquals(0, left.getBgColor());
        assertEquals(45, left.getXRotateProg());
        assertEquals(0, left.getCurveRotateProg());
        assertEquals("C", other.getTextGravity());
        assertEquals("one", other.getText());
    }

    @Test
    public void fontGradientAndTexturePagesStyleTheText() throws Exception {
        AutofitTextRel text = add("abc");
        a.onClick(a.findViewById(IdRes.tab_font));
        shadowOf(Looper.getMainLooper()).idle();
        ListView fonts = (ListView) ((ViewGroup) a.findViewById(IdRes.font_view_pager)).getChildAt(0);
        // The font list has one row per file in assets/fonts, and clicking row 1 sets that file
        // name as the font.
        assertEquals(a.getAssets().list("fonts").length, fonts.getCount());
        fonts.performItemClick(null, 1, 1);
        assertEquals(a.getAssets().list("fonts")[1], text.getTextInfo().getFontName());
        ViewGroup gradients = (ViewGroup) ((ViewGroup) a.findViewById(IdRes.style_view_pager)).getChildAt(0);
        assertEquals(View.NO_ID, gradients.getId());
        // Tapping the first gradient tile's container must give the text a LinearGradient shader.
        gradients.getChildAt(0).findViewById(IdRes.gradient_container).performClick();
        assertTrue(shader(text) instanceof LinearGradient);
        ViewPager textures = a.findViewById(IdRes.text_view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < textures.getAdapter().getCount(); i++) {
            titles.add(textures.getAdapter().getPageTitle(i).toString());
        }
        // The texture pager has two pages, titled cool and warm.
        assertEquals(Arrays.asList("cool", "warm"), titles);
        assertEquals(View.NO_ID, textures.getChildAt(0).getId());
        ((ViewGroup) textures.getChildAt(0)).getChildAt(0).performClick();
        // The texture bitmap loads later, so the looper is idled until a BitmapShader is in place.
        idleUntil(() -> shader(text) instanceof BitmapShader);
        assertTrue(shader(text) instanceof BitmapShader);
    }

    @Test
    public void eachTextTabLeavesEveryTabLabelReadable() {
        add("abc");
        // Each row pairs a tab with its label. After each tab is clicked, every label's text
        // colour must differ from its tab's background colour; a background that is not a plain
        // colour counts as transparent.
        int[][] tabs = {{IdRes.tab_color, IdRes.colorTabLabel}, {IdRes.tab_font, IdRes.fontTabLabel},
                {IdRes.tab_filter, IdRes.headerText}};
        for (int[] clicked : tabs) {
            a.findViewById(clicked[0]).performClick();
            for (int[] tab : tabs) {
                Drawable box = a.findViewById(tab[0]).getBackground();
                int boxColour = box instanceof ColorDrawable ? ((ColorDrawable) box).getColor() : Color.TRANSPARENT;
                assertNotEquals(boxColour, ((TextView) a.findViewById(tab[1])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void doubleTapOpensDecoratorWhoseTextComesBack() {
        AutofitTextRel text = add("old");
        // Down, up, down at the same spot is a double tap; the second down must start the
        // decorator with request code 500.
        touch(text, MotionEvent.ACTION_DOWN, 5, 5);
        touch(text, MotionEvent.ACTION_UP, 5, 5);
        touch(text, MotionEvent.ACTION_DOWN, 5, 5);
        IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(500, sent.requestCode);
        // create() only: idling now would run the drag ticker the touch started
        TextDecoratorActivity editor = Robolectric.buildActivity(TextDecoratorActivity.class, sent.intent).create().get();
        // In the decorator layout, child 0 is the text field and child 1 is the control that
        // returns the edit.
        TextView field = (TextView) child(editor, 0);
        assertEquals("old", field.getText().toString());
        field.setText("new");
        child(editor, 1).performClick();
        int count = a.stickerContainer.getChildCount();
        // The result edits the same text in place rather than adding a layer.
        a.onActivityResult(500, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("new", text.getText());
        assertEquals(count, a.stickerContainer.getChildCount());
    }

    @Test
    public void colourPickedFromCardReachesTheSelectedTextShadow() {
        AutofitTextRel other = add("one"), text = add("two");
        Bitmap card = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.MAGENTA);
        // A 10x10 magenta bitmap is given to the activity as the card picture, so every pixel the
        // picker can sample is magenta.
        a.onBitmapReady(card);
        a.onClick(a.findViewById(IdRes.btn_pick_shadow_color));
        IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        // Request code 6 carries the picked colour back to the shadow of the selected text.
        assertEquals(6, sent.requestCode);
        PickColorFromImageActivity picker = Robolectric.buildActivity(PickColorFromImageActivity.class, sent.intent).setup().get();
        // The picker's content root is the picture, and a tap at its centre picks the colour.
        View picture = child(picker, -1);
        touch(picture, MotionEvent.ACTION_DOWN, picture.getWidth() / 2f, picture.getHeight() / 2f);
        touch(picture, MotionEvent.ACTION_UP, picture.getWidth() / 2f, picture.getHeight() / 2f);
        a.onActivityResult(6, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(Color.MAGENTA, text.getTextInfo().getShadowColor());
        // The unselected text keeps its black shadow.
        assertEquals(Color.BLACK, other.getTextInfo().getShadowColor());
    }
}

/*
 * Robolectric tests for three quote pickers: LangQuotesActivity with one tab per file in the
 * greetingstext assets, GreetingsText stepping through texts one at a time, and QuotesActivity
 * with a plain list. Each picker returns its chosen text to the caller as the greetings_text extra
 * with RESULT_OK. The tests follow that path, including results that pass through a second started
 * activity. The list pages fill in after background work, so the helpers pump the main looper
 * repeatedly instead of once.
 */
package com.rallarel.imageLib.Quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.rallarel.resources.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuotesTest {

    /**
     * The first row of the first language tab. The tap, copy and share tests compare against it,
     * and it is also fed back as a child activity's result.
     */
    static final String FIRST = "Every sunrise is a fresh page; write something kind on it.";

    /**
     * Adds ACTION_VIEW to the given intent and runs the activity through create, start and resume.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setAction(Intent.ACTION_VIEW)).setup().get();
    }

    /**
     * Pumps the main looper 50 times with a 10 ms sleep each time, about half a second, so work
     * done on other threads can post back and run. An interrupt simply ends the wait early.
     */
    static void idle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private LangQuotesActivity lang() {
        // ORIENTATION 2 is the value for which the first test expects a landscape request.
        return start(LangQuotesActivity.class, new Intent().putExtra("ORIENTATION", 2));
    }

    private View firstRow(LangQuotesActivity activity, int id) {
        idle();
        // Takes the first fragment's view, the page of the first tab. It exists only after the
        // pager has attached it, which is why idle runs first.
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        ListView list = page.findViewById(IdRes.quotesList);
        // Row 0 is built straight from the adapter rather than from the laid-out list, so the test
        // does not depend on layout having run.
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    @Test
    public void tabsMatchFilesAndUpClosesWithNoResult() throws Exception {
        LangQuotesActivity activity = lang();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        TabLayout tabs = activity.findViewById(IdRes.tab_layout);
        // There must be one tab per entry of the greetingstext asset folder, named English, हिंदी
        // and Hinglish in that order.
        assertEquals(activity.getAssets().list("greetingstext").length, tabs.getTabCount());
        assertEquals("English", tabs.getTabAt(0).getText());
        assertEquals("हिंदी", tabs.getTabAt(1).getText());
        assertEquals("Hinglish", tabs.getTabAt(2).getText());
        // Up must finish without setting a result, which leaves the default RESULT_CANCELED.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void tappedQuoteIsReturned() {
        LangQuotesActivity activity = lang();
        firstRow(activity, IdRes.quoteText).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(FIRST, shadowOf(activity).getResultIntent().getStringExtra("greetings_text"));
    }

    @Test
    public void copyAndShare() {
        LangQuotesActivity activity = lang();
        firstRow(activity, IdRes.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(FIRST, clipboard.getPrimaryClip().getItemAt(0).getText());
        // Copy puts the row's text on the clipboard as the first clip item and confirms it with a
        // toast.
        assertEquals("Text Copied to Clipboard", ShadowToast.getTextOfLatestToast());

        firstRow(activity, IdRes.shareButton).performClick();
        // Share wraps an ACTION_SEND intent carrying the text in a chooser, so the send intent is
        // read from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FIRST, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void languageDialogOkOpensStore() {
        LangQuotesActivity activity = lang();
        // The language menu item opens a dialog; its save button starts a view intent for a store
        // page that names a keyboard package.
        shadowOf(activity).clickMenuItem(IdRes.action_language);
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_save_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().contains("com.google.android.apps.inputmethod.hindi"));
    }

    @Test
    public void greetingsTextStepsAndReturnsShownQuote() {
        GreetingsText activity = start(GreetingsText.class, new Intent());
        Gallery gallery = activity.findViewById(IdRes.gallery);
        // Stepping left from position 0 does not move the gallery; it only shows a toast.
        activity.leftSwipeButtonClickListener(null);
        assertEquals("This is the first text", ShadowToast.getTextOfLatestToast());
        // There are six right steps on items 0 to 5. Steps one to five select positions 1 to 5,
        // and the sixth stays at 5 (min(6, 5)) and shows the last-text toast instead.
        for (int i = 1; i <= 6; i++) {
            activity.rightSwipeButtonClickListener(null);
            assertEquals(Math.min(i, 5), gallery.getSelectedItemPosition());
        }
        assertEquals("This is the last text", ShadowToast.getTextOfLatestToast());
        // Lets the gallery settle on the last item before done reads the text it shows.
        idle();
        activity.doneButtonClickListener(null);
        assertEquals("Here's to new beginnings and old friends.",
                shadowOf(activity).getResultIntent().getStringExtra("greetings_text"));

        activity.greetingsTextListButtonClickListener(null);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuotesActivity.class.getName(), list.getComponent().getClassName());
        // A text returned from QuotesActivity replaces GreetingsText's own earlier result with the
        // received text.
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("greetings_text", FIRST));
        assertEquals(FIRST, shadowOf(activity).getResultIntent().getStringExtra("greetings_text"));
    }

    @Test
    public void quotesActivityReturnsTapAndPassesGreetingsTextOn() {
        QuotesActivity activity = start(QuotesActivity.class, new Intent());
        ListView list = activity.findViewById(IdRes.quotesList);
        // Position 1 is the second quote in QuotesActivity's list.
        list.performItemClick(null, 1, 1);
        assertEquals("Small joys, shared often, make the biggest celebrations.",
                shadowOf(activity).getResultIntent().getStringExtra("greetings_text"));

        // A fresh activity is needed because the first one already holds a result from the tap.
        activity = start(QuotesActivity.class, new Intent());
        activity.buttonFullQuotesClickListener(null);
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(GreetingsText.class.getName(), full.getComponent().getClassName());
        // A text returned from GreetingsText is passed straight up as this activity's result, and
        // the activity finishes.
        shadowOf(activity).receiveResult(full, Activity.RESULT_OK, new Intent().putExtra("greetings_text", FIRST));
        assertTrue(activity.isFinishing());
        assertEquals(FIRST, shadowOf(activity).getResultIntent().getStringExtra("greetings_text"));
    }
}

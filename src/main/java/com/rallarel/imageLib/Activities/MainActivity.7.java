package com.rallarel.imageLib.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.filters.FilterManager;
import com.rallarel.imageLib.Main.CameraHelper;
import com.rallarel.imageLib.Main.FrameHelper;
import com.rallarel.imageLib.Main.UpdateDialog;
import com.rallarel.resources.ColorRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.resources.StringIds;
import com.rallarel.resources.model.EditorData;
import com.rallarel.resources.startup.StartupHelper;
import com.rallarel.singletouch.view.StickerView;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.PickColorFromImageActivity;
import com.rallarel.textDecorator.TextDecorator;
import com.rallarel.textDecorator.TextEditListener;
import com.rallarel.textDecorator.TextSelectListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.utils.BundleKeys;
import com.rallarel.velosyscrop.BaseCropActivity;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Single editor screen. It dispatches clicks from all editing panels and also listens for seek
 * bar, sticker, text and color events.
 */
public class MainActivity extends BaseCropActivity
        implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        SeekBar.OnSeekBarChangeListener,
        ResizableStickerView.StickerTouchListener,
        AutofitTextRel.TextTouchListener,
        TextEditListener,
        TextSelectListener,
        ColorSeekBar.OnColorChangedListener {

    /**
     * Static fields outlive any single activity and are shared by every MainActivity instance in
     * the process.
     */
    public static Bitmap resultBitmap;
    /**
     * Starts as "portrait" and is passed to the text-color picker as IMAGE_ORIENTATION.
     */
    public static String orientation = "portrait";
    public static StartupHelper startupHelper;
    public static Activity instance;
    public static boolean isDebug;
    public static boolean adsDisabled;
    public static boolean bottomBarEnabled;
    public static boolean adsEnabled;
    private static boolean interstitialLoaded;
    private static String imagePath;
    public static StickerView selectedSticker;
    private static int adClickCount;
    public Bitmap previewBitmap;
    private Animation fadeOutAnimation;
    private Bitmap originalBitmap;
    private LinearLayout bottomBar;
    private LinearLayout borderPanel;
    public Bitmap currentBitmap;
    private RelativeLayout backgroundPanel;
    private ColorSeekBar fillColorBar;
    public Button doneButton;
    private LinearLayout colorPanel;
    private View overlayView;
    private View colorTabView;
    private TextView fontTabLabel;
    public CameraHelper cameraHelper;
    private TextView headerTextView;
    private TextView colorTabLabel;
    private int textColor;
    GradientDrawable.Orientation gradientOrientation;
    public ListView itemList;
    SeekBar alphaSeekBar;
    public RelativeLayout stickerContainer;
    SeekBar glowSeekBar;
    public dmax.dialog.i progressDialog;
    LinearLayout panelC;
    LinearLayout panelD;
    private TextDecorator textDecorator;
    LinearLayout bottomBar2;
    private InterstitialAd interstitialAd;
    int selectedIndex;
    private SharedPreferences.Editor prefsEditor;
    private View defaultTabView;
    private SharedPreferences appPrefs;
    private RelativeLayout rootLayout;
    private SeekBar shadowSeekBar;
    DisplayMetrics displayMetrics;
    private SeekBar sizeSeekBar;
    private ColorSeekBar colorSeekBar;
    LinearLayout bottomContainer;
    LinearLayout colorPanel2;
    private ImageButton prevButton;
    LinearLayout bottomPanel2;
    private ImageButton nextButton;
    private HorizontalScrollView filterScroll;
    AutofitTextRel selectedText;
    LinearLayout effectPanel;
    private String fontName;
    LinearLayout borderPanel2;
    private Button cancelButton;
    private FilterManager filterManager;
    private Bitmap scaledBitmap;
    private FrameHelper frameHelper;
    public ArrayList filterItems;
    private String fontPath;
    RelativeLayout bottomPanel3;
    private FrameLayout frameContainer;
    private FrameLayout imageFrame;
    private RelativeLayout menuLayout;
    public ImageView cardImageView;
    private LinearLayout controlPanel;
    private SeekBar opacitySeekBar;
    private RelativeLayout overlayLayout2;
    private boolean hasPendingResult = false;
    /**
     * Both stay 0 until onCreate reads the display metrics.
     */
    private int screenWidth = 0;
    public int screenHeight = 0;
    private String currentText = "";
    private int cardOrientation;
    int activeTab;
    String selectedFont;
    boolean isEditing;
    private int selectedColor;
    private TextView[] tabLabels;
    private View selectedTab;
    private String templateName;
    private EditorData editorData;

    /**
     * Dispatches on the clicked view's id. An id not matched by any branch leaves the screen
     * unchanged.
     */
    @Override
    public void onClick(View v) {

        // Close and done perform the same steps: hide sticker controls when the bottom bar is
        // enabled, restore full image opacity, hide the menu and restore the panels.
        if (v.getId() == IdRes.btn_menu_close) {

            if (bottomBarEnabled) {
                if (selectedSticker != null) {
                    selectedSticker.setControlsVisible(false);
                }
            }

            // 255 is the maximum for setImageAlpha, so the card image is shown fully opaque again.
            cardImageView.setImageAlpha(255);
            menuLayout.setVisibility(View.GONE);
            restorePanels();

        } else if (v.getId() == IdRes.btn_menu_done) {

            if (bottomBarEnabled) {
                if (selectedSticker != null) {
                    selectedSticker.setControlsVisible(false);
                }
            }

            cardImageView.setImageAlpha(255);
            menuLayout.setVisibility(View.GONE);
            restorePanels();

        } else if (v.getId() == IdRes.btn_menu_back) {

            // Back only acts when the bottom bar is disabled. With the bottom bar enabled, the
            // close and done buttons are the only way to dismiss the menu here.
            if (!bottomBarEnabled) {
                if (selectedSticker != null) {
                    selectedSticker.setControlsVisible(false);
                }
                menuLayout.setVisibility(View.GONE);
                restorePanels();
            }

        } else if (v.getId() == IdRes.btn_border) {

            selectedTab = defaultTabView;

            adjustScrollPosition();

            // The menu is remeasured and redrawn after adjustScrollPosition() runs, before its
            // visibility is toggled.
            menuLayout.requestLayout();
            menuLayout.postInvalidate();

            // The toggle checks bottomBar's visibility, not menuLayout's, to decide whether the
            // border panel is currently open.
            if (bottomBar.getVisibility() == View.VISIBLE)
                hideBorderPanel();
            else
                showBorderPanel();

        } else if (v.getId() == IdRes.btn_background) {

            selectedTab = defaultTabView;

            adjustScrollPosition();

            bottomPanel3.requestLayout();
            bottomPanel3.postInvalidate();

            // The toggle checks controlPanel's visibility to decide whether the background panel
            // is currently open.
            if (controlPanel.getVisibility() == View.VISIBLE)
                hideBackgroundPanel();
            else
                showBackgroundPanel();

        } else if (v.getId() == IdRes.btn_frames) {

            adjustScrollPosition();
            deselectStickers();

            if (bottomPanel3.getVisibility() == View.VISIBLE) {
                bottomPanel3.startAnimation(fadeOutAnimation);
                bottomPanel3.setVisibility(View.GONE);
                hideFilterStrip();
            }

            if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.startAnimation(fadeOutAnimation);
                menuLayout.setVisibility(View.GONE);
            }

            // Opening frames first closes the filter panel and the menu, so only one of these
            // overlays is on screen at a time.
            if (frameContainer.getVisibility() == View.GONE) {

                // The cancel button stays hidden while the frame container is open. It comes back
                // only after the container has slid out.
                cancelButton.setVisibility(View.GONE);
                frameHelper.prepare();
                frameContainer.setVisibility(View.VISIBLE);
                frameContainer.animate()
                        .translationX(frameContainer.getLeft())
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();

            } else {

                // Slide the frame container out, then hide it once the animation ends
                frameContainer.setVisibility(View.VISIBLE);
                frameContainer.animate()
                        .translationX(-frameContainer.getRight())
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();

                // The 200 ms delay matches the slide-out duration above, so the container is
                // hidden only after it has left the screen. Change both values together, or the
                // panel will vanish mid-slide or linger after it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameContainer.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }

        } else if (v.getId() == IdRes.tab_color) {

            colorPanel.setVisibility(View.VISIBLE);
            panelD.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            filterScroll.setVisibility(View.GONE);
            colorTabLabel.setTextColor(android.graphics.Color.WHITE);
            fontTabLabel.setTextColor(ContextCompat.getColor(this, ColorRes.accent));
            headerTextView.setTextColor(android.graphics.Color.WHITE);
            colorTabView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            backgroundPanel.setBackgroundColor(ContextCompat.getColor(this, ColorRes.accent));
            overlayLayout2.setBackgroundColor(ContextCompat.getColor(this, ColorRes.accent));

        } else if (v.getId() == IdRes.tab_font) {

            colorPanel.setVisibility(View.GONE);
            panelD.setVisibility(View.GONE);
            filterScroll.setVisibility(View.GONE);
            overlayView.setVisibility(View.VISIBLE);
            colorTabLabel.setTextColor(android.graphics.Color.WHITE);
            fontTabLabel.setTextColor(android.graphics.Color.WHITE);
            headerTextView.setTextColor(ContextCompat.getColor(this, ColorRes.accent));
            colorTabView.setBackgroundColor(ContextCompat.getColor(this, ColorRes.accent));
            overlayLayout2.setBackgroundColor(ContextCompat.getColor(this, ColorRes.accent));
            backgroundPanel.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        } else if (v.getId() == IdRes.btn_copy_sticker) {
            // ===== Duplicate the selected sticker =====
            int childCount = stickerContainer.getChildCount();
            // childCount is read once before the loop, so copies appended during the loop lie
            // beyond the bound and are never copied again. Every child whose border is visible
            // gets its own copy.
            for (int index = 0; index < childCount; index++) {
                View view = stickerContainer.getChildAt(index);
                if (view instanceof ResizableStickerView) {
                    ResizableStickerView sticker = (ResizableStickerView) view;
                    if (sticker.getBorderVisibility()) {
                        ResizableStickerView newSticker = new ResizableStickerView(MainActivity.this);
                        // The copy is attached to the container first and only then receives the
                        // source's component info, an id and the container size.
                        stickerContainer.addView(newSticker);

                        newSticker.setComponentInfo(sticker.getComponentInfo(MainActivity.this));
                        // The generated id is unique among generated ids, so the copy never shares
                        // an id with its source.
                        int id = View.generateViewId();
                        newSticker.setId(id);
                        newSticker.setContainerSize(stickerContainer.getWidth(), stickerContainer.getHeight());
                        // Selection is cleared before the new copy is wired up, and the copy is
                        // then shown with its border visible.
                        deselectStickers();
                        newSticker.setStickerListener(MainActivity.this);
                        newSticker.setBorderVisibility(true);
                    }
                }
            }

        } else if (v.getId() == IdRes.tab_filter) {

            colorPanel.setVisibility(View.GONE);
            panelD.setVisibility(View.GONE);
            overlayLayout2.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.GONE);
            filterScroll.setVisibility(View.VISIBLE);
            fontTabLabel.setTextColor(android.graphics.Color.WHITE);
            colorTabLabel.setTextColor(ContextCompat.getColor(this, ColorRes.accent));
            colorTabView.setBackgroundColor(ContextCompat.getColor(this, ColorRes.accent));
            overlayLayout2.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            headerTextView.setTextColor(android.graphics.Color.WHITE);
            backgroundPanel.setBackgroundColor(ContextCompat.getColor(this, ColorRes.accent));

            if (filterManager == null) {
                filterManager = new FilterManager(getApplicationContext());
            }
            // filterItems is replaced with an empty list sized to the filter count only when
            // filters is non-null. Otherwise it keeps its previous value. FilterLoadTask runs in
            // both cases.
            if (filterManager.filters != null) {
                filterItems = new ArrayList<>(filterManager.filters.size());
            }
            new FilterLoadTask().execute();

        } else if (v.getId() == IdRes.btn_reset) {

            resetEdits();
            refreshCanvas();

        } else if (v.getId() == IdRes.btn_show_panel_c) {
            bottomContainer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            effectPanel.setVisibility(View.GONE);
            borderPanel2.setVisibility(View.GONE);
            panelC.setVisibility(View.VISIBLE);
            bottomPanel2.setVisibility(View.GONE);
            borderPanel.setVisibility(View.GONE);
            // Each panel button shows exactly one of the eight panels, hides the other seven, and
            // then highlights the matching tab.
            selectTab(IdRes.tab_panel_c);
        } else if (v.getId() == IdRes.btn_show_bottom_container) {
            bottomContainer.setVisibility(View.VISIBLE);
            bottomBar2.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            effectPanel.setVisibility(View.GONE);
            borderPanel2.setVisibility(View.GONE);
            panelC.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.GONE);
            borderPanel.setVisibility(View.GONE);
            selectTab(IdRes.tab_bottom_container);

        } else if (v.getId() == IdRes.btn_show_bottom_bar2) {
            bottomContainer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);
            colorPanel2.setVisibility(View.GONE);
            effectPanel.setVisibility(View.GONE);
            borderPanel2.setVisibility(View.GONE);
            panelC.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.GONE);
            borderPanel.setVisibility(View.GONE);
            selectTab(IdRes.tab_bottom_bar2);

        } else if (v.getId() == IdRes.btn_show_border_panel2) {
            bottomContainer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            effectPanel.setVisibility(View.GONE);
            borderPanel2.setVisibility(View.VISIBLE);
            panelC.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.GONE);
            borderPanel.setVisibility(View.GONE);
            selectTab(IdRes.tab_border_panel2);

        } else if (v.getId() == IdRes.btn_show_color_panel2) {
            bottomContainer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.VISIBLE);
            effectPanel.setVisibility(View.GONE);
            borderPanel2.setVisibility(View.GONE);
            panelC.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.GONE);
            borderPanel.setVisibility(View.GONE);
            selectTab(IdRes.tab_color_panel2);

        } else if (v.getId() == IdRes.btn_show_effect_panel) {
            bottomContainer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            effectPanel.setVisibility(View.VISIBLE);
            borderPanel2.setVisibility(View.GONE);
            panelC.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.GONE);
            borderPanel.setVisibility(View.GONE);
            selectTab(IdRes.tab_effect_panel);

        } else if (v.getId() == IdRes.btn_show_border_panel) {
            bottomContainer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            borderPanel.setVisibility(View.VISIBLE);
            panelC.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.GONE);
            effectPanel.setVisibility(View.GONE);
            borderPanel2.setVisibility(View.GONE);
            selectTab(IdRes.tab_border_panel);
        } else if (v.getId() == IdRes.btn_show_bottom_panel2) {
            bottomContainer.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            effectPanel.setVisibility(View.GONE);
            borderPanel2.setVisibility(View.GONE);
            panelC.setVisibility(View.GONE);
            borderPanel.setVisibility(View.GONE);
            bottomPanel2.setVisibility(View.VISIBLE);
            selectTab(IdRes.tab_bottom_panel2);

            // Alignment buttons — set text gravity
        } else if (v.getId() == IdRes.btn_align_left || v.getId() == IdRes.btn_align_left_alt) {
            // Alignment is passed as a one-letter code: "L", "C" or "R". The main button and its
            // alternate do the same thing.
            setTextGravityForAll("L");
        } else if (v.getId() == IdRes.btn_align_center || v.getId() == IdRes.btn_align_center_alt) {
            setTextGravityForAll("C");
        } else if (v.getId() == IdRes.btn_align_right || v.getId() == IdRes.btn_align_right_alt) {
            setTextGravityForAll("R");

        } else if (v.getId() == IdRes.btn_lowercase || v.getId() == IdRes.btn_lowercase_alt) {
            lowercaseAllTexts();
        } else if (v.getId() == IdRes.btn_uppercase || v.getId() == IdRes.btn_uppercase_alt) {
            uppercaseAllTexts();

            // Pick color from image (text color)
        } else if (v.getId() == IdRes.btn_pick_text_color) {
            int index = findSelectedStickerIndex();
            deselectStickers();
            closeEditor();
            Intent intent = new Intent(this, PickColorFromImageActivity.class);
            intent.putExtra(BundleKeys.COLOR_TYPE, "txtColor");
            intent.putExtra(BundleKeys.STICKER_INDEX, index);
            // For text color the COLOR extra carries activeTab, while the shadow request below
            // sends textColor.
            intent.putExtra(BundleKeys.COLOR, activeTab);
            intent.putExtra(BundleKeys.IMAGE_ORIENTATION, orientation);
            intent.putExtra("ORIENTATION", cardOrientation);
            // Both pick-from-image buttons use request code 6. The two requests differ only in the
            // COLOR_TYPE extra, "txtColor" or "txtShadow".
            startActivityForResult(intent, 6);

            // Pick color from image (text shadow)
        } else if (v.getId() == IdRes.btn_pick_shadow_color) {
            int index = findSelectedStickerIndex();
            deselectStickers();
            closeEditor();
            Intent intent = new Intent(this, PickColorFromImageActivity.class);
            intent.putExtra(BundleKeys.COLOR_TYPE, "txtShadow");
            intent.putExtra(BundleKeys.STICKER_INDEX, index);
            intent.putExtra(BundleKeys.COLOR, textColor);
            intent.putExtra("ORIENTATION", cardOrientation);
            startActivityForResult(intent, 6);

            // Ambilwarna color picker
        } else if (v.getId() == IdRes.btn_color_picker) {
            // The dialog opens at the current textColor. Cancelling leaves every color unchanged,
            // and only onOk applies the choice.
            final AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, textColor,
                    new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            applyPickedColor(color);
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Views are inflated before display metrics are read. The ad, update and preference setup all
     * share one try block.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setContentView(LayoutIds.activity_main);
            initViews();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            displayMetrics = metrics;
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            // instance is static and is overwritten by every onCreate, so it refers to the most
            // recently created MainActivity.
            instance = this;
            // Only "yes", in any letter case, turns ads on. Any other value, including an empty
            // string, turns them off.
            if (getResources().getString(StringIds.show_ads).equalsIgnoreCase("yes")) {
                adsEnabled = true;
            } else {
                adsEnabled = false;
            }
            // startupHelper is static, so only the first onCreate in a process creates and starts
            // it. Later creations, for example after a configuration change, show the interstitial
            // instead.
            if (!adsDisabled) {
                if (startupHelper == null) {
                    startupHelper = new StartupHelper(this);
                    startupHelper.start(true);
                } else {
                    showInterstitialAd();
                }
                if (adsEnabled) {
                    String placementId = getResources().getString(StringIds.fb_interstitial_id);
                    interstitialAd = new InterstitialAd(this, placementId);
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                            // Stop showing ads after the third click
                            adClickCount++;
                            // adClickCount is static and never reset, so clicks add up across
                            // every MainActivity created in the process. From the third click on,
                            // each further click sets adsEnabled to false again. onCreate
                            // reassigns adsEnabled from the show_ads resource, though, so this
                            // cutoff lasts only until the next onCreate.
                            if (adClickCount >= 3) {
                                adsEnabled = false;
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            interstitialLoaded = true;
                        }

                        @Override
                        public void onError(Ad ad, AdError error) {
                            // Ad errors are shown to the user only in debug builds. Otherwise they
                            // are silent.
                            if (isDebug) {
                                Toast.makeText(MainActivity.this, "Error: " + error.getErrorMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                    // Loading starts right away. onAdLoaded records success in the static
                    // interstitialLoaded flag.
                    interstitialAd.loadAd();
                }
            }
            if (isAppUpdateAvailable()) {
                if (isDebug) {
                    Log.e("", "APPLICATION UPDATE IS AVAILABLE.");
                }
                // The update flag is cleared before the dialog is shown. This happens whatever
                // message ends up displayed.
                clearUpdateFlag();
                String installer = null;
                try {
                    installer = getPackageManager().getInstallerPackageName(getPackageName());
                } catch (Exception e) {
                    if (isDebug) {
                        e.printStackTrace();
                    }
                }
                // Installs from outside Google Play have to be replaced, not updated
                String message = !"com.android.vending".equals(installer) && !"com.google.android.feedback".equals(installer)
                        ? "New version of App is available in Google Play Store, please update. To update it, please uninstall first and download from Google play store."
                        : "New version is available in Google Play Store, please update.";
                new UpdateDialog().show(this, message);
            } else if (isDebug) {
                Log.i("", "This is the latest version of the application.");
            }
            appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = appPrefs.edit();
            c.a.a.a_2 reminder = new c.a.a.a_2(this);
            reminder.j(1);
            reminder.m(5);
            reminder.n();
        } catch (Exception e) {
            if (isDebug) {
                e.printStackTrace();
            }
        }
        // This runs after the try block, so bottomBarEnabled is set even when the setup above
        // throws. The close, done and back branches in onClick depend on it.
        if (getResources().getString(StringIds.bottom_bar_enabled).equalsIgnoreCase("yes")) {
            bottomBarEnabled = true;
        } else {
            bottomBarEnabled = false;
        }
        initPanels();
        handleDesignIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Cleanup failures are ignored so that super.onDestroy() below, which sits outside the
        // try, always runs. If an earlier step throws, the remaining cleanup steps in the try are
        // skipped.
        try {
            // Destroy the InterstitialAd
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            cameraHelper.releaseCamera();
            releaseViews();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


    /**
     * A reused instance receives new designs here and passes them to the same handler onCreate
     * uses.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDesignIntent(intent);
    }

}

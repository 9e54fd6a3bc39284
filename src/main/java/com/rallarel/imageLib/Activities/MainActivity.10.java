package com.rallarel.imageLib.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.google.android.material.tabs.TabLayout;
import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.filters.FilterManager;
import com.rallarel.imageLib.Main.EditorConfig;
import com.rallarel.imageLib.Main.EditorHelper;
import com.rallarel.imageLib.Main.MessageDialog;
import com.rallarel.imageLib.Main.SavedPicturesDialog;
import com.rallarel.imageLib.creations.MyCreationsActivity;
import com.rallarel.imageLib.share.SaveShareCard;
import com.rallarel.models.StickerModel;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.resources.StringIds;
import com.rallarel.resources.data.DataHelper;
import com.rallarel.resources.db.CreationRecord;
import com.rallarel.resources.db.DatabaseHelper;
import com.rallarel.resources.db.TemplateInfo;
import com.rallarel.resources.undo.UndoManager;
import com.rallarel.sticker_text_control.view.BitmapDecoder;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.TextEditListener;
import com.rallarel.textDecorator.TextEditor;
import com.rallarel.textDecorator.TextSelectListener;
import com.rallarel.textDecorator.TextStyleManager;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.textDecorator.textmodule.TextInfo;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.velosyscrop.BaseCropActivity;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseCropActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback, SeekBar.OnSeekBarChangeListener,
        ResizableStickerView.StickerTouchListener, AutofitTextRel.TextTouchListener, TextEditListener,
        TextSelectListener, ColorSeekBar.OnColorChangedListener {
    /**
     * These static fields are shared by every instance of this activity. activeResizableSticker is
     * the sticker ApplyFilterTask reads from.
     */
    public static boolean debugMode;
    public static boolean bottomBarEnabled;
    public static ResizableStickerView activeResizableSticker;
    private Bitmap cardBitmap;
    public Bitmap previewBitmap;
    private RelativeLayout backgroundPanel;
    public Button actionButton;
    private int textColor;
    private int textAlpha;
    private String text;
    int strokeColor;
    private UndoManager undoManager;
    private EditorHelper editorHelper;
    float letterSpacing;
    int backgroundAlpha;
    String currentTemplateName;
    HashMap<Integer, Object> layerMap;
    private long templateId;
    private DataHelper dataHelper;
    public RelativeLayout canvasLayout;
    SeekBar hueSeekBar;
    RelativeLayout stickerPanel;
    public SpotsDialog progressDialog;
    SeekBar alphaSeekBar;
    String selectedCategory;
    private TabLayout tabLayout;
    private TextStyleManager textStyleManager;
    LinearLayout controlsLayout;
    private TextEditor textEditor;
    private ScrollView scrollView;
    private SeekBar shadowSeekBar;
    int selectedIndex;
    private SharedPreferences.Editor prefsEditor;
    private SeekBar blurSeekBar;
    private RelativeLayout rootLayout;
    private SeekBar rotationSeekBar;
    private String fileName;
    private SeekBar spacingSeekBar;
    LinearLayout textOptionsLayout;
    private ProgressBar filterProgressBar;
    LinearLayout stickerOptionsLayout;
    private ImageButton backButton;
    LinearLayout backgroundOptionsLayout;
    private ImageButton doneButton;
    LinearLayout filterOptionsLayout;
    LinearLayout filterContainer;
    private String imagePath;
    private Button saveButton;
    private FilterManager filterManager;
    private Bitmap originalBitmap;
    private EditorConfig editorConfig;
    public ArrayList filterThumbnails;
    private String imageUri;
    private boolean filterApplied;
    private RelativeLayout topBar;
    Integer selectedFilterId;
    public ImageView backgroundImage;
    private SeekBar brightnessSeekBar;
    private int screenWidth = 0;
    public int screenHeight = 0;
    private int orientationCode;
    private String orientationName;
    private int frameType;
    String fontName;
    int shadowColor;
    String bgDrawable;
    int bgColor;
    int colorIndex;
    float scaleFactor;
    private String templateData;
    String templateCategory;
    String tempPath;
    String backgroundPath;
    String templateName;
    String selectedStickerName;
    int loadedLayerCount;
    boolean isEditMode;
    RelativeLayout[] panelLayouts;
    private TemplateInfo templateInfo;

    public void undoCanvasButtonClickHandler(View view) {
        try {
            // Undo failures are swallowed; the stack trace is printed only in debug mode.
            undoManager.undo();
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void viewSavedPicturesButtonClickHandler(View view) {
        try {
            // Saved pictures are looked up in getSaveFolderName() under the root of external
            // storage.
            String storageRoot = Environment.getExternalStorageDirectory().toString() + File.separator;
            String folderPath = storageRoot + getSaveFolderName();
            SavedPicturesDialog picturesDialog = new SavedPicturesDialog();
            File file = new File(folderPath);
            if (file.exists()) {
                // list() gives null when the path is not a readable directory. The exception that
                // follows is caught below, so in that case no dialog is shown.
                String[] files = file.list();
                if (files.length != 0) {
                    picturesDialog.show(this, files);
                } else {
                    new MessageDialog().show(this, "No Photo Saved Yet.");
                }
            } else {
                new MessageDialog().show(this, "No Photo Saved Yet and/or check the SdCard.");
            }
        } catch (Exception e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
    }

    public void viewSavedTemplateButtonClickHandler(View view) {
        try {
            clearFocusedViews();
            Intent intent = new Intent(getApplicationContext(), MyCreationsActivity.class);
            // The orientation code is forwarded so the creations screen receives the current
            // orientation.
            intent.putExtra("ORIENTATION", orientationCode);
            startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                if (debugMode) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null whenever skip is true; the intent is read only when skip is false.
     */
    public String getImagePath(Intent intent, boolean skip) {
        if (!skip) {
            return getPathFromIntent(intent);
        }
        return null;
    }

    /** Returns the index of the last text layer whose border is visible, or 0. */
    public int getSelectedTextIndex() {
        // No selected text and a selected text at index 0 both return 0. Children that are not
        // AutofitTextRel are skipped but still count toward the index.
        int childCount = canvasLayout.getChildCount();
        int selected = 0;
        for (int index = 0; index < childCount; index++) {
            View childAt = canvasLayout.getChildAt(index);
            if (childAt instanceof AutofitTextRel && ((AutofitTextRel) childAt).getBorderVisibility()) {
                selected = index;
            }
        }
        return selected;
    }

    @Override
    public void onValueChanged(int first, int second) {}

    @Override
    public void onValueSelected(int first, int second) {}

    @Override
    public void onScaleMove(View view) {}

    @Override
    public void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public void onStopTrackingTouch(SeekBar bar) {}

    private class LoadFiltersTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Thumbnails are built off the UI thread. The views for them are created in
            // onPostExecute on the UI thread.
            MainActivity.this.loadFilterThumbnails();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            MainActivity.this.filterProgressBar.setVisibility(View.GONE);
            // Any exception stops adding further items, but the container is still made visible
            // below with whatever was added so far.
            try {
                Iterator<String> iterator = MainActivity.this.filterManager.filterMap.keySet().iterator();
                int position = 0;
                while (iterator.hasNext()) {
                    String filterName = iterator.next();
                    Integer filterId = MainActivity.this.filterManager.filterMap.get(filterName);
                    View view = MainActivity.this.getLayoutInflater().inflate(LayoutIds.filter_item, null);
                    ImageView filterImage = (ImageView) view.findViewById(IdRes.filter_thumbnail);
                    TextView filterLabel = (TextView) view.findViewById(IdRes.filter_name);
                    // The filter id doubles as the view id. The click handler below reads it back
                    // through getId() to know which filter to apply.
                    filterImage.setId(filterId);
                    filterImage.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                    // The thumbnail list is indexed by position, and position only advances when
                    // an item is added. The i-th key from filterMap must therefore match the i-th
                    // thumbnail. If there are fewer thumbnails than filters, the extra filters get
                    // no item.
                    if (position < MainActivity.this.filterThumbnails.size()) {
                        Bitmap bitmap = (Bitmap) MainActivity.this.filterThumbnails.get(position);
                        filterLabel.setText(filterName);
                        filterImage.setImageBitmap(bitmap);
                        MainActivity.this.filterContainer.addView(view);
                        filterImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clicked) {
                                MainActivity.this.filterApplied = true;
                                // Each filter starts again from the active sticker's original
                                // bitmap, so picking another filter replaces the previous effect
                                // rather than stacking on it.
                                new ApplyFilterTask().execute(filterImage.getId());
                                MainActivity.this.selectedFilterId = filterImage.getId();
                            }
                        });
                        position++;
                    }
                }
            } catch (Exception e) {}
            MainActivity.this.filterContainer.setVisibility(View.VISIBLE);
            MainActivity.this.filterContainer.invalidate();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.this.filterProgressBar.setVisibility(View.VISIBLE);
            MainActivity.this.filterProgressBar.setIndeterminate(true);
            // Old items are removed before loading, so running this task again does not add
            // duplicate filter entries.
            MainActivity.this.filterContainer.removeAllViews();
        }
    }

    public class ApplyFilterTask extends AsyncTask<Integer, Void, Void> {
        Bitmap filteredBitmap;
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Integer... filterIds) {
            // Only the first id is used. activeResizableSticker must be set before this task runs,
            // since this call has no guard or catch around it.
            filteredBitmap = MainActivity.this.filterManager.applyFilter(MainActivity.this.getApplicationContext(), filterIds[0],
                    MainActivity.activeResizableSticker.getOriginalBitmap().copy(Bitmap.Config.ARGB_8888, false));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                int childCount = MainActivity.this.canvasLayout.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View childAt = MainActivity.this.canvasLayout.getChildAt(index);
                    // The filtered bitmap goes to every sticker whose border is visible, that is,
                    // the selected sticker or stickers.
                    if (childAt instanceof ResizableStickerView
                            && ((ResizableStickerView) childAt).getBorderVisibility()) {
                        ((ResizableStickerView) childAt).setMainImageBitmap(filteredBitmap);
                    }
                }
                ProgressDialog dialog = progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (NullPointerException e) {
            } catch (OutOfMemoryError e) {
                System.gc();
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, by back or by touch, while the filter runs.
            try {
                (progressDialog = new ProgressDialog(MainActivity.this)).setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Please wait...\nEffect is getting applied");
                progressDialog.show();
            } catch (Exception e) {}
        }
    }

    private class LoadBackgroundTask extends AsyncTask<String, String, Boolean> {
        private String backgroundType;
        private String backgroundName;
        private String backgroundCategory;

        @Override
        protected Boolean doInBackground(String... params) {
            // The parameters are, in this order: drawable resource name, category, name and type.
            // All four must be passed.
            String resourceName = params[0];
            backgroundCategory = params[1];
            backgroundName = params[2];
            backgroundType = params[3];
            try {
                // An unknown drawable name ends in FALSE, either through a null bitmap or through
                // the catch below.
                Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(),
                        MainActivity.this.getResources()
                        .getIdentifier(resourceName, "drawable", MainActivity.this.getPackageName()));
                if (bitmap != null) {
                    MainActivity activity = MainActivity.this;
                    // The bitmap is written to backgroundPath. onPostExecute then decodes the
                    // background again from that same path.
                    return BitmapUtils.saveBitmapToPath(activity, bitmap, activity.backgroundPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            if (saved) {
                try {
                    MainActivity activity = MainActivity.this;
                    String category = backgroundCategory;
                    String name = backgroundName;
                    Uri uri = Uri.parse(activity.backgroundPath);
                    MainActivity activity1 = MainActivity.this;
                    // Both screen sides are read from the activity fields at the time this runs.
                    int width = activity1.screenWidth;
                    MainActivity activity2 = MainActivity.this;
                    int height = activity2.screenHeight;
                    // The decode size is the larger screen side. For example, a 1080 x 2340 screen
                    // gives 2340, whatever the orientation.
                    activity.setBackgroundImage(category, name,
                            BitmapDecoder.decodeScaled(uri, activity1, width > height ? activity2.screenWidth : height), backgroundType);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The canvas is cleared whenever saving succeeded, even if decoding threw
                // IOException and no background was set.
                MainActivity.this.canvasLayout.removeAllViews();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class LoadTemplateTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // params[0] must parse as a long. If it doesn't, or the lookup fails, the fields
                // keep their earlier values. TRUE is still returned, so onPostExecute runs in
                // every case.
                CreationRecord record = DatabaseHelper.getInstance(MainActivity.this).getTemplateRecord(Long.parseLong(params[0]), 1);
                if (record != null) {
                    MainActivity.this.templateId = record.getTemplateId();
                    MainActivity.this.templateName = record.getTemplateName();
                    MainActivity.this.backgroundPath = record.getBackgroundPath();
                    MainActivity.this.templateCategory = record.getCategory();
                    MainActivity.this.tempPath = record.getTempPath();
                    MainActivity.this.orientationName = record.getOrientation();
                    MainActivity activity = MainActivity.this;
                    if (activity.tempPath == null) {
                        // A null temp path is replaced by a fixed placeholder, so loadBackground
                        // below never receives null for it.
                        activity.tempPath = "Temp_Path";
                    }
                    record.getRatio();
                    MainActivity.this.templateData = record.getData();
                }
            } catch (Exception e) {}
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The canvas and controls are prepared before the background is loaded and before the
            // layers are added to the canvas.
            MainActivity.this.prepareCanvas();
            MainActivity.this.prepareControls();
            MainActivity activity = MainActivity.this;
            String name = activity.currentTemplateName = activity.templateName;
            activity.loadBackground(activity.templateCategory, name, activity.tempPath, "created");
            try {
                // The id is passed as a string only for form; LoadLayersTask reads templateId from
                // the activity field instead.
                new LoadLayersTask().execute(new String[]{"" + MainActivity.this.templateId});
            } catch (Exception e) {}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /** Restores the saved text and sticker layers of a template in their stored order. */
    private class LoadLayersTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            DatabaseHelper helper = DatabaseHelper.getInstance(MainActivity.this.getApplicationContext());
            ArrayList<TextInfo> textInfos = helper.getTextInfoList(MainActivity.this.templateId);
            ArrayList<StickerModel> stickers = helper.getComponentInfoList(MainActivity.this.templateId, "STICKER");
            // The helper is closed only after both lists have been fetched; the map below is built
            // from those lists alone.
            helper.close();
            // Layers are keyed by their stored order, so two layers with the same order keep only
            // one. Stickers are put after texts, so when a text and a sticker share an order the
            // sticker takes that slot and the text is not restored.
            MainActivity.this.layerMap = new HashMap<>();
            for (TextInfo textInfo : textInfos) {
                MainActivity.this.layerMap.put(textInfo.getOrder(), textInfo);
            }
            for (StickerModel sticker : stickers) {
                MainActivity.this.layerMap.put(sticker.getOrder(), sticker);
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Keys are sorted ascending so views are added lowest order first. Views added later
            // are drawn above earlier ones, so the stored order becomes the stacking order on the
            // canvas.
            List list = new ArrayList<>(MainActivity.this.layerMap.keySet());
            Collections.sort(list);
            int size = list.size();
            for (int index = 0; index < size; index++) {
                Object layer = MainActivity.this.layerMap.get(list.get(index));
                if (layer instanceof StickerModel) {
                    StickerModel sticker = (StickerModel) layer;
                    String stickerPath = sticker.getStickerPath();
                    String type = sticker.getType();
                    if (stickerPath.equals("")) {
                        ResizableStickerView view = new ResizableStickerView(MainActivity.this);
                        if (type.equalsIgnoreCase("STICKER")) {
                            MainActivity.this.canvasLayout.addView(view);
                        } else {
                            MainActivity.this.canvasLayout.addView(view);
                        }
                        // The screen and parent sizes are set right after the view is attached.
                        // The parent size is whatever the canvas measures at this moment.
                        view.setScreenSize(MainActivity.this.screenWidth, MainActivity.this.screenHeight);
                        view.setParentSize(MainActivity.this.canvasLayout.getWidth(), MainActivity.this.canvasLayout.getHeight());
                        view.setComponentInfo(sticker);
                        view.setId(View.generateViewId());
                        view.setOnTouchCallbackListener(MainActivity.this);
                        // Restored stickers start unselected, with their border hidden.
                        view.setBorderVisibility(false);
                        MainActivity.this.loadedLayerCount++;
                    } else {
                        if ((MainActivity.this.getFilesDir() + File.separator + "stickers").isEmpty()) {
                            AppCompatActivity activity = MainActivity.this;
                            Toast.makeText(activity, activity.getResources().getString(StringIds.stickers_not_found), Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            ResizableStickerView view = new ResizableStickerView(MainActivity.this);
                            if (type.equalsIgnoreCase("STICKER")) {
                                MainActivity.this.canvasLayout.addView(view);
                            } else {
                                MainActivity.this.canvasLayout.addView(view);
                            }
                            view.setScreenSize(MainActivity.this.screenWidth, MainActivity.this.screenHeight);
                            view.setParentSize(MainActivity.this.canvasLayout.getWidth(), MainActivity.this.canvasLayout.getHeight());
                            view.setComponentInfo((StickerModel) layer);
                            view.setId(View.generateViewId());
                            view.setOnTouchCallbackListener(MainActivity.this);
                            view.setBorderVisibility(false);
                            MainActivity.this.loadedLayerCount++;
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        AutofitTextRel textLayer = new AutofitTextRel(MainActivity.this);
                        MainActivity.this.canvasLayout.addView(textLayer);
                        textLayer.setTextInfo((TextInfo) layer, false);
                        textLayer.setId(View.generateViewId());
                        textLayer.setOnTouchCallbackListener(MainActivity.this);
                        textLayer.setParentSize(MainActivity.this.canvasLayout.getWidth(), MainActivity.this.canvasLayout.getHeight());
                        textLayer.refreshLayout();
                        // This runs after the pending layout pass, and the text layer ends with
                        // its border hidden.
                        textLayer.post(new Runnable() {
                            @Override
                            public void run() {
                                textLayer.setBorderVisibility(true);
                                textLayer.setBorderVisibility(false);
                            }
                        });
                        // These fields are overwritten by every text layer, so after the loop they
                        // hold the style and text of the last text layer in sorted order.
                        MainActivity.this.fontName = ((TextInfo) layer).getFontName();
                        MainActivity.this.textColor = ((TextInfo) layer).getTextColor();
                        MainActivity.this.textAlpha = ((TextInfo) layer).getTextAlpha();
                        MainActivity.this.shadowColor = ((TextInfo) layer).getShadowColor();
                        MainActivity.this.strokeColor = ((TextInfo) layer).getStrokeColor();
                        MainActivity.this.bgDrawable = ((TextInfo) layer).getBgDrawable();
                        MainActivity.this.bgColor = ((TextInfo) layer).getBgColor();
                        MainActivity.this.letterSpacing = ((TextInfo) layer).getLetterSpacing();
                        MainActivity.this.backgroundAlpha = ((TextInfo) layer).getBackgroundAlpha();
                        MainActivity.this.text = ((TextInfo) layer).getText();
                        MainActivity.this.loadedLayerCount++;
                    } catch (Exception e) {
                    }
                }
            }
            int layerCount = MainActivity.this.layerMap.size();
            MainActivity activity = MainActivity.this;
            if (layerCount == activity.loadedLayerCount) {
                boolean editMode = activity.isEditMode;
            }
            // Background goes to the front first, then texts, then stickers. Each call moves views
            // above the previous ones, so stickers end on top and texts sit above the background.
            if (MainActivity.bottomBarEnabled) {
                activity.backgroundImage.bringToFront();
                MainActivity.this.bringTextsToFront();
                MainActivity.this.bringTextsToFront();
                MainActivity.this.bringStickersToFront();
                MainActivity.this.bringStickersToFront();
                MainActivity.this.canvasLayout.invalidate();
            }
            // Loading is finished whether or not every layer was restored.
            MainActivity.this.finishTemplateLoading();
            if (MainActivity.this.filterProgressBar != null) {
                MainActivity.this.filterProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class SaveCardTask extends AsyncTask<Void, Void, Void> {
        MainActivity activity;

        public SaveCardTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Bitmap bitmap = BitmapUtils.viewToBitmap(MainActivity.this.canvasLayout);
                if (bitmap == null) {
                    // captureLayout is the fallback when viewToBitmap gives null. Nothing is saved
                    // if both give null.
                    bitmap = activity.captureLayout(MainActivity.this.canvasLayout);
                }
                if (bitmap != null) {
                    // Orientation and frame type are saved to preferences, and are also sent to
                    // the share screen as extras.
                    activity.prefsEditor.putString("ORIENTATION", activity.orientationName).apply();
                    activity.prefsEditor.putInt("frametype", activity.frameType).apply();
                    // The bitmap reaches the share screen through a static field. The intent
                    // carries only the orientation, frame type and file name.
                    SaveShareCard.shareBitmap = bitmap;
                    MainActivity.this.saveBitmap(bitmap, true, false);
                }
            } catch (Exception e) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The dialog is dismissed and the share screen opened whatever happened in
                // doInBackground.
                activity.progressDialog.dismiss();
            } catch (Exception e) {}
            try {
                MainActivity.this.clearFocusedViews();
                Intent intent = new Intent(activity, SaveShareCard.class);
                intent.putExtra("ORIENTATION", MainActivity.this.orientationCode);
                intent.putExtra("frametype", activity.frameType);
                intent.putExtra("filename", MainActivity.this.fileName);
                activity.startActivity(intent);
            } catch (Exception e) {}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // This is the activity's shared SpotsDialog, shown before saving starts and
                // dismissed in onPostExecute.
                activity.progressDialog.show();
            } catch (Exception e) {}
        }
    }

    @SuppressLint("NewApi")
    private class BlurTask extends AsyncTask<Bitmap, String, Bitmap> {
        private ProgressDialog progressDialog;
        private Bitmap sourceBitmap;

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            try {
                return BitmapUtils.blur(bitmaps[0], 1.0F, 10);
            } catch (Exception e) {
                if (MainActivity.debugMode) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                MainActivity.this.backgroundImage.setImageBitmap(null);
                // A failed blur returns null, which leaves the background image empty.
                MainActivity.this.backgroundImage.setImageBitmap(bitmap);
                Bitmap source = sourceBitmap;
                if (source != null && !source.isRecycled()) {
                    sourceBitmap.recycle();
                    sourceBitmap = null;
                }
                ProgressDialog dialog = progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                if (MainActivity.debugMode) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                (progressDialog = new ProgressDialog(MainActivity.this)).setCanceledOnTouchOutside(false);
                progressDialog.setMessage("Applying Blur... Please Wait");
                progressDialog.show();
            } catch (Exception e) {
                if (MainActivity.debugMode) {
                    e.printStackTrace();
                }
            }
        }
    }
}

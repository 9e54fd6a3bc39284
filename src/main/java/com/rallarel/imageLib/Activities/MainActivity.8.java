package com.rallarel.imageLib.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.rallarel.customViews.ColorSeekBar;
import com.rallarel.editor.R;
import com.rallarel.editor.camera.CameraHelper;
import com.rallarel.sticker_text_control.view.ResizableStickerView;
import com.rallarel.textDecorator.TextDecoratorConfig;
import com.rallarel.textDecorator.TextSelectListener;
import com.rallarel.textDecorator.TextEditListener;
import com.rallarel.textDecorator.textmodule.AutofitTextRel;
import com.rallarel.velosyscrop.BaseCropActivity;

import java.io.File;

/**
 * This editor screen routes seek bar, touch, text, colour and permission callbacks to the stickers
 * and text items held in stickerContainer.
 */
public class MainActivity extends BaseCropActivity implements View.OnClickListener, ResizableStickerView.TouchEventListener, SeekBar.OnSeekBarChangeListener, TextEditListener, TextSelectListener, ActivityCompat.OnRequestPermissionsResultCallback, ColorSeekBar.OnColorChangedListener, AutofitTextRel.TouchEventListener {

    public static boolean debugMode = false;
    private static String cachedPath = null;
    public RelativeLayout stickerContainer;
    String finalPath;
    Runnable scrollRunnable;
    LinearLayout bottomBar2;
    int shadowColor;
    int extraOpacity;
    int[] canvasSize;
    boolean touchHandled;
    SeekBar spacingSeekBar, rotationSeekBar, seekBarY, angleSeekBar, skewXSeekBar;
    SeekBar alphaSeekBar2, alphaSeekBar3;
    private Handler handler;
    DisplayMetrics displayMetrics;
    private RelativeLayout overlayLayout2;
    private RelativeLayout menuLayout;
    private View cameraAnchor;
    private FrameLayout frameContainer;
    private int shadowOffsetX;
    private int shadowOffsetY;
    private int tex_alp;
    private TextDecoratorConfig textAdapter;
    private boolean isCapturing = false;
    Integer lastProgress;
    private boolean pendingSave;
    private CameraHelper cameraHelper2;

    /**
     * Each branch edits only the selected items, meaning children of stickerContainer whose border
     * is visible. A bar that does not match any id here is ignored. A drag therefore affects
     * nothing when no item is selected, apart from the few fields recorded below.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int i;
        View childAt;
        if (seekBar.getId() == R.id.sticker_opacity_seek) {
            int childCount = this.stickerContainer.getChildCount();
            for (i = 0; i < childCount; i++) {
                childAt = this.stickerContainer.getChildAt(i);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                    if (resizableStickerView.getBorderVisibility()) {
                        resizableStickerView.setAlphaProg(progress);
                    }
                }
            }
            for (i = 0; i < childCount; i++) {
                childAt = this.stickerContainer.getChildAt(i);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                    if (resizableStickerView.getBorderVisibility()) {
                        resizableStickerView.setAlphaProg(progress);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_hue_seek) {
            int childCount = this.stickerContainer.getChildCount();
            for (i = 0; i < childCount; i++) {
                childAt = this.stickerContainer.getChildAt(i);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                    if (resizableStickerView.getBorderVisibility()) {
                        resizableStickerView.setHueProg(progress);
                    }
                }
            }
            for (i = 0; i < childCount; i++) {
                childAt = this.stickerContainer.getChildAt(i);
                if (childAt instanceof ResizableStickerView) {
                    ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                    if (resizableStickerView.getBorderVisibility()) {
                        resizableStickerView.setHueProg(progress);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_rotate_x_seek) {
            // At position 0 nothing is applied, so the bar's lowest end leaves the sticker at its
            // last angle instead of the angle 0 would give.
            if (progress != 0) {
                // Values close to the centre snap to it
                int childCount = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                        if (resizableStickerView.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                // Moving the bar to 45 may call back into this method. Because 45
                                // lies inside the 42..48 band, that call snaps again rather than
                                // stepping away from the centre.
                                this.skewXSeekBar.setProgress(45);
                                // In the snap band the matching angle is forced to 0 instead of 45
                                // - progress, so 44 and 46 both give an untilted sticker. The last
                                // three arguments pass the raw bar positions so the sticker can
                                // keep them along with the derived angles.
                                resizableStickerView.applyRotation(0, 45 - this.seekBarY.getProgress(), 180 - this.angleSeekBar.getProgress(), skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            } else {
                                // The X and Y bars are centred on 45, so a position of 30 gives an
                                // angle of 45 - 30 = 15 and a position of 60 gives -15. The other
                                // two axes are read live from their own bars, so every call sends
                                // all three angles.
                                resizableStickerView.applyRotation(45 - progress, 45 - this.seekBarY.getProgress(), 180 - this.angleSeekBar.getProgress(), skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            }
                        }
                    }
                }
                int childCount1 = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount1; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                        if (resizableStickerView.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                this.skewXSeekBar.setProgress(45);
                                resizableStickerView.applyRotation(0, 45 - this.seekBarY.getProgress(), 180 - this.angleSeekBar.getProgress(), skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            } else {
                                resizableStickerView.applyRotation(45 - progress, 45 - this.seekBarY.getProgress(), 180 - this.angleSeekBar.getProgress(), skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_rotate_y_seek) {
            if (progress != 0) {
                int childCount = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                        if (resizableStickerView.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                this.seekBarY.setProgress(45);
                                resizableStickerView.applyRotation(45 - this.skewXSeekBar.getProgress(), 0, 180 - this.angleSeekBar.getProgress(), skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            } else {
                                resizableStickerView.applyRotation(45 - this.skewXSeekBar.getProgress(), 45 - progress, 180 - this.angleSeekBar.getProgress(), skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            }
                        }
                    }
                }
                int childCount1 = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount1; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                        if (resizableStickerView.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                this.seekBarY.setProgress(45);
                                resizableStickerView.applyRotation(45 - this.skewXSeekBar.getProgress(), 0, 180 - this.angleSeekBar.getProgress(), skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            } else {
                                resizableStickerView.applyRotation(45 - this.skewXSeekBar.getProgress(), 45 - progress, 180 - this.angleSeekBar.getProgress(), skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_rotate_z_seek) {
            if (progress != 0) {
                int childCount = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                        if (resizableStickerView.getBorderVisibility()) {
                            // The Z bar is centred on 180, so its snap band is 175..185 rather
                            // than 42..48. Outside the band a position of 90 gives an angle of 180
                            // - 90 = 90.
                            if (progress >= 175 && progress <= 185) {
                                this.angleSeekBar.setProgress(180);
                                resizableStickerView.applyRotation(45 - this.skewXSeekBar.getProgress(), 45 - this.seekBarY.getProgress(), 0, skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            } else {
                                resizableStickerView.applyRotation(45 - this.skewXSeekBar.getProgress(), 45 - this.seekBarY.getProgress(), 180 - progress, skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            }
                        }
                    }
                }
                int childCount1 = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount1; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                        if (resizableStickerView.getBorderVisibility()) {
                            if (progress >= 175 && progress <= 185) {
                                this.angleSeekBar.setProgress(180);
                                resizableStickerView.applyRotation(45 - this.skewXSeekBar.getProgress(), 45 - this.seekBarY.getProgress(), 0, skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            } else {
                                resizableStickerView.applyRotation(45 - this.skewXSeekBar.getProgress(), 45 - this.seekBarY.getProgress(), 180 - progress, skewXSeekBar.getProgress(), this.seekBarY.getProgress(), this.angleSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.sticker_scale_seek) {
            if (progress != 0) {
                int childCount = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                        if (resizableStickerView.getBorderVisibility()) {
                            resizableStickerView.setScaleViewProg(progress);
                        }
                    }
                }
                int childCount1 = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount1; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof ResizableStickerView) {
                        ResizableStickerView resizableStickerView = (ResizableStickerView) childAt;
                        if (resizableStickerView.getBorderVisibility()) {
                            resizableStickerView.setScaleViewProg(progress);
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_alpha_seek) {
            // The alpha is kept in tex_alp even when no text is selected, so it outlives the
            // current selection.
            this.tex_alp = progress;
            int childCount = this.stickerContainer.getChildCount();
            for (i = 0; i < childCount; i++) {
                childAt = this.stickerContainer.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                    if (autofitTextRel.getBorderVisibility()) {
                        autofitTextRel.setTextAlpha(progress);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_shadow_seek) {
            int childCount = this.stickerContainer.getChildCount();
            for (i = 0; i < childCount; i++) {
                childAt = this.stickerContainer.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                    if (autofitTextRel.getBorderVisibility()) {
                        autofitTextRel.setTextShadowProg(progress);
                        // This records the last shadow position applied to a selected text. It
                        // stays unchanged when nothing is selected.
                        shadowColor = progress;
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_shadow_x_seek) {
            int childCount = this.stickerContainer.getChildCount();
            // The offset is stored even when no text is selected, so the next selection starts
            // from the last X value.
            shadowOffsetX = progress;
            // Positions 10..20 map to offsets 0..10 and positions 0..9 map to -11..-2, so 15 gives
            // 5 and 5 gives -6. No position yields -1. Any position above 20 is used unchanged as
            // the offset.
            if (progress == 10) {
                shadowOffsetX = 0;
            } else if (progress == 11) {
                shadowOffsetX = 1;
            } else if (progress == 12) {
                shadowOffsetX = 2;
            } else if (progress == 13) {
                shadowOffsetX = 3;
            } else if (progress == 14) {
                shadowOffsetX = 4;
            } else if (progress == 15) {
                shadowOffsetX = 5;
            } else if (progress == 16) {
                shadowOffsetX = 6;
            } else if (progress == 17) {
                shadowOffsetX = 7;
            } else if (progress == 18) {
                shadowOffsetX = 8;
            } else if (progress == 19) {
                shadowOffsetX = 9;
            } else if (progress == 20) {
                shadowOffsetX = 10;
            } else if (progress == 9) {
                shadowOffsetX = -2;
            } else if (progress == 8) {
                shadowOffsetX = -3;
            } else if (progress == 7) {
                shadowOffsetX = -4;
            } else if (progress == 6) {
                shadowOffsetX = -5;
            } else if (progress == 5) {
                shadowOffsetX = -6;
            } else if (progress == 4) {
                shadowOffsetX = -7;
            } else if (progress == 3) {
                shadowOffsetX = -8;
            } else if (progress == 2) {
                shadowOffsetX = -9;
            } else if (progress == 1) {
                shadowOffsetX = -10;
            } else if (progress == 0) {
                shadowOffsetX = -11;
            }
            for (i = 0; i < childCount; i++) {
                childAt = this.stickerContainer.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                    if (autofitTextRel.getBorderVisibility()) {
                        autofitTextRel.setTextShadowAngleX(shadowOffsetX);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_shadow_y_seek) {
            // This uses the same position-to-offset table as the X bar, so 12 gives 2 and 0 gives
            // -11.
            shadowOffsetY = progress;
            if (progress == 10) {
                shadowOffsetY = 0;
            } else if (progress == 11) {
                shadowOffsetY = 1;
            } else if (progress == 12) {
                shadowOffsetY = 2;
            } else if (progress == 13) {
                shadowOffsetY = 3;
            } else if (progress == 14) {
                shadowOffsetY = 4;
            } else if (progress == 15) {
                shadowOffsetY = 5;
            } else if (progress == 16) {
                shadowOffsetY = 6;
            } else if (progress == 17) {
                shadowOffsetY = 7;
            } else if (progress == 18) {
                shadowOffsetY = 8;
            } else if (progress == 19) {
                shadowOffsetY = 9;
            } else if (progress == 20) {
                shadowOffsetY = 10;
            } else if (progress == 9) {
                shadowOffsetY = -2;
            } else if (progress == 8) {
                shadowOffsetY = -3;
            } else if (progress == 7) {
                shadowOffsetY = -4;
            } else if (progress == 6) {
                shadowOffsetY = -5;
            } else if (progress == 5) {
                shadowOffsetY = -6;
            } else if (progress == 4) {
                shadowOffsetY = -7;
            } else if (progress == 3) {
                shadowOffsetY = -8;
            } else if (progress == 2) {
                shadowOffsetY = -9;
            } else if (progress == 1) {
                shadowOffsetY = -10;
            } else if (progress == 0) {
                shadowOffsetY = -11;
            }
            int childCount1 = this.stickerContainer.getChildCount();
            for (i = 0; i < childCount1; i++) {
                childAt = this.stickerContainer.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                    if (autofitTextRel.getBorderVisibility()) {
                        autofitTextRel.setTextShadowAngleY(shadowOffsetY);
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_bg_alpha_seek) {
            int childCount8 = this.stickerContainer.getChildCount();
            for (i = 0; i < childCount8; i++) {
                childAt = this.stickerContainer.getChildAt(i);
                if (childAt instanceof AutofitTextRel) {
                    AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                    if (autofitTextRel.getBorderVisibility()) {
                        autofitTextRel.setBgAlpha(progress);
                        // The background opacity is recorded only when a selected text received
                        // it.
                        extraOpacity = progress;
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_rotate_x_seek) {
            if (progress != 0) {
                int childCount = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof AutofitTextRel) {
                        AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                        if (autofitTextRel.getBorderVisibility()) {
                            // Text uses its own set of bars, with the same centres and bands as
                            // stickers: 45 for X and Y, 180 for Z.
                            if (progress >= 42 && progress <= 48) {
                                this.alphaSeekBar2.setProgress(45);
                                // Text rotation takes a seventh argument, the curve derived as 250
                                // - curve position. Changing the tilt therefore reapplies the
                                // current curve together with the angles.
                                autofitTextRel.applyRotation(0, 45 - this.alphaSeekBar3.getProgress(), 180 - this.spacingSeekBar.getProgress(), alphaSeekBar2.getProgress(), this.alphaSeekBar3.getProgress(), this.spacingSeekBar.getProgress(), 250 - this.rotationSeekBar.getProgress());
                            } else {
                                autofitTextRel.applyRotation(45 - progress, 45 - this.alphaSeekBar3.getProgress(), 180 - this.spacingSeekBar.getProgress(), alphaSeekBar2.getProgress(), this.alphaSeekBar3.getProgress(), this.spacingSeekBar.getProgress(), 250 - this.rotationSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_rotate_y_seek) {
            if (progress != 0) {
                int childCount = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof AutofitTextRel) {
                        AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                        if (autofitTextRel.getBorderVisibility()) {
                            if (progress >= 42 && progress <= 48) {
                                this.alphaSeekBar3.setProgress(45);
                                autofitTextRel.applyRotation(45 - this.alphaSeekBar2.getProgress(), 0, 180 - this.spacingSeekBar.getProgress(), alphaSeekBar2.getProgress(), this.alphaSeekBar3.getProgress(), this.spacingSeekBar.getProgress(), 250 - this.rotationSeekBar.getProgress());
                            } else {
                                autofitTextRel.applyRotation(45 - this.alphaSeekBar2.getProgress(), 45 - progress, 180 - this.spacingSeekBar.getProgress(), alphaSeekBar2.getProgress(), this.alphaSeekBar3.getProgress(), this.spacingSeekBar.getProgress(), 250 - this.rotationSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_rotate_z_seek) {
            if (progress != 0) {
                int childCount9 = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount9; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof AutofitTextRel) {
                        AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                        if (autofitTextRel.getBorderVisibility()) {
                            if (progress >= 175 && progress <= 185) {
                                this.spacingSeekBar.setProgress(180);
                                autofitTextRel.applyRotation(45 - this.alphaSeekBar2.getProgress(), 45 - this.alphaSeekBar3.getProgress(), 0, alphaSeekBar2.getProgress(), this.alphaSeekBar3.getProgress(), this.spacingSeekBar.getProgress(), 250 - this.rotationSeekBar.getProgress());
                            } else {
                                autofitTextRel.applyRotation(45 - this.alphaSeekBar2.getProgress(), 45 - this.alphaSeekBar3.getProgress(), 180 - progress, alphaSeekBar2.getProgress(), this.alphaSeekBar3.getProgress(), this.spacingSeekBar.getProgress(), 250 - this.rotationSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        } else if (seekBar.getId() == R.id.text_curve_seek) {
            // As with rotation, position 0 leaves the current curve untouched.
            if (progress != 0) {
                int childCount = this.stickerContainer.getChildCount();
                for (i = 0; i < childCount; i++) {
                    childAt = this.stickerContainer.getChildAt(i);
                    if (childAt instanceof AutofitTextRel) {
                        AutofitTextRel autofitTextRel = (AutofitTextRel) childAt;
                        if (autofitTextRel.getBorderVisibility()) {
                            // The curve bar is centred on 250. Positions 245..255 snap the bar to
                            // 250 and flatten the curve to 0. Outside that band a position of 200
                            // gives 250 - 200 = 50.
                            if (progress >= 245 && progress <= 255) {
                                this.rotationSeekBar.setProgress(250);
                                autofitTextRel.setTextCurveRotateProg(0);
                            } else {
                                autofitTextRel.setTextCurveRotateProg(250 - progress);
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // When the first requested permission is granted, this returns before the switch on
            // API levels below 23. On 23 and above it also returns early if camera, read and write
            // storage are all held.
            if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (Build.VERSION.SDK_INT < 23) {
                    return;
                } else {
                    if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                            (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                            (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                        return;
                    }
                }
            }

        } catch (Exception ignored) {
        }
        // The request codes are 10 for camera plus storage, 11 for gallery pick, 12 for camera, 13
        // for save, 14 and 15 for the two share paths. Each case swallows its own exceptions so
        // that one failure does not reach the others.
        switch (requestCode) {
            case 10:
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // This checks the live permission state rather than grantResults, so both
                        // camera and write storage must be held no matter which one was asked for.
                        // Below API 23 this case does nothing at all.
                        if (grantResults.length > 0 && (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                                (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                            // Without an anchor view the camera dialog is not shown, and no
                            // message is given either.
                            if (cameraAnchor != null) {
                                cameraHelper2.prepare();
                                cameraHelper2.dialog.show(cameraAnchor);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "App requires Camera and Storage Permission for Taking Photo with Camera...", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            case 11:
                try {
                    // An empty grantResults, as returned when the request is interrupted, is
                    // treated as a denial and shows the message.
                    if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        startActivityForResult(buildPickIntent(false, true), 0); //Pick From Gallery
                    } else {
                        Toast.makeText(getApplicationContext(), "Gallery requires Read Permission...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ignored) {
                }
                break;
            case 12:
                try {
                    if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        if (cameraAnchor != null) {
                            cameraHelper2.prepare();
                            cameraHelper2.dialog.show(cameraAnchor);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "App requires Camera Permission for Taking Photo with Camera...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ignored) {
                }
                break;
            case 13:
                try {
                    if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        // Once storage is granted, saving still goes through a confirmation dialog
                        // rather than writing at once.
                        showConfirmDialog("Sure to save Creation?", 3);
                    } else {
                        Toast.makeText(getApplicationContext(), "Save requires Storage Read/Write Permission...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ignored) {
                }
                break;
            case 14:
                try {
                    if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        sharePicture2();
                    } else {
                        Toast.makeText(getApplicationContext(), "Share requires Storage Read/Write Permission...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ignored) {
                }
                break;
            // The denial message for this code speaks of preview, although it shares the
            // sharePicture path.
            case 15:
                try {
                    if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        sharePicture();
                    } else
                        Toast.makeText(getApplicationContext(), "Preview requires Storage Read/Write Permission...", Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                // cachedPath is static, so restoring overwrites the value for every instance in
                // the process. The key must match the one written in onSaveInstanceState.
                cachedPath = savedInstanceState.getString("IMAGE_PATH");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returning from a capture removes the temporary file it left behind. Errors are printed only
     * when debugMode is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isCapturing) {
                // The flag is cleared before the delete so that the file is removed at most once
                // per capture, even if the delete throws.
                isCapturing = false;
                // temp.jpg sits in the app's private files directory. A failed delete is not
                // reported.
                File file = getFileStreamPath("temp.jpg");
                if (file != null) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception ex) {
            if (debugMode) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rotate and touch share the same down handler and differ only in the string they pass to it.
     */
    @Override
    public void onRotateDown(View view) {
        handleStickerDown(view, "show_border");
    }

    @Override
    public void onRotateMove(View view) {
        handleStickerMove(view);
    }

    @Override
    public void onRotateUp(View view) {
        handleStickerUp(view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // A null path is stored as-is and comes back as null on restore.
            outState.putString("IMAGE_PATH", cachedPath);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onScaleDown(View view) {
        handleStickerMove(view);
    }

    @Override
    public void onScaleUp(View view) {
        handleStickerUp(view);
    }

    @Override
    public void onTouchDown(View view) {
        handleStickerDown(view, "hide_border");
        // The guard keeps repeated down events from queueing scrollRunnable more than once while a
        // touch is in progress.
        if (!this.touchHandled) {
            // Posting through menuLayout defers the start until the current event has been
            // handled. The flag is set inside the posted task, not here.
            this.menuLayout.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.touchHandled = true;
                    MainActivity.this.handler.post(MainActivity.this.scrollRunnable);
                }
            });
        }
    }

    @Override
    public void onTouchMove(View view) {
        // Alpha is refreshed before the move is handled on every move event.
        updateStickerAlpha();
        handleStickerMove(view);
    }

    @Override
    public void onTouchUp(View view) {
        // Resetting the flag and removing the callback together stops the scroll and lets the next
        // touch start it again.
        this.touchHandled = false;
        this.handler.removeCallbacks(this.scrollRunnable);
        handleStickerUp(view);
    }
}

/*
 * Renders one app screen to a PNG for inspection. It paints a sample picture to target/sample.png
 * and launches the chosen activity with a view intent that points at that file. It then lets the
 * main looper run so background work can post its results, draws the window's decor view into a
 * bitmap and writes that out. Native graphics mode makes the drawn pixels real, and the qualifiers
 * fix a 360x640 dp xhdpi screen.
 */
package com.rallarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts one activity of the app (-Dactivity=class name, the launcher by default) with a sample
 * picture as its data, and saves a picture of its window to target/screen-<name>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "com.rallarel.imageLib.Activities.MainActivity");
        // The target folder in the working directory must already exist, because FileOutputStream
        // doesn't create folders.
        File dir = new File(System.getProperty("user.dir"), "target");
        File sample = new File(dir, "sample.png");
        // A 600x400 steel-blue picture with a yellow circle of radius 150 at its centre, so any
        // crop or scaling shows up in the shot.
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        new Canvas(picture).drawCircle(300, 200, 150, paint);
        try (FileOutputStream out = new FileOutputStream(sample)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(sample));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // About two seconds in all. Each round runs the queued main-looper tasks and then sleeps,
        // so background threads can finish and post back.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The file is named after the activity's simple class name, so shots of different
        // activities don't overwrite each other.
        File file = new File(dir, "screen-" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}

/*
 * Builds a two-item popup of photo sources and starts the matching activity for a result. The menu
 * item id doubles as the request code, so the result handler can tell the sources apart. prepare
 * must run before the camera item is chosen, because it sets path and the content uri that the
 * capture intent writes to. Both are kept in this instance, so each prepare call replaces the
 * previous target.
 */
package com.rallarel.resources.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.rallarel.editor.R;

import java.io.File;

/**
 * Lets the user pick where a photo comes from: the camera (request 2, written to path) or the
 * gallery (request 0).
 */
public class CameraHelper {

    private static final int REQUEST_CAMERA = 2, REQUEST_GALLERY = 0;
    public final SourceMenu dialog = new SourceMenu();
    /** The file that the camera writes to. */
    public String path;
    private Uri uri;
    private final Activity activity;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    /** Makes a new file for the camera to write to. */
    public void prepare() {
        File file = new File(activity.getExternalFilesDir(null), "IMG_" + System.currentTimeMillis() + ".png");
        path = file.getPath();
        // The authority must match the FileProvider declared as packageName + .fileprovider, and
        // that provider's paths must cover the external files directory; otherwise getUriForFile
        // throws IllegalArgumentException.
        uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    public class SourceMenu implements PopupMenu.OnMenuItemClickListener {

        public void show(View anchor) {
            PopupMenu menu = new PopupMenu(activity, anchor);
            menu.getMenu().add(0, REQUEST_CAMERA, 0, R.string.source_camera);
            menu.getMenu().add(0, REQUEST_GALLERY, 1, R.string.source_gallery);
            menu.setOnMenuItemClickListener(this);
            menu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The write permission flag lets the camera app write to the content uri; the gallery
            // branch asks for any image from the shared media store.
            Intent intent = item.getItemId() == REQUEST_CAMERA
                    ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The item id becomes the request code, so the result arrives with 2 for the camera
            // and 0 for the gallery; after a camera result the picture is at path.
            activity.startActivityForResult(intent, item.getItemId());
            return true;
        }
    }
}

/*
 * Lists image files from one asset folder chosen by mode: 99 for "frames", 98 for "objects" and 97
 * for "stickers". It then serves them as resized bitmaps. decodeBitmap opens folderName plus the
 * file name, decodes it and resizes it through BitmapUtils.resizeBitmap, to 180 by 240 for mode 99
 * and 300 by 300 otherwise. Both getItem and getView decode from the asset on every call. With any
 * other mode, files stays null, count stays 0 and folderName stays empty.
 */
package com.rallarel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Zero unless the folder listing succeeds.
     */
    private int count;
    private LayoutInflater inflater;
    private int mode;

    /**
     * folderName belongs to this adapter, so each adapter decides the folder it reads
     * from.
     */
    public String folderName = "";


    public String[] files;


    public ImageAdapter(Context context, int mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mode = mode;

        if (mode == 99) {
            try {
                files = this.context.getAssets().list("frames");
                count = files.length;
                folderName = "frames";
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mode == 98) {
            try {
                files = this.context.getAssets().list("objects");
                count = files.length;
                folderName = "objects";
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mode == 97) {
            try {
                files = this.context.getAssets().list("stickers");
                count = files.length;
                folderName = "stickers";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure while opening, decoding or resizing is caught and gives null. Only an
     * IOException from closing the stream reaches the caller.
     */
    Bitmap decodeBitmap(final int i) throws IOException {
        WeakReference<Bitmap> bitmap = null;
        InputStream inputStream = null;

        try {

            inputStream = context.getAssets().open(folderName + File.separator + files[i]);
            if (inputStream != null) {
                WeakReference<Bitmap> decodedBitmapRef = new WeakReference<Bitmap>(BitmapFactory.decodeStream(inputStream));
                if (mode == 99) {
                    bitmap = BitmapUtils.resizeBitmap(decodedBitmapRef.get(), 180, 240);
                } else {
                    bitmap = BitmapUtils.resizeBitmap(decodedBitmapRef.get(), 300, 300);
                }
            }

            // If resizeBitmap returns null, this throws and the catch returns null.
            return bitmap.get();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on both the success path and the null-returning path, so the stream is closed
            // either way.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        try {
            return decodeBitmap(position);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The position itself serves as the id, so ids are unique only within one listing.
     */
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"NewApi", "ViewTag"})
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        AppCompatImageView imageView;
        // A newly inflated row stores a decoded bitmap as a keyed tag under IdRes.itemImage. The
        // image shown is then decoded again below.
        if (convertView == null) {
            v = inflater.inflate(LayoutIds.imageItem, parent, false);
            try {
                v.setTag(IdRes.itemImage, decodeBitmap(position));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        imageView = (AppCompatImageView) v.findViewById(IdRes.itemImage);

        try {
            Bitmap bmp = decodeBitmap(position);
            // A null bitmap leaves a reused row showing its previous image.
            if (bmp != null)
                imageView.setImageBitmap(bmp);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return v;
    }

}

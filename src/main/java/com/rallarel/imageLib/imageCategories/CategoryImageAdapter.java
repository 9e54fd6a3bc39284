/*
 * Lists image file names from the app's assets, shows them in a RecyclerView grid and returns the
 * tapped position to the calling activity. The category code picks the asset root: 99 reads
 * cards/<folder>, 98 reads stamps/<folder>, and 97 reads the stickers directory and ignores
 * folder. The constructor fills items and itemCount once. After that, onBindViewHolder turns each
 * name into an android_asset URI and loads it through Glide, and each holder's click listener ends
 * the hosting activity with a result.
 */
package com.rallarel.imageLib.imageCategories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rallarel.resources.AnimRes;
import com.rallarel.resources.DrawableRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;

import java.io.File;
import java.io.IOException;

public class CategoryImageAdapter extends RecyclerView.Adapter<CategoryImageAdapter.ImageViewHolder> {
    /**
     * Stays 0 when the code matches none of 97, 98 or 99 or when listing fails, so the grid has no
     * cells and onBindViewHolder never reads a null items array.
     */
    private int itemCount;
    private Context context;
    private int type = -1;
    private String folder = null;

    public String[] items = null;

    public CategoryImageAdapter(Context context, int type, String folder) {
        this.context = context;
        LayoutInflater.from(context);
        this.type = type;
        this.folder = folder;

        if (type == 99) {
            try {
                this.items = this.listFiles(folder);
                this.itemCount = this.items.length;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == 98) {
            try {
                this.items = this.listFiles(folder);
                this.itemCount = this.items.length;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == 97) {
            try {
                this.items = context.getAssets().list("stickers");
                this.itemCount = this.items.length;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty array on an I/O error or for codes other than 99 and 98, so the caller's
     * length read gives 0 rather than failing.
     */
    private String[] listFiles(String folder) {
        String[] files = new String[0];
        String fileRoot = "";

        try {
            if (this.type == 99) {
                fileRoot = "cards";
                files = context.getAssets().list(fileRoot + File.separator + folder);
            } else if (this.type == 98) {
                fileRoot = "stamps";
                files = context.getAssets().list(fileRoot + File.separator + folder);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return files;
    }

    private void loadImage(AppCompatImageView target, String folder, String file, int scaleWidth, int scaleHeight) {
        try {
            String assetPath = "";
            if (type == 99)
                assetPath = "cards" + File.separator + folder + File.separator + file;
            else if (type == 98)
                assetPath = "stamps" + File.separator + folder + File.separator + file;
            else if (type == 97)
                assetPath = "stickers" + File.separator + file;

            Uri uri = Uri.parse("file:///android_asset/" + assetPath);

            // Each cell is scaled to scaleWidth by scaleHeight and center-cropped. It shows the
            // placeholder drawable both while loading and when loading fails, and keeps original
            // and resized data in Glide's disk cache.
            RequestOptions requestOptions = new RequestOptions().centerCrop().override(scaleWidth, scaleHeight).placeholder(DrawableRes.placeholder)
                    .error(DrawableRes.placeholder).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
            Glide.with(this.context)
                    .load(uri)
                    .apply(requestOptions)
                    .into(target);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        loadImage(holder.imageView, this.folder, this.items[position], 200, 200);

    }


    @Override
    public CategoryImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Each new holder also turns off focus on the parent RecyclerView, in both normal and
        // touch mode.
        CategoryImageAdapter.ImageViewHolder vh = new CategoryImageAdapter.ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_category_image, parent, false));
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return vh;
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public long getItemId(int position) {
        // Reports the position as the id; items is fixed after construction, so a position keeps
        // pointing at the same file.
        return position;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(IdRes.image_view);
            RelativeLayout relativeLayout = itemView.findViewById(IdRes.item_layout);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result carries the adapter position as "id" and the category folder as
                    // "category", so the caller must resolve the position against the same listing
                    // order to find the file. The cast of context to Activity relies on the
                    // fragment passing its ImageCategoriesActivity.
                    int index = ImageViewHolder.this.getAdapterPosition();
                    Intent intent = new Intent();
                    intent.putExtra("id", index);
                    intent.putExtra("category", folder);
                    Activity activity = (Activity) context;
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    activity.overridePendingTransition(AnimRes.close_enter, AnimRes.close_exit);
                }
            });
        }
    }
}

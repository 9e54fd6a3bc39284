/*
 * Shows images from the app's assets under shaders/<folder> as 50 by 50 thumbnails and keeps one
 * row highlighted as the selection. Binding loads each image through Glide and gives the frame the
 * selected background only when its position equals selectedPosition. A tap moves the highlight by
 * notifying the old and new rows, then hands the folder and file name to the context, which must
 * implement TextSelectListener.
 */
package com.rallarel.textDecorator;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rallarel.resources.ColorRes;
import com.rallarel.resources.DrawableRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;

import java.io.File;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    /**
     * Row index whose frame gets the highlight; a value matching no row leaves every frame
     * transparent.
     */
    int selectedPosition = 500;
    String[] files;
    Context context;
    String folder;

    public ThumbnailAdapter(Context context, String folder, String[] files) {
        this.context = context;
        this.files = files;
        this.folder = folder;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.thumbnail_item, parent, false);
        ThumbnailHolder holder = new ThumbnailHolder(view);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return holder;


    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, final int position) {
        loadThumbnail(holder.thumbnail, folder, files[position], 50, 50);
        // The non-selected branch resets the frame to transparent, because a recycled holder may
        // still carry an earlier highlight.
        if (selectedPosition == position)
            holder.frame.setBackgroundColor(context.getResources().getColor(ColorRes.selected_background));
        else
            holder.frame.setBackgroundColor(Color.TRANSPARENT);
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is notified first with the old index, then the assignment inside the
                // second call switches to the new one. For example, moving from 2 to 5 rebinds row
                // 2 cleared and row 5 highlighted. The context is then cast to TextSelectListener,
                // which throws ClassCastException if it does not implement it.
                notifyItemChanged(selectedPosition);
                notifyItemChanged(selectedPosition = position);
                ((TextSelectListener) context).applyShaderFromAsset(folder, files[position]);
            }
        });
    }

    /**
     * Rebinds every row, since the previously highlighted position is not tracked here.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    private void loadThumbnail(ImageView thumbnail, String folder, String fileName, int x, int y) {
        try {
            String path = "shaders" + File.separator + folder + File.separator + fileName;
            // override decodes to the 50 by 50 size passed from binding, with centerCrop filling
            // it; the placeholder shows while loading and on error.
            RequestOptions options = new RequestOptions()
                    .centerCrop().override(x, y);
            options = options.placeholder(DrawableRes.thumbnail_placeholder)
                    .error(DrawableRes.thumbnail_placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);

            // Glide loads asynchronously, so load failures reach the error drawable rather than
            // this catch.
            Glide.with(context)
                    .load(Uri.parse("file:///android_asset/" + path))
                    .apply(options)
                    .into(thumbnail);
        } catch (Exception e) {
            // a thumbnail that fails to load is left empty
        }
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout frame;


        public ThumbnailHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(IdRes.thumbnail_image);
            frame = (RelativeLayout) itemView.findViewById(IdRes.thumbnail_frame);
        }
    }
}

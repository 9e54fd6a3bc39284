/*
 * Shows a list of GalleryItem objects as square cells. Each cell's bitmap is loaded from the
 * item's image field through BitmapUtils.loadBitmap and sized from the screen width that
 * DisplayHelper reports. Each cell has two image views whose taps report the cell's position to
 * optional listeners. The one for onItemLongClick also fires on an ordinary click of
 * longClickView. getItem and getItemId return null and 0, so callers work with positions only.
 */
package com.rallarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.resources.models.GalleryItem;
import com.rallarel.utils.BitmapUtils;
import com.rallarel.utils.DisplayHelper;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Stored by reference, not copied, so the count follows the caller's list.
     */
    private ArrayList<GalleryItem> items;
    private LayoutInflater inflater;
    int[] displaySize;


    public ThumbnailAdapter(Activity activity, String previousActivity, ArrayList<GalleryItem> items) {
        DisplayHelper displayHelper = new DisplayHelper();
        // getView sizes every cell from displaySize[0].
        displaySize = displayHelper.getScreenSize(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;

    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells instead of an exception.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        ItemViewHolder holder;

        // A holder is built once per new view and kept as its tag. The line after the if reads it
        // back for new and reused views alike.
        if (view == null) {
            view = inflater.inflate(LayoutIds.thumbnailItem, null);
            holder = new ItemViewHolder();
            holder.container = (RelativeLayout) view.findViewById(IdRes.thumbnailContainer);
            holder.imageView = (ImageView) view.findViewById(IdRes.thumbnailImage);
            holder.clickView = (ImageView) view.findViewById(IdRes.clickButton);
            holder.longClickView = (ImageView) view.findViewById(IdRes.longClickButton);
            view.setTag(holder);
        }

        holder = (ItemViewHolder) view.getTag();

        if (items.size() > 0) {
            // A failure to load the bitmap or set the size is printed and leaves the cell with its
            // previous image and size.
            try {
                holder.imageView.setImageBitmap(BitmapUtils.loadBitmap(items.get(position).image));
                // Square cell at half of displaySize[0]: 1080 gives 540 by 540, and integer
                // division makes 1081 give 540 as well.
                holder.container.setLayoutParams(new RelativeLayout.LayoutParams((displaySize[0] * 50) / 100, (displaySize[0] * 50) / 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Listeners are set again on each bind, so a reused view reports its current position, not
        // the one it was created for.
        holder.clickView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Taps are dropped until a listener is set.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }

            }
        });

        // An ordinary click listener is used here, so onItemLongClick fires on a single tap of
        // longClickView.
        holder.longClickView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(position);
                }

            }
        });
        return view;
    }

    static class ItemViewHolder {
        RelativeLayout container;
        ImageView imageView;
        ImageView clickView;
        ImageView longClickView;

    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

/*
 * Feeds a GridView from a map of names to picture URLs. Each cell is one ImageView that is set up
 * once when it is created and reused after that, and every getView call asks Glide to load the URL
 * at that index into the cell.
 */
package com.qualemex.vehiclesounds.adapters;

import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Adapter of both grids: one picture per map entry, in the map's own index order, so that a
 * position is turned back into its key with keyAt(position).
 */
public class GridViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayMap<String, String> imageMap;

    public GridViewAdapter(Context context, ArrayMap<String, String> imageMap) {
        this.context = context;
        this.imageMap = imageMap;
    }

    @Override
    public int getCount() {
        return imageMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives the picture URL, not the name; the name at the same position comes from the map's
        // keyAt.
        return imageMap.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its size and scale type, so only a new one is set up below, but
        // every call still reloads the picture.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Converts 150 density-independent pixels to pixels: on a screen of density 2, a cell
            // is 300 px high.
            int size = (int) (150 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        Glide.with(context.getApplicationContext())
                .load(imageMap.valueAt(position))
                .into(imageView);

        return imageView;
    }
}

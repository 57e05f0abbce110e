/*
 * Backs a grid of icon bitmaps in which one position is marked as selected. getView draws each
 * cell from the list and colours the cell whose position equals selectedPosition.
 */
package com.pelralia.bachmannsmart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The icons to pick from, one cell each; the selected one stands on a coloured background.
 */
public class IconGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Bitmap> icons;
    /**
     * Starts at 0, so the first icon shows as selected until this is set otherwise; a value
     * outside 0 to count-1 marks no cell.
     */
    private int selectedPosition;

    public IconGridAdapter(Context context, List<Bitmap> icons) {
        this.context = context;
        this.icons = icons;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; the grid shows the change after the adapter redraws, for example
        // after notifyDataSetChanged.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused, so the background below is set on every call; otherwise
        // a reused cell would keep its old highlight.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setImageBitmap(icons.get(position));
        view.setPadding(8, 8, 8, 8);
        view.setBackgroundColor(position == selectedPosition ? Color.rgb(0xCF, 0xD8, 0xDC) : Color.TRANSPARENT);
        return view;
    }
}

/*
 * Shows a fixed list of label and value pairs, one row each, and getView reads each pair by
 * position. The list is held as given, not copied.
 */
package com.torralia.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torralia.android.app.R;

import java.util.List;

/**
 * Rows of label and value for the State Game Land detail dialog.
 */
public class MarkerPropertiesAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * This is the caller's own list; if the caller changes it later, the adapter must be told with
     * notifyDataSetChanged.
     */
    private final List<Item> mItems;

    public MarkerPropertiesAdapter(Context context, List<Item> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list offers no old one to reuse; both texts are then
            // overwritten.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_row_marker_property, parent, false);
        }
        Item item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.label)).setText(item.label);
        ((TextView) convertView.findViewById(R.id.value)).setText(item.value);
        return convertView;
    }

    /**
     * An immutable pair; getView reads its private fields directly, which the enclosing class is
     * allowed to do.
     */
    public static class Item {

        private final String label;
        private final String value;

        public Item(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }
}

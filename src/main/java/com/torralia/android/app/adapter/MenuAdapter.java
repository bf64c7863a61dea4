/*
 * Supplies a grid with one cell per NavItem. getView inflates a cell only when none is reused,
 * then sets its icon resource and title from the item at that position. The item list is held as
 * given, and each item's id is its position.
 */
package com.torralia.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.model.NavItem;

import java.util.List;

/**
 * Home grid: one cell per NavItem with its icon and title.
 */
public class MenuAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<NavItem> mItems;

    public MenuAdapter(Context context, List<NavItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public NavItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused cell gets both its icon and its title set again, so it always matches its
            // current position.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_row_menu, parent, false);
        }
        NavItem item = mItems.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIconResId());
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        return convertView;
    }
}

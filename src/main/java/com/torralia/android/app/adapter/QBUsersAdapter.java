/*
 * Lists QuickBlox users, each with a check box. The checked state is kept apart from the views,
 * keyed by user id, so it survives row reuse. update() replaces the users and checks those found
 * among the keys of the last party. Each tap on a box stores the new state and reports it, with
 * the user, to OnCheckChangedListener.
 */
package com.torralia.android.app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quickblox.users.model.QBUser;
import com.torralia.android.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * QuickBlox users to pick for the party: each row has the user's name and a check box.
 */
public class QBUsersAdapter extends BaseAdapter {

    public interface OnCheckChangedListener {
        void onCheckChanged(boolean isChecked, QBUser item);
    }

    private final Context mContext;
    private final OnCheckChangedListener mListener;
    private final List<QBUser> mItems = new ArrayList<>();
    /**
     * Checked state by user id.
     */
    private final SparseBooleanArray mChecked = new SparseBooleanArray();

    public QBUsersAdapter(Context context, OnCheckChangedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public QBUser getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_row_user, parent, false);
        }
        final QBUser user = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getFullName());
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        // Restores the stored state; a user id missing from the map reads as false, so that user
        // shows unchecked.
        checkBox.setChecked(mChecked.get(user.getId()));
        // This is a click listener, not a checked-change listener, so the setChecked call made
        // while binding does not notify mListener.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state.
                mChecked.put(user.getId(), checkBox.isChecked());
                mListener.onCheckChanged(checkBox.isChecked(), user);
            }
        });
        return convertView;
    }

    /**
     * Shows the given users; those whose ids are keys of lastParty start checked.
     */
    public void update(List<QBUser> users, SparseIntArray lastParty) {
        mItems.clear();
        mItems.addAll(users);
        // Cleared first, so checks of users no longer listed are dropped.
        mChecked.clear();
        for (QBUser user : users) {
            // Only the keys of lastParty matter and its int values are ignored. For example, with
            // users 5 and 7 and lastParty holding key 7, user 5 starts unchecked and user 7 starts
            // checked.
            mChecked.put(user.getId(), lastParty.indexOfKey(user.getId()) >= 0);
        }
        notifyDataSetChanged();
    }
}

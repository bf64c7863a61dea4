/*
 * Backs the list of saved contacts. update() copies a new list into the adapter's own list and
 * redraws it, and getView fills each new or reused row from the contact at that position. Each
 * row's delete button passes only the phone number to OnContactRemoveListener. The adapter never
 * removes a row by itself, so the row stays until update() is called with a list that lacks it.
 */
package com.torralia.android.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.helper.OnContactRemoveListener;
import com.torralia.android.app.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved contacts for the swipe list. The front view shows the contact; the back view holds the
 * delete button, which passes the contact's phone number to the listener.
 */
public class ContactsAdapter extends BaseAdapter {

    private final Context mContext;
    private final OnContactRemoveListener mListener;
    /**
     * The adapter owns this list: update() clears it and refills it, so later changes to the
     * caller's list do not show here.
     */
    private final List<Contact> mItems = new ArrayList<>();

    public ContactsAdapter(Context context, OnContactRemoveListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Contact getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow a contact when update() reorders or
        // removes rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still holds the previous contact's views, so every field below is set again
        // on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_row_contact, parent, false);
        }
        final Contact contact = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.number)).setText(contact.getPhoneNumber());
        ((TextView) convertView.findViewById(R.id.email)).setText(contact.getEmail());
        // An empty or null photo string sets a null URI, which clears the image instead of leaving
        // a reused row's old photo.
        String photo = contact.getPhotoUri();
        ((ImageView) convertView.findViewById(R.id.photo)).setImageURI(TextUtils.isEmpty(photo) ? null : Uri.parse(photo));
        // The click listener is replaced on every bind, so a reused row's button always refers to
        // the contact it now shows.
        convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onContactRemove(contact.getPhoneNumber());
            }
        });
        return convertView;
    }

    /**
     * Replaces the rows with the given contacts.
     */
    public void update(List<Contact> contacts) {
        mItems.clear();
        mItems.addAll(contacts);
        // notifyDataSetChanged makes the list ask for getCount and getView again.
        notifyDataSetChanged();
    }
}

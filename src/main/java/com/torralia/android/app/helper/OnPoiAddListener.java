package com.torralia.android.app.helper;

public interface OnPoiAddListener {

    /**
     * Called on add with the item's position, whether it reacts to clicks, and a user name.
     */
    void onAdd(int position, boolean clickable, String userName);
}

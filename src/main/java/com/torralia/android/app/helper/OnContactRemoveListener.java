package com.torralia.android.app.helper;

public interface OnContactRemoveListener {
    /**
     * Receives the user id of the contact to remove.
     */
    void onContactRemove(String userId);
}

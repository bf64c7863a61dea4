package com.torralia.android.app.helper;

public interface OnContactRemoveListener {
    /**
     * Receives the phone number of the contact to remove.
     */
    void onContactRemove(String phone);
}

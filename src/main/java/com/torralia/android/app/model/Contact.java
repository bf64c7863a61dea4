package com.torralia.android.app.model;

import android.text.TextUtils;

/**
 * An emergency contact picked from the phone's contacts. Email and photo may be null.
 */
public class Contact {

    private final String name;
    private final String phoneNumber;
    private final String email;
    private final String photoUri;

    public Contact(String name, String phoneNumber, String email, String photoUri) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.photoUri = photoUri;
    }

    /**
     * A contact needs a name and a phone number to be stored.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNumber);
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    /**
     * Row text of the call dialog, e.g. "John Smith (555-0100)".
     */
    @Override
    public String toString() {
        return String.format("%s (%s)", name, phoneNumber);
    }
}

package com.torralia.android.app.model;

/**
 * Name and status of a party member shown on the tracker map.
 */
public class QBUserData {

    private final String userName;
    private final String status;

    public QBUserData(String userName, String status) {
        this.userName = userName;
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }
}

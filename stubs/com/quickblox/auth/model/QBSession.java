// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.auth.model;

public class QBSession {

    private final String token;

    public QBSession(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

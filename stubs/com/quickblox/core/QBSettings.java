// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.core;

/**
 * The application's keys; a session can only be created once they are set.
 */
public class QBSettings {

    private static final QBSettings INSTANCE = new QBSettings();

    String applicationId;
    String authorizationKey;
    String authorizationSecret;

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public void fastConfigInit(String applicationId, String authorizationKey, String authorizationSecret) {
        this.applicationId = applicationId;
        this.authorizationKey = authorizationKey;
        this.authorizationSecret = authorizationSecret;
    }
}

// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.auth.model;

public class QBProvider {

    public static final String FACEBOOK = "facebook";
}

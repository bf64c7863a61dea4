// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.messages.model;

public enum QBEnvironment {
    DEVELOPMENT
}

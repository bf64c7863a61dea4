// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.chat.model;

public enum QBDialogType {
    PUBLIC_GROUP
}

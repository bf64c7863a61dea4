// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.messages.model;

public class QBDevice {

    private final String id;

    public QBDevice(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

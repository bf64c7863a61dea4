// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.messages.model;

public class QBSubscription {

    private final Integer id;
    private final QBDevice device;

    public QBSubscription(Integer id, QBDevice device) {
        this.id = id;
        this.device = device;
    }

    public Integer getId() {
        return id;
    }

    public QBDevice getDevice() {
        return device;
    }
}

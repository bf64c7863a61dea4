// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.location.request;

/**
 * Which users' locations to get (all when not set). getUserIds is read by the in-memory server.
 */
public class QBLocationRequestBuilder {

    private Integer[] userIds;

    public void setUserIds(Integer... userIds) {
        this.userIds = userIds;
    }

    public Integer[] getUserIds() {
        return userIds;
    }
}

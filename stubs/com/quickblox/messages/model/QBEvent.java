// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

/**
 * A notification to users. The getters let the host read the events the server keeps.
 */
public class QBEvent {

    private QBNotificationType notificationType;
    private QBEnvironment environment;
    private String message;
    private StringifyArrayList<Integer> userIds;

    public void setNotificationType(QBNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StringifyArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(StringifyArrayList<Integer> userIds) {
        this.userIds = userIds;
    }
}

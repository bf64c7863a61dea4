// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.chat.model;

import java.util.HashMap;
import java.util.Map;

public class QBChatMessage {

    private String body;
    private final Map<String, String> properties = new HashMap<>();
    private Integer senderId;
    private long dateSent;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Integer getSenderId() {
        return senderId;
    }

    /** Set by the chat when the message is sent. */
    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    /** Seconds since the epoch. */
    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }
}

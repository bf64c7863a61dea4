/*
 * Implements the QuickBlox message listener with methods that do nothing, so a subclass can
 * override only the callbacks it cares about.
 */
package com.torralia.android.app.helper;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;

/**
 * Message listener with empty callbacks; subclasses override the ones they need.
 */
public class SimpleQBMessageListener<T extends QBChat> implements QBMessageListener<T> {
    /**
     * Messages, errors, and delivery or read notices that reach these empty bodies without an
     * override are dropped.
     */
    @Override
    public void processMessage(T chat, QBChatMessage chatMessage) {

    }

    @Override
    public void processError(T chat, QBChatException error, QBChatMessage originMessage) {

    }

    @Override
    public void processMessageDelivered(T chat, String messageID) {

    }

    @Override
    public void processMessageRead(T chat, String messageID) {

    }
}

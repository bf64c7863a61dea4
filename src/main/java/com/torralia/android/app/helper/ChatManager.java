package com.torralia.android.app.helper;

import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * Sending message to chat
 */
public interface ChatManager {
    /**
     * Sends QuickBlox chat message.
     *
     * @param message message.
     * @throws XMPPException
     * @throws org.jivesoftware.smack.SmackException.NotConnectedException
     */
    void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException;

    /**
     * Releases the chat manager.
     *
     * @throws XMPPException
     */
    void release() throws XMPPException;
}

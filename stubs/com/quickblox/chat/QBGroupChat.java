// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.chat;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBServer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * A room as one connection sees it. A message sent to the room reaches the listeners of every
 * chat that has joined it, the sender's included.
 */
public class QBGroupChat extends QBChat {

    final String roomJid;
    private final QBChatService service;
    private final List<QBMessageListener<QBGroupChat>> listeners = new ArrayList<>();

    QBGroupChat(String roomJid, QBChatService service) {
        this.roomJid = roomJid;
        this.service = service;
    }

    /**
     * Joins the room. The history asked for is not replayed: saved messages are read through
     * QBChatService.getDialogMessages.
     */
    public void join(DiscussionHistory history, QBEntityCallbackImpl<Void> callback) {
        QBServer.answer(callback, () -> {
            if (!service.isLoggedIn()) {
                throw new QBServer.Failure("Not logged in to chat");
            }
            QBServer.join(roomJid, this);
            return null;
        });
    }

    public void leave() throws XMPPException, SmackException.NotConnectedException {
        if (!service.isLoggedIn()) {
            throw new SmackException.NotConnectedException();
        }
        QBServer.leave(roomJid, this);
    }

    /**
     * Sends as the logged-in user; the room keeps the message when its property
     * save_to_history is "1". A chat that has not joined gets processError.
     */
    public void sendMessage(final QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        if (!service.isLoggedIn()) {
            throw new SmackException.NotConnectedException();
        }
        message.setSenderId(service.userId());
        if (message.getDateSent() == 0) {
            message.setDateSent(System.currentTimeMillis() / 1000L);
        }
        try {
            for (QBGroupChat chat : QBServer.send(roomJid, this, message)) {
                chat.deliver(message);
            }
        } catch (final QBServer.Failure e) {
            for (final QBMessageListener<QBGroupChat> listener : new ArrayList<>(listeners)) {
                QBServer.post(() -> listener.processError(this, new QBChatException(e.getMessage()), message));
            }
        }
    }

    public void addMessageListener(QBMessageListener<QBGroupChat> listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(QBMessageListener<QBGroupChat> listener) {
        listeners.remove(listener);
    }

    private void deliver(final QBChatMessage message) {
        for (final QBMessageListener<QBGroupChat> listener : new ArrayList<>(listeners)) {
            QBServer.post(() -> listener.processMessage(this, message));
        }
    }
}

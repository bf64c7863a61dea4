// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.chat;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBServer;

import java.util.HashMap;
import java.util.Map;

public class QBGroupChatManager {

    private final QBChatService service;
    private final Map<String, QBGroupChat> chats = new HashMap<>();

    QBGroupChatManager(QBChatService service) {
        this.service = service;
    }

    /**
     * The connection's chat in that room (one per room).
     */
    public QBGroupChat createGroupChat(String roomJid) {
        QBGroupChat chat = chats.get(roomJid);
        if (chat == null) {
            chat = new QBGroupChat(roomJid, service);
            chats.put(roomJid, chat);
        }
        return chat;
    }

    /**
     * Creates the dialog on the server, which gives it a room JID.
     */
    public void createDialog(QBDialog dialog, QBEntityCallbackImpl<QBDialog> callback) {
        QBServer.answer(callback, () -> QBServer.createDialog(dialog));
    }

    void leaveAll() {
        for (QBGroupChat chat : chats.values()) {
            QBServer.leave(chat.roomJid, chat);
        }
    }
}

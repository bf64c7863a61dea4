// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T extends QBChat> {

    void processMessage(T chat, QBChatMessage message);

    void processError(T chat, QBChatException error, QBChatMessage originMessage);

    void processMessageDelivered(T chat, String messageID);

    void processMessageRead(T chat, String messageID);
}

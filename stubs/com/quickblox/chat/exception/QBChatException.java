// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.chat.exception;

public class QBChatException extends Exception {

    public QBChatException(String message) {
        super(message);
    }
}

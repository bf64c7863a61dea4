// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBServer;

public class QBAuth {

    public static void createSession(QBEntityCallbackImpl<QBSession> callback) {
        QBServer.answer(callback, QBServer::createSession);
    }
}

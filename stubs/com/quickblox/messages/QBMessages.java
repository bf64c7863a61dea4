// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.messages;

import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBServer;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBSubscription;

import java.util.ArrayList;

/**
 * Push subscriptions of the signed-in user's devices, and push events (kept by the server with
 * their recipients).
 */
public class QBMessages {

    public static void subscribeToPushNotificationsTask(String registrationId, String deviceId, QBEnvironment environment,
            QBEntityCallbackImpl<ArrayList<QBSubscription>> callback) {
        QBServer.answer(callback, () -> QBServer.subscribe(registrationId, deviceId, environment));
    }

    public static void getSubscriptions(QBEntityCallbackImpl<ArrayList<QBSubscription>> callback) {
        QBServer.answer(callback, QBServer::subscriptions);
    }

    public static void deleteSubscription(int id, QBEntityCallbackImpl<Void> callback) {
        QBServer.answer(callback, () -> QBServer.deleteSubscription(id));
    }

    public static void createEvent(QBEvent event, QBEntityCallbackImpl<QBEvent> callback) {
        QBServer.answer(callback, () -> QBServer.createEvent(event));
    }
}

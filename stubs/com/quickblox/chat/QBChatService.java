// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.chat;

import android.content.Context;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBServer;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;

import java.util.ArrayList;

/**
 * The app's chat connection. It exists between init and destroy; login takes the user with a
 * session token of that user as password.
 */
public class QBChatService {

    private final QBGroupChatManager groupChatManager = new QBGroupChatManager(this);
    private Integer userId;

    private QBChatService() {
    }

    public static void init(Context context) {
        if (QBServer.chatService() == null) {
            QBServer.setChatService(new QBChatService());
        }
    }

    public static boolean isInitialized() {
        return QBServer.chatService() != null;
    }

    public static QBChatService getInstance() {
        return QBServer.chatService();
    }

    public boolean isLoggedIn() {
        return userId != null;
    }

    public void login(final QBUser user, QBEntityCallbackImpl<Void> callback) {
        QBServer.answer(callback, () -> {
            userId = QBServer.chatUser(user);
            return null;
        });
    }

    public void startAutoSendPresence(int seconds) throws SmackException.NotLoggedInException {
        if (userId == null) {
            throw new SmackException.NotLoggedInException();
        }
    }

    /**
     * Leaves every room and closes the connection; isInitialized is false afterwards.
     */
    public void destroy() {
        groupChatManager.leaveAll();
        userId = null;
        if (QBServer.chatService() == this) {
            QBServer.setChatService(null);
        }
    }

    public QBGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    Integer userId() {
        return userId;
    }

    /**
     * Dialogs of that type, filtered by builder.in("name", ...).
     */
    public static void getChatDialogs(QBDialogType type, QBRequestGetBuilder builder,
            QBEntityCallbackImpl<ArrayList<QBDialog>> callback) {
        QBServer.answer(callback, () -> QBServer.dialogs(type, builder));
    }

    /**
     * Saved messages of the dialog by send time, newest first with sortDesc("date_sent"), at most
     * setPagesLimit of them.
     */
    public static void getDialogMessages(QBDialog dialog, QBRequestGetBuilder builder,
            QBEntityCallbackImpl<ArrayList<QBChatMessage>> callback) {
        QBServer.answer(callback, () -> QBServer.dialogMessages(dialog, builder));
    }
}

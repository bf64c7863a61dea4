package com.torralia.android.app.utility;

import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;

import java.util.List;

import org.jivesoftware.smackx.muc.DiscussionHistory;

public final class QBChatUtils
{
    /* Private constructor prevents this class from being instantiated! */
    private QBChatUtils() { }

    /**
     * Checks whether current user is logged to {@link QBChatService}.
     *
     * @return TRUE if user is already logged in, FALSE otherwise.
     */
    public static boolean isUserLoggedIn()
    {
        // isInitialized is checked first so getInstance is never reached before the service is set
        // up.
        return QBChatService.isInitialized() && QBChatService.getInstance().isLoggedIn();
    }

    /**
     * Creates {@link QBDialog} object based on logged user's QuickBlox ID.
     *
     * @param loggedUserId current logged user QuickBlox ID.
     *
     * @return {@link com.quickblox.chat.model.QBDialog} object.
     */
    public static QBDialog createQBDialog(int loggedUserId)
    {
        // The name is the user ID as decimal text; for example, 42 becomes "42".
        QBDialog qbDialog = new QBDialog();
        qbDialog.setName(String.valueOf(loggedUserId));
        qbDialog.setType(QBDialogType.PUBLIC_GROUP);
        return qbDialog;
    }

    /**
     * Creates {@link org.jivesoftware.smackx.muc.DiscussionHistory} object that
     * requests no messages from the chat history.
     *
     * @return {@link org.jivesoftware.smackx.muc.DiscussionHistory} object.
     */
    public static DiscussionHistory getHistory()
    {
        DiscussionHistory history = new DiscussionHistory();

        // Here, we limit the number of messages to get from history to '0'.
        //
        history.setMaxStanzas(0);

        return history;
    }

    /**
     * Sends Push Message to selected Occupants (QuickBlox user ID).
     *
     * @param tag current request tag for logging.
     * @param message push notification text.
     * @param partyUsers party occupants.
     */
    public static void sendPushMessage(final String tag, String message, Integer[] partyUsers)
    {
        // Sent asynchronously, so the caller gets no result. Outcomes go only to L, which discards
        // them.
        QBEvent event = new QBEvent();
        event.setNotificationType(QBNotificationType.PUSH);
        event.setEnvironment(QBEnvironment.DEVELOPMENT);
        event.setMessage(message);

        // All occupants go into the recipient list of a single event.
        StringifyArrayList<Integer> userIds = new StringifyArrayList<>();
        userIds.add(partyUsers);
        event.setUserIds(userIds);

        QBMessages.createEvent(event, new QBEntityCallbackImpl<QBEvent>()
        {
            @Override
            public void onSuccess(QBEvent qbEvent, Bundle bundle)
            {
                L.warning(tag, "Push notification sent");
            }

            @Override
            public void onError(List<String> strings)
            {
                // Only the first error is included in the message.
                L.warning(tag, "Unable to send push notification: " + strings.get(0));
            }
        });
    }

}

// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.users;

import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBServer;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class QBUsers {

    /**
     * Signs the session in as the user of the social account the token belongs to; the first
     * sign-in of an account creates its user. accessTokenSecret is not used by Facebook.
     */
    public static void signInUsingSocialProvider(String socialProvider, String accessToken,
            String accessTokenSecret, QBEntityCallbackImpl<QBUser> callback) {
        QBServer.answer(callback, () -> QBServer.signIn(socialProvider, accessToken));
    }

    public static void getUsersByFacebookId(Collection<String> facebookIds, QBPagedRequestBuilder requestBuilder,
            QBEntityCallbackImpl<ArrayList<QBUser>> callback) {
        QBServer.answer(callback, () -> QBServer.usersByFacebookIds(facebookIds));
    }
}

// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.core.server;

import com.quickblox.core.QBServer;
import com.quickblox.core.exception.BaseServiceException;

/**
 * The app's side of the session: its token.
 */
public class BaseService {

    private static final BaseService INSTANCE = new BaseService();

    public static BaseService getBaseService() {
        return INSTANCE;
    }

    public String getToken() throws BaseServiceException {
        String token = QBServer.token();
        if (token == null) {
            throw new BaseServiceException("No session: create one with QBAuth.createSession");
        }
        return token;
    }
}

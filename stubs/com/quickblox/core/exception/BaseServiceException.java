// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.core.exception;

public class BaseServiceException extends Exception {

    public BaseServiceException(String message) {
        super(message);
    }
}

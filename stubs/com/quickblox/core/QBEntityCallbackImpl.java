// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

/**
 * Answer of a request, called on the main looper: onSuccess(result, params) for requests that
 * return an entity, onSuccess() for those that return none, onError with the server's messages.
 */
public class QBEntityCallbackImpl<T> {

    public void onSuccess(T result, Bundle params) {
    }

    public void onSuccess() {
    }

    public void onError(List<String> errors) {
    }
}

/*
 * Asks Google Cloud Messaging for a registration id for one sender id as a RoboSpice request, and
 * returns the id as a string, or null when registration throws.
 */
package com.torralia.android.app.gcm.request;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torralia.android.app.AppController;
import com.torralia.android.app.utility.L;
import com.octo.android.robospice.request.SpiceRequest;

/**
 * Requests a GCM registration id; yields null when registration fails.
 */
public class GcmRegistrationRequest extends SpiceRequest<String> {

    private final static String TAG = GcmRegistrationRequest
            .class.getSimpleName();

    private String mSenderId;

    public GcmRegistrationRequest(String senderId) {
        // Declares String as the result type RoboSpice uses for this request.
        super(String.class);
        this.mSenderId = senderId;
    }

    @Override
    public String loadDataFromNetwork() {
        GoogleCloudMessaging gcm = GoogleCloudMessaging
                .getInstance(AppController.getContext());

        String result = null;

        // Any exception is logged and swallowed, so callers get a null result instead of a request
        // failure.
        try {
            result = gcm.register(mSenderId);
        } catch (Exception e) {
            L.error(TAG, String.format(
                    "Unable to obtain registration id (%s)", e.getMessage()));
        }

        return result;
    }

}

// Stand-in of the Google Play services app (com.google.android.gms.gcm.GoogleCloudMessaging): registration
// ids are made locally from the app and the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        return sInstance;
    }

    /**
     * The registration id of this app for these senders: the same input always gives the same id.
     */
    public String register(String... senderIds) throws IOException {
        String input = mContext.getPackageName() + ":" + TextUtils.join(",", senderIds);
        return Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}

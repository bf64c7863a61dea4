/*
 * Shows toasts with the application context from AppController, so they need no activity; the text
 * can be given directly or as a string resource id.
 */
package com.torralia.android.app.utility;

import android.content.Context;
import android.widget.Toast;

import com.torralia.android.app.AppController;

/**
 * This class is used for displaying various type of messages using {@link Toast}.
 */
public final class MessageUtils
{
    public static void showMessage(String message)
    {
        Context context = AppController.getContext();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration is passed straight to Toast, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showMessage(String message, int duration)
    {
        Context context = AppController.getContext();
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Toast looks up resId in the app's resources; an unknown id throws
     * Resources.NotFoundException.
     */
    public static void showMessage(int resId)
    {
        Context context = AppController.getContext();
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(int resId, int duration)
    {
        Context context = AppController.getContext();
        Toast.makeText(context, resId, duration).show();
    }

}

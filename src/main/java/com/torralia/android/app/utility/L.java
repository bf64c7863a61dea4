package com.torralia.android.app.utility;

/**
 * Logging entry points for various types of information.
 * All methods are no-ops in this build.
 */
public final class L
{
    /**
     * Every method has an empty body, so all log calls are discarded, though callers still build
     * their message strings.
     */
    public static void info(String tag, String message)
    {
    }

    public static void warning(String tag, String message)
    {
    }

    public static void error(String tag, String message)
    {
    }

    public static void debug(String tag, String message)
    {
    }

    public static void verbose(String tag, String message)
    {
    }

}

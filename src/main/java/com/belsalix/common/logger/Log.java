/*
 * Forwards error messages to android.util.Log.e with the same tag and text.
 */
package com.belsalix.common.logger;

/**
 * The app's logging entry point; it writes to the Android log.
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}

/*
 * Forwards debug, verbose and info messages to android.util.Log under the given tag.
 */
package com.lanveria.app.debug;

/**
 * The shell's log, written to android.util.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        // String.valueOf makes a null message log as the text null.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}

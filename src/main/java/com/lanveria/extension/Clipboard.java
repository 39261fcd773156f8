/*
 * Looks up the system ClipboardManager from the given activity and keeps it in a static field.
 * Each init replaces the one stored before.
 */
package com.lanveria.extension;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Holds the system clipboard for the game.
 */
public class Clipboard {
    private static ClipboardManager clipboardManager;

    public static void init(Activity activity) {
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}

/*
 * Shows toasts through one shared instance. The two-argument show uses the short duration.
 */
package com.lanveria.app.debug;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static final ToastUtil instance = new ToastUtil();

    public static ToastUtil getInstance() {
        return instance;
    }

    public void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public void show(Context context, String msg, int duration) {
        // Must be called on a thread that has a Looper, as Toast.makeText requires.
        Toast.makeText(context, msg, duration).show();
    }
}

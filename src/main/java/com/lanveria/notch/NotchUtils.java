/*
 * Controls whether the game window draws into the display cutout and hides the status and
 * navigation bars. The cutout setting is guarded by a switch that starts off, so
 * setNotchSwitch(true) must come before setNotchEnable has any effect.
 */
package com.lanveria.notch;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets the game draw into the display cutout when the switch is on, and hides the system bars.
 */
public class NotchUtils {
    private static final NotchUtils instance = new NotchUtils();
    private boolean notchSwitch;

    public static NotchUtils getInstance() {
        return instance;
    }

    public void setNotchSwitch(boolean on) {
        notchSwitch = on;
    }

    public void setNotchEnable(Window window, boolean enable) {
        // layoutInDisplayCutoutMode exists only from API 28 (P). Older devices and a switched-off
        // notch leave the window unchanged.
        if (!notchSwitch || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // SHORT_EDGES lets content reach into a cutout on the short edges; NEVER keeps it out of
        // the cutout area.
        lp.layoutInDisplayCutoutMode = enable
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        // setAttributes is what makes the window apply the changed mode.
        window.setAttributes(lp);
    }

    public void hideSystemUi(Window window) {
        // IMMERSIVE_STICKY hides the bars again after a swipe briefly shows them. The LAYOUT flags
        // size the content as if the bars were gone, so it does not jump when they appear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

/*
 * Holds a process-wide switch that SimUtil.getLocalMacAddress checks before reading the address.
 * hookMacAddress turns it on and closeHookMacAddress off, and volatile makes each change visible
 * across threads.
 */
package com.lanveria.util;

import android.content.Context;

/**
 * Until the user has agreed to the privacy policy the MAC address must not be read: while the
 * hook is on, SimUtil answers a blank address.
 */
public class HookUtil {
    private static volatile boolean macAddressHooked;

    public static void hookMacAddress(Context context) {
        macAddressHooked = true;
    }

    public static void closeHookMacAddress() {
        macAddressHooked = false;
    }

    public static boolean isMacAddressHooked() {
        return macAddressHooked;
    }
}

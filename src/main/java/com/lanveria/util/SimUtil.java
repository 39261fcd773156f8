/*
 * Reads device identifiers through GameActivity.mActivity. It returns "" instead of null when a
 * value is not available, so callers never need a null check.
 */
package com.lanveria.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lanveria.engineynhongheqp.vivo.GameActivity;

public class SimUtil {
    public static String getDeviceId() {
        String id = Settings.Secure.getString(GameActivity.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID comes from Settings.Secure; a null answer becomes "".
        return id == null ? "" : id;
    }

    /** Blank while HookUtil holds the MAC address back. */
    public static String getLocalMacAddress() {
        // Checked first, so the Wi-Fi service is not touched at all while the hook is on.
        if (HookUtil.isMacAddressHooked()) {
            return "";
        }
        WifiManager wifi = (WifiManager) GameActivity.mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // No Wi-Fi service, or no address from it, gives "".
        String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }
}

/*
 * Reads the installed app's version code from the package manager.
 */
package com.lanveria.app.sys;

import android.content.Context;
import android.content.pm.PackageManager;

public class GameSystemInfo {
    /** The app's versionCode, or 0 when the package cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 ask for basic package information only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

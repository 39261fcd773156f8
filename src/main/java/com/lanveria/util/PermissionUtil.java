/*
 * Sends the user to the system app-details screen for this package, where its permissions are
 * changed.
 */
package com.lanveria.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanveria.engineynhongheqp.vivo.GameActivity;

public class PermissionUtil {
    private static final PermissionUtil instance = new PermissionUtil();

    public static PermissionUtil getInstance() {
        return instance;
    }

    /** Opens the app's own settings page, where its permissions are changed. */
    public void openPermissionSetting(String data) {
        // The package: URI, "package:" + getPackageName(), picks this app's own page instead of a
        // list of apps.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", GameActivity.mActivity.getPackageName(), null));
        GameActivity.mActivity.startActivity(intent);
    }
}

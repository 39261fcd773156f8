/*
 * Stand-in for the engine's ApkInstall: hands the APK at the given path to the system package
 * installer.
 */
package com.lanveria.engine.patchupdate;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.engine.made.AppActivity;

import java.io.File;

public class ApkInstall {
    public void startInstall(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppActivity.getInstance().startActivity(intent);
    }
}

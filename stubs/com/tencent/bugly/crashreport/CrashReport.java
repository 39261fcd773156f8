/*
 * Stand-in for the Bugly crash report SDK, whose reports go to a server outside this machine:
 * init only logs the app id that it was given.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    /**
     * Unlike Bugly, whose init starts catching crashes and uploading reports, this installs no
     * handler and ignores debug.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "initCrashReport " + appId);
    }
}

/*
 * Starts crash reporting once Game.mActivity exists. It uses the application context, the app id
 * from the string resources, and Game.DEBUG as the library's debug flag.
 */
package com.lanveria.entity.statistics;

import com.lanveria.engineynhongheqp.vivo.Game;
import com.lanveria.engineynhongheqp.vivo.R;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash reports, with the app id from the resources.
 */
public class BuglyReport {
    private static final BuglyReport instance = new BuglyReport();

    public static BuglyReport getInstance() {
        return instance;
    }

    public void init() {
        CrashReport.initCrashReport(Game.mActivity.getApplicationContext(),
                Game.mActivity.getString(R.string.lanveria_bugly_app_id), Game.DEBUG);
    }
}

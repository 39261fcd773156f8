/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Ads: no ad network here; what would be shown is logged.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.util.Log;

public class GodSDKAds {
    public static final String TAG = "GodSDKAds";
    private static final GodSDKAds instance = new GodSDKAds();

    public static GodSDKAds getInstance() {
        return instance;
    }

    public void init(Activity activity, boolean debug) {
        Log.i(TAG, "init");
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void showAds(Activity activity, String params, boolean force) {
        Log.i(TAG, "showAds force=" + force + " " + params);
    }
}

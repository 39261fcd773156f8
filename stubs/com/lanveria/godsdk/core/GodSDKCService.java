/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Customer service: no chat server here; the environment and the chat
 * request are logged.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.CServiceListener;

public class GodSDKCService {
    public static final String TAG = "GodSDKCService";
    private static final GodSDKCService instance = new GodSDKCService();
    private CServiceListener cServiceListener;

    public static GodSDKCService getInstance() {
        return instance;
    }

    public void setCServiceListener(CServiceListener listener) {
        cServiceListener = listener;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setEnvParams(Activity activity, String params, String module) {
        Log.i(TAG, "setEnvParams " + params);
    }

    public void enterChat(Activity activity, String userInfo, String module) {
        Log.i(TAG, "enterChat " + userInfo);
    }
}

/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Init and quit. The channel's settings come from the app's manifest
 * meta-data (godsdk.channel_symbol, godsdk.login_tags, godsdk.pay_modes); init succeeds when the
 * channel symbol is set and tells the listener that channel as its loginTag.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GodSDK {
    private static final GodSDK instance = new GodSDK();
    private final Debugger debugger = new Debugger();
    private SDKListener sdkListener;
    private boolean initSuccess;

    public interface IGodSDKIterator<T> {
        boolean hasNext();

        T next();
    }

    public static class Debugger {
        private boolean debug;

        public void d(String msg) {
            if (debug) {
                Log.d("GodSDK", msg);
            }
        }

        public void i(String msg) {
            if (debug) {
                Log.i("GodSDK", msg);
            }
        }
    }

    public static GodSDK getInstance() {
        return instance;
    }

    public static String getChannelSymbol(Context context) {
        return setting(context, "godsdk.channel_symbol");
    }

    /** A comma separated manifest setting as a set. */
    static Set<String> settings(Context context, String name) {
        Set<String> set = new LinkedHashSet<String>();
        for (String value : setting(context, name).split(",")) {
            if (!value.trim().isEmpty()) {
                set.add(value.trim());
            }
        }
        return set;
    }

    static String setting(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    static CallbackStatus status(int subStatus, String msg, Map<String, Object> extras) {
        return new CallbackStatus(subStatus == 0 ? 0 : 1, subStatus, msg, extras);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public Debugger getDebugger() {
        return debugger;
    }

    public void setDebugMode(boolean debug) {
        debugger.debug = debug;
    }

    public void setSDKListener(SDKListener listener) {
        sdkListener = listener;
    }

    /** The listener set by the game, so that a test can play an SDK answer such as a failed init. */
    public SDKListener getSDKListener() {
        return sdkListener;
    }

    public boolean initSDK(Activity activity, IGodSDKIterator<Integer> statusCodes) {
        String channel = getChannelSymbol(activity);
        initSuccess = !channel.isEmpty();
        if (initSuccess) {
            sdkListener.onInitSuccess(status(0, "init success", map("loginTag", channel, "result", "success")));
        } else {
            sdkListener.onInitFailed(status(20002, "no channel symbol", null));
        }
        return initSuccess;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public boolean isQuitRequired() {
        return false;
    }

    public void quit(Activity activity) {
        sdkListener.onQuitSuccess(status(0, "quit", null));
    }

    public void release(Activity activity) {
        initSuccess = false;
    }
}

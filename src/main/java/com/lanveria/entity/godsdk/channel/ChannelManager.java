/*
 * Routes a JSON call to a per-channel helper found by reflection, so adding a channel needs only a
 * new class with the right name. The answer tells the caller whether a helper took the call. The
 * lifecycle methods let callers forward activity events without knowing the channels.
 */
package com.lanveria.entity.godsdk.channel;

import com.lanveria.app.debug.Log;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Hands {"channelName": ..., "param": ...} to the helper of that channel: the class
 * "channelName" + "Helper" in this package, through its getInstance().callChannelMethod(param).
 */
public class ChannelManager {
    private static final String TAG = "ChannelManager";
    private static final ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }

    /** True when a channel helper took the call. */
    public boolean callChannelMethod(String json) {
        try {
            JSONObject jsObj = new JSONObject(json);
            String channelName = jsObj.optString("channelName", "");
            // A missing channelName gives "" and a false result; a missing param becomes "{}".
            String param = jsObj.optString("param", "{}");
            if (channelName.isEmpty()) {
                return false;
            }
            // For example, channelName "Foo" loads FooHelper in this package. The name is used as
            // given, so its case must match the class name.
            Class<?> helperClass = Class.forName(ChannelManager.class.getPackage().getName() + "." + channelName + "Helper");
            // getInstance is invoked with a null target, so it must be public and static, and
            // callChannelMethod(String) must be public for getMethod to find it.
            Object helper = helperClass.getMethod("getInstance").invoke(null);
            Method method = helperClass.getMethod("callChannelMethod", String.class);
            method.invoke(helper, param);
            return true;
        } catch (ClassNotFoundException e) {
            // A missing helper is routine and only logged. Bad JSON and reflection or helper
            // failures are printed. Both paths return false.
            Log.d(TAG, "no channel helper for " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** True when a channel runs its own exit; none here does. */
    public boolean onExit() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }
}

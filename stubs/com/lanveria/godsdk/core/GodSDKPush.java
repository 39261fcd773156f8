/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Push: turnOnPush registers this device with a new random id and broadcasts
 * it to the app (RECEIVE_REGISTRATION_ID with pushName and registrationId).
 */
package com.lanveria.godsdk.core;

import android.content.Context;
import android.content.Intent;

import com.lanveria.godsdk.callback.PushListener;

import java.util.UUID;

public class GodSDKPush {
    public static final String ACTION_REGISTRATION_ID = "com.lanveria.godsdk.action.GodSDKPush.RECEIVE_REGISTRATION_ID";
    private static final GodSDKPush instance = new GodSDKPush();
    private PushListener pushListener;

    public static GodSDKPush getInstance() {
        return instance;
    }

    public void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    public void setDebugMode(boolean debug) {
    }

    public void turnOnPush(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra("pushName", "getui");
        intent.putExtra("registrationId", UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(intent);
    }
}

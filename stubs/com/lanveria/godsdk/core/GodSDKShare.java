/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Share: only its debug switch is used.
 */
package com.lanveria.godsdk.core;

public class GodSDKShare {
    private static final GodSDKShare instance = new GodSDKShare();

    public static GodSDKShare getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }
}

/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. An SDK answer: main and sub status, message and extras.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

public class CallbackStatus {
    private final int mainStatus;
    private final int subStatus;
    private final String msg;
    private final Map<String, Object> extras;

    public CallbackStatus(int mainStatus, int subStatus, String msg, Map<String, Object> extras) {
        this.mainStatus = mainStatus;
        this.subStatus = subStatus;
        this.msg = msg;
        this.extras = extras;
    }

    public int getMainStatus() {
        return mainStatus;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "CallbackStatus{mainStatus=" + mainStatus + ", subStatus=" + subStatus + ", msg=" + msg
                + ", extras=" + extras + "}";
    }
}

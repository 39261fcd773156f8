/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Pay: every request answers unpaid; only a test's own setPaidForTest call
 * makes it pay. The pay modes come from the manifest; 889 holds no orders, 265 has no Alipay
 * account on this machine.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class GodSDKIAP {
    private static final GodSDKIAP instance = new GodSDKIAP();
    private IAPListener iapListener;
    private boolean paidForTest;

    public static GodSDKIAP getInstance() {
        return instance;
    }

    public void setIAPListener(IAPListener listener) {
        iapListener = listener;
    }

    public void setDebugMode(boolean debug) {
    }

    /** For tests only: whether the next pay requests succeed. */
    public void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Set<String> getSupportingPmodes() {
        return GodSDK.settings(AppActivity.getInstance(), "godsdk.pay_modes");
    }

    public void requestPay(Activity activity, String pmode, String params) {
        if (paidForTest) {
            iapListener.onPaySuccess(GodSDK.status(0, "paid", GodSDK.map("pmode", pmode, "params", params)), pmode);
        } else {
            iapListener.onPayFailed(GodSDK.status(20100, "unpaid", null), pmode);
        }
    }

    public boolean isSupportMethod(String pmode, String method) {
        return getSupportingPmodes().contains(pmode) && (("889".equals(pmode)
                && ("checkVivoOrder".equals(method) || "notifyVivoServer".equals(method)))
                || ("265".equals(pmode) && "checkAccount".equals(method)));
    }

    public void callSpecialMethod(String pmode, String method, Map<String, Object> params, SpecialMethodListener listener) {
        if (!isSupportMethod(pmode, method)) {
            listener.onCallFailed(GodSDK.status(20500, "unknown method", null), GodSDK.map("method", method));
        } else if ("checkVivoOrder".equals(method)) {
            listener.onCallSuccess(GodSDK.status(0, "orders", GodSDK.map("userId", params.get("userId"),
                    "orders", new ArrayList<Object>())), GodSDK.map("method", method));
        } else if ("checkAccount".equals(method)) {
            listener.onCallSuccess(GodSDK.status(0, "no account", null), GodSDK.map("method", method, "result", Boolean.FALSE));
        } else {
            listener.onCallSuccess(GodSDK.status(0, "success", null), GodSDK.map("method", method));
        }
    }
}

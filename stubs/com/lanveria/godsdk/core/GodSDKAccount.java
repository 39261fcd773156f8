/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Sign-in: a listed login tag signs in with a new random user id and token,
 * an unlisted one fails; the vivo channel's special methods answer from that sign-in and are logged.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.util.Log;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GodSDKAccount {
    public static final String TAG = "GodSDKAccount";
    private static final GodSDKAccount instance = new GodSDKAccount();
    private static final Set<String> METHODS = new HashSet<String>(Arrays.asList(
            "getVivoAccessToken", "setVivoPassPrivacy", "reportVivoUserInfo"));
    private AccountListener accountListener;
    private String loginTag;
    private String userId;
    private String token;

    public static GodSDKAccount getInstance() {
        return instance;
    }

    public void setAccountListener(AccountListener listener) {
        accountListener = listener;
    }

    /** The listener set by the game, so that a test can play an answer the SDK starts (its own logout or switch). */
    public AccountListener getAccountListener() {
        return accountListener;
    }

    public void setDebugMode(boolean debug) {
    }

    public Set<String> getSupportLoginTags() {
        return GodSDK.settings(AppActivity.getInstance(), "godsdk.login_tags");
    }

    public String getDefaultLoginTag() {
        Set<String> tags = getSupportLoginTags();
        return tags.isEmpty() ? "" : tags.iterator().next();
    }

    public boolean isSupportSwitchAccount(String tag) {
        return getSupportLoginTags().contains(tag);
    }

    public boolean isSupportMethod(String tag, String method) {
        return getSupportLoginTags().contains(tag) && METHODS.contains(method);
    }

    public boolean isFloatViewRequired() {
        return false;
    }

    public void showFloatView(Activity activity) {
    }

    public void hideFloatView(Activity activity) {
    }

    private boolean signIn(String tag) {
        if (!getSupportLoginTags().contains(tag)) {
            return false;
        }
        loginTag = tag;
        userId = UUID.randomUUID().toString();
        token = UUID.randomUUID().toString();
        return true;
    }

    public void requestLogin(Activity activity, String tag) {
        if (signIn(tag)) {
            accountListener.onLoginSuccess(GodSDK.status(0, "login success", null), tag);
        } else {
            accountListener.onLoginFailed(GodSDK.status(20200, "unsupported login tag", null), tag);
        }
    }

    public void requestLogout(Activity activity) {
        String tag = loginTag;
        if (tag == null) {
            accountListener.onLogoutFailed(GodSDK.status(20300, "not signed in", null), "");
            return;
        }
        loginTag = null;
        userId = null;
        token = null;
        accountListener.onLogoutSuccess(GodSDK.status(0, "logout success", null), tag);
    }

    public void requestSwitchAccount(Activity activity, String tag) {
        if (signIn(tag)) {
            accountListener.onSwitchAccountSuccess(GodSDK.status(0, "switch success", null), tag);
        } else {
            accountListener.onSwitchAccountFailed(GodSDK.status(20400, "unsupported login tag", null), tag);
        }
    }

    public String getUserId(Activity activity, String tag) {
        return tag != null && tag.equals(loginTag) ? userId : "";
    }

    public Map<String, Object> getLoginExtraInfos(Activity activity, String tag) {
        if (tag == null || !tag.equals(loginTag)) {
            return null;
        }
        return GodSDK.map("loginTag", tag, "userId", userId);
    }

    /** The channel's own methods; getVivoAccessToken answers the token of the sign-in. */
    public Object callSpecialMethod(String method, Map<String, Object> params, SpecialMethodListener listener) {
        Log.i(TAG, "callSpecialMethod " + method + " " + params);
        if (!METHODS.contains(method)) {
            if (listener != null) {
                listener.onCallFailed(GodSDK.status(20500, "unknown method", null), GodSDK.map("method", method));
            }
            return null;
        }
        Object result = "getVivoAccessToken".equals(method) ? token : null;
        if (listener != null) {
            listener.onCallSuccess(GodSDK.status(0, "success", null), GodSDK.map("method", method, "result", result));
        }
        return result;
    }

    public Object callSpecialMethod(String tag, String method, Map<String, Object> params, SpecialMethodListener listener) {
        if (!getSupportLoginTags().contains(tag)) {
            if (listener != null) {
                listener.onCallFailed(GodSDK.status(20500, "unknown channel", null), GodSDK.map("method", method));
            }
            return null;
        }
        return callSpecialMethod(method, params, listener);
    }
}

/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Answers of sign-in, logout and account switch, each with its login tag.
 */
package com.lanveria.godsdk.callback;

public interface AccountListener {
    void onLoginSuccess(CallbackStatus status, String loginTag);

    void onLoginFailed(CallbackStatus status, String loginTag);

    void onLogoutSuccess(CallbackStatus status, String loginTag);

    void onLogoutFailed(CallbackStatus status, String loginTag);

    void onSwitchAccountSuccess(CallbackStatus status, String loginTag);

    void onSwitchAccountFailed(CallbackStatus status, String loginTag);

    void onSDKLogout(CallbackStatus status, String loginTag);

    void onSDKLogoutSuccess(CallbackStatus status, String loginTag);

    void onSDKLogoutFailed(CallbackStatus status, String loginTag);

    void onSDKSwitchAccount(CallbackStatus status, String loginTag);

    void onSDKSwitchAccountSuccess(CallbackStatus status, String loginTag);

    void onSDKSwitchAccountFailed(CallbackStatus status, String loginTag);
}

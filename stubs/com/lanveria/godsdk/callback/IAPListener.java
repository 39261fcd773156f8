/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Answers of a pay request, with its pay mode.
 */
package com.lanveria.godsdk.callback;

public interface IAPListener {
    void onPaySuccess(CallbackStatus status, String pmode);

    void onPayFailed(CallbackStatus status, String pmode);
}

/*
 * Part of the GodSDK stand-in (stubs/): the maker's SDK for sign-in, pay, push, share, ads and
 * customer service is not rebuilt here. Answers of the customer service module.
 */
package com.lanveria.godsdk.callback;

public interface CServiceListener {
    void onError(CallbackStatus status, String msg);

    void onGetDynamicInfo(String dynamicInfo, String extras);

    void onGetUnreadMsgNum(int unreadNum, String extras);
}
